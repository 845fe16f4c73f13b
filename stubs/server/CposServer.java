// Stand-in for the company's backend, which can't be had: a small working server with the JDK
// alone. It answers getHome with the home content of its data file and records the app version
// that updateAppVersion reports, for a phone whose token matches the data file's accounts.
// Start it on its own with: java stubs/server/CposServer.java [PORT] [DATAFILE]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class CposServer {

    private final Properties data = new Properties();
    /** The app version last reported for each phone. */
    public final Map<String, String> versions = new ConcurrentHashMap<>();
    private final HttpServer http;

    public CposServer(int port, String dataFile) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data.load(in);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/getHome", exchange -> answer(exchange, "\"success\":true,\"bannersList\":"
                + array("banners") + ",\"adboard\":" + quote(data.getProperty("adboard"))
                + ",\"newsList\":" + array("news")));
        http.createContext("/updateAppVersion", exchange -> {
            Map<String, String> form = form(exchange);
            String phone = form.get("phone");
            String token = data.getProperty("account." + phone);
            if (token == null || !token.equals(form.get("token"))) {
                answer(exchange, "\"success\":false,\"message\":\"登录已失效，请重新登录\"");
                return;
            }
            versions.put(phone, form.get("version"));
            System.out.println("updateAppVersion: " + phone + " -> " + form.get("version"));
            answer(exchange, "\"success\":true");
        });
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private String array(String key) {
        StringBuilder json = new StringBuilder("[");
        for (String item : data.getProperty(key).split(",")) {
            json.append(json.length() > 1 ? "," : "").append(quote(item));
        }
        return json.append(']').toString();
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String fields) throws IOException {
        byte[] body = ("{" + fields + "}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new CposServer(port, args.length > 1 ? args[1] : "stubs/server/cpos.properties");
        System.out.println("CposServer on http://127.0.0.1:" + port + "/");
    }
}
