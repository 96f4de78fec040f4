/*
 * Replaces the vanilla LAN sharing screen's init and render with a three-tab form (SERVER,
 * PLAYERS, NETWORK) for hosting options held in this mixin's fields. On the first init the fields
 * are seeded from the integrated server and then overridden by any settings saved for the world.
 * After that, buildWidgets clears the screen and rebuilds the widgets for the current tab, and
 * render draws the blurred background, the title, the tab underline and each tab's text. The edit
 * boxes fill three error fields, and the start button is enabled only while all three are null.
 * publish applies the settings, publishes, saves, closes the screen, then resolves a share address
 * on a daemon thread that posts chat messages back through client.execute.
 */
package br.com.melmevik.landirect.mixin;

import br.com.melmevik.landirect.LanDirect;
import br.com.melmevik.landirect.client.LanDirectTab;
import br.com.melmevik.landirect.config.WorldAdminListManager;
import br.com.melmevik.landirect.config.WorldLanSettingsStore;
import br.com.melmevik.landirect.mixin.accessor.PlayerListAccessor;
import br.com.melmevik.landirect.network.RadminNetworkService;
import br.com.melmevik.landirect.util.CopyFeedbackState;
import br.com.melmevik.landirect.util.LanAddressUtil;

import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.ShareToLanScreen;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.HttpUtil;
import net.minecraft.world.level.GameType;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ShareToLanScreen.class)
public abstract class ShareToLanScreenMixin extends Screen {
	/**
	 * Inclusive port bounds checked in onPortChanged; ports below 1024 are rejected even though
	 * they fit the five-digit edit box.
	 */
	private static final int LANDIRECT_MIN_PORT = 1024;
	private static final int LANDIRECT_MAX_PORT = 65535;
	private static final int LANDIRECT_MIN_PLAYERS = 1;
	/**
	 * Inclusive bounds for the max players edit box, checked in onMaxPlayersChanged.
	 */
	private static final int LANDIRECT_MAX_PLAYERS = 100;
	/**
	 * Colours are ARGB, so the leading FF makes each one fully opaque.
	 */
	private static final int LANDIRECT_TEXT = 0xFFFFFFFF;
	private static final int LANDIRECT_LABEL = 0xFFFFFFFF;
	private static final int LANDIRECT_ERROR = 0xFFFF5555;
	private static final String LANDIRECT_RADMIN_INSTALL_URL = "https://www.youtube.com/watch?v=o35RCBa1r1Q";
	private static final String LANDIRECT_RADMIN_PLAY_URL = "https://www.youtube.com/watch?v=YGWTUMtMEYE";

	/**
	 * Shadowed target fields: f_169427_, f_96647_ and f_256852_ are the game type, commands flag
	 * and port that publish passes to m_7386_, so this form edits them in place rather than
	 * keeping copies.
	 */
	@Shadow @Final private Screen f_96643_;
	@Shadow private GameType f_169427_;
	@Shadow private boolean f_96647_;
	@Shadow private int f_256852_;
	/**
	 * Holds the port edit box only while the SERVER tab is built; buildWidgets resets it to null
	 * on every rebuild.
	 */
	@Shadow private EditBox f_256803_;

	/**
	 * The selected tab lives in a field, not in the widgets, so it survives every rebuild and
	 * resize.
	 */
	@Unique private LanDirectTab landirect$tab = LanDirectTab.SERVER;
	@Unique private boolean landirect$onlineMode = true;
	@Unique private boolean landirect$pvp = true;
	@Unique private boolean landirect$whitelist = false;
	// Always reset to false here; still saved with the world settings.
	@Unique private boolean landirect$upnp = false;
	/**
	 * Like landirect$upnp, this is reset to false on load and written back unchanged when the
	 * settings are saved.
	 */
	@Unique private boolean landirect$getPublicIp = false;
	@Unique private int landirect$maxPlayers = 8;
	@Unique private String landirect$motd = "Minecraft LAN World";
	/**
	 * Placeholder until init queries RadminNetworkService; the null second argument stands for no
	 * address.
	 */
	@Unique private RadminNetworkService.RadminStatus landirect$radminStatus = new RadminNetworkService.RadminStatus(RadminNetworkService.State.NOT_DETECTED, null);
	/**
	 * Time of the last status query, used by refreshRadminStatus for its 750 ms throttle.
	 */
	@Unique private long landirect$lastRadminCheckMillis = 0L;
	/**
	 * Seeding from the server runs once per screen instance; init can run again for the same
	 * instance, and without this flag those runs would overwrite the user's edits with server
	 * values.
	 */
	@Unique private boolean landirect$initializedFromServer = false;

	/**
	 * A null error means the value is valid; refreshStartButton enables the start button only when
	 * all three are null.
	 */
	@Unique private Component landirect$portError;
	@Unique private Component landirect$maxPlayersError;
	@Unique private Component landirect$motdError;
	/**
	 * Null until the first buildWidgets call, which is why refreshStartButton checks for null
	 * before using it.
	 */
	@Unique private Button landirect$startButton;
	@Unique private EditBox landirect$maxPlayersEdit;
	@Unique private EditBox landirect$motdEdit;

	/**
	 * Post-processing chain for the background, created on the first render, resized when the
	 * window size changes and closed in m_7861_.
	 */
	@Unique private PostChain landirect$legacyBlur;
	/**
	 * Starting at -1 makes the first render always resize the chain, since no real window size
	 * matches.
	 */
	@Unique private int landirect$legacyBlurWidth = -1;
	@Unique private int landirect$legacyBlurHeight = -1;
	/**
	 * Once set, the blur is skipped for the rest of this screen's life.
	 */
	@Unique private boolean landirect$legacyBlurUnavailable = false;

