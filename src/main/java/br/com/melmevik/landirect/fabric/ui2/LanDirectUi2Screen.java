/*
 * Implements a tabbed LAN hosting settings screen that draws a fixed-size panel, scaled and
 * centred in the window, and publishes the world with the chosen options. Initialisation seeds the
 * form once from the running integrated server and any settings saved by WorldLanSettingsStore,
 * then rebuilds the three class_342 inputs while keeping their current text. Rendering and mouse
 * handling share one mapping: drawing pushes a translate-and-scale pose, and clicks are mapped
 * back through logicalX/logicalY, so every UiCore rectangle is tested in panel coordinates.
 * Dropdown state lives in openedMenu and highlighted and is shared by drawing, clicks and keys.
 * The Start button builds LanDirectUi2PublishService.Options. On the network tab, each tick polls
 * the Radmin status asynchronously.
 */
package br.com.melmevik.landirect.fabric.ui2;

import br.com.melmevik.landirect.LanDirect;
import br.com.melmevik.landirect.config.WorldLanSettingsStore;
import br.com.melmevik.landirect.network.RadminNetworkService;

import java.net.URI;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Predicate;

import net.minecraft.class_1132;
import net.minecraft.class_156;
import net.minecraft.class_1934;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3521;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5481;

public final class LanDirectUi2Screen extends class_437 {
    /**
     * Prefix for every translation key built by translate.
     */
    private static final String KEY = "landirect.ui2.";
    /**
     * Indexed by the online field: 0 shows "True", 1 "False" and 2 "False + UUID". Init and the
     * options passed to publish rely on this order.
     */
    private static final String[] MODES = {"True", "False", "False + UUID"};
    /**
     * Indexed by gameMode. The order must match gameIndex and selectedGameMode.
     */
    private static final String[] GAME_KEYS = {"game.survival", "game.creative", "game.adventure", "game.spectator"};
    /**
     * openedMenu holds one of these ids. Code checks openedMenu >= 0 to test whether a popup is
     * open, so MENU_NONE must stay negative.
     */
    private static final int MENU_NONE = -1;
    private static final int MENU_ONLINE = 0;
    private static final int MENU_GAME = 1;
    private static final int MENU_COMMANDS = 2;

    private final class_437 previous;

    /**
     * Guards the one-time read of server and saved settings, so a later re-init does not overwrite
     * the user's edits.
     */
    private boolean worldSettingsLoaded = false;
    /**
     * 0 is the server tab, 1 the players tab and 2 the network tab, matching the order of
     * UiCore.TABS.
     */
    private int tab = 0;
    private int online = 0;
    private int gameMode = 0;
    /**
     * 0 means disabled and 1 means enabled. Start sends commands == 1.
     */
    private int commands = 0;
    private boolean whitelist = false;
    private boolean pvp = true;
    private int openedMenu = MENU_NONE;
    /**
     * Row index of the keyboard-driven highlight in the open popup. openMenu resets it to the
     * current selection.
     */
    private int highlighted = 0;
    private boolean keyboardMenuNavigation = false;
    /**
     * Any non-blank value makes drawWindow show the fixed publish_failed message. Init and tab
     * switches clear it.
     */
    private String feedback = "";

    private class_342 portInput;
    private class_342 playersInput;
    private class_342 motdInput;
    private RadminNetworkService.RadminStatus radmin;
    /**
     * Minimum gap in milliseconds between background status polls on the network tab.
     */
    private static final long RADMIN_REFRESH_MS = 1500L;
    /**
     * Holds a pending background status poll, or null. At most one poll runs at a time.
     */
    private CompletableFuture<RadminNetworkService.RadminStatus> radminRefresh;
    private long lastRadminPollAt;
    /**
     * Set in init and read by render and the logicalX/logicalY mapping, so panel drawing and hit
     * testing agree.
     */
    private float uiScale;
    private float uiX;
    private float uiY;

    public LanDirectUi2Screen(class_437 previous) {
        super(class_2561.method_43470("LAN Direct UI 2.0"));
        this.previous = previous;
    }

    /**
     * For example, translate("port") yields the key "landirect.ui2.port".
     */
    private class_2561 translate(String suffix) {
        return class_2561.method_43471(KEY + suffix);
    }

    /**
     * Maps a class_1934 value to its GAME_KEYS index. Any value not matched, including field_9215,
     * falls back to 0, which selectedGameMode maps back to field_9215.
     */
    private static int gameIndex(class_1934 mode) {
        if (mode == class_1934.field_9220) return 1;
        if (mode == class_1934.field_9216) return 2;
        if (mode == class_1934.field_9219) return 3;
        return 0;
    }

    /**
     * Inverse of gameIndex. It is used when building publish options, so both switches must keep
     * the same pairing.
     */
    private class_1934 selectedGameMode() {
        return switch (gameMode) {
            case 1 -> class_1934.field_9220;
            case 2 -> class_1934.field_9216;
            case 3 -> class_1934.field_9219;
            default -> class_1934.field_9215;
        };
    }

