// Stand-in for Minecraft's UserWhiteListEntry: a whitelisted player.
package net.minecraft.server.players;

import com.google.gson.JsonObject;

public class UserWhiteListEntry extends StoredUserEntry<NameAndId> {
    public UserWhiteListEntry(NameAndId user) {
        super(user);
    }

    @Override
    protected void serialize(JsonObject json) {
        writeNameAndId(getUser(), json);
    }
}