	protected ShareToLanScreenMixin(Component title) { super(title); }

	/**
	 * Cancelling at HEAD skips vanilla init entirely, so every widget on this screen comes from
	 * buildWidgets.
	 */
	@Inject(method = "init", at = @At("HEAD"), cancellable = true)
	private void landirect$rebuildScreen(CallbackInfo ci) {
		ci.cancel();
		// With no server, the form falls back to the field defaults, SURVIVAL and a port from
		// HttpUtil.m_13939_.
		final var server = this.f_96541_ == null ? null : this.f_96541_.m_91092_();
		if (!this.landirect$initializedFromServer) {
			if (server != null) {
				// Server values are read first and saved settings are applied second, so a saved
				// value wins over the server's current one.
				this.f_169427_ = server.m_130008_();
				this.landirect$onlineMode = server.m_129797_();
				this.landirect$pvp = server.m_129799_();
				this.landirect$motd = server.m_129916_();
				// Whitelist and max players are read only when m_6846_ returns a player list;
				// otherwise the field defaults false and 8 remain.
				if (server.m_6846_() != null) {
					this.landirect$whitelist = server.m_6846_().m_11311_();
					this.landirect$maxPlayers = server.m_7418_();
				}
				WorldLanSettingsStore.load(server).ifPresent(settings -> {
					// Port, motd and max players are taken from the saved settings
					// unconditionally; the Boolean options below are nullable and keep the server
					// value when absent.
					this.f_256852_ = settings.port();
					this.landirect$motd = settings.motd();
					this.landirect$maxPlayers = settings.maxPlayers();
					if (settings.onlineMode() != null) this.landirect$onlineMode = settings.onlineMode();
					if (settings.pvp() != null) this.landirect$pvp = settings.pvp();
					if (settings.whitelist() != null) this.landirect$whitelist = settings.whitelist();
					this.landirect$upnp = false;
					this.landirect$getPublicIp = false;
					if (settings.commands() != null) this.f_96647_ = settings.commands();
					// A null or blank saved game mode leaves the game type read from the server
					// unchanged.
					if (settings.gameMode() != null && !settings.gameMode().isBlank()) {
						this.f_169427_ = GameType.m_46402_(settings.gameMode(), this.f_169427_);
					}
				});
			} else if (this.f_169427_ == null) {
				this.f_169427_ = GameType.SURVIVAL;
			}
			// A port that is still zero or negative after seeding is replaced by one from
			// HttpUtil.m_13939_.
			if (this.f_256852_ <= 0) this.f_256852_ = HttpUtil.m_13939_();
			this.landirect$initializedFromServer = true;
		}
		// Port and max players errors are recomputed only when the SERVER tab builds its edit
		// boxes; the motd is revalidated here on every init whatever the tab.
		this.landirect$portError = null;
		this.landirect$maxPlayersError = null;
		this.landirect$onMotdChanged(this.landirect$motd);
		// Every init makes a fresh status query and restarts the throttle window.
		this.landirect$radminStatus = RadminNetworkService.getStatus();
		this.landirect$lastRadminCheckMillis = System.currentTimeMillis();
		this.landirect$buildWidgets();
	}

	/**
	 * Layout switches on f_96544_: at 240 the layout is compact, so tabs sit at y 28 and the
	 * action buttons at 240 - 22 = 218; at 480 they sit at 34 and 436.
	 */
	@Unique private boolean landirect$isCompactLayout() { return this.f_96544_ < 300; }
	@Unique private int landirect$tabY() { return this.landirect$isCompactLayout() ? 28 : 34; }
	@Unique private int landirect$bottomY() { return this.landirect$isCompactLayout() ? this.f_96544_ - 22 : this.f_96544_ - 44; }
	@Unique private int landirect$widgetHeight() { return this.landirect$isCompactLayout() ? 18 : 20; }

	@Unique
	private void landirect$buildWidgets() {
		// Clears all widgets, then drops the references to edit boxes from the old tab so no field
		// keeps pointing at a widget that is no longer on screen.
		this.m_169413_();
		this.f_256803_ = null;
		this.landirect$maxPlayersEdit = null;
		this.landirect$motdEdit = null;

		final int compactScreenMargin = this.landirect$isCompactLayout() ? 12 : 20;
		// Example: with f_96543_ at 427 and a normal layout, contentWidth = min(360, 407) = 360,
		// left = 33, parentWidth = (360 - 12) / 3 = 116, and the tabs start at x 33, 155 and 277.
		final int contentWidth = Math.min(360, this.f_96543_ - compactScreenMargin);
		final int left = (this.f_96543_ - contentWidth) / 2;
		final int parentGap = this.landirect$isCompactLayout() ? 4 : 6;
		final int parentWidth = (contentWidth - parentGap * 2) / 3;
		this.landirect$addTabButton(LanDirectTab.SERVER, left, parentWidth);
		this.landirect$addTabButton(LanDirectTab.PLAYERS, left + parentWidth + parentGap, parentWidth);
		this.landirect$addTabButton(LanDirectTab.NETWORK, left + (parentWidth + parentGap) * 2, parentWidth);

		switch (this.landirect$tab) {
			case SERVER -> this.landirect$buildServerTab(left, contentWidth);
			case PLAYERS -> this.landirect$buildPlayersTab(left, contentWidth);
			case NETWORK -> this.landirect$buildNetworkTab(left, contentWidth);
		}

		final int bottomY = this.landirect$bottomY();
		final int actionGap = 8;
		// Two action buttons split the content width: (360 - 8) / 2 = 176 each, with Cancel at
		// left + 184.
		final int actionWidth = (contentWidth - actionGap) / 2;
		this.landirect$startButton = this.m_142416_(Button.m_253074_(Component.m_237115_("lanServer.start"), button -> this.landirect$publish())
				.m_252987_(left, bottomY, actionWidth, 20)
				.m_253136_());
		// Cancel returns to the screen held in f_96643_ without publishing or saving anything.
		this.m_142416_(Button.m_253074_(Component.m_237115_("gui.cancel"), button -> this.f_96541_.m_91152_(this.f_96643_))
				.m_252987_(left + actionWidth + actionGap, bottomY, actionWidth, 20)
				.m_253136_());
		// Applies the current error state at once, since the start button is created in the
		// enabled state.
		this.landirect$refreshStartButton();
	}

