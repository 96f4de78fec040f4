/*
 * Settings window for opening the running integrated-server world to LAN, with port, player cap,
 * MOTD, online mode, whitelist, PvP, game mode and commands. Setup reads the world's current
 * values once, lets any saved per-world settings from WorldLanSettingsStore override them, and
 * builds three text inputs. Rendering draws a fixed-size logical window that is scaled and centred
 * on screen. Mouse positions are mapped back into that logical space, so every hit test runs
 * against the same UiCore rectangles that drawing uses. At most one dropdown (openedMenu) is open
 * at a time, and the click and key handlers give it first claim on input. The network tab polls
 * RadminNetworkService in the background through tick-driven refreshes, while Start validates the
 * inputs and hands a Settings object to LanPublisher.
 */
package br.com.melmevik.landirect.client.ui2;

import br.com.melmevik.landirect.LanDirect;
import br.com.melmevik.landirect.client.CopyFeedbackState;
import br.com.melmevik.landirect.config.WorldLanSettingsStore;
import br.com.melmevik.landirect.network.RadminNetworkService;
import br.com.melmevik.landirect.server.LanPublisher;
import br.com.melmevik.landirect.server.LanSession;
import br.com.melmevik.landirect.uuidfixer.UuidLoginGate;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Predicate;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.TextFieldWidget;
import net.minecraft.client.resources.I18n;
import net.minecraft.server.integrated.IntegratedServer;
import net.minecraft.util.IReorderingProcessor;
import net.minecraft.util.Util;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraft.util.text.event.ClickEvent;
import net.minecraft.util.text.event.HoverEvent;
import net.minecraft.world.GameType;

public final class LanDirectUi2Screen extends Screen {
    /**
     * Prefix for this screen's translation keys; t() appends a suffix, so t("port") looks up KEY +
     * "port".
     */
    private static final String KEY = "landirect.ui2.";
    /**
     * Display labels for the online-mode dropdown, indexed by the online field: 0 is online mode
     * on, 1 is off, and 2 is off with the UUID fixer.
     */
    private static final String[] MODES = { "True", "False", "False + UUID" };
    /**
     * Translation suffixes for the game-mode dropdown, in the same order as the indexes gameIndex
     * returns and selectedGameMode reads.
     */
    private static final String[] GAME_KEYS = { "game.survival", "game.creative", "game.adventure", "game.spectator" };
    /**
     * Values of openedMenu; MENU_NONE (negative) means no dropdown is open, and every check for an
     * open menu tests openedMenu >= 0.
     */
    private static final int MENU_NONE = -1;
    private static final int MENU_ONLINE = 0;
    private static final int MENU_GAME = 1;
    private static final int MENU_COMMANDS = 2;
    private final Screen previous;
    /**
     * Keeps the world and saved settings from being read more than once per instance, so later
     * setup runs do not overwrite the user's edits.
     */
    private boolean worldSettingsLoaded = false;
    /**
     * Active tab: 0 is server settings (the only tab whose text inputs are visible), 1 is players,
     * 2 is network.
     */
    private int tab = 0;
    private int online = 0;
    private int gameMode = 0;
    /**
     * 0 means commands are disabled and 1 means enabled; this matches the dropdown item order in
     * menuText.
     */
    private int commands = 0;
    private boolean whitelist = false;
    private boolean pvp = true;
    /**
     * Index of the open dropdown, or MENU_NONE; it decides which value menuAnchor, menuLength,
     * menuText, selectedMenu and selectMenu work on.
     */
    private int openedMenu = MENU_NONE;
    /**
     * Item index that keyboard navigation moves through inside the open dropdown; openMenu seeds
     * it with the current value.
     */
    private int highlighted = 0;
    /**
     * Set by the arrow-style keys and cleared by openMenu; the keyboard highlight is drawn only
     * while this is set and the pointer is outside the popup.
     */
    private boolean keyboardMenuNavigation = false;
    /**
     * Translation suffix of an error shown under the form, or empty for none; setup and tab
     * changes clear it.
     */
    private String feedback = "";
    private TextFieldWidget portInput;
    private TextFieldWidget playersInput;
    private TextFieldWidget motdInput;
    /**
     * Last Radmin status shown on the network tab; setup resets it to NOT_DETECTED until a poll
     * completes.
     */
    private RadminNetworkService.Status radmin;
    private final RadminPreviewStabilizer radminStabilizer = new RadminPreviewStabilizer();
    /**
     * Minimum gap between background Radmin polls, passed to UiCore.shouldRefreshRadmin.
     */
    private static final long RADMIN_REFRESH_MS = 1500L;
    /**
     * The in-flight background detection, or null; refreshRadminPreview keeps at most one running.
     */
    private CompletableFuture<RadminNetworkService.Status> radminRefresh;
    private long lastRadminPollAt;
    /**
     * Scale factor and top-left offset mapping the logical UiCore window onto the screen, computed
     * during setup and used by both drawing and input mapping.
     */
    private float uiScale;
    private float uiX;
    private float uiY;
    /**
     * Guards publishWorld against re-entry while a publish call is still running.
     */
    private boolean publishing;

    /**
     * The screen passed in is restored when this one closes.
     */
    public LanDirectUi2Screen(Screen previous) {
        super(new StringTextComponent("LAN Direct UI 2.0"));
        this.previous = previous;
    }

    private ITextComponent t(String suffix) {
        return new TranslationTextComponent(KEY + suffix);
    }

    /**
     * Maps a server game type to its index in GAME_KEYS; survival and any other value fall through
     * to 0.
     */
    private static int gameIndex(GameType mode) {
        if (mode == GameType.CREATIVE) return 1;
        if (mode == GameType.ADVENTURE) return 2;
        if (mode == GameType.SPECTATOR) return 3;
        return 0;
    }

    /**
     * Inverse of gameIndex, turning the dropdown index back into a GameType; any index outside 1
     * to 3 gives survival.
     */
    private GameType selectedGameMode() {
        switch (gameMode) {
            case 1: return GameType.CREATIVE;
            case 2: return GameType.ADVENTURE;
            case 3: return GameType.SPECTATOR;
            default: return GameType.SURVIVAL;
        }
    }

