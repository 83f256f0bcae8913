// Stand-in for the attendance server (http://attendance-server.example/api/), JDK only.
// It keeps in memory what is posted to attendence_record/ and add_user/ and answers the app's GETs
// from it as {"result":[...]}. Point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
// Run: java stubs/AttendanceServer.java PORT [entityId name number]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class AttendanceServer {
    static final List<Map<String, String>> users = new ArrayList<>();
    static final List<Map<String, String>> records = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        if (args.length == 4) {
            users.add(new LinkedHashMap<>(Map.of("entityId", args[1], "name", args[2], "number", args[3])));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/api/", AttendanceServer::handle);
        server.start();
        System.out.println("Attendance server stand-in on port " + args[0]);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/api/|/$", "");
        String query = ex.getRequestURI().getRawQuery() == null ? "=" : ex.getRequestURI().getRawQuery();
        String value = URLDecoder.decode(query.substring(query.indexOf('=') + 1), StandardCharsets.UTF_8);
        List<Map<String, String>> result = new ArrayList<>();
        if (ex.getRequestMethod().equals("POST") && path.equals("attendence_record")) {
            records.add(multipart(ex));
        } else if (ex.getRequestMethod().equals("POST") && path.equals("add_user")) {
            Map<String, String> form = multipart(ex);
            Map<String, String> user = new LinkedHashMap<>();
            Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(form.get("userDetails"));
            while (m.find()) {
                user.put(m.group(1), m.group(2).replaceAll("\\\\(.)", "$1"));
            }
            user.put("entityId", form.get("entityId"));
            users.add(user);
        } else if (path.equals("authenticate")) {
            result = select(users, "number", value);
        } else if (path.equals("entity_users")) {
            result = select(users, "entityId", value);
        } else if (path.equals("attendence_record") && query.startsWith("user_number=")) {
            result = select(records, "user_number", value);
        } else {
            for (Map<String, String> user : select(users, "entityId", value)) {
                result.addAll(select(records, "user_number", user.get("number")));
            }
        }
        byte[] body = result.stream().map(row -> row.entrySet().stream().map(e -> quote(e.getKey()) + ":" + quote(e.getValue()))
                .collect(Collectors.joining(",", "{", "}"))).collect(Collectors.joining(",", "{\"result\":[", "]}"))
                .getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static List<Map<String, String>> select(List<Map<String, String>> rows, String key, String value) {
        return rows.stream().filter(row -> value.equals(row.get(key))).collect(Collectors.toList());
    }

    // the text parts of a multipart/form-data body; a file part is kept as its name and size
    static Map<String, String> multipart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> form = new LinkedHashMap<>();
        for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
            if (end < 0 || !name.find()) {
                continue;
            }
            String value = part.substring(end + 4, part.length() - 2);
            form.put(name.group(1), name.group(3) != null ? name.group(3) + " (" + value.length() + " bytes)"
                    : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return form;
    }

    static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
