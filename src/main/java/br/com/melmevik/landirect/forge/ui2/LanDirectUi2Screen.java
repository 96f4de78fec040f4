/*
 * A settings window for opening the running single-player world to other players. It draws a fixed
 * logical layout that is scaled and centred on the screen, with three tabs (server fields, player
 * options, VPN status), drop-down popups and explanatory side cards. Every mouse position is first
 * mapped back into logical units with logicalX/logicalY, so hit tests and drawing share one
 * coordinate space. Values are read once from the integrated server and then overridden by saved
 * per-world settings. Start checks the fields and hands an Options record to the publish service.
 * While the network tab is shown, the VPN status is polled off-thread on each tick.
 */
package br.com.melmevik.landirect.forge.ui2;

import br.com.melmevik.landirect.LanDirect;
import br.com.melmevik.landirect.config.WorldLanSettingsStore;
import br.com.melmevik.landirect.network.RadminNetworkService;

import com.mojang.blaze3d.vertex.PoseStack;

import java.net.URI;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Predicate;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.HttpUtil;
import net.minecraft.world.level.GameType;

public final class LanDirectUi2Screen extends Screen {
    /**
     * Prefix for every translation key built by t().
     */
    private static final String KEY = "landirect.ui2.";
    /**
     * Index order is the stored encoding of the online field: 0 is online, 1 is offline, 2 is
     * offline with the UUID fixer. The settings loader relies on this order.
     */
    private static final String[] MODES = {"True", "False", "False + UUID"};
    /**
     * Indexed by gameMode. The order must match gameIndex and selectedGameMode, which both map
     * 0..3 to survival, creative, adventure and spectator.
     */
    private static final String[] GAME_KEYS = {"game.survival", "game.creative", "game.adventure", "game.spectator"};
    /**
     * These four constants serve three roles. They are popup ids for openedMenu, tab indices for
     * tab, and plain 0/1/2 option values for online, gameMode and commands.
     */
    private static final int MENU_NONE = -1;
    private static final int MENU_ONLINE = 0;
    private static final int MENU_GAME = 1;
    private static final int MENU_COMMANDS = 2;

    private final Screen previous;
    private final ForgeUi2Blur forgeBlur = new ForgeUi2Blur();
    private boolean worldSettingsLoaded = false;
    /**
     * Index into UiCore.TABS. The value 0 is the only tab whose text fields are visible.
     */
    private int tab = 0;
    private int online = MENU_ONLINE;
    /**
     * Index into GAME_KEYS. It starts at 0, which means survival; the constant name is only used
     * for its value.
     */
    private int gameMode = MENU_ONLINE;
    /**
     * 0 means commands are disabled and 1 means enabled, matching the popup's two entries.
     */
    private int commands = MENU_ONLINE;
    private boolean whitelist = false;
    private boolean pvp = true;
    /**
     * Id of the popup currently shown, or MENU_NONE. While it is 0 or more, the popup takes over
     * all clicks and keys.
     */
    private int openedMenu = MENU_NONE;
    /**
     * Popup row picked with the keyboard. It is drawn only while keyboardMenuNavigation is set and
     * the pointer is outside the popup.
     */
    private int highlighted = MENU_ONLINE;
    private boolean keyboardMenuNavigation = false;
    /**
     * Any non-blank value makes drawWindow show the publish-failed message. Switching tabs and
     * rebuilding the layout both reset it.
     */
    private String feedback = "";
    private EditBox portInput;
    private EditBox playersInput;
    private EditBox motdInput;
    /**
     * Latest VPN status. It is fetched synchronously when the layout is built, then replaced by
     * results of the async refresh.
     */
    private RadminNetworkService.RadminStatus radmin;
    private static final long RADMIN_REFRESH_MS = 1_500L;
    /**
     * At most one status poll is in flight. Null means none is pending, which allows
     * refreshRadminPreview to start another.
     */
    private CompletableFuture<RadminNetworkService.RadminStatus> radminRefresh;
    private long lastRadminPollAt;
    /**
     * Screen position equals ui offset plus logical position times uiScale, and logicalX/logicalY
     * invert this.
     */
    private float uiScale;
    private float uiX;
    private float uiY;

    /**
     * The given screen is restored when this one closes.
     */
    public LanDirectUi2Screen(Screen previous) {
        super(Component.m_237113_("LAN Direct UI 2.0"));
        this.previous = previous;
    }

    /**
     * Builds a translatable component under the shared prefix. For example, t("port") resolves the
     * key "landirect.ui2.port".
     */
    private Component t(String suffix) {
        return Component.m_237115_(KEY + suffix);
    }

    /**
     * Converts a game mode to its GAME_KEYS index. Survival, and any mode not listed, maps to 0.
     */
    private static int gameIndex(GameType mode) {
        if (mode == GameType.CREATIVE) return 1;
        if (mode == GameType.ADVENTURE) return 2;
        if (mode == GameType.SPECTATOR) return 3;
        return 0;
    }

    /**
     * Inverse of gameIndex. Any out-of-range index falls back to survival.
     */
    private GameType selectedGameMode() {
        return switch (gameMode) {
            case 1 -> GameType.CREATIVE;
            case 2 -> GameType.ADVENTURE;
            case 3 -> GameType.SPECTATOR;
            default -> GameType.SURVIVAL;
        };
    }

