package org.spongepowered.api.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.spongepowered.api.command.parameter.CommandContext;

/** Stand-in for Sponge's commands: built with an executor and child commands, and no parameters. */
public interface Command {

    static Builder builder() {
        return new Builder();
    }

    record Parameterized(CommandExecutor executor, Map<String, Parameterized> children) implements Command {

        /** Runs the child that the first argument names, else this command's own executor. */
        public CommandResult process(CommandContext context, String arguments) {
            String[] words = arguments.trim().split(" ", 2);
            Parameterized child = children.get(words[0].toLowerCase(Locale.ROOT));
            return child != null ? child.process(context, words.length > 1 ? words[1] : "") : executor.execute(context);
        }
    }

    final class Builder {

        private CommandExecutor executor;
        private final Map<String, Parameterized> children = new HashMap<>();

        /** Commands here take no parameters, so each can run as it is typed. */
        public Builder terminal(boolean terminal) {
            return this;
        }

        public Builder executor(CommandExecutor executor) {
            this.executor = executor;
            return this;
        }

        public Builder addChild(Parameterized child, String... aliases) {
            for (String alias : aliases) {
                children.put(alias.toLowerCase(Locale.ROOT), child);
            }
            return this;
        }

        public Parameterized build() {
            return new Parameterized(executor, Map.copyOf(children));
        }
    }
}