	@Unique
	private void landirect$addTabButton(LanDirectTab tab, int x, int width) {
		Button button = Button.m_253074_(Component.m_237115_(tab.translationKey()), ignored -> this.landirect$switchTab(tab))
				.m_252987_(x, this.landirect$tabY(), width, 20)
				.m_253136_();
		// The selected tab's button is made inactive; render draws an underline under it.
		button.f_93623_ = this.landirect$tab != tab;
		this.m_142416_(button);
	}

	@Unique
	private void landirect$switchTab(LanDirectTab tab) {
		// Clicking the selected tab does nothing; any other tab triggers a full rebuild, and
		// values survive because they are kept in fields rather than widgets.
		if (this.landirect$tab == tab) return;
		this.landirect$tab = tab;
		this.landirect$buildWidgets();
	}

	@Unique
	private void landirect$buildServerTab(int left, int contentWidth) {
		final int columnGap = 8;
		// Two equal columns separated by an 8 px gap; with contentWidth 360 each is 176 wide and
		// the right column starts at left + 184.
		final int column = (contentWidth - columnGap) / 2;
		final int rightColumn = left + column + columnGap;
		final boolean compact = this.landirect$isCompactLayout();
		final int widgetHeight = this.landirect$widgetHeight();

		// These y values pair with the label and description positions in
		// renderServerDescriptions; moving one set means moving the other.
		final int portFieldY = compact ? 69 : 78;
		final int motdFieldY = compact ? 123 : 143;
		final int firstToggleY = compact ? 155 : 191;
		final int pvpY = compact ? 187 : 239;

		this.f_256803_ = new EditBox(this.f_96547_, left, portFieldY, column, widgetHeight, Component.m_237115_("landirect.option.port"));
		// Five digits fit 65535, and the filter accepts only digits or empty text, so a value such
		// as 99999 can be typed and is then rejected by the range check.
		this.f_256803_.m_94199_(5);
		this.f_256803_.m_94144_(Integer.toString(this.f_256852_));
		this.f_256803_.m_94153_(input -> input.isEmpty() || input.chars().allMatch(Character::isDigit));
		this.f_256803_.m_94151_(this::landirect$onPortChanged);
		this.m_142416_(this.f_256803_);
		// The text is set before the responder is attached, so the validator is called explicitly
		// here to compute the error for the loaded port.
		this.landirect$onPortChanged(this.f_256803_.m_94155_());

		this.landirect$maxPlayersEdit = new EditBox(this.f_96547_, rightColumn, portFieldY, column, widgetHeight, Component.m_237115_("landirect.option.max_players"));
		// Three digits allow up to 999; onMaxPlayersChanged then limits the value to 1 through
		// 100.
		this.landirect$maxPlayersEdit.m_94199_(3);
		this.landirect$maxPlayersEdit.m_94144_(Integer.toString(this.landirect$maxPlayers));
		this.landirect$maxPlayersEdit.m_94153_(input -> input.isEmpty() || input.chars().allMatch(Character::isDigit));
		this.landirect$maxPlayersEdit.m_94151_(this::landirect$onMaxPlayersChanged);
		this.m_142416_(this.landirect$maxPlayersEdit);
		this.landirect$onMaxPlayersChanged(this.landirect$maxPlayersEdit.m_94155_());

		this.landirect$motdEdit = new EditBox(this.f_96547_, left, motdFieldY, contentWidth, widgetHeight, Component.m_237115_("landirect.option.motd"));
		this.landirect$motdEdit.m_94199_(100);
		// A null motd is shown as empty text, which onMotdChanged then flags as an error.
		this.landirect$motdEdit.m_94144_(this.landirect$motd == null ? "" : this.landirect$motd);
		this.landirect$motdEdit.m_94151_(this::landirect$onMotdChanged);
		this.m_142416_(this.landirect$motdEdit);
		this.landirect$onMotdChanged(this.landirect$motdEdit.m_94155_());

		final int helpButtonWidth = widgetHeight;
		// The online toggle is shortened to make room for a square help button: with column 176
		// and height 20 it is 152 wide and the help button sits at left + 156.
		final int onlineButtonWidth = column - helpButtonWidth - 4;
		this.m_142416_(this.landirect$trueFalseButton(this.landirect$onlineMode)
				.m_168936_(left, firstToggleY, onlineButtonWidth, widgetHeight,
						Component.m_237113_("Online Mode"), (button, value) -> this.landirect$onlineMode = value));
		// The help button does nothing when pressed and exists only to show its tooltip.
		this.m_142416_(Button.m_253074_(Component.m_237113_("?"), button -> {})
				.m_252987_(left + onlineButtonWidth + 4, firstToggleY, helpButtonWidth, widgetHeight)
				.m_257505_(Tooltip.m_257550_(this.landirect$onlineModeTooltip()))
				.m_253136_());

		this.m_142416_(this.landirect$trueFalseButton(this.landirect$whitelist)
				.m_168936_(rightColumn, firstToggleY, column, widgetHeight,
						Component.m_237115_("landirect.option.whitelist"), (button, value) -> this.landirect$whitelist = value));
		this.m_142416_(this.landirect$trueFalseButton(this.landirect$pvp)
				.m_168936_(left, pvpY, column, widgetHeight,
						Component.m_237113_("PvP"), (button, value) -> this.landirect$pvp = value));
	}