    /**
     * Rebuilds the layout and the input widgets, and can run more than once. Text already typed
     * survives because the old boxes are read before new ones replace them.
     */
    @Override
    protected void m_7856_() {
        // The scale is chosen so the window and its side cards fit the screen. If there is no
        // client instance, 3.0 is passed instead of the window's own scale.
        uiScale = UiCore.scaleForGuiWithSideCards(f_96543_, f_96544_,
                f_96541_ == null ? 3.0 : f_96541_.m_91268_().m_85449_());
        // Centres the scaled window. For example, a width of 800 with WIDTH 384 at scale 2 gives
        // uiX = (800 - 768) / 2 = 16.
        uiX = (f_96543_ - UiCore.WIDTH * uiScale) / 2f;
        uiY = (f_96544_ - UiCore.HEIGHT * uiScale) / 2f;
        // A rebuild always closes any open popup and clears the failure message.
        openedMenu = MENU_NONE;
        feedback = "";
        String portValue = portInput == null ? "25565" : portInput.m_94155_();
        String playersValue = playersInput == null ? "8" : playersInput.m_94155_();
        String motdValue = motdInput == null ? "Minecraft LAN World" : motdInput.m_94155_();
        // The server and the saved settings are read only once per screen instance. Later rebuilds
        // keep whatever the user has changed.
        if (!worldSettingsLoaded) {
            IntegratedServer server = f_96541_ == null ? null : f_96541_.m_91092_();
            if (server != null) {
                gameMode = gameIndex(server.m_130008_());
                // The server flag can only yield online (0) or offline (1). The UUID-fixer option
                // (2) can come only from saved settings.
                online = server.m_129797_() ? MENU_ONLINE : MENU_GAME;
                pvp = server.m_129799_();
                motdValue = server.m_129916_() == null ? "Minecraft LAN World" : server.m_129916_();
                // The player list may be absent, in which case the whitelist and max-player values
                // keep their defaults.
                if (server.m_6846_() != null) {
                    whitelist = server.m_6846_().m_11311_();
                    playersValue = Integer.toString(server.m_7418_());
                }
                portValue = Integer.toString(HttpUtil.m_13939_());
                // Saved per-world settings override the server's values field by field. Nullable
                // fields that were never saved leave the server-derived value in place.
                Optional<WorldLanSettingsStore.Settings> saved = WorldLanSettingsStore.load(server);
                if (saved.isPresent()) {
                    WorldLanSettingsStore.Settings st = saved.get();
                    portValue = Integer.toString(st.port());
                    playersValue = Integer.toString(st.maxPlayers());
                    motdValue = st.motd();
                    if (st.onlineMode() != null) {
                        // For example, onlineMode false with uuidFixer true gives 2 ("False +
                        // UUID"). A null uuidFixer counts as false and gives 1.
                        online = st.onlineMode() ? MENU_ONLINE : Boolean.TRUE.equals(st.uuidFixer()) ? MENU_COMMANDS : MENU_GAME;
                    }
                    if (st.pvp() != null) pvp = st.pvp();
                    if (st.whitelist() != null) whitelist = st.whitelist();
                    // Saved true becomes 1 (enabled) and false becomes 0 (disabled).
                    if (st.commands() != null) commands = st.commands() ? MENU_GAME : MENU_ONLINE;
                    if (st.gameMode() != null && !st.gameMode().isBlank()) {
                        // The saved name is parsed with the server's current mode as the fallback.
                        // A blank name skips parsing entirely.
                        gameMode = gameIndex(GameType.m_46402_(st.gameMode(), server.m_130008_()));
                    }
                }
            }
            // This is set even without a server, so loading is never retried on a later rebuild.
            worldSettingsLoaded = true;
        }
        // Any poll started before the rebuild is dropped, and a fresh status is read synchronously
        // so the network tab never draws with a null status.
        if (radminRefresh != null) radminRefresh.cancel(false);
        radminRefresh = null;
        radmin = RadminNetworkService.getStatus();
        lastRadminPollAt = System.currentTimeMillis();
        // The filters accept only digits or empty text. Empty is allowed so the user can clear a
        // field; invalidPort and invalidPlayers then report it. The length caps are 5, 3 and 100
        // characters.
        portInput = makeInput(UiCore.PORT, portValue, 5, s -> s.isEmpty() || s.chars().allMatch(Character::isDigit));
        playersInput = makeInput(UiCore.MAX_PLAYERS, playersValue, 3, s -> s.isEmpty() || s.chars().allMatch(Character::isDigit));
        motdInput = makeInput(UiCore.MOTD, motdValue, 100, s -> true);
        updateFieldVisibility();
    }

    /**
     * The text boxes belong to the server tab only. Hiding them elsewhere keeps them from drawing
     * or taking input on the other tabs.
     */
    private void updateFieldVisibility() {
        boolean visible = tab == MENU_ONLINE;
        if (portInput != null) portInput.m_94194_(visible);
        if (playersInput != null) playersInput.m_94194_(visible);
        if (motdInput != null) motdInput.m_94194_(visible);
    }

    /**
     * The box is placed in logical units, inset 7 on each side of its frame, because it is drawn
     * under the scaled pose. It is registered as a child of the screen and starts unfocused.
     */
    private EditBox makeInput(UiCore.Rect rect, String value, int length, Predicate<String> filter) {
        EditBox input = new EditBox(f_96547_, rect.x() + 7, UiCore.inputTextY(rect, f_96547_.f_92710_),
                rect.w() - 14, f_96547_.f_92710_ + 1, Component.m_237113_("LAN Direct"));
        input.m_94182_(false);
        input.m_94202_(UiCore.WHITE);
        input.m_94205_(UiCore.MUTED);
        input.m_94199_(length);
        input.m_94153_(filter);
        input.m_94144_(value);
        input.m_93692_(false);
        m_7787_(input);
        return input;
    }

