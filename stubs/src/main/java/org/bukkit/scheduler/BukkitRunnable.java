// Stand-in for the Bukkit API, not the real one: a task that can cancel itself.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    private BukkitTask task;

    /** Runs this after delay ticks, then every period ticks until cancelled. */
    public BukkitTask runTaskTimer(JavaPlugin plugin, long delay, long period) {
        task = plugin.getServer().getScheduler().schedule(this, delay, period);
        return task;
    }

    public void cancel() {
        task.cancel();
    }
}
