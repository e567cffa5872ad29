// Stand-in for Paper's Bukkit: static access to the one running stand-in server.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

import net.kyori.adventure.text.Component;

public final class Bukkit {
    /**
     * Each new Server overwrites this; Paper refuses to set a second server.
     */
    static Server server;

    public static Server getServer() {
        return server;
    }

    public static AsyncScheduler getAsyncScheduler() {
        return server.getAsyncScheduler();
    }

    public static GlobalRegionScheduler getGlobalRegionScheduler() {
        return server.getGlobalRegionScheduler();
    }

    public static void broadcast(Component message) {
        server.broadcast(message);
    }
}
