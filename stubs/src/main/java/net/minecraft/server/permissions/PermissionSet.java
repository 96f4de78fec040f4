// Stand-in for Minecraft's PermissionSet: what a command source or player is allowed.
package net.minecraft.server.permissions;

public interface PermissionSet {
    boolean hasPermission(Permission permission);
}
