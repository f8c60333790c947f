package org.spongepowered.api.event.lifecycle;

import org.spongepowered.api.command.Command;
import org.spongepowered.api.command.manager.CommandManager;
import org.spongepowered.plugin.PluginContainer;

/** Stand-in: fired at start so that plug-ins register their commands. */
public final class RegisterCommandEvent<C extends Command.Parameterized> {

    private final CommandManager commandManager;

    public RegisterCommandEvent(CommandManager commandManager) {
        this.commandManager = commandManager;
    }

    /**
     * The plug-in container is ignored in this stub and nothing is returned, unlike Sponge.
     */
    public void register(PluginContainer container, C command, String alias, String... aliases) {
        commandManager.register(alias, command);
        for (String other : aliases) {
            commandManager.register(other, command);
        }
    }
}
