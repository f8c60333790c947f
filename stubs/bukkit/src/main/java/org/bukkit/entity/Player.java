package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;

/** Stand-in for a player on the server. */
public interface Player extends CommandSender {

    UUID getUniqueId();
}
