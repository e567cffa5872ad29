/*
 * Forwards player deaths to ServerService as plain text, using the game's death message or "<name>
 * died." when none is set.
 */
package com.jalmelor.core.events;

import com.jalmelor.core.JalmeLor;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class DeathListener implements Listener {
    private final JalmeLor plugin;

    public DeathListener(JalmeLor plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        // Checked per event because reload can switch the feature off after this listener was
        // registered in onEnable.
        if (!plugin.getConfigManager().isFeatureEnabled("death-notifications")) {
            return;
        }

        String playerName = event.getPlayer().getName();
        String deathMessage = event.deathMessage() != null ? 
                PlainTextComponentSerializer.plainText().serialize(event.deathMessage()) : 
                playerName + " died.";

        plugin.getServerService().broadcastDeath(playerName, deathMessage);
    }
}
