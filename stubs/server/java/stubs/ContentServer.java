package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's content server, which can't be had: a small HTTP server on the JDK's own
 * one. GET /all/face/data.htm?sqlid=… answers {"list":[…]} in GBK, the page that pagsize and
 * pagnum (1 when absent) pick from the list's file of items in the data folder, one JSON object a
 * line: data/&lt;sqlid&gt;_&lt;img_type or type_big&gt;.jsonl. Any other path is a file under
 * data/ (the images and zips that the items name). The app's hosts reach it as an HTTP proxy (http.proxyHost, http.proxyPort),
 * so only the path of a request counts.
 *
 * Run: java -cp target/test-classes -Dcontent.port=8460 -Dcontent.data=stubs/server/data stubs.ContentServer
 */
public final class ContentServer {

    private static final Charset GBK = Charset.forName("GBK");

    private final HttpServer server;
    private final File data;

    private ContentServer(int port, File data) throws IOException {
        this.data = data.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts on the port, or on a free one for 0, serving the data folder.
     */
    public static ContentServer start(int port, File data) throws IOException {
        return new ContentServer(port, data);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        try {
            if ("/all/face/data.htm".equals(uri.getPath())) {
                send(exchange, 200, "text/html; charset=GBK", answer(query(uri.getRawQuery())).getBytes(GBK));
            } else {
                File file = new File(data, uri.getPath()).getCanonicalFile();
                if (file.isFile() && file.getPath().startsWith(data.getPath() + File.separator)) {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } finally {
            exchange.close();
        }
    }

    private String answer(Map<String, String> query) throws IOException {
        String type = query.containsKey("type_big") ? query.get("type_big") : query.get("img_type");
        File file = new File(data, query.get("sqlid") + "_" + type + ".jsonl");
        List<String> items = file.isFile()
                ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : Collections.<String>emptyList();
        int size = Integer.parseInt(query.getOrDefault("pagsize", String.valueOf(items.size())));
        int number = Integer.parseInt(query.getOrDefault("pagnum", "1"));
        int from = Math.min((number - 1) * size, items.size());
        int to = Math.min(number * size, items.size());
        return "{\"list\":[" + String.join(",", items.subList(from, to)) + "]}";
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equal = pair.indexOf('=');
            if (equal > 0) {
                query.put(pair.substring(0, equal), URLDecoder.decode(pair.substring(equal + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("content.port", "8460"));
        File data = new File(System.getProperty("content.data", "stubs/server/data"));
        ContentServer server = start(port, data);
        System.out.println("Content server on 127.0.0.1:" + server.getPort() + " serving " + data);
    }
}
