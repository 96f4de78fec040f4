/*
 * Client-side Forge handlers that replace the vanilla share-to-LAN screen with LanDirectUi2Screen
 * and confirm chat copy clicks. A left click in chat on a copy-to-clipboard style whose text
 * passes CopyFeedbackState.matches is queued there. At the end of each client tick, the pending
 * text is compared with the clipboard: a match shows a green success message and clears the state,
 * otherwise the wait counts down.
 */
package br.com.melmevik.landirect.client;

import br.com.melmevik.landirect.client.ui2.LanDirectUi2Screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.ChatScreen;
import net.minecraft.client.gui.screen.ShareToLanScreen;
import net.minecraft.util.text.Style;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraft.util.text.event.ClickEvent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.GuiOpenEvent;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "landirect", value = Dist.CLIENT)
public final class ClientEvents {

    private ClientEvents() {}

    @SubscribeEvent
    public static void onGuiOpen(final GuiOpenEvent event) {
        // The second test leaves a screen that is already a LanDirectUi2Screen alone, so the
        // substitution happens once.
        if (event.getGui() instanceof ShareToLanScreen
                && !(event.getGui() instanceof LanDirectUi2Screen)) {
            event.setGui(new LanDirectUi2Screen(Minecraft.func_71410_x().field_71462_r));
        }
    }

    @SubscribeEvent
    public static void onMouseClicked(final GuiScreenEvent.MouseClickedEvent.Pre event) {
        // Only button 0 (the left button) on the chat screen is considered.
        if (!(event.getGui() instanceof ChatScreen) || event.getButton() != 0) {
            return;
        }

        final Minecraft mc = Minecraft.func_71410_x();
        // Without this object, there is no chat to query for the clicked style.
        if (mc.field_71456_v == null) {
            return;
        }

        final Style style = mc.field_71456_v.func_146158_b()
                .func_238494_b_(event.getMouseX(), event.getMouseY());

        if (style != null && style.func_150235_h() != null) {
            final ClickEvent click = style.func_150235_h();

            if (click.func_150669_a() != ClickEvent.Action.COPY_TO_CLIPBOARD) {
                return;
            }

            // Clicks that copy unrelated text produce no feedback.
            if (!CopyFeedbackState.matches(click.func_150668_b())) {
                return;
            }

            CopyFeedbackState.queue(click.func_150668_b());
        }
    }

    @SubscribeEvent
    public static void onClientTick(final TickEvent.ClientTickEvent event) {
        // Acting only in the END phase runs the check once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        final String pending = CopyFeedbackState.pending();
        if (pending == null) {
            return;
        }

        final Minecraft mc = Minecraft.func_71410_x();

        // Só confirma quando o clipboard já contém o endereço copiado.
        if (mc.field_195559_v != null && pending.equals(mc.field_195559_v.func_197965_a())) {
            if (mc.field_71456_v != null) {
                mc.field_71456_v.func_175188_a(
                        new TranslationTextComponent("landirect.message.copy_success")
                                .func_240699_a_(TextFormatting.GREEN),
                        false
                );
            }
            // Clearing stops the success message from repeating on the next tick.
            CopyFeedbackState.clearPending();
            return;
        }

        // queue sets four ticks, so after four ticks without a clipboard match the pending address
        // is dropped: 4→3→2→1→0.
        CopyFeedbackState.tickDown();
    }
}
