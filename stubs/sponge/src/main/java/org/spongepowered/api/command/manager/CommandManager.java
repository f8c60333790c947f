package org.spongepowered.api.command.manager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.spongepowered.api.command.Command;

/** Stand-in for Sponge's command manager: the registered commands by lower-case alias. */
public final class CommandManager {

    private final Map<String, Command.Parameterized> commands = new HashMap<>();

    public void register(String alias, Command.Parameterized command) {
        commands.put(alias.toLowerCase(Locale.ROOT), command);
    }

    /**
     * Returns the command itself, where Sponge returns a command mapping.
     */
    public Optional<Command.Parameterized> commandMapping(String alias) {
        return Optional.ofNullable(commands.get(alias));
    }
}
