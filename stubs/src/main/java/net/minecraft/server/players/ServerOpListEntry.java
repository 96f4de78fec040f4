// Stand-in for Minecraft's ServerOpListEntry: an operator and their permission level.
package net.minecraft.server.players;

import com.google.gson.JsonObject;

import net.minecraft.server.permissions.LevelBasedPermissionSet;

public class ServerOpListEntry extends StoredUserEntry<NameAndId> {
    private final LevelBasedPermissionSet permissions;
    private final boolean bypassesPlayerLimit;

    public ServerOpListEntry(NameAndId user, LevelBasedPermissionSet permissions, boolean bypassesPlayerLimit) {
        super(user);
        this.permissions = permissions;
        this.bypassesPlayerLimit = bypassesPlayerLimit;
    }

    public LevelBasedPermissionSet permissions() {
        return permissions;
    }

    public boolean getBypassesPlayerLimit() {
        return bypassesPlayerLimit;
    }

    @Override
    protected void serialize(JsonObject json) {
        writeNameAndId(getUser(), json);
        json.addProperty("level", permissions.level().id());
        json.addProperty("bypassesPlayerLimit", bypassesPlayerLimit);
    }
}
