package org.bukkit.event;

/** Stand-in: the cancelled state of an event, which the server reads back after firing it. */
public abstract class Cancellable {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
