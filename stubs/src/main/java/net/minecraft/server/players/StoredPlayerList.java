// Stand-in for what Minecraft's player lists (ops, whitelist, bans) share: entries keyed by the
// player's UUID, listed by name.
package net.minecraft.server.players;

import java.io.File;

public abstract class StoredPlayerList<V extends StoredUserEntry<NameAndId>> extends StoredUserList<NameAndId, V> {
    protected StoredPlayerList(File file) {
        super(file);
    }

    @Override
    public String[] getUserList() {
        return getEntries().stream().map(entry -> entry.getUser().name()).toArray(String[]::new);
    }

    @Override
    protected String getKeyForUser(NameAndId user) {
        return user.id().toString();
    }
}
