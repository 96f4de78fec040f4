// Stand-in for Minecraft's Level: a dimension of the world.
package net.minecraft.world.level;

import net.minecraft.server.MinecraftServer;

public abstract class Level {
    private final String dimension;

    protected Level(String dimension) {
        this.dimension = dimension;
    }

    public String dimension() {
        return dimension;
    }

    public abstract MinecraftServer getServer();
}
