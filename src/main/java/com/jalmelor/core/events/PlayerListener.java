/*
 * Turns joins and quits into ServerService broadcasts, each gated by its feature flag.
 */
package com.jalmelor.core.events;

import com.jalmelor.core.JalmeLor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {
    private final JalmeLor plugin;

    public PlayerListener(JalmeLor plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        boolean firstJoin = !player.hasPlayedBefore();

        // A first join with first-join-notifications off falls through to the normal join message
        // when join-notifications is on; with both on, only the first-join message is sent.
        if (firstJoin && plugin.getConfigManager().isFeatureEnabled("first-join-notifications")) {
            plugin.getServerService().broadcastFirstJoin(player.getName());
        } else if (plugin.getConfigManager().isFeatureEnabled("join-notifications")) {
            plugin.getServerService().broadcastJoin(player.getName());
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Checked per event because this listener is also registered when only join flags are on.
        if (plugin.getConfigManager().isFeatureEnabled("leave-notifications")) {
            plugin.getServerService().broadcastLeave(event.getPlayer().getName());
        }
    }
}
