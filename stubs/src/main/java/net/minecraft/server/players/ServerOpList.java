// Stand-in for Minecraft's ServerOpList: the operators.
package net.minecraft.server.players;

import java.io.File;

import com.google.gson.JsonObject;

import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionLevel;

public class ServerOpList extends StoredPlayerList<ServerOpListEntry> {
    public ServerOpList(File file) {
        super(file);
    }

    @Override
    protected ServerOpListEntry createEntry(JsonObject json) {
        // Missing level or bypassesPlayerLimit fields fail here; Minecraft reads them as 0 and
        // false.
        return new ServerOpListEntry(StoredUserEntry.readNameAndId(json),
                LevelBasedPermissionSet.forLevel(PermissionLevel.values()[json.get("level").getAsInt()]),
                json.get("bypassesPlayerLimit").getAsBoolean());
    }

    public boolean canBypassPlayerLimit(NameAndId user) {
        ServerOpListEntry entry = get(user);
        return entry != null && entry.getBypassesPlayerLimit();
    }
}