    /**
     * For example, with uiX 16 and uiScale 2, a mouse x of 116 gives (116 - 16) / 2 = 50.
     */
    private double logicalX(double x) {
        return (x - uiX) / uiScale;
    }

    private double logicalY(double y) {
        return (y - uiY) / uiScale;
    }

    private void rect(GuiGraphics g, UiCore.Rect r, int color) {
        g.m_280509_(r.x(), r.y(), r.x() + r.w(), r.y() + r.h(), color);
    }

    /**
     * Draws four 1-unit strips along the inside edges, so the outline never goes outside r.
     */
    private void border(GuiGraphics g, UiCore.Rect r, int color) {
        g.m_280509_(r.x(), r.y(), r.x() + r.w(), r.y() + 1, color);
        g.m_280509_(r.x(), r.y() + r.h() - 1, r.x() + r.w(), r.y() + r.h(), color);
        g.m_280509_(r.x(), r.y(), r.x() + 1, r.y() + r.h(), color);
        g.m_280509_(r.x() + r.w() - 1, r.y(), r.x() + r.w(), r.y() + r.h(), color);
    }

    private void txt(GuiGraphics g, Component text, int x, int y, int color) {
        g.m_280614_(f_96547_, text, x, y, color, false);
    }

    private void text(GuiGraphics g, String content, int x, int y, int color) {
        txt(g, Component.m_237113_(content), x, y, color);
    }

    /**
     * The text is centred horizontally by its width and vertically assuming a 9-unit line. Integer
     * division rounds any odd remainder down.
     */
    private void centered(GuiGraphics g, Component content, UiCore.Rect r, int color) {
        txt(g, content, r.x() + (r.w() - f_96547_.m_92852_(content)) / 2, r.y() + (r.h() - 9) / 2, color);
    }

    /**
     * The text is drawn at the origin of a translated, scaled pose, so its real footprint is width
     * times scale. For example, a width of 40 at 1.12 becomes 44.8, centred inside r. The push and
     * pop keep the scale from leaking into later drawing.
     */
    private void centeredScaled(GuiGraphics g, Component content, UiCore.Rect r, int color,
                                float scale) {
        PoseStack pose = g.m_280168_();
        int w = f_96547_.m_92852_(content);
        float scaledW = w * scale;
        float startX = r.x() + (r.w() - scaledW) / 2f;
        float startY = r.y() + (r.h() - 8f * scale) / 2f;
        pose.m_85836_();
        pose.m_252880_(startX, startY, 0f);
        pose.m_85841_(scale, scale, 1f);
        g.m_280614_(f_96547_, content, 0, 0, color, false);
        pose.m_85849_();
    }

    /**
     * The blur runs before anything else. When it succeeds, the dimming overlay is lighter. The
     * mouse is converted to logical units before the pose is scaled, so the hover tests below
     * compare against the same Rect values the drawing uses.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        boolean blurApplied = forgeBlur.render(f_96541_, partialTick);
        g.m_280509_(0, 0, f_96543_, f_96544_, blurApplied ? 0x78000000 : 0xa6000000);
        double lx = logicalX(mouseX);
        double ly = logicalY(mouseY);
        PoseStack poses = g.m_280168_();
        poses.m_85836_();
        poses.m_252880_(uiX, uiY, 0f);
        poses.m_85841_(uiScale, uiScale, 1f);
        drawWindow(g, lx, ly, partialTick);
        poses.m_85849_();
    }

    /**
     * Drawing order sets what ends up on top. The body and buttons come first, then the side
     * cards, and the popup is drawn last so it covers everything else.
     */
    private void drawWindow(GuiGraphics g, double x, double y, float partialTick) {
        rect(g, new UiCore.Rect(0, 0, UiCore.WIDTH, UiCore.HEIGHT), UiCore.PANEL);
        border(g, new UiCore.Rect(0, 0, UiCore.WIDTH, UiCore.HEIGHT), UiCore.EDGE);
        rect(g, new UiCore.Rect(0, 0, UiCore.WIDTH, 2), UiCore.GOLD);

        text(g, "LAN Direct", 14, 13, UiCore.WHITE);
        Component version = Component.m_237113_("UI 2.0 \u00b7 v1.1");
        txt(g, version, 370 - f_96547_.m_92852_(version), 13, UiCore.NOTE);
        rect(g, new UiCore.Rect(14, 33, 356, 1), UiCore.SEPARATOR);

        for (int i = 0; i < UiCore.TABS.length; i++) {
            UiCore.Rect r = UiCore.TABS[i];
            if (i == tab) {
                rect(g, r, 0xff253349);
                rect(g, new UiCore.Rect(r.x(), r.y() + 21, r.w(), 2), UiCore.GOLD);
            } else if (r.contains(x, y)) {
                rect(g, r, 0xff1b2940);
            }
            // Tab index 0, 1 and 2 select the server, players and network labels.
            centered(g, t(i == MENU_ONLINE ? "tab.server" : i == MENU_GAME ? "tab.players" : "tab.network"), r,
                    tab == i ? UiCore.GOLD_HOVER : UiCore.MUTED);
        }
        rect(g, new UiCore.Rect(14, 62, 356, 1), UiCore.SEPARATOR);

        if (tab == MENU_ONLINE) drawServer(g, x, y);
        if (tab == MENU_GAME) drawPlayers(g, x, y);
        if (tab == MENU_COMMANDS) drawNetwork(g, x, y);

        rect(g, new UiCore.Rect(14, 255, 356, 1), UiCore.SEPARATOR);
        // The Start button is drawn enabled only under the same three checks the click handler
        // applies before publishing.
        boolean valid = !invalidPort() && !invalidPlayers() && !motdInput.m_94155_().isBlank();
        drawButton(g, UiCore.START, t("start"), true, x, y, valid);
        drawButton(g, UiCore.CANCEL, t("cancel"), false, x, y, true);
        if (!feedback.isBlank()) txt(g, t("publish_failed"), 14, 242, UiCore.ERROR);

        // The network tab has no side cards.
        if (tab != MENU_COMMANDS) drawSideCards(g);
        if (openedMenu >= 0) drawPopup(g, x, y);
    }

