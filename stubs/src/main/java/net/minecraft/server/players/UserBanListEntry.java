// Stand-in for Minecraft's UserBanListEntry: a banned player.
package net.minecraft.server.players;

import java.util.Date;

import com.google.gson.JsonObject;

import net.minecraft.network.chat.Component;

public class UserBanListEntry extends BanListEntry<NameAndId> {
    public UserBanListEntry(NameAndId user, Date created, String source, Date expires, String reason) {
        super(user, created, source, expires, reason);
    }

    @Override
    public Component getDisplayName() {
        // Throws on a null user, whereas Minecraft returns commands.banlist.entry.unknown instead.
        return Component.literal(getUser().name());
    }

    @Override
    protected void serialize(JsonObject json) {
        writeNameAndId(getUser(), json);
        writeBan(json);
    }
}
