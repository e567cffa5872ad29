/*
 * Relays chat in both directions between the Minecraft server and a Discord text channel. Outbound
 * chat is formatted from the messages config and sent on an async task, but only when Discord is
 * connected and a chat channel ID is configured. Inbound Discord text is escaped, parsed as
 * MiniMessage and broadcast to all players on the global region scheduler.
 */
package com.jalmelor.core.services;

import com.jalmelor.core.JalmeLor;

import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;

public class ChatBridgeService {

    private final JalmeLor plugin;

    public ChatBridgeService(JalmeLor plugin) {
        this.plugin = plugin;
    }

    // Minecraft -> Discord
    public void relayMinecraftToDiscord(String player, String message) {
        if (plugin.getDiscordManager() == null || !plugin.getDiscordManager().isConnected()) return;

        String channelId = plugin.getConfigManager().getChannels().getString("channels.chat.id");
        // Sends nothing while the channel ID is missing, empty or still set to CHANGE_ME.
        if (channelId == null || channelId.isEmpty() || channelId.equals("CHANGE_ME")) return;

        String format = plugin.getConfigManager().getMessages().getString("chat.minecraft-to-discord", "**%player%** » %message%");
        // The name and message are inserted unescaped, so with the default format, Steve saying hi
        // becomes **Steve** » hi.
        String content = format.replace("%player%", player).replace("%message%", message);

        // Async execution to avoid blocking main thread
        Bukkit.getAsyncScheduler().runNow(plugin, (task) -> {
            // The channel lookup runs inside the task, and an ID that matches no channel drops the
            // message.
            TextChannel channel = plugin.getDiscordManager().getJda().getTextChannelById(channelId);
            if (channel != null) {
                channel.sendMessage(content).queue();
            }
        });
    }

    // Discord -> Minecraft
    public void relayDiscordToMinecraft(String discordUser, String message) {
        String format = plugin.getConfigManager().getMessages().getString("chat.discord-to-minecraft", "<gray>[Discord]</gray> <aqua>%discord_user%</aqua> <dark_gray>»</dark_gray> <white>%message%</white>");
        // Escape user-supplied text so it cannot inject MiniMessage tags
        String content = format.replace("%discord_user%", MiniMessage.miniMessage().escapeTags(discordUser))
                .replace("%message%", MiniMessage.miniMessage().escapeTags(message));

        // Parsing happens before scheduling, so the broadcast task only delivers a finished
        // component.
        Component component = MiniMessage.miniMessage().deserialize(content);

        // Global scheduler execution for paper
        Bukkit.getGlobalRegionScheduler().execute(plugin, () -> {
            Bukkit.broadcast(component);
        });
    }
}
