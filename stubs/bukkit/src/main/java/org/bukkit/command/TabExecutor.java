package org.bukkit.command;

import java.util.List;

/** Stand-in: runs a plug-in's command and offers its tab completions. */
public interface TabExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);

    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
