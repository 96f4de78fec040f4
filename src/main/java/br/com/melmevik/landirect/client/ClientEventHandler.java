/*
 * Swaps the vanilla LAN-sharing screen for GuiLanDirect as it opens, handing over the screen the
 * vanilla one would go back to.
 */
package br.com.melmevik.landirect.client;

import br.com.melmevik.landirect.util.LegacyReflection;

import java.lang.reflect.Field;

import net.minecraft.client.gui.GuiIngameMenu;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiShareToLan;
import net.minecraftforge.client.event.GuiOpenEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

public final class ClientEventHandler {
    @SubscribeEvent
    public void onGuiOpen(GuiOpenEvent event) {
        if (!(event.getGui() instanceof GuiShareToLan)) {
            return;
        }

        // Default parent, kept if the reflective lookup below throws or reads a null or non-screen
        // value.
        GuiScreen parent = new GuiIngameMenu();
        try {
            // Looks up the GuiShareToLan field declared with type GuiScreen, which holds its
            // parent screen reference.
            Field parentField = LegacyReflection.findFieldByType(GuiShareToLan.class, GuiScreen.class);
            Object candidate = parentField.get(event.getGui());
            if (candidate instanceof GuiScreen) {
                parent = (GuiScreen) candidate;
            }
        } catch (Exception ignored) {
            // Falls back to the in-game menu as parent.
        }
        event.setGui(new GuiLanDirect(parent));
    }
}