    private void drawButton(GuiGraphics g, UiCore.Rect r, Component title, boolean primary,
                            double x, double y, boolean enabled) {
        // A disabled button ignores hover. Otherwise the primary and secondary buttons each have
        // their own normal and hover colours.
        int bg = !enabled ? 0xff384558 : primary ? (r.contains(x, y) ? UiCore.GOLD_HOVER : UiCore.GOLD)
                : (r.contains(x, y) ? 0xff263953 : 0xff1a263b);
        rect(g, r, bg);
        border(g, r, !enabled ? 0xff506078 : primary ? 0xffffe3a0 : UiCore.FIELD_EDGE);
        if (primary) {
            centeredScaled(g, title, r, enabled ? 0xff1b2230 : UiCore.MUTED, 1.12f);
        } else {
            centered(g, title, r, enabled ? UiCore.WHITE : UiCore.MUTED);
        }
    }

    private void drawInput(GuiGraphics g, EditBox field, UiCore.Rect box, double x, double y, boolean invalid) {
        rect(g, box, UiCore.INPUT);
        // Border priority: invalid beats focused, focused beats hovered, and hovered beats the
        // default edge.
        border(g, box, invalid ? UiCore.ERROR : field.m_93696_() ? UiCore.GOLD : box.contains(x, y) ? 0xff7186a3 : UiCore.FIELD_EDGE);
        field.m_88315_(g, (int) x, (int) y, 0f);
    }

    /**
     * When several fields are invalid, only the first message is shown, checked in the order port,
     * players, MOTD.
     */
    private void drawServer(GuiGraphics g, double x, double y) {
        txt(g, t("port"), 14, 73, UiCore.WHITE);
        txt(g, t("max_players"), 200, 73, UiCore.WHITE);
        boolean badPort = invalidPort();
        boolean badPlayers = invalidPlayers();
        boolean badMotd = motdInput.m_94155_().isBlank();
        drawInput(g, portInput, UiCore.PORT, x, y, badPort);
        drawInput(g, playersInput, UiCore.MAX_PLAYERS, x, y, badPlayers);

        txt(g, Component.m_237113_("MOTD"), 14, 120, UiCore.WHITE);
        drawInput(g, motdInput, UiCore.MOTD, x, y, badMotd);

        Component onlineLabel = Component.m_237113_("Online Mode");
        txt(g, onlineLabel, 14, 165, UiCore.WHITE);
        selector(g, UiCore.ONLINE, MODES[online], x, y, openedMenu == MENU_ONLINE);
        Component whitelistLabel = t("whitelist");
        txt(g, whitelistLabel, 232, 184, UiCore.WHITE);
        toggle(g, UiCore.WHITELIST, whitelist, x, y);
        Component pvpLabel = Component.m_237113_("PvP");
        txt(g, pvpLabel, 232, 214, UiCore.WHITE);
        toggle(g, UiCore.PVP, pvp, x, y);

        if (badPort || badPlayers || badMotd) {
            txt(g, t(badPort ? "invalid_port" : badPlayers ? "invalid_players" : "invalid_motd"), 14, 242, UiCore.ERROR);
        }
    }

    private void drawPlayers(GuiGraphics g, double x, double y) {
        Component gameLabel = t("gamemode");
        Component commandsLabel = t("commands");
        txt(g, gameLabel, 14, 87, UiCore.WHITE);
        txt(g, commandsLabel, 200, 87, UiCore.WHITE);
        selector(g, UiCore.GAME_MODE, t(GAME_KEYS[gameMode]).getString(), x, y, openedMenu == MENU_GAME);
        // Commands value 0 shows "disabled" and any other value shows "enabled".
        selector(g, UiCore.COMMANDS, t(commands == MENU_ONLINE ? "disabled" : "enabled").getString(), x, y, openedMenu == MENU_COMMANDS);
    }

