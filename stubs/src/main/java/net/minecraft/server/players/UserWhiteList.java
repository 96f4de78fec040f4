// Stand-in for Minecraft's UserWhiteList: the whitelist, keyed by player UUID.
package net.minecraft.server.players;

import java.io.File;

import com.google.gson.JsonObject;

public class UserWhiteList extends StoredPlayerList<UserWhiteListEntry> {
    public UserWhiteList(File file) {
        super(file);
    }

    @Override
    protected UserWhiteListEntry createEntry(JsonObject json) {
        return new UserWhiteListEntry(StoredUserEntry.readNameAndId(json));
    }

    public boolean isWhiteListed(NameAndId user) {
        return contains(user);
    }

    @Override
    public boolean remove(NameAndId user) {
        return super.remove(user);
    }
}
