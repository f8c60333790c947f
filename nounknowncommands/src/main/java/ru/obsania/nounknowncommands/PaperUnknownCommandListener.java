/*
 * Handles Paper's UnknownCommandEvent by clearing its default message and cancelling it, then
 * sending the plugin's configured text. It reads the plugin's package-private fields and helpers
 * directly, so it always sees the values from the latest loadMessages call. Players get
 * placeholder expansion; other senders get the console message when separateConsoleMessage is set.
 * Unlike the plugin's own handlers, it applies no cooldown.
 */
package ru.obsania.nounknowncommands;

import com.destroystokyo.paper.event.server.UnknownCommandEvent;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * Paper-specific listener using the native UnknownCommandEvent API.
 *
 * Only registered when Paper's UnknownCommandEvent class is present.
 */
public class PaperUnknownCommandListener implements Listener {

    private final NoUnknownCommandsPlugin plugin;

    public PaperUnknownCommandListener(NoUnknownCommandsPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onUnknownCommand(UnknownCommandEvent event) {
        // Suppress Paper's default unknown command message
        event.setMessage(null);
        // The message is cleared and the event cancelled before the hide checks, so the hide
        // settings produce no output at all.
        event.setCancelled(true);

        CommandSender sender = event.getSender();
        if (sender instanceof Player) {
            if (plugin.hideUnknownCommandMessage) {
                return;
            }

            Player player = (Player) sender;
            String message = plugin.applyPlaceholders(player, plugin.unknownCommandMessage);
            plugin.sendConfiguredMessage(player, message);
        } else {
            if (plugin.hideConsoleMessage) {
                return;
            }
            String message = plugin.separateConsoleMessage
                    ? plugin.unknownCommandConsoleMessage
                    : plugin.unknownCommandMessage;
            plugin.sendConfiguredMessage(sender, message);
        }
    }
}
