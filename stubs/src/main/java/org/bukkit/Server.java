// Stand-in for the Paper server: the members JalmeLor calls, and a console host. Run in a server
// folder, it enables each plugins/*.jar, then reads lines: join <name>, chat <name> <text>,
// death <name> [death message], quit <name>, a plug-in command (run as the console), and stop.
package org.bukkit;

import io.papermc.paper.event.player.AsyncChatEvent;
import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final AsyncScheduler asyncScheduler = new AsyncScheduler();
    private final GlobalRegionScheduler globalRegionScheduler = new GlobalRegionScheduler();
    private final Map<String, Player> online = new ConcurrentHashMap<>();
    /**
     * Names that have joined since this Server was built, kept only in memory; a name already here
     * makes the joining player one that has played before.
     */
    private final Set<String> played = new HashSet<>();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            System.out.println(message);
        }

        public boolean hasPermission(String node) {
            return true;
        }
    };

    public Server(File folder) {
        this.folder = folder;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        Server server = new Server(new File("."));
        File[] jars = server.getPluginsFolder().listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
            String main = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml")).getMain();
            server.pluginManager.enablePlugin((JavaPlugin) loader.loadClass(main).getDeclaredConstructor().newInstance());
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.equals("stop"); ) {
            if (!line.isBlank()) {
                server.run(line);
            }
        }
        server.pluginManager.getPlugins().forEach(server.pluginManager::disablePlugin);
        System.exit(0);
    }

    /** Runs one console line. */
    public void run(String line) {
        String[] words = line.trim().split(" ", 3);
        String name = words.length > 1 ? words[1] : "";
        String text = words.length > 2 ? words[2] : "";
        Player player = words[0].equals("join") ? new Player(name, !played.add(name)) : online.get(name);
        if (player == null && Set.of("chat", "death", "quit").contains(words[0])) {
            console.sendMessage(name + " is not online.");
            return;
        }
        switch (words[0]) {
            case "join" -> {
                online.put(name, player);
                pluginManager.callEvent(new PlayerJoinEvent(player));
            }
            case "chat" -> pluginManager.callEvent(new AsyncChatEvent(player, Component.text(text)));
            case "death" -> pluginManager.callEvent(new PlayerDeathEvent(player, text.isEmpty() ? null : Component.text(text)));
            case "quit" -> {
                online.remove(name);
                pluginManager.callEvent(new PlayerQuitEvent(player));
            }
            default -> dispatch(console, line);
        }
    }

    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            PluginCommand command = plugin.getCommand(words[0]);
            if (command != null && command.getExecutor() != null) {
                // Calls the executor directly: unlike Paper, it checks no permission declared for
                // the command in plugin.yml and ignores the returned result.
                command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
                return;
            }
        }
        sender.sendMessage("Unknown command: " + words[0]);
    }

    public void broadcast(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        console.sendMessage(text);
        online.values().forEach(player -> player.sendMessage(text));
    }

    public Player getPlayer(String name) {
        // Exact name only; Paper's getPlayer also matches case-insensitively and by name prefix.
        return online.get(name);
    }

    public String getName() {
        return "Paper";
    }

    public File getPluginsFolder() {
        return new File(folder, "plugins");
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public AsyncScheduler getAsyncScheduler() {
        return asyncScheduler;
    }

    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return globalRegionScheduler;
    }
}
