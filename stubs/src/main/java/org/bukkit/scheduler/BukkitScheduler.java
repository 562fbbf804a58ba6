// Stand-in for the Minecraft server's scheduler, not the real one: tasks run when the server ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    /** Runs the task on the next tick. */
    public BukkitTask runTask(JavaPlugin plugin, Runnable task) {
        return schedule(task, 1, 0);
    }

    /** Runs the task after delay ticks (at least one), then every period ticks when period is above 0. */
    public BukkitTask schedule(Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /** Advances one tick and runs the tasks that are due. */
    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (!task.cancelled && task.nextRun <= currentTick) {
                task.runnable.run();
                task.nextRun += task.period;
                task.cancelled |= task.period <= 0;
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }

    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        Task(Runnable runnable, long nextRun, long period) {
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
