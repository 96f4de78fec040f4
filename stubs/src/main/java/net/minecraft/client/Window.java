// Stand-in for Minecraft's Window: a 1920x1080 window at GUI scale 3 (640x360 GUI units).
package net.minecraft.client;

public class Window {
    public double getGuiScale() {
        return 3.0;
    }

    public int getGuiScaledWidth() {
        return 640;
    }

    public int getGuiScaledHeight() {
        return 360;
    }
}
