// Stand-in for Minecraft's IpBanList: the banned IP addresses.
package net.minecraft.server.players;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

import com.google.gson.JsonObject;

public class IpBanList extends StoredUserList<String, IpBanListEntry> {
    public IpBanList(File file) {
        super(file);
    }

    @Override
    protected IpBanListEntry createEntry(JsonObject json) {
        // Drops any stored expiry, so every loaded IP ban lasts forever; Minecraft reads the
        // expires field.
        return new IpBanListEntry(json.get("ip").getAsString(), BanListEntry.readCreated(json),
                json.get("source").getAsString(), null, json.get("reason").getAsString());
    }

    public boolean isBanned(String ip) {
        return contains(ip);
    }

    public boolean isBanned(SocketAddress address) {
        return address instanceof InetSocketAddress inet && isBanned(inet.getAddress().getHostAddress());
    }

    public IpBanListEntry get(SocketAddress address) {
        return address instanceof InetSocketAddress inet ? get(inet.getAddress().getHostAddress()) : null;
    }
}
