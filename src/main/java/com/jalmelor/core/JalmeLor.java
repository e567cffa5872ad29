/*
 * Bukkit plugin entry point that loads the YAML configuration, checks the Discord settings, builds
 * the shared services, connects a Discord bot and registers the event listeners and command the
 * enabled features ask for. The plugin object is the hub: listeners, services and the Discord
 * listener reach each other through its getters or the static instance. onEnable runs fixed steps
 * in order, and a config, validation or (unless allowed) Discord failure disables the plugin and
 * stops there. onDisable posts the shutdown message while the Discord client is still open, then
 * closes it.
 */
package com.jalmelor.core;

import com.jalmelor.core.commands.JalmeLorCommand;
import com.jalmelor.core.config.ConfigManager;
import com.jalmelor.core.config.ConfigValidator;
import com.jalmelor.core.discord.DiscordManager;
import com.jalmelor.core.events.ChatListener;
import com.jalmelor.core.events.DeathListener;
import com.jalmelor.core.events.PlayerListener;
import com.jalmelor.core.linking.AccountLinkManager;
import com.jalmelor.core.services.ChatBridgeService;
import com.jalmelor.core.services.PlayerService;
import com.jalmelor.core.services.ServerService;

import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class JalmeLor extends JavaPlugin {
    /**
     * Set at the start of onEnable, so getInstance returns null before the plugin is enabled.
     */
    private static JalmeLor instance;
    private Logger logger;
    private ConfigManager configManager;
    private DiscordManager discordManager;
    private ChatBridgeService chatBridgeService;
    private PlayerService playerService;
    private ServerService serverService;
    private AccountLinkManager accountLinkManager;

    @Override
    public void onEnable() {
        // Save singleton instance
        instance = this;
        this.logger = getLogger();

        logger.info("Starting JalmeLor v" + getDescription().getVersion() + "...");

        // 1. Initialize configurations
        try {
            this.configManager = new ConfigManager(this);
            this.configManager.loadAllConfigs();
        } catch (Exception e) {
            logger.severe("Failed to load configurations: " + e.getMessage());
            // Disabling from inside onEnable makes Bukkit call onDisable, which must then cope
            // with services still being null.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // 2. Perform validation (token and guild id)
        ConfigValidator validator = new ConfigValidator(configManager);
        // Validation only logs and reports; the plugin is disabled here so Discord is never
        // contacted with a missing or CHANGE_ME token or guild id.
        if (!validator.validate()) {
            logger.severe("Configuration validation failed. Please review errors above.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // 3. Initialize Services
        this.playerService = new PlayerService(this);
        this.serverService = new ServerService(this);
        this.accountLinkManager = new AccountLinkManager(this);
        this.chatBridgeService = new ChatBridgeService(this);

        // 4. Connect to Discord
        try {
            this.discordManager = new DiscordManager(this);
            this.discordManager.initialize();
        } catch (Exception e) {
            logger.severe("Critical error connecting to Discord: " + e.getMessage());
            // Check if startup without Discord is allowed
            if (!configManager.isAllowStartupWithoutDiscord()) {
                getServer().getPluginManager().disablePlugin(this);
                return;
            }
        }

        // 5. Register Player/Chat Listeners based on features.yml
        PluginManager pm = getServer().getPluginManager();

        // Listeners are registered once, from features.yml as read at enable time; a later reload
        // cannot add a listener that was skipped here.
        if (configManager.isFeatureEnabled("chat-bridge")) {
            pm.registerEvents(new ChatListener(this), this);
        }
        // One PlayerListener serves all three notification flags and checks each flag again per
        // event.
        if (configManager.isFeatureEnabled("join-notifications")
                || configManager.isFeatureEnabled("leave-notifications")
                || configManager.isFeatureEnabled("first-join-notifications")) {
            pm.registerEvents(new PlayerListener(this), this);
        }
        if (configManager.isFeatureEnabled("death-notifications")) {
            pm.registerEvents(new DeathListener(this), this);
        }

        // 6. Register commands
        PluginCommand mainCommandNode = getCommand("jalmelor");
        // getCommand returns null when plugin.yml declares no such command, and the plugin then
        // runs without it.
        if (mainCommandNode != null) {
            JalmeLorCommand cmdHandler = new JalmeLorCommand(this);
            mainCommandNode.setExecutor(cmdHandler);
            mainCommandNode.setTabCompleter(cmdHandler);
        }

        // 7. Trigger server startup messages
        serverService.broadcastStartup();

        logger.info("JalmeLor enabled successfully.");
    }

    /**
     * May run after a partial onEnable, hence the null checks before each shutdown step.
     */
    @Override
    public void onDisable() {
        logger.info("Shutting down JalmeLor...");

        // Trigger server shutdown messages before closing JDA
        if (serverService != null) {
            serverService.broadcastShutdown();
        }

        // Disconnect the Discord client
        if (discordManager != null) {
            discordManager.shutdown();
        }

        logger.info("JalmeLor shutdown complete.");
    }

    public static JalmeLor getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public DiscordManager getDiscordManager() {
        return discordManager;
    }

    public ChatBridgeService getChatBridgeService() {
        return chatBridgeService;
    }

    public PlayerService getPlayerService() {
        return playerService;
    }

    public ServerService getServerService() {
        return serverService;
    }

    public AccountLinkManager getAccountLinkManager() {
        return accountLinkManager;
    }
}
