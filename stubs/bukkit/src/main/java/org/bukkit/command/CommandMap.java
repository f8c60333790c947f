package org.bukkit.command;

import java.util.Map;
import java.util.TreeMap;

/** Stand-in for the server's command map: every known command by its lower-case label. */
public class CommandMap {

    private final Map<String, Command> knownCommands = new TreeMap<>();

    public Command getCommand(String label) {
        return knownCommands.get(label);
    }

    public Map<String, Command> getKnownCommands() {
        return knownCommands;
    }
}
