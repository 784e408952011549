// Stand-in for the Paper server API: a scheduled task that can be cancelled.
package org.bukkit.scheduler;

/**
 * This is a class here, while Paper's BukkitTask is an interface.
 */
public class BukkitTask {
    private final Runnable task;
    private final long period;
    private long wait;
    private boolean cancelled;

    BukkitTask(Runnable task, long delay, long period) {
        this.task = task;
        this.wait = delay;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    void tick() {
        if (!cancelled && --wait <= 0) {
            task.run();
            if (period > 0) {
                wait = period;
            } else {
                cancelled = true;
            }
        }
    }
}
