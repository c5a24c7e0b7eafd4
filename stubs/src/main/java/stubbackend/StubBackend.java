/*
 * Stand-in for the app's own backend server (which can't be had here): answers every path of
 * IHomeService under api/v1.0/ from the app's calls, plus the AMap track service stand-in's
 * GET api/v1.0/track/points. State in memory. SMS codes and SOS alarms are printed on stdout
 * (the SMS gateway's stand-in). Nothing here makes a user VIP or an order paid.
 */
package stubbackend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * handle strips the api/v1.0/ prefix, parses the query string and a JSON object body, and passes
 * method plus path to route. Replies go out as HTTP 200 with a {code, message, data} body: code 0
 * on success, a Fail's own code, or 500 for any other runtime exception. route is synchronized, so
 * the handlers change the maps and counters one request at a time. Login swaps the user's token
 * and remembers the old one, so later calls with the old token fail with 2013 rather than -202.
 */
public class StubBackend {
    /** Share tokens start with this; the same value as the app's Constant.TOKEN_XEB. */
    static final String SHARE_TOKEN_PREFIX = "XEB:";
    static final int PER_PAGE = 10;
    static final int MAX_SOS_CONTACTS = 3;
    /** Pay-type code of ChoosePayTypeDialog: 6 offers WeChat and Alipay, WeChat preselected. */
    static final int PAYMENT_CODE = 6;
    /** The AMap track service all user terminals live in. */
    static final long SERVICE_ID = 1001;
    static final String WX_APP_ID = "wx_stub_app";
    static final List<Map<String, Object>> GRADES = List.of(
            obj("id", 1, "price", 19.9, "payment", 19.9, "months", 1, "description", "1个月会员"),
            obj("id", 2, "price", 49.9, "payment", 49.9, "months", 3, "description", "3个月会员"),
            obj("id", 3, "price", 168.0, "payment", 168.0, "months", 12, "description", "12个月会员"));

    static class User {
        final int id;
        final String phone;
        String nickname;
        String token;
        /** VIP state; no endpoint changes it (tests in this package may). Expiry in seconds, 0 none. */
        int isVip;
        long vipExpiredTime;
        boolean deleted;
        double latitude, longitude;
        String location;
        long locatetime; // seconds
        /** My side of each friendship: friend id -> my name for them (null: their own name). */
        final Map<Integer, String> links = new LinkedHashMap<>();
        final List<Contact> contacts = new ArrayList<>();

        User(int id, String phone) {
            this.id = id;
            this.phone = phone;
            this.nickname = phone;
        }

        long tid() { return 100000 + id; }

        long trid() { return 500000 + id; }

        boolean vip() { return isVip == 1 && (vipExpiredTime == 0 || vipExpiredTime > nowSec()); }
    }

    static class Contact {
        final int id;
        final String phone;

        Contact(int id, String phone) { this.id = id; this.phone = phone; }
    }

    static class Invitation {
        final int id, fromId, toId;
        final long createdTime = nowSec();
        int state; // 0 waiting, 1 accepted, 2 refused

        Invitation(int id, int fromId, int toId) { this.id = id; this.fromId = fromId; this.toId = toId; }
    }

    static class Point {
        final double latitude, longitude;
        final long time; // ms

        Point(double latitude, double longitude, long time) {
            this.latitude = latitude; this.longitude = longitude; this.time = time;
        }
    }

    /** An answer with a message of its own. */
    static class Answer {
        final Object data;
        final String message;

        Answer(Object data, String message) { this.data = data; this.message = message; }
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) { super(message); this.code = code; }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private int nextId = 1;

    final Map<Integer, User> users = new HashMap<>();
    /** Registered phones (deleted accounts leave it). */
    final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Boolean> replacedTokens = new HashMap<>();
    final Map<String, Integer> vcodes = new HashMap<>();
    private final Map<String, User> shareTokens = new HashMap<>();
    private final List<Invitation> invitations = new ArrayList<>();
    private final Map<Long, List<Point>> track = new HashMap<>(); // terminal id -> points
    private final Map<String, JsonObject> devices = new HashMap<>();
    private final Map<String, Map<String, Object>> orders = new HashMap<>();

