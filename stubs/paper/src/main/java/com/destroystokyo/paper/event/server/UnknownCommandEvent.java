package com.destroystokyo.paper.event.server;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Cancellable;

/** Stand-in for Paper's event: fired for a command that no one registered, before the server answers. */
public class UnknownCommandEvent extends Cancellable {

    private final CommandSender sender;
    private String message;

    public UnknownCommandEvent(CommandSender sender, String message) {
        this.sender = sender;
        this.message = message;
    }

    public CommandSender getSender() {
        return sender;
    }

    /** The server's answer; null sends none. */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
