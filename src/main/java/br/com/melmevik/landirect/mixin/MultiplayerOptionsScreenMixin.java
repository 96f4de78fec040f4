/*
 * Replaces the multiplayer section of the world options screen with a centered bold, underlined
 * title and a single button. Pressing the button opens LanDirectUi2Screen and hands it a newly
 * built WorldOptionsScreen for the same previous screen and level.
 */
package br.com.melmevik.landirect.mixin;

import br.com.melmevik.landirect.client.LanDirectUi2Screen;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.layouts.LayoutSettings;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.WorldOptionsScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(WorldOptionsScreen.class)
public abstract class MultiplayerOptionsScreenMixin extends Screen {
    /**
     * Shadowed fields of the screen; both are read only when the button is pressed, to build the
     * new options screen.
     */
    @Shadow @Final private Screen lastScreen;
    @Shadow @Final private Level level;
    protected MultiplayerOptionsScreenMixin(Component title) { super(title); }

    @Inject(method = "multiplayerOptions", at = @At("HEAD"), cancellable = true)
    private void landirect$replaceMultiplayerBlock(LinearLayout content, IntegratedServer server, CallbackInfo ci) {
        // Cancelling at the head skips every vanilla multiplayer widget; the layout built below is
        // the only content added for this section.
        ci.cancel();
        LinearLayout entry = LinearLayout.vertical().spacing(4);
        entry.addChild(new StringWidget(310, 20, Component.translatable("options.worldOptions.multiplayer.title").withStyle(ChatFormatting.BOLD, ChatFormatting.UNDERLINE), this.font), LayoutSettings::alignHorizontallyCenter);
        entry.addChild(Button.builder(Component.translatable("landirect.world_options.button"), pressButton -> this.minecraft.gui.setScreen(new LanDirectUi2Screen(new WorldOptionsScreen(this.lastScreen, this.level)))).bounds(0, 0, 310, 20).build(), LayoutSettings::alignHorizontallyCenter);
        content.addChild(entry, LayoutSettings::alignHorizontallyCenter);
    }
}
