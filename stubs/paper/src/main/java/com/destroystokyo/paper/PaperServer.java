package com.destroystokyo.paper;

import com.destroystokyo.paper.event.server.UnknownCommandEvent;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

/** Stand-in for a Paper-like server: the Bukkit stand-in, firing UnknownCommandEvent before it answers an unknown command. */
public class PaperServer extends Server {

    public static void main(String[] args) throws Exception {
        new PaperServer().run(args);
    }

    @Override
    protected void unknownCommand(CommandSender sender) throws ReflectiveOperationException {
        UnknownCommandEvent event = new UnknownCommandEvent(sender, UNKNOWN_COMMAND);
        getPluginManager().callEvent(event);
        if (!event.isCancelled() && event.getMessage() != null) {
            sender.sendMessage(event.getMessage());
        }
    }
}
