/*
 * Relays each chat line, flattened to plain text, together with the player's name to the chat
 * bridge service, but only while the chat-bridge feature is enabled.
 */
package com.jalmelor.core.events;

import com.jalmelor.core.JalmeLor;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class ChatListener implements Listener {
    private final JalmeLor plugin;

    public ChatListener(JalmeLor plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onChat(AsyncChatEvent event) {
        // The flag is read for each message, so a reload switches relaying on or off at once.
        if (!plugin.getConfigManager().isFeatureEnabled("chat-bridge")) {
            return;
        }

        String message = PlainTextComponentSerializer.plainText().serialize(event.message());
        plugin.getChatBridgeService().relayMinecraftToDiscord(event.getPlayer().getName(), message);
    }
}
