/*
 * Stand-in for the jokes server behind http://jokes-api.example/Apps/hindi_shayari/latest.php, which
 * can't be had here. It serves the posts of a text file, one a line, ten a page from the JSON body's
 * "position", on 127.0.0.1; the app reaches it through the JVM's HTTP proxy setting.
 */
package jokesserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class JokesServer {
    private static final int PAGE = 10;
    private static final Pattern POSITION = Pattern.compile("\"position\"\\s*:\\s*\"?(\\d+)");
    private final Path posts;
    private final HttpServer server;

    /** Starts serving the posts and points the JVM's HTTP proxy at this server. */
    public JokesServer(Path posts) throws IOException {
        this.posts = posts;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
    }

    private void answer(HttpExchange exchange) throws IOException {
        Matcher position = POSITION.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        int start = position.find() ? Integer.parseInt(position.group(1)) : 0;
        List<String> lines = Files.readAllLines(posts, StandardCharsets.UTF_8);
        String body = start >= lines.size()
                ? "{\"success\":\"NO\",\"response\":\"No more posts\"}"
                : lines.subList(start, Math.min(start + PAGE, lines.size())).stream()
                        .map(line -> "{\"content\":" + JSONObject.quote(line) + "}")
                        .collect(Collectors.joining(",", "{\"success\":\"DONE\",\"response\":[", "]}"));
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    public void stop() {
        server.stop(0);
    }
}