	@Unique
	private void landirect$buildPlayersTab(int left, int contentWidth) {
		final int columnGap = 8;
		final int column = (contentWidth - columnGap) / 2;
		final int rightColumn = left + column + columnGap;
		final int buttonY = this.landirect$isCompactLayout() ? 72 : 92;
		final int widgetHeight = this.landirect$widgetHeight();

		// Cycles through every GameType value, labelled with m_151500_, and writes the chosen
		// value straight into f_169427_.
		this.m_142416_(CycleButton.m_168894_(GameType::m_151500_)
				.m_168961_(GameType.values())
				.m_168948_(this.f_169427_)
				.m_168936_(left, buttonY, column, widgetHeight,
						Component.m_237115_("landirect.option.game_mode"), (button, value) -> this.f_169427_ = value));
		final int helpButtonWidth = widgetHeight;
		final int commandButtonWidth = column - helpButtonWidth - 4;
		// The commands toggle writes into f_96647_, which publish passes to m_7386_; it uses the
		// enabled and disabled labels rather than true and false.
		this.m_142416_(this.landirect$booleanButton(this.f_96647_)
				.m_168936_(rightColumn, buttonY, commandButtonWidth, widgetHeight,
						Component.m_237115_("landirect.option.commands"), (button, value) -> this.f_96647_ = value));
		this.m_142416_(Button.m_253074_(Component.m_237113_("?"), button -> {})
				.m_252987_(rightColumn + commandButtonWidth + 4, buttonY, helpButtonWidth, widgetHeight)
				.m_257505_(Tooltip.m_257550_(this.landirect$serverCommandsTooltip()))
				.m_253136_());
	}

	@Unique
	private void landirect$buildNetworkTab(int left, int contentWidth) {
		// Forces a fresh status query so the button chosen below matches the current state; this
		// tab is rebuilt only on tab switches and init.
		this.landirect$refreshRadminStatus(true);
		final int actionY = this.landirect$isCompactLayout() ? 166 : 206;
		final int actionHeight = this.landirect$widgetHeight();
		// Only the CLOSED and NOT_DETECTED states get a tutorial button; DETECTED adds no widget
		// here.
		if (this.landirect$radminStatus.state() == RadminNetworkService.State.CLOSED) {
			this.m_142416_(Button.m_253074_(Component.m_237115_("landirect.network.link.how_to_play"),
							button -> this.landirect$openTutorial(LANDIRECT_RADMIN_PLAY_URL))
					.m_252987_(left, actionY, contentWidth, actionHeight)
					.m_253136_());
		} else if (this.landirect$radminStatus.state() == RadminNetworkService.State.NOT_DETECTED) {
			this.m_142416_(Button.m_253074_(Component.m_237115_("landirect.network.link.install_radmin"),
							button -> this.landirect$openTutorial(LANDIRECT_RADMIN_INSTALL_URL))
					.m_252987_(left, actionY, contentWidth, actionHeight)
					.m_253136_());
		}
	}

