// Stand-in for the registration server that RegisteraClient posts to, on the JDK's HTTP server.
// It serves /app/register/register.php on 127.0.0.1 and keeps the registered clients in memory.
// Start it with: java stubs/register/RegisterServer.java PORT
package register;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterServer {

    static final String[] REQUIRED = {"firstname", "lastname", "IDnumber", "streetnumb",
            "streetnames", "suburb", "postal", "cellnumber"};
    static final Pattern FIELD_NAME = Pattern.compile("name=\"([^\"]*)\"");

    /** The registered clients' fields, by cell number. */
    public final Map<String, Map<String, String>> clients = new HashMap<>();
    public final HttpServer http;

    public RegisterServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/app/register/register.php", this::register);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        RegisterServer server = new RegisterServer(Integer.parseInt(args[0]));
        System.out.println("Register server on http://127.0.0.1:" + server.http.getAddress().getPort()
                + "/app/register/register.php");
    }

    private void register(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] nameValue = pair.split("=", 2);
                fields.put(decode(nameValue[0]), nameValue.length > 1 ? decode(nameValue[1]) : "");
            }
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = FIELD_NAME.matcher(head < 0 ? "" : part.substring(0, head));
                if (name.find() && part.endsWith("\r\n")) {
                    fields.put(name.group(1), part.substring(head + 4, part.length() - 2));
                }
            }
        }
        String status = "ERROR";
        String description = null;
        for (String field : REQUIRED) {
            if (fields.getOrDefault(field, "").isEmpty()) {
                description = "Missing " + field;
                break;
            }
        }
        synchronized (clients) {
            String cell = fields.get("cellnumber");
            if (description == null && clients.containsKey(cell)) {
                description = "Cell number " + cell + " is already registered";
            } else if (description == null) {
                clients.put(cell, fields);
                status = "OK";
                description = "Registered " + fields.get("firstname") + " " + fields.get("lastname");
            }
        }
        byte[] answer = ("{\"Status\": " + quote(status) + ", \"Description\": " + quote(description) + "}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            json.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return json.append('"').toString();
    }
}
