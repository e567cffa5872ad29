/*
 * Owns the single JDA client: initialize builds it from config.yml (intents, trimmed caches,
 * optional REST and gateway endpoints, DiscordListener) and blocks until it is ready. shutdown
 * closes it with a bounded wait. onEnable calls initialize once after validation and onDisable
 * calls shutdown, and other code reads the client through getJda or isConnected.
 */
package com.jalmelor.core.discord;

import com.jalmelor.core.JalmeLor;

import java.time.Duration;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.requests.GatewayIntent;
import net.dv8tion.jda.api.requests.RestConfig;
import net.dv8tion.jda.api.utils.SessionControllerAdapter;
import net.dv8tion.jda.api.utils.cache.CacheFlag;

public class DiscordManager {
    private final JalmeLor plugin;
    private JDA jda;

    public DiscordManager(JalmeLor plugin) {
        this.plugin = plugin;
    }

    /**
     * Builds the JDA connection and waits until it is ready.
     */
    public void initialize() throws Exception {
        // Non-empty and not CHANGE_ME by this point, because onEnable runs ConfigValidator first.
        String token = plugin.getConfigManager().getConfig().getString("discord.token");

        // Setup intents
        JDABuilder builder = JDABuilder.createDefault(token);
        // MESSAGE_CONTENT is needed for DiscordListener to read message text rather than empty
        // content.
        builder.enableIntents(
                GatewayIntent.GUILD_MESSAGES,
                GatewayIntent.MESSAGE_CONTENT,
                GatewayIntent.GUILD_MEMBERS
        );

        // Disable unneeded cache flags
        builder.disableCache(
                CacheFlag.ACTIVITY,
                CacheFlag.VOICE_STATE,
                CacheFlag.EMOJI,
                CacheFlag.STICKER
        );

        // Both endpoints are Discord's own unless config.yml names another server.
        String restUrl = plugin.getConfigManager().getConfig().getString("discord.rest-url", "");
        // An empty value, also the default, keeps JDA's standard REST base URL.
        if (!restUrl.isEmpty()) {
            builder.setRestConfig(new RestConfig().setBaseUrl(restUrl));
        }
        String gatewayUrl = plugin.getConfigManager().getConfig().getString("discord.gateway-url", "");
        if (!gatewayUrl.isEmpty()) {
            // JDA asks the session controller for the gateway address, so returning the configured
            // URL makes the websocket connect there.
            builder.setSessionController(new SessionControllerAdapter() {
                @Override
                public String getGateway() {
                    return gatewayUrl;
                }
            });
        }

        // Add event listener
        builder.addEventListeners(new DiscordListener(plugin));

        // Build JDA (blocks until logged in)
        this.jda = builder.build();
        // Blocks the server thread until the session is ready; an interrupt or build failure
        // reaches onEnable as a Discord connection error.
        this.jda.awaitReady();

        plugin.getLogger().info("Successfully connected to Discord as " + jda.getSelfUser().getAsTag() + "!");
    }

    /**
     * Gracefully closes connections to Discord.
     */
    public void shutdown() {
        // jda is null when initialize failed before build returned.
        if (jda != null) {
            plugin.getLogger().info("Disconnecting from Discord...");
            jda.shutdown();
            try {
                // Wait max 10 seconds for connection to close cleanly
                if (!jda.awaitShutdown(Duration.ofSeconds(10))) {
                    // After the 10 second wait the client is closed forcibly.
                    jda.shutdownNow();
                }
            } catch (InterruptedException e) {
                jda.shutdownNow();
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
            plugin.getLogger().info("Discord connection closed gracefully.");
        }
    }

    public JDA getJda() {
        return jda;
    }

    public boolean isConnected() {
        // True only for a built client currently in the CONNECTED state; false while connecting or
        // after a failed initialize.
        return jda != null && jda.getStatus() == JDA.Status.CONNECTED;
    }
}