    /**
     * Any state other than DETECTED or CLOSED is shown as missing, with the install text. The
     * tutorial button is drawn only when the state is not DETECTED, which is the same condition
     * the click handler checks.
     */
    private void drawNetwork(GuiGraphics g, double x, double y) {
        UiCore.Rect header = new UiCore.Rect(14, 75, 356, 46);
        rect(g, header, 0xff18263d);
        border(g, header, UiCore.FIELD_EDGE);
        text(g, "Radmin VPN", 25, 85, UiCore.WHITE);
        txt(g, t("status"), 25, 101, UiCore.MUTED);
        Component status;
        int statusColor;
        switch (radmin.state()) {
            case DETECTED -> {
                status = t("radmin.detected");
                statusColor = UiCore.RADMIN_GREEN;
            }
            case CLOSED -> {
                status = t("radmin.closed");
                statusColor = UiCore.RADMIN_RED;
            }
            default -> {
                status = t("radmin.missing");
                statusColor = UiCore.RADMIN_BLUE;
            }
        }
        txt(g, status, 25 + f_96547_.m_92852_(t("status")) + 4, 101, statusColor);
        rect(g, new UiCore.Rect(14, 130, 356, 1), UiCore.SEPARATOR);

        if (radmin.state() == RadminNetworkService.State.DETECTED) {
            txt(g, t("radmin.address"), 14, 141, UiCore.WHITE);
            wrapped(g, t("radmin.address_desc"), 14, 157, 356, UiCore.MUTED, 2);
            txt(g, t("radmin.before"), 14, 185, UiCore.WHITE);
            wrapped(g, t("radmin.before_desc"), 14, 201, 356, UiCore.MUTED, 3);
        } else {
            txt(g, t(radmin.state() == RadminNetworkService.State.CLOSED ? "radmin.how" : "radmin.install"),
                    14, 142, UiCore.WHITE);
            wrapped(g, t(radmin.state() == RadminNetworkService.State.CLOSED
                            ? "radmin.closed_desc" : "radmin.missing_desc"),
                    14, 160, 356, UiCore.MUTED, 3);
            rect(g, UiCore.TUTORIAL, UiCore.TUTORIAL.contains(x, y) ? 0xff283b55 : 0xff1b2b42);
            border(g, UiCore.TUTORIAL, UiCore.TUTORIAL.contains(x, y) ? UiCore.GOLD : UiCore.FIELD_EDGE);
            centered(g, t(radmin.state() == RadminNetworkService.State.CLOSED
                    ? "radmin.play" : "radmin.install_link"), UiCore.TUTORIAL, UiCore.GOLD_HOVER);
        }
    }

    /**
     * The text is wrapped to the given width and drawn at 10-unit line spacing. Any lines beyond
     * maxLines are dropped, not drawn.
     */
    private void wrapped(GuiGraphics g, Component string, int x, int y, int width, int color, int maxLines) {
        List<FormattedCharSequence> lines = f_96547_.m_92923_(string, width);
        for (int i = 0; i < Math.min(maxLines, lines.size()); i++) {
            g.m_280649_(f_96547_, lines.get(i), x, y + i * 10, color, false);
        }
    }

    /**
     * The border is gold while this selector's popup is open, lighter on hover, and plain
     * otherwise.
     */
    private void selector(GuiGraphics g, UiCore.Rect r, String value, double x, double y, boolean active) {
        rect(g, r, UiCore.SELECTOR);
        border(g, r, active ? UiCore.GOLD : r.contains(x, y) ? 0xff7890ae : UiCore.FIELD_EDGE);
        text(g, value, r.x() + 8, r.y() + (r.h() - f_96547_.f_92710_) / 2 + 1, UiCore.WHITE);
        // small downward arrow on the right edge
        int cx = r.x() + r.w() - 11;
        // The arrow is three rows of width 5, 3 and 1 centred on cx, which forms a 3-unit-tall
        // downward triangle.
        int top = r.y() + (r.h() - 3) / 2;
        int color = active || r.contains(x, y) ? UiCore.GOLD_HOVER : UiCore.GOLD;
        g.m_280509_(cx - 2, top, cx + 3, top + 1, color);
        g.m_280509_(cx - 1, top + 1, cx + 2, top + 2, color);
        g.m_280509_(cx, top + 2, cx + 1, top + 3, color);
    }

    private void toggle(GuiGraphics g, UiCore.Rect r, boolean selected, double x, double y) {
        rect(g, r, selected ? 0xff443919 : 0xff1a273b);
        // Hover wins over the selected state when choosing the border colour.
        border(g, r, r.contains(x, y) ? UiCore.GOLD_HOVER : selected ? UiCore.GOLD : UiCore.FIELD_EDGE);
        Component title = Component.m_237113_(selected ? "ON" : "OFF");
        txt(g, title, r.x() + (r.w() - f_96547_.m_92852_(title)) / 2, UiCore.toggleTextY(r), selected ? UiCore.GOLD_HOVER : UiCore.MUTED);
    }

    /**
     * Callers use these only while openedMenu is 0 or more. Any id other than 0 or 1 is treated as
     * the commands popup.
     */
    private UiCore.Rect menuAnchor() {
        return openedMenu == MENU_ONLINE ? UiCore.ONLINE : openedMenu == MENU_GAME ? UiCore.GAME_MODE : UiCore.COMMANDS;
    }

    /**
     * The commands popup always has two rows: disabled and enabled.
     */
    private int menuLength() {
        return openedMenu == MENU_ONLINE ? MODES.length : openedMenu == MENU_GAME ? GAME_KEYS.length : 2;
    }

    private Component menuText(int i) {
        if (openedMenu == MENU_ONLINE) return Component.m_237113_(MODES[i]);
        if (openedMenu == MENU_GAME) return t(GAME_KEYS[i]);
        return t(i == 0 ? "disabled" : "enabled");
    }

    private int selectedMenu() {
        return openedMenu == MENU_ONLINE ? online : openedMenu == MENU_GAME ? gameMode : commands;
    }

    /**
     * The chosen row index is stored directly as the option value, because each popup lists its
     * options in encoding order. Choosing a row also closes the popup.
     */
    private void selectMenu(int value) {
        if (openedMenu == MENU_ONLINE) online = value;
        else if (openedMenu == MENU_GAME) gameMode = value;
        else if (openedMenu == MENU_COMMANDS) commands = value;
        openedMenu = MENU_NONE;
    }

