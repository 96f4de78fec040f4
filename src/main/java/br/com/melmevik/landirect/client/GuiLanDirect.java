/*
 * Shows a settings window for opening the running integrated world to LAN with a chosen port,
 * player limit, MOTD, online mode, whitelist, PvP, game mode and command access, plus a network
 * tab that reports the Radmin VPN status. The window is laid out in the fixed logical coordinate
 * space defined by UiCore and drawn under a GL translate and scale, and mouse positions are mapped
 * back into that space before any hit test. All edits land in one UiSettings object, which is
 * loaded from the server and the per-world store, and validateInputs keeps it in step with the
 * text fields. start turns those settings into a Settings record and passes it to
 * LegacyLanPublisher. While a dropdown popup is open it takes every click and key until it closes,
 * and the tick hook polls the VPN status on the network tab.
 */
package br.com.melmevik.landirect.client;

import static br.com.melmevik.landirect.client.ui2.UiCore.CANCEL;
import static br.com.melmevik.landirect.client.ui2.UiCore.COMMANDS;
import static br.com.melmevik.landirect.client.ui2.UiCore.GAME_MODE;
import static br.com.melmevik.landirect.client.ui2.UiCore.MAX_PLAYERS;
import static br.com.melmevik.landirect.client.ui2.UiCore.MOTD;
import static br.com.melmevik.landirect.client.ui2.UiCore.ONLINE;
import static br.com.melmevik.landirect.client.ui2.UiCore.PORT;
import static br.com.melmevik.landirect.client.ui2.UiCore.PVP;
import static br.com.melmevik.landirect.client.ui2.UiCore.START;
import static br.com.melmevik.landirect.client.ui2.UiCore.TABS;
import static br.com.melmevik.landirect.client.ui2.UiCore.TUTORIAL;
import static br.com.melmevik.landirect.client.ui2.UiCore.WHITELIST;
import static br.com.melmevik.landirect.client.ui2.UiCore.inputTextY;
import static br.com.melmevik.landirect.client.ui2.UiCore.toggleTextY;

import br.com.melmevik.landirect.client.ui2.UiCore;
import br.com.melmevik.landirect.client.ui2.UiCore.Rect;
import br.com.melmevik.landirect.client.ui2.UiCore.Viewport;
import br.com.melmevik.landirect.config.WorldLanSettingsStore;
import br.com.melmevik.landirect.config.WorldLanSettingsStore.Settings;
import br.com.melmevik.landirect.network.RadminNetworkService;
import br.com.melmevik.landirect.network.RadminNetworkService.RadminStatus;
import br.com.melmevik.landirect.network.RadminNetworkService.State;
import br.com.melmevik.landirect.server.LegacyLanPublisher;
import br.com.melmevik.landirect.server.LegacyLanPublisher.PublishResult;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.util.List;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.resources.I18n;
import net.minecraft.server.integrated.IntegratedServer;
import net.minecraft.util.HttpUtil;
import net.minecraft.util.text.Style;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.event.ClickEvent;
import net.minecraft.util.text.event.HoverEvent;
import net.minecraft.world.GameType;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

public final class GuiLanDirect extends GuiScreen {
   /**
    * Prefix joined to every key passed through t, so t("start") looks up the translation for T +
    * "start".
    */
   private static final String T = "landirect.ui2.";
   /**
    * Values of openedMenu: no menu, or the menu that is open.
    */
   private static final int MENU_NONE = -1;
   /**
    * Menu ids start at 0 and MENU_NONE is negative, so the checks openedMenu >= 0 throughout mean
    * "some popup is open".
    */
   private static final int MENU_ONLINE = 0;
   private static final int MENU_GAME = 1;
   private static final int MENU_COMMANDS = 2;
   /**
    * GAME_KEYS and GAME_TYPES are parallel arrays: config.gameMode indexes both, so the label
    * shown at index i must describe the GameType at the same index.
    */
   private static final String[] GAME_KEYS = new String[]{"game.survival", "game.creative", "game.adventure", "game.spectator"};
   private static final GameType[] GAME_TYPES = new GameType[]{GameType.SURVIVAL, GameType.CREATIVE, GameType.ADVENTURE, GameType.SPECTATOR};
   /**
    * Three display options that stand for two booleans. onlineIndex maps onlineMode and uuidFixer
    * to an index, and selectMenu maps the index back.
    */
   private static final String[] ONLINE_VALUES = new String[]{"True", "False", "False + UUID"};
   private final GuiScreen parent;
   /**
    * Loaded lazily on the first setup and kept after that, so the window can be laid out again
    * without losing toggles or menu choices.
    */
   private UiSettings config;
   private GuiTextField portField;
   private GuiTextField playersField;
   private GuiTextField motdField;
   private int tab = 0;
   private int openedMenu = MENU_NONE;
   /**
    * Popup row that keyboard navigation points at. It is only drawn while keyboardMenuNavigation
    * is set and the mouse is outside the popup.
    */
   private int highlighted = 0;
   private boolean keyboardMenuNavigation = false;
   /**
    * Scale and top-left offset of the logical window in screen coordinates. They are computed
    * during setup and used for both drawing and mouse mapping.
    */
   private float uiScale = 1.0F;
   private float uiX;
   private float uiY;
   /**
    * Null means the field parsed and is in range; otherwise it holds the message shown under the
    * form on the server tab.
    */
   private String portError;
   private String playersError;
   /**
    * Empty string, not null, means no publish error, because the drawing code calls length() on
    * it.
    */
   private String publishError = "";
   private boolean publishing;
   private long lastPublishClickMillis;
   /**
    * Status currently shown. pendingRadmin and pendingRadminReadings hold a different state that
    * has not yet been seen enough times to replace it, and lastRadminSample limits how often
    * readings are taken.
    */
   private volatile RadminStatus radmin;
   private RadminStatus pendingRadmin;
   private int pendingRadminReadings;
   private long lastRadminSample;

   public GuiLanDirect(GuiScreen parent) {
      // Starts in the not-detected state with no detail, so the network tab always has a status to
      // draw before the first reading arrives.
      this.radmin = new RadminStatus(State.NOT_DETECTED, (String)null);
      this.pendingRadmin = null;
      this.pendingRadminReadings = 0;
      this.lastRadminSample = 0L;
      this.parent = parent;
   }