    /**
     * Setup can run more than once on the same instance; it recomputes the layout, closes any
     * dropdown, clears feedback and rebuilds the inputs while keeping their current text.
     */
    @Override
    protected void func_231160_c_() {
        // The scale comes from UiCore using the screen size plus a window-derived value; 3.0
        // stands in when there is no client instance.
        uiScale = UiCore.scaleForGuiWithSideCards(field_230708_k_, field_230709_l_,
                field_230706_i_ == null ? 3.0 : field_230706_i_.func_228018_at_().func_198100_s());
        // Centres the scaled window: with an 800-wide screen and a scaled window 600 wide, uiX is
        // (800 - 600) / 2 = 100.
        uiX = (field_230708_k_ - UiCore.WIDTH * uiScale) / 2.0F;
        uiY = (field_230709_l_ - UiCore.HEIGHT * uiScale) / 2.0F;
        openedMenu = MENU_NONE;
        feedback = "";
        // Reuses the text of inputs from an earlier setup run, falling back to defaults on the
        // first run when the fields are still null.
        String portValue = portInput == null ? "25565" : portInput.func_146179_b();
        String playersValue = playersInput == null ? "8" : playersInput.func_146179_b();
        String motdValue = motdInput == null ? "Minecraft LAN World" : motdInput.func_146179_b();
        // First setup only: reads the live server's game mode, online mode, PvP, MOTD, whitelist
        // and player cap, then lets the saved settings replace all of them.
        if (!worldSettingsLoaded) {
            IntegratedServer server = field_230706_i_ == null ? null : field_230706_i_.func_71401_C();
            if (server != null) {
                gameMode = gameIndex(server.func_71265_f());
                // An online-mode server maps to dropdown index 0 and any other maps to 1; index 2
                // (UUID fixer) can only come from saved settings.
                online = server.func_71266_T() ? 0 : 1;
                pvp = server.func_71219_W();
                motdValue = server.func_71273_Y() == null ? "Minecraft LAN World" : server.func_71273_Y();
                if (server.func_184103_al() != null) {
                    whitelist = server.func_184103_al().func_72383_n();
                    playersValue = Integer.toString(server.func_71275_y());
                }
                // The live server supplies no port here, so it starts at the default unless saved
                // settings provide one.
                portValue = "25565";
                WorldLanSettingsStore.Settings saved = WorldLanSettingsStore.load(server);
                if (saved != null) {
                    portValue = Integer.toString(saved.port);
                    playersValue = Integer.toString(saved.maxPlayers);
                    motdValue = saved.motd;
                    // A saved onlineMode wins over uuidFixer: online mode gives 0, otherwise
                    // uuidFixer gives 2, and neither gives 1.
                    online = saved.onlineMode ? 0 : saved.uuidFixer ? 2 : 1;
                    pvp = saved.pvp;
                    whitelist = saved.whitelist;
                    commands = saved.commands ? 1 : 0;
                    gameMode = gameIndex(saved.gameType);
                }
            }
            worldSettingsLoaded = true;
        }
        // Drops any poll left from an earlier setup run; cancel(false) does not interrupt a
        // detection already running, its result is just never read.
        if (radminRefresh != null) {
            radminRefresh.cancel(false);
        }
        radminRefresh = null;
        radmin = new RadminNetworkService.Status(RadminNetworkService.State.NOT_DETECTED, null);
        radminStabilizer.reset();
        lastRadminPollAt = 0L;
        // Port and player inputs accept only digits, or an empty string so the field can be
        // cleared; range checks happen later in invalidPort and invalidPlayers.
        portInput = makeInput(UiCore.PORT, portValue, 5, s -> s.isEmpty() || s.chars().allMatch(Character::isDigit));
        playersInput = makeInput(UiCore.MAX_PLAYERS, playersValue, 3, s -> s.isEmpty() || s.chars().allMatch(Character::isDigit));
        motdInput = makeInput(UiCore.MOTD, motdValue, 100, s -> true);
        updateFieldVisibility();
    }

    /**
     * Shows the three text inputs only on tab 0, so they cannot be seen or typed into on the other
     * tabs.
     */
    private void updateFieldVisibility() {
        boolean visible = tab == 0;
        if (portInput != null) {
            portInput.func_146189_e(visible);
        }
        if (playersInput != null) {
            playersInput.func_146189_e(visible);
        }
        if (motdInput != null) {
            motdInput.func_146189_e(visible);
        }
    }

    /**
     * Builds a text input in logical window coordinates, inset 7 pixels inside rect on each side
     * (width rect.w() - 14), with a character limit and input filter. It registers the input with
     * the screen and returns it unfocused.
     */
    private TextFieldWidget makeInput(UiCore.Rect rect, String value, int length, Predicate<String> filter) {
        TextFieldWidget input = new TextFieldWidget(field_230712_o_, rect.x() + 7,
                UiCore.inputTextY(rect, field_230712_o_.field_78288_b), rect.w() - 14, field_230712_o_.field_78288_b + 1, new StringTextComponent("LAN Direct"));
        input.func_146185_a(false);
        input.func_146193_g(UiCore.WHITE);
        input.func_146204_h(UiCore.MUTED);
        input.func_146203_f(length);
        input.func_200675_a(filter);
        input.func_146180_a(value);
        input.func_146195_b(false);
        func_230481_d_(input);
        return input;
    }

    /**
     * Converts a screen coordinate into logical window space: with uiX 100 and uiScale 1.5, screen
     * x 250 maps to (250 - 100) / 1.5 = 100.
     */
    private double logicalX(double value) {
        return (value - uiX) / uiScale;
    }

    private double logicalY(double value) {
        return (value - uiY) / uiScale;
    }

    private void rect(MatrixStack matrix, UiCore.Rect r, int color) {
        func_238467_a_(matrix, r.x(), r.y(), r.x() + r.w(), r.y() + r.h(), color);
    }

    /**
     * Draws a one-pixel outline as four filled strips along the inside edges of r.
     */
    private void border(MatrixStack matrix, UiCore.Rect r, int color) {
        func_238467_a_(matrix, r.x(), r.y(), r.x() + r.w(), r.y() + 1, color);
        func_238467_a_(matrix, r.x(), r.y() + r.h() - 1, r.x() + r.w(), r.y() + r.h(), color);
        func_238467_a_(matrix, r.x(), r.y(), r.x() + 1, r.y() + r.h(), color);
        func_238467_a_(matrix, r.x() + r.w() - 1, r.y(), r.x() + r.w(), r.y() + r.h(), color);
    }

    private void txt(MatrixStack matrix, ITextComponent text, int x, int y, int color) {
        field_230712_o_.func_238421_b_(matrix, text.getString(), x, y, color);
    }

    private void text(MatrixStack matrix, String content, int x, int y, int color) {
        txt(matrix, new StringTextComponent(content), x, y, color);
    }