    /**
     * Rows are 14 units tall below a 3-unit inset, the same geometry the click handler uses to
     * pick a row. The keyboard highlight is hidden while the pointer is inside the popup, so mouse
     * hover takes precedence. The current value keeps a darker fill when nothing else highlights
     * it.
     */
    private void drawPopup(GuiGraphics g, double x, double y) {
        UiCore.Rect popup = UiCore.popup(menuAnchor(), menuLength());
        rect(g, popup, UiCore.TOOLTIP_PANEL);
        border(g, popup, UiCore.GOLD);
        boolean pointerInside = popup.contains(x, y);
        for (int i = 0; i < menuLength(); i++) {
            UiCore.Rect item = new UiCore.Rect(popup.x() + 3, popup.y() + 3 + i * 14, popup.w() - 6, 14);
            boolean hovered = item.contains(x, y);
            boolean keyboardHighlighted = keyboardMenuNavigation && !pointerInside && i == highlighted;
            boolean selected = i == selectedMenu();
            if (hovered || keyboardHighlighted) {
                rect(g, item, 0xff2b405c);
            } else if (selected) {
                rect(g, item, 0xff20324b);
            }
            txt(g, menuText(i), item.x() + 7, item.y() + 3,
                    hovered || keyboardHighlighted || selected ? UiCore.WHITE : UiCore.MUTED);
        }
    }

    /**
     * A null title or state skips that section, both in cardHeight and in drawCard.
     */
    private record SideNote(Component title, Component state, int stateColor, Component details) {}

    /**
     * Ids 0 to 2 select the MOTD, online and whitelist cards, and any other id gives the PvP card.
     * The online details key takes the index directly; for example, online 2 reads
     * "card.online.2".
     */
    private SideNote serverNote(int id) {
        return switch (id) {
            case 0 -> new SideNote(t("card.motd.title"), null, UiCore.MUTED, t("card.motd.body"));
            case 1 -> new SideNote(t("card.online.title"),
                    t(online == 0 ? "card.mode.original" : online == 1 ? "card.mode.alternative" : "card.mode.uuid"),
                    online == 0 ? UiCore.SUCCESS : online == 1 ? UiCore.FALSE_PINK : UiCore.UUID_LAVENDER,
                    t("card.online." + online));
            case 2 -> new SideNote(t("card.whitelist.title"), Component.m_237113_(whitelist ? "ON" : "OFF"),
                    whitelist ? UiCore.SUCCESS : UiCore.ERROR,
                    t(whitelist ? "card.whitelist.on" : "card.whitelist.off"));
            default -> new SideNote(t("card.pvp.title"), Component.m_237113_(pvp ? "ON" : "OFF"),
                    pvp ? UiCore.SUCCESS : UiCore.ERROR,
                    t(pvp ? "card.pvp.on" : "card.pvp.off"));
        };
    }

    /**
     * Passing true gives the game-mode card, which has no state line. Passing false gives the
     * commands card, whose state follows commands.
     */
    private SideNote playerNote(boolean game) {
        return game
                ? new SideNote(t("card.game.title"), null, UiCore.GOLD_HOVER, t("card.game.body"))
                : new SideNote(t("card.commands.title"), t(commands == 0 ? "disabled" : "enabled"),
                commands == 0 ? UiCore.ERROR : UiCore.SUCCESS,
                t("card.commands.body"));
    }

    private int cardHeight(SideNote note, int width) {
        int lineWidth = Math.max(32, width - 12);
        int height = 8;
        if (note.title() != null) height += Math.max(1, f_96547_.m_92923_(note.title(), lineWidth).size()) * 10 + 6;
        if (note.state() != null) height += Math.max(1, f_96547_.m_92923_(note.state(), lineWidth).size()) * 10 + 3;
        height += Math.max(1, f_96547_.m_92923_(note.details(), lineWidth).size()) * 10 + 6;
        return height;
    }

    private void drawCard(GuiGraphics g, UiCore.Rect r, SideNote note) {
        rect(g, r, UiCore.TOOLTIP_PANEL);
        border(g, r, UiCore.GOLD);
        int x = r.x() + 6;
        int y = r.y() + 5;
        // Must use the same wrap width as cardHeight, or the drawn text would not fit the computed
        // frame.
        int lineWidth = Math.max(32, r.w() - 12);
        if (note.title() != null) {
            for (FormattedCharSequence line : f_96547_.m_92923_(note.title(), lineWidth)) {
                g.m_280649_(f_96547_, line, x, y, UiCore.GOLD_HOVER, false);
                y += 10;
            }
            // A 1-unit separator sits one unit below the title, and the extra 6 units leave space
            // for it before the next section.
            g.m_280509_(x, y + 1, r.x() + r.w() - 6, y + 2, UiCore.SEPARATOR);
            y += 6;
        }
        if (note.state() != null) {
            for (FormattedCharSequence line : f_96547_.m_92923_(note.state(), lineWidth)) {
                g.m_280649_(f_96547_, line, x, y, note.stateColor(), false);
                y += 10;
            }
            y += 3;
        }
        for (FormattedCharSequence line : f_96547_.m_92923_(note.details(), lineWidth)) {
            g.m_280649_(f_96547_, line, x, y, UiCore.TOOLTIP_TEXT, false);
            y += 10;
        }
    }