   /**
    * Translates a key under the T prefix, e.g. t("invalid_port") looks up T + "invalid_port".
    */
   private String t(String name) {
      return I18n.func_135052_a(T + name);
   }

   /**
    * Screen setup hook. It can run more than once for the same screen, so it saves any text
    * already typed and reuses it instead of the stored config values.
    */
   public void func_73866_w_() {
      Keyboard.enableRepeatEvents(true);
      // Each text field is null on the first run. In that case the matching previous value stays
      // null and the field falls back to the config value below.
      String previousPort = this.portField == null ? null : this.portField.func_146179_b();
      String previousPlayers = this.playersField == null ? null : this.playersField.func_146179_b();
      String previousMotd = this.motdField == null ? null : this.motdField.func_146179_b();
      if (this.config == null) {
         this.config = UiSettings.load(this.field_146297_k.func_71401_C());
      }

      // Ratio of a client dimension to this screen's height. When the height is 0 it uses 3.0, so
      // no division by zero happens before the scale is chosen.
      double currentScale = this.field_146295_m == 0 ? 3.0D : (double)this.field_146297_k.field_71440_d / this.field_146295_m;
      this.uiScale = UiCore.scaleForGuiWithSideCards(this.field_146294_l, this.field_146295_m, currentScale);
      // Centres the scaled window. For example, a screen width of 480, WIDTH 384 and scale 1.0
      // give uiX = (480 - 384) / 2 = 48.
      this.uiX = (this.field_146294_l - UiCore.WIDTH * this.uiScale) / 2.0F;
      this.uiY = (this.field_146295_m - UiCore.HEIGHT * this.uiScale) / 2.0F;
      // Any popup left open is closed, because its position depends on the layout just recomputed.
      this.openedMenu = MENU_NONE;
      this.portField = this.makeField(PORT, previousPort == null ? Integer.toString(this.config.port) : previousPort, 5);
      this.playersField = this.makeField(MAX_PLAYERS, previousPlayers == null ? Integer.toString(this.config.maxPlayers) : previousPlayers, 3);
      this.motdField = this.makeField(MOTD, previousMotd == null ? this.config.motd : previousMotd, 100);
      // A fresh status reading replaces the state from any earlier session, and the debounce
      // counters are reset so old pending readings cannot carry over.
      this.radmin = RadminNetworkService.getCachedStatusAndRefresh(0L);
      this.pendingRadmin = null;
      this.pendingRadminReadings = 0;
      this.lastRadminSample = 0L;
      // Runs validation at once, so the error line and the Start button reflect the restored field
      // values on the first frame.
      this.validateInputs();
      // The screen draws and hit-tests its own controls, so the standard button list is emptied.
      this.field_146292_n.clear();
   }

   /**
    * Builds a borderless text field inside the given rect, using logical coordinates because it is
    * drawn under the same GL transform. Ids 100, 101 and 102 are given to port, max players and
    * MOTD, in that order.
    */
   private GuiTextField makeField(Rect r, String value, int limit) {
      GuiTextField field = new GuiTextField(100 + (r == PORT ? 0 : (r == MAX_PLAYERS ? 1 : 2)), this.field_146289_q, r.x() + 7, inputTextY(r, 9) - 1, r.w() - 14, 10);
      field.func_146185_a(false);
      field.func_146203_f(limit);
      field.func_146180_a(value == null ? "" : value);
      field.func_146195_b(false);
      return field;
   }

   /**
    * Maps a screen coordinate to the logical window space. For example, with uiX 40 and uiScale 2,
    * a mouse x of 140 becomes (140 - 40) / 2 = 50.
    */
   private double logicalX(double x) {
      return (x - this.uiX) / this.uiScale;
   }

   private double logicalY(double y) {
      return (y - this.uiY) / this.uiScale;
   }

   private void fill(Rect r, int c) {
      func_73734_a(r.x(), r.y(), r.x() + r.w(), r.y() + r.h(), c);
   }

   /**
    * Draws four one-pixel strips (top, bottom, left, right) along the inside of the rect, leaving
    * the inside untouched.
    */
   private void border(Rect r, int c) {
      func_73734_a(r.x(), r.y(), r.x() + r.w(), r.y() + 1, c);
      func_73734_a(r.x(), r.y() + r.h() - 1, r.x() + r.w(), r.y() + r.h(), c);
      func_73734_a(r.x(), r.y(), r.x() + 1, r.y() + r.h(), c);
      func_73734_a(r.x() + r.w() - 1, r.y(), r.x() + r.w(), r.y() + r.h(), c);
   }

   private void text(String s, int x, int y, int c) {
      this.field_146289_q.func_78276_b(s, x, y, c);
   }

   /**
    * Centres text in the rect, taking 9 as the line height. For example, a rect 20 high puts the
    * text 5 below its top.
    */
   private void center(String s, Rect r, int c) {
      this.text(s, r.x() + (r.w() - this.field_146289_q.func_78256_a(s)) / 2, r.y() + (r.h() - 9) / 2, c);
   }

   /**
    * Moves the origin to the centred position, then scales, so the text is drawn at 0,0 and grows
    * by factor. The width and height used for centring are already multiplied by factor.
    */
   private void centeredScaled(String s, Rect r, int c, float factor) {
      float tw = this.field_146289_q.func_78256_a(s) * factor;
      GL11.glPushMatrix();
      GL11.glTranslatef(r.x() + (r.w() - tw) / 2.0F, r.y() + (r.h() - 8.0F * factor) / 2.0F, 0.0F);
      GL11.glScalef(factor, factor, 1.0F);
      this.text(s, 0, 0, c);
      GL11.glPopMatrix();
   }

