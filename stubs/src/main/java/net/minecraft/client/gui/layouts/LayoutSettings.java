// Stand-in for Minecraft's LayoutSettings: how a child sits in its layout.
package net.minecraft.client.gui.layouts;

public class LayoutSettings {
    boolean centeredHorizontally;

    public LayoutSettings alignHorizontallyCenter() {
        centeredHorizontally = true;
        return this;
    }
}
