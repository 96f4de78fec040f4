/*
 * Shows a fixed-size, scaled settings window over the game for opening the running single-player
 * world to LAN. It has three tabs: server fields, player options, and a RadminNetworkService
 * status page. init seeds the settings once from the integrated server and any saved
 * WorldLanSettingsStore entry, then rebuilds the three EditBox widgets while keeping their text.
 * Drawing scales the pose by uiScale around uiX/uiY, and mouse handlers map screen points back
 * with logicalX/logicalY, so every UiCore rectangle is hit-tested in logical window units. Start
 * validates the fields and passes an Options record to LanDirectUi2PublishService, while tick
 * polls the network status off-thread only while the network tab is shown.
 */
package br.com.melmevik.landirect.client;

import br.com.melmevik.landirect.LanDirect;
import br.com.melmevik.landirect.config.WorldLanSettingsStore;
import br.com.melmevik.landirect.network.RadminNetworkService;

import com.mojang.blaze3d.Blaze3D;

import java.net.URI;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Predicate;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.HttpUtil;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.gamerules.GameRules;

public final class LanDirectUi2Screen extends Screen {
  private static final String KEY = "landirect.ui2.";
  /**
   * The index into this array is stored in online: 0 when authentication is on, 1 when it is off,
   * and 2 when it is off with the UUID option; init and serverNote use the same mapping.
   */
  private static final String[] MODES = {"True", "False", "False + UUID"};
  private static final String[] GAME_KEYS = {"game.survival", "game.creative", "game.adventure", "game.spectator"};
  /**
   * openedMenu holds one of these values; the menu helpers treat any value other than MENU_ONLINE
   * or MENU_GAME as the commands menu.
   */
  private static final int MENU_NONE = -1, MENU_ONLINE = 0, MENU_GAME = 1, MENU_COMMANDS = 2;
  /**
   * Given in logical window units, the same space as the UiCore rectangles, and hit-tested in
   * mouseClicked with the same rectangle.
   */
  private static final UiCore.Rect FORCE_GAME_MODE = new UiCore.Rect(312, 150, 58, 20);

  private final Screen previous;
  /**
   * Makes the server and saved-settings read happen on the first init only, so later re-inits keep
   * the user's edits.
   */
  private boolean worldSettingsLoaded = false;
  /**
   * tab is 0 for server, 1 for players and 2 for network; gameMode indexes GAME_KEYS; commands is
   * 0 or 1; highlighted is the keyboard cursor inside an open popup.
   */
  private int tab = 0, online = 0, gameMode = 0, commands = 0, openedMenu = MENU_NONE, highlighted = 0;
  /**
   * keyboardMenuNavigation is set by the navigation keys and cleared by openMenu, and the keyboard
   * highlight only shows while the pointer is outside the popup.
   */
  private boolean whitelist = false, forceGameMode = false, pvp = true, keyboardMenuNavigation = false;
  /**
   * Any non-blank value shows the publish-failed line; init and tab switches clear it.
   */
  private String feedback = "";
  private EditBox portInput, playersInput, motdInput;
  private RadminNetworkService.RadminStatus radmin;
  private static final long RADMIN_REFRESH_MS = 1500L;
  /**
   * At most one background status query is pending at a time; null means idle, which is what
   * allows tick to start another.
   */
  private CompletableFuture<RadminNetworkService.RadminStatus> radminRefresh;
  private long lastRadminPollAt;
  /**
   * uiScale converts logical window units to screen pixels, and uiX/uiY are the window's top-left
   * corner in screen pixels.
   */
  private float uiScale, uiX, uiY;

  public LanDirectUi2Screen(Screen previous) {
    super(Component.literal("LAN Direct UI 2.0"));
    this.previous = previous;
  }
  private Component t(String suffix) { return Component.translatable(KEY + suffix); }
  /**
   * Any value other than creative, adventure or spectator, including survival, maps to index 0.
   */
  private static int gameIndex(GameType mode) {
    return mode == GameType.CREATIVE ? 1 : mode == GameType.ADVENTURE ? 2 : mode == GameType.SPECTATOR ? 3 : 0;
  }
  /**
   * Inverse of gameIndex; any index outside 1 to 3 yields survival.
   */
  private GameType selectedGameMode() {
    return switch (gameMode) {
      case 1 -> GameType.CREATIVE;
      case 2 -> GameType.ADVENTURE;
      case 3 -> GameType.SPECTATOR;
      default -> GameType.SURVIVAL;
    };
  }

