// Stand-in for Minecraft's NameAndId: the id and name a stored list or permission check keys on.
package net.minecraft.server.players;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.UUIDUtil;

public record NameAndId(UUID id, String name) {
    public NameAndId(GameProfile profile) {
        this(profile.id(), profile.name());
    }

    public static NameAndId createOffline(String name) {
        return new NameAndId(UUIDUtil.createOfflinePlayerUUID(name), name);
    }
}
