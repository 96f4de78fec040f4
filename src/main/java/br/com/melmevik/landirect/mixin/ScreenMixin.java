/*
 * Runs after Screen.handleComponentClicked returns. When a copy-to-clipboard click succeeds and
 * CopyFeedbackState.matches accepts the copied value, it shows a green translated success message
 * in the overlay.
 */
package br.com.melmevik.landirect.mixin;

import br.com.melmevik.landirect.util.CopyFeedbackState;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Screen.class)
public abstract class ScreenMixin {
    @Inject(method = "handleComponentClicked", at = @At("RETURN"))
    private void landirect$showCopyFeedback(Style style, CallbackInfoReturnable<Boolean> cir) {
        // This only continues when the original method returned true and a style is present. A
        // null return value also fails the equals check.
        if (!Boolean.TRUE.equals(cir.getReturnValue()) || style == null) {
            return;
        }

        ClickEvent clickEvent = style.getClickEvent();
        // Other click actions, and copied text that the state does not match, get no feedback.
        if (!(clickEvent instanceof ClickEvent.CopyToClipboard copyEvent)
                || !CopyFeedbackState.matches(copyEvent.value())) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        // Guarded so that no message is shown while the client has no GUI instance.
        if (minecraft.gui != null) {
            minecraft.gui.setOverlayMessage(
                    Component.translatable("landirect.message.copy_success").withStyle(ChatFormatting.GREEN),
                    false
            );
        }
    }
}
