/*
 * Each test writes YAML files into a temporary data folder, builds a new Server there and enables
 * JalmeLor. It then drives the plug-in with console lines or direct dispatch and checks player
 * messages, captured log lines and what DiscordStandIn received in #general. One DiscordStandIn on
 * system-chosen ports serves every test; its received list is cleared before each test, and every
 * plug-in is disabled after each. Discord traffic is asynchronous, so results are awaited by
 * polling.
 */
package com.jalmelor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.dv8tion.jda.api.JDA;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.DiscordStandIn;

/**
 * Runs the plug-in as the stand-in server enables it, against the Discord stand-in.
 */
class JalmeLorTest {
    private static final Logger LOGGER = Logger.getLogger("JalmeLor");
    private static DiscordStandIn discord;
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler() {
        public void publish(LogRecord record) {
            log.add(record.getMessage());
        }

        public void flush() {
        }

        public void close() {
        }
    };
    @TempDir
    File folder;
    private Server server;
    private JalmeLor plugin;

    @BeforeAll
    static void startDiscord() throws Exception {
        // Port 0 lets the system pick free ports, which getRestUrl and getGatewayUrl then report.
        discord = new DiscordStandIn(0, 0);
    }

    @BeforeEach
    void listen() {
        LOGGER.addHandler(handler);
        // Without this, posts from an earlier test would shift the expected lists.
        discord.getReceived().clear();
    }

    @AfterEach
    void stop() {
        LOGGER.removeHandler(handler);
        // getPlugins is a copy-on-write list, so disabling while iterating is allowed, and
        // disabling also shuts the Discord connection before the next test.
        server.getPluginManager().getPlugins().forEach(server.getPluginManager()::disablePlugin);
    }

    /** Writes pairs of file name and content into the data folder, then enables the plug-in. */
    private void enable(String... files) throws IOException {
        File data = new File(folder, "plugins/JalmeLor");
        data.mkdirs();
        for (int i = 0; i < files.length; i += 2) {
            Files.writeString(new File(data, files[i]).toPath(), files[i + 1]);
        }
        // A new Server replaces the one Bukkit returns and starts with no players and no join
        // history.
        server = new Server(folder);
        plugin = new JalmeLor();
        server.getPluginManager().enablePlugin(plugin);
    }

    private void enableConnected() throws IOException {
        // Guild 100 and channel 200 are DiscordStandIn's GUILD and GENERAL, the channel whose
        // posts it records.
        enable("config.yml", "discord: {token: t, guild-id: '100', rest-url: '" + discord.getRestUrl()
                + "', gateway-url: '" + discord.getGatewayUrl() + "'}", "channels.yml", "channels: {chat: {id: '200'}}");
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart, so about ten seconds, then asserts once more so
        // that a timeout fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void awaitReceived(String... contents) throws InterruptedException {
        // Waits until at least that many posts have arrived, then requires exactly these in order;
        // extras already present make it fail.
        await(() -> discord.getReceived().size() >= contents.length);
        assertEquals(List.of(contents), discord.getReceived());
    }

    @Test
    void firstStartWritesTheFilesAndRefusesPlaceholders() throws Exception {
        // With no files written, the plug-in saves its defaults, whose placeholders fail
        // validation and leave it disabled.
        enable();
        for (String name : List.of("config.yml", "messages.yml", "channels.yml", "features.yml", "permissions.yml")) {
            assertTrue(new File(folder, "plugins/JalmeLor/" + name).isFile(), name);
        }
        assertFalse(server.getPluginManager().isPluginEnabled(plugin));
        assertTrue(log.contains("[JalmeLor] Validation Error: discord.token is missing or set to CHANGE_ME."));
        assertTrue(log.contains("[JalmeLor] Validation Error: discord.guild-id is missing or set to CHANGE_ME."));
    }

    @Test
    void connectsPostsStartupAndShutdown() throws Exception {
        enableConnected();
        assertTrue(plugin.getDiscordManager().isConnected());
        awaitReceived("**Paper** has started.");
        server.getPluginManager().disablePlugin(plugin);
        awaitReceived("**Paper** has started.", "**Paper** is shutting down.");
        assertEquals(JDA.Status.SHUTDOWN, plugin.getDiscordManager().getJda().getStatus());
    }

