// Stand-in for Brigadier's CommandDispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

public final class CommandDispatcher<S> {
    private final ArgumentBuilder<S> root = new ArgumentBuilder<>("", null);

    public void register(ArgumentBuilder<S> command) { root.then(command); }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S> node = root;
        for (String word : input.trim().split(" +")) {
            ArgumentBuilder<S> parent = node;
            for (ArgumentBuilder<S> child : parent.children) {
                // The first accepting child wins and an argument's parse error aborts at once;
                // Brigadier records the error and tries sibling nodes too.
                if (child.accepts(word, arguments)) {
                    node = child;
                    break;
                }
            }
            if (node == parent) throw new CommandSyntaxException("Unknown command at '" + word + "'");
        }
        if (node.command == null) throw new CommandSyntaxException("Incomplete command");
        return node.command.applyAsInt(new CommandContext<>(source, arguments));
    }
}
