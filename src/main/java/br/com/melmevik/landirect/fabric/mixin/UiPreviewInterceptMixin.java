/*
 * Hooks the start of class_310's setScreen so that a request to show a class_436 is replaced: the
 * screen held in field_1755 is wrapped in a new LanDirectUi2Screen, which goes to method_1507
 * instead, and the original call is cancelled.
 */
package br.com.melmevik.landirect.fabric.mixin;

import br.com.melmevik.landirect.fabric.ui2.LanDirectUi2Screen;

import net.minecraft.class_310;
import net.minecraft.class_436;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public abstract class UiPreviewInterceptMixin {
    @Inject(method = "setScreen", at = @At("HEAD"), cancellable = true)
    private void landirect$openUi2Preview(class_437 requested, CallbackInfo ci) {
        // Any other screen, and null, falls through to the normal setScreen.
        if (!(requested instanceof class_436)) {
            return;
        }
        class_310 minecraft = (class_310) (Object) this;
        // Read before method_1507 runs, so the replacement gets the screen that was open at the
        // time of the request.
        class_437 previous = minecraft.field_1755;
        minecraft.method_1507(new LanDirectUi2Screen(previous));
        ci.cancel();
    }
}