  @Override protected void init() {
    // Uses a GUI scale of 3 when there is no client instance to ask.
    uiScale = UiCore.scaleForGuiWithSideCards(width, height, minecraft == null ? 3 : minecraft.getWindow().getGuiScale());

    // Centres the scaled window, e.g. a screen 800 wide with a scaled window 600 wide gives uiX =
    // 100.
    uiX = (width - UiCore.WIDTH * uiScale) / 2f;
    uiY = (height - UiCore.HEIGHT * uiScale) / 2f;
    openedMenu = MENU_NONE;
    feedback = "";
    // Existing boxes keep their current text across re-inits; the literal defaults apply only
    // before the first init has created them.
    String port = portInput == null ? "25565" : portInput.getValue();
    String players = playersInput == null ? "8" : playersInput.getValue();
    String motd = motdInput == null ? "Minecraft LAN World" : motdInput.getValue();
    if (!worldSettingsLoaded) {
      IntegratedServer server = minecraft == null ? null : minecraft.getSingleplayerServer();
      if (server != null) {
        gameMode = gameIndex(server.getDefaultGameType());
        forceGameMode = server.forceGameMode();
        commands = server.getGuestCommandAccess() ? 1 : 0;
        // The mapping is inverted: authentication on becomes index 0, shown as "True".
        online = server.usesAuthentication() ? 0 : 1;
        pvp = server.getGameRules().get(GameRules.PVP);
        motd = server.getMotd() != null ? server.getMotd() : "Minecraft LAN World";
        // Whitelist and max players are read only when a player list exists; otherwise the
        // defaults stay.
        if (server.getPlayerList() != null) { whitelist = server.isUsingWhitelist(); players = Integer.toString(server.getMaxPlayers()); }
        // Suggests a free port first, which a saved port then replaces.
        port = Integer.toString(HttpUtil.getAvailablePort());
        // Saved port, max players and MOTD always replace the server values, while each nullable
        // saved field overrides only when present.
        Optional<WorldLanSettingsStore.Settings> savedSettings = WorldLanSettingsStore.load(server);
        if (savedSettings.isPresent()) {
          WorldLanSettingsStore.Settings settings = savedSettings.get();
          port = Integer.toString(settings.port());
          players = Integer.toString(settings.maxPlayers());
          motd = settings.motd();
          // onlineMode true gives 0; false with uuidFixer TRUE gives 2; false with uuidFixer false
          // or null gives 1.
          if (settings.onlineMode() != null) online = settings.onlineMode() ? 0 : Boolean.TRUE.equals(settings.uuidFixer()) ? 2 : 1;
          if (settings.pvp() != null) pvp = settings.pvp();
          if (settings.whitelist() != null) whitelist = settings.whitelist();
          if (settings.commands() != null) commands = settings.commands() ? 1 : 0;
          if (settings.forceGameMode() != null) forceGameMode = settings.forceGameMode();
          // An unknown mode name falls back to the server's default game type through byName.
          if (settings.gameMode() != null && !settings.gameMode().isBlank()) gameMode = gameIndex(GameType.byName(settings.gameMode(), server.getDefaultGameType()));
        }
      }
      // Set even when there is no server, so later inits never retry the read.
      worldSettingsLoaded = true;
    }
    // Drops any in-flight poll so its result cannot overwrite the fresh synchronous read below.
    if (radminRefresh != null) radminRefresh.cancel(false);
    radminRefresh = null;
    // A synchronous read gives the network tab a status before the first background poll
    // completes.
    radmin = RadminNetworkService.getStatus();
    // Stamps the read time so shouldRefreshRadmin measures the next poll from this moment.
    lastRadminPollAt = System.currentTimeMillis();
    // The filter allows digits only, up to 5 characters, and accepts empty text so the field can
    // be cleared; invalidPort checks the numeric range separately.
    portInput = makeInput(UiCore.PORT, port, 5, value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
    playersInput = makeInput(UiCore.MAX_PLAYERS, players, 3, value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
    // Any text up to 100 characters is accepted; a blank MOTD is flagged only when drawing and
    // when Start is clicked.
    motdInput = makeInput(UiCore.MOTD, motd, 100, value -> true);
    // Hides the freshly created boxes unless the server tab is active.
    updateFieldVisibility();
  }
  private void updateFieldVisibility() {
    boolean visible = tab == 0;
    if (portInput != null) portInput.setVisible(visible);
    if (playersInput != null) playersInput.setVisible(visible);
    if (motdInput != null) motdInput.setVisible(visible);
  }
  /**
   * Places the box in logical window coordinates, inset 7 on the left and 14 narrower, to match
   * the inset drawInput uses; the border is off because drawInput paints its own frame. An initial
   * value the filter rejects becomes empty.
   */
  private EditBox makeInput(UiCore.Rect r, String value, int length, Predicate<String> accept) {
    var box = new EditBox(font, r.x() + 7, UiCore.inputTextY(r, font.lineHeight), r.w() - 14, 10, Component.literal("LAN Direct"));
    box.setBordered(false); box.setTextColor(UiCore.WHITE); box.setTextColorUneditable(UiCore.MUTED); box.setMaxLength(length);
    box.setValue(accept.test(value) ? value : "");
    // Reverts any edit the filter rejects to the last accepted value.
    final String[] accepted = {box.getValue()};
    // Reverting calls setValue with the old text, which re-fires the responder, passes the filter
    // and stops; e.g. typing "a" after "255" restores "255".
    box.setResponder(next -> { if (accept.test(next)) accepted[0] = next; else if (!accepted[0].equals(next)) box.setValue(accepted[0]); });
    // addWidget registers the box for input only, so it is drawn by drawInput rather than by the
    // screen's widget rendering.
    box.setFocused(false); addWidget(box); return box;
  }
  /**
   * Undoes the translate and scale from extractRenderState, e.g. uiX 100, uiScale 2 and screen x
   * 300 give logical x 100.
   */
  private double logicalX(double x) { return (x - uiX) / uiScale; }
  private double logicalY(double y) { return (y - uiY) / uiScale; }
  private void rect(GuiGraphicsExtractor g, UiCore.Rect r, int color) { g.fill(r.x(), r.y(), r.x() + r.w(), r.y() + r.h(), color); }
  /**
   * Fills four 1-pixel strips (top, bottom, left, right) and leaves the inside untouched.
   */
  private void border(GuiGraphicsExtractor g, UiCore.Rect r, int color) { g.fill(r.x(), r.y(), r.x() + r.w(), r.y() + 1, color); g.fill(r.x(), r.y() + r.h() - 1, r.x() + r.w(), r.y() + r.h(), color); g.fill(r.x(), r.y(), r.x() + 1, r.y() + r.h(), color); g.fill(r.x() + r.w() - 1, r.y(), r.x() + r.w(), r.y() + r.h(), color); }
  private void txt(GuiGraphicsExtractor g, Component c, int x, int y, int color) { g.text(font, c, x, y, color, false); }
  private void text(GuiGraphicsExtractor g, String value, int x, int y, int color) { txt(g, Component.literal(value), x, y, color); }
  /**
   * Centres vertically on a 9-pixel text height, with integer division rounding down.
   */
  private void centered(GuiGraphicsExtractor g, Component c, UiCore.Rect r, int color) { txt(g, c, r.x() + (r.w() - font.width(c)) / 2, r.y() + (r.h() - 9) / 2, color); }
  /**
   * Push and pop confine the scale to this label; the vertical centring uses an 8-pixel glyph
   * height times the scale.
   */
  private void centeredScaled(GuiGraphicsExtractor g, Component c, UiCore.Rect r, int color, float scale) {
    var pose = g.pose();
    int textWidth = font.width(c);
    float scaledWidth = textWidth * scale;
    float x = r.x() + (r.w() - scaledWidth) / 2f;
    float y = r.y() + (r.h() - 8f * scale) / 2f;
    pose.pushMatrix();
    pose.translate(x, y);
    pose.scale(scale, scale);
    g.text(font, c, 0, 0, color, false);
    pose.popMatrix();
  }

  /**
   * Only blurs; the dark tint is drawn at the start of extractRenderState.
   */
  @Override public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) { g.blurBeforeThisStratum(); }
  @Override public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
    // The full-screen tint is drawn in screen coordinates, before the pose transform is applied.
    g.fill(0, 0, width, height, 0xA6000000);
    // The mouse is converted once, so every hover test in drawWindow compares logical coordinates.
    double x = logicalX(mouseX), y = logicalY(mouseY);
    var pose = g.pose();
    pose.pushMatrix();
    pose.translate(uiX, uiY);
    pose.scale(uiScale, uiScale);
    drawWindow(g, x, y, delta);
    pose.popMatrix();
  }
  private void drawWindow(GuiGraphicsExtractor g, double x, double y, float delta) {
    rect(g, new UiCore.Rect(0, 0, UiCore.WIDTH, UiCore.HEIGHT), UiCore.PANEL); border(g, new UiCore.Rect(0, 0, UiCore.WIDTH, UiCore.HEIGHT), UiCore.EDGE);
    rect(g, new UiCore.Rect(0, 0, UiCore.WIDTH, 2), UiCore.GOLD);
    text(g, "LAN Direct", 14, 13, UiCore.WHITE); Component version = t("version"); txt(g, version, 370 - font.width(version), 13, UiCore.NOTE);
    rect(g, new UiCore.Rect(14, 33, 356, 1), UiCore.SEPARATOR);
    // The selected tab gets a fill and a 2-pixel gold underline 21 below its top, while other tabs
    // only get a hover fill.
    for (int i = 0; i < UiCore.TABS.length; i++) { var r = UiCore.TABS[i]; if (i == tab) { rect(g, r, 0xFF253349); rect(g, new UiCore.Rect(r.x(), r.y() + 21, r.w(), 2), UiCore.GOLD); } else if (r.contains(x, y)) rect(g, r, 0xFF1B2940); centered(g, t(i == 0 ? "tab.server" : i == 1 ? "tab.players" : "tab.network"), r, tab == i ? UiCore.GOLD_HOVER : UiCore.MUTED); }
    rect(g, new UiCore.Rect(14, 62, 356, 1), UiCore.SEPARATOR);
    if (tab == 0) drawServer(g, x, y);
    if (tab == 1) drawPlayers(g, x, y);
    if (tab == 2) drawNetwork(g, x, y);
    rect(g, new UiCore.Rect(14, 255, 356, 1), UiCore.SEPARATOR);
    // Uses the same three checks as the Start guard in mouseClicked, so the disabled look matches
    // whether a click publishes.
    boolean canStart = !invalidPort() && !invalidPlayers() && !motdInput.getValue().isBlank();
    drawButton(g, UiCore.START, t("start"), true, x, y, canStart);
    drawButton(g, UiCore.CANCEL, t("cancel"), false, x, y, true);
    if (!feedback.isBlank()) txt(g, t("publish_failed"), 14, 242, UiCore.ERROR);
    // Cards are drawn for the server and players tabs only.
    if (tab != 2) drawSideCards(g);
    // The popup is drawn last so it sits above the fields and side cards.
    if (openedMenu != MENU_NONE) drawPopup(g, x, y);
  }
  private void drawButton(GuiGraphicsExtractor g, UiCore.Rect r, Component text, boolean primary, double x, double y, boolean enabled) {
    // Disabled wins over hover; the primary button is gold with a lighter hover, and the secondary
    // button is dark.
    int background = !enabled ? 0xFF384558 : primary ? r.contains(x, y) ? UiCore.GOLD_HOVER : UiCore.GOLD : r.contains(x, y) ? 0xFF263953 : 0xFF1A263B;
    rect(g, r, background);
    border(g, r, !enabled ? 0xFF506078 : primary ? 0xFFFFE3A0 : UiCore.FIELD_EDGE);
    if (primary) centeredScaled(g, text, r, !enabled ? UiCore.MUTED : 0xFF1B2230, 1.12f);
    else centered(g, text, r, !enabled ? UiCore.MUTED : UiCore.WHITE);
  }
  /**
   * Paints the box manually; the frame colour priority is invalid, then focused, then hovered,
   * then default.
   */
  private void drawInput(GuiGraphicsExtractor g, EditBox box, UiCore.Rect r, double x, double y, boolean invalid) {
    rect(g, r, UiCore.INPUT); border(g, r, invalid ? UiCore.ERROR : box.isFocused() ? UiCore.GOLD : r.contains(x, y) ? 0xFF7186A3 : UiCore.FIELD_EDGE);
    String value = box.getValue();
    int cursor = box.getCursorPosition();
    int textX = r.x() + 7;
    int textY = UiCore.inputTextY(r, font.lineHeight);
    int visibleWidth = r.w() - 14;
    // Picks the slice of the value to show so the cursor stays inside the width minus 2 pixels;
    // visible.start, end and cursor are indexes into value.
    InputSelectionCore.Visible visible = InputSelectionCore.visible(value, cursor, visibleWidth - 2, font::width);
    // Only the focused box shows a selection.
    InputSelectionCore.Range selection = box.isFocused()
        ? InputSelectionCore.find(value, cursor, box.getHighlighted()) : null;
    if (selection != null) {
      // Clamps the selection to the visible slice, so nothing is drawn when the selection is
      // scrolled out of view.
      int selectionStart = Math.max(visible.start, selection.start);
      int selectionEnd = Math.min(visible.end, selection.end);
      if (selectionEnd > selectionStart) {
        // Pixel offsets are measured from visible.start so they line up with the drawn slice.
        int left = textX + font.width(value.substring(visible.start, selectionStart));
        int right = textX + font.width(value.substring(visible.start, selectionEnd));
        g.fill(
            left,
            textY - 1,
            right,
            textY + font.lineHeight + 1,
            0x99718DC2);
      }
    }
    g.text(font, visible.text, textX, textY, UiCore.WHITE, false);
    // The caret blinks 500 ms on and 500 ms off, e.g. at 1200 ms, 1200/500 = 2 is even, so the
    // caret is shown.
    if (box.isFocused() && System.currentTimeMillis() / 500 % 2L == 0L) {
      int caretX = textX + font.width(value.substring(visible.start, visible.cursor));
      // Keeps the caret inside the text area even if the measured position runs past it.
      caretX = Math.max(textX, Math.min(textX + visibleWidth - 1, caretX));
      g.fill(caretX, textY - 1, caretX + 1, textY + font.lineHeight + 1, UiCore.WHITE);
    }
  }
  private void drawServer(GuiGraphicsExtractor g, double x, double y) {
    txt(g, t("port"), 14, 73, UiCore.WHITE); txt(g, t("max_players"), 200, 73, UiCore.WHITE);
    // Computed once per frame and reused for the field borders and the message line.
    boolean invalidPort = invalidPort(), invalidPlayers = invalidPlayers(), emptyMotd = motdInput.getValue().isBlank();
    drawInput(g, portInput, UiCore.PORT, x, y, invalidPort); drawInput(g, playersInput, UiCore.MAX_PLAYERS, x, y, invalidPlayers);
    txt(g, Component.literal("MOTD"), 14, 120, UiCore.WHITE); drawInput(g, motdInput, UiCore.MOTD, x, y, emptyMotd);
    txt(g, Component.literal("Online Mode"), 14, 165, UiCore.WHITE);
    selector(g, UiCore.ONLINE, MODES[online], x, y, openedMenu == MENU_ONLINE);
    txt(g, t("whitelist"), 232, 184, UiCore.WHITE);
    toggle(g, UiCore.WHITELIST, whitelist, x, y);
    txt(g, Component.literal("PvP"), 232, 214, UiCore.WHITE);
    toggle(g, UiCore.PVP, pvp, x, y);
    // Only one message is shown, with port first, then players, then MOTD.
    if (invalidPort || invalidPlayers || emptyMotd) txt(g, t(invalidPort ? "invalid_port" : invalidPlayers ? "invalid_players" : "invalid_motd"), 14, 242, UiCore.ERROR);
  }
  private void drawPlayers(GuiGraphicsExtractor g, double x, double y) {
    txt(g, t("gamemode"), 14, 87, UiCore.WHITE);
    txt(g, t("commands"), 200, 87, UiCore.WHITE);
    // GAME_KEYS entries are translation suffixes under KEY.
    selector(g, UiCore.GAME_MODE, t(GAME_KEYS[gameMode]).getString(), x, y, openedMenu == MENU_GAME);
    selector(g, UiCore.COMMANDS, t(commands == 0 ? "disabled" : "enabled").getString(), x, y, openedMenu == MENU_COMMANDS);
    txt(g, Component.translatable("landirect.option.force_game_mode"), 14, 155, UiCore.WHITE);
    toggle(g, FORCE_GAME_MODE, forceGameMode, x, y);
    // The description is cut to four wrapped lines.
    wrapped(g, Component.translatable(forceGameMode ? "landirect.desc.force_game_mode.true" : "landirect.desc.force_game_mode.false"), 14, 184, 350, UiCore.MUTED, 4);
  }
  private void drawNetwork(GuiGraphicsExtractor g, double x, double y) {
    var cardRect = new UiCore.Rect(14, 75, 356, 46); rect(g, cardRect, 0xFF18263D); border(g, cardRect, UiCore.FIELD_EDGE);
    text(g, "Radmin VPN", 25, 85, UiCore.WHITE); txt(g, t("status"), 25, 101, UiCore.MUTED);
    Component status; int statusColor;
    // Any state other than DETECTED or CLOSED is shown as missing.
    switch (radmin.state()) { case DETECTED -> { status = t("radmin.detected"); statusColor = UiCore.RADMIN_GREEN; } case CLOSED -> { status = t("radmin.closed"); statusColor = UiCore.RADMIN_RED; } default -> { status = t("radmin.missing"); statusColor = UiCore.RADMIN_BLUE; } }
    txt(g, status, 25 + font.width(t("status")) + 4, 101, statusColor);
    rect(g, new UiCore.Rect(14, 130, 356, 1), UiCore.SEPARATOR);
    // When detected, only information text is shown; otherwise a tutorial button appears whose
    // label and target depend on whether the state is CLOSED.
    if (radmin.state() == RadminNetworkService.State.DETECTED) {
      txt(g, t("radmin.address"), 14, 141, UiCore.WHITE); wrapped(g, t("radmin.address_desc"), 14, 157, 356, UiCore.MUTED, 2);
      txt(g, t("radmin.before"), 14, 185, UiCore.WHITE); wrapped(g, t("radmin.before_desc"), 14, 201, 356, UiCore.MUTED, 3);
    } else {
      txt(g, t(radmin.state() == RadminNetworkService.State.CLOSED ? "radmin.how" : "radmin.install"), 14, 142, UiCore.WHITE);
      wrapped(g, t(radmin.state() == RadminNetworkService.State.CLOSED ? "radmin.closed_desc" : "radmin.missing_desc"), 14, 160, 356, UiCore.MUTED, 3);
      rect(g, UiCore.TUTORIAL, UiCore.TUTORIAL.contains(x, y) ? 0xFF283B55 : 0xFF1B2B42); border(g, UiCore.TUTORIAL, UiCore.TUTORIAL.contains(x, y) ? UiCore.GOLD : UiCore.FIELD_EDGE);
      centered(g, t(radmin.state() == RadminNetworkService.State.CLOSED ? "radmin.play" : "radmin.install_link"), UiCore.TUTORIAL, UiCore.GOLD_HOVER);
    }
  }
  /**
   * Lines beyond maxLines are dropped, and each line takes 10 units.
   */
  private void wrapped(GuiGraphicsExtractor g, Component source, int x, int y, int width, int color, int maxLines) {
    var lines = font.split(source, width);
    for (int i = 0; i < Math.min(maxLines, lines.size()); i++) g.text(font, lines.get(i), x, y + i * 10, color, false);
  }
  private void selector(GuiGraphicsExtractor g, UiCore.Rect r, String value, double x, double y, boolean active) {
    rect(g, r, UiCore.SELECTOR); border(g, r, active ? UiCore.GOLD : r.contains(x, y) ? 0xFF7890AE : UiCore.FIELD_EDGE);
    text(g, value, r.x() + 8, r.y() + (r.h() - 9) / 2 + 1, UiCore.WHITE);
    // Small downward arrow at the right edge.
    int cx = r.x() + r.w() - 11, cy = r.y() + (r.h() - 3) / 2, color = active || r.contains(x, y) ? UiCore.GOLD_HOVER : UiCore.GOLD;
    // Three rows of 5, 3 and 1 pixels form a downward triangle.
    g.fill(cx - 2, cy, cx + 3, cy + 1, color); g.fill(cx - 1, cy + 1, cx + 2, cy + 2, color); g.fill(cx, cy + 2, cx + 1, cy + 3, color);
  }
  private void toggle(GuiGraphicsExtractor g, UiCore.Rect r, boolean on, double x, double y) {
    // The hover border takes precedence over the on-state border.
    rect(g, r, on ? 0xFF443919 : 0xFF1A273B); border(g, r, r.contains(x, y) ? UiCore.GOLD_HOVER : on ? UiCore.GOLD : UiCore.FIELD_EDGE);
    Component c = Component.literal(on ? "ON" : "OFF"); txt(g, c, r.x() + (r.w() - font.width(c)) / 2, UiCore.toggleTextY(r), on ? UiCore.GOLD_HOVER : UiCore.MUTED);
  }
  /**
   * Any openedMenu value other than the online or game menu selects the commands anchor.
   */
  private UiCore.Rect menuAnchor() { return openedMenu == MENU_ONLINE ? UiCore.ONLINE : openedMenu == MENU_GAME ? UiCore.GAME_MODE : UiCore.COMMANDS; }
  /**
   * The commands menu has two entries, disabled and enabled.
   */
  private int menuLength() { return openedMenu == MENU_ONLINE ? MODES.length : openedMenu == MENU_GAME ? GAME_KEYS.length : 2; }
  private Component menuText(int index) { return openedMenu == MENU_ONLINE ? Component.literal(MODES[index]) : openedMenu == MENU_GAME ? t(GAME_KEYS[index]) : t(index == 0 ? "disabled" : "enabled"); }
  private int selectedMenu() { return openedMenu == MENU_ONLINE ? online : openedMenu == MENU_GAME ? gameMode : commands; }
  /**
   * Writes the index to the field behind the open menu, then closes the popup; callers bound the
   * index.
   */
  private void selectMenu(int index) { if (openedMenu == MENU_ONLINE) online = index; else if (openedMenu == MENU_GAME) gameMode = index; else if (openedMenu == MENU_COMMANDS) commands = index; openedMenu = MENU_NONE; }
  private void drawPopup(GuiGraphicsExtractor g, double x, double y) {
    // mouseClicked calls UiCore.popup with the same arguments, so drawn and clickable areas match.
    var rect = UiCore.popup(menuAnchor(), menuLength());
    rect(g, rect, UiCore.TOOLTIP_PANEL); border(g, rect, UiCore.GOLD);
    boolean hoverPopup = rect.contains(x, y);
    for (int i = 0; i < menuLength(); i++) {
      // Rows are 14 high and start 3 inside the popup; mouseClicked inverts this as (y - top - 3)
      // / 14.
      var item = new UiCore.Rect(rect.x() + 3, rect.y() + 3 + i * 14, rect.w() - 6, 14);
      boolean hovered = item.contains(x, y);
      // The keyboard highlight is hidden while the pointer is over the popup, so mouse hover wins
      // there.
      boolean keyboard = keyboardMenuNavigation && !hoverPopup && i == highlighted;
      boolean selected = i == selectedMenu();
      if (hovered || keyboard) rect(g, item, 0xFF2B405C); else if (selected) rect(g, item, 0xFF20324B);
      txt(g, menuText(i), item.x() + 7, item.y() + 3, hovered || keyboard || selected ? UiCore.WHITE : UiCore.MUTED);
    }
  }
  /**
   * A null state means the card has no state line.
   */
  private record SideNote(Component title, Component state, int stateColor, Component body) {}
  /**
   * Area 0 is MOTD, 1 is online mode, 2 is whitelist, and any other value is PvP.
   */
  private SideNote serverNote(int area) {
    return switch (area) {
      case 0 -> new SideNote(t("card.motd.title"), null, UiCore.MUTED, t("card.motd.body"));
      // The body key is built from the index, e.g. online 2 reads "card.online.2".
      case 1 -> new SideNote(t("card.online.title"),
          t(online == 0 ? "card.mode.original" : online == 1 ? "card.mode.alternative" : "card.mode.uuid"),
          online == 0 ? UiCore.SUCCESS : online == 1 ? UiCore.FALSE_PINK : UiCore.UUID_LAVENDER,
          t("card.online." + online));
      case 2 -> new SideNote(t("card.whitelist.title"), Component.literal(whitelist ? "ON" : "OFF"),
          whitelist ? UiCore.SUCCESS : UiCore.ERROR, t(whitelist ? "card.whitelist.on" : "card.whitelist.off"));
      default -> new SideNote(t("card.pvp.title"), Component.literal(pvp ? "ON" : "OFF"),
          pvp ? UiCore.SUCCESS : UiCore.ERROR, t(pvp ? "card.pvp.on" : "card.pvp.off"));
    };
  }
  /**
   * The left card is fixed game-mode text; the right card shows the current commands setting.
   */
  private SideNote playerNote(boolean left) {
    return left
        ? new SideNote(t("card.game.title"), null, UiCore.GOLD_HOVER, t("card.game.body"))
        : new SideNote(t("card.commands.title"), t(commands == 0 ? "disabled" : "enabled"),
            commands == 0 ? UiCore.ERROR : UiCore.SUCCESS, t("card.commands.body"));
  }
  /**
   * Mirrors drawCard's layout so the frame fits the text; an empty split still counts as one line.
   * E.g. a one-line title, no state and a two-line body give 8 + 16 + 26 = 50.
   */
  private int cardHeight(SideNote note, int width) {
    int textWidth = Math.max(32, width - 12);
    int h = 8;
    if (note.title() != null) h += Math.max(1, font.split(note.title(), textWidth).size()) * 10 + 6;
    if (note.state() != null) h += Math.max(1, font.split(note.state(), textWidth).size()) * 10 + 3;
    h += Math.max(1, font.split(note.body(), textWidth).size()) * 10 + 6;
    return h;
  }
  private void drawCard(GuiGraphicsExtractor g, UiCore.Rect r, SideNote note) {
    rect(g, r, UiCore.TOOLTIP_PANEL); border(g, r, UiCore.GOLD);
    int x = r.x() + 6;
    int y = r.y() + 5;
    int textWidth = Math.max(32, r.w() - 12);
    // After the title, a 1-pixel separator runs from the text start to 6 from the right edge.
    if (note.title() != null) { for (var line : font.split(note.title(), textWidth)) { g.text(font, line, x, y, UiCore.GOLD_HOVER, false); y += 10; } rect(g, new UiCore.Rect(x, y + 1, r.x() + r.w() - x - 6, 1), UiCore.SEPARATOR); y += 6; }
    if (note.state() != null) { for (var line : font.split(note.state(), textWidth)) { g.text(font, line, x, y, note.stateColor(), false); y += 10; } y += 3; }
    for (var line : font.split(note.body(), textWidth)) { g.text(font, line, x, y, UiCore.TOOLTIP_TEXT, false); y += 10; }
  }
  /**
   * Stacks two cards on one side; the top card starts at windowY and the bottom card at
   * minimumBottomY or 6 below the top card, whichever is lower.
   */
  private void drawCardPair(GuiGraphicsExtractor g, UiCore.Viewport viewport, boolean left,
      SideNote top, SideNote bottom, int windowY, int minimumBottomY) {
    int cardW = UiCore.sideCardWidth(viewport, left);
    int topH = cardHeight(top, cardW), bottomH = cardHeight(bottom, cardW);
    int topY = windowY, bottomY = Math.max(minimumBottomY, topY + topH + 6);
    // Keeps a 4-unit margin inside the viewport at the top and bottom.
    int maximumBottom = (int) Math.floor(viewport.bottom() - 4f);
    int minimumTop = (int) Math.ceil(viewport.top() + 4f);
    // Shift the pair up to fit the viewport bottom, then back down if it crosses the top.
    int overflow = bottomY + bottomH - maximumBottom;
    if (overflow > 0) { topY -= overflow; bottomY -= overflow; }
    if (topY < minimumTop) { int shift = minimumTop - topY; topY += shift; bottomY += shift; }
    drawCard(g, UiCore.sideCardRect(viewport, left, topY, topH), top);
    drawCard(g, UiCore.sideCardRect(viewport, left, bottomY, bottomH), bottom);
  }
  private void drawSideCards(GuiGraphicsExtractor g) {
    // The viewport comes from the screen size and scale; drawSideCards runs inside the scaled
    // pose, so card coordinates are logical.
    var viewport = UiCore.Viewport.of(width, height, uiScale);
    var pose = g.pose(); pose.pushMatrix();
    if (tab == 0) {
      // The left column holds the MOTD and online-mode cards, and the right column holds the
      // whitelist and PvP cards.
      drawCardPair(g, viewport, true, serverNote(0), serverNote(1), 84, 162);
      drawCardPair(g, viewport, false, serverNote(2), serverNote(3), 129, 208);
    } else if (tab == 1) {
      // The players tab puts one card per side at y 111, without the pair adjustment.
      drawCard(g, UiCore.sideCardRect(viewport, true, 111,
          cardHeight(playerNote(true), UiCore.sideCardWidth(viewport, true))), playerNote(true));
      drawCard(g, UiCore.sideCardRect(viewport, false, 111,
          cardHeight(playerNote(false), UiCore.sideCardWidth(viewport, false))), playerNote(false));
    }
    pose.popMatrix();
  }

