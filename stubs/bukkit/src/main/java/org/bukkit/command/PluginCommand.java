package org.bukkit.command;

import java.util.List;

/** Stand-in for a command that a plug-in declares in its plugin.yml. */
public class PluginCommand implements Command {

    private TabExecutor executor;
    private TabExecutor tabCompleter;

    public void setExecutor(TabExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabExecutor tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // No executor gives false here; Bukkit defaults to the owning plug-in.
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        return tabCompleter == null ? List.of() : tabCompleter.onTabComplete(sender, this, label, args);
    }
}
