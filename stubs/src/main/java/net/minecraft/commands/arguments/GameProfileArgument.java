// Stand-in for Minecraft's GameProfileArgument: players by name or selector, online or not. A
// name that is not online is looked up with the account service in online mode, else it gets
// its offline id.
package net.minecraft.commands.arguments;

import java.util.Collection;
import java.util.List;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;

public final class GameProfileArgument implements ArgumentType<EntityArgument.Selector> {
    public static final SimpleCommandExceptionType ERROR_UNKNOWN_PLAYER =
            new SimpleCommandExceptionType(Component.translatable("argument.player.unknown"));

    private final EntityArgument players = EntityArgument.players();

    public static GameProfileArgument gameProfile() {
        return new GameProfileArgument();
    }

    public static Collection<NameAndId> getGameProfiles(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        EntityArgument.Selector selector = context.getArgument(name, EntityArgument.Selector.class);
        MinecraftServer server = context.getSource().getServer();
        if (selector.text().startsWith("@")) {
            return EntityArgument.getPlayers(context, name).stream().map(ServerPlayer::nameAndId).toList();
        }
        ServerPlayer online = server.getPlayerList().getPlayerByName(selector.text());
        if (online != null) {
            return List.of(online.nameAndId());
        }
        if (!server.usesAuthentication()) {
            return List.of(NameAndId.createOffline(selector.text()));
        }
        GameProfile account = server.getSessionService().hasJoinedServer(selector.text());
        if (account == null) {
            throw ERROR_UNKNOWN_PLAYER.create();
        }
        return List.of(new NameAndId(account));
    }

    @Override
    public EntityArgument.Selector parse(StringReader reader) throws CommandSyntaxException {
        return players.parse(reader);
    }
}