  /**
   * A parse failure counts as invalid, including empty text; the accepted range is 1024 to 65535,
   * so "80" is rejected and "25565" is accepted.
   */
  private boolean invalidPort() { try { int value = Integer.parseInt(portInput.getValue()); return value < 1024 || value > 65535; } catch (NumberFormatException ignored) { return true; } }
  /**
   * Accepts 1 to 100, so "0" and "" are invalid.
   */
  private boolean invalidPlayers() { try { int value = Integer.parseInt(playersInput.getValue()); return value < 1 || value > 100; } catch (NumberFormatException ignored) { return true; } }
  /**
   * Clicking the open selector again closes it; opening starts the keyboard highlight at the
   * current choice.
   */
  private void openMenu(int id) { openedMenu = openedMenu == id ? MENU_NONE : id; keyboardMenuNavigation = false; if (openedMenu != MENU_NONE) highlighted = selectedMenu(); }
  /**
   * Clears both the screen's focused child and each box's own flag, since they are tracked
   * separately.
   */
  private void blurFields() { setFocused(null); portInput.setFocused(false); playersInput.setFocused(false); motdInput.setFocused(false); }
  private void focusInput(EditBox box, double x, double y, MouseButtonEvent context) {
    // The forwarded click keeps the logical x but uses a y 3 units below the box's top, so it
    // always lands inside the box vertically and only the caret column depends on where the user
    // clicked.
    blurFields(); setFocused(box); box.setFocused(true); box.mouseClicked(new MouseButtonEvent(x, box.getY() + 3, context.buttonInfo()), false);
  }
  /**
   * Only the left button is handled here. An open popup takes the click first, then tabs, Cancel,
   * Start and the active tab's controls, and any other click just clears focus.
   */
  @Override public boolean mouseClicked(MouseButtonEvent event, boolean consumed) {
    if (event.button() != 0) return super.mouseClicked(event, consumed);
    double x = logicalX(event.x()), y = logicalY(event.y());
    if (openedMenu != MENU_NONE) {
      var popupRect = UiCore.popup(menuAnchor(), menuLength());
      // E.g. a click 20 below the popup top gives (20 - 3) / 14 = 1, the second entry; a row index
      // outside the menu is consumed without a change.
      if (popupRect.contains(x, y)) { int index = (int) (y - popupRect.y() - 3) / 14; if (index >= 0 && index < menuLength()) selectMenu(index); return true; }
      // A click outside the popup only closes it and does not reach the control underneath.
      openedMenu = MENU_NONE; return true;
    }
    // Switching tabs clears focus and feedback; choosing the network tab zeroes the last poll time
    // ahead of tick's refresh check.
    for (int i = 0; i < UiCore.TABS.length; i++) if (UiCore.TABS[i].contains(x, y)) { tab = i; if (tab == 2) lastRadminPollAt = 0L; blurFields(); updateFieldVisibility(); feedback = ""; return true; }
    if (UiCore.CANCEL.contains(x, y)) { onClose(); return true; }
    if (UiCore.START.contains(x, y)) {
      blurFields();
      if (!invalidPort() && !invalidPlayers() && !motdInput.getValue().isBlank()) {
        // The online index is passed as 0, 1 or 2, while commands is passed as a boolean.
        var options = new LanDirectUi2PublishService.Options(Integer.parseInt(portInput.getValue()), Integer.parseInt(playersInput.getValue()), motdInput.getValue(), online, whitelist, pvp, selectedGameMode(), commands == 1, forceGameMode);
        // On failure the screen stays open and shows the publish-failed line.
        if (!LanDirectUi2PublishService.publish(minecraft, options)) feedback = "publish_failed";
      }
      return true;
    }
    if (tab == 0) {
      if (UiCore.PORT.contains(x, y)) { focusInput(portInput, x, y, event); return true; }
      if (UiCore.MAX_PLAYERS.contains(x, y)) { focusInput(playersInput, x, y, event); return true; }
      if (UiCore.MOTD.contains(x, y)) { focusInput(motdInput, x, y, event); return true; }
      if (UiCore.ONLINE.contains(x, y)) { blurFields(); openMenu(MENU_ONLINE); return true; }
      if (UiCore.WHITELIST.contains(x, y)) { blurFields(); whitelist = !whitelist; return true; }
      if (UiCore.PVP.contains(x, y)) { blurFields(); pvp = !pvp; return true; }
    } else if (tab == 1) {
      if (UiCore.GAME_MODE.contains(x, y)) { blurFields(); openMenu(MENU_GAME); return true; }
      if (UiCore.COMMANDS.contains(x, y)) { blurFields(); openMenu(MENU_COMMANDS); return true; }
      if (FORCE_GAME_MODE.contains(x, y)) { blurFields(); forceGameMode = !forceGameMode; return true; }
    } else if (tab == 2) {
      // Active only when the button is drawn, which is whenever the status is not DETECTED.
      if (radmin.state() != RadminNetworkService.State.DETECTED && UiCore.TUTORIAL.contains(x, y)) {
        // The link depends on whether the status is CLOSED.
        String url = radmin.state() == RadminNetworkService.State.CLOSED ? "https://www.youtube.com/watch?v=YGWTUMtMEYE" : "https://www.youtube.com/watch?v=o35RCBa1r1Q";
        // A failure to open the link is only logged.
        try { Blaze3D.openUri(new URI(url)); } catch (Exception exception) { LanDirect.LOGGER.warn("Could not open UI2 Radmin tutorial", exception); }
        return true;
      }
    }
    // Clicks on empty space clear field focus and are still consumed.
    blurFields(); return true;
  }

