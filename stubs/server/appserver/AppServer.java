/*
 * Stand-in of the app's server (the maker's server can't be had). It answers opcode details,
 * balances and statuses from its data file (a java.util.Properties file, re-read on each request),
 * writes each status it is sent back into that file, and serves the files of images/ beside it.
 *   opcode.<opcode>.<field>=value                       fields of GET /opcode/<opcode>
 *   subscriber.<opcode>.<id>.balance|currency|status=value
 * Run: java stubs/server/appserver/AppServer.java 8095 stubs/server/appserver/appserver-data.properties
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class AppServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("App server stand-in on 127.0.0.1:" + args[0] + " with " + args[1]);
    }

    /** Starts the server on 127.0.0.1:port; stop it with stop(0). */
    public static HttpServer start(int port, File dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/opcode/", exchange -> {
            Properties data = load(dataFile);
            String opcode = exchange.getRequestURI().getPath().substring("/opcode/".length());
            String prefix = "opcode." + opcode + ".";
            if (!knownOpcode(data, opcode)) {
                error(exchange, "Unknown opcode " + opcode);
                return;
            }
            StringBuilder json = new StringBuilder("{" + quote("opcode") + ":" + quote(opcode));
            for (String key : data.stringPropertyNames())
                if (key.startsWith(prefix))
                    json.append(",").append(quote(key.substring(prefix.length()))).append(":").append(quote(data.getProperty(key)));
            send(exchange, 200, "application/json", (json + "}").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/balance", exchange -> {
            Properties data = load(dataFile);
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String key = subscriberKey(data, exchange, query);
            if (key != null)
                sendJson(exchange, "balance", data.getProperty(key + "balance"), "currency", data.getProperty(key + "currency"));
        });
        server.createContext("/status", exchange -> {
            Properties data = load(dataFile);
            boolean post = "POST".equals(exchange.getRequestMethod());
            Map<String, String> query = parse(post
                    ? new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).readLine()
                    : exchange.getRequestURI().getRawQuery());
            String key = subscriberKey(data, exchange, query);
            if (key == null)
                return;
            if (post) {
                data.setProperty(key + "status", query.get("status"));
                try (OutputStream out = new FileOutputStream(dataFile)) {
                    data.store(out, "Data of the app server stand-in (stubs/server/appserver/AppServer.java)");
                }
            }
            sendJson(exchange, "status", data.getProperty(key + "status", ""));
        });
        server.createContext("/images/", exchange -> {
            // Only the last name of the path is taken, so nothing outside images/ is served.
            File image = new File(new File(dataFile.getAbsoluteFile().getParentFile(), "images"),
                    new File(exchange.getRequestURI().getPath()).getName());
            if (image.isFile())
                send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
            else
                error(exchange, "No image " + image.getName());
        });
        server.start();
        return server;
    }

    private static Properties load(File dataFile) throws IOException {
        Properties data = new Properties();
        try (InputStream in = new FileInputStream(dataFile)) {
            data.load(in);
        }
        return data;
    }

    private static boolean knownOpcode(Properties data, String opcode) {
        for (String key : data.stringPropertyNames())
            if (key.startsWith("opcode." + opcode + "."))
                return true;
        return false;
    }

    /** The key prefix of the query's subscriber, or null after answering an error. */
    private static String subscriberKey(Properties data, HttpExchange exchange, Map<String, String> query) throws IOException {
        String opcode = query.get("opcode");
        String key = "subscriber." + opcode + "." + query.get("subscriber") + ".";
        if (!knownOpcode(data, opcode))
            error(exchange, "Unknown opcode " + opcode);
        else if (data.getProperty(key + "balance") == null)
            error(exchange, "Unknown subscriber " + query.get("subscriber"));
        else
            return key;
        return null;
    }

    private static Map<String, String> parse(String form) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<>();
        if (form != null)
            for (String pair : form.split("&")) {
                String[] nameValue = pair.split("=", 2);
                values.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
        return values;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Answers a JSON object of the given names and values. */
    private static void sendJson(HttpExchange exchange, String... namesAndValues) throws IOException {
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2)
            json.append(i == 0 ? "{" : ",").append(quote(namesAndValues[i])).append(":").append(quote(namesAndValues[i + 1]));
        send(exchange, 200, "application/json", (json + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange exchange, String message) throws IOException {
        send(exchange, 404, "application/json", ("{\"code\":\"404\",\"message\":" + quote(message) + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
