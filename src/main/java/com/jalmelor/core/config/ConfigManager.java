/*
 * Owns the plugin's five YAML files: config.yml through Bukkit's built-in config and four extra
 * files read from the data folder. Each extra file is written out from the jar when missing and is
 * given the jar copy as defaults, so keys missing on disk still resolve. loadAllConfigs or reload
 * must run before any getter or check is used, since every field starts null. reload swaps in
 * fresh objects, so callers should ask the getters each time instead of keeping a reference.
 */
package com.jalmelor.core.config;

import com.jalmelor.core.JalmeLor;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigManager {
    private final JalmeLor plugin;
    private FileConfiguration config;
    private FileConfiguration messages;
    private FileConfiguration channels;
    private FileConfiguration features;
    private FileConfiguration permissions;

    public ConfigManager(JalmeLor plugin) {
        this.plugin = plugin;
    }

    /**
     * Loads and creates all configuration files.
     */
    public void loadAllConfigs() {
        // Writes config.yml from the jar only when the file does not exist yet.
        plugin.saveDefaultConfig();
        this.config = plugin.getConfig();

        this.messages = loadCustomConfig("messages.yml");
        this.channels = loadCustomConfig("channels.yml");
        this.features = loadCustomConfig("features.yml");
        this.permissions = loadCustomConfig("permissions.yml");
    }

    private FileConfiguration loadCustomConfig(String fileName) {
        File file = new File(plugin.getDataFolder(), fileName);
        if (!file.exists()) {
            // false keeps an existing file untouched.
            plugin.saveResource(fileName, false);
        }

        FileConfiguration fc = YamlConfiguration.loadConfiguration(file);

        // Ensure default values are applied from jar resources
        try (InputStream defStream = plugin.getResource(fileName)) {
            if (defStream != null) {
                YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(
                        new InputStreamReader(defStream, StandardCharsets.UTF_8));
                // Keys absent from the disk file fall back to the jar copy; explicit values on
                // disk still win.
                fc.setDefaults(defConfig);
            }
        } catch (Exception e) {
            // The file is still returned, just without defaults, so missing keys then use each
            // getter's own fallback.
            plugin.getLogger().warning("Could not load default resource for " + fileName);
        }

        return fc;
    }

    /**
     * Reloads all configurations.
     */
    public void reload() {
        plugin.reloadConfig();
        this.config = plugin.getConfig();
        this.messages = loadCustomConfig("messages.yml");
        this.channels = loadCustomConfig("channels.yml");
        this.features = loadCustomConfig("features.yml");
        this.permissions = loadCustomConfig("permissions.yml");
    }

    public FileConfiguration getConfig() {
        return config;
    }

    public FileConfiguration getMessages() {
        return messages;
    }

    public FileConfiguration getChannels() {
        return channels;
    }

    public FileConfiguration getFeatures() {
        return features;
    }

    public FileConfiguration getPermissions() {
        return permissions;
    }

    public boolean isFeatureEnabled(String featureKey) {
        // For example "chat-bridge" reads features.chat-bridge, falling back to the jar default
        // and then to false.
        return features.getBoolean("features." + featureKey, false);
    }

    public boolean isAllowStartupWithoutDiscord() {
        return config.getBoolean("discord.allow-startup-without-discord", false);
    }
}
