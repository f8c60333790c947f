package org.spongepowered.api.event.command;

import org.spongepowered.api.command.CommandCause;

/** Stand-in for the events around a typed command. */
public interface ExecuteCommandEvent {

    /** Fired before the command runs; cancelled, it does not run. */
    final class Pre implements ExecuteCommandEvent {

        private final CommandCause cause;
        private final String command;
        private boolean cancelled;

        public Pre(CommandCause cause, String command) {
            this.cause = cause;
            this.command = command;
        }

        public CommandCause commandCause() {
            return cause;
        }

        public String command() {
            return command;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }
    }
}
