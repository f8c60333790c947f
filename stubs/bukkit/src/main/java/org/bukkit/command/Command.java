package org.bukkit.command;

import java.util.List;

/** Stand-in for a Bukkit command: what runs when its label is typed. */
public interface Command {

    boolean execute(CommandSender sender, String label, String[] args);

    default List<String> tabComplete(CommandSender sender, String label, String[] args) {
        return List.of();
    }
}
