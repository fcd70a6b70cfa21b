/*
 * Stand-in for the browser game's server, which is not rebuilt. It runs on the JDK's own HTTP
 * server, holds a small world in memory (World) and serves the pages the app reads, built from
 * that world in the markup the app's selectors expect; each POST changes the world. Every game
 * server name (primera, secura, suna, oriental, testura) is a path below one address:
 * http://localhost:PORT/suna/battles.html. Testura is down for maintenance and answers 503.
 *
 * Run by itself: java gameserver.GameServer [port] (8480 by default).
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GameServer {

    public static final int DEFAULT_PORT = 8480;
    static final List<String> SERVERS = Arrays.asList("primera", "secura", "suna", "oriental", "testura");
    static final String SERVER_DOWN = "testura";
    static final String SESSION_COOKIE = "sessionId";

    /** A page of the game. */
    interface Page {
        Reply serve(Request request) throws IOException;
    }

    /** A request with its form and query fields, and the signed-in player, if any. */
    static final class Request {
        final String method;
        final String server;
        final Map<String, String> params;
        final World.Player player;

        Request(String method, String server, Map<String, String> params, World.Player player) {
            this.method = method;
            this.server = server;
            this.params = params;
            this.player = player;
        }

        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        int intParam(String name, int otherwise) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        boolean isPost() {
            return "POST".equals(method);
        }
    }

    /** An answer: status, content type, body and the session cookie to set, if any. */
    static final class Reply {
        final int status;
        final String contentType;
        final String body;
        String cookie;

        Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    final World world = new World();
    /** Every request as "METHOD /server/page", in the order they came. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /** How long each answer waits, to stand for a slow server. */
    public volatile int delayMillis;

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Page> pages = new HashMap<String, Page>();
    private final Map<String, Boolean> needsSession = new HashMap<String, Boolean>();
    private final Map<String, World.Player> sessions = new ConcurrentHashMap<String, World.Player>();

    public GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        page("", false, this::landing);
        page("checkUsername.html", false, this::checkUsername);
        page("login.html", false, this::login);
        new BattlePages(this);
        new MarketPages(this);
        new CommunityPages(this);
        new PlayerPages(this);
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        server.start();
        System.out.println("Game server stand-in on http://localhost:" + server.getPort() + "/suna/");
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Registers a page; one that needs a session answers the signed-out page without one. */
    void page(String name, boolean signedIn, Page page) {
        pages.put(name, page);
        needsSession.put(name, signedIn);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().split("/", 3);
            String server = path.length > 1 ? path[1] : "";
            String name = path.length > 2 ? path[2] : "";
            log.add(exchange.getRequestMethod() + " /" + server + "/" + name);
            if (delayMillis > 0) {
                Thread.sleep(delayMillis);
            }
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            Request request = new Request(exchange.getRequestMethod(), server, params, sessionPlayer(exchange));
            Page page = pages.get(name);
            Reply reply;
            if (!SERVERS.contains(server)) {
                reply = notFound("No such server");
            } else if (SERVER_DOWN.equals(server)) {
                reply = new Reply(503, "text/html", "<html><body><h1>Down for maintenance</h1></body></html>");
            } else if (page == null) {
                reply = notFound("Page not found");
            } else if (needsSession.get(name) && request.player == null) {
                reply = landing(request);
            } else {
                reply = page.serve(request);
            }
            send(exchange, reply);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, new Reply(500, "application/json", "{\"error\": \"" + e + "\"}"));
        }
    }

    private World.Player sessionPlayer(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList())) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(SESSION_COOKIE) && sessions.containsKey(pair[1])) {
                    return sessions.get(pair[1]);
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType + "; charset=UTF-8");
        if (reply.cookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + reply.cookie + "; Path=/");
        }
        exchange.sendResponseHeaders(reply.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    // ---- answers shared by all pages

    static Reply html(String body) {
        return new Reply(200, "text/html", body);
    }

    static Reply json(String body) {
        return new Reply(200, "application/json", body);
    }

    static Reply notFound(String message) {
        return new Reply(404, "text/html", "<html><body><h3>" + esc(message) + "</h3></body></html>");
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * A page of the signed-in player: the top bar carries the #userName link with the player's id
     * and the battles link with the player's country, then the content.
     */
    static Reply frame(Request request, String content) {
        World.Player player = request.player;
        return html("<!DOCTYPE html><html><head><title>" + request.server + "</title></head>"
                + "<body id=\"bestBody\" class=\"" + request.server + "\">"
                + "<div class=\"top-bar\"><a id=\"userName\" href=\"profile.html?id=" + player.id + "\">"
                + esc(player.name) + "</a><ul><li class=\"lockMission5\"><a href=\"battles.html?countryId="
                + player.countryId + "&amp;sorting=BY_TOTAL_DAMAGE\">Battles</a></li></ul></div>"
                + content + "</body></html>");
    }

    /** A "next" link for paged lists, or nothing on the last page. */
    static String nextLink(String href, boolean more) {
        return more ? "<ul class=\"pagination\"><li class=\"next\"><a href=\"" + esc(href) + "\">Next</a></li></ul>" : "";
    }

    // ---- sign-in

    /** The landing page: no player, and the body class names the server. */
    private Reply landing(Request request) {
        return html("<!DOCTYPE html><html><head><title>" + request.server + "</title></head>"
                + "<body id=\"bestBody\" class=\"" + request.server + "\">"
                + "<form action=\"login.html\" method=\"post\"><input name=\"login\"><input name=\"password\" type=\"password\">"
                + "<input type=\"submit\" value=\"Login\"></form></body></html>");
    }

    private Reply checkUsername(Request request) {
        if (world.playerNamed(request.param("login")) == null) {
            return json("{\"error\": \"No citizen with this name\"}");
        }
        return json("{}");
    }

    private Reply login(Request request) {
        World.Player player = world.playerNamed(request.param("login"));
        String error = null;
        if (player == null) {
            error = "No citizen with this name";
        } else if (player.blocked) {
            return new Reply(401, "application/json", "{\"error\": \"This citizen is blocked\"}");
        } else if (!player.password.equals(request.param("password"))) {
            error = "Wrong password. Please pay attention to upper and lower case!";
        }
        if (error != null) {
            Reply reply = landing(request);
            return html(reply.body.replace("<form", "<div class=\"testDivred\">" + esc(error) + "</div><form"));
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, player);
        Reply reply = frame(new Request(request.method, request.server, request.params, player),
                "<h2>Welcome, " + esc(player.name) + "</h2>");
        reply.cookie = session;
        return reply;
    }
}