  @Override
  public void tick() {
    super.tick();
    // Each tick harvests a finished poll and may start the next one.
    refreshRadminPreview();
  }

  private void refreshRadminPreview() {
    // isDone guarantees getNow does not block; a failed poll rethrows as CompletionException and a
    // cancelled one as CancellationException, and both keep the previous status. The finally block
    // frees the slot either way.
    if (radminRefresh != null && radminRefresh.isDone()) {
      try {
        var result = radminRefresh.getNow(null);
        if (result != null) radmin = result;
      } catch (CompletionException | CancellationException ignored) {
        // The next due point retries without blocking this frame.
      } finally {
        radminRefresh = null;
      }
    }
    long now = System.currentTimeMillis();
    // Polls only on the network tab, with at most one query pending.
    if (tab == 2 && radminRefresh == null
        && UiCore.shouldRefreshRadmin(now, lastRadminPollAt, RADMIN_REFRESH_MS)) {
      lastRadminPollAt = now;
      // Runs in the common pool so the status read never blocks the render thread.
      radminRefresh = CompletableFuture.supplyAsync(RadminNetworkService::getStatus);
    }
  }

  @Override
  public void removed() {
    // Cancelling drops any pending result once the screen is gone.
    if (radminRefresh != null) radminRefresh.cancel(false);
    radminRefresh = null;
    super.removed();
  }

