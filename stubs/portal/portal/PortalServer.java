// Test-side stand-in for the clinic's portal server, which can't be had here: it answers the
// app's calls from a small in-memory seed account, for the app's tests and the start example.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PortalServer implements HttpHandler {
    public static final String USER = "jane.doe", PASS = "s3cret", PATIENT = "1042", TOKEN = "up7f3a9c2e";
    public static final String LATEST_VERSION = "7.0", COOKIE = "portal_sid";
    private static final String API_KEY = "45870012";
    private static final String[] WEIGHTS = {"15/1/2024", "82.4", "12/2/2024", "81.6", "18/3/2024", "80.9", "15/4/2024", "80.2",
            "20/5/2024", "79.5"};
    // id, name, address, lat, lng: about 0, 1, 4 and 12 km from the first.
    private static final String[][] PHARMACIES = {{"1", "Central Pharmacy", "1 Queen Street", "-36.8485", "174.7633"},
            {"2", "Harbour Chemist", "88 Ponsonby Road", "-36.8560", "174.7580"},
            {"3", "Parkside Pharmacy", "210 Dominion Road", "-36.8845", "174.7610"},
            {"4", "Northshore Pharmacy", "5 Lake Road", "-36.7420", "174.7420"}};
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d/M/uuuu").withResolverStyle(ResolverStyle.STRICT);
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)"),
            NAME = Pattern.compile("\\bname=\"([^\"]*)\""), FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    public static final class Upload {
        public final String patient, hash, description, fileName;
        public final byte[] data;

        Upload(String patient, String hash, String description, String fileName, byte[] data) {
            this.patient = patient;
            this.hash = hash;
            this.description = description;
            this.fileName = fileName;
            this.data = data;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Set<String> sessions = new HashSet<>();
    private final TreeMap<Long, BigDecimal> weights = new TreeMap<>();
    private final Map<String, String> rooms = new HashMap<>();
    private final List<Upload> uploads = new ArrayList<>();
    private String latest = LATEST_VERSION;
    private int policy = 1;

    private PortalServer(int port) throws IOException {
        for (int i = 0; i < WEIGHTS.length; i += 2) weights.put(day(WEIGHTS[i]), new BigDecimal(WEIGHTS[i + 1]));
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "portal");
                t.setDaemon(true);
                return t;
            }
        });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.setExecutor(executor);
        server.start();
    }

    public static PortalServer start(int port) throws IOException {
        return new PortalServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized void setLatest(String version, int policy) {
        latest = version;
        this.policy = policy;
    }

    public synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    public void handle(HttpExchange ex) throws IOException {
        byte[] in = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath(), out;
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        int code = 200;
        synchronized (this) {
            if (path.equals("/account/login")) {
                // The credentials come as a form in the body of a POST, never in the URL.
                Map<String, String> f = form(ex.getRequestMethod().equals("POST") ? new String(in, UTF_8) : null);
                out = "0";
                if (USER.equals(f.get("user")) && PASS.equals(f.get("pass"))) {
                    String sid = UUID.randomUUID().toString().replace("-", "");
                    sessions.add(sid);
                    ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/");
                    out = "1";
                }
            } else if (path.equals("/ssi/is_user_logged_in")) {
                out = loggedIn(ex) ? "1" : "0";
            } else if (path.equals("/patient/vitalsigns/weight")) {
                Map<String, String> f = form(new String(in, UTF_8));
                StringJoiner sj = new StringJoiner(",", "[", "]");
                try {
                    if (!loggedIn(ex)) code = 401;
                    else if ("add".equals(f.get("do"))) weights.put(day(f.get("time")), new BigDecimal(f.get("count").trim()));
                } catch (RuntimeException e) {
                    code = 400;
                }
                if (code == 200)
                    for (Map.Entry<Long, BigDecimal> w : weights.entrySet())
                        sj.add("[" + w.getKey() + "," + w.getValue().toPlainString() + "]");
                out = sj.toString();
            } else if (path.equals("/check_token")) {
                out = PATIENT.equals(q.get("id")) && TOKEN.equals(q.get("hash")) ? "1" : "0";
            } else if (path.equals("/ssi/add_file")) {
                Map<String, String> fileNames = new HashMap<>();
                Map<String, byte[]> p = parts(ex.getRequestHeaders().getFirst("Content-Type"), in, fileNames);
                String patient = text(p, "patient"), hash = text(p, "hash"), description = text(p, "description");
                if (PATIENT.equals(patient) && TOKEN.equals(hash)) {
                    uploads.add(new Upload(patient, hash, description, fileNames.get("file"), p.get("file")));
                    out = q("Photo uploaded for patient " + patient + ": " + description);
                } else {
                    out = q("The upload token is invalid or expired");
                }
            } else if (path.equals("/ssi/pharmacies")) {
                StringJoiner sj = new StringJoiner(",", "[", "]");
                for (String[] ph : PHARMACIES)
                    sj.add(String.format("{\"id\":%s,\"name\":\"%s\",\"address\":\"%s\",\"lat\":%s,\"lng\":%s}", (Object[]) ph));
                out = sj.toString();
            } else if (path.equals("/webrtc_api")) {
                String room = q.get("room");
                if (room == null || !room.matches("[A-Za-z0-9_-]+")) {
                    code = 400;
                    out = q("Bad room name");
                } else {
                    if (!rooms.containsKey(room)) rooms.put(room, "1_" + UUID.randomUUID());
                    out = "{\"session_id\":" + q(rooms.get(room)) + ",\"token\":" + q("T1==" + UUID.randomUUID())
                            + ",\"api_key\":" + q(API_KEY) + "}";
                }
            } else if (path.startsWith("/api/require_update/android/")) {
                String version = path.substring("/api/require_update/android/".length());
                out = "{\"status\":200,\"require_update\":" + (version.equals(latest) ? 0 : policy)
                        + ",\"latest_version\":" + q(latest) + "}";
            } else {
                code = 404;
                out = q("Not found");
            }
        }
        byte[] b = out.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    private boolean loggedIn(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers != null)
            for (String h : headers)
                for (String c : h.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(COOKIE) && sessions.contains(kv[1])) return true;
                }
        return false;
    }

    private static long day(String text) {
        return LocalDate.parse(text.trim(), DAY).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty())
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
        return map;
    }

    // Splits a multipart/form-data body into its parts' bytes by name; file names go to fileNames.
    private static Map<String, byte[]> parts(String type, byte[] b, Map<String, String> fileNames) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher m = BOUNDARY.matcher(type);
        if (!m.find()) return parts;
        byte[] d = ("\r\n--" + m.group(1)).getBytes(UTF_8), crlf2 = "\r\n\r\n".getBytes(UTF_8);
        int i = indexOf(b, Arrays.copyOfRange(d, 2, d.length), 0);
        if (i < 0) return parts;
        i += d.length - 2;
        while (i < b.length && b[i] != '-') {
            int h = indexOf(b, crlf2, i);
            if (h < 0) break;
            int e = indexOf(b, d, h + 4);
            if (e < 0) break;
            String head = new String(b, i, h - i, UTF_8);
            Matcher n = NAME.matcher(head), f = FILENAME.matcher(head);
            if (n.find()) {
                parts.put(n.group(1), Arrays.copyOfRange(b, h + 4, e));
                if (f.find()) fileNames.put(n.group(1), f.group(1));
            }
            i = e + d.length;
        }
        return parts;
    }

    private static int indexOf(byte[] b, byte[] p, int from) {
        for (int i = from; i <= b.length - p.length; i++)
            if (Arrays.equals(b, i, i + p.length, p, 0, p.length)) return i;
        return -1;
    }

    private static String text(Map<String, byte[]> parts, String name) {
        return parts.containsKey(name) ? new String(parts.get(name), UTF_8) : null;
    }

    private static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray())
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return sb.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        PortalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Portal stand-in at " + s.url());
    }
}
