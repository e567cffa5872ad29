/*
 * Relays Discord chat into Minecraft: for every message JDA delivers, it ignores bots, looks up
 * the bridge channel id in channels.yml and forwards the author's display name and readable text
 * to ChatBridgeService. The channel id is read on every message, so a reload takes effect at once.
 */
package com.jalmelor.core.discord;

import com.jalmelor.core.JalmeLor;

import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;

import org.jetbrains.annotations.NotNull;

public class DiscordListener extends ListenerAdapter {
    private final JalmeLor plugin;

    public DiscordListener(JalmeLor plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onMessageReceived(@NotNull MessageReceivedEvent event) {
        // Prevent bot loop
        if (event.getAuthor().isBot()) {
            return;
        }

        String chatChannelId = plugin.getConfigManager().getChannels().getString("channels.chat.id");
        // An unset channel disables the Discord-to-Minecraft direction.
        if (chatChannelId == null || chatChannelId.isEmpty() || chatChannelId.equals("CHANGE_ME")) {
            return;
        }

        // Capture message if in configured bridge channel
        if (event.getChannel().getId().equals(chatChannelId)) {
            String discordUser = event.getAuthor().getEffectiveName();
            // getContentDisplay gives mentions as readable names rather than raw id markup.
            String message = event.getMessage().getContentDisplay();

            plugin.getChatBridgeService().relayDiscordToMinecraft(discordUser, message);
        }
    }
}
