package reportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the report servers (the Sensors and the Thinking collectors): one small HTTP
 * server on loopback. The Sensors SDK posts form data (crc, gzip, data_list = Base64 of the
 * gzipped JSON array of records); EventTracker posts one JSON record. Each record is decoded,
 * kept under the path it came to (for instance "/sa" or "/ta") and printed.
 */
public class ReportServer {

    private final HttpServer server;
    private final List<String> paths = new ArrayList<>();
    private final List<JSONObject> records = new ArrayList<>();

    /**
     * Listens on the host and port of url, as the manifest's report URLs name them.
     */
    public static ReportServer start(String url) throws IOException {
        URI uri = URI.create(url);
        return new ReportServer(new InetSocketAddress(uri.getHost(), uri.getPort()));
    }

    private ReportServer(InetSocketAddress address) throws IOException {
        server = HttpServer.create(address, 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        try {
            String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
            String path = exchange.getRequestURI().getPath();
            JSONArray batch = body.trim().startsWith("{") ? new JSONArray().put(new JSONObject(body)) : decodeForm(body);
            for (int i = 0; i < batch.length(); i++) {
                keep(path, batch.getJSONObject(i));
            }
        } catch (Exception e) {
            System.out.println("[report server] bad request: " + e);
            status = 400;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private static JSONArray decodeForm(String body) throws Exception {
        String dataList = null;
        boolean gzip = false;
        for (String field : body.split("&")) {
            int eq = field.indexOf('=');
            String name = field.substring(0, eq);
            String value = URLDecoder.decode(field.substring(eq + 1), "UTF-8");
            if (name.equals("data_list")) {
                dataList = value;
            } else if (name.equals("gzip")) {
                gzip = value.equals("1");
            }
        }
        byte[] data = Base64.getMimeDecoder().decode(dataList);
        if (gzip) {
            data = readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
        }
        return new JSONArray(new String(data, "UTF-8"));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private synchronized void keep(String path, JSONObject record) {
        paths.add(path);
        records.add(record);
        System.out.println("[report server " + path + "] " + record.optString("type") + " "
                + record.optString("event") + " " + record.optJSONObject("properties"));
    }

    /**
     * The records kept so far under path, oldest first.
     */
    public synchronized List<JSONObject> records(String path) {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            if (paths.get(i).equals(path)) {
                found.add(records.get(i));
            }
        }
        return found;
    }
}
