// Stand-in for Minecraft's ServerOpList: the operators.
package net.minecraft.server.players;

import java.io.File;

import com.google.gson.JsonObject;

import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionLevel;

public class ServerOpList extends StoredUserList<NameAndId, ServerOpListEntry> {
    public ServerOpList(File file) {
        super(file);
    }

    @Override
    protected ServerOpListEntry createEntry(JsonObject json) {
        return new ServerOpListEntry(StoredUserEntry.readNameAndId(json),
                LevelBasedPermissionSet.forLevel(PermissionLevel.values()[json.get("level").getAsInt()]),
                json.get("bypassesPlayerLimit").getAsBoolean());
    }

    @Override
    public String[] getUserList() {
        return getEntries().stream().map(entry -> entry.getUser().name()).toArray(String[]::new);
    }

    @Override
    protected String getKeyForUser(NameAndId user) {
        return user.id().toString();
    }

    public boolean canBypassPlayerLimit(NameAndId user) {
        ServerOpListEntry entry = get(user);
        return entry != null && entry.getBypassesPlayerLimit();
    }
}
