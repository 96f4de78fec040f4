// Stand-in for Minecraft's UserBanList: the banned players, keyed by UUID.
package net.minecraft.server.players;

import java.io.File;

import com.google.gson.JsonObject;

public class UserBanList extends StoredPlayerList<UserBanListEntry> {
    public UserBanList(File file) {
        super(file);
    }

    @Override
    protected UserBanListEntry createEntry(JsonObject json) {
        // Expiry is always null here; Minecraft reads the stored expiry.
        return new UserBanListEntry(StoredUserEntry.readNameAndId(json), BanListEntry.readCreated(json),
                json.get("source").getAsString(), null, json.get("reason").getAsString());
    }

    public boolean isBanned(NameAndId user) {
        return contains(user);
    }
}
