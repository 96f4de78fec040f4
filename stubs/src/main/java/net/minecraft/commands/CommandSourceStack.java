// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player or the server), with
// which permissions, and where its feedback goes.
package net.minecraft.commands;

import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(Component.translatable("permissions.requires.player"));

    private final MinecraftServer server;
    private final ServerPlayer player;
    private final PermissionSet permissions;
    private final String textName;
    private final Component displayName;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, PermissionSet permissions, String textName,
                              Component displayName) {
        this.server = server;
        this.player = player;
        this.permissions = permissions;
        this.textName = textName;
        this.displayName = displayName;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getEntity() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw ERROR_NOT_PLAYER.create();
        }
        return player;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public String getTextName() {
        return textName;
    }

    public Component getDisplayName() {
        return displayName;
    }

    public void sendSystemMessage(Component message) {
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            server.sendSystemMessage(message);
        }
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Component text = message.get();
        sendSystemMessage(text);
        if (broadcastToAdmins) {
            broadcastToAdmins(text);
        }
    }

    /** Operators other than the source see "[Source: message]" in grey italics. */
    private void broadcastToAdmins(Component message) {
        // Vanilla sends this to other operators only when the sendCommandFeedback game rule is on,
        // and to the server log only when logAdminCommands is on; this stub checks no game rule
        // and always does both.
        Component notice = Component.translatable("chat.type.admin", displayName, message)
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC);
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            if (other != player && server.getPlayerList().isOp(other.nameAndId())) {
                other.sendSystemMessage(notice);
            }
        }
        if (player != null) {
            server.sendSystemMessage(notice);
        }
    }

    public void sendFailure(Component message) {
        sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    @Override
    public Collection<String> getOnlinePlayerNames() {
        return List.of(server.getPlayerNames());
    }
}
