// Stand-in for Minecraft's GameModeArgument: a game mode by name.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

/**
 * An unknown name fails without the reader's position, unlike Minecraft, which attaches it through
 * createWithContext.
 */
public final class GameModeArgument implements ArgumentType<GameType> {
    private static final DynamicCommandExceptionType ERROR_INVALID =
            new DynamicCommandExceptionType(value -> Component.translatable("argument.gamemode.invalid", value));

    public static GameModeArgument gameMode() {
        return new GameModeArgument();
    }

    public static GameType getGameMode(CommandContext<?> context, String name) {
        return context.getArgument(name, GameType.class);
    }

    @Override
    public GameType parse(StringReader reader) throws CommandSyntaxException {
        String name = reader.readUnquotedString();
        GameType type = GameType.byName(name, null);
        if (type == null) {
            throw ERROR_INVALID.create(name);
        }
        return type;
    }
}
