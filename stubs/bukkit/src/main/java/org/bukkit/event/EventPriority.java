package org.bukkit.event;

/** Stand-in for the priorities of event handlers. */
public enum EventPriority {
    HIGHEST
}