	/**
	 * Cancelling skips vanilla drawing. The order is blur, dim, widgets, then text, so the labels
	 * and descriptions are drawn on top of the widgets.
	 */
	@Inject(method = "render", at = @At("HEAD"), cancellable = true)
	private void landirect$render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
		ci.cancel();
		// Blur the world behind the screen, then dim it slightly.
		this.landirect$renderLegacyBlur(partialTick);
		// A dim overlay with low alpha (0x16) over the whole screen, drawn after the blur.
		guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x16000000);
		// Calling the superclass render draws the widgets without the vanilla screen's own labels,
		// which the cancel skipped.
		super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
		guiGraphics.m_280653_(this.f_96547_, Component.m_237113_("LAN Direct"), this.f_96543_ / 2, this.landirect$isCompactLayout() ? 8 : 14, LANDIRECT_TEXT);
		this.landirect$renderSelectedTabUnderline(guiGraphics);

		// This repeats the geometry from buildWidgets; the two must stay identical or the text
		// will not line up with the widgets.
		final int compactScreenMargin = this.landirect$isCompactLayout() ? 12 : 20;
		final int contentWidth = Math.min(360, this.f_96543_ - compactScreenMargin);
		final int left = (this.f_96543_ - contentWidth) / 2;
		switch (this.landirect$tab) {
			case SERVER -> this.landirect$renderServerDescriptions(guiGraphics, left, contentWidth);
			case PLAYERS -> this.landirect$renderPlayerDescriptions(guiGraphics, left, contentWidth);
			case NETWORK -> this.landirect$renderNetworkDescriptions(guiGraphics, left, contentWidth);
		}
	}

	@Unique
	private void landirect$renderLegacyBlur(float partialTick) {
		// Does nothing when f_91073_ is null or after an earlier failure, so the blur is never
		// retried for this screen.
		if (this.f_96541_ == null || this.f_96541_.f_91073_ == null || this.landirect$legacyBlurUnavailable) return;
		try {
			// The chain is built lazily from the mod's lan_blur.json resource; a load failure
			// lands in the catch below.
			if (this.landirect$legacyBlur == null) {
				this.landirect$legacyBlur = new PostChain(
						this.f_96541_.m_91097_(),
						this.f_96541_.m_91098_(),
						this.f_96541_.m_91385_(),
						new ResourceLocation("landirect", "shaders/post/lan_blur.json"));
			}

			int width = this.f_96541_.m_91268_().m_85441_();
			int height = this.f_96541_.m_91268_().m_85442_();
			// The chain is resized only when the window size changes, not on every frame.
			if (width != this.landirect$legacyBlurWidth || height != this.landirect$legacyBlurHeight) {
				this.landirect$legacyBlur.m_110025_(width, height);
				this.landirect$legacyBlurWidth = width;
				this.landirect$legacyBlurHeight = height;
			}
			RenderSystem.enableBlend();
			this.landirect$legacyBlur.m_110023_(partialTick);
		} catch (IOException | RuntimeException exception) {
			// After a failure the blur stays disabled for this screen.
			this.landirect$closeLegacyBlur();
			this.landirect$legacyBlurUnavailable = true;
			LanDirect.LOGGER.warn("Could not initialize LAN Direct's legacy 1.20.1 background blur", exception);
		} finally {
			// Runs on success and failure alike, so blending is disabled and m_83947_(false) is
			// called on m_91385_ even when the chain throws.
			RenderSystem.disableBlend();
			this.f_96541_.m_91385_().m_83947_(false);
		}
	}

	@Unique
	private void landirect$closeLegacyBlur() {
		// Resetting the sizes to -1 makes sure a chain created later is resized on its first
		// frame.
		if (this.landirect$legacyBlur != null) {
			this.landirect$legacyBlur.close();
			this.landirect$legacyBlur = null;
		}
		this.landirect$legacyBlurWidth = -1;
		this.landirect$legacyBlurHeight = -1;
	}

	@Override
	public void m_7861_() {
		this.landirect$closeLegacyBlur();
		super.m_7861_();
	}

	@Unique
	private void landirect$renderSelectedTabUnderline(GuiGraphics guiGraphics) {
		final int compactScreenMargin = this.landirect$isCompactLayout() ? 12 : 20;
		final int contentWidth = Math.min(360, this.f_96543_ - compactScreenMargin);
		final int left = (this.f_96543_ - contentWidth) / 2;
		final int parentGap = this.landirect$isCompactLayout() ? 4 : 6;
		final int parentWidth = (contentWidth - parentGap * 2) / 3;
		// Relies on LanDirectTab's ordinal order matching the left-to-right button order. Example:
		// PLAYERS has index 1, so x = 33 + 122 = 155 and the 2 px bar spans 169 to 257 at y 34 +
		// 23 = 57.
		final int index = this.landirect$tab.ordinal();
		final int x = left + index * (parentWidth + parentGap);
		final int y = this.landirect$tabY() + 23;
		guiGraphics.m_280509_(x + 14, y, x + parentWidth - 14, y + 2, LANDIRECT_TEXT);
	}

	@Unique
	private void landirect$renderServerDescriptions(GuiGraphics guiGraphics, int left, int contentWidth) {
		final int columnGap = 8;
		final int column = (contentWidth - columnGap) / 2;
		final int rightColumn = left + column + columnGap;
		final boolean compact = this.landirect$isCompactLayout();
		// Labels sit 12 px above their fields (port field at 78, label at 66) and descriptions sit
		// just below them.
		final int portLabelY = compact ? 58 : 66;
		final int portDescriptionY = compact ? 90 : 101;
		final int motdLabelY = compact ? 112 : 131;
		final int motdDescriptionY = compact ? 144 : 166;
		final int toggleDescriptionY = compact ? 176 : 214;
		final int pvpDescriptionY = compact ? 207 : 262;

		guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("landirect.option.port"), left, portLabelY, LANDIRECT_LABEL, true);
		guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("landirect.option.max_players"), rightColumn, portLabelY, LANDIRECT_LABEL, true);
		// While an error is set it replaces the description in red, in the same spot.
		if (this.landirect$portError != null) this.landirect$drawWrapped(guiGraphics, this.landirect$portError, left, portDescriptionY, column, LANDIRECT_ERROR);
		else this.landirect$drawWrapped(guiGraphics, Component.m_237115_("landirect.desc.port"), left, portDescriptionY, column, LANDIRECT_TEXT);
		if (this.landirect$maxPlayersError != null) this.landirect$drawWrapped(guiGraphics, this.landirect$maxPlayersError, rightColumn, portDescriptionY, column, LANDIRECT_ERROR);
		else this.landirect$drawWrapped(guiGraphics, Component.m_237115_("landirect.desc.max_players"), rightColumn, portDescriptionY, column, LANDIRECT_TEXT);

		guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("landirect.option.motd"), left, motdLabelY, LANDIRECT_LABEL, true);
		this.landirect$drawWrapped(guiGraphics, this.landirect$motdError == null ? Component.m_237115_("landirect.desc.motd") : this.landirect$motdError,
				left, motdDescriptionY, contentWidth, this.landirect$motdError == null ? LANDIRECT_TEXT : LANDIRECT_ERROR);
		// Read on every frame, so the description follows the toggle as soon as it is clicked.
		final Component onlineDescription = this.landirect$onlineMode ? Component.m_237115_("landirect.desc.online_mode.true") : Component.m_237115_("landirect.desc.online_mode.false");
		this.landirect$drawWrapped(guiGraphics, onlineDescription, left, toggleDescriptionY, column, LANDIRECT_TEXT);
		this.landirect$drawWrapped(guiGraphics, Component.m_237115_("landirect.desc.whitelist"), rightColumn, toggleDescriptionY, column, LANDIRECT_TEXT);
		this.landirect$drawWrapped(guiGraphics, Component.m_237115_("landirect.desc.pvp"), left, pvpDescriptionY, column, LANDIRECT_TEXT);
	}

	@Unique
	private void landirect$renderPlayerDescriptions(GuiGraphics guiGraphics, int left, int contentWidth) {
		final int columnGap = 8;
		final int column = (contentWidth - columnGap) / 2;
		final int rightColumn = left + column + columnGap;
		final int descriptionY = this.landirect$isCompactLayout() ? 94 : 116;
		this.landirect$drawWrapped(guiGraphics, Component.m_237115_("landirect.desc.game_mode"), left, descriptionY, column, LANDIRECT_TEXT);
		this.landirect$drawWrapped(guiGraphics, Component.m_237115_("landirect.desc.commands"), rightColumn, descriptionY, column, LANDIRECT_TEXT);
	}

	@Unique
	private void landirect$renderNetworkDescriptions(GuiGraphics guiGraphics, int left, int contentWidth) {
		// Throttled refresh: the status text can change while the tab is open, but the tutorial
		// button chosen in buildNetworkTab stays until the next rebuild.
		this.landirect$refreshRadminStatus(false);
		final boolean compact = this.landirect$isCompactLayout();
		final int titleY = compact ? 62 : 80;
		final int detailsY = compact ? 80 : 100;
		final int dividerY = compact ? 98 : 118;
		final int primarySectionTop = compact ? 108 : 136;
		final int primaryDescriptionTop = compact ? 124 : 154;
		final int secondarySectionTop = compact ? 150 : 188;
		final int secondaryDescriptionTop = compact ? 166 : 206;
		final Component state;
		final int stateColor;
		// The default branch covers NOT_DETECTED and any other state the service may return.
		switch (this.landirect$radminStatus.state()) {
			case DETECTED -> {
				state = Component.m_237115_("landirect.network.radmin.status.detected");
				stateColor = 0xFF55FF55;
			}
			case CLOSED -> {
				state = Component.m_237115_("landirect.network.radmin.status.closed");
				stateColor = 0xFFFFFF55;
			}
			default -> {
				state = Component.m_237115_("landirect.network.radmin.status.not_detected");
				stateColor = 0xFFFF5555;
			}
		}

		guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("landirect.network.radmin.title"), left, titleY, LANDIRECT_LABEL, true);
		final Component statusLabel = Component.m_237115_("landirect.network.status");
		guiGraphics.m_280614_(this.f_96547_, statusLabel, left, detailsY, LANDIRECT_LABEL, true);
		// The coloured state is drawn just after the label's measured width plus 4 px, so it
		// follows the label whatever its translated length.
		final int stateX = left + this.f_96547_.m_92852_(statusLabel) + 4;
		guiGraphics.m_280614_(this.f_96547_, state, stateX, detailsY, stateColor, true);
		guiGraphics.m_280509_(left, dividerY, left + contentWidth, dividerY + 1, 0x66FFFFFF);

		switch (this.landirect$radminStatus.state()) {
			case DETECTED -> {
				guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("landirect.network.section.address"), left, primarySectionTop, LANDIRECT_LABEL, true);
				this.landirect$drawWrapped(guiGraphics, Component.m_237115_("landirect.network.detected.address_desc"), left, primaryDescriptionTop, contentWidth, LANDIRECT_TEXT);
				guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("landirect.network.section.before_start"), left, secondarySectionTop, LANDIRECT_LABEL, true);
				this.landirect$drawWrapped(guiGraphics, Component.m_237115_("landirect.network.detected.before_start_desc"), left, secondaryDescriptionTop, contentWidth, LANDIRECT_TEXT);
			}
			case CLOSED -> {
				this.landirect$drawWrapped(guiGraphics, Component.m_237115_("landirect.network.closed.desc"), left, primarySectionTop, contentWidth, LANDIRECT_TEXT);
				guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("landirect.network.section.how_to_play"), left, secondarySectionTop, LANDIRECT_LABEL, true);
			}
			default -> {
				this.landirect$drawWrapped(guiGraphics, Component.m_237115_("landirect.network.not_detected.desc"), left, primarySectionTop, contentWidth, LANDIRECT_TEXT);
				guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("landirect.network.section.installation"), left, secondarySectionTop, LANDIRECT_LABEL, true);
			}
		}
	}

	@Unique
	private void landirect$refreshRadminStatus(boolean force) {
		long now = System.currentTimeMillis();
		// Without force, queries are at least 750 ms apart: after a check at 1000, a frame at 1500
		// reuses the old status and a frame at 1750 queries again.
		if (!force && now - this.landirect$lastRadminCheckMillis < 750L) return;
		this.landirect$radminStatus = RadminNetworkService.getStatus();
		this.landirect$lastRadminCheckMillis = now;
	}

	@Unique
	private void landirect$drawWrapped(GuiGraphics guiGraphics, Component text, int x, int y, int width, int color) {
		// Wraps to at least 40 px and draws only the first two lines, 10 px apart; any further
		// wrapped text is not shown.
		final List<FormattedCharSequence> lines = this.f_96547_.m_92923_(text, Math.max(40, width));
		for (int i = 0, limit = Math.min(lines.size(), 2); i < limit; i++) {
			guiGraphics.m_280649_(this.f_96547_, lines.get(i), x, y + i * 10, color, true);
		}
	}

	@Unique
	private Component landirect$onlineModeTooltip() {
		// The literal newline components split the tooltip into a title line plus one line for
		// each value.
		return Component.m_237119_()
				.m_7220_(Component.m_237115_("landirect.help.online_mode.title").m_130940_(ChatFormatting.WHITE))
				.m_7220_(Component.m_237113_("\n"))
				.m_7220_(Component.m_237113_("true").m_130940_(ChatFormatting.GREEN))
				.m_7220_(Component.m_237113_(" — ").m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237115_("landirect.help.online_mode.true").m_130940_(ChatFormatting.WHITE))
				.m_7220_(Component.m_237113_("\n"))
				.m_7220_(Component.m_237113_("false").m_130940_(ChatFormatting.YELLOW))
				.m_7220_(Component.m_237113_(" — ").m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237115_("landirect.help.online_mode.false").m_130940_(ChatFormatting.WHITE));
	}

	@Unique
	private Component landirect$serverCommandsTooltip() {
		return Component.m_237119_()
				.m_7220_(Component.m_237115_("landirect.help.server_commands.title").m_130940_(ChatFormatting.WHITE))
				.m_7220_(Component.m_237113_("\n"))
				.m_7220_(Component.m_237115_("landirect.help.server_commands.summary").m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_("\n"))
				.m_7220_(Component.m_237115_("landirect.help.server_commands.use_help").m_130940_(ChatFormatting.GOLD));
	}

	@Unique
	private CycleButton.Builder<Boolean> landirect$trueFalseButton(boolean initialValue) {
		// Shows the literal words true and false; TRUE is listed first, which sets the cycle
		// order.
		return CycleButton.m_168894_(value -> Component.m_237113_(Boolean.toString(value)))
				.m_168961_(Boolean.TRUE, Boolean.FALSE)
				.m_168948_(initialValue);
	}

	/** Uses localized enabled/disabled labels rather than Java's true/false. */
	@Unique
	private CycleButton.Builder<Boolean> landirect$booleanButton(boolean initialValue) {
		return CycleButton.m_168894_(value -> Component.m_237115_(value ? "landirect.value.enabled" : "landirect.value.disabled"))
				.m_168961_(Boolean.TRUE, Boolean.FALSE)
				.m_168948_(initialValue);
	}

	/**
	 * Checks run in order: blank, parse, range, then availability via HttpUtil.m_257796_. Only a
	 * value that passes all of them is written to f_256852_, so the field keeps the last good
	 * port; for example 80 fails the range check and leaves the earlier port in place.
	 */
	@Unique private void landirect$onPortChanged(String value) {
		if (value.isBlank()) this.landirect$portError = Component.m_237115_("landirect.error.port.empty");
		else try {
			int parsed = Integer.parseInt(value);
			if (parsed < LANDIRECT_MIN_PORT || parsed > LANDIRECT_MAX_PORT) this.landirect$portError = Component.m_237110_("landirect.error.port.range", LANDIRECT_MIN_PORT, LANDIRECT_MAX_PORT);
			else if (!HttpUtil.m_257796_(parsed)) this.landirect$portError = Component.m_237115_("landirect.error.port.unavailable");
			else { this.f_256852_ = parsed; this.landirect$portError = null; }
		} catch (NumberFormatException ignored) { this.landirect$portError = Component.m_237115_("landirect.error.port.invalid"); }
		this.landirect$refreshStartButton();
	}

	/**
	 * Same pattern as the port check without the availability step: 0 or 150 sets a range error
	 * and keeps the previous landirect$maxPlayers.
	 */
	@Unique private void landirect$onMaxPlayersChanged(String value) {
		if (value.isBlank()) this.landirect$maxPlayersError = Component.m_237115_("landirect.error.max_players.empty");
		else try {
			int parsed = Integer.parseInt(value);
			if (parsed < LANDIRECT_MIN_PLAYERS || parsed > LANDIRECT_MAX_PLAYERS) this.landirect$maxPlayersError = Component.m_237110_("landirect.error.max_players.range", LANDIRECT_MIN_PLAYERS, LANDIRECT_MAX_PLAYERS);
			else { this.landirect$maxPlayers = parsed; this.landirect$maxPlayersError = null; }
		} catch (NumberFormatException ignored) { this.landirect$maxPlayersError = Component.m_237115_("landirect.error.max_players.invalid"); }
		this.landirect$refreshStartButton();
	}

	@Unique private void landirect$onMotdChanged(String value) {
		// Null becomes empty, and text made only of spaces counts as blank and sets the error.
		this.landirect$motd = value == null ? "" : value;
		this.landirect$motdError = this.landirect$motd.isBlank() ? Component.m_237115_("landirect.error.motd.empty") : null;
		this.landirect$refreshStartButton();
	}

	@Unique private void landirect$refreshStartButton() {
		// Any single error disables the start button; it becomes active only when all three are
		// null.
		if (this.landirect$startButton != null) this.landirect$startButton.f_93623_ = this.landirect$portError == null && this.landirect$maxPlayersError == null && this.landirect$motdError == null;
	}

	@Unique
	private void landirect$publish() {
		if (this.f_96541_ == null) return;
		final var server = this.f_96541_.m_91092_();
		if (server == null) {
			this.landirect$showClientMessage(Component.m_237115_("landirect.error.server_missing"));
			return;
		}
		// The errors are checked again at press time; if any is set, the user is sent to the
		// SERVER tab, where the errors are displayed, and nothing is published.
		if (this.landirect$portError != null || this.landirect$maxPlayersError != null || this.landirect$motdError != null) {
			this.landirect$tab = LanDirectTab.SERVER;
			this.landirect$buildWidgets();
			return;
		}

		// Apply the chosen settings before publishing.
		server.m_129985_(this.landirect$onlineMode);
		server.m_129997_(this.landirect$pvp);
		server.m_129989_(this.landirect$motd == null ? "" : this.landirect$motd);
		// Runs before the whitelist flag and max players are set on the player list.
		WorldAdminListManager.bindAndLoad(server);
		server.m_6846_().m_6628_(this.landirect$whitelist);
		((PlayerListAccessor) server.m_6846_()).landirect$setMaxPlayers(this.landirect$maxPlayers);

		// If m_7386_ returns false, nothing is saved and the screen stays open with an error in
		// chat.
		boolean published = server.m_7386_(this.f_169427_, this.f_96647_, this.f_256852_);
		if (!published) {
			this.landirect$showClientMessage(Component.m_237115_("landirect.error.publish"));
			return;
		}

		// The motd is set again after a successful publish; onMotdChanged has already made it
		// non-null.
		server.m_129989_(this.landirect$motd);
		server.m_129929_();
		// Persist only after a successful publish.
		WorldLanSettingsStore.save(server, new WorldLanSettingsStore.Settings(
				this.f_256852_,
				this.landirect$motd == null ? "" : this.landirect$motd,
				this.landirect$maxPlayers,
				this.landirect$onlineMode,
				this.landirect$pvp,
				this.landirect$whitelist,
				this.landirect$upnp,
				this.landirect$getPublicIp,
				this.f_169427_ == null ? "" : this.f_169427_.m_46405_(),
				this.f_96647_));
		// The client and port are copied into locals so the background thread works from fixed
		// values after the screen has closed.
		final Minecraft client = this.f_96541_;
		final int publishedPort = this.f_256852_;
		this.landirect$showClientMessage(Component.m_237115_("landirect.message.opened"));
		// Close the screen; the share address is resolved on a background thread.
		this.f_96541_.m_91152_(null);
		// A daemon thread, so a slow address lookup cannot keep the JVM alive at shutdown.
		final Thread networkThread = new Thread(() -> this.landirect$prepareShareAddress(client, publishedPort), "LAN Direct - Network");
		networkThread.setDaemon(true);
		networkThread.start();
	}

	@Unique
	private void landirect$prepareShareAddress(Minecraft client, int publishedPort) {
		RadminNetworkService.RadminStatus status = RadminNetworkService.getStatus();
		// Uses the service's address only when it reports open and has an address; otherwise a
		// local IPv4 is used, and with neither, port 25565 gives localhost:25565.
		Optional<String> selectedIp = status.isOpen() && status.address() != null
				? Optional.of(status.address().ip())
				: LanAddressUtil.findLocalIpv4();
		String address = selectedIp.map(ip -> ip + ":" + publishedPort).orElse("localhost:" + publishedPort);
		// Chat messages are sent from the client thread through execute; the closed notice is
		// added only when the status was not open.
		client.execute(() -> {
			this.landirect$showCopyAddressMessage(address);
			if (!status.isOpen()) {
				this.landirect$showClientMessage(Component.m_237115_("landirect.message.radmin.closed"));
			}
		});
	}

	@Unique
	private void landirect$openTutorial(String url) {
		try {
			// Any failure, including a malformed URI, is logged and not rethrown, so a bad link
			// leaves the screen working.
			Util.m_137581_().m_137648_(new URI(url));
		} catch (Exception exception) {
			LanDirect.LOGGER.warn("Could not open LAN Direct Radmin tutorial URL {}", url, exception);
		}
	}



	@Unique
	private void landirect$showCopyAddressMessage(String address) {
		// The address is recorded in CopyFeedbackState before the chat message is built.
		CopyFeedbackState.setCurrentAddress(address);
		// Clicking the green label copies the address to the clipboard, and hovering over it shows
		// a hint.
		MutableComponent copyButton = Component.m_237115_("landirect.message.copy_button")
				.m_130938_(style -> style
						.m_131140_(net.minecraft.ChatFormatting.GREEN)
						.m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, address))
						.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237115_("landirect.message.copy_hover"))));
		MutableComponent message = Component.m_237115_("landirect.message.address").m_7220_(copyButton);
		this.landirect$showClientMessage(message);
	}

	@Unique
	private void landirect$showClientMessage(Component message) {
		// Messages are dropped without any error when the client or its f_91065_ is null.
		if (this.f_96541_ != null && this.f_96541_.f_91065_ != null) this.f_96541_.f_91065_.m_93076_().m_93785_(message);
	}
}