    /**
     * Centres text in r using integer division, so an odd leftover pixel falls to the left or top.
     */
    private void centered(MatrixStack matrix, ITextComponent content, UiCore.Rect r, int color) {
        txt(matrix, content, r.x() + (r.w() - field_230712_o_.func_238414_a_(content)) / 2, r.y() + (r.h() - field_230712_o_.field_78288_b) / 2, color);
    }

    /**
     * Centres scaled text by moving the pose to the computed top-left corner, scaling there and
     * drawing at the origin. It assumes a glyph height of 8 and pushes and pops the pose around
     * the drawing.
     */
    private void centeredScaled(MatrixStack matrix, ITextComponent content, UiCore.Rect r, int color, float scale) {
        MatrixStack pose = matrix;
        int w = field_230712_o_.func_238414_a_(content);
        float scaledW = w * scale;
        float startX = r.x() + (r.w() - scaledW) / 2.0F;
        float startY = r.y() + (r.h() - 8.0F * scale) / 2.0F;
        pose.func_227860_a_();
        pose.func_227861_a_(startX, startY, 0.0D);
        pose.func_227862_a_(scale, scale, 1.0F);
        field_230712_o_.func_238421_b_(matrix, content.getString(), 0.0F, 0.0F, color);
        pose.func_227865_b_();
    }

    /**
     * Dims the whole screen and then draws the window under a pose translated by (uiX, uiY) and
     * scaled by uiScale. Because the mouse is converted to the same logical space, hover tests
     * line up with what is drawn.
     */
    @Override
    public void func_230430_a_(MatrixStack matrix, int mouseX, int mouseY, float partialTick) {
        func_230446_a_(matrix);
        func_238467_a_(matrix, 0, 0, field_230708_k_, field_230709_l_, 0xA6000000);
        double lx = logicalX(mouseX);
        double ly = logicalY(mouseY);
        MatrixStack poses = matrix;
        poses.func_227860_a_();
        poses.func_227861_a_(uiX, uiY, 0.0D);
        poses.func_227862_a_(uiScale, uiScale, 1.0F);
        drawWindow(matrix, lx, ly, partialTick);
        poses.func_227865_b_();
    }

    /**
     * Draws the frame, header and tabs, then the active tab's content, the Start and Cancel
     * buttons, feedback, the side cards and finally any open popup. The popup comes last so it
     * paints over the controls beneath it.
     */
    private void drawWindow(MatrixStack matrix, double x, double y, float partialTick) {
        rect(matrix, new UiCore.Rect(0,0,UiCore.WIDTH,UiCore.HEIGHT), UiCore.PANEL);
        border(matrix, new UiCore.Rect(0,0,UiCore.WIDTH,UiCore.HEIGHT), UiCore.EDGE);
        rect(matrix, new UiCore.Rect(0,0,UiCore.WIDTH,2), UiCore.GOLD);
        text(matrix,"LAN Direct",14,13,UiCore.WHITE);
        ITextComponent version = new StringTextComponent("UI 2.0 \u00b7 v1.1");
        txt(matrix,version,370 - field_230712_o_.func_238414_a_(version),13,UiCore.NOTE);
        rect(matrix,new UiCore.Rect(14,33,356,1),UiCore.SEPARATOR);
        // The active tab gets a filled background and a gold underline two pixels high; an
        // inactive tab is filled only while hovered.
        for (int i = 0; i < UiCore.TABS.length; i++) {
            UiCore.Rect r = UiCore.TABS[i];
            if (i == tab) {
                rect(matrix,r,0xFF253349);
                rect(matrix,new UiCore.Rect(r.x(),r.y() + 21,r.w(),2),UiCore.GOLD);
            } else if (r.contains(x,y)) {
                rect(matrix,r,0xFF1B2940);
            }
            centered(matrix,t(i == 0?"tab.server":i == 1?"tab.players":"tab.network"),r,tab == i?UiCore.GOLD_HOVER:UiCore.MUTED);
        }
        rect(matrix,new UiCore.Rect(14,62,356,1),UiCore.SEPARATOR);
        if (tab == 0) {
            drawServer(matrix,x,y);
        }
        if (tab == 1) {
            drawPlayers(matrix,x,y);
        }
        if (tab == 2) {
            drawNetwork(matrix,x,y);
        }
        rect(matrix,new UiCore.Rect(14,255,356,1),UiCore.SEPARATOR);
        // The same three checks the click handler applies before publishing, so the Start button
        // looks disabled exactly when a click on it would do nothing.
        boolean valid = !invalidPort() && !invalidPlayers() && !motdInput.func_146179_b().trim().isEmpty();
        drawButton(matrix,UiCore.START,t("start"),true,x,y,valid);
        drawButton(matrix,UiCore.CANCEL,t("cancel"),false,x,y,true);
        if (!feedback.isEmpty()) {
            txt(matrix,t(feedback),14,242,UiCore.ERROR);
        }
        // There are no side cards on the network tab; tabs 0 and 1 each get their own pair.
        if (tab != 2) {
            drawSideCards(matrix);
        }
        if (openedMenu >= 0) {
            drawPopup(matrix,x,y);
        }
    }

    /**
     * Background priority is disabled, then primary (gold, lighter when hovered), then secondary
     * with a hover shade; only the primary title is drawn scaled up.
     */
    private void drawButton(MatrixStack matrix, UiCore.Rect r, ITextComponent title, boolean primary, double x, double y, boolean enabled) {
        int bg = !enabled ? 0xFF384558 : primary ? r.contains(x,y) ? UiCore.GOLD_HOVER : UiCore.GOLD : r.contains(x,y) ? 0xFF263953 : 0xFF1A263B;
        rect(matrix,r,bg);
        border(matrix,r,!enabled ? 0xFF506078 : primary ? 0xFFFFE3A0 : UiCore.FIELD_EDGE);
        if (primary) {
            centeredScaled(matrix,title,r,!enabled?UiCore.MUTED:0xFF1B2230,1.12F);
        } else {
            centered(matrix,title,r,!enabled?UiCore.MUTED:UiCore.WHITE);
        }
    }

