package br.com.melmevik.landirect.command;

import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.Permissions;

public final class LanOpPermissionPolicy {
    private LanOpPermissionPolicy() {
    }

    /** Returns the stored permission set if it already grants admin commands, otherwise the admin set. */
    public static LevelBasedPermissionSet atLeastAdmin(LevelBasedPermissionSet stored) {
        // A null set counts as no permission, so the result is never null and never below admin.
        return stored != null && stored.hasPermission(Permissions.COMMANDS_ADMIN) ? stored : LevelBasedPermissionSet.ADMIN;
    }
}
