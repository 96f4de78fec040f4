/*
 * Hooks the start of Minecraft's setScreen so that any request to show the vanilla
 * ShareToLanScreen opens LanDirectUi2Screen instead. The new screen receives the value held in
 * f_91080_ before the switch.
 */
package br.com.melmevik.landirect.forge.mixin;

import br.com.melmevik.landirect.forge.ui2.LanDirectUi2Screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.ShareToLanScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Replaces the vanilla "Open to LAN" screen with the LAN Direct UI 2.0 screen. */
@Mixin(Minecraft.class)
public abstract class ForgeUi2InterceptMixin {
    @Inject(method = "setScreen", at = @At("HEAD"), cancellable = true)
    private void landirect$openForgeUi2(Screen requested, CallbackInfo ci) {
        // Every other screen passes through untouched, including the replacement if it comes back
        // through this hook.
        if (!(requested instanceof ShareToLanScreen)) return;

        Minecraft client = (Minecraft) (Object) this;
        Screen previous = client.f_91080_;
        client.m_91152_(new LanDirectUi2Screen(previous));
        // Cancelling stops the original call from also showing the vanilla screen.
        ci.cancel();
    }
}
