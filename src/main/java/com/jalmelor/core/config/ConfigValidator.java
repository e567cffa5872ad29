package com.jalmelor.core.config;

import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigValidator {
    private final ConfigManager configManager;
    private final Logger logger;

    public ConfigValidator(ConfigManager configManager) {
        this.configManager = configManager;
        // A named logger is used here, not the plugin's logger, so messages carry an explicit
        // "[JalmeLor]" prefix.
        this.logger = Logger.getLogger("JalmeLor");
    }

    /**
     * Validates the required Discord settings of the main configuration.
     * @return false if a required value is missing or set to CHANGE_ME
     */
    public boolean validate() {
        FileConfiguration config = configManager.getConfig();
        boolean valid = true;

        // getString can still return null when the key holds a non-string value, hence the null
        // check.
        String token = config.getString("discord.token", "");
        if (token == null || token.isEmpty() || token.equals("CHANGE_ME")) {
            logger.severe("[JalmeLor] Validation Error: discord.token is missing or set to CHANGE_ME.");
            valid = false;
        }

        String guildId = config.getString("discord.guild-id", "");
        if (guildId == null || guildId.isEmpty() || guildId.equals("CHANGE_ME")) {
            logger.severe("[JalmeLor] Validation Error: discord.guild-id is missing or set to CHANGE_ME.");
            valid = false;
        }

        return valid;
    }
}
