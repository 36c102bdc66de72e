/*
 * Answers the game's HTTP endpoints from a table of path regexes mapped to handlers, with seed
 * data read from JSON files and user actions kept in in-memory maps. handle is synchronized and
 * runs the first matching route. It turns any Err into an err/err_msg reply and rewrites local
 * paths into URLs on the requesting host. Nothing persists past the process. SMS codes, payment
 * fields and signatures are all made up locally.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The game's HTTP API as the app's callers read it: every reply is a JSON object with "err" (0 = success),
 * "err_msg" and the payload keys at top level. Seed data comes from the data folder; what users do is kept in memory.
 */
final class Api {

    static final class Err extends RuntimeException {
        final int code;

        Err(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Req {
        String method, path, host;
        Map<String, String> params;
        Matcher matcher;

        String param(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        long id(int group) {
            return Long.parseLong(matcher.group(group));
        }
    }

    interface Handler {
        JsonObject handle(Req r);
    }

    static final class User {
        long id;
        String name, avatar, cn, pn;
        int level, exp, up, w_win, h_win, cup, last_cup, high_cup;
        long coin;
        boolean first;
        int quizFinish, quizScore;
        String awardDay;
        final Set<Long> follows = new LinkedHashSet<>();
    }

    private static final int NOT_LOGGED_IN = -103;
    private static final Gson GSON = new Gson();

    private final File dataDir;
    private final Random random = new Random();
    private final Map<Pattern, Handler> routes = new LinkedHashMap<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> nonces = new ConcurrentHashMap<>();
    private final Map<String, Long> snsBindings = new ConcurrentHashMap<>();
    private final Map<Integer, Long> privateRooms = new ConcurrentHashMap<>();
    private final Map<Long, Integer> inRoom = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, Integer> expired = new ConcurrentHashMap<>();
    final List<JsonObject> records = new ArrayList<>();
    private JsonObject settings;
    JsonObject release;
    private long nextUserId = 10001;
    private int sigCount;

    Api(File dataDir) {
        this.dataDir = dataDir;
        settings = data("server.json").getAsJsonObject();
        for (JsonElement e : data("users.json").getAsJsonArray()) {
            User u = GSON.fromJson(e, User.class);
            users.put(u.id, u);
            nextUserId = Math.max(nextUserId, u.id + 1);
        }
        routes();
    }

    /** A data file, read again on every use so a person can edit it while the stand-in runs. */
    JsonElement data(String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new Err(-500, "data file " + name + ": " + e.getMessage());
        }
    }

    private void route(String regex, Handler handler) {
        routes.put(Pattern.compile(regex), handler);
    }

    /** Answers one request; null when no endpoint has this path. */
    synchronized JsonObject handle(String method, String path, Map<String, String> params, String host) {
        for (Map.Entry<Pattern, Handler> route : routes.entrySet()) {
            Matcher matcher = route.getKey().matcher(path);
            if (matcher.matches()) {
                Req r = new Req();
                r.method = method;
                r.path = path;
                r.params = params;
                r.host = host;
                r.matcher = matcher;
                JsonObject reply;
                try {
                    if (expired.containsKey(r.param("token"))) {
                        throw new Err(expired.get(r.param("token")), "登录已过期，请重新登录");
                    }
                    reply = route.getValue().handle(r);
                    reply.addProperty("err", 0);
                } catch (Err e) {
                    reply = new JsonObject();
                    reply.addProperty("err", e.code);
                    reply.addProperty("err_msg", e.getMessage());
                }
                // Local paths anywhere in the reply, nested ones included, become http URLs on the
                // host the request named, so the app fetches them from this process.
                return (JsonObject) absolute(reply, "http://" + host);
            }
        }
        return null;
    }

    /** Paths of this stand-in ("/_stub/...", "/werewolf/web/...") become URLs on the host the app asked. */
    private static JsonElement absolute(JsonElement e, String base) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                entry.setValue(absolute(entry.getValue(), base));
            }
        } else if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, absolute(array.get(i), base));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()
                && (e.getAsString().startsWith("/_stub/") || e.getAsString().startsWith("/werewolf/web/"))) {
            return new JsonPrimitive(base + e.getAsString());
        }
        return e;
    }

    static JsonObject json(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return object;
    }

    private User me(Req r) {
        Long id = tokens.get(r.param("token"));
        if (id == null) {
            throw new Err(NOT_LOGGED_IN, "登录已过期，请重新登录");
        }
        return users.get(id);
    }

    private User user(long id) {
        User u = users.get(id);
        if (u == null) {
            throw new Err(-1, "用户不存在");
        }
        return u;
    }

    JsonObject render(User u, User viewer) {
        JsonObject rendered = json("id", u.id, "name", u.name, "avatar", u.avatar, "level", u.level, "exp", u.exp, "up", u.up,
                "w_win", u.w_win, "h_win", u.h_win, "cup", u.cup, "last_cup", u.last_cup, "high_cup", u.high_cup);
        rendered.addProperty("is_follow", viewer != null && viewer.follows.contains(u.id));
        return rendered;
    }

    private JsonArray renderAll(Iterable<User> list, User viewer) {
        JsonArray rendered = new JsonArray();
        for (User u : list) {
            rendered.add(render(u, viewer));
        }
        return rendered;
    }

    private JsonObject login(User u, boolean first) {
        String token = Long.toHexString(random.nextLong());
        tokens.put(token, u.id);
        return json("user", render(u, null), "token", token, "usersig", sig(u), "first", first);
    }

    /**
     * The signature is only the user id plus a running counter, not a cryptographic value.
     */
    private String sig(User u) {
        return "sig-" + u.id + "-" + (++sigCount);
    }

    private User phoneUser(Req r) {
        String key = r.param("cn") + ":" + r.param("pn");
        String code = smsCodes.get(key);
        if (code == null || !code.equals(r.param("ic"))) {
            throw new Err(-201, "验证码错误，请重新输入");
        }
        smsCodes.remove(key);
        for (User u : users.values()) {
            if (r.param("pn").equals(u.pn) && r.param("cn").equals(u.cn)) {
                u.first = false;
                return u;
            }
        }
        JsonObject fresh = settings.getAsJsonObject("new_user");
        User u = GSON.fromJson(fresh, User.class);
        u.id = nextUserId++;
        u.cn = r.param("cn");
        u.pn = r.param("pn");
        u.name = "玩家" + u.pn.substring(Math.max(0, u.pn.length() - 4));
        u.avatar = "/_stub/img/u" + u.id + ".png";
        u.first = true;
        users.put(u.id, u);
        return u;
    }

    String smsCode(String cn, String pn) {
        return smsCodes.get(cn + ":" + pn);
    }

    private JsonObject record(Req r, String kind) {
        JsonObject entry = json("kind", kind, "path", r.path, "params", r.params);
        records.add(entry);
        return new JsonObject();
    }

    private List<User> follows(User u) {
        List<User> list = new ArrayList<>();
        for (long id : u.follows) {
            if (users.containsKey(id)) {
                list.add(users.get(id));
            }
        }
        return list;
    }

    private List<User> followers(User u) {
        List<User> list = new ArrayList<>();
        for (User other : users.values()) {
            if (other.follows.contains(u.id)) {
                list.add(other);
            }
        }
        return list;
    }

    private List<User> friends(User u) {
        List<User> list = follows(u);
        list.retainAll(followers(u));
        return list;
    }

    private JsonObject page(Req r, JsonArray all, String key) {
        int count = r.param("count").isEmpty() ? 20 : Integer.parseInt(r.param("count"));
        int page = r.param("page").isEmpty() ? 1 : Integer.parseInt(r.param("page"));
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * count; i < all.size() && i < page * count; i++) {
            slice.add(all.get(i));
        }
        return json(key, slice);
    }

    private JsonArray games() {
        return data("games.json").getAsJsonArray();
    }

    private int newRoom(User owner) {
        int id;
        do {
            id = 100000 + random.nextInt(900000);
        } while (privateRooms.containsKey(id));
        privateRooms.put(id, owner.id);
        return id;
    }

    private JsonObject invite(Req r, String roomKey) {
        User me = me(r);
        for (String id : r.param("userids").split(",")) {
            if (!id.isEmpty()) {
                records.add(json("kind", "invite", "from", me.id, "to", Long.parseLong(id), roomKey, r.param(roomKey), "game_type", r.param("game_type")));
            }
        }
        return new JsonObject();
    }

    /** The invites sent to a user, newest last. */
    List<JsonObject> invitesTo(long uid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject entry : records) {
            if ("invite".equals(entry.get("kind").getAsString()) && entry.get("to").getAsLong() == uid) {
                list.add(entry);
            }
        }
        return list;
    }

    void enterRoom(long uid, int room) {
        inRoom.put(uid, room);
    }

    void leaveRoom(long uid, int room) {
        inRoom.remove(uid, room);
    }

    int roomOf(long uid) {
        Integer room = inRoom.get(uid);
        return room == null ? 0 : room;
    }

    /** Ends a user's sessions as the server does when they time out (code -103) or are taken over (-104). */
    synchronized void expire(long uid, int code) {
        for (Map.Entry<String, Long> e : tokens.entrySet()) {
            if (e.getValue() == uid) {
                expired.put(e.getKey(), code);
            }
        }
        tokens.values().removeIf(id -> id == uid);
    }

    boolean isExpired(String token) {
        return token != null && expired.containsKey(token);
    }

    byte[] upload(String name) {
        return uploads.get(name);
    }

    private void routes() {
        route("/werewolf/list/config", r -> data("config.json").getAsJsonObject());
        route("/phone/cn", r -> json("cn", settings.get("country_code")));
        route("/phone/sms", r -> {
            if (r.param("pn").isEmpty()) {
                throw new Err(-202, "请输入手机号");
            }
            StringBuilder code = new StringBuilder();
            for (int i = settings.get("sms_code_length").getAsInt(); i > 0; i--) {
                code.append(random.nextInt(10));
            }
            smsCodes.put(r.param("cn") + ":" + r.param("pn"), code.toString());
            // The code is printed to standard output and never sent to the phone. A caller reads
            // it there or through smsCode.
            System.out.println("[stub] SMS code for +" + r.param("cn") + " " + r.param("pn") + ": " + code);
            return new JsonObject();
        });
        route("/phone/signin", r -> {
            User u = phoneUser(r);
            return login(u, u.first);
        });
        route("/phone/bind", r -> {
            String sns = nonces.get(r.param("nonce"));
            if (sns == null) {
                throw new Err(-203, "绑定已失效，请重新登录");
            }
            User u = phoneUser(r);
            nonces.remove(r.param("nonce"));
            snsBindings.put(sns, u.id);
            return login(u, u.first);
        });
        route("/user/signin", r -> {
            String sns = r.param("sns") + ":" + r.param("openid");
            Long id = snsBindings.get(sns);
            if (id == null) {
                String nonce = Long.toHexString(random.nextLong());
                nonces.put(nonce, sns);
                return json("nonce_str", nonce);
            }
            return login(users.get(id), false);
        });
        route("/user/third/bind", r -> {
            snsBindings.put(r.param("sns") + ":" + r.param("openid"), me(r).id);
            return new JsonObject();
        });
        route("/user/logout", r -> {
            tokens.remove(r.param("token"));
            return new JsonObject();
        });
        route("/user/sig", r -> json("usersig", sig(me(r))));
        route("/user/(\\d+)/info", r -> json("user", render(user(r.id(1)), tokens.containsKey(r.param("token")) ? me(r) : null)));
        route("/user/upload/token", r -> json("url", "/_stub/upload", "token", "upload-" + me(r).id));
        // The upload is decoded from the base64 file parameter and held only in memory, named by
        // token and running count. For example, the third upload with token upload-10001 is stored
        // as upload_upload-10001_2.png.
        route("/_stub/upload", r -> {
            String name = "upload_" + r.param("token") + "_" + uploads.size() + ".png";
            uploads.put(name, Base64.getDecoder().decode(r.param("file")));
            return json("url", "/_stub/img/" + name);
        });
        route("/user/modify", r -> {
            User me = me(r);
            if (!r.param("name").isEmpty()) {
                me.name = r.param("name");
            }
            if (!r.param("avatar").isEmpty()) {
                me.avatar = r.param("avatar");
            }
            me.first = false;
            return json("user", render(me, null));
        });
        route("/user/(\\d+)/follow", r -> {
            me(r).follows.add(user(r.id(1)).id);
            return new JsonObject();
        });
        route("/user/(\\d+)/unfollow", r -> {
            me(r).follows.remove(r.id(1));
            return new JsonObject();
        });
        route("/user/friend/list", r -> json("users", renderAll(friends(me(r)), me(r))));
        route("/user/(\\d+)/friend/list", r -> json("users", renderAll(friends(user(r.id(1))), me(r))));
        route("/user/follow/list", r -> json("users", renderAll(follows(me(r)), me(r))));
        route("/user/(\\d+)/follow/list", r -> json("users", renderAll(follows(user(r.id(1))), me(r))));
        route("/user/(\\d+)/followed/list", r -> json("users", renderAll(followers(user(r.id(1))), me(r))));
        route("/user/search", r -> {
            String key = !r.param("key").isEmpty() ? r.param("key") : !r.param("keyword").isEmpty() ? r.param("keyword") : r.param("q");
            List<User> found = new ArrayList<>();
            for (User u : users.values()) {
                if (!key.isEmpty() && (String.valueOf(u.id).equals(key) || u.name.contains(key))) {
                    found.add(u);
                }
            }
            return json("users", renderAll(found, me(r)));
        });
        route("/user/inroom", r -> json("room_id", roomOf(me(r).id)));
        // Every prestream reply is the same local ping path, not a real stream address.
        route("/user/prestream", r -> json("stream", "/_stub/ping"));
        route("/user/new_test", r -> {
            User me = me(r);
            if (r.method.equals("POST")) {
                me.quizFinish = 1;
                me.quizScore = r.param("score").isEmpty() ? 0 : Integer.parseInt(r.param("score"));
                record(r, "new_test");
            }
            return json("finish", me.quizFinish, "point", settings.get("quiz_pass_point"), "score", me.quizScore);
        });
        route("/user/when_enter", r -> {
            User me = me(r);
            JsonObject award = settings.getAsJsonObject("award_more_time").deepCopy();
            String today = LocalDate.now().toString();
            if (today.equals(me.awardDay)) {
                award.addProperty("add_otc", 0);
            }
            me.awardDay = today;
            return award;
        });
        route("/user/rank", r -> {
            me(r);
            return settings.getAsJsonObject("user_rank").deepCopy();
        });
        route("/user/balance", r -> json("coin", me(r).coin));
        route("/user/(\\d+)/history", r -> json("history", data("history.json").getAsJsonObject().get("list")));
        route("/round/detail/(\\d+)", r -> {
            JsonElement detail = data("history.json").getAsJsonObject().getAsJsonObject("details").get(r.matcher.group(1));
            if (detail == null) {
                throw new Err(-1, "对局不存在");
            }
            return detail.getAsJsonObject();
        });
        route("/werewolf/version", r -> release != null ? release.deepCopy() : data("version.json").getAsJsonObject());
        route("/werewolf/player/role", r -> {
            JsonElement role = data("roles.json").getAsJsonObject().get(r.param("role").toUpperCase());
            return role == null ? new JsonObject() : role.getAsJsonObject();
        });
        route("/werewolf/game/list(/new)?", r -> {
            JsonArray all = games();
            int size = settings.get("game_page_size").getAsInt();
            int start = r.param("last_id").isEmpty() ? 0 : Integer.parseInt(r.param("last_id"));
            JsonArray datas = new JsonArray();
            for (int i = start; i < all.size() && i < start + size; i++) {
                datas.add(all.get(i));
            }
            return json("feed", json("datas", datas, "last_id", String.valueOf(start + datas.size())));
        });
        route("/werewolf/game/search", r -> {
            JsonArray datas = new JsonArray();
            for (JsonElement g : games()) {
                if (g.getAsJsonObject().get("rid").getAsString().equals(r.param("rid"))) {
                    datas.add(g);
                }
            }
            return json("feed", json("datas", datas));
        });
        route("/werewolf/rank/week", r -> json("rank", data("rank.json").getAsJsonObject().get("week")));
        route("/werewolf/rank/(week|month|season)/top", r -> {
            JsonObject rank = data("rank.json").getAsJsonObject();
            JsonObject answer = page(r, rank.getAsJsonArray(r.matcher.group(1)), "rank");
            JsonArray last = new JsonArray();
            for (JsonElement e : rank.getAsJsonArray("last_" + r.matcher.group(1))) {
                if (last.size() < 3) {
                    last.add(e);
                }
            }
            answer.add("last_rank", last);
            answer.add("avatar_template", rank.get("avatar_template"));
            return answer;
        });
        route("/werewolf/rank/(last_week|last_month|last_season)/top", r -> {
            JsonObject rank = data("rank.json").getAsJsonObject();
            JsonObject answer = page(r, rank.getAsJsonArray(r.matcher.group(1)), "rank");
            answer.add("avatar_template", rank.get("avatar_template"));
            return answer;
        });
        route("/werewolf/room/personal", r -> json("room_id", newRoom(me(r))));
        route("/werewolf/room/again", r -> json("room_id", newRoom(me(r))));
        route("/personal/check", r -> {
            if (!privateRooms.containsKey(r.param("room_id").isEmpty() ? 0 : Integer.parseInt(r.param("room_id")))) {
                throw new Err(-301, "房间不存在");
            }
            return new JsonObject();
        });
        route("/room/invite", r -> invite(r, "room_id"));
        route("/group/invite", r -> invite(r, "group_id"));
        route("/werewolf/report", r -> record(r, "report"));
        route("/werewolf/feedback", r -> record(r, "feedback"));
        route("/werewolf/stream/statistic", r -> record(r, "stream_stat"));
        route("/push/(bind|unbind|user/bind)", r -> record(r, "push"));
        route("/config/price/list", r -> json("items", data("prices.json")));
        route("/(ali|wx)/charge/(\\d+)/([\\d.]+)", r -> {
            me(r);
            // No payment provider is called. The order id is random, and the appid, partnerid,
            // package and sign fields are fixed strings.
            String oid = "stub-order-" + Long.toHexString(random.nextLong());
            record(r, "order " + oid);
            return json("oid", oid, "order", "stub_order_id=" + oid + "&total_fee=" + r.matcher.group(3), "appid", "stub-app",
                    "partnerid", "stub-partner", "prepayid", oid, "package", "Sign=WXPay", "noncestr", oid,
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "stub-sign");
        });
        route("/set_processing/(\\d+)/(.+)", r -> {
            me(r);
            return record(r, "set_processing");
        });
    }
}