    /**
     * Draws a text field itself rather than through the widget: the border shows error, then
     * focus, then hover. It draws only the window of text InputSelectionCore says fits, with any
     * selection highlighted behind it and a blinking cursor.
     */
    private void drawInput(MatrixStack matrix, TextFieldWidget field, UiCore.Rect box, double x, double y, boolean invalid) {
        rect(matrix,box,UiCore.INPUT);
        border(matrix,box,invalid?UiCore.ERROR:field.func_230999_j_()? UiCore.GOLD: box.contains(x,y)?0xFF7186A3:UiCore.FIELD_EDGE);
        String value = field.func_146179_b();
        int cursor = field.func_146198_h();
        int textX = box.x() + 7;
        int textY = UiCore.inputTextY(box, field_230712_o_.field_78288_b);
        int available = box.w() - 14;
        // Two pixels narrower than the usable width, so the last glyph does not touch the right
        // padding.
        InputSelectionCore.Visible visible = InputSelectionCore.visible(value, cursor, available - 2, field_230712_o_::func_78256_a);
        InputSelectionCore.Range selection = field.func_230999_j_() ? InputSelectionCore.find(value, cursor, field.func_146207_c()) : null;
        if (selection != null) {
            // Clips the selection to the visible text: with visible characters 5 to 20 and a
            // selection of 3 to 10, characters 5 to 10 are highlighted, measured from
            // visible.start.
            int selStart = Math.max(visible.start, selection.start);
            int selEnd = Math.min(visible.end, selection.end);
            if (selEnd > selStart) {
                int left = textX + field_230712_o_.func_78256_a(value.substring(visible.start, selStart));
                int right = textX + field_230712_o_.func_78256_a(value.substring(visible.start, selEnd));
                func_238467_a_(matrix,left,textY - 1,right,textY + field_230712_o_.field_78288_b + 1,0x99718DC2);
            }
        }
        field_230712_o_.func_238421_b_(matrix,visible.text,textX,textY,UiCore.WHITE);
        // Blinking cursor, clamped to the visible input area
        if (field.func_230999_j_() && System.currentTimeMillis() / 500L % 2L == 0L) {
            int cursorX = textX + field_230712_o_.func_78256_a(value.substring(visible.start, visible.cursor));
            // Keeps the cursor between textX and the last usable pixel, even if the measured
            // position falls outside the box.
            cursorX = Math.max(textX, Math.min(textX + available - 1, cursorX));
            func_238467_a_(matrix,cursorX,textY - 1,cursorX + 1,textY + field_230712_o_.field_78288_b + 1,UiCore.WHITE);
        }
    }

    /**
     * Server tab: port, player cap and MOTD inputs, each with a red border when invalid, plus the
     * online-mode dropdown and the whitelist and PvP toggles.
     */
    private void drawServer(MatrixStack matrix, double x, double y) {
        txt(matrix,t("port"),14,73,UiCore.WHITE);
        txt(matrix,t("max_players"),200,73,UiCore.WHITE);
        boolean badPort = invalidPort();
        boolean badPlayers = invalidPlayers();
        boolean badMotd = motdInput.func_146179_b().trim().isEmpty();
        drawInput(matrix,portInput,UiCore.PORT,x,y,badPort);
        drawInput(matrix,playersInput,UiCore.MAX_PLAYERS,x,y,badPlayers);
        txt(matrix, new StringTextComponent("MOTD"),14,120,UiCore.WHITE);
        drawInput(matrix,motdInput,UiCore.MOTD,x,y,badMotd);
        ITextComponent onlineLabel = new StringTextComponent("Online Mode");
        txt(matrix,onlineLabel,14,165,UiCore.WHITE);
        selector(matrix,UiCore.ONLINE,MODES[online],x,y,openedMenu == MENU_ONLINE);
        ITextComponent whitelistLabel = t("whitelist");
        txt(matrix,whitelistLabel,232,184,UiCore.WHITE);
        toggle(matrix,UiCore.WHITELIST,whitelist,x,y);
        ITextComponent pvpLabel = new StringTextComponent("PvP");
        txt(matrix,pvpLabel,232,214,UiCore.WHITE);
        toggle(matrix,UiCore.PVP,pvp,x,y);
        // Only one message fits, so a bad port is reported before bad players, and bad players
        // before an empty MOTD.
        if (badPort || badPlayers || badMotd) {
            txt(matrix,t(badPort?"invalid_port":badPlayers?"invalid_players":"invalid_motd"),14,242,UiCore.ERROR);
        }
    }

    /**
     * Players tab: game mode and command dropdowns, each showing the translated label of its
     * current index.
     */
    private void drawPlayers(MatrixStack matrix, double x, double y) {
        ITextComponent gameLabel = t("gamemode");
        ITextComponent commandsLabel = t("commands");
        txt(matrix,gameLabel,14,87,UiCore.WHITE);
        txt(matrix, commandsLabel,200,87,UiCore.WHITE);
        selector(matrix, UiCore.GAME_MODE,t(GAME_KEYS[gameMode]).getString(),x,y,openedMenu == MENU_GAME);
        selector(matrix,UiCore.COMMANDS,t(commands == 0?"disabled":"enabled").getString(),x,y,openedMenu == MENU_COMMANDS);
    }

    /**
     * Network tab: a header with the current Radmin status, then either guidance for the detected
     * state or a help text with a link button for the other states.
     */
    private void drawNetwork(MatrixStack matrix, double x, double y) {
        UiCore.Rect header = new UiCore.Rect(14,75,356,46);
        rect(matrix,header,0xFF18263D);
        border(matrix,header,UiCore.FIELD_EDGE);
        text(matrix,"Radmin VPN",25,85,UiCore.WHITE);
        txt(matrix,t("status"),25,101,UiCore.MUTED);
        ITextComponent status;int statusColor;
        // NOT_DETECTED and any other state not listed share the missing wording and colour.
        switch (radmin.state) {
            case DETECTED:
                status = t("radmin.detected");
                statusColor = UiCore.RADMIN_GREEN;
                break;
            case CLOSED:
                status = t("radmin.closed");
                statusColor = UiCore.RADMIN_RED;
                break;
            default:
                status = t("radmin.missing");
                statusColor = UiCore.RADMIN_BLUE;
        }
        // The status value starts four pixels after the measured width of the status label.
        txt(matrix,status,25 + field_230712_o_.func_238414_a_(t("status")) + 4,101,statusColor);
        rect(matrix,new UiCore.Rect(14,130,356,1),UiCore.SEPARATOR);
        if (radmin.state == RadminNetworkService.State.DETECTED) {
            txt(matrix,t("radmin.address"),14,141,UiCore.WHITE);
            wrapped(matrix,t("radmin.address_desc"),14,157,356,UiCore.MUTED,2);
            txt(matrix,t("radmin.before"),14,185,UiCore.WHITE);
            wrapped(matrix,t("radmin.before_desc"),14,201,356,UiCore.MUTED,3);
        } else {
            txt(matrix,t(radmin.state == RadminNetworkService.State.CLOSED ? "radmin.how" : "radmin.install"),14,142, UiCore.WHITE);
            wrapped(matrix,t(radmin.state == RadminNetworkService.State.CLOSED ? "radmin.closed_desc" : "radmin.missing_desc"),14, 160, 356, UiCore.MUTED, 3);
            rect(matrix,UiCore.TUTORIAL,UiCore.TUTORIAL.contains(x, y) ? 0xFF283B55 : 0xFF1B2B42);
            border(matrix,UiCore.TUTORIAL,UiCore.TUTORIAL.contains(x, y) ? UiCore.GOLD : UiCore.FIELD_EDGE);
            centered(matrix,t(radmin.state == RadminNetworkService.State.CLOSED ? "radmin.play" : "radmin.install_link"),UiCore.TUTORIAL,UiCore.GOLD_HOVER);
        }
    }

