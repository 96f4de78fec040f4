// Stand-in for Minecraft's CommandBuildContext: what command registration may look up.
package net.minecraft.commands;

public class CommandBuildContext {
}
