// Stand-in for Minecraft's ServerboundClientInformationPacket: a client's settings arriving.
package net.minecraft.network.protocol.game;

import net.minecraft.server.level.ClientInformation;

public record ServerboundClientInformationPacket(ClientInformation information) {
}
