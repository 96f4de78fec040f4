// Stand-in for Minecraft's IpBanListEntry: a banned IP address.
package net.minecraft.server.players;

import java.util.Date;

import com.google.gson.JsonObject;

import net.minecraft.network.chat.Component;

public class IpBanListEntry extends BanListEntry<String> {
    public IpBanListEntry(String ip, Date created, String source, Date expires, String reason) {
        super(ip, created, source, expires, reason);
    }

    @Override
    public Component getDisplayName() {
        return Component.literal(getUser());
    }

    @Override
    protected void serialize(JsonObject json) {
        json.addProperty("ip", getUser());
        writeBan(json);
    }
}