    public static void main(String[] args) throws IOException {
        StubBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("StubBackend listening on http://127.0.0.1:" + backend.server.getAddress().getPort() + "/");
    }

    public static StubBackend start(int port) throws IOException {
        StubBackend backend = new StubBackend();
        backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, Object> reply;
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/api/v1.0/")) throw new Fail(404, "no such path: " + path);
            String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement body = raw.isBlank() ? new JsonObject() : JsonParser.parseString(raw);
            if (!body.isJsonObject()) throw new Fail(400, "body must be a JSON object");
            Object out = route(ex.getRequestMethod() + " " + path.substring("/api/v1.0/".length()),
                    query(ex.getRequestURI().getRawQuery()), body.getAsJsonObject(),
                    ex.getRequestHeaders().getFirst("token"));
            Answer answer = out instanceof Answer ? (Answer) out : new Answer(out, "success");
            reply = obj("code", 0, "message", answer.message, "data", answer.data);
        } catch (Fail f) {
            reply = obj("code", f.code, "message", f.getMessage());
        } catch (RuntimeException e) {
            reply = obj("code", 500, "message", String.valueOf(e));
        }
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private synchronized Object route(String call, Map<String, String> q, JsonObject b, String token) {
        switch (call) {
            case "POST auth/vcode": return sendVcode(phone(str(b, "phone")));
            case "POST user": return login(phone(str(b, "phone")), num(b, "vcode"));
            case "PUT auth/token": return obj("token", me(token).token);
            case "POST device":
            case "PUT device": return saveDevice(b);
            case "GET user": return userBean(me(token));
            case "PUT user": return updateUser(me(token), b);
            case "DELETE user": return deleteUser(me(token));
            case "GET config/vip": return obj("payment", PAYMENT_CODE, "grades", GRADES);
            case "POST order": return createOrder(me(token), str(b, "paid_platform"), num(b, "vip_grade_id"));
            case "POST friend/check": return obj("state", phoneState(vip(token), phone(str(b, "phone"))));
            case "POST friend/invite/phone": return invite(vip(token), phone(str(b, "phone")));
            case "GET friend/invite/records": return inviteRecords(me(token), page(q));
            case "PUT friend/invite": return handleInvite(me(token), num(b, "id"), num(b, "operate"));
            case "GET friend/invite/token": return newShareToken(me(token));
            case "POST friend/invite/token": return useShareToken(me(token), str(b, "token"));
            case "GET friend/all": return friends(me(token), page(q));
            case "PUT friend": return renameFriend(vip(token), num(b, "friend_id"), str(b, "nickname"));
            case "DELETE friend": return removeFriend(vip(token), num(b, "friend_id"));
            case "GET contact/all": return contacts(vip(token));
            case "POST contact": return addContact(vip(token), phone(str(b, "phone")));
            case "DELETE contact": return deleteContact(vip(token), num(b, "contact_id"));
            case "POST contact/sms": return sendSos(vip(token));
            case "GET track/points": return trackPoints(q);
            default: throw new Fail(404, "no such call: " + call);
        }
    }

    // ---- users and tokens

    private User me(String token) {
        if (token != null && replacedTokens.containsKey(token)) throw new Fail(2013, "账号已在其他设备登录");
        User user = token == null ? null : tokens.get(token);
        if (user == null) throw new Fail(-202, "登录已失效，请重新登录");
        return user;
    }

    private User vip(String token) {
        User user = me(token);
        if (!user.vip()) throw new Fail(2010, "开通会员后才能使用该功能");
        return user;
    }

    private Object sendVcode(String phone) {
        if (!phone.matches("\\d{11}")) throw new Fail(400, "请输入正确的手机号");
        int code = 1000 + random.nextInt(9000);
        vcodes.put(phone, code);
        System.out.println("[SMS] to " + phone + ": verification code " + code);
        return null;
    }

