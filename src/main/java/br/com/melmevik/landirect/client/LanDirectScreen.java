/*
 * Builds a three-tab settings screen (server, players, network) for opening the running integrated
 * world to LAN players, and then publishes it with the chosen options. Values start from the
 * integrated server and any saved per-world settings. They live in this instance's fields and move
 * from the edit boxes into those fields through saveValidFields and validateFields. publish then
 * pushes them to the server, stores them for the world and posts a copyable join address in chat.
 * Every tab switch clears and rebuilds all widgets, so widget references hold only for the current
 * tab. A throttled Radmin status check drives the network tab, and a post-processing blur is drawn
 * behind the screen until it fails once.
 */
package br.com.melmevik.landirect.client;

import br.com.melmevik.landirect.LanDirect;
import br.com.melmevik.landirect.config.WorldAdminListManager;
import br.com.melmevik.landirect.config.WorldLanSettingsStore;
import br.com.melmevik.landirect.mixin.accessor.PlayerListAccessor;
import br.com.melmevik.landirect.network.RadminNetworkService;
import br.com.melmevik.landirect.util.CopyFeedbackState;
import br.com.melmevik.landirect.util.LanAddressUtil;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.GameType;

public final class LanDirectScreen extends Screen {
    /**
     * Tab indices are also used as multipliers in drawSelectedTabUnderline, so they must stay 0, 1
     * and 2 in on-screen order.
     */
    private static final int SERVER = 0;
    private static final int PLAYERS = 1;
    private static final int NETWORK = 2;
    private static final int LABEL = 0xFFFFFFFF;
    private static final int TEXT = 0xFFFFFFFF;
    private static final int ERROR = 0xFFFF5555;
    /**
     * Port and player bounds are shared by saveValidFields, validateFields, m_7856_ and
     * findAvailablePort, so changing one range changes both silent keeping and the error shown.
     */
    private static final int MIN_PORT = 1024;
    private static final int MAX_PORT = 65_535;
    private static final int MIN_PLAYERS = 1;
    private static final int MAX_PLAYERS = 100;
    private static final String RADMIN_INSTALL_URL = "https://www.youtube.com/watch?v=o35RCBa1r1Q";
    private static final String RADMIN_PLAY_URL = "https://www.youtube.com/watch?v=YGWTUMtMEYE";

    private final Screen parent;
    private int tab = SERVER;
    /**
     * Set after the first read from the server so that later calls to m_7856_ keep the values
     * already chosen on this screen instead of reloading them.
     */
    private boolean loaded;
    /**
     * Stays 0 until a valid stored port is loaded; m_7856_ treats 0, like any value outside
     * 1024..65535, as a reason to pick a free port.
     */
    private int port;
    private int maxPlayers = 8;
    private String motd = "Minecraft LAN World";
    private boolean onlineMode = true;
    private boolean pvp = true;
    private boolean whitelist;
    private boolean commands;
    private GameType gameMode = GameType.SURVIVAL;
    private EditBox portField;
    private EditBox maxField;
    private EditBox motdField;
    private Button startButton;
    private Button onlineHelpButton;
    private Button commandsHelpButton;
    private Component portError;
    private Component maxPlayersError;
    private Component motdError;
    private Component publishError;
    /**
     * Starts as NOT_DETECTED until m_7856_ reads the real status, so the fallback text branches
     * apply before the first check.
     */
    private RadminNetworkService.RadminStatus radmin = new RadminNetworkService.RadminStatus(RadminNetworkService.State.NOT_DETECTED, null);
    /**
     * Timestamp in milliseconds of the last status read, used by refreshRadmin to skip checks made
     * within 750 ms of it.
     */
    private long lastRadminCheck;
    /**
     * Guards publish against running twice and keeps the start button's f_93623_ false while a
     * publish is in progress.
     */
    private boolean publishing;
    private PostChain legacyBlur;
    /**
     * -1 is never a real framebuffer size, so the first renderLegacyBlur call always sizes the new
     * chain.
     */
    private int legacyBlurWidth = -1;
    private int legacyBlurHeight = -1;
    /**
     * Once true, renderLegacyBlur returns at once for the rest of this screen instance, so a
     * failing shader is not retried every frame.
     */
    private boolean legacyBlurUnavailable;

