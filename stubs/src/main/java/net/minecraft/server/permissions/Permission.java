// Stand-in for Minecraft's Permission: something a permission set may grant.
package net.minecraft.server.permissions;

public interface Permission {
    record HasCommandLevel(PermissionLevel level) implements Permission {
    }
}
