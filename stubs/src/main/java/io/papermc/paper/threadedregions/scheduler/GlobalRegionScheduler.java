// Stand-in for Paper's GlobalRegionScheduler: runs the task at once, on the calling thread.
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public class GlobalRegionScheduler {
    /**
     * Paper would run this on the next global tick instead.
     */
    public void execute(JavaPlugin plugin, Runnable task) {
        task.run();
    }
}
