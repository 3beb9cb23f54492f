// Stand-in for Brigadier's argument builders.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

/**
 * One class serves literal and argument nodes here, a null type marking a literal, where Brigadier
 * has LiteralArgumentBuilder and RequiredArgumentBuilder.
 */
public final class ArgumentBuilder<S> {
    public final List<ArgumentBuilder<S>> children = new ArrayList<>();
    public ToIntFunction<CommandContext<S>> command;
    private final String name;
    private final ArgumentType<?> type;

    public ArgumentBuilder(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    /** Whether the word matches; an argument node stores its parsed value. */
    public boolean accepts(String word, Map<String, Object> arguments) throws CommandSyntaxException {
        if (type == null) return name.equals(word);
        arguments.put(name, type.parse(word));
        return true;
    }

    public ArgumentBuilder<S> then(ArgumentBuilder<S> child) {
        children.add(child);
        return this;
    }

    public ArgumentBuilder<S> executes(ToIntFunction<CommandContext<S>> command) {
        this.command = command;
        return this;
    }
}
