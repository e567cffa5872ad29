// Stand-in for Paper's AsyncScheduler: runs the task at once, on the calling thread.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.java.JavaPlugin;

public class AsyncScheduler {
    /**
     * Paper would run the task on another thread.
     */
    public ScheduledTask runNow(JavaPlugin plugin, Consumer<ScheduledTask> task) {
        ScheduledTask scheduled = new ScheduledTask() {
        };
        task.accept(scheduled);
        return scheduled;
    }
}
