package fcm;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the FCM legacy send endpoint that IFCMService posts to (POST fcm/send, JSON
 * {"to", "data"}), on this machine: it answers success 1 for a message to a token and failure 1
 * for one without, and keeps what it delivered for each token, so that a run can read what that
 * phone would get. Common.fcmURL (or -Dfcm.url) points the app at it.
 */
public class FcmServer {
    private final HttpServer server;
    private final Map<String, List<Map<String, String>>> delivered = new ConcurrentHashMap<>();

    static class Message {
        String to;
        Map<String, String> data;
    }

    public FcmServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/fcm/send", this::send);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // What the phone with this token got, oldest first
    public List<Map<String, String>> delivered(String token) {
        return delivered.getOrDefault(token, new ArrayList<>());
    }

    public void stop() {
        server.stop(0);
    }

    private void send(HttpExchange exchange) throws IOException {
        Message message = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Message.class);
        boolean sent = message != null && message.to != null && !message.to.isEmpty();
        if (sent) {
            delivered.computeIfAbsent(message.to, k -> new CopyOnWriteArrayList<>()).add(message.data);
        }
        byte[] body = ("{\"success\":" + (sent ? 1 : 0) + ",\"failure\":" + (sent ? 0 : 1) + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        FcmServer server = new FcmServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("FCM stand-in at " + server.url());
    }
}
