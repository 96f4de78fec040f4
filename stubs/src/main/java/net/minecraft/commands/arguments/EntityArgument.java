// Stand-in for Minecraft's EntityArgument, for players: a player name, or @s, @p, @a.
package net.minecraft.commands.arguments;

import java.util.Collection;
import java.util.List;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND =
            new SimpleCommandExceptionType(Component.translatable("argument.entity.notfound.player"));
    public static final SimpleCommandExceptionType ERROR_NOT_SINGLE_PLAYER =
            new SimpleCommandExceptionType(Component.translatable("argument.player.toomany"));

    private final boolean single;

    private EntityArgument(boolean single) {
        this.single = single;
    }

    public static EntityArgument player() {
        return new EntityArgument(true);
    }

    public static EntityArgument players() {
        return new EntityArgument(false);
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> found = context.getArgument(name, Selector.class).find(context.getSource());
        if (found.size() > 1) {
            throw ERROR_NOT_SINGLE_PLAYER.create();
        }
        return found.get(0);
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, Selector.class).find(context.getSource());
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            String kind = reader.readUnquotedString();
            // Vanilla also knows @r, @e, @n, bracketed options and UUIDs, and rejects @a for a
            // single player with the too-many error; here @a in that case is an unknown selector
            // type.
            if (kind.equals("s") || kind.equals("p") || !single && kind.equals("a")) {
                return new Selector("@" + kind);
            }
            reader.setCursor(start);
            throw CommandSyntaxException.of("Unknown selector type '@" + kind + "'");
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) {
            throw CommandSyntaxException.of("Invalid name or UUID");
        }
        return new Selector(name);
    }

    /** Who a typed target names, found when the command runs. */
    public record Selector(String text) {
        List<ServerPlayer> find(CommandSourceStack source) throws CommandSyntaxException {
            List<ServerPlayer> found = switch (text) {
                // Unlike vanilla, @p here is the source's own player, never the nearest one, so
                // from the console it finds nobody.
                case "@s", "@p" -> source.getPlayer() == null ? List.of() : List.of(source.getPlayer());
                case "@a" -> List.copyOf(source.getServer().getPlayerList().getPlayers());
                default -> {
                    ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(text);
                    yield player == null ? List.of() : List.of(player);
                }
            };
            if (found.isEmpty()) {
                throw NO_PLAYERS_FOUND.create();
            }
            return found;
        }
    }
}
