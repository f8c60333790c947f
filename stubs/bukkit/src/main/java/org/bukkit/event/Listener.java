package org.bukkit.event;

/** Stand-in: an object whose @EventHandler methods are registered with the plug-in manager. */
public interface Listener {
}