    /**
     * The second card sits at least 6 units below the first and never above secondMinTop. The pair
     * is then shifted to fit the viewport. For example, with firstTop 84, firstH 60, secondMinTop
     * 162 and secondH 80, the bottom is 242. A safe bottom of 230 gives over = 12, which moves the
     * cards to 72 and 150.
     */
    private void drawCardPair(GuiGraphics g, UiCore.Viewport viewport, boolean left,
                              SideNote first, SideNote second, int firstTop, int secondMinTop) {
        int w = UiCore.sideCardWidth(viewport, left);
        int firstH = cardHeight(first, w);
        int secondH = cardHeight(second, w);
        int top = firstTop;
        int secondTop = Math.max(secondMinTop, top + firstH + 6);
        int safeBottom = (int) Math.floor(viewport.bottom() - 4f);
        int safeTop = (int) Math.ceil(viewport.top() + 4f);

        // shift both cards up if the pair overflows the bottom, but never above the top edge
        int over = secondTop + secondH - safeBottom;
        if (over > 0) {
            top -= over;
            secondTop -= over;
        }
        // The top clamp runs after the bottom shift. When the pair is taller than the viewport,
        // the top edge is kept and the pair extends past the bottom.
        if (top < safeTop) {
            int delta = safeTop - top;
            top += delta;
            secondTop += delta;
        }

        drawCard(g, UiCore.sideCardRect(viewport, left, top, firstH), first);
        drawCard(g, UiCore.sideCardRect(viewport, left, secondTop, secondH), second);
    }

    private void drawSideCards(GuiGraphics g) {
        UiCore.Viewport viewport = UiCore.Viewport.of(f_96543_, f_96544_, uiScale);
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        // Raising z by 300 keeps the cards drawn above the window contents. The matching pop
        // undoes it before the popup is drawn.
        pose.m_252880_(0f, 0f, 300f);
        if (tab == MENU_ONLINE) {
            drawCardPair(g, viewport, true, serverNote(0), serverNote(1), 84, 162);
            drawCardPair(g, viewport, false, serverNote(2), serverNote(3), 129, 208);
        } else if (tab == MENU_GAME) {
            drawCard(g, UiCore.sideCardRect(viewport, true, 111,
                    cardHeight(playerNote(true), UiCore.sideCardWidth(viewport, true))), playerNote(true));
            drawCard(g, UiCore.sideCardRect(viewport, false, 111,
                    cardHeight(playerNote(false), UiCore.sideCardWidth(viewport, false))), playerNote(false));
        }
        pose.m_85849_();
    }

    /**
     * Ports from 1024 to 65535 are accepted. Empty text fails to parse and counts as invalid. The
     * 5-character cap keeps parsing from overflowing, and for example "99999" parses but is out of
     * range.
     */
    private boolean invalidPort() {
        try {
            int p = Integer.parseInt(portInput.m_94155_());
            return p < 1024 || p > 65535;
        } catch (NumberFormatException ignored) {
            return true;
        }
    }

    /**
     * Player counts from 1 to 100 are accepted. For example, "0" or "999" is out of range, and
     * empty text is invalid.
     */
    private boolean invalidPlayers() {
        try {
            int n = Integer.parseInt(playersInput.m_94155_());
            return n < 1 || n > 100;
        } catch (NumberFormatException ignored) {
            return true;
        }
    }

    /**
     * Clicking the same selector again closes its popup. Opening a popup resets the keyboard mode
     * and starts the highlight on the current value.
     */
    private void openMenu(int menu) {
        openedMenu = openedMenu == menu ? MENU_NONE : menu;
        keyboardMenuNavigation = false;
        if (openedMenu >= 0) highlighted = selectedMenu();
    }

    /**
     * Clears focus on the screen and on each box, so at most one box is focused afterwards.
     */
    private void blurFields() {
        m_7522_(null);
        portInput.m_93692_(false);
        playersInput.m_93692_(false);
        motdInput.m_93692_(false);
    }

    /**
     * The click is forwarded with a y of three units below the box's top, so it lands inside the
     * box even when the user clicked the frame padding around it.
     */
    private void focusInput(EditBox field, double x, double y, int button) {
        blurFields();
        m_7522_(field);
        field.m_93692_(true);
        field.m_6375_(x, field.m_252907_() + 3, button);
    }

