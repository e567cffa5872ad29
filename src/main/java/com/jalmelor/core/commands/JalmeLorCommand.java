/*
 * Checks the argument first, then the permission node read from permissions.yml, and only then
 * calls the config manager's reload. Tab completion offers reload for a matching prefix of the
 * first argument.
 */
package com.jalmelor.core.commands;

import com.jalmelor.core.JalmeLor;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Handles /jalmelor. Its only subcommand, reload, rereads every config file.
 */
public class JalmeLorCommand implements CommandExecutor, TabCompleter {
    private final JalmeLor plugin;

    public JalmeLorCommand(JalmeLor plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Any other argument count or word, ignoring case, gets the usage line and returns true,
        // so the server adds no usage message of its own.
        if (args.length != 1 || !args[0].equalsIgnoreCase("reload")) {
            sender.sendMessage("Usage: /" + label + " reload");
            return true;
        }

        // The node is read on every use, so a reload of permissions.yml takes effect at once.
        if (!sender.hasPermission(plugin.getConfigManager().getPermissions().getString("permissions.reload"))) {
            sender.sendMessage("You do not have permission to reload JalmeLor.");
            return true;
        }

        plugin.getConfigManager().reload();
        sender.sendMessage("JalmeLor configuration reloaded.");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Matches by prefix, ignoring case: "re" or an empty argument offers reload, while "x" or
        // a second argument offers nothing.
        return args.length == 1 && "reload".startsWith(args[0].toLowerCase()) ? List.of("reload") : List.of();
    }
}
