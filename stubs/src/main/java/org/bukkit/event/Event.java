// Stand-in for the Bukkit API, not the real one: an event, with the cancel state that handlers set.
package org.bukkit.event;

public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
