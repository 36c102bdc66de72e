package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the game's servers on this machine, as test mode "1" names them: the API (default port 46663),
 * the broker (46669: WebSocket /join/{room}, /join_personal/{room}, HTTP /personal/check) and the match
 * server (46662: WebSocket /access). The app reaches devhost.example through -Djdk.net.hosts.file=stubs/hosts.
 * Control endpoints on the API port: POST /_stub/push?path=P (body: a JSON frame), GET /_stub/received?path=P,
 * GET /_stub/sms?pn=N[&cn=86], GET /_stub/records; GET /_stub/apk/NAME serves an app package for the update download.
 */
public class GameServerStub {

    private final int apiPort, brokerPort, matchPort;
    private final Api api;
    private final Sockets sockets;
    private HttpServer http;
    private ExecutorService executor;

    public GameServerStub() {
        this(46663, 46669, 46662, new File(System.getProperty("stubserver.data", "stubs/server/data")));
    }

    public GameServerStub(int apiPort, int brokerPort, int matchPort, File dataDir) {
        this.apiPort = apiPort;
        this.brokerPort = brokerPort;
        this.matchPort = matchPort;
        api = new Api(dataDir);
        sockets = new Sockets(api, brokerPort, matchPort);
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), apiPort), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
        sockets.start();
    }

    public void stop() {
        sockets.stop();
        http.stop(0);
        executor.shutdownNow();
    }

    /** Pushes a JSON frame to every socket whose path starts with pathPrefix (e.g. "/join/123", "/access"). */
    public int push(String pathPrefix, String json) {
        return sockets.push(pathPrefix, json);
    }

    /** The frames (heartbeats left out) that the app sent on sockets whose path starts with pathPrefix. */
    public List<String> received(String pathPrefix) {
        return sockets.received(pathPrefix);
    }

    /** The room that the user is still in, as /user/inroom answers it (0 for none). */
    public int roomOf(long uid) {
        return api.roomOf(uid);
    }

    /** Ends a user's sessions: their token then answers code (-103 expired, -104 taken over) and their room sockets drop. */
    public void expire(long uid, int code) {
        api.expire(uid, code);
        sockets.drop(uid);
    }

    /** Publishes a new app release (the JSON that /werewolf/version answers); null goes back to data/version.json. */
    public void publish(String versionJson) {
        api.release = versionJson == null ? null : JsonParser.parseString(versionJson).getAsJsonObject();
    }

    /** The reports, feedback and other posts the API recorded, as JSON objects (kind, path, params), oldest first. */
    public List<String> records() {
        List<String> list = new java.util.ArrayList<>();
        synchronized (api) {
            for (JsonObject record : api.records) {
                list.add(record.toString());
            }
        }
        return list;
    }

    /** The SMS code last sent to a phone number (country code 86), or null. */
    public String smsCode(String phone) {
        return api.smsCode("86", phone);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), params);
        byte[] body = read(ex.getRequestBody());
        String host = ex.getRequestHeaders().getFirst("Host");
        try {
            if (path.equals("/_stub/push")) {
                reply(ex, 200, "application/json", Api.json("sent", push(params.get("path"), new String(body, StandardCharsets.UTF_8))).toString());
            } else if (path.equals("/_stub/received")) {
                JsonArray frames = new JsonArray();
                for (String frame : received(params.containsKey("path") ? params.get("path") : "/")) {
                    try {
                        frames.add(JsonParser.parseString(frame));
                    } catch (RuntimeException notJson) {
                        frames.add(frame);
                    }
                }
                reply(ex, 200, "application/json", frames.toString());
            } else if (path.equals("/_stub/sms")) {
                String cn = params.containsKey("cn") ? params.get("cn") : "86";
                reply(ex, 200, "application/json", Api.json("cn", cn, "pn", params.get("pn"), "code", api.smsCode(cn, params.get("pn"))).toString());
            } else if (path.equals("/_stub/records")) {
                synchronized (api) {
                    reply(ex, 200, "application/json", Api.json("records", api.records).toString());
                }
            } else if (path.equals("/_stub/ping")) {
                reply(ex, 200, "text/plain", "pong");
            } else if (path.startsWith("/_stub/apk/")) {
                byte[] apk = new byte[256 * 1024];
                new java.util.Random(path.hashCode()).nextBytes(apk);
                ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                ex.sendResponseHeaders(200, apk.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(apk);
                }
            } else if (path.startsWith("/_stub/img/")) {
                String name = path.substring("/_stub/img/".length());
                byte[] image = api.upload(name);
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, 0);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(image != null ? image : png(name.hashCode()));
                }
            } else if (path.startsWith("/werewolf/web/share")) {
                reply(ex, 200, "text/html; charset=utf-8", "<html><body><h1>来我的私房玩狼人杀</h1><p>房间号 " + params.get("room_id") + "</p></body></html>");
            } else {
                if ("POST".equals(ex.getRequestMethod())) {
                    parse(new String(body, StandardCharsets.UTF_8), params);
                }
                JsonObject answer = api.handle(ex.getRequestMethod(), path, params, host);
                if (answer == null) {
                    reply(ex, 404, "application/json", Api.json("err", 404, "err_msg", "no such api: " + path).toString());
                } else {
                    reply(ex, 200, "application/json", answer.toString());
                }
            }
        } catch (RuntimeException e) {
            reply(ex, 500, "application/json", Api.json("err", 500, "err_msg", String.valueOf(e)).toString());
        }
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type.contains("charset") ? type : type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A 64x64 PNG of one colour picked from the seed: the placeholder for every image URL the stand-in hands out. */
    static byte[] png(int seed) throws IOException {
        int size = 64;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            int row = y * (1 + size * 3);
            for (int x = 0; x < size; x++) {
                raw[row + 1 + x * 3] = (byte) (64 + (seed & 0x7f));
                raw[row + 2 + x * 3] = (byte) (64 + ((seed >> 7) & 0x7f));
                raw[row + 3 + x * 3] = (byte) (64 + ((seed >> 14) & 0x7f));
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typed = new byte[4 + data.length];
        System.arraycopy(type.getBytes(StandardCharsets.US_ASCII), 0, typed, 0, 4);
        System.arraycopy(data, 0, typed, 4, data.length);
        CRC32 crc = new CRC32();
        crc.update(typed);
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(typed);
        long checksum = crc.getValue();
        out.write(new byte[]{(byte) (checksum >>> 24), (byte) (checksum >>> 16), (byte) (checksum >>> 8), (byte) checksum});
    }

    public static void main(String[] args) throws IOException {
        GameServerStub stub = new GameServerStub();
        stub.start();
        System.out.println("[stub] game servers up: API http://devhost.example:" + stub.apiPort + ", broker ws://devhost.example:"
                + stub.brokerPort + ", match ws://devhost.example:" + stub.matchPort + " (devhost.example = this machine)");
    }
}