    @Test
    void unreachableDiscordDisablesUnlessAllowed() throws Exception {
        // The REST URL is not DiscordStandIn's, and the test expects connecting to fail there.
        String config = "discord: {token: t, guild-id: '100', rest-url: 'http://127.0.0.1:9/api/v10/'";
        enable("config.yml", config + "}");
        assertFalse(server.getPluginManager().isPluginEnabled(plugin));
        // A second enable builds a new Server and plug-in on the same folder, now allowed to start
        // without Discord.
        enable("config.yml", config + ", allow-startup-without-discord: true}");
        assertTrue(server.getPluginManager().isPluginEnabled(plugin));
    }

    @Test
    void reloadCommandRereadsTheFilesForThoseWithTheNode() throws Exception {
        enable("config.yml", "discord: {token: t, guild-id: '100', rest-url: 'http://127.0.0.1:9/api/v10/',"
                + " allow-startup-without-discord: true}");
        Files.writeString(new File(folder, "plugins/JalmeLor/features.yml").toPath(), "features: {chat-bridge: false}");
        server.run("join Steve");
        Player steve = server.getPlayer("Steve");
        // Player holds no permission, so this reload is refused, while the bare and misspelt forms
        // get the usage before the permission is ever checked.
        server.dispatch(steve, "jalmelor reload");
        server.dispatch(steve, "jalmelor");
        server.dispatch(steve, "jalmelor relaod");
        assertEquals(List.of("You do not have permission to reload JalmeLor.", "Usage: /jalmelor reload",
                "Usage: /jalmelor reload"), steve.getMessages());
        assertTrue(plugin.getConfigManager().isFeatureEnabled("chat-bridge"));
        // run sends this line as the console, which holds every permission, so the reload
        // succeeds.
        server.run("jalmelor reload");
        assertFalse(plugin.getConfigManager().isFeatureEnabled("chat-bridge"));

        PluginCommand command = plugin.getCommand("jalmelor");
        assertEquals(List.of("reload"), command.getTabCompleter().onTabComplete(steve, command, "jalmelor", new String[] {"re"}));
        assertEquals(List.of(), command.getTabCompleter().onTabComplete(steve, command, "jalmelor", new String[] {"x"}));
    }

    @Test
    void chatCrossesBothWays() throws Exception {
        enableConnected();
        server.run("join Steve");
        server.run("chat Steve hello there");
        // Steve's join counts as a first join because join history is kept per Server.
        awaitReceived("**Paper** has started.", "**Steve** joined the server for the first time!", "**Steve** » hello there");

        Player steve = server.getPlayer("Steve");
        // Only the human post in #general reaches the player: #other and bot authors are dropped,
        // and the tag-like text arrives unchanged.
        discord.post(DiscordStandIn.OTHER, "Bob", false, "elsewhere");
        discord.post(DiscordStandIn.GENERAL, "Robot", true, "from a bot");
        discord.post(DiscordStandIn.GENERAL, "Bob", false, "<b>hi</b>");
        await(() -> !steve.getMessages().isEmpty());
        assertEquals(List.of("[Discord] Bob » <b>hi</b>"), steve.getMessages());
    }

    @Test
    void joinsLeavesAndDeathsReachTheChannelWhileTheirFeatureIsOn() throws Exception {
        enableConnected();
        // The second join is not a first join, and a death line without text gives a null death
        // message, which is posted as "Steve died.".
        for (String line : List.of("join Steve", "quit Steve", "join Steve", "death Steve Steve fell from a high place",
                "death Steve")) {
            server.run(line);
        }
        awaitReceived("**Paper** has started.", "**Steve** joined the server for the first time!",
                "**Steve** left the server.", "**Steve** joined the server.", "**Steve**: Steve fell from a high place",
                "**Steve**: Steve died.");

        // An empty features map; after the reload below, none of Alex's lines is expected to post.
        Files.writeString(new File(folder, "plugins/JalmeLor/features.yml").toPath(), "features: {}");
        for (String line : List.of("jalmelor reload", "join Alex", "chat Alex hi", "death Alex", "quit Alex")) {
            server.run(line);
        }
        server.getPluginManager().disablePlugin(plugin);
        await(() -> discord.getReceived().size() >= 7);
        assertEquals("**Paper** is shutting down.", discord.getReceived().get(6));
        // Seven entries with the shutdown message last show that nothing from Alex's lines arrived
        // before it.
        assertEquals(7, discord.getReceived().size());
    }
}
