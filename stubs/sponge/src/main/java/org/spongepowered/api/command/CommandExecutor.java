package org.spongepowered.api.command;

import org.spongepowered.api.command.parameter.CommandContext;

/** Stand-in: what a command does when it runs. */
@FunctionalInterface
public interface CommandExecutor {

    CommandResult execute(CommandContext context);
}
