// Stand-in for Minecraft's CommonListenerCookie: what login hands on to the game connection.
package net.minecraft.server.network;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ClientInformation;

public record CommonListenerCookie(GameProfile gameProfile, int latency, ClientInformation clientInformation,
                                   boolean transferred) {
}