    @Override
    protected void method_25426() {
        // Scale comes from the screen size and the window's current factor, with 3.0 as the
        // fallback when field_22787 is null. The panel is then centred. For example, a width of
        // 480 with UiCore.WIDTH 384 and scale 1 gives uiX = 48.
        uiScale = UiCore.scaleForGuiWithSideCards(field_22789, field_22790,
                field_22787 == null ? 3.0D : field_22787.method_22683().method_4495());
        uiX = (field_22789 - UiCore.WIDTH * uiScale) / 2.0F;
        uiY = (field_22790 - UiCore.HEIGHT * uiScale) / 2.0F;
        openedMenu = MENU_NONE;
        feedback = "";

        // Existing inputs are replaced below, so their current text is read first. On the first
        // init the defaults apply.
        String portValue = portInput == null ? "25565" : portInput.method_1882();
        String playersValue = playersInput == null ? "8" : playersInput.method_1882();
        String motdValue = motdInput == null ? "Minecraft LAN World" : motdInput.method_1882();

        // Server values are read first and saved settings then override them field by field. Saved
        // booleans that are null leave the server-derived value in place.
        if (!worldSettingsLoaded) {
            class_1132 server = field_22787 == null ? null : field_22787.method_1576();
            if (server != null) {
                gameMode = gameIndex(server.method_3790());
                online = server.method_3828() ? 0 : 1;
                pvp = server.method_3852();
                motdValue = server.method_3818() == null ? "Minecraft LAN World" : server.method_3818();
                if (server.method_3760() != null) {
                    whitelist = server.method_3760().method_14614();
                    playersValue = Integer.toString(server.method_3802());
                }
                portValue = Integer.toString(class_3521.method_15302());

                Optional<WorldLanSettingsStore.Settings> saved = WorldLanSettingsStore.load(server);
                if (saved.isPresent()) {
                    WorldLanSettingsStore.Settings st = saved.get();
                    portValue = Integer.toString(st.port());
                    playersValue = Integer.toString(st.maxPlayers());
                    motdValue = st.motd();
                    if (st.onlineMode() != null) {
                        // A true online mode maps to index 0. Otherwise, a true uuidFixer picks
                        // index 2 ("False + UUID") and anything else picks 1.
                        online = st.onlineMode() ? 0 : (Boolean.TRUE.equals(st.uuidFixer()) ? 2 : 1);
                    }
                    if (st.pvp() != null) pvp = st.pvp();
                    if (st.whitelist() != null) whitelist = st.whitelist();
                    if (st.commands() != null) commands = st.commands() ? 1 : 0;
                    if (st.gameMode() != null && !st.gameMode().isBlank()) {
                        // An unreadable saved name falls back to the server's current mode through
                        // the second argument.
                        gameMode = gameIndex(class_1934.method_8378(st.gameMode(), server.method_3790()));
                    }
                }
            }
            worldSettingsLoaded = true;
        }

        // A poll started before re-init is cancelled and the status is read synchronously, so the
        // network tab never draws with a null radmin.
        if (radminRefresh != null) radminRefresh.cancel(false);
        radminRefresh = null;
        radmin = RadminNetworkService.getStatus();
        lastRadminPollAt = System.currentTimeMillis();
        // Port input allows digits only, at most 5 characters, or an empty string. Range checks
        // happen in invalidPort.
        portInput = makeInput(UiCore.PORT, portValue, 5,
                value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
        playersInput = makeInput(UiCore.MAX_PLAYERS, playersValue, 3,
                value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
        // The MOTD input accepts any text up to 100 characters. A blank value is rejected at draw
        // and publish time instead.
        motdInput = makeInput(UiCore.MOTD, motdValue, 100, value -> true);
        // Inputs exist only on the server tab, so they are hidden whenever another tab is active.
        updateFieldVisibility();
    }

    private void updateFieldVisibility() {
        // The inputs are hidden on tabs 1 and 2.
        boolean visible = tab == 0;
        if (portInput != null) portInput.method_1862(visible);
        if (playersInput != null) playersInput.method_1862(visible);
        if (motdInput != null) motdInput.method_1862(visible);
    }

    /**
     * Places the input inside its UiCore box with a 7-unit inset on each side and a height of 10.
     * Text colours, length cap, filter and initial value are applied before it is passed to
     * method_25429.
     */
    private class_342 makeInput(UiCore.Rect rect, String value, int length, Predicate<String> filter) {
        class_342 input = new class_342(field_22793, rect.x() + 7, UiCore.inputTextY(rect, 9),
                rect.w() - 14, 10, class_2561.method_43470("LAN Direct"));
        input.method_1858(false);
        input.method_1868(UiCore.WHITE);
        input.method_1860(UiCore.MUTED);
        input.method_1880(length);
        input.method_1890(filter);
        input.method_1852(value);
        input.method_25365(false);
        method_25429(input);
        return input;
    }

    /**
     * Inverse of the pose applied in render. For example, uiX = 40, uiScale = 2 and screenX = 140
     * give a panel x of 50.
     */
    private double logicalX(double screenX) {
        return (screenX - uiX) / uiScale;
    }

    private double logicalY(double screenY) {
        return (screenY - uiY) / uiScale;
    }

    // Paint in local panel coordinates inside the centered, scaled pose.
    private void rect(class_332 graphics, UiCore.Rect r, int color) {
        graphics.method_25294(r.x(), r.y(), r.x() + r.w(), r.y() + r.h(), color);
    }

    /**
     * Draws four one-unit-thick strips along the inside edges of r, so the border never extends
     * outside the rectangle.
     */
    private void border(class_332 graphics, UiCore.Rect r, int color) {
        graphics.method_25294(r.x(), r.y(), r.x() + r.w(), r.y() + 1, color);
        graphics.method_25294(r.x(), r.y() + r.h() - 1, r.x() + r.w(), r.y() + r.h(), color);
        graphics.method_25294(r.x(), r.y(), r.x() + 1, r.y() + r.h(), color);
        graphics.method_25294(r.x() + r.w() - 1, r.y(), r.x() + r.w(), r.y() + r.h(), color);
    }

    private void txt(class_332 graphics, class_2561 text, int x, int y, int color) {
        graphics.method_51439(field_22793, text, x, y, color, false);
    }

    private void text(class_332 graphics, String content, int x, int y, int color) {
        txt(graphics, class_2561.method_43470(content), x, y, color);
    }

    /**
     * Integer centring that assumes a text height of 9. For example, a 40-wide label in a 100-wide
     * rect starts 30 units in.
     */
    private void centered(class_332 graphics, class_2561 content, UiCore.Rect r, int color) {
        int textWidth = field_22793.method_27525(content);
        int textHeight = 9;
        txt(graphics, content, r.x() + (r.w() - textWidth) / 2, r.y() + (r.h() - textHeight) / 2, color);
    }

    /**
     * Centres using the scaled size, then translates to that origin and scales, so the text draws
     * at 0,0 in the scaled space. Push and pop keep the outer pose intact.
     */
    private void centeredScaled(class_332 graphics, class_2561 content, UiCore.Rect r, int color, float scale) {
        class_4587 pose = graphics.method_51448();
        int w = field_22793.method_27525(content);
        float sw = w * scale, sh = 8.0f * scale;
        float ox = r.x() + (r.w() - sw) / 2.0f;
        float oy = r.y() + (r.h() - sh) / 2.0f;
        pose.method_22903();
        pose.method_46416(ox, oy, 0.0f);
        pose.method_22905(scale, scale, 1.0f);
        graphics.method_51439(field_22793, content, 0, 0, color, false);
        pose.method_22909();
    }

    @Override
    public void method_25394(class_332 graphics, int screenMouseX, int screenMouseY, float delta) {
        // The dim overlay is filled in raw screen coordinates before the panel pose is pushed, so
        // it covers the whole window.
        graphics.method_25294(0, 0, field_22789, field_22790, 0xA6000000);
        // Mouse coordinates are converted once here, so every hover test inside drawWindow uses
        // panel units.
        final double mouseX = logicalX(screenMouseX);
        final double mouseY = logicalY(screenMouseY);
        class_4587 pose = graphics.method_51448();
        pose.method_22903();
        pose.method_46416(uiX, uiY, 0.0f);
        pose.method_22905(uiScale, uiScale, 1.0f);
        drawWindow(graphics, mouseX, mouseY, delta);
        pose.method_22909();
    }

    private void drawWindow(class_332 graphics, double mouseX, double mouseY, float delta) {
        // All drawing from here on is in panel units. Only the body of the active tab is drawn.
        rect(graphics, new UiCore.Rect(0, 0, UiCore.WIDTH, UiCore.HEIGHT), UiCore.PANEL);
        border(graphics, new UiCore.Rect(0, 0, UiCore.WIDTH, UiCore.HEIGHT), UiCore.EDGE);
        rect(graphics, new UiCore.Rect(0, 0, UiCore.WIDTH, 2), UiCore.GOLD);
        text(graphics, "LAN Direct", 14, 13, UiCore.WHITE);
        class_2561 version = translate("version");
        txt(graphics, version, 370 - field_22793.method_27525(version), 13, UiCore.NOTE);
        rect(graphics, new UiCore.Rect(14, 33, 356, 1), UiCore.SEPARATOR);

        for (int i = 0; i < UiCore.TABS.length; i++) {
            UiCore.Rect r = UiCore.TABS[i];
            if (i == tab) {
                // The active tab gets a filled background and a 2-unit gold underline at its
                // bottom. Inactive tabs are highlighted only on hover.
                rect(graphics, r, 0xFF253349);
                rect(graphics, new UiCore.Rect(r.x(), r.y() + 21, r.w(), 2), UiCore.GOLD);
            } else if (r.contains(mouseX, mouseY)) {
                rect(graphics, r, 0xFF1B2940);
            }
            class_2561 title = translate(i == 0 ? "tab.server" : i == 1 ? "tab.players" : "tab.network");
            centered(graphics, title, r, tab == i ? UiCore.GOLD_HOVER : UiCore.MUTED);
        }
        rect(graphics, new UiCore.Rect(14, 62, 356, 1), UiCore.SEPARATOR);

        if (tab == 0) drawServer(graphics, mouseX, mouseY);
        if (tab == 1) drawPlayers(graphics, mouseX, mouseY);
        if (tab == 2) drawNetwork(graphics, mouseX, mouseY);

        rect(graphics, new UiCore.Rect(14, 255, 356, 1), UiCore.SEPARATOR);
        // The same three checks gate the Start click in method_25402, so the button's look and its
        // behaviour agree.
        boolean valid = !invalidPort() && !invalidPlayers() && !motdInput.method_1882().isBlank();
        drawButton(graphics, UiCore.START, translate("start"), true, mouseX, mouseY, valid);
        drawButton(graphics, UiCore.CANCEL, translate("cancel"), false, mouseX, mouseY, true);
        if (!feedback.isBlank()) {
            txt(graphics, translate("publish_failed"), 14, 242, UiCore.ERROR);
        }
        // Side cards are drawn only for tabs 0 and 1. drawSideCards has no branch for the network
        // tab.
        if (tab != 2) drawSideCards(graphics);

        // The popup is drawn last so it sits over the tab body and the buttons.
        if (openedMenu >= 0) drawPopup(graphics, mouseX, mouseY);
    }

    private void drawButton(class_332 graphics, UiCore.Rect r, class_2561 title, boolean primary,
                            double mouseX, double mouseY, boolean enabled) {
        // Disabled takes precedence over hover. Enabled buttons choose between the primary gold
        // palette and the dark secondary palette, each with a hover variant.
        int bg = !enabled ? 0xFF384558
                : primary ? (r.contains(mouseX, mouseY) ? UiCore.GOLD_HOVER : UiCore.GOLD)
                : (r.contains(mouseX, mouseY) ? 0xFF263953 : 0xFF1A263B);
        rect(graphics, r, bg);
        border(graphics, r, !enabled ? 0xFF506078 : primary ? 0xFFFFE3A0 : UiCore.FIELD_EDGE);
        if (primary) {
            // Primary button titles are drawn 12% larger through centeredScaled.
            centeredScaled(graphics, title, r, enabled ? 0xFF1B2230 : UiCore.MUTED, 1.12f);
        } else {
            centered(graphics, title, r, enabled ? UiCore.WHITE : UiCore.MUTED);
        }
    }

    private void drawInput(class_332 graphics, class_342 field, UiCore.Rect box,
                           double mouseX, double mouseY, boolean invalid) {
        rect(graphics, box, UiCore.INPUT);
        // Border priority is invalid value first, then focus, then hover.
        border(graphics, box, invalid ? UiCore.ERROR
                : field.method_25370() ? UiCore.GOLD : (box.contains(mouseX, mouseY) ? 0xFF7186A3 : UiCore.FIELD_EDGE));
        // Receives panel coordinates truncated to int because the input is positioned in panel
        // units under the scaled pose.
        field.method_25394(graphics, (int) mouseX, (int) mouseY, 0.0f);
    }

    private void drawServer(class_332 graphics, double mouseX, double mouseY) {
        txt(graphics, translate("port"), 14, 73, UiCore.WHITE);
        txt(graphics, translate("max_players"), 200, 73, UiCore.WHITE);
        boolean badPort = invalidPort();
        boolean badPlayers = invalidPlayers();
        boolean badMotd = motdInput.method_1882().isBlank();
        drawInput(graphics, portInput, UiCore.PORT, mouseX, mouseY, badPort);
        drawInput(graphics, playersInput, UiCore.MAX_PLAYERS, mouseX, mouseY, badPlayers);

        txt(graphics, class_2561.method_43470("MOTD"), 14, 120, UiCore.WHITE);
        drawInput(graphics, motdInput, UiCore.MOTD, mouseX, mouseY, badMotd);
        class_2561 onlineLabel = class_2561.method_43470("Online Mode");
        txt(graphics, onlineLabel, 14, 165, UiCore.WHITE);
        selector(graphics, UiCore.ONLINE, MODES[online], mouseX, mouseY, openedMenu == MENU_ONLINE);

        class_2561 whitelistLabel = translate("whitelist");
        txt(graphics, whitelistLabel, 232, 184, UiCore.WHITE);
        toggle(graphics, UiCore.WHITELIST, whitelist, mouseX, mouseY);

        class_2561 pvpLabel = class_2561.method_43470("PvP");
        txt(graphics, pvpLabel, 232, 214, UiCore.WHITE);
        toggle(graphics, UiCore.PVP, pvp, mouseX, mouseY);
        // Only one error line is shown, in the order port, then players, then MOTD.
        if (badPort || badPlayers || badMotd) {
            String message = badPort ? "invalid_port" : badPlayers ? "invalid_players" : "invalid_motd";
            txt(graphics, translate(message), 14, 242, UiCore.ERROR);
        }
    }

    private void drawPlayers(class_332 graphics, double mouseX, double mouseY) {
        class_2561 gameLabel = translate("gamemode");
        class_2561 commandsLabel = translate("commands");
        txt(graphics, gameLabel, 14, 87, UiCore.WHITE);
        txt(graphics, commandsLabel, 200, 87, UiCore.WHITE);
        // Indexing GAME_KEYS is in range because gameMode only takes values from gameIndex or from
        // popup rows, which are bounded by GAME_KEYS.length.
        selector(graphics, UiCore.GAME_MODE, translate(GAME_KEYS[gameMode]).getString(), mouseX, mouseY, openedMenu == MENU_GAME);
        selector(graphics, UiCore.COMMANDS, translate(commands == 0 ? "disabled" : "enabled").getString(),
                mouseX, mouseY, openedMenu == MENU_COMMANDS);
    }

    private void drawNetwork(class_332 graphics, double mouseX, double mouseY) {
        UiCore.Rect header = new UiCore.Rect(14, 75, 356, 46);
        rect(graphics, header, 0xFF18263D);
        border(graphics, header, UiCore.FIELD_EDGE);
        text(graphics, "Radmin VPN", 25, 85, UiCore.WHITE);
        txt(graphics, translate("status"), 25, 101, UiCore.MUTED);
        class_2561 status;
        int statusColor;
        // Any state other than DETECTED or CLOSED is shown as missing.
        switch (radmin.state()) {
            case DETECTED -> {
                status = translate("radmin.detected");
                statusColor = UiCore.RADMIN_GREEN;
            }
            case CLOSED -> {
                status = translate("radmin.closed");
                statusColor = UiCore.RADMIN_RED;
            }
            default -> {
                status = translate("radmin.missing");
                statusColor = UiCore.RADMIN_BLUE;
            }
        }
        // The status text starts 4 units after the width of the translated status label.
        txt(graphics, status, 25 + field_22793.method_27525(translate("status")) + 4, 101, statusColor);

        rect(graphics, new UiCore.Rect(14, 130, 356, 1), UiCore.SEPARATOR);
        if (radmin.state() == RadminNetworkService.State.DETECTED) {
            txt(graphics, translate("radmin.address"), 14, 141, UiCore.WHITE);
            wrapped(graphics, translate("radmin.address_desc"), 14, 157, 356, UiCore.MUTED, 2);
            txt(graphics, translate("radmin.before"), 14, 185, UiCore.WHITE);
            wrapped(graphics, translate("radmin.before_desc"), 14, 201, 356, UiCore.MUTED, 3);
        } else {
            // When not detected, CLOSED gets the how-to text and any other state gets the install
            // text. The tutorial button label follows the same split.
            class_2561 title = translate(radmin.state() == RadminNetworkService.State.CLOSED
                    ? "radmin.how" : "radmin.install");
            txt(graphics, title, 14, 142, UiCore.WHITE);
            class_2561 desc = translate(radmin.state() == RadminNetworkService.State.CLOSED
                    ? "radmin.closed_desc" : "radmin.missing_desc");
            wrapped(graphics, desc, 14, 160, 356, UiCore.MUTED, 3);
            rect(graphics, UiCore.TUTORIAL, UiCore.TUTORIAL.contains(mouseX, mouseY) ? 0xFF283B55 : 0xFF1B2B42);
            border(graphics, UiCore.TUTORIAL, UiCore.TUTORIAL.contains(mouseX, mouseY) ? UiCore.GOLD : UiCore.FIELD_EDGE);
            centered(graphics, translate(radmin.state() == RadminNetworkService.State.CLOSED
                            ? "radmin.play" : "radmin.install_link"),
                    UiCore.TUTORIAL, UiCore.GOLD_HOVER);
        }
    }

    private void wrapped(class_332 graphics, class_2561 string, int x, int y, int maxWidth, int color, int maxLines) {
        List<class_5481> lines = this.field_22793.method_1728(string, maxWidth);
        for (int i = 0; i < Math.min(maxLines, lines.size()); i++) {
            graphics.method_51430(this.field_22793, lines.get(i), x, y + i * 10, color, false);
        }
    }

    private void selector(class_332 graphics, UiCore.Rect r, String value, double mouseX, double mouseY, boolean active) {
        rect(graphics, r, UiCore.SELECTOR);
        border(graphics, r, active ? UiCore.GOLD : r.contains(mouseX, mouseY) ? 0xFF7890AE : UiCore.FIELD_EDGE);
        text(graphics, value, r.x() + 8, r.y() + (r.h() - 9) / 2 + 1, UiCore.WHITE);
        // Draws the dropdown chevron as three stacked rows 5, 3 and 1 units wide, centred on cx
        // and 11 units in from the right edge.
        int cx = r.x() + r.w() - 11;
        int top = r.y() + (r.h() - 3) / 2;
        int color = active || r.contains(mouseX, mouseY) ? UiCore.GOLD_HOVER : UiCore.GOLD;
        graphics.method_25294(cx - 2, top, cx + 3, top + 1, color);
        graphics.method_25294(cx - 1, top + 1, cx + 2, top + 2, color);
        graphics.method_25294(cx, top + 2, cx + 1, top + 3, color);
    }

    private void toggle(class_332 graphics, UiCore.Rect r, boolean on, double mouseX, double mouseY) {
        rect(graphics, r, on ? 0xFF443919 : 0xFF1A273B);
        border(graphics, r, r.contains(mouseX, mouseY) ? UiCore.GOLD_HOVER : (on ? UiCore.GOLD : UiCore.FIELD_EDGE));
        class_2561 title = class_2561.method_43470(on ? "ON" : "OFF");
        // Uses UiCore.toggleTextY for the text's vertical position.
        txt(graphics, title, r.x() + (r.w() - field_22793.method_27525(title)) / 2, UiCore.toggleTextY(r),
                on ? UiCore.GOLD_HOVER : UiCore.MUTED);
    }

    /**
     * Only meaningful while a popup is open. Any other openedMenu value, including MENU_NONE,
     * falls through to the commands selector.
     */
    private UiCore.Rect menuAnchor() {
        return openedMenu == MENU_ONLINE ? UiCore.ONLINE
                : openedMenu == MENU_GAME ? UiCore.GAME_MODE : UiCore.COMMANDS;
    }

    private int menuLength() {
        // The commands popup has two rows: 0 is disabled and 1 is enabled.
        return openedMenu == MENU_ONLINE ? MODES.length : openedMenu == MENU_GAME ? GAME_KEYS.length : 2;
    }

    private class_2561 menuText(int i) {
        if (openedMenu == MENU_ONLINE) return class_2561.method_43470(MODES[i]);
        if (openedMenu == MENU_GAME) return translate(GAME_KEYS[i]);
        return translate(i == 0 ? "disabled" : "enabled");
    }

    private int selectedMenu() {
        return openedMenu == MENU_ONLINE ? online : openedMenu == MENU_GAME ? gameMode : commands;
    }

    /**
     * Stores the picked row into the field for the open menu and always closes the popup.
     */
    private void selectMenu(int value) {
        if (openedMenu == MENU_ONLINE) online = value;
        else if (openedMenu == MENU_GAME) gameMode = value;
        else if (openedMenu == MENU_COMMANDS) commands = value;
        openedMenu = MENU_NONE;
    }

    private void drawPopup(class_332 graphics, double mouseX, double mouseY) {
        // Popup geometry depends only on the anchor and the row count, so method_25402 can rebuild
        // the same rect for hit testing.
        UiCore.Rect popup = UiCore.popup(menuAnchor(), menuLength());
        rect(graphics, popup, UiCore.TOOLTIP_PANEL);
        border(graphics, popup, UiCore.GOLD);
        boolean mouseInside = popup.contains(mouseX, mouseY);
        for (int i = 0; i < menuLength(); i++) {
            // Rows are 14 units tall, starting 3 units inside the popup edge. The click handler's
            // row formula relies on these same numbers.
            UiCore.Rect item = new UiCore.Rect(popup.x() + 3, popup.y() + 3 + i * 14, popup.w() - 6, 14);
            boolean selected = i == selectedMenu();
            boolean hovered = item.contains(mouseX, mouseY);
            // The keyboard highlight shows only while the mouse is outside the popup, so a mouse
            // hover overrides it.
            boolean keyboard = keyboardMenuNavigation && !mouseInside && i == highlighted;
            if (hovered || keyboard) rect(graphics, item, 0xFF2B405C);
            else if (selected) rect(graphics, item, 0xFF20324B);
            txt(graphics, menuText(i), item.x() + 7, item.y() + 3, hovered || keyboard || selected ? UiCore.WHITE : UiCore.MUTED);
        }
    }

    /**
     * Content for one side card. title and state may be null, and cardHeight and drawCard then
     * skip that section.
     */
    private record SideNote(class_2561 title, class_2561 state, int stateColor, class_2561 details) {}

    private SideNote serverNote(int id) {
        return switch (id) {
            case 0 -> new SideNote(translate("card.motd.title"), null, UiCore.MUTED, translate("card.motd.body"));
            // Both the state label and its colour follow the online index. The body key is
            // "card.online." plus 0, 1 or 2.
            case 1 -> new SideNote(translate("card.online.title"),
                    translate(online == 0 ? "card.mode.original" : online == 1 ? "card.mode.alternative" : "card.mode.uuid"),
                    online == 0 ? UiCore.SUCCESS : online == 1 ? UiCore.FALSE_PINK : UiCore.UUID_LAVENDER,
                    translate("card.online." + online));
            case 2 -> new SideNote(translate("card.whitelist.title"),
                    class_2561.method_43470(whitelist ? "ON" : "OFF"), whitelist ? UiCore.SUCCESS : UiCore.ERROR,
                    translate(whitelist ? "card.whitelist.on" : "card.whitelist.off"));
            default -> new SideNote(translate("card.pvp.title"),
                    class_2561.method_43470(pvp ? "ON" : "OFF"), pvp ? UiCore.SUCCESS : UiCore.ERROR,
                    translate(pvp ? "card.pvp.on" : "card.pvp.off"));
        };
    }

    private SideNote playerNote(boolean game) {
        return game ? new SideNote(translate("card.game.title"), null, UiCore.GOLD_HOVER, translate("card.game.body"))
                : new SideNote(translate("card.commands.title"),
                translate(commands == 0 ? "disabled" : "enabled"),
                commands == 0 ? UiCore.ERROR : UiCore.SUCCESS,
                translate("card.commands.body"));
    }

    /**
     * Must mirror drawCard's vertical steps: 10 per wrapped line, 6 after the title and 3 after
     * the state. max(1, …) reserves one line even when wrapping yields none. For example, a
     * one-line title, no state and three detail lines give 8 + 16 + 36 = 60.
     */
    private int cardHeight(SideNote note, int width) {
        int innerWidth = Math.max(32, width - 12);
        int height = 8;
        if (note.title() != null) {
            height += Math.max(1, field_22793.method_1728(note.title(), innerWidth).size()) * 10 + 6;
        }
        if (note.state() != null) {
            height += Math.max(1, field_22793.method_1728(note.state(), innerWidth).size()) * 10 + 3;
        }
        height += Math.max(1, field_22793.method_1728(note.details(), innerWidth).size()) * 10 + 6;
        return height;
    }

    private void drawCard(class_332 graphics, UiCore.Rect r, SideNote note) {
        rect(graphics, r, UiCore.TOOLTIP_PANEL);
        border(graphics, r, UiCore.GOLD);
        int x = r.x() + 6;
        int y = r.y() + 5;
        // Inner width is the card width minus 6 units of padding per side, but never below 32,
        // matching cardHeight.
        int innerWidth = Math.max(32, r.w() - 12);
        if (note.title() != null) {
            for (var line : field_22793.method_1728(note.title(), innerWidth)) {
                graphics.method_51430(field_22793, line, x, y, UiCore.GOLD_HOVER, false);
                y += 10;
            }
            // A one-unit separator is drawn just below the last title line. The following 6-unit
            // step skips it.
            graphics.method_25294(x, y + 1, r.x() + r.w() - 6, y + 2, UiCore.SEPARATOR);
            y += 6;
        }
        if (note.state() != null) {
            for (var line : field_22793.method_1728(note.state(), innerWidth)) {
                graphics.method_51430(field_22793, line, x, y, note.stateColor(), false);
                y += 10;
            }
            y += 3;
        }
        for (var line : field_22793.method_1728(note.details(), innerWidth)) {
            graphics.method_51430(field_22793, line, x, y, UiCore.TOOLTIP_TEXT, false);
            y += 10;
        }
    }

    private void drawCardPair(class_332 graphics, UiCore.Viewport viewport, boolean left,
                              SideNote first, SideNote second, int firstTop, int secondMinimum) {
        int w = UiCore.sideCardWidth(viewport, left);
        int firstHeight = cardHeight(first, w);
        int secondHeight = cardHeight(second, w);
        int y1 = firstTop;
        // The second card sits at its minimum y or 6 units under the first card, whichever is
        // lower. If the pair runs past 4 units above the viewport bottom, both cards shift up.
        // Then, if the first card is above 4 units below the top, both shift back down, so the top
        // edge wins. For example, with a top of 4, firstTop 84, height 60 and minimum 162, y2 =
        // 162. A second card of height 80 with a bottom of 230 overflows by 12, giving 72 and 150.
        int y2 = Math.max(secondMinimum, y1 + firstHeight + 6);
        int bottom = (int) Math.floor(viewport.bottom() - 4.0f);
        int top = (int) Math.ceil(viewport.top() + 4.0f);
        int overflow = y2 + secondHeight - bottom;
        if (overflow > 0) {
            y1 -= overflow;
            y2 -= overflow;
        }
        if (y1 < top) {
            int correction = top - y1;
            y1 += correction;
            y2 += correction;
        }
        drawCard(graphics, UiCore.sideCardRect(viewport, left, y1, firstHeight), first);
        drawCard(graphics, UiCore.sideCardRect(viewport, left, y2, secondHeight), second);
    }

    private void drawSideCards(class_332 graphics) {
        UiCore.Viewport viewport = UiCore.Viewport.of(field_22789, field_22790, uiScale);
        class_4587 pose = graphics.method_51448();
        pose.method_22903();
        // The depth offset of 300 is applied inside its own push/pop, so cards draw over the
        // earlier panel drawing without affecting the popup's pose.
        pose.method_46416(0.0f, 0.0f, 300.0f);
        if (tab == 0) {
            drawCardPair(graphics, viewport, true, serverNote(0), serverNote(1), 84, 162);
            drawCardPair(graphics, viewport, false, serverNote(2), serverNote(3), 129, 208);
        } else if (tab == 1) {
            // The players tab cards use fixed tops of 111, with no overflow adjustment.
            drawCard(graphics, UiCore.sideCardRect(viewport, true, 111,
                            cardHeight(playerNote(true), UiCore.sideCardWidth(viewport, true))),
                    playerNote(true));
            drawCard(graphics, UiCore.sideCardRect(viewport, false, 111,
                            cardHeight(playerNote(false), UiCore.sideCardWidth(viewport, false))),
                    playerNote(false));
        }
        pose.method_22909();
    }

    private boolean invalidPort() {
        try {
            // Empty or non-numeric text fails parsing and counts as invalid. The digit filter
            // allows up to 99999, so the upper bound check still matters. For example, 80 and
            // 70000 are rejected, and 25565 passes.
            int p = Integer.parseInt(portInput.method_1882());
            return p < 1024 || p > 65535;
        } catch (NumberFormatException ignored) {
            return true;
        }
    }

    private boolean invalidPlayers() {
        try {
            // Accepts 1 through 100. The three-digit cap still lets 101 to 999 through, so they
            // are rejected here.
            int n = Integer.parseInt(playersInput.method_1882());
            return n < 1 || n > 100;
        } catch (NumberFormatException ignored) {
            return true;
        }
    }

    private void openMenu(int menu) {
        // Clicking the selector whose menu is already open closes it. Opening any menu starts in
        // mouse mode, with the highlight on the current value.
        openedMenu = openedMenu == menu ? MENU_NONE : menu;
        keyboardMenuNavigation = false;
        if (openedMenu >= 0) highlighted = selectedMenu();
    }

    /**
     * Clears the screen's focus target and every input's focus flag, so after focusInput exactly
     * one input is focused.
     */
    private void blurFields() {
        method_25395(null);
        portInput.method_25365(false);
        playersInput.method_25365(false);
        motdInput.method_25365(false);
    }

    private void focusInput(class_342 field, double mouseX, double mouseY, int button) {
        blurFields();
        method_25395(field);
        field.method_25365(true);
        // The click is forwarded with the input's own top plus 3 as y, so a click anywhere in the
        // taller UiCore box still lands inside the input's height.
        field.method_25402(mouseX, field.method_46427() + 3, button);
    }

    @Override
    public boolean method_25402(double screenX, double screenY, int button) {
        // Only button 0 is handled here. Other buttons go to the superclass with raw screen
        // coordinates.
        if (button != 0) return super.method_25402(screenX, screenY, button);
        double mouseX = logicalX(screenX);
        double mouseY = logicalY(screenY);
        // While a popup is open, every left click is consumed. A click inside picks a row, and a
        // click outside only closes the popup.
        if (openedMenu >= 0) {
            UiCore.Rect popup = UiCore.popup(menuAnchor(), menuLength());
            if (popup.contains(mouseX, mouseY)) {
                // Computes the row from the offset below the popup's top padding. For example,
                // popup.y() = 100 and mouseY = 131 give 28 / 14 = row 2. The bounds check ignores
                // clicks past the last row.
                int i = (int) (mouseY - popup.y() - 3.0) / 14;
                if (i >= 0 && i < menuLength()) selectMenu(i);
                return true;
            }
            openedMenu = MENU_NONE;
            return true;
        }
        for (int i = 0; i < UiCore.TABS.length; i++) {
            if (UiCore.TABS[i].contains(mouseX, mouseY)) {
                tab = i;
                // Resetting the timestamp lets the next tick's refresh check start a poll straight
                // away after switching to the network tab.
                if (tab == 2) lastRadminPollAt = 0L;
                blurFields();
                updateFieldVisibility();
                feedback = "";
                return true;
            }
        }
        if (UiCore.CANCEL.contains(mouseX, mouseY)) {
            method_25419();
            return true;
        }
        if (UiCore.START.contains(mouseX, mouseY)) {
            blurFields();
            // Validation is repeated here, so the parseInt calls below cannot throw. Invalid input
            // leaves the click consumed and does nothing.
            if (!invalidPort() && !invalidPlayers() && !motdInput.method_1882().isBlank()) {
                LanDirectUi2PublishService.Options options = new LanDirectUi2PublishService.Options(
                        Integer.parseInt(portInput.method_1882()), Integer.parseInt(playersInput.method_1882()),
                        motdInput.method_1882(), online, whitelist, pvp, selectedGameMode(), commands == 1);
                // A false return sets feedback, which drawWindow shows as an error line. A true
                // return leaves the screen state unchanged here.
                if (!LanDirectUi2PublishService.publish(field_22787, options)) {
                    feedback = "publish_failed";
                }
            }
            return true;
        }
        // Controls are hit-tested only for the visible tab, so hidden controls cannot be clicked.
        if (tab == 0) {
            if (UiCore.PORT.contains(mouseX, mouseY)) {
                focusInput(portInput, mouseX, mouseY, button);
                return true;
            }
            if (UiCore.MAX_PLAYERS.contains(mouseX, mouseY)) {
                focusInput(playersInput, mouseX, mouseY, button);
                return true;
            }
            if (UiCore.MOTD.contains(mouseX, mouseY)) {
                focusInput(motdInput, mouseX, mouseY, button);
                return true;
            }
            if (UiCore.ONLINE.contains(mouseX, mouseY)) {
                blurFields();
                openMenu(MENU_ONLINE);
                return true;
            }
            if (UiCore.WHITELIST.contains(mouseX, mouseY)) {
                blurFields();
                whitelist = !whitelist;
                return true;
            }
            if (UiCore.PVP.contains(mouseX, mouseY)) {
                blurFields();
                pvp = !pvp;
                return true;
            }
        } else if (tab == 1) {
            if (UiCore.GAME_MODE.contains(mouseX, mouseY)) {
                blurFields();
                openMenu(MENU_GAME);
                return true;
            }
            if (UiCore.COMMANDS.contains(mouseX, mouseY)) {
                blurFields();
                openMenu(MENU_COMMANDS);
                return true;
            }
        } else if (tab == 2 && radmin.state() != RadminNetworkService.State.DETECTED
                && UiCore.TUTORIAL.contains(mouseX, mouseY)) {
            // The tutorial button appears only when the state is not DETECTED. The target depends
            // on whether the state is CLOSED.
            String url = radmin.state() == RadminNetworkService.State.CLOSED
                    ? "https://www.youtube.com/watch?v=YGWTUMtMEYE"
                    : "https://www.youtube.com/watch?v=o35RCBa1r1Q";
            try {
                // Any failure to open the address is logged, and the click is still consumed.
                class_156.method_668().method_673(new URI(url));
            } catch (Exception exception) {
                LanDirect.LOGGER.warn("Could not open UI2 Radmin tutorial", exception);
            }
            return true;
        }
        // Clicks on empty panel space remove focus from the inputs and are consumed.
        blurFields();
        return true;
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Each existing input is ticked before the status refresh.
        if (portInput != null) portInput.method_1865();
        if (playersInput != null) playersInput.method_1865();
        if (motdInput != null) motdInput.method_1865();
        refreshRadminPreview();
    }

    private void refreshRadminPreview() {
        // Collects a finished poll. On a completed future, getNow returns the value or throws for
        // failure or cancellation. radminRefresh is cleared in every case, so a new poll can
        // start.
        if (radminRefresh != null && radminRefresh.isDone()) {
            try {
                RadminNetworkService.RadminStatus latest = radminRefresh.getNow(null);
                if (latest != null) radmin = latest;
            } catch (CompletionException | CancellationException ignored) {
                // Keep the last usable status; the next poll gets another chance.
            } finally {
                radminRefresh = null;
            }
        }
        long now = System.currentTimeMillis();
        // Polls only on the network tab, never while one is pending, and only once
        // UiCore.shouldRefreshRadmin allows it for the 1500 ms interval.
        if (tab != 2 || radminRefresh != null
                || !UiCore.shouldRefreshRadmin(now, lastRadminPollAt, RADMIN_REFRESH_MS)) {
            return;
        }
        lastRadminPollAt = now;
        // The status call runs on the common ForkJoinPool, so it does not block the tick. Its
        // result is applied on a later tick.
        radminRefresh = CompletableFuture.supplyAsync(RadminNetworkService::getStatus);
    }

    @Override
    public void method_25432() {
        // cancel(false) does not interrupt a running call. It only ensures a late result is not
        // stored after the screen goes away.
        if (radminRefresh != null) radminRefresh.cancel(false);
        radminRefresh = null;
        super.method_25432();
    }

    @Override
    public boolean method_25403(double screenX, double screenY, int button, double dragX, double dragY) {
        // Drags reach the focused input only on the server tab. Position is mapped to panel units,
        // and the drag deltas are divided by uiScale for the same reason.
        if (tab == 0 && method_25399() instanceof class_342 field) {
            return field.method_25403(logicalX(screenX), logicalY(screenY), button, dragX / uiScale, dragY / uiScale);
        }
        return false;
    }

    @Override
    public boolean method_25406(double screenX, double screenY, int button) {
        // A release goes to the focused input on the server tab. Otherwise it is reported as
        // handled.
        if (tab == 0 && method_25399() instanceof class_342 field) {
            return field.method_25406(logicalX(screenX), logicalY(screenY), button);
        }
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // While a popup is open, every key is consumed. Only the listed key codes act.
        if (openedMenu >= 0) {
            if (keyCode == 256) {
                openedMenu = MENU_NONE;
                return true;
            }
            if (keyCode == 264) {
                keyboardMenuNavigation = true;
                // The highlight wraps in both directions. For example, with 3 rows, going forward
                // from 2 gives 0, and going back from 0 gives (0 + 3 - 1) % 3 = 2.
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
            // Key codes 257, 335 and 32 apply the highlighted row through selectMenu, which also
            // closes the popup.
            if (keyCode == 257 || keyCode == 335 || keyCode == 32) selectMenu(highlighted);
            return true;
        }
        // With no popup open, key code 256 leaves the screen through method_25419. Other keys go
        // to the superclass, which can pass them to the focused input.
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
        // Switches back to the screen that opened this one. It does nothing when field_22787 is
        // null.
        if (field_22787 != null) field_22787.method_1507(previous);
    }

    @Override
    public boolean method_25421() {
        return true;
    }
}
