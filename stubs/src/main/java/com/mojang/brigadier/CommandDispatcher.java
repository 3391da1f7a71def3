// Stand-in for Mojang Brigadier's CommandDispatcher: registers command trees, parses a typed line
// against them, runs the command found and lists completions. Only what this mod and the host call.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /** A second registration under the same name replaces the first. */
    public void register(LiteralArgumentBuilder<S> command) {
        // Real Brigadier merges a repeated literal into the existing node and keeps its old
        // children; here they are dropped.
        roots.removeIf(r -> r.getName().equals(command.getName()));
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new LinkedHashMap<>();
        StringReader reader = new StringReader(input);
        Command<S> command = parse(roots, reader, source, args);
        return command.run(new CommandContext<>(source, args));
    }

    private Command<S> parse(List<ArgumentBuilder<S, ?>> children, StringReader reader, S source,
                             Map<String, Object> args) throws CommandSyntaxException {
        int start = reader.getCursor();
        String rest = reader.getRemaining();
        String word = rest.contains(" ") ? rest.substring(0, rest.indexOf(' ')) : rest;
        // A literal that matches the next word is the only path taken, as in Brigadier.
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof LiteralArgumentBuilder && child.getName().equals(word)) {
                // Real Brigadier tries only the matching literal, so a denied requirement ends the
                // search; this stub goes on to the argument children.
                if (!child.getRequirement().test(source)) break;
                reader.setCursor(start + word.length());
                return continueFrom(child, reader, source, args);
            }
        }
        CommandSyntaxException last = null;
        for (ArgumentBuilder<S, ?> child : children) {
            if (!(child instanceof RequiredArgumentBuilder) || !child.getRequirement().test(source)) continue;
            RequiredArgumentBuilder<S, ?> arg = (RequiredArgumentBuilder<S, ?>) child;
            reader.setCursor(start);
            Map<String, Object> withArg = new LinkedHashMap<>(args);
            try {
                withArg.put(arg.getName(), readArgument(arg, reader));
                Command<S> found = continueFrom(arg, reader, source, withArg);
                args.putAll(withArg);
                return found;
            } catch (CommandSyntaxException e) {
                last = e;
            }
        }
        reader.setCursor(start);
        throw last != null ? last : new CommandSyntaxException("Unknown or incomplete command", reader);
    }

    private Object readArgument(RequiredArgumentBuilder<S, ?> arg, StringReader reader) throws CommandSyntaxException {
        Object value = arg.getType().parse(reader);
        if (reader.canRead() && reader.peek() != ' ') {
            throw new CommandSyntaxException("Expected whitespace to end one argument", reader);
        }
        return value;
    }

    private Command<S> continueFrom(ArgumentBuilder<S, ?> node, StringReader reader, S source,
                                    Map<String, Object> args) throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command", reader);
            return node.getCommand();
        }
        reader.setCursor(reader.getCursor() + 1);
        return parse(node.getArguments(), reader, source, args);
    }

    /**
     * The completions for the last, unfinished word of the input: the visible literal names and
     * what the provider of the argument being typed offers, those starting with the typed text.
     */
    public List<String> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        List<ArgumentBuilder<S, ?>> children = roots;
        Map<String, Object> args = new LinkedHashMap<>();
        StringReader reader = new StringReader(input);
        descend:
        while (true) {
            int start = reader.getCursor();
            for (ArgumentBuilder<S, ?> child : children) {
                if (!child.getRequirement().test(source)) continue;
                reader.setCursor(start);
                Object value = null;
                if (child instanceof LiteralArgumentBuilder) {
                    if (!reader.getRemaining().startsWith(child.getName() + " ")) continue;
                    reader.setCursor(start + child.getName().length());
                } else {
                    try {
                        value = readArgument((RequiredArgumentBuilder<S, ?>) child, reader);
                    } catch (CommandSyntaxException e) {
                        continue;
                    }
                    if (!reader.canRead()) continue;
                    args.put(child.getName(), value);
                }
                reader.setCursor(reader.getCursor() + 1);
                children = child.getArguments();
                continue descend;
            }
            reader.setCursor(start);
            break;
        }
        String typed = reader.getRemaining();
        List<String> out = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : children) {
            if (!child.getRequirement().test(source)) continue;
            if (child instanceof LiteralArgumentBuilder) {
                out.add(child.getName());
            } else {
                SuggestionProvider<S> provider = ((RequiredArgumentBuilder<S, ?>) child).getSuggestionsProvider();
                if (provider == null) continue;
                SuggestionsBuilder builder = new SuggestionsBuilder(typed);
                out.addAll(provider.getSuggestions(new CommandContext<>(source, args), builder).join().getList());
            }
        }
        // Completions keep registration and provider order here; real Brigadier sorts them
        // ignoring case.
        out.removeIf(s -> !s.toLowerCase().startsWith(typed.toLowerCase()));
        return out;
    }
}
