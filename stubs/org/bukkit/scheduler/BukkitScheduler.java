// Stand-in for the Paper server API: runs tasks on later ticks of the server.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();

    public BukkitTask runTask(JavaPlugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 1, 0);
    }

    /** A period of 0 runs the task once. */
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, delay, period);
        tasks.add(scheduled);
        return scheduled;
    }

    /** One server tick: runs what is due. Tasks added meanwhile wait for the next tick. */
    public void tick() {
        for (BukkitTask task : List.copyOf(tasks)) {
            task.tick();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