    /**
     * Only the left button is handled here. While a popup is open it takes every click, and a
     * click outside closes it. Then the tabs, Cancel, Start and the current tab's controls are
     * checked in that order.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0) return super.m_6375_(mouseX, mouseY, button);
        double x = logicalX(mouseX);
        double y = logicalY(mouseY);

        if (openedMenu >= 0) {
            UiCore.Rect popup = UiCore.popup(menuAnchor(), menuLength());
            if (popup.contains(x, y)) {
                // each popup item is 14 units tall, after a 3 unit inset
                int i = (int) (y - popup.y() - 3) / 14;
                if (i >= 0 && i < menuLength()) selectMenu(i);
                return true;
            }
            openedMenu = MENU_NONE;
            return true;
        }

        for (int i = 0; i < UiCore.TABS.length; i++) {
            if (UiCore.TABS[i].contains(x, y)) {
                tab = i;
                // Resets the poll timestamp when the network tab is picked, so the next interval
                // check is measured from zero.
                if (tab == MENU_COMMANDS) lastRadminPollAt = 0;
                blurFields();
                updateFieldVisibility();
                feedback = "";
                return true;
            }
        }

        if (UiCore.CANCEL.contains(x, y)) {
            m_7379_();
            return true;
        }
        if (UiCore.START.contains(x, y)) {
            blurFields();
            // Validation runs here and again in drawWindow. publish is called only when all three
            // checks pass.
            if (!invalidPort() && !invalidPlayers() && !motdInput.m_94155_().isBlank()) {
                LanDirectUi2PublishService.Options options = new LanDirectUi2PublishService.Options(
                        Integer.parseInt(portInput.m_94155_()),
                        Integer.parseInt(playersInput.m_94155_()),
                        motdInput.m_94155_(),
                        online,
                        whitelist,
                        pvp,
                        selectedGameMode(),
                        commands == 1);
                // A failed publish leaves the window open with the error shown. A successful
                // publish does not clear an earlier failure message.
                if (!LanDirectUi2PublishService.publish(f_96541_, options)) feedback = "publish_failed";
            }
            return true;
        }

        if (tab == MENU_ONLINE) {
            if (UiCore.PORT.contains(x, y)) {
                focusInput(portInput, x, y, button);
                return true;
            }
            if (UiCore.MAX_PLAYERS.contains(x, y)) {
                focusInput(playersInput, x, y, button);
                return true;
            }
            if (UiCore.MOTD.contains(x, y)) {
                focusInput(motdInput, x, y, button);
                return true;
            }
            if (UiCore.ONLINE.contains(x, y)) {
                blurFields();
                openMenu(MENU_ONLINE);
                return true;
            }
            if (UiCore.WHITELIST.contains(x, y)) {
                blurFields();
                whitelist = !whitelist;
                return true;
            }
            if (UiCore.PVP.contains(x, y)) {
                blurFields();
                pvp = !pvp;
                return true;
            }
        } else if (tab == MENU_GAME) {
            if (UiCore.GAME_MODE.contains(x, y)) {
                blurFields();
                openMenu(MENU_GAME);
                return true;
            }
            if (UiCore.COMMANDS.contains(x, y)) {
                blurFields();
                openMenu(MENU_COMMANDS);
                return true;
            }
        } else if (tab == MENU_COMMANDS && radmin.state() != RadminNetworkService.State.DETECTED
                && UiCore.TUTORIAL.contains(x, y)) {
            // The tutorial link depends on whether the VPN client is closed or missing. Failing to
            // open it is only logged, and the click still counts as handled.
            String url = radmin.state() == RadminNetworkService.State.CLOSED
                    ? "https://www.youtube.com/watch?v=YGWTUMtMEYE"
                    : "https://www.youtube.com/watch?v=o35RCBa1r1Q";
            try {
                Util.m_137581_().m_137648_(new URI(url));
            } catch (Exception e) {
                LanDirect.LOGGER.warn("Could not open UI2 Radmin tutorial", e);
            }
            return true;
        }

        // A click on empty space clears field focus and is consumed, so it never reaches the base
        // screen.
        blurFields();
        return true;
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (portInput != null) portInput.m_94120_();
        if (playersInput != null) playersInput.m_94120_();
        if (motdInput != null) motdInput.m_94120_();
        refreshRadminPreview();
    }

    /**
     * A finished poll is collected first. An exceptional or cancelled result is ignored, and the
     * finally block clears the reference either way so a new poll can start. A new poll starts
     * only on the network tab, only when none is in flight, and only after the interval check
     * passes.
     */
    private void refreshRadminPreview() {
        if (radminRefresh != null && radminRefresh.isDone()) {
            try {
                RadminNetworkService.RadminStatus latest = radminRefresh.getNow(null);
                if (latest != null) radmin = latest;
            } catch (CompletionException | CancellationException ignored) {
            } finally {
                radminRefresh = null;
            }
        }
        long now = System.currentTimeMillis();
        if (tab == MENU_COMMANDS
                && radminRefresh == null
                && UiCore.shouldRefreshRadmin(now, lastRadminPollAt, RADMIN_REFRESH_MS)) {
            lastRadminPollAt = now;
            radminRefresh = CompletableFuture.supplyAsync(RadminNetworkService::getStatus);
        }
    }

    @Override
    public void m_7861_() {
        forgeBlur.close();
        if (radminRefresh != null) radminRefresh.cancel(false);
        radminRefresh = null;
        super.m_7861_();
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (tab == MENU_ONLINE && m_7222_() instanceof EditBox field) {
            return field.m_7979_(logicalX(mouseX), logicalY(mouseY), button, dragX / uiScale, dragY / uiScale);
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (tab == MENU_ONLINE && m_7222_() instanceof EditBox field) {
            return field.m_6348_(logicalX(mouseX), logicalY(mouseY), button);
        }
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (openedMenu >= 0) {
            if (keyCode == 256) {
                openedMenu = MENU_NONE;
                return true;
            }
            if (keyCode == 264) {
                keyboardMenuNavigation = true;
                highlighted = (highlighted + 1) % menuLength();
                return true;
            }
            if (keyCode == 265) {
                keyboardMenuNavigation = true;
                highlighted = (highlighted + menuLength() - 1) % menuLength();
                return true;
            }
            if (keyCode == 268) {
                keyboardMenuNavigation = true;
                highlighted = 0;
                return true;
            }
            if (keyCode == 269) {
                keyboardMenuNavigation = true;
                highlighted = menuLength() - 1;
                return true;
            }
            if (keyCode == 257 || keyCode == 335 || keyCode == 32) {
                selectMenu(highlighted);
                return true;
            }
            return true;
        }
        if (keyCode == 256) {
            m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        if (f_96541_ != null) f_96541_.m_91152_(previous);
    }

    @Override
    public boolean m_7043_() {
        return true;
    }
}