  /**
   * Forwards drags only on the server tab to the focused box, converting position and delta to
   * logical units, e.g. a dragX of 6 at uiScale 2 becomes 3.
   */
  @Override public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
    if (tab == 0 && getFocused() instanceof EditBox box)
      return box.mouseDragged(new MouseButtonEvent(logicalX(event.x()), logicalY(event.y()), event.buttonInfo()), dragX / uiScale, dragY / uiScale);
    return false;
  }
  /**
   * A release is consumed even when it is not forwarded.
   */
  @Override public boolean mouseReleased(MouseButtonEvent event) {
    if (tab == 0 && getFocused() instanceof EditBox box)
      return box.mouseReleased(new MouseButtonEvent(logicalX(event.x()), logicalY(event.y()), event.buttonInfo()));
    return true;
  }
  /**
   * While a popup is open, every key is consumed so nothing reaches the fields.
   */
  @Override public boolean keyPressed(KeyEvent event) {
    int keyCode = event.key();
    if (openedMenu != MENU_NONE) {
      // This code closes only the popup and leaves the screen open.
      if (keyCode == 41) { openedMenu = MENU_NONE; return true; }
      // Moves the highlight to the next entry and wraps around, e.g. 2 of 3 entries becomes 0.
      if (keyCode == 81) { keyboardMenuNavigation = true; highlighted = (highlighted + 1) % menuLength(); return true; }
      // Adding menuLength before subtracting keeps the value non-negative, e.g. (0 + 3 - 1) % 3 =
      // 2.
      if (keyCode == 82) { keyboardMenuNavigation = true; highlighted = (highlighted + menuLength() - 1) % menuLength(); return true; }
      // Jumps the highlight to the first entry.
      if (keyCode == 74) { keyboardMenuNavigation = true; highlighted = 0; return true; }
      // Jumps the highlight to the last entry.
      if (keyCode == 77) { keyboardMenuNavigation = true; highlighted = menuLength() - 1; return true; }
      // Any of these codes applies the highlighted entry and closes the popup.
      if (keyCode == 40 || keyCode == 88 || keyCode == 44) { selectMenu(highlighted); return true; }
      return true;
    }
    // With no popup open, the same code closes the screen.
    if (keyCode == 41) { onClose(); return true; }
    return super.keyPressed(event);
  }
  /**
   * Returns to the screen that opened this one.
   */
  @Override public void onClose() { if (minecraft != null) minecraft.gui.setScreen(previous); }
  /**
   * The game pauses while this screen is open.
   */
  @Override public boolean isPauseScreen() { return true; }
}