    /**
     * Wraps text to maxWidth and draws at most maxLines lines, 10 pixels apart; any further lines
     * are dropped.
     */
    private void wrapped(MatrixStack matrix, ITextComponent string, int x, int y, int maxWidth, int color, int maxLines) {
        List<IReorderingProcessor> lines = field_230712_o_.func_238425_b_(string, maxWidth);
        for (int i = 0; i < Math.min(maxLines, lines.size()); i++) {
            field_230712_o_.func_238422_b_(matrix,lines.get(i),x,y + i * 10,color);
        }
    }

    /**
     * Dropdown control: the border is gold while its menu is open, lighter on hover, and a
     * three-row arrow near the right edge is 5, 3 and 1 pixels wide.
     */
    private void selector(MatrixStack matrix, UiCore.Rect r, String value, double x, double y, boolean active) {
        rect(matrix,r,UiCore.SELECTOR);
        border(matrix,r,active ? UiCore.GOLD : r.contains(x, y) ? 0xFF7890AE : UiCore.FIELD_EDGE);
        text(matrix,value,r.x() + 8,r.y() + (r.h() - field_230712_o_.field_78288_b) / 2 + 1,UiCore.WHITE);
        // Small downward arrow on the right side
        int cx = r.x() + r.w() - 11;
        int top = r.y() + (r.h() - 3) / 2;
        int color = active || r.contains(x,y)? UiCore.GOLD_HOVER: UiCore.GOLD;
        func_238467_a_(matrix,cx - 2,top,cx + 3,top + 1,color);
        func_238467_a_(matrix,cx - 1,top + 1,cx + 2,top + 2,color);
        func_238467_a_(matrix,cx,top + 2,cx + 1,top + 3,color);
    }

    /**
     * On/off box; hover wins over the selected colour for the border, while fill and text colour
     * follow only the selected state.
     */
    private void toggle(MatrixStack matrix, UiCore.Rect r, boolean selected, double x, double y) {
        rect(matrix, r,selected?0xFF443919:0xFF1A273B);
        border(matrix,r,r.contains(x, y) ? UiCore.GOLD_HOVER : selected ? UiCore.GOLD : UiCore.FIELD_EDGE);
        ITextComponent title = new StringTextComponent(selected?"ON":"OFF");
        txt(matrix,title,r.x() + (r.w() - field_230712_o_.func_238414_a_(title)) / 2,UiCore.toggleTextY(r),selected?UiCore.GOLD_HOVER:UiCore.MUTED);
    }

    /**
     * These helpers assume a menu is open; with MENU_NONE they fall through to the commands
     * values, and callers use them only when openedMenu >= 0.
     */
    private UiCore.Rect menuAnchor() {
        return openedMenu == MENU_ONLINE ? UiCore.ONLINE : openedMenu == MENU_GAME ? UiCore.GAME_MODE : UiCore.COMMANDS;
    }

    private int menuLength() {
        // The commands menu always has exactly two items, disabled and enabled.
        return openedMenu == MENU_ONLINE ? MODES.length : openedMenu == MENU_GAME ? GAME_KEYS.length : 2;
    }

    private ITextComponent menuText(int i) {
        if (openedMenu == MENU_ONLINE) {
            return new StringTextComponent(MODES[i]);
        }
        if (openedMenu == MENU_GAME) {
            return t(GAME_KEYS[i]);
        }
        return t(i == 0?"disabled":"enabled");
    }

    private int selectedMenu() {
        return openedMenu == MENU_ONLINE ? online : openedMenu == MENU_GAME ? gameMode : commands;
    }

    /**
     * Stores the chosen index into the field of the open menu and always closes it. The index is
     * not range-checked here, so both the click and keyboard paths keep it within menuLength.
     */
    private void selectMenu(int value) {
        if (openedMenu == MENU_ONLINE) {
            online = value;
        } else if (openedMenu == MENU_GAME) {
            gameMode = value;
        } else if (openedMenu == MENU_COMMANDS) {
            commands = value;
        }
        openedMenu = MENU_NONE;
    }

    /**
     * Each popup row is 14 pixels high, starting 3 pixels inside the popup, the same spacing the
     * click handler uses to turn a y position into an index.
     */
    private void drawPopup(MatrixStack matrix, double x, double y) {
        UiCore.Rect popup = UiCore.popup(menuAnchor(), menuLength());
        rect(matrix,popup,UiCore.TOOLTIP_PANEL);
        border(matrix,popup,UiCore.GOLD);
        boolean pointerInside = popup.contains(x,y);
        for (int i = 0; i < menuLength(); i++) {
            UiCore.Rect item = new UiCore.Rect(popup.x() + 3,popup.y() + 3 + i * 14,popup.w() - 6,14);
            boolean hovered = item.contains(x,y);
            // Once the pointer is inside the popup, mouse hover replaces the keyboard highlight.
            boolean keyboardHighlighted = keyboardMenuNavigation && !pointerInside && i == highlighted;
            boolean selected = i == selectedMenu();
            if (hovered || keyboardHighlighted) {
                rect(matrix,item,0xFF2B405C);
            } else if (selected) {
                rect(matrix,item,0xFF20324B);
            }
            // Hovered, keyboard-highlighted and current items are drawn in white; the rest are
            // muted.
            txt(matrix,menuText(i),item.x() + 7,item.y() + 3,hovered || keyboardHighlighted || selected?UiCore.WHITE:UiCore.MUTED);
        }
    }

    /**
     * Content of one side card: title and details are always laid out, and a null state means no
     * state line, in which case stateColor goes unused.
     */
    private static final class SideNote {
        final ITextComponent title;
        final ITextComponent state;
        final ITextComponent details;
        final int stateColor;
        SideNote(ITextComponent title, ITextComponent state, int stateColor, ITextComponent details) {
            this.title = title;
            this.state = state;
            this.stateColor = stateColor;
            this.details = details;
        }
    }