    private Object login(String phone, int vcode) {
        Integer code = vcodes.get(phone);
        if (code == null || code != vcode) throw new Fail(400, "验证码错误");
        vcodes.remove(phone);
        User user = usersByPhone.get(phone);
        if (user == null) {
            user = new User(nextId++, phone);
            users.put(user.id, user);
            usersByPhone.put(phone, user);
        }
        if (user.token != null) {
            tokens.remove(user.token);
            replacedTokens.put(user.token, true);
        }
        user.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(user.token, user);
        return userBean(user);
    }

    private Map<String, Object> userBean(User u) {
        return obj("phone", u.phone, "nickname", u.nickname, "token", u.token, "amap", amap(u),
                "vip", obj("is_vip", u.vip() ? 1 : 0, "expired_time", u.vipExpiredTime));
    }

    private Map<String, Object> amap(User u) {
        return obj("sid", SERVICE_ID, "tid", u.tid(), "trid", u.trid(), "latitude", u.latitude,
                "longitude", u.longitude, "location", u.location, "locatetime", u.locatetime);
    }

    private Object saveDevice(JsonObject device) {
        devices.put(String.valueOf(str(device, "device_id")), device);
        return null;
    }

    /** PUT user carries either {nickname} or {longitude, latitude, location}. */
    private Object updateUser(User u, JsonObject b) {
        if (b.has("nickname")) {
            String nickname = str(b, "nickname");
            if (nickname == null || nickname.isBlank()) throw new Fail(400, "昵称不能为空");
            u.nickname = nickname;
        } else if (b.has("longitude") && b.has("latitude")) {
            u.longitude = b.get("longitude").getAsDouble();
            u.latitude = b.get("latitude").getAsDouble();
            u.location = str(b, "location");
            long now = System.currentTimeMillis();
            u.locatetime = now / 1000;
            track.computeIfAbsent(u.tid(), k -> new ArrayList<>()).add(new Point(u.latitude, u.longitude, now));
        } else {
            throw new Fail(400, "nickname or longitude/latitude required");
        }
        return null;
    }

    private Object deleteUser(User u) {
        u.deleted = true;
        usersByPhone.remove(u.phone);
        tokens.remove(u.token);
        return null;
    }

    // ---- VIP orders (always unpaid here)

