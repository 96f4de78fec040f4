// Stand-in for Minecraft's LevelBasedPermissionSet: everything up to one operator level.
package net.minecraft.server.permissions;

public enum LevelBasedPermissionSet implements PermissionSet {
    ALL(PermissionLevel.ALL), MODERATOR(PermissionLevel.MODERATORS), GAMEMASTER(PermissionLevel.GAMEMASTERS),
    ADMIN(PermissionLevel.ADMINS), OWNER(PermissionLevel.OWNERS);

    private final PermissionLevel level;

    LevelBasedPermissionSet(PermissionLevel level) {
        this.level = level;
    }

    public PermissionLevel level() {
        return level;
    }

    public static LevelBasedPermissionSet forLevel(PermissionLevel level) {
        return values()[level.ordinal()];
    }

    @Override
    public boolean hasPermission(Permission permission) {
        return permission instanceof Permission.HasCommandLevel required && level.isEqualOrHigherThan(required.level());
    }
}