   /**
    * Frame draw: the mouse is converted to logical coordinates once, and then the whole window is
    * drawn inside a push/pop that applies the offset and the scale.
    */
   public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
      this.func_146276_q_();
      func_73734_a(0, 0, this.field_146294_l, this.field_146295_m, 0x6A000000);
      double x = this.logicalX(mouseX);
      double y = this.logicalY(mouseY);
      GL11.glPushMatrix();
      GL11.glTranslatef(this.uiX, this.uiY, 0.0F);
      GL11.glScalef(this.uiScale, this.uiScale, 1.0F);
      this.drawWindow(x, y);
      GL11.glPopMatrix();
   }

   /**
    * Drawing order matters. Tab content comes first, then the buttons and the error line, then the
    * side cards, and the popup comes last so it covers everything under it.
    */
   private void drawWindow(double x, double y) {
      this.fill(new Rect(0, 0, UiCore.WIDTH, UiCore.HEIGHT), UiCore.PANEL);
      this.border(new Rect(0, 0, UiCore.WIDTH, UiCore.HEIGHT), UiCore.EDGE);
      this.fill(new Rect(0, 0, UiCore.WIDTH, 2), UiCore.GOLD);
      this.text("LAN Direct", 14, 13, UiCore.WHITE);
      String version = "UI 2.0 · v1.1";
      this.text(version, 370 - this.field_146289_q.func_78256_a(version), 13, UiCore.NOTE);
      this.fill(new Rect(14, 33, 356, 1), UiCore.SEPARATOR);

      for(int i = 0; i < TABS.length; ++i) {
         Rect r = TABS[i];
         if (i == this.tab) {
            // The active tab gets a fill and a two-pixel underline at y + 21. An inactive tab gets
            // a fill only while the mouse is over it.
            this.fill(r, 0xFF253349);
            this.fill(new Rect(r.x(), r.y() + 21, r.w(), 2), UiCore.GOLD);
         } else if (r.contains(x, y)) {
            this.fill(r, 0xFF1B2940);
         }

         this.center(this.t(i == 0 ? "tab.server" : (i == 1 ? "tab.players" : "tab.network")), r, i == this.tab ? UiCore.GOLD_HOVER : UiCore.MUTED);
      }

      this.fill(new Rect(14, 62, 356, 1), UiCore.SEPARATOR);
      if (this.tab == 0) {
         this.drawServer(x, y);
      }

      if (this.tab == 1) {
         this.drawPlayers(x, y);
      }

      if (this.tab == 2) {
         this.drawNetwork(x, y);
      }

      this.fill(new Rect(14, 255, 356, 1), UiCore.SEPARATOR);
      // Start is enabled only when both numbers are valid, the MOTD is not blank and no publish is
      // under way. start checks the same things again.
      boolean valid = this.portError == null && this.playersError == null && !this.motdField.func_146179_b().trim().isEmpty() && !this.publishing;
      this.drawButton(START, this.t("start"), true, x, y, valid);
      this.drawButton(CANCEL, this.t("cancel"), false, x, y, true);
      // The validation reason appears only on the server tab and only while there is no publish
      // error, because both messages share the line at y 242.
      if (this.tab == 0 && !valid && !this.publishing && this.publishError.length() == 0) {
         // The port error comes first, then the player error, then a blank MOTD, so only the first
         // problem found is shown.
         String reason = this.portError != null ? this.portError : (this.playersError != null ? this.playersError : (this.motdField.func_146179_b().trim().isEmpty() ? this.t("invalid_motd") : ""));
         this.text(this.shorten(reason, 356), 14, 242, UiCore.ERROR);
      }

      if (this.publishError.length() > 0) {
         this.text(this.shorten(this.publishError, 356), 14, 242, UiCore.ERROR);
      }

      // The network tab has no side cards; the other two tabs draw theirs next to the window.
      if (this.tab != 2) {
         this.drawSideCards();
      }

      if (this.openedMenu >= 0) {
         this.drawPopup(x, y);
      }

   }

   private void drawButton(Rect r, String name, boolean primary, double x, double y, boolean enabled) {
      int bg = !enabled ? 0xFF384558 : (primary ? (r.contains(x, y) ? UiCore.GOLD_HOVER : UiCore.GOLD) : (r.contains(x, y) ? 0xFF263953 : 0xFF1A263B));
      this.fill(r, bg);
      this.border(r, !enabled ? 0xFF506078 : (primary ? 0xFFFFE3A0 : UiCore.FIELD_EDGE));
      if (primary) {
         this.centeredScaled(name, r, !enabled ? UiCore.MUTED : 0xFF1B2230, 1.12F);
      } else {
         this.center(name, r, !enabled ? UiCore.MUTED : UiCore.WHITE);
      }

   }

   /**
    * The border shows the field's state in priority order: invalid, then focused, then hovered,
    * then normal. The field then draws its own text over the filled box.
    */
   private void drawInput(GuiTextField field, Rect r, double x, double y, boolean invalid) {
      this.fill(r, UiCore.INPUT);
      this.border(r, invalid ? UiCore.ERROR : (field.func_146206_l() ? UiCore.GOLD : (r.contains(x, y) ? 0xFF7186A3 : UiCore.FIELD_EDGE)));
      field.func_146194_f();
   }

   private void drawServer(double x, double y) {
      this.text(this.t("port"), 14, 73, UiCore.WHITE);
      this.text(this.t("max_players"), 200, 73, UiCore.WHITE);
      this.drawInput(this.portField, PORT, x, y, this.portError != null);
      this.drawInput(this.playersField, MAX_PLAYERS, x, y, this.playersError != null);
      this.text("MOTD", 14, 120, UiCore.WHITE);
      this.drawInput(this.motdField, MOTD, x, y, this.motdField.func_146179_b().trim().isEmpty());
      this.text("Online Mode", 14, 165, UiCore.WHITE);
      // The label shown is ONLINE_VALUES at onlineIndex, so the two booleans in config decide
      // which option reads as current.
      this.selector(ONLINE, ONLINE_VALUES[this.onlineIndex()], x, y, this.openedMenu == MENU_ONLINE);
      this.text(this.t("whitelist"), 232, 184, UiCore.WHITE);
      this.toggle(WHITELIST, this.config.whitelist, x, y);
      this.text("PvP", 232, 214, UiCore.WHITE);
      this.toggle(PVP, this.config.pvp, x, y);
   }

   private void drawPlayers(double x, double y) {
      this.text(this.t("gamemode"), 14, 87, UiCore.WHITE);
      this.text(this.t("commands"), 200, 87, UiCore.WHITE);
      // config.gameMode indexes GAME_KEYS directly here, so it must stay within 0 to 3.
      // UiSettings.load and selectMenu only ever set it to an index of the parallel arrays.
      this.selector(GAME_MODE, this.t(GAME_KEYS[this.config.gameMode]), x, y, this.openedMenu == MENU_GAME);
      this.selector(COMMANDS, this.t(this.config.allowCommands ? "enabled" : "disabled"), x, y, this.openedMenu == MENU_COMMANDS);
   }

   /**
    * Draws the VPN status card. DETECTED and CLOSED each get their own label and colour, and every
    * other state falls into the "missing" branch.
    */
   private void drawNetwork(double x, double y) {
      Rect header = new Rect(14, 75, 356, 46);
      this.fill(header, 0xFF18263D);
      this.border(header, UiCore.FIELD_EDGE);
      this.text("Radmin VPN", 25, 85, UiCore.WHITE);
      this.text(this.t("status"), 25, 101, UiCore.MUTED);
      String state;
      int color;
      if (this.radmin.getState() == State.DETECTED) {
         state = this.t("radmin.detected");
         color = UiCore.RADMIN_GREEN;
      } else if (this.radmin.getState() == State.CLOSED) {
         state = this.t("radmin.closed");
         color = UiCore.RADMIN_RED;
      } else {
         state = this.t("radmin.missing");
         color = UiCore.RADMIN_BLUE;
      }

      // The state text starts 4 pixels after the translated "status" label, so it follows the
      // label's width in any language.
      this.text(state, 25 + this.field_146289_q.func_78256_a(this.t("status")) + 4, 101, color);
      this.fill(new Rect(14, 130, 356, 1), UiCore.SEPARATOR);
      if (this.radmin.getState() == State.DETECTED) {
         this.text(this.t("radmin.address"), 14, 141, UiCore.WHITE);
         this.wrapped(this.t("radmin.address_desc"), 14, 157, 356, UiCore.MUTED, 2);
         this.text(this.t("radmin.before"), 14, 185, UiCore.WHITE);
         this.wrapped(this.t("radmin.before_desc"), 14, 201, 356, UiCore.MUTED, 3);
      } else {
         boolean closed = this.radmin.getState() == State.CLOSED;
         this.text(this.t(closed ? "radmin.how" : "radmin.install"), 14, 142, UiCore.WHITE);
         this.wrapped(this.t(closed ? "radmin.closed_desc" : "radmin.missing_desc"), 14, 160, 356, UiCore.MUTED, 3);
         this.fill(TUTORIAL, TUTORIAL.contains(x, y) ? 0xFF283B55 : 0xFF1B2B42);
         this.border(TUTORIAL, TUTORIAL.contains(x, y) ? UiCore.GOLD : UiCore.FIELD_EDGE);
         this.center(this.t(closed ? "radmin.play" : "radmin.install_link"), TUTORIAL, UiCore.GOLD_HOVER);
      }

   }

   /**
    * Wraps to the given width but never below 32 pixels, so a very narrow width still gives usable
    * lines.
    */
   private List<String> lines(String value, int w) {
      return this.field_146289_q.func_78271_c(value, Math.max(32, w));
   }

   private void wrapped(String value, int x, int y, int w, int color, int maxLines) {
      List<String> lines = this.lines(value, w);

      for(int i = 0; i < Math.min(maxLines, lines.size()); ++i) {
         this.text(lines.get(i), x, y + i * 10, color);
      }

   }

   /**
    * Trims the string to fit the width, with a floor of 16 pixels.
    */
   private String shorten(String s, int w) {
      return this.field_146289_q.func_78269_a(s, Math.max(16, w));
   }

   /**
    * Dropdown box: the value is trimmed to r.w() - 29 so it does not reach the arrow. The arrow is
    * three rows 5, 3 and 1 pixels wide, centred 11 pixels from the right edge.
    */
   private void selector(Rect r, String value, double x, double y, boolean active) {
      this.fill(r, UiCore.SELECTOR);
      this.border(r, active ? UiCore.GOLD : (r.contains(x, y) ? 0xFF7890AE : UiCore.FIELD_EDGE));
      this.text(this.shorten(value, r.w() - 29), r.x() + 8, r.y() + (r.h() - 9) / 2 + 1, UiCore.WHITE);
      int cx = r.x() + r.w() - 11;
      int top = r.y() + (r.h() - 3) / 2;
      int c = !active && !r.contains(x, y) ? UiCore.GOLD : UiCore.GOLD_HOVER;
      this.fill(new Rect(cx - 2, top, 5, 1), c);
      this.fill(new Rect(cx - 1, top + 1, 3, 1), c);
      this.fill(new Rect(cx, top + 2, 1, 1), c);
   }

   private void toggle(Rect r, boolean on, double x, double y) {
      this.fill(r, on ? 0xFF443919 : 0xFF1A273B);
      this.border(r, r.contains(x, y) ? UiCore.GOLD_HOVER : (on ? UiCore.GOLD : UiCore.FIELD_EDGE));
      String s = on ? "ON" : "OFF";
      this.text(s, r.x() + (r.w() - this.field_146289_q.func_78256_a(s)) / 2, toggleTextY(r), on ? UiCore.GOLD_HOVER : UiCore.MUTED);
   }

   /**
    * Index 0 whenever onlineMode is on, whatever uuidFixer holds. Otherwise 2 with uuidFixer and 1
    * without it.
    */
   private int onlineIndex() {
      return this.config.onlineMode ? 0 : (this.config.uuidFixer ? 2 : 1);
   }

   /**
    * The three popup helpers treat any value that is neither MENU_ONLINE nor MENU_GAME as the
    * commands menu, so they are only meaningful while a popup is open.
    */
   private Rect anchor() {
      return this.openedMenu == MENU_ONLINE ? ONLINE : (this.openedMenu == MENU_GAME ? GAME_MODE : COMMANDS);
   }

   private int menuLength() {
      // The commands menu has two rows: row 0 is disabled and row 1 is enabled, matching menuText
      // and selectMenu.
      return this.openedMenu == MENU_ONLINE ? ONLINE_VALUES.length : (this.openedMenu == MENU_GAME ? GAME_KEYS.length : 2);
   }

   private int selectedMenu() {
      return this.openedMenu == MENU_ONLINE ? this.onlineIndex() : (this.openedMenu == MENU_GAME ? this.config.gameMode : (this.config.allowCommands ? 1 : 0));
   }

   private String menuText(int i) {
      return this.openedMenu == MENU_ONLINE ? ONLINE_VALUES[i] : (this.openedMenu == MENU_GAME ? this.t(GAME_KEYS[i]) : this.t(i == 0 ? "disabled" : "enabled"));
   }

   /**
    * Writes the chosen row back into config and closes the popup. For the online menu, choice 1
    * sets both onlineMode and uuidFixer to false, which onlineIndex reads back as 1.
    */
   private void selectMenu(int choice) {
      if (this.openedMenu == MENU_ONLINE) {
         this.config.onlineMode = choice == 0;
         this.config.uuidFixer = choice == 2;
      } else if (this.openedMenu == MENU_GAME) {
         this.config.gameMode = choice;
      } else if (this.openedMenu == MENU_COMMANDS) {
         this.config.allowCommands = choice == 1;
      }

      this.openedMenu = MENU_NONE;
   }

   /**
    * Opens the given popup, or closes it if the same one is already open. The highlight starts on
    * the current value, and keyboard highlighting stays off until an arrow or jump key is pressed.
    */
   private void openMenu(int kind) {
      this.openedMenu = this.openedMenu == kind ? MENU_NONE : kind;
      this.keyboardMenuNavigation = false;
      if (this.openedMenu >= 0) {
         this.highlighted = this.selectedMenu();
      }

   }

   /**
    * Rows are 14 pixels high and start 3 pixels inside the popup. The click handler uses the same
    * numbers to turn a mouse y into a row index.
    */
   private void drawPopup(double x, double y) {
      Rect popup = UiCore.popup(this.anchor(), this.menuLength());
      this.fill(popup, UiCore.TOOLTIP_PANEL);
      this.border(popup, UiCore.GOLD);
      boolean inside = popup.contains(x, y);

      for(int i = 0; i < this.menuLength(); ++i) {
         Rect r = new Rect(popup.x() + 3, popup.y() + 3 + i * 14, popup.w() - 6, 14);
         boolean hovered = r.contains(x, y);
         boolean selected = i == this.selectedMenu();
         // The keyboard highlight is drawn only while the mouse is outside the popup, so a hovered
         // row is never competing with a separate keyboard row.
         boolean kb = this.keyboardMenuNavigation && !inside && this.highlighted == i;
         if (hovered || kb) {
            this.fill(r, 0xFF2B405C);
         } else if (selected) {
            this.fill(r, 0xFF20324B);
         }

         this.text(this.shorten(this.menuText(i), r.w() - 10), r.x() + 7, r.y() + 3, hovered || kb || selected ? UiCore.WHITE : UiCore.MUTED);
      }

   }

   /**
    * Builds the explanation card for a server-tab control: 0 is MOTD, 1 is online mode, 2 is
    * whitelist, and any other id gives the PvP card. The online card's body key adds the online
    * index, e.g. "card.online.2".
    */
   private SideNote serverNote(int id) {
      switch(id) {
      case 0:
         return new SideNote(this.t("card.motd.title"), null, UiCore.MUTED, this.t("card.motd.body"));
      case 1:
         int i = this.onlineIndex();
         return new SideNote(this.t("card.online.title"), this.t(i == 0 ? "card.mode.original" : (i == 2 ? "card.mode.uuid" : "card.mode.alternative")), i == 0 ? UiCore.SUCCESS : UiCore.FALSE_PINK, this.t("card.online." + i));
      case 2:
         return new SideNote(this.t("card.whitelist.title"), this.config.whitelist ? "ON" : "OFF", this.config.whitelist ? UiCore.SUCCESS : UiCore.ERROR, this.t(this.config.whitelist ? "card.whitelist.on" : "card.whitelist.off"));
      default:
         return new SideNote(this.t("card.pvp.title"), this.config.pvp ? "ON" : "OFF", this.config.pvp ? UiCore.SUCCESS : UiCore.ERROR, this.t(this.config.pvp ? "card.pvp.on" : "card.pvp.off"));
      }
   }

   private SideNote playerNote(boolean game) {
      return game ? new SideNote(this.t("card.game.title"), null, UiCore.GOLD_HOVER, this.t("card.game.body")) : new SideNote(this.t("card.commands.title"), this.t(this.config.allowCommands ? "enabled" : "disabled"), this.config.allowCommands ? UiCore.SUCCESS : UiCore.ERROR, this.t("card.commands.body"));
   }

   /**
    * Predicts the height drawCard will use. With a one-line title, no state and a two-line body
    * the result is 8 + (10 + 6) + (2 * 10 + 6) = 50. Any change to the spacing in drawCard must be
    * made here too.
    */
   private int cardHeight(SideNote n, int width) {
      int lineWidth = Math.max(32, width - 12);
      int h = 8;
      if (n.title != null) {
         // Each section counts at least one line even if wrapping returns none, so the height
         // never falls short of what is drawn.
         h += Math.max(1, this.lines(n.title, lineWidth).size()) * 10 + 6;
      }

      if (n.state != null) {
         h += Math.max(1, this.lines(n.state, lineWidth).size()) * 10 + 3;
      }

      h += Math.max(1, this.lines(n.body, lineWidth).size()) * 10 + 6;
      return h;
   }

   private void drawCard(Rect r, SideNote n) {
      this.fill(r, UiCore.TOOLTIP_PANEL);
      this.border(r, UiCore.GOLD);
      int x = r.x() + 6;
      int y = r.y() + 5;
      int w = Math.max(32, r.w() - 12);
      if (n.title != null) {
         for (String s : this.lines(n.title, w)) {
            this.text(s, x, y, UiCore.GOLD_HOVER);
            y += 10;
         }

         // The separator sits one pixel below the last title line, and the 6-pixel step that
         // follows matches the + 6 in cardHeight.
         this.fill(new Rect(x, y + 1, Math.max(1, r.w() - 12), 1), UiCore.SEPARATOR);
         y += 6;
      }

      if (n.state != null) {
         for (String s : this.lines(n.state, w)) {
            this.text(s, x, y, n.stateColor);
            y += 10;
         }

         y += 3;
      }

      for (String s : this.lines(n.body, w)) {
         this.text(s, x, y, UiCore.TOOLTIP_TEXT);
         y += 10;
      }

   }

   /**
    * Places two cards above each other on one side. The second card starts at secondMinTop or 6
    * pixels under the first, whichever is lower on screen, and then both move together to fit the
    * viewport.
    */
   private void drawPair(Viewport v, boolean left, SideNote first, SideNote second, int top, int secondMinTop) {
      int w = UiCore.sideCardWidth(v, left);
      int h1 = this.cardHeight(first, w);
      int h2 = this.cardHeight(second, w);
      int secondTop = Math.max(secondMinTop, top + h1 + 6);
      int safeBottom = (int)Math.floor(v.bottom() - 4.0F);
      int safeTop = (int)Math.ceil(v.top() + 4.0F);
      // Shift both cards up, then down again if needed, to stay inside the viewport.
      int over = secondTop + h2 - safeBottom;
      if (over > 0) {
         top -= over;
         secondTop -= over;
      }

      if (top < safeTop) {
         int shift = safeTop - top;
         top += shift;
         secondTop += shift;
      }

      this.drawCard(UiCore.sideCardRect(v, left, top, h1), first);
      this.drawCard(UiCore.sideCardRect(v, left, secondTop, h2), second);
   }

   private void drawSideCards() {
      // The viewport is built from the screen size and the UI scale, so card positions follow the
      // same scale as the main window.
      Viewport v = Viewport.of(this.field_146294_l, this.field_146295_m, this.uiScale);
      if (this.tab == 0) {
         this.drawPair(v, true, this.serverNote(0), this.serverNote(1), 84, 162);
         this.drawPair(v, false, this.serverNote(2), this.serverNote(3), 129, 208);
      } else if (this.tab == 1) {
         SideNote g = this.playerNote(true);
         SideNote c = this.playerNote(false);
         // On the players tab each side gets one card at logical y 111, with its height measured
         // at that side's card width.
         this.drawCard(UiCore.sideCardRect(v, true, 111, this.cardHeight(g, UiCore.sideCardWidth(v, true))), g);
         this.drawCard(UiCore.sideCardRect(v, false, 111, this.cardHeight(c, UiCore.sideCardWidth(v, false))), c);
      }

   }

   private void blurFields() {
      this.portField.func_146195_b(false);
      this.playersField.func_146195_b(false);
      this.motdField.func_146195_b(false);
   }

   /**
    * Drops focus from the other fields first, so only one field has focus. The click is passed on
    * at the rect's vertical middle rather than the real y, so any click on the taller input box
    * lands on the field's row.
    */
   private void focusField(GuiTextField field, Rect rect, int x, int button) {
      this.blurFields();
      field.func_146192_a(x, rect.y() + rect.h() / 2, button);
      field.func_146195_b(true);
   }

   /**
    * Handles the left button only. An open popup takes the whole click: a click inside picks a
    * row, a click outside just closes it, and nothing under it reacts.
    */
   protected void func_73864_a(int mouseX, int mouseY, int button) throws IOException {
      if (button == 0) {
         double x = this.logicalX(mouseX);
         double y = this.logicalY(mouseY);
         int px = (int)Math.floor(x);
         int py = (int)Math.floor(y);
         if (this.openedMenu >= 0) {
            Rect pop = UiCore.popup(this.anchor(), this.menuLength());
            if (pop.contains(x, y)) {
               // Java integer division rounds toward zero, so a y in the 3-pixel top padding (for
               // example 2 pixels in, giving -1 / 14 = 0) would look like row 0. The py check that
               // follows rules this out. For example, 20 pixels in gives (20 - 3) / 14 = 1, the
               // second row.
               int choice = (py - pop.y() - 3) / 14;
               if (py >= pop.y() + 3 && choice >= 0 && choice < this.menuLength()) {
                  this.selectMenu(choice);
               }
            } else {
               this.openedMenu = MENU_NONE;
            }

         } else {
            int i;
            // Tabs are checked first. Switching tab drops field focus and clears any publish
            // error, and the network tab takes a fresh status reading when entered.
            for(i = 0; i < TABS.length; ++i) {
               if (TABS[i].contains(x, y)) {
                  this.tab = i;
                  this.blurFields();
                  this.publishError = "";
                  if (this.tab == 2) {
                     this.radmin = RadminNetworkService.getCachedStatusAndRefresh(0L);
                     this.pendingRadmin = null;
                     this.pendingRadminReadings = 0;
                     this.lastRadminSample = 0L;
                  }

                  this.pendingRadmin = null;
                  this.pendingRadminReadings = 0;
                  this.lastRadminSample = 0L;
                  return;
               }
            }

            if (CANCEL.contains(x, y)) {
               this.field_146297_k.func_147108_a(this.parent);
            } else if (START.contains(x, y)) {
               if (!this.publishing) {
                  this.start();
               }

            } else {
               // Each tab only hit-tests its own controls, so hidden controls from another tab
               // cannot be clicked. On the server tab a click on anything other than a field
               // removes focus from all fields.
               if (this.tab == 0) {
                  if (PORT.contains(x, y)) {
                     this.focusField(this.portField, PORT, px, button);
                     return;
                  }

                  if (MAX_PLAYERS.contains(x, y)) {
                     this.focusField(this.playersField, MAX_PLAYERS, px, button);
                     return;
                  }

                  if (MOTD.contains(x, y)) {
                     this.focusField(this.motdField, MOTD, px, button);
                     return;
                  }

                  this.blurFields();
                  if (ONLINE.contains(x, y)) {
                     this.openMenu(MENU_ONLINE);
                     return;
                  }

                  if (WHITELIST.contains(x, y)) {
                     this.config.whitelist = !this.config.whitelist;
                     return;
                  }

                  if (PVP.contains(x, y)) {
                     this.config.pvp = !this.config.pvp;
                     return;
                  }
               } else if (this.tab == 1) {
                  this.blurFields();
                  if (GAME_MODE.contains(x, y)) {
                     this.openMenu(MENU_GAME);
                     return;
                  }

                  if (COMMANDS.contains(x, y)) {
                     this.openMenu(MENU_COMMANDS);
                     return;
                  }
               } else if (this.tab == 2 && this.radmin.getState() != State.DETECTED && TUTORIAL.contains(x, y)) {
                  this.openTutorial(this.radmin.getState() == State.CLOSED ? "https://www.youtube.com/watch?v=YGWTUMtMEYE" : "https://www.youtube.com/watch?v=o35RCBa1r1Q");
               }

            }
         }
      }
   }

   /**
    * Opens the page in the system browser when the desktop API is available. Any failure is
    * ignored, so the screen stays as it was.
    */
   private void openTutorial(String address) {
      try {
         if (Desktop.isDesktopSupported()) {
            Desktop.getDesktop().browse(new URI(address));
         }
      } catch (Exception e) {
      }

   }

   /**
    * With a popup open, Escape closes only the popup, the arrow keys wrap around, Home and End
    * jump to the ends, and Enter or Space selects. Other keys are ignored.
    */
   protected void func_73869_a(char typedChar, int keyCode) throws IOException {
      if (this.openedMenu >= 0) {
         if (keyCode == Keyboard.KEY_ESCAPE) {
            this.openedMenu = MENU_NONE;
            return;
         }

         if (keyCode == Keyboard.KEY_DOWN) {
            this.keyboardMenuNavigation = true;
            this.highlighted = (this.highlighted + 1) % this.menuLength();
            return;
         }

         if (keyCode == Keyboard.KEY_UP) {
            this.keyboardMenuNavigation = true;
            // Adding the length before subtracting keeps the result non-negative. For example, row
            // 0 in a three-row menu goes to (0 + 3 - 1) % 3 = 2.
            this.highlighted = (this.highlighted + this.menuLength() - 1) % this.menuLength();
            return;
         }

         if (keyCode == Keyboard.KEY_HOME) {
            this.keyboardMenuNavigation = true;
            this.highlighted = 0;
            return;
         }

         if (keyCode == Keyboard.KEY_END) {
            this.keyboardMenuNavigation = true;
            this.highlighted = this.menuLength() - 1;
            return;
         }

         if (keyCode == Keyboard.KEY_RETURN || keyCode == Keyboard.KEY_NUMPADENTER || keyCode == Keyboard.KEY_SPACE) {
            this.selectMenu(this.highlighted);
            return;
         }
      } else {
         if (keyCode == Keyboard.KEY_ESCAPE) {
            this.field_146297_k.func_147108_a(this.parent);
            return;
         }

         if (this.tab == 0) {
            // The short-circuit || stops at the first field that takes the key. Any accepted edit
            // re-runs validation and clears an old publish error.
            boolean handled = this.portField.func_146201_a(typedChar, keyCode) || this.playersField.func_146201_a(typedChar, keyCode) || this.motdField.func_146201_a(typedChar, keyCode);
            if (handled) {
               this.validateInputs();
               this.publishError = "";
               return;
            }
         }

         super.func_73869_a(typedChar, keyCode);
      }
   }

   /**
    * Per-tick update. The fields are only created during setup, which explains the null checks,
    * and the VPN status is only polled while its tab is shown.
    */
   public void func_73876_c() {
      if (this.portField != null) {
         this.portField.func_146178_a();
      }

      if (this.playersField != null) {
         this.playersField.func_146178_a();
      }

      if (this.motdField != null) {
         this.motdField.func_146178_a();
      }

      if (this.tab == 2) {
         long now = System.currentTimeMillis();
         // Readings are taken at most once every 1500 ms, however often ticks arrive.
         if (now - this.lastRadminSample >= 1500L) {
            this.lastRadminSample = now;
            RadminStatus latest = RadminNetworkService.getCachedStatusAndRefresh(1500L);
            // A change away from the shown state only applies after three matching readings.
            if (latest.getState() == State.DETECTED || latest.getState() == this.radmin.getState()) {
               this.radmin = latest;
               this.pendingRadmin = null;
               this.pendingRadminReadings = 0;
            } else if (this.pendingRadmin != null && this.pendingRadmin.getState() == latest.getState()) {
               ++this.pendingRadminReadings;
               if (this.pendingRadminReadings >= 3) {
                  this.radmin = latest;
                  this.pendingRadmin = null;
                  this.pendingRadminReadings = 0;
               }
            } else {
               this.pendingRadmin = latest;
               this.pendingRadminReadings = 1;
            }
         }
      }

   }

   /**
    * Recomputes both error fields from the raw text. config.port and config.maxPlayers are only
    * written when valid, so config keeps the last valid number while the field holds bad input.
    */
   private void validateInputs() {
      this.portError = null;
      this.playersError = null;

      try {
         int p = Integer.parseInt(this.portField.func_146179_b().trim());
         // The port must be within 1024 to 65535 and also pass LegacyLanPublisher.isPortAvailable.
         // This check runs again on every accepted key press in the form.
         if (p >= 1024 && p <= 65535) {
            if (!LegacyLanPublisher.isPortAvailable(p)) {
               this.portError = I18n.func_135052_a("landirect.error.port.unavailable");
            } else {
               this.config.port = p;
            }
         } else {
            this.portError = this.t("invalid_port");
         }
      } catch (NumberFormatException e) {
         this.portError = this.t("invalid_port");
      }

      try {
         int n = Integer.parseInt(this.playersField.func_146179_b().trim());
         // Accepts 1 to 100 players; anything else, or text that is not a number, sets
         // playersError.
         if (n >= 1 && n <= 100) {
            this.config.maxPlayers = n;
         } else {
            this.playersError = this.t("invalid_players");
         }
      } catch (NumberFormatException e) {
         this.playersError = this.t("invalid_players");
      }

      // The MOTD is copied even when blank. Blank text is rejected by the Start checks instead.
      this.config.motd = this.motdField.func_146179_b();
   }

   /**
    * Clicks less than 300 ms after the last accepted one are ignored. Validation runs again first,
    * so the text fields and config agree before publishing.
    */
   private void start() {
      long now = System.currentTimeMillis();
      if (!this.publishing && now - this.lastPublishClickMillis >= 300L) {
         this.lastPublishClickMillis = now;
         this.validateInputs();
         if (this.portError == null && this.playersError == null && !this.motdField.func_146179_b().trim().isEmpty()) {
            // The flag is cleared in finally, so an exception thrown by publish cannot leave Start
            // disabled.
            this.publishing = true;

            try {
               this.publish();
            } finally {
               this.publishing = false;
            }

         } else {
            // On invalid input the window moves to the server tab and clears any publish error, so
            // the validation reason line can be drawn there.
            this.tab = 0;
            this.publishError = "";
         }
      }
   }

   /**
    * Refuses when no integrated server exists or the server already reports being open. Otherwise
    * it passes config to LegacyLanPublisher and maps each known error code to its message, with
    * any other code falling back to a general publish error.
    */
   private void publish() {
      IntegratedServer server = this.field_146297_k.func_71401_C();
      if (server == null) {
         this.publishError = I18n.func_135052_a("landirect.error.server_missing");
      } else if (server.func_71344_c()) {
         this.publishError = I18n.func_135052_a("landirect.error.already_open");
      } else {
         PublishResult result = LegacyLanPublisher.publish(server, this.config.asSettings());
         if (!result.success) {
            if ("already_open".equals(result.error)) {
               this.publishError = I18n.func_135052_a("landirect.error.already_open");
            } else if ("port_unavailable".equals(result.error)) {
               this.publishError = I18n.func_135052_a("landirect.error.port.unavailable");
            } else if ("server_missing".equals(result.error)) {
               this.publishError = I18n.func_135052_a("landirect.error.server_missing");
            } else if ("uuid_hook_missing".equals(result.error)) {
               this.publishError = this.t("uuid_hook_missing");
            } else {
               this.publishError = I18n.func_135052_a("landirect.error.publish");
            }

         } else {
            // On success the screen closes and, if a player exists, chat gets a confirmation, an
            // address line with a green clickable part that runs /lancopy, and a warning when the
            // publish result reports the VPN as CLOSED.
            this.field_146297_k.func_147108_a(null);
            if (this.field_146297_k.field_71439_g != null) {
               this.field_146297_k.field_71439_g.func_145747_a(new TextComponentString(TextFormatting.GREEN + I18n.func_135052_a("landirect.message.opened")));
               TextComponentString addressMessage = new TextComponentString(I18n.func_135052_a("landirect.message.address"));
               TextComponentString copyButton = new TextComponentString(I18n.func_135052_a("landirect.message.copy_button"));
               copyButton.func_150255_a((new Style()).func_150238_a(TextFormatting.GREEN).func_150241_a(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/lancopy")).func_150209_a(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new TextComponentString(I18n.func_135052_a("landirect.message.copy_hover")))));
               addressMessage.func_150257_a(copyButton);
               this.field_146297_k.field_71439_g.func_145747_a(addressMessage);
               if (result.radminStatus != null && result.radminStatus.getState() == State.CLOSED) {
                  this.field_146297_k.field_71439_g.func_145747_a(new TextComponentString(TextFormatting.YELLOW + I18n.func_135052_a("landirect.message.radmin.closed")));
               }

            }
         }
      }
   }

   /**
    * Turns key repeat off again, undoing the call made during setup.
    */
   public void func_146281_b() {
      Keyboard.enableRepeatEvents(false);
      super.func_146281_b();
   }

   public boolean func_73868_f() {
      return true;
   }

   /**
    * Content of one side card. title and state may be null and are then left out of both the
    * height and the drawing. stateColor is only used for the state lines.
    */
   private static final class SideNote {
      final String title;
      final String state;
      final String body;
      final int stateColor;

      SideNote(String title, String state, int stateColor, String body) {
         this.title = title;
         this.state = state;
         this.stateColor = stateColor;
         this.body = body;
      }
   }

   /**
    * Form state for the window. The defaults below are used unless the server or the per-world
    * store supplies values.
    */
   private static final class UiSettings {
      int port;
      int maxPlayers;
      int gameMode;
      String motd;
      boolean onlineMode;
      boolean uuidFixer;
      boolean pvp;
      boolean whitelist;
      boolean allowCommands;

      private UiSettings() {
         this.port = 25565;
         this.maxPlayers = 8;
         this.gameMode = 0;
         this.motd = "Minecraft LAN World";
         this.onlineMode = true;
         this.uuidFixer = false;
         this.pvp = true;
         this.whitelist = false;
         this.allowCommands = false;
      }

      /**
       * Layers values in order: defaults, then the server's game type and MOTD, then any saved
       * settings, which replace both. Without saved settings, the port comes from HttpUtil, is
       * kept only if it lies within 1024 to 65535, and becomes 25565 on IOException.
       */
      static UiSettings load(IntegratedServer server) {
         UiSettings out = new UiSettings();
         if (server == null) {
            return out;
         } else {
            int i;
            if (server.func_71265_f() != null) {
               // If the game type matches no entry, gameMode keeps its earlier value (0 for the
               // default survival entry).
               for(i = 0; i < GAME_TYPES.length; ++i) {
                  if (GAME_TYPES[i] == server.func_71265_f()) {
                     out.gameMode = i;
                  }
               }
            }

            out.motd = server.func_71273_Y() == null ? out.motd : server.func_71273_Y();
            Settings saved = WorldLanSettingsStore.load(server);
            if (saved != null) {
               out.port = saved.port;
               out.maxPlayers = saved.maxPlayers;
               out.motd = saved.motd;
               out.onlineMode = saved.onlineMode;
               out.uuidFixer = saved.uuidFixer;
               out.pvp = saved.pvp;
               out.whitelist = saved.whitelist;
               out.allowCommands = saved.commands;

               for(i = 0; i < GAME_TYPES.length; ++i) {
                  if (GAME_TYPES[i] == saved.gameType) {
                     out.gameMode = i;
                  }
               }
            } else {
               try {
                  int available = HttpUtil.func_76181_a();
                  if (available >= 1024 && available <= 65535) {
                     out.port = available;
                  }
               } catch (IOException ignored) {
                  out.port = 25565;
               }
            }

            return out;
         }
      }

      /**
       * gameMode is clamped into the array range before lookup. For example, 7 becomes index 3 and
       * -1 becomes index 0.
       */
      Settings asSettings() {
         return new Settings(this.port, this.motd, this.maxPlayers, this.onlineMode, this.uuidFixer, this.pvp, this.whitelist, GAME_TYPES[Math.max(0, Math.min(this.gameMode, GAME_TYPES.length - 1))], this.allowCommands);
      }
   }
}