    /**
     * Server-tab cards: 0 is MOTD, 1 is online mode, 2 is whitelist, and any other id is PvP.
     */
    private SideNote serverNote(int id) {
        switch (id) {
            case 0: return new SideNote(t("card.motd.title"), null, UiCore.MUTED, t("card.motd.body"));
            // The online card's body key ends in the dropdown index, giving one body text per
            // mode, 0 to 2.
            case 1: return new SideNote(t("card.online.title"), t(online == 0 ? "card.mode.original" : online == 2 ? "card.mode.uuid" : "card.mode.alternative"), online == 0 ? UiCore.SUCCESS : UiCore.FALSE_PINK, t("card.online." + online));
            case 2: return new SideNote(t("card.whitelist.title"), new StringTextComponent(whitelist ? "ON" : "OFF"), whitelist ? UiCore.SUCCESS : UiCore.ERROR, t(whitelist ? "card.whitelist.on" : "card.whitelist.off"));
            default: return new SideNote(t("card.pvp.title"), new StringTextComponent(pvp ? "ON" : "OFF"), pvp ? UiCore.SUCCESS : UiCore.ERROR, t(pvp ? "card.pvp.on" : "card.pvp.off"));
        }
    }

    /**
     * true gives the game-mode card, which has no state line; false gives the commands card, whose
     * state follows the commands field.
     */
    private SideNote playerNote(boolean game) {
        return game ? new SideNote(t("card.game.title"), null, UiCore.GOLD_HOVER, t("card.game.body")) : new SideNote(t("card.commands.title"), t(commands == 0 ? "disabled" : "enabled"), commands == 0 ? UiCore.ERROR : UiCore.SUCCESS, t("card.commands.body"));
    }

    /**
     * Must match drawCard's layout: 8 pixels of padding, title lines plus 6, state lines plus 3,
     * detail lines plus 6. A card with one title line, one state line and three detail lines is 8
     * + 16 + 13 + 36 = 73.
     */
    private int cardHeight(SideNote note, int width) {
        int lineWidth = Math.max(32, width - 12);
        int height = 8;
        if (note.title != null) {
            // Each section counts as at least one line even if wrapping yields none, so the height
            // never comes out smaller than drawCard needs.
            height += Math.max(1, field_230712_o_.func_238425_b_(note.title, lineWidth).size()) * 10 + 6;
        }
        if (note.state != null) {
            height += Math.max(1, field_230712_o_.func_238425_b_(note.state, lineWidth).size()) * 10 + 3;
        }
        height += Math.max(1, field_230712_o_.func_238425_b_(note.details, lineWidth).size()) * 10 + 6;
        return height;
    }

    /**
     * Draws the card's sections top-down from 5 pixels inside r, 10 pixels per wrapped line, with
     * a separator under the title.
     */
    private void drawCard(MatrixStack matrix, UiCore.Rect r, SideNote note) {
        rect(matrix, r,UiCore.TOOLTIP_PANEL);
        border(matrix, r,UiCore.GOLD);
        int x = r.x() + 6;
        int y = r.y() + 5;
        int lineWidth = Math.max(32, r.w() - 12);
        if (note.title != null) {
            for (IReorderingProcessor line : field_230712_o_.func_238425_b_(note.title, lineWidth)) {
                field_230712_o_.func_238422_b_(matrix,line,x,y,UiCore.GOLD_HOVER);
                y += 10;
            }
            func_238467_a_(matrix,x,y + 1,r.x() + r.w() - 6,y + 2,UiCore.SEPARATOR);
            y += 6;
        }
        if (note.state != null) {
            for (IReorderingProcessor line : field_230712_o_.func_238425_b_(note.state, lineWidth)) {
                field_230712_o_.func_238422_b_(matrix,line,x,y,note.stateColor);
                y += 10;
            }
            y += 3;
        }
        for (IReorderingProcessor line : field_230712_o_.func_238425_b_(note.details, lineWidth)) {
            field_230712_o_.func_238422_b_(matrix,line,x,y,UiCore.TOOLTIP_TEXT);
            y += 10;
        }
    }

    /**
     * Places two cards in one side column: the second goes 6 pixels below the first or at
     * secondMinTop, whichever is lower. The pair then shifts to stay inside the viewport.
     */
    private void drawCardPair(MatrixStack matrix, UiCore.Viewport viewport, boolean left, SideNote first, SideNote second, int firstTop, int secondMinTop) {
        int w = UiCore.sideCardWidth(viewport, left);
        int firstH = cardHeight(first, w);
        int secondH = cardHeight(second, w);
        int top = firstTop;
        int secondTop = Math.max(secondMinTop, top + firstH + 6);
        // Keep both cards inside the viewport: shift up on overflow, then down if pushed past the top
        int safeBottom = (int)Math.floor(viewport.bottom() - 4.0F);
        int safeTop = (int)Math.ceil(viewport.top() + 4.0F);
        // Example: with the first card at 84 and 60 high, the second starts at max(162, 150) =
        // 162; if it is 70 high and safeBottom is 220, over is 12, so the cards move to 72 and
        // 150.
        int over = secondTop + secondH - safeBottom;
        if (over > 0) {
            top -= over;
            secondTop -= over;
        }
        // Applied after the upward shift, so if the pair is taller than the viewport, staying
        // below the top edge wins over the bottom.
        if (top < safeTop) {
            int delta = safeTop - top;
            top += delta;
            secondTop += delta;
        }
        drawCard(matrix, UiCore.sideCardRect(viewport, left, top, firstH), first);
        drawCard(matrix, UiCore.sideCardRect(viewport, left, secondTop, secondH), second);
    }

    /**
     * Builds the viewport from the screen size and scale, then draws the current tab's cards at a
     * higher depth so they sit in front of what was drawn before.
     */
    private void drawSideCards(MatrixStack matrix) {
        UiCore.Viewport viewport = UiCore.Viewport.of(field_230708_k_, field_230709_l_, uiScale);
        MatrixStack pose = matrix;
        pose.func_227860_a_();
        pose.func_227861_a_(0.0D, 0.0D, 300.0D);
        if (tab == 0) {
            drawCardPair(matrix, viewport, true, serverNote(0), serverNote(1), 84, 162);
            drawCardPair(matrix, viewport, false, serverNote(2), serverNote(3), 129, 208);
        } else if (tab == 1) {
            // Players-tab cards start at a fixed top of 111 in each column, each sized with the
            // width of its own column.
            drawCard(matrix, UiCore.sideCardRect(viewport, true, 111, cardHeight(playerNote(true), UiCore.sideCardWidth(viewport, true))), playerNote(true));
            drawCard(matrix, UiCore.sideCardRect(viewport, false, 111, cardHeight(playerNote(false), UiCore.sideCardWidth(viewport, false))), playerNote(false));
        }
        pose.func_227865_b_();
    }

