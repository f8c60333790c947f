package org.spongepowered.api.command;

/** Stand-in for the outcome of a command. */
public record CommandResult(boolean isSuccess) {

    public static CommandResult success() {
        return new CommandResult(true);
    }
}