    private Object createOrder(User u, String platform, int gradeId) {
        Map<String, Object> grade = GRADES.stream().filter(g -> g.get("id").equals(gradeId)).findFirst()
                .orElseThrow(() -> new Fail(400, "会员套餐不存在"));
        String orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (1000 + nextId++);
        String prepay;
        if ("wxpay".equals(platform)) {
            Map<String, Object> pay = new java.util.TreeMap<>(Map.of("appid", WX_APP_ID, "partnerid", "1900000109",
                    "prepayid", "wx" + orderNo, "package", "Sign=WXPay",
                    "noncestr", UUID.randomUUID().toString().replace("-", ""),
                    "timestamp", String.valueOf(nowSec())));
            // This follows the WeChat Pay app signing pattern, an uppercase MD5 of the sorted
            // pairs with &key= appended, but it uses the key stub instead of a merchant API key.
            pay.put("sign", digest("MD5", join(pay) + "&key=stub").toUpperCase());
            prepay = gson.toJson(pay);
        } else if ("alipay".equals(platform)) {
            Map<String, Object> pay = new java.util.TreeMap<>(Map.of("app_id", "2021000000000000",
                    "biz_content", gson.toJson(obj("out_trade_no", orderNo, "total_amount", grade.get("price"),
                            "subject", grade.get("description"), "product_code", "QUICK_MSECURITY_PAY")),
                    "charset", "utf-8", "method", "alipay.trade.app.pay", "sign_type", "RSA2",
                    "timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "version", "1.0"));
            // sign_type says RSA2, which in Alipay's scheme means an RSA signature over SHA-256,
            // but sign here is only a hex SHA-256 digest of the sorted pairs.
            pay.put("sign", digest("SHA-256", join(pay)));
            StringBuilder s = new StringBuilder();
            pay.forEach((k, v) -> s.append(s.length() > 0 ? "&" : "").append(k).append('=')
                    .append(URLEncoder.encode(String.valueOf(v), StandardCharsets.UTF_8)));
            prepay = s.toString();
        } else {
            throw new Fail(400, "不支持的支付方式");
        }
        orders.put(orderNo, obj("user_id", u.id, "paid_platform", platform, "vip_grade_id", gradeId, "paid", false));
        return obj("paid_platform", platform, "order_no", orderNo, "prepay_data", prepay, "vip_grade",
                obj("id", gradeId, "price", grade.get("price"), "description", grade.get("description"), "is_vip", 0));
    }

    // ---- friends: one link per side

    private boolean friends(User a, User b) {
        return a.links.containsKey(b.id) && b.links.containsKey(a.id);
    }

    private void link(User a, User b) {
        if (!a.links.containsKey(b.id)) a.links.put(b.id, null);
        if (!b.links.containsKey(a.id)) b.links.put(a.id, null);
    }

    private Invitation waitingInvitation(User from, User to) {
        return invitations.stream().filter(i -> i.fromId == from.id && i.toId == to.id && i.state == 0)
                .findFirst().orElse(null);
    }

    /** 4 self, 2 friends, 1 invitation pending, 0 registered, 3 not registered. */
    private int phoneState(User me, String phone) {
        User other = usersByPhone.get(phone);
        if (other == me) return 4;
        if (other == null) return 3;
        if (friends(me, other)) return 2;
        return waitingInvitation(me, other) != null ? 1 : 0;
    }

    private Object invite(User me, String phone) {
        switch (phoneState(me, phone)) {
            case 4: throw new Fail(400, "不能添加自己");
            case 3: throw new Fail(400, "该手机号未注册");
            case 2: throw new Fail(400, "对方已经是你的好友");
            case 0: invitations.add(new Invitation(nextId++, me.id, usersByPhone.get(phone).id));
            default: // 1: already waiting
        }
        return new Answer(null, "邀请已发送");
    }

    private Object inviteRecords(User me, int page) {
        List<Object> list = new ArrayList<>();
        for (int i = invitations.size() - 1; i >= 0; i--) {
            Invitation inv = invitations.get(i);
            if (inv.toId != me.id) continue;
            User from = users.get(inv.fromId);
            list.add(obj("id", inv.id, "phone", from.phone, "remark", from.nickname + " 邀请你成为关心的人",
                    "created_time", inv.createdTime, "state", inv.state));
        }
        return page(list, page);
    }

    private Object handleInvite(User me, int id, int operate) {
        Invitation inv = invitations.stream().filter(i -> i.id == id && i.toId == me.id).findFirst()
                .orElseThrow(() -> new Fail(400, "邀请不存在"));
        if (inv.state != 0) throw new Fail(400, "该邀请已处理");
        if (operate == 1) {
            User from = users.get(inv.fromId);
            if (from.deleted) throw new Fail(400, "对方已注销账号");
            link(from, me);
        } else if (operate != 2) {
            throw new Fail(400, "operate must be 1 or 2");
        }
        inv.state = operate;
        return null;
    }

    private Object newShareToken(User me) {
        String token = SHARE_TOKEN_PREFIX + UUID.randomUUID().toString().replace("-", "");
        shareTokens.put(token, me);
        return obj("token", token);
    }

    private Object useShareToken(User me, String token) {
        User sharer = token == null ? null : shareTokens.get(token);
        if (sharer == null || sharer.deleted) throw new Fail(400, "邀请码无效");
        if (sharer == me) throw new Fail(400, "不能添加自己");
        link(sharer, me);
        return new Answer(null, "添加成功");
    }

    private Object friends(User me, int page) {
        List<Object> list = new ArrayList<>();
        me.links.forEach((id, name) -> {
            User f = users.get(id);
            boolean unbound = !f.links.containsKey(me.id);
            Map<String, Object> info = obj("id", f.id, "phone", f.phone, "nickname", name != null ? name : f.nickname,
                    "is_deleted", f.deleted ? 1 : 0, "is_unbound", unbound ? 1 : 0,
                    "is_contact", me.contacts.stream().anyMatch(c -> c.phone.equals(f.phone)) ? 1 : 0);
            if (!f.deleted && !unbound) info.put("amap", amap(f));
            list.add(info);
        });
        return page(list, page);
    }

    private Object renameFriend(User me, int friendId, String nickname) {
        if (!me.links.containsKey(friendId)) throw new Fail(400, "好友不存在");
        me.links.put(friendId, nickname == null || nickname.isBlank() ? null : nickname);
        return null;
    }

    private Object removeFriend(User me, int friendId) {
        if (!me.links.containsKey(friendId)) throw new Fail(400, "好友不存在");
        me.links.remove(friendId);
        return null;
    }

    // ---- SOS

    private Object contacts(User me) {
        List<Object> list = new ArrayList<>();
        me.contacts.forEach(c -> list.add(obj("id", c.id, "phone", c.phone)));
        return list;
    }

    private Object addContact(User me, String phone) {
        if (phone.isEmpty()) throw new Fail(400, "请输入手机号");
        if (me.contacts.stream().anyMatch(c -> c.phone.equals(phone))) throw new Fail(400, "该联系人已添加");
        if (me.contacts.size() >= MAX_SOS_CONTACTS) throw new Fail(400, "最多添加" + MAX_SOS_CONTACTS + "个紧急联系人");
        me.contacts.add(new Contact(nextId++, phone));
        return null;
    }

    private Object deleteContact(User me, int contactId) {
        if (!me.contacts.removeIf(c -> c.id == contactId)) throw new Fail(400, "联系人不存在");
        return null;
    }

    private Object sendSos(User me) {
        if (me.contacts.isEmpty()) throw new Fail(2011, "请先添加紧急联系人");
        String where = me.locatetime == 0 ? "no location reported"
                : "last location " + me.location + " (" + me.latitude + ", " + me.longitude + ") at "
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(me.locatetime * 1000));
        for (Contact c : me.contacts) {
            System.out.println("[SMS] to " + c.phone + ": SOS alarm from " + me.phone + ", " + where);
        }
        return new Answer(null, "求救信息已发送");
    }

    // ---- AMap track stand-in

    private Object trackPoints(Map<String, String> q) {
        long tid = Long.parseLong(q.getOrDefault("tid", "0"));
        long start = Long.parseLong(q.getOrDefault("start", "0"));
        long end = Long.parseLong(q.getOrDefault("end", String.valueOf(Long.MAX_VALUE)));
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        int size = Math.max(1, Integer.parseInt(q.getOrDefault("page_size", "100")));
        List<Object> inRange = new ArrayList<>();
        for (Point p : track.getOrDefault(tid, List.of())) {
            if (p.time >= start && p.time <= end) {
                inRange.add(obj("latitude", p.latitude, "longitude", p.longitude, "locatetime", p.time));
            }
        }
        int from = Math.min(inRange.size(), (page - 1) * size);
        return obj("counts", inRange.size(), "points", inRange.subList(from, Math.min(inRange.size(), from + size)));
    }

    // ---- helpers

    private static Map<String, Object> page(List<Object> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PER_PAGE);
        return obj("per_page", PER_PAGE, "current_page", page, "last_page", Math.max(1, (all.size() + PER_PAGE - 1) / PER_PAGE),
                "total", all.size(), "list", all.subList(from, Math.min(all.size(), from + PER_PAGE)));
    }

    private static int page(Map<String, String> q) {
        return Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static String str(JsonObject b, String key) {
        return b.has(key) && !b.get(key).isJsonNull() ? b.get(key).getAsString() : null;
    }

    private static int num(JsonObject b, String key) {
        return b.has(key) && !b.get(key).isJsonNull() ? b.get(key).getAsInt() : 0;
    }

    /** Phones as typed or taken from the phone book: spaces, dashes and +86 dropped. */
    private static String phone(String raw) {
        String p = raw == null ? "" : raw.replaceAll("[\\s-]", "");
        return p.startsWith("+86") ? p.substring(3) : p;
    }

    private static String join(Map<String, Object> sorted) {
        StringBuilder s = new StringBuilder();
        sorted.forEach((k, v) -> s.append(s.length() > 0 ? "&" : "").append(k).append('=').append(v));
        return s.toString();
    }

    private static String digest(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", x));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long nowSec() {
        return System.currentTimeMillis() / 1000;
    }

    /** An ordered JSON object from key, value pairs; null values are left out of the JSON. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
