/*
 * Replaces the vanilla Share to LAN screen with a GuiLanDirect screen when it is about to open,
 * passing the screen that is current at that moment as its parent.
 */
package br.com.melmevik.landirect.client;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiShareToLan;
import net.minecraftforge.client.event.GuiOpenEvent;

public class ClientGuiEvents {

    @SubscribeEvent
    public void onGuiOpen(GuiOpenEvent event) {
        if (event.gui instanceof GuiShareToLan) {
            // Read before event.gui is swapped, so this is the screen that was open when the LAN
            // dialog was requested.
            GuiScreen parent = Minecraft.func_71410_x().field_71462_r;
            event.gui = new GuiLanDirect(parent);
        }
    }
}
