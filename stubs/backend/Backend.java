package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's PHP backend, which can't be had here. It serves the feed API of the three hosts
 * (www.backend.example, www.newsportal.example, www.newsfeed.example) alike, from a plain data file of
 * users and items: http on 127.0.0.1:80, https on 127.0.0.1:443 with the self-signed certificate in
 * keystore.p12. stubs/hosts maps the three names to this machine.
 * <ul>
 * <li>fetchData.php?&lt;category&gt;=yes: all items of the category;</li>
 * <li>fetchAreawise.php?&lt;category&gt;=yes&amp;&amp;mobile=M: those in the area of the user with
 * mobile M, none for an unknown M;</li>
 * <li>any path ending in placeholder.png: the one placeholder image.</li>
 * </ul>
 * The path before the file name is ignored. Start alone, from the project root:
 * {@code java stubs/backend/Backend.java [data file]}.
 */
public class Backend {

    static final String DIR = "stubs/backend/";
    static final String[] FIELDS = {"id", "category", "area", "image", "headline", "text", "authenticated_by",
            "timestamp", "likes"};

    private final Map<String, String> areaOfMobile = new HashMap<>();
    private final List<Map<String, String>> items = new ArrayList<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final byte[] image;
    private final HttpServer http;
    private final HttpsServer https;

    public static void main(String[] args) throws Exception {
        new Backend(Paths.get(args.length > 0 ? args[0] : DIR + "data.tsv"));
        System.out.println("Backend stand-in serving on 127.0.0.1:80 and 127.0.0.1:443");
    }

    public Backend(Path data) throws IOException, GeneralSecurityException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] cells = line.split("\t");
            if (cells[0].equals("user")) {
                areaOfMobile.put(cells[1], cells[2]);
            } else if (cells[0].equals("item")) {
                Map<String, String> item = new HashMap<>();
                for (int i = 0; i < FIELDS.length; i++) {
                    item.put(FIELDS[i], cells[i + 1]);
                }
                items.add(item);
            }
        }
        image = Files.readAllBytes(Paths.get(DIR + "placeholder.png"));

        char[] password = "backend-stub".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(DIR + "keystore.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", this::handle);
            server.start();
        }
    }

    // Each request so far, as scheme://host/path?query.
    public List<String> requests() {
        return requests;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.add((exchange instanceof HttpsExchange ? "https://" : "http://")
                + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI());
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        String category = null;
        for (Map.Entry<String, String> entry : query.entrySet()) {
            if (entry.getValue().equals("yes")) {
                category = entry.getKey();
            }
        }

        if (path.endsWith("placeholder.png")) {
            send(exchange, 200, "image/png", image);
        } else if (path.endsWith("/fetchData.php")) {
            sendItems(exchange, category, null);
        } else if (path.endsWith("/fetchAreawise.php")) {
            String area = areaOfMobile.get(query.get("mobile"));
            sendItems(exchange, category, area == null ? "" : area);
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    // Answers {"result":[...]} with the items of the category, of the given area unless it is null.
    private void sendItems(HttpExchange exchange, String category, String area) throws IOException {
        StringJoiner result = new StringJoiner(",", "{\"result\":[", "]}");
        for (Map<String, String> item : items) {
            if (item.get("category").equals(category) && (area == null || item.get("area").equals(area))) {
                StringJoiner json = new StringJoiner(",", "{", "}");
                for (String field : new String[] {"id", "image", "headline", "text", "authenticated_by",
                        "timestamp", "likes"}) {
                    json.add('"' + field + "\":\"" + item.get(field).replace("\\", "\\\\").replace("\"", "\\\"") + '"');
                }
                result.add(json.toString());
            }
        }
        send(exchange, 200, "application/json", result.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
