// Stand-in for brigadier's CommandDispatcher: registers command trees, parses typed commands
// against them (requirements, arguments, redirects) and runs the command reached.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parse(input, source, false);
        if (parse.error() != null) {
            throw parse.error();
        }
        if (parse.last() == null || parse.last().getCommand() == null) {
            throw CommandSyntaxException.of("Unknown or incomplete command, see below for error");
        }
        return parse.last().getCommand().run(parse.context());
    }

    /** Completions for the last, unfinished word of the input, from the node it belongs to. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        // Splits at the last space only; brigadier's own version takes already parsed results
        // instead of raw input and a source.
        int split = input.lastIndexOf(' ');
        Parse<S> parse = parse(input.substring(0, Math.max(split, 0)), source, true);
        String partial = input.substring(split + 1);
        List<String> result = new ArrayList<>();
        for (CommandNode<S> child : parse.node().getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            // An argument node without custom suggestions adds nothing here, whereas brigadier
            // asks its argument type, so a bool argument would offer true and false there.
            if (child instanceof ArgumentCommandNode<S, ?> argument && argument.getCustomSuggestions() != null) {
                SuggestionsBuilder builder = new SuggestionsBuilder(partial);
                result.addAll(argument.getCustomSuggestions().getSuggestions(parse.context(), builder).join().getList());
            } else if (child instanceof LiteralCommandNode<S> && child.getName().startsWith(partial)) {
                result.add(child.getName());
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(result));
    }

    private record Parse<S>(CommandNode<S> node, CommandNode<S> last, CommandContext<S> context,
                            CommandSyntaxException error) {
    }

    private Parse<S> parse(String input, S source, boolean throwErrors) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandContext<S> context = new CommandContext<>(source, input, arguments);
        CommandNode<S> node = root;
        CommandNode<S> last = null;
        while (reader.canRead()) {
            if (last != null) {
                if (reader.peek() != ' ') {
                    return new Parse<>(node, last, context, CommandSyntaxException.of("Expected whitespace to end one argument, but found trailing data"));
                }
                reader.skip();
            }
            CommandSyntaxException error = null;
            CommandNode<S> matched = null;
            // The first child that parses wins, literals before arguments; brigadier parses the
            // candidate nodes and keeps the best of their results.
            for (CommandNode<S> child : ordered(node)) {
                if (!child.canUse(source)) {
                    continue;
                }
                int start = reader.getCursor();
                try {
                    child.parse(reader, arguments);
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw CommandSyntaxException.of("Expected whitespace to end one argument, but found trailing data");
                    }
                    matched = child;
                    break;
                } catch (CommandSyntaxException exception) {
                    if (error == null || child instanceof ArgumentCommandNode) {
                        error = exception;
                    }
                    reader.setCursor(start);
                }
            }
            if (matched == null) {
                CommandSyntaxException failure = error != null ? error : CommandSyntaxException.of("Unknown or incomplete command, see below for error");
                if (throwErrors) {
                    throw failure;
                }
                return new Parse<>(node, last, context, failure);
            }
            last = matched;
            node = matched.getRedirect() != null ? matched.getRedirect() : matched;
        }
        return new Parse<>(node, last, context, null);
    }

    private List<CommandNode<S>> ordered(CommandNode<S> node) {
        List<CommandNode<S>> children = new ArrayList<>();
        node.getChildren().stream().filter(child -> child instanceof LiteralCommandNode).forEach(children::add);
        node.getChildren().stream().filter(child -> !(child instanceof LiteralCommandNode)).forEach(children::add);
        return children;
    }
}
