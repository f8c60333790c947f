package org.spongepowered.api.command;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/** Stand-in for who typed a command; what it is sent is printed as "[name] text", colours as & codes. */
public class CommandCause {

    private final String name;
    private final boolean console;

    public CommandCause(String name, boolean console) {
        this.name = name;
        this.console = console;
    }

    public void sendMessage(Component message) {
        for (String line : LegacyComponentSerializer.legacyAmpersand().serialize(message).split("\n")) {
            System.out.println("[" + name + "] " + line);
        }
    }

    /** The console holds every permission, a player none. */
    public boolean hasPermission(String permission) {
        return console;
    }
}