    /**
     * Empty or unparsable text counts as invalid; the accepted range is 1024 to 65535, so the
     * five-digit limit still lets 99999 through to be rejected here.
     */
    private boolean invalidPort() {
        try {
            int p = Integer.parseInt(portInput.func_146179_b());
            return p < 1024 || p > 65535;
        } catch (NumberFormatException ignored) {
            return true;
        }
    }

    /**
     * Accepts 1 to 100; empty text or, with the three-digit limit, values such as 999 are
     * rejected.
     */
    private boolean invalidPlayers() {
        try {
            int n = Integer.parseInt(playersInput.func_146179_b());
            return n < 1 || n > 100;
        } catch (NumberFormatException ignored) {
            return true;
        }
    }

    /**
     * Builds Settings from the form and publishes the world. On success it stores the address for
     * copy feedback, sends the player a chat message with a clickable copy part and closes the
     * screen. On failure it sets a feedback key.
     */
    private void publishWorld() {
        if (publishing) {
            return;
        }
        IntegratedServer server = field_230706_i_ == null ? null : field_230706_i_.func_71401_C();
        if (server == null) {
            feedback = "publish_failed";
            return;
        }
        WorldLanSettingsStore.Settings settings = new WorldLanSettingsStore.Settings();
        // Parsing assumes the caller has already checked invalidPort and invalidPlayers; the click
        // handler does so before calling.
        settings.port = Integer.parseInt(portInput.func_146179_b());
        settings.maxPlayers = Integer.parseInt(playersInput.func_146179_b());
        settings.motd = motdInput.func_146179_b();
        settings.onlineMode = online == 0;
        settings.uuidFixer = online == 2;
        settings.whitelist = whitelist;
        settings.pvp = pvp;
        settings.gameType = selectedGameMode();
        settings.commands = commands == 1;
        // Set before the publish call and cleared in the finally block, so the guard resets even
        // if publishing throws.
        publishing = true;
        try {
            if (LanPublisher.publish(server,settings)) {
                String address = LanSession.address();
                CopyFeedbackState.setCurrentAddress(address);
                StringTextComponent message = new StringTextComponent(I18n.func_135052_a("landirect.message.opened") + " ");
                // The appended part is green, copies the address to the clipboard when clicked and
                // shows a translated hover text.
                message.func_230529_a_(new StringTextComponent(I18n.func_135052_a("landirect.message.copy_button")).func_240700_a_(style -> style.func_240712_a_(TextFormatting.GREEN).func_240715_a_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, address)).func_240716_a_(new HoverEvent(HoverEvent.Action.field_230550_a_, new TranslationTextComponent("landirect.message.copy_hover")))));
                if (field_230706_i_.field_71439_g != null) {
                    field_230706_i_.field_71439_g.func_145747_a(message,field_230706_i_.field_71439_g.func_110124_au());
                    // Runs one Radmin detection on the calling thread, separate from the
                    // background preview, to warn in chat when Radmin is found in its closed
                    // state.
                    if ( RadminNetworkService.detect().state == RadminNetworkService.State.CLOSED ) {
                        field_230706_i_.field_71439_g.func_145747_a(new TranslationTextComponent("landirect.message.radmin_closed").func_240699_a_(TextFormatting.YELLOW),field_230706_i_.field_71439_g.func_110124_au());
                    }
                }
                // Closes this screen with no replacement, so previous is not restored after a
                // successful publish.
                field_230706_i_.func_147108_a(null);
            } else {
                // A failed publish in UUID-fixer mode reports the missing login hook when
                // UuidLoginGate says it is not installed; every other failure gets the generic
                // key.
                feedback = settings.uuidFixer && !UuidLoginGate.isHookInstalled() ? "uuid_hook_missing" : "publish_failed";
            }
        } finally {
            publishing = false;
        }
    }

    /**
     * Clicking the selector of the open menu closes it, while any other selector switches to its
     * menu. Opening resets keyboard mode and starts the highlight at the current value.
     */
    private void openMenu(int menu) {
        openedMenu = openedMenu == menu ? MENU_NONE : menu;
        keyboardMenuNavigation = false;
        if (openedMenu >= 0) {
            highlighted = selectedMenu();
        }
    }

    /**
     * Clears the screen's focused child and unfocuses all three inputs, so only one field is ever
     * focused after focusInput.
     */
    private void blurFields() {
        func_231035_a_(null);
        portInput.func_146195_b(false);
        playersInput.func_146195_b(false);
        motdInput.func_146195_b(false);
    }

    /**
     * Focuses one input, then forwards a click to it in logical coordinates, since the widgets are
     * laid out in logical space. x is clamped inside the widget and y fixed 3 pixels below its
     * top, so the widget places its cursor.
     */
    private void focusInput(TextFieldWidget field, double x, double y, int button) {
        blurFields();
        func_231035_a_(field);
        field.func_146195_b(true);
        double innerX = Math.max(field.field_230690_l_ + 1, Math.min(x, field.field_230690_l_ + field.func_230998_h_() - 2));
        field.func_231044_a_(innerX, field.field_230691_m_ + 3, button);
    }

    /**
     * Left clicks are handled in logical coordinates, in priority order: open popup, tabs, Cancel,
     * Start, then the active tab's controls. Every left click is consumed, and one that hits
     * nothing just unfocuses the inputs.
     */
    @Override
    public boolean func_231044_a_(double mouseX, double mouseY, int button) {
        // Other buttons go to the base screen with the raw screen coordinates.
        if (button != 0) {
            return super.func_231044_a_(mouseX, mouseY, button);
        }
        double x = logicalX(mouseX);
        double y = logicalY(mouseY);
        // While a popup is open it captures every left click: inside picks an item, outside only
        // closes it without reaching the control underneath.
        if (openedMenu >= 0) {
            UiCore.Rect popup = UiCore.popup(menuAnchor(), menuLength());
            if (popup.contains(x, y)) {
                // Row index from the y offset: a click 20 pixels below the popup top gives (20 -
                // 3) / 14 = 1. Positions past the last row select nothing but keep the menu open.
                int i = (int)(y - popup.y() - 3.0D) / 14;
                if (i >= 0 && i < menuLength()) {
                    selectMenu(i);
                }
                return true;
            }
            openedMenu = MENU_NONE;
            return true;
        }
        for (int i = 0; i < UiCore.TABS.length; i++) {
            if (UiCore.TABS[i].contains(x, y)) {
                tab = i;
                // Clears the last poll time when the network tab opens, so the interval check in
                // refreshRadminPreview measures from zero.
                if (tab == 2) {
                    lastRadminPollAt = 0L;
                }
                blurFields();
                updateFieldVisibility();
                feedback = "";
                return true;
            }
        }
        if (UiCore.CANCEL.contains(x, y)) {
            this.func_231175_as__();
            return true;
        }
        if (UiCore.START.contains(x, y)) {
            blurFields();
            // Start does nothing when the form is invalid; the disabled look in drawWindow uses
            // the same checks.
            if (!invalidPort() && !invalidPlayers() && !motdInput.func_146179_b().trim().isEmpty()) {
                publishWorld();
            }
            return true;
        }
        // Only controls on the active tab respond; the tab 0 inputs are hidden elsewhere, so they
        // are never focused from another tab.
        if (tab == 0) {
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
        } else if (tab == 1) {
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
        } else if (tab == 2 && radmin.state != RadminNetworkService.State.DETECTED && UiCore.TUTORIAL.contains(x, y)) {
            // The link button exists only when Radmin is not detected, and it opens a different
            // tutorial for the closed state than for the missing one. A failure to open is logged
            // and the click is still consumed.
            String url = radmin.state == RadminNetworkService.State.CLOSED ? "https://www.youtube.com/watch?v=YGWTUMtMEYE" : "https://www.youtube.com/watch?v=o35RCBa1r1Q";
            try {
                Util.func_110647_a().func_195640_a(url);
            } catch (Exception e) {
                LanDirect.LOGGER.warn("Could not open UI2 Radmin tutorial", e);
            }
            return true;
        }
        blurFields();
        return true;
    }

    /**
     * Ticks the three inputs, then advances the Radmin polling.
     */
    @Override
    public void func_231023_e_() {
        super.func_231023_e_();
        if (portInput != null) {
            portInput.func_146178_a();
        }
        if (playersInput != null) {
            playersInput.func_146178_a();
        }
        if (motdInput != null) {
            motdInput.func_146178_a();
        }
        refreshRadminPreview();
    }

    /**
     * Collects a finished background detection first, then may start a new one. A new poll starts
     * only on the network tab, with none in flight and once shouldRefreshRadmin allows it.
     */
    private void refreshRadminPreview() {
        // A finished result passes through the stabilizer before being shown; an exception or
        // cancellation is ignored and keeps the previous status.
        if (radminRefresh != null && radminRefresh.isDone()) {
            try {
                RadminNetworkService.Status latest = radminRefresh.getNow(null);
                if (latest != null) {
                    radmin = radminStabilizer.accept(latest);
                }
            } catch (CompletionException | CancellationException ignored) {
            } finally {
                // Clearing the future in finally ensures a failed or cancelled poll never blocks
                // the next one.
                radminRefresh = null;
            }
        }
        long now = System.currentTimeMillis();
        if (tab == 2 && radminRefresh == null && UiCore.shouldRefreshRadmin(now, lastRadminPollAt, RADMIN_REFRESH_MS)) {
            lastRadminPollAt = now;
            // Detection runs on the common pool so the client thread does not wait on it.
            radminRefresh = CompletableFuture.supplyAsync(RadminNetworkService::detect);
        }
    }

    /**
     * Cancels any pending poll when the screen goes away, so its result is never stored.
     */
    @Override
    public void func_231164_f_() {
        if (radminRefresh != null) {
            radminRefresh.cancel(false);
        }
        radminRefresh = null;
        super.func_231164_f_();
    }

    /**
     * Drags go to the focused text field only on tab 0, in logical coordinates with the drag
     * distance divided by uiScale; otherwise nothing consumes the drag.
     */
    public boolean func_231045_a_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (tab == 0 && this.func_241217_q_() instanceof TextFieldWidget) {
            TextFieldWidget field = (TextFieldWidget)this.func_241217_q_();
            return field.func_231045_a_(logicalX(mouseX), logicalY(mouseY), button, dragX / uiScale, dragY / uiScale);
        }
        return false;
    }

    /**
     * Releases are forwarded to a focused field on tab 0 in the same way; otherwise the release is
     * consumed without action.
     */
    public boolean func_231048_c_(double mouseX, double mouseY, int button) {
        if (tab == 0 && this.func_241217_q_() instanceof TextFieldWidget) {
            TextFieldWidget field = (TextFieldWidget)this.func_241217_q_();
            return field.func_231048_c_(logicalX(mouseX), logicalY(mouseY), button);
        }
        return true;
    }

    /**
     * With a dropdown open, every key is consumed. One key closes the menu, two move the highlight
     * with wrap-around, two jump to the first or last item, and three confirm the highlighted
     * item. Without a menu, the closing key leaves the screen and other keys go to the base
     * screen.
     */
    @Override
    public boolean func_231046_a_(int keyCode, int scanCode, int modifiers) {
        if (openedMenu >= 0) {
            if (keyCode == 256) {
                openedMenu = MENU_NONE;
                return true;
            }
            if (keyCode == 264) {
                keyboardMenuNavigation = true;
                // Moving down from the last item wraps to the first: with 3 items, highlighted 2
                // becomes (2 + 1) % 3 = 0.
                highlighted = (highlighted + 1) % menuLength();
                return true;
            }
            if (keyCode == 265) {
                keyboardMenuNavigation = true;
                // Adding menuLength before subtracting keeps the result non-negative: with 3
                // items, highlighted 0 becomes (0 + 3 - 1) % 3 = 2.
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
            // Keys other than the confirm keys are swallowed, so they cannot reach the inputs or
            // the base screen while a menu is open.
            if (keyCode != 257 && keyCode != 335 && keyCode != 32) {
                return true;
            }
            selectMenu(highlighted);
            return true;
        }
        if (keyCode == 256) {
            this.func_231175_as__();
            return true;
        }
        return super.func_231046_a_(keyCode, scanCode, modifiers);
    }

    /**
     * Closing returns to the screen this one was opened from.
     */
    public void func_231175_as__() {
        if (field_230706_i_ != null) {
            field_230706_i_.func_147108_a(previous);
        }
    }

    public boolean func_231177_au__() {
        return false;
    }
}
