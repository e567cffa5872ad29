/*
 * Posts server lifecycle events and player events to the configured Discord chat channel. Join,
 * leave, first-join, startup and shutdown go through sendEventMessage, which checks the event's
 * enabled flag, reads its content template and replaces one placeholder. Death builds its own text
 * from two placeholders and skips the enabled check. Every path ends in sendToChatChannel, which
 * sends asynchronously only when Discord is connected and a channel ID is set.
 */
package com.jalmelor.core.services;

import com.jalmelor.core.JalmeLor;

import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;

import org.bukkit.Bukkit;

public class ServerService {

    private final JalmeLor plugin;

    public ServerService(JalmeLor plugin) {
        this.plugin = plugin;
    }

    public void broadcastJoin(String player) {
        sendEventMessage("events.join", "%player%", player);
    }

    public void broadcastLeave(String player) {
        sendEventMessage("events.leave", "%player%", player);
    }

    public void broadcastFirstJoin(String player) {
        sendEventMessage("events.first-join", "%player%", player);
    }

    public void broadcastDeath(String player, String deathMessage) {
        // The default template has no %death_message%, so without a configured template, Alex
        // dying gives ☠️ **Alex** died. whatever the death message says.
        String content = plugin.getConfigManager().getMessages().getString("events.death.content", "☠️ **%player%** died.")
                .replace("%player%", player)
                .replace("%death_message%", deathMessage);
        
        sendToChatChannel(content);
    }

    public void broadcastStartup() {
        sendEventMessage("server.startup", "%server_name%", Bukkit.getServer().getName());
    }

    public void broadcastShutdown() {
        sendEventMessage("server.shutdown", "%server_name%", Bukkit.getServer().getName());
    }

    private void sendEventMessage(String pathPrefix, String placeholder, String replacement) {
        // An event stays on unless its enabled key is explicitly false, and a missing content key
        // then suppresses it silently.
        if (!plugin.getConfigManager().getMessages().getBoolean(pathPrefix + ".enabled", true)) return;

        String content = plugin.getConfigManager().getMessages().getString(pathPrefix + ".content");
        if (content == null) return;

        // This replaces every occurrence; for startup and shutdown, %server_name% becomes the name
        // reported by Bukkit.getServer().
        content = content.replace(placeholder, replacement);
        sendToChatChannel(content);
    }

    private void sendToChatChannel(String content) {
        if (plugin.getDiscordManager() == null || !plugin.getDiscordManager().isConnected()) return;

        String channelId = plugin.getConfigManager().getChannels().getString("channels.chat.id");
        if (channelId == null || channelId.isEmpty() || channelId.equals("CHANGE_ME")) return;

        Bukkit.getAsyncScheduler().runNow(plugin, (task) -> {
            // The lookup runs on the async task, and a null channel drops the message.
            TextChannel channel = plugin.getDiscordManager().getJda().getTextChannelById(channelId);
            if (channel != null) {
                channel.sendMessage(content).queue();
            }
        });
    }
}