    public LanDirectScreen(Screen parent) {
        super(Component.m_237113_("LAN Direct"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Stored per-world settings are applied after the live server values, so they override
        // them, while null or blank stored options keep the live ones.
        if (!loaded) {
            IntegratedServer server = f_96541_ == null ? null : f_96541_.m_91092_();
            if (server != null) {
                gameMode = server.m_130008_();
                onlineMode = server.m_129797_();
                pvp = server.m_129799_();
                motd = server.m_129916_();
                // Whitelist and player limit come from m_6846_ only when it is non-null; otherwise
                // the defaults of false and 8 remain.
                if (server.m_6846_() != null) {
                    whitelist = server.m_6846_().m_11311_();
                    maxPlayers = server.m_6846_().m_11310_();
                }
                WorldLanSettingsStore.load(server).ifPresent(settings -> {
                    port = settings.port();
                    motd = settings.motd();
                    maxPlayers = settings.maxPlayers();
                    if (settings.onlineMode() != null) onlineMode = settings.onlineMode();
                    if (settings.pvp() != null) pvp = settings.pvp();
                    if (settings.whitelist() != null) whitelist = settings.whitelist();
                    if (settings.commands() != null) commands = settings.commands();
                    // A blank stored game mode is skipped, and m_46402_ is given the current mode
                    // as the fallback for a name it cannot match.
                    if (settings.gameMode() != null && !settings.gameMode().isBlank()) {
                        gameMode = GameType.m_46402_(settings.gameMode(), gameMode);
                    }
                });
            }
            // Example: with no stored settings port is still 0, which fails the 1024 bound, so
            // findAvailablePort supplies one.
            if (port < MIN_PORT || port > MAX_PORT) port = findAvailablePort();
            loaded = true;
        }

        // Unlike the loading above, the Radmin status and the widget rebuild run on every call.
        radmin = RadminNetworkService.getStatus();
        lastRadminCheck = System.currentTimeMillis();
        rebuild();
    }

    /**
     * The layout switches to smaller offsets when f_96544_ is below 300; every y position below
     * has a compact and a normal value.
     */
    private boolean compact() { return f_96544_ < 300; }

    /**
     * Example: with f_96543_ at 400 and normal layout, min(360, 400 - 20) gives 360, and left()
     * gives (400 - 360) / 2 = 20.
     */
    private int contentWidth() { return Math.min(360, f_96543_ - (compact() ? 12 : 20)); }

    private int left() { return (f_96543_ - contentWidth()) / 2; }

    private int tabY() { return compact() ? 28 : 34; }

    /**
     * bottomY is where the start and cancel buttons sit: 22 above f_96544_ in compact mode, 44
     * above otherwise.
     */
    private int bottomY() { return compact() ? f_96544_ - 22 : f_96544_ - 44; }

    private int widgetHeight() { return compact() ? 18 : 20; }

    private int buttonHeight() { return 20; }

    /**
     * Clears every widget and lays out the tabs, the current tab's content and the bottom buttons
     * again. The order matters: the raw field text is read first, then valid values are committed,
     * and only then are the widgets cleared.
     */
    private void rebuild() {
        // Raw text is kept, even when it is invalid, so a rebuild on the server tab shows what the
        // user typed. After a switch from another tab the fields are null, and the last valid
        // value is shown instead.
        String previousPort = portField == null ? null : portField.m_94155_();
        String previousMax = maxField == null ? null : maxField.m_94155_();
        String previousMotd = motdField == null ? null : motdField.m_94155_();
        saveValidFields();
        m_169413_();
        // The references are nulled so that validateFields, the tick method and drawHelpTooltip do
        // not act on widgets from the previous layout.
        onlineHelpButton = null;
        commandsHelpButton = null;
        portField = null;
        maxField = null;
        motdField = null;

        int left = left();
        int contentWidth = contentWidth();
        int tabGap = compact() ? 4 : 6;
        // Example: contentWidth 360 with a 6 px gap gives (360 - 12) / 3 = 116 px per tab, with
        // the tabs at left, left + 122 and left + 244.
        int tabWidth = (contentWidth - tabGap * 2) / 3;
        addTab(left, tabWidth, SERVER, "landirect.tab.server");
        addTab(left + (tabWidth + tabGap), tabWidth, PLAYERS, "landirect.tab.players");
        addTab(left + (tabWidth + tabGap) * 2, tabWidth, NETWORK, "landirect.tab.network");

        if (tab == SERVER) {
            buildServer(left, contentWidth, previousPort, previousMax, previousMotd);
        } else if (tab == PLAYERS) {
            buildPlayers(left, contentWidth);
        } else {
            // The network tab forces a status read so its tutorial button matches the current
            // Radmin state rather than a reading up to 750 ms old.
            refreshRadmin(true);
            buildNetwork(left, contentWidth);
        }

        int bottomGap = 8;
        int bottomHalf = (contentWidth - bottomGap) / 2;
        // startButton is reassigned on each rebuild, and validateFields sets its f_93623_ right
        // after creation.
        startButton = m_142416_(Button.m_253074_(Component.m_237115_("lanServer.start"), button -> publish())
                .m_252987_(left, bottomY(), bottomHalf, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.cancel"), button -> m_7379_())
                .m_252987_(left + bottomHalf + bottomGap, bottomY(), bottomHalf, 20).m_253136_());
        // Run last so that startButton exists and its state reflects the newly built fields.
        validateFields();
    }

    private void addTab(int x, int width, int target, String key) {
        // Valid values are saved before the tab changes because rebuild clears the fields; invalid
        // text on the old tab is dropped in favour of the last valid value.
        Button button = m_142416_(Button.m_253074_(Component.m_237115_(key), ignored -> {
            if (tab == target) return;
            saveValidFields();
            tab = target;
            rebuild();
        }).m_252987_(x, tabY(), width, 20).m_253136_());
        // f_93623_ is false only for the current tab's button, which also makes the early return
        // in the handler a second guard.
        button.f_93623_ = target != tab;
    }

    /**
     * previousPort, previousMax and previousMotd are non-null only when the rebuild starts on the
     * server tab; null means the saved field values are shown.
     */
    private void buildServer(int left, int contentWidth, String previousPort, String previousMax, String previousMotd) {
        int gap = 8;
        // Example: contentWidth 360 gives half = (360 - 8) / 2 = 176, so the right column starts
        // 184 px from left.
        int half = (contentWidth - gap) / 2;
        int right = left + half + gap;
        int firstFieldY = compact() ? 69 : 78;
        int motdY = compact() ? 123 : 143;
        int toggleY = compact() ? 155 : 191;
        int pvpY = compact() ? 187 : 239;
        int height = widgetHeight();
        int buttonHeight = buttonHeight();

        portField = new EditBox(this.f_96547_, left, firstFieldY, half, height, Component.m_237115_("landirect.option.port"));
        // Five characters plus the digit-only filter keep input to 0..99999, so out-of-range
        // values reach validateFields as a range error rather than as parse failures.
        portField.m_94199_(5);
        portField.m_94153_(value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
        portField.m_94144_(previousPort == null ? Integer.toString(port) : previousPort);
        // Each edit revalidates at once, so error text and the start button's state follow every
        // keystroke.
        portField.m_94151_(value -> validateFields());
        m_142416_(portField);

        maxField = new EditBox(this.f_96547_, right, firstFieldY, half, height, Component.m_237115_("landirect.option.max_players"));
        // Three digits allow up to 999, above MAX_PLAYERS, so 101..999 and 0 are caught as range
        // errors.
        maxField.m_94199_(3);
        maxField.m_94153_(value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
        maxField.m_94144_(previousMax == null ? Integer.toString(maxPlayers) : previousMax);
        maxField.m_94151_(value -> validateFields());
        m_142416_(maxField);

        motdField = new EditBox(this.f_96547_, left, motdY, contentWidth, height, Component.m_237115_("landirect.option.motd"));
        motdField.m_94199_(100);
        motdField.m_94144_(previousMotd == null ? motd : previousMotd);
        motdField.m_94151_(value -> validateFields());
        m_142416_(motdField);

        int helpWidth = buttonHeight;
        // Example: with half 176 and a 20 px help button, the toggle gets 176 - 20 - 4 = 152 px
        // and the help button sits 4 px to its right.
        int rowButtonWidth = half - helpWidth - 4;
        m_142416_(trueFalseButton(onlineMode)
                .m_168936_(left, toggleY, rowButtonWidth, buttonHeight, Component.m_237113_("Online Mode"), (button, value) -> onlineMode = value));
        // The help button does nothing on click; its only use is the hover check in
        // drawHelpTooltip.
        onlineHelpButton = m_142416_(Button.m_253074_(Component.m_237113_("?"), button -> {})
                .m_252987_(left + rowButtonWidth + 4, toggleY, helpWidth, buttonHeight).m_253136_());

        m_142416_(trueFalseButton(whitelist)
                .m_168936_(right, toggleY, half, buttonHeight, Component.m_237115_("landirect.option.whitelist"), (button, value) -> whitelist = value));
        m_142416_(trueFalseButton(pvp)
                .m_168936_(left, pvpY, half, buttonHeight, Component.m_237113_("PvP"), (button, value) -> pvp = value));
    }

    /**
     * The game mode and commands buttons write straight into the fields on each change, with no
     * validation step, because every choice offered is valid.
     */
    private void buildPlayers(int left, int contentWidth) {
        int gap = 8;
        int half = (contentWidth - gap) / 2;
        int right = left + half + gap;
        int y = compact() ? 72 : 92;
        int height = buttonHeight();

        // Offers every GameType value, starting at the current gameMode.
        m_142416_(CycleButton.<GameType>m_168894_(GameType::m_151500_)
                .m_168961_(GameType.values()).m_168948_(gameMode)
                .m_168936_(left, y, half, height, Component.m_237115_("landirect.option.game_mode"), (button, value) -> gameMode = value));

        int helpWidth = height;
        int commandsWidth = half - helpWidth - 4;
        m_142416_(booleanButton(commands)
                .m_168936_(right, y, commandsWidth, height, Component.m_237115_("landirect.option.commands"), (button, value) -> commands = value));
        commandsHelpButton = m_142416_(Button.m_253074_(Component.m_237113_("?"), button -> {})
                .m_252987_(right + commandsWidth + 4, y, helpWidth, height).m_253136_());
    }

    /**
     * When Radmin is DETECTED no tutorial button is added; only the other two states get a link.
     */
    private void buildNetwork(int left, int contentWidth) {
        int tutorialY = compact() ? 166 : 206;
        if (radmin.state() == RadminNetworkService.State.CLOSED) {
            m_142416_(Button.m_253074_(Component.m_237115_("landirect.network.link.how_to_play"),
                            button -> openTutorial(RADMIN_PLAY_URL))
                    .m_252987_(left, tutorialY, contentWidth, buttonHeight()).m_253136_());
        } else if (radmin.state() == RadminNetworkService.State.NOT_DETECTED) {
            m_142416_(Button.m_253074_(Component.m_237115_("landirect.network.link.install_radmin"),
                            button -> openTutorial(RADMIN_INSTALL_URL))
                    .m_252987_(left, tutorialY, contentWidth, buttonHeight()).m_253136_());
        }
    }

    /**
     * Shows the literal words true and false, while booleanButton shows translated enabled and
     * disabled labels.
     */
    private CycleButton.Builder<Boolean> trueFalseButton(boolean initialValue) {
        return CycleButton.<Boolean>m_168894_(value -> Component.m_237113_(Boolean.toString(value)))
                .m_168961_(Boolean.TRUE, Boolean.FALSE).m_168948_(initialValue);
    }

    private CycleButton.Builder<Boolean> booleanButton(boolean initialValue) {
        return CycleButton.<Boolean>m_168894_(value -> Component.m_237115_(value ? "landirect.value.enabled" : "landirect.value.disabled"))
                .m_168961_(Boolean.TRUE, Boolean.FALSE).m_168948_(initialValue);
    }

    /**
     * Silently keeps the last valid value on empty, unparseable or out-of-range text, and never
     * reports an error. validateFields is what sets the error messages. A blank MOTD is not copied
     * either.
     */
    private void saveValidFields() {
        if (portField != null) {
            try {
                // trim and parseInt throw on empty or non-numeric text; the RuntimeException catch
                // covers that failure.
                int value = Integer.parseInt(portField.m_94155_().trim());
                if (value >= MIN_PORT && value <= MAX_PORT) port = value;
            } catch (RuntimeException ignored) {
                // Preserve the previous valid value while the user is still editing a temporarily invalid field.
            }
        }
        if (maxField != null) {
            try {
                int value = Integer.parseInt(maxField.m_94155_().trim());
                if (value >= MIN_PLAYERS && value <= MAX_PLAYERS) maxPlayers = value;
            } catch (RuntimeException ignored) {
                // Preserve the previous valid value while the user is still editing a temporarily invalid field.
            }
        }
        // A whitespace-only MOTD counts as blank and leaves the previous motd in place.
        if (motdField != null && !motdField.m_94155_().isBlank()) motd = motdField.m_94155_();
    }

    /**
     * Returns true without checking anything when the Server tab fields are not built. Values
     * typed earlier were already committed by saveValidFields, so an invalid entry on another tab
     * cannot block publishing. Also updates port, maxPlayers and the MOTD as a side effect,
     * whenever the input is valid.
     */
    private boolean validateFields() {
        // Outside the server tab only the start button's f_93623_ is updated, from publishing
        // alone, and the stored error components are left as they were.
        if (tab != SERVER || portField == null || maxField == null || motdField == null) {
            if (startButton != null) startButton.f_93623_ = !publishing;
            return true;
        }

        boolean valid = true;
        // All three errors are cleared first so that a field fixed since the last call no longer
        // shows its old message.
        portError = null;
        maxPlayersError = null;
        motdError = null;

        String portText = portField.m_94155_().trim();
        if (portText.isEmpty()) {
            portError = Component.m_237115_("landirect.error.port.empty");
            valid = false;
        } else try {
            int value = Integer.parseInt(portText);
            if (value >= MIN_PORT && value <= MAX_PORT) {
                port = value;
            } else {
                // The range error is built with MIN_PORT and MAX_PORT as arguments, so the message
                // matches the bounds the check uses.
                portError = Component.m_237110_("landirect.error.port.range", MIN_PORT, MAX_PORT);
                valid = false;
            }
        } catch (NumberFormatException exception) {
            portError = Component.m_237115_("landirect.error.port.invalid");
            valid = false;
        }

        String maxText = maxField.m_94155_().trim();
        if (maxText.isEmpty()) {
            maxPlayersError = Component.m_237115_("landirect.error.max_players.empty");
            valid = false;
        } else try {
            int value = Integer.parseInt(maxText);
            if (value >= MIN_PLAYERS && value <= MAX_PLAYERS) {
                maxPlayers = value;
            } else {
                maxPlayersError = Component.m_237110_("landirect.error.max_players.range", MIN_PLAYERS, MAX_PLAYERS);
                valid = false;
            }
        } catch (NumberFormatException exception) {
            maxPlayersError = Component.m_237115_("landirect.error.max_players.invalid");
            valid = false;
        }

        if (motdField.m_94155_().isBlank()) {
            motdError = Component.m_237115_("landirect.error.motd.empty");
            valid = false;
        } else {
            motd = motdField.m_94155_();
        }

        // The start button's f_93623_ is true only when all three fields pass and no publish is in
        // progress.
        if (startButton != null) startButton.f_93623_ = valid && !publishing;
        return valid;
    }

    /**
     * Publishes the world with this screen's settings and reports the join address. Any failure,
     * whether the false return or a thrown error, resets publishing so the user can try again.
     */
    private void publish() {
        if (publishing) return;
        publishError = null;
        // Valid values are saved from any tab; full validation runs only on the server tab, since
        // the fields exist only there.
        saveValidFields();
        if (tab == SERVER && !validateFields()) return;

        IntegratedServer server = f_96541_ == null ? null : f_96541_.m_91092_();
        if (server == null) {
            publishError = Component.m_237115_("landirect.error.server_missing");
            return;
        }

        publishing = true;
        // The start button is turned off before any server call so that a second click during the
        // work has no effect.
        if (startButton != null) startButton.f_93623_ = false;
        try {
            // Options are applied to the server before the publish call below, so they are already
            // in place when the world opens.
            WorldAdminListManager.bindAndLoad(server);
            server.m_129985_(onlineMode);
            server.m_129997_(pvp);
            server.m_129989_(motd);
            server.m_6846_().m_6628_(whitelist);
            ((PlayerListAccessor) server.m_6846_()).landirect$setMaxPlayers(maxPlayers);

            // A false result sets the publish error, clears publishing and re-enables the button
            // through validateFields.
            if (!server.m_7386_(gameMode, commands, port)) {
                publishError = Component.m_237115_("landirect.error.publish");
                publishing = false;
                validateFields();
                return;
            }

            // Set the chosen MOTD again once the world is published.
            server.m_129989_(motd);
            server.m_129929_();
            // Settings are stored only after a successful publish, so a failed attempt leaves the
            // stored settings unchanged.
            WorldLanSettingsStore.save(server, new WorldLanSettingsStore.Settings(
                    port, motd, maxPlayers, onlineMode, pvp, whitelist,
                    Boolean.FALSE, Boolean.FALSE, gameMode.m_46405_(), commands));

            // The status is read fresh rather than taken from radmin, which may be up to 750 ms
            // old or never refreshed off the network tab.
            RadminNetworkService.RadminStatus currentRadmin = RadminNetworkService.getStatus();
            Optional<String> ip = currentRadmin.isDetected() && currentRadmin.address() != null
                    ? Optional.of(currentRadmin.address().ip())
                    : LanAddressUtil.findLocalIpv4();
            // The Radmin IP is preferred when detected, then a local IPv4 address, then localhost;
            // for example, with neither found and port 25565 the address is localhost:25565.
            String address = ip.map(value -> value + ":" + port).orElse("localhost:" + port);
            // The same address string is handed to CopyFeedbackState and to the chat copy action
            // below.
            CopyFeedbackState.setCurrentAddress(address);
            MutableComponent copy = Component.m_237115_("landirect.message.copy_button")
                    .m_130938_(style -> style
                            .m_131140_(ChatFormatting.GREEN)
                            .m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, address))
                            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                    Component.m_237115_("landirect.message.copy_hover"))));
            f_96541_.f_91065_.m_93076_().m_93785_(Component.m_237115_("landirect.message.opened")
                    .m_7220_(Component.m_237113_(" ")).m_7220_(copy));
            // A CLOSED Radmin state adds a yellow chat message after the address line, using the
            // status read above.
            if (currentRadmin.state() == RadminNetworkService.State.CLOSED) {
                f_96541_.f_91065_.m_93076_().m_93785_(Component.m_237115_("landirect.message.radmin.closed")
                        .m_130940_(ChatFormatting.YELLOW));
            }
            // m_91152_ is called with null after the chat messages, so on success this screen does
            // not return to parent.
            f_96541_.m_91152_(null);
        } catch (Throwable throwable) {
            LanDirect.LOGGER.error("Could not publish LAN Direct world on Minecraft 1.19.4", throwable);
            publishError = Component.m_237115_("landirect.error.publish");
            publishing = false;
            validateFields();
        }
    }

    /**
     * Returns true only when a read happened and the state differs from before. Example: with the
     * last check at t = 1000, a non-forced call at t = 1500 skips because 500 < 750, while one at
     * t = 1800 reads.
     */
    private boolean refreshRadmin(boolean force) {
        long now = System.currentTimeMillis();
        if (!force && now - lastRadminCheck < 750) return false;
        RadminNetworkService.State previous = radmin.state();
        radmin = RadminNetworkService.getStatus();
        lastRadminCheck = now;
        return previous != radmin.state();
    }

    private void openTutorial(String url) {
        try {
            Util.m_137581_().m_137648_(new URI(url));
        } catch (Exception exception) {
            LanDirect.LOGGER.warn("Could not open LAN Direct Radmin tutorial URL {}", url, exception);
        }
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // m_94120_ is called only on fields that exist, since they are null on the players and
        // network tabs.
        if (portField != null) portField.m_94120_();
        if (maxField != null) maxField.m_94120_();
        if (motdField != null) motdField.m_94120_();
        // Revalidates on every call on the server tab, in addition to the edit responders.
        if (tab == SERVER) validateFields();
        // The network tab is rebuilt only when the state changes, so its tutorial button swaps
        // without rebuilding on every call.
        if (tab == NETWORK && refreshRadmin(false)) rebuild();
    }

    @Override
    public void m_7861_() {
        // The blur chain is closed before the parent method runs, and closeLegacyBlur resets the
        // size sentinels so a later chain is sized again.
        closeLegacyBlur();
        super.m_7861_();
    }

    @Override
    public void m_7379_() {
        // Goes back to the screen given to the constructor rather than closing outright.
        if (f_96541_ != null) f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_86412_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        // Layers are drawn in order: blur, a translucent dark overlay, the widgets from the parent
        // method, the title, the tab underline, the tab text, any publish error, and last the
        // tooltip so it sits on top.
        renderLegacyBlur(partialTick);
        m_93172_(poseStack, 0, 0, f_96543_, f_96544_, 0x16000000);
        super.m_86412_(poseStack, mouseX, mouseY, partialTick);
        m_93215_(poseStack, f_96547_, Component.m_237113_("LAN Direct"), f_96543_ / 2, compact() ? 8 : 14, LABEL);
        drawSelectedTabUnderline(poseStack);

        int left = left();
        int contentWidth = contentWidth();
        if (tab == SERVER) drawServerDescriptions(poseStack, left, contentWidth);
        else if (tab == PLAYERS) drawPlayerDescriptions(poseStack, left, contentWidth);
        else drawNetworkDescriptions(poseStack, left, contentWidth);

        if (publishError != null) {
            // Example: compact mode with f_96544_ at 240 gives bottomY 218, so max(28 + 28, 218 -
            // 14) places the error at 204, just above the buttons.
            m_93215_(poseStack, f_96547_, publishError, f_96543_ / 2, Math.max(tabY() + 28, bottomY() - 14), ERROR);
        }
        drawHelpTooltip(poseStack, mouseX, mouseY);
    }

    private void renderLegacyBlur(float partialTick) {
        // The blur is skipped when f_91073_ is null and after any earlier failure.
        if (f_96541_ == null || f_96541_.f_91073_ == null || legacyBlurUnavailable) return;
        try {
            // The chain is created lazily on the first frame and then reused.
            if (legacyBlur == null) {
                legacyBlur = new PostChain(f_96541_.m_91097_(), f_96541_.m_91098_(),
                        f_96541_.m_91385_(), new ResourceLocation("landirect", "shaders/post/lan_blur.json"));
            }
            int framebufferWidth = f_96541_.m_91268_().m_85441_();
            int framebufferHeight = f_96541_.m_91268_().m_85442_();
            // The chain is sized only when the framebuffer's dimensions differ from the last ones
            // applied, not on every frame.
            if (framebufferWidth != legacyBlurWidth || framebufferHeight != legacyBlurHeight) {
                legacyBlur.m_110025_(framebufferWidth, framebufferHeight);
                legacyBlurWidth = framebufferWidth;
                legacyBlurHeight = framebufferHeight;
            }
            RenderSystem.m_69478_();
            legacyBlur.m_110023_(partialTick);
        } catch (IOException | RuntimeException exception) {
            closeLegacyBlur();
            legacyBlurUnavailable = true;
            LanDirect.LOGGER.warn("Could not initialize LAN Direct's 1.19.4 background blur", exception);
        } finally {
            RenderSystem.m_69461_();
            f_96541_.m_91385_().m_83947_(false);
        }
    }

    /**
     * Safe to call when no chain exists; the sentinels are reset in either case.
     */
    private void closeLegacyBlur() {
        if (legacyBlur != null) {
            legacyBlur.close();
            legacyBlur = null;
        }
        legacyBlurWidth = -1;
        legacyBlurHeight = -1;
    }

    private void drawSelectedTabUnderline(PoseStack poseStack) {
        int contentWidth = contentWidth();
        int left = left();
        int gap = compact() ? 4 : 6;
        int tabWidth = (contentWidth - gap * 2) / 3;
        // Example: tab 2 with 116 px tabs and a 6 px gap gives x = left + 244, with the underline
        // from x + 14 to x + 102, two px tall, 23 px below the tab's top.
        int x = left + tab * (tabWidth + gap);
        int underlineY = tabY() + 23;
        m_93172_(poseStack, x + 14, underlineY, x + tabWidth - 14, underlineY + 2, 0xFFFFFFFF);
    }

    private void drawServerDescriptions(PoseStack poseStack, int left, int contentWidth) {
        int gap = 8;
        int half = (contentWidth - gap) / 2;
        int right = left + half + gap;
        int labelY = compact() ? 58 : 66;
        int firstDescY = compact() ? 90 : 101;
        int motdLabelY = compact() ? 112 : 131;
        int motdDescY = compact() ? 144 : 166;
        int togglesDescY = compact() ? 178 : 214;
        int pvpDescY = compact() ? 209 : 262;

        m_93243_(poseStack, f_96547_, Component.m_237115_("landirect.option.port"), left, labelY, LABEL);
        m_93243_(poseStack, f_96547_, Component.m_237115_("landirect.option.max_players"), right, labelY, LABEL);
        // An error replaces that field's description in the same spot, drawn in ERROR color, so at
        // most one of the two shows per field.
        drawWrapped(poseStack, portError == null ? Component.m_237115_("landirect.desc.port") : portError,
                left, firstDescY, half, portError == null ? TEXT : ERROR);
        drawWrapped(poseStack, maxPlayersError == null ? Component.m_237115_("landirect.desc.max_players") : maxPlayersError,
                right, firstDescY, half, maxPlayersError == null ? TEXT : ERROR);

        m_93243_(poseStack, f_96547_, Component.m_237115_("landirect.option.motd"), left, motdLabelY, LABEL);
        drawWrapped(poseStack, motdError == null ? Component.m_237115_("landirect.desc.motd") : motdError,
                left, motdDescY, contentWidth, motdError == null ? TEXT : ERROR);

        // The online mode text follows the field value, which the toggle's callback updates at
        // once, so it changes as soon as the button is clicked.
        drawWrapped(poseStack, Component.m_237115_(onlineMode ? "landirect.desc.online_mode.true" : "landirect.desc.online_mode.false"),
                left, togglesDescY, half, TEXT);
        drawWrapped(poseStack, Component.m_237115_("landirect.desc.whitelist"), right, togglesDescY, half, TEXT);
        drawWrapped(poseStack, Component.m_237115_("landirect.desc.pvp"), left, pvpDescY, half, TEXT);
    }

    private void drawPlayerDescriptions(PoseStack poseStack, int left, int contentWidth) {
        int gap = 8;
        int half = (contentWidth - gap) / 2;
        int right = left + half + gap;
        int descY = compact() ? 96 : 116;
        drawWrapped(poseStack, Component.m_237115_("landirect.desc.game_mode"), left, descY, half, TEXT);
        drawWrapped(poseStack, Component.m_237115_("landirect.desc.commands"), right, descY, half, TEXT);
    }

    private void drawNetworkDescriptions(PoseStack poseStack, int left, int contentWidth) {
        int titleY = compact() ? 62 : 80;
        int statusY = compact() ? 80 : 100;
        int separatorY = compact() ? 98 : 118;
        int firstSectionY = compact() ? 108 : 136;
        int firstDescY = compact() ? 124 : 154;
        int secondSectionY = compact() ? 150 : 188;
        int secondDescY = compact() ? 166 : 206;

        Component statusValue;
        int statusColor;
        // Each of the three states has its own color: green for DETECTED, yellow for CLOSED, and
        // ERROR for NOT_DETECTED or any other state.
        if (radmin.state() == RadminNetworkService.State.DETECTED) {
            statusValue = Component.m_237115_("landirect.network.radmin.status.detected");
            statusColor = 0xFF55FF55;
        } else if (radmin.state() == RadminNetworkService.State.CLOSED) {
            statusValue = Component.m_237115_("landirect.network.radmin.status.closed");
            statusColor = 0xFFFFFF55;
        } else {
            statusValue = Component.m_237115_("landirect.network.radmin.status.not_detected");
            statusColor = ERROR;
        }

        m_93243_(poseStack, f_96547_, Component.m_237115_("landirect.network.radmin.title"), left, titleY, LABEL);
        Component statusLabel = Component.m_237115_("landirect.network.status");
        m_93243_(poseStack, f_96547_, statusLabel, left, statusY, LABEL);
        // The status value is placed 4 px after the measured width of the label, so it follows the
        // translated label's length.
        m_93243_(poseStack, f_96547_, statusValue, left + f_96547_.m_92852_(statusLabel) + 4, statusY, statusColor);
        m_93172_(poseStack, left, separatorY, left + contentWidth, separatorY + 1, 0x66FFFFFF);

        // The section headers here line up with the tutorial button placed by buildNetwork at the
        // same secondDescY offset.
        if (radmin.state() == RadminNetworkService.State.DETECTED) {
            m_93243_(poseStack, f_96547_, Component.m_237115_("landirect.network.section.address"), left, firstSectionY, LABEL);
            drawWrapped(poseStack, Component.m_237115_("landirect.network.detected.address_desc"), left, firstDescY, contentWidth, TEXT);
            m_93243_(poseStack, f_96547_, Component.m_237115_("landirect.network.section.before_start"), left, secondSectionY, LABEL);
            drawWrapped(poseStack, Component.m_237115_("landirect.network.detected.before_start_desc"), left, secondDescY, contentWidth, TEXT);
        } else if (radmin.state() == RadminNetworkService.State.CLOSED) {
            drawWrapped(poseStack, Component.m_237115_("landirect.network.closed.desc"), left, firstSectionY, contentWidth, TEXT);
            m_93243_(poseStack, f_96547_, Component.m_237115_("landirect.network.section.how_to_play"), left, secondSectionY, LABEL);
        } else {
            drawWrapped(poseStack, Component.m_237115_("landirect.network.not_detected.desc"), left, firstSectionY, contentWidth, TEXT);
            m_93243_(poseStack, f_96547_, Component.m_237115_("landirect.network.section.installation"), left, secondSectionY, LABEL);
        }
    }

    /**
     * Wraps to at least 40 px and draws at most two lines, 10 px apart. Example: a width of 30
     * still wraps at 40, and a third wrapped line is dropped.
     */
    private void drawWrapped(PoseStack poseStack, Component text, int x, int y, int width, int color) {
        List<FormattedCharSequence> lines = f_96547_.m_92923_(text, Math.max(40, width));
        int count = Math.min(lines.size(), 2);
        for (int i = 0; i < count; i++) {
            f_96547_.m_92744_(poseStack, lines.get(i), x, y + i * 10, color);
        }
    }

    private void drawHelpTooltip(PoseStack poseStack, int mouseX, int mouseY) {
        // Help buttons are nulled on each rebuild, so only the current tab's button can trigger a
        // tooltip; the online mode check comes first.
        if (onlineHelpButton != null && onlineHelpButton.m_5953_(mouseX, mouseY)) {
            m_96597_(poseStack, Arrays.asList(new Component[]{
                    Component.m_237115_("landirect.help.online_mode.title").m_130940_(ChatFormatting.WHITE),
                    Component.m_237113_("true").m_130940_(ChatFormatting.GREEN)
                            .m_7220_(Component.m_237113_(" — ").m_130940_(ChatFormatting.GRAY))
                            .m_7220_(Component.m_237115_("landirect.help.online_mode.true").m_130940_(ChatFormatting.WHITE)),
                    Component.m_237113_("false").m_130940_(ChatFormatting.YELLOW)
                            .m_7220_(Component.m_237113_(" — ").m_130940_(ChatFormatting.GRAY))
                            .m_7220_(Component.m_237115_("landirect.help.online_mode.false").m_130940_(ChatFormatting.WHITE))
            }), mouseX, mouseY);
        } else if (commandsHelpButton != null && commandsHelpButton.m_5953_(mouseX, mouseY)) {
            m_96597_(poseStack, Arrays.asList(new Component[]{
                    Component.m_237115_("landirect.help.server_commands.title").m_130940_(ChatFormatting.WHITE),
                    Component.m_237115_("landirect.help.server_commands.summary").m_130940_(ChatFormatting.GRAY),
                    Component.m_237115_("landirect.help.server_commands.use_help").m_130940_(ChatFormatting.GOLD)
            }), mouseX, mouseY);
        }
    }

    /**
     * Binding to port 0 lets the system choose a free port, and the socket is closed by
     * try-with-resources before the number is returned.
     */
    private static int findAvailablePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            socket.setReuseAddress(true);
            int value = socket.getLocalPort();
            // A chosen port below 1024 or an IOException falls back to 25565, so the result always
            // lies in MIN_PORT..MAX_PORT.
            return value >= MIN_PORT && value <= MAX_PORT ? value : 25565;
        } catch (IOException ignored) {
            return 25565;
        }
    }
}
