// Stand-in for Minecraft's MessageArgument: the rest of the line as chat text.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.network.chat.Component;

public final class MessageArgument implements ArgumentType<String> {
    public static MessageArgument message() {
        return new MessageArgument();
    }

    public static Component getMessage(CommandContext<?> context, String name) {
        return Component.literal(context.getArgument(name, String.class));
    }

    @Override
    public String parse(StringReader reader) {
        // Unlike vanilla, selectors such as @a in the text stay unexpanded.
        String text = reader.getRemaining();
        reader.setCursor(reader.getString().length());
        return text;
    }
}
