// Stand-in for Discord, for the real JDA to connect to: one guild with the text channels #general and
// #other and a bot user, served on 127.0.0.1 (REST on one port, the gateway WebSocket on another).
// It prints each message posted to a channel, and sends each typed line "<name>: <text>" to the
// gateway as a message from that human user in #general.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.yaml.snakeyaml.Yaml;

public class DiscordStandIn extends WebSocketServer {
    public static final String GUILD = "100", GENERAL = "200", OTHER = "201", BOT = "300";
    private static final String BOT_USER = "{\"id\":\"" + BOT + "\",\"username\":\"JalmeLor\",\"bot\":true}";

    private final List<String> received = new CopyOnWriteArrayList<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private final CountDownLatch started = new CountDownLatch(1);
    private final HttpServer rest;

    public DiscordStandIn(int restPort, int gatewayPort) throws IOException, InterruptedException {
        super(new InetSocketAddress("127.0.0.1", gatewayPort));
        setReuseAddr(true);
        rest = HttpServer.create(new InetSocketAddress("127.0.0.1", restPort), 0);
        rest.createContext("/api/v10/", this::handle);
        rest.start();
        start();
        started.await();
    }

    public static void main(String[] args) throws Exception {
        DiscordStandIn discord = new DiscordStandIn(args.length > 1 ? Integer.parseInt(args[0]) : 8780,
                args.length > 1 ? Integer.parseInt(args[1]) : 8781);
        System.out.println("Discord stand-in: rest-url " + discord.getRestUrl() + ", gateway-url " + discord.getGatewayUrl()
                + ", guild " + GUILD + ", #general " + GENERAL + ". Type <name>: <text> to post in #general.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.split(": ?", 2);
            if (parts.length == 2) {
                discord.post(GENERAL, parts[0], false, parts[1]);
            }
        }
        System.exit(0);
    }

    public String getRestUrl() {
        return "http://127.0.0.1:" + rest.getAddress().getPort() + "/api/v10/";
    }

    public String getGatewayUrl() {
        return "ws://127.0.0.1:" + getPort();
    }

    /** The contents posted to #general, in order. */
    public List<String> getReceived() {
        return received;
    }

    /** Sends a message from a user in a channel to every connected client. */
    public void post(String channel, String user, boolean bot, String content) {
        // Author ids are 400 plus the low 16 bits of the name's hash, so two names can share an
        // id, while Discord user ids are unique.
        String author = "{\"id\":\"" + (400 + (user.hashCode() & 0xffff)) + "\",\"username\":" + quote(user)
                + ",\"bot\":" + bot + "}";
        broadcast(dispatch("MESSAGE_CREATE", message(channel, author, content)));
    }

    /**
     * No Authorization header is checked, so any bot token is accepted, whereas Discord answers
     * 401 to an invalid one.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/v10/".length());
        String[] route = path.split("/");
        String answer = null;
        if (path.equals("users/@me")) {
            answer = BOT_USER;
        } else if (exchange.getRequestMethod().equals("POST") && route.length == 3 && route[0].equals("channels")
                && route[2].equals("messages") && (route[1].equals(GENERAL) || route[1].equals(OTHER))) {
            Map<?, ?> body = new Yaml().load(exchange.getRequestBody());
            String content = (String) body.get("content");
            System.out.println("#" + (route[1].equals(GENERAL) ? "general" : "other") + " JalmeLor: " + content);
            if (route[1].equals(GENERAL)) {
                received.add(content);
            }
            answer = message(route[1], BOT_USER, content);
        }
        // Any other route gets 404 with code 0, where Discord serves many more routes; responses
        // also carry no Content-Type header.
        byte[] bytes = (answer == null ? "{\"message\":\"Unknown route\",\"code\":0}" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.send("{\"op\":10,\"d\":{\"heartbeat_interval\":41250}}");
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        Object op = ((Map<?, ?>) new Yaml().load(text)).get("op");
        // Only heartbeat and identify are answered; Discord also handles resume and other client
        // opcodes.
        if (op.equals(1)) {
            conn.send("{\"op\":11}");
        } else if (op.equals(2)) {
            conn.send(dispatch("READY", "{\"v\":10,\"user\":" + BOT_USER + ",\"guilds\":[{\"id\":\"" + GUILD
                    + "\",\"unavailable\":true}],\"session_id\":\"" + ids.incrementAndGet() + "\",\"private_channels\":[]}"));
            conn.send(dispatch("GUILD_CREATE", "{\"id\":\"" + GUILD + "\",\"name\":\"JalmeLor\",\"owner_id\":\"" + BOT
                    + "\",\"afk_timeout\":300,\"member_count\":1,\"members\":[{\"user\":" + BOT_USER + ",\"roles\":[]}],"
                    + "\"roles\":[],\"channels\":[" + channel(GENERAL, "general") + "," + channel(OTHER, "other")
                    + "],\"threads\":[],\"guild_scheduled_events\":[],\"emojis\":[],\"voice_states\":[]}"));
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    private static String dispatch(String type, String data) {
        return "{\"op\":0,\"t\":\"" + type + "\",\"d\":" + data + "}";
    }

    private static String channel(String id, String name) {
        return "{\"id\":\"" + id + "\",\"type\":0,\"name\":\"" + name + "\",\"position\":0,\"permission_overwrites\":[]}";
    }

    private String message(String channel, String author, String content) {
        return "{\"id\":\"" + ids.incrementAndGet() + "\",\"type\":0,\"channel_id\":\"" + channel + "\",\"guild_id\":\"" + GUILD
                + "\",\"author\":" + author + ",\"member\":{\"roles\":[]},\"content\":" + quote(content)
                + ",\"mentions\":[],\"mention_roles\":[]}";
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }
}
