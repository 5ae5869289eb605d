/*
 * Stand-in for the trial and free-weeks backend (https://api.backend.example: /free-weeks,
 * /trial-session-and-free-weeks, /trail-and-free-weeks, /invite-success), a licence-like server.
 * It is a small HTTP server on 127.0.0.1 that reads each request and ALWAYS refuses it with
 * HTTP 403: it grants no trial time, no free weeks and records no referral. Runs and tests point
 * the app at it with the system property nugget.backend.url (see FreeWeekSync).
 * From a shell: java example.backend.api.RefusingBackendServer [port]
 */
package example.backend.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class RefusingBackendServer {

    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    /** Listens on 127.0.0.1 at the given port (0 picks a free one). */
    public RefusingBackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                refuse(exchange);
            }
        });
    }

    /** Starts serving and returns the base URL to put in nugget.backend.url. */
    public String start() {
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** How many requests have been answered (all refused). */
    public int requestCount() {
        return requests.get();
    }

    private void refuse(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        while (in.read(buffer) != -1) {
            // The form (firebase_id_token, user_id, ...) is read and not honoured.
        }
        in.close();
        byte[] body = ("{\"error\":\"refused\",\"path\":\"" + exchange.getRequestURI().getPath() + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(403, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
        requests.incrementAndGet();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        System.out.println("Refusing backend at " + new RefusingBackendServer(port).start());
    }
}
