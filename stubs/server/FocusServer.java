/*
 * Stand-in for the product's rules / update / prices server (not the real service). A small
 * JDK com.sun.net.httpserver server on the loopback address that serves rules.json, update.json
 * and prices.json from the files of a data folder, read again on every request, so an edited file
 * is served at once. The app reaches it when the system property "awol.server" holds its base URL.
 * Start it with: java -cp target/classes server.FocusServer 8787 stubs/server/data
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public final class FocusServer {
    /** The only names served; anything else is a 404. */
    public static final List<String> FILES = Arrays.asList("rules.json", "update.json", "prices.json");

    private final HttpServer http;
    private final File dataDir;

    /** port 0 takes a free port; see port() and baseUrl(). */
    public FocusServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.http.createContext("/", this::serve);
    }

    public FocusServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for the "awol.server" property, e.g. http://127.0.0.1:8787/ */
    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + port() + "/";
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            File file = new File(dataDir, name);
            if (!FILES.contains(name) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String method = exchange.getRequestMethod();
            if (!method.equals("GET") && !method.equals("HEAD")) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.getResponseHeaders().set("Cache-Control", "no-store");
            if (method.equals("HEAD")) {
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    /** args: [port (default 8787, 0 = free)] [data folder (default stubs/server/data)] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        if (!dir.isDirectory()) {
            System.err.println("no data folder: " + dir);
            System.exit(2);
        }
        FocusServer server = new FocusServer(port, dir).start();
        System.out.println("focus stand-in server: " + server.baseUrl() + " serving " + FILES + " from " + dir);
        System.out.println("point the app at it with -Dawol.server=" + server.baseUrl());
    }
}
