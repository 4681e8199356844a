// Stand-in for the product's own server, which computes the trading signals, and for the finance
// feed host that Headlines reads (neither can be had here): a static-file server on 127.0.0.1. It
// answers each request path from the files under one folder (stubs/server/files for the app's
// start), whatever the host or query, and logs every request line it receives.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StubServer implements Closeable {

    /** Every request line received, in order: method and URI as sent. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private final Path root;
    private final HttpServer server;

    public StubServer(Path root) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base address to give the app's "dashboard.server" setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    private void answer(HttpExchange exchange) throws IOException {
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        requests.add(line);
        System.out.println("stub server: " + line);

        Path file = root.resolve(exchange.getRequestURI().getPath().replaceFirst("^/+", "")).normalize();
        int status = 200;
        byte[] body;
        if (file.startsWith(root) && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
        } else {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        String type = text.startsWith("{") || text.startsWith("[") ? "application/json"
                : text.startsWith("<?xml") ? "application/rss+xml" : "text/html";
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
