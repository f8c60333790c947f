package org.spongepowered.api.command.parameter;

import org.spongepowered.api.command.CommandCause;

/** Stand-in: the cause of a running command, as its executor sees it. */
public class CommandContext extends CommandCause {

    public CommandContext(String name, boolean console) {
        super(name, console);
    }
}
