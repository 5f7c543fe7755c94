/*
 * Keeps every record in the instance's maps and lists, all guarded by the instance monitor: handle
 * parses a request, then calls route under that lock, and the chat relay's member lookup takes the
 * same lock. The seed is read from the classpath, or else from the source folder, with each
 * "{server}" replaced by the base URL before any record is indexed. route tries its paths in a
 * fixed order: public answers, generated images, stored files and the apk, then content anyone may
 * read; next it checks the session map for a signed-in caller, and only then tries the member
 * routes, the project and brand routes, and finally a 404. Records are appended oldest first and
 * share one id counter starting at 10000. Lists are reversed for newest-first answers and cut by
 * page, either by page number or after a referId.
 */
package com.miverex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands for the app's backend, which cannot be had here: a small working replacement on the
 * JDK HTTP server, on loopback, keeping everything in memory and answering from what it keeps.
 * Paths, envelope {"status":1,"data":...,"message":"..."}, the stockUserCookie session (set only
 * by sign-in), paging and field types follow what the app's code sends and reads. No SMS gateway:
 * each code is printed to stdout and can be read with lastSmsCode(phone). No payment ever
 * completes. Seed data (cities, dict tree, categories, articles, the project an article links
 * and its publisher, adverts, pay plans, config, version) comes from seed.json.
 */
public class StubServer {

    static final String COOKIE = "stockUserCookie";
    private static final String[] PROJECT_FIELDS = {"openTime", "name", "wuYeLeiXing", "jianZhuMianJi",
            "shangYeMianJi", "erTongYeTaiMianJi", "xiangMuZhuangTai", "cengGao", "zhuJu", "chengZhong",
            "erTongYeTaiLouCeng", "xiangMuZongLouCeng", "heZuoMoShi", "zhaoShangXuQiu", "suoZaiChengShi",
            "xiangMuDiZhi", "tingCheWeiShuLiang", "xiangMuJianJie", "xiangMuGeLouCengGuiHua",
            "suoZaiShangQuanJieShao", "kaiFaShangJianJie", "finishTime", "xiangMuDiTu", "cityId", "provinceId",
            "xuQiuMianJi", "logo"};
    private static final String[] BRAND_FIELDS = {"name", "yeTaiLeiXing", "xiangXiFenLei", "pinPaiDingWei",
            "xuQiuMianJi", "heZuoNianXian", "zhongDianKaoLvChengShi", "kaiDianFangShi", "wuYeXuanZe",
            "wuYeShiYongFangShi", "cengGao", "zhuJu", "chengZhong", "tingCheWei", "zongBuDiZhi", "pinPaiJianJie",
            "teSeYouShi", "logo"};
    /** Profile keys a member may not set through /member/profiles/update. */
    private static final Set<String> PROFILE_LOCKED = new HashSet<>(Arrays.asList("id", "password",
            "phone", "type", "vip", "vipExpireTime", "status", "createTime", "shareCode", "objectId", "publishable",
            "lastLogin", "clientId", "guideReaded", "lastAuditTime", "lastApplyTime", "isMyFriend", "logoAudit"));
    private static final String[] COUNTER_KINDS = {"projectCnt", "chatCnt", "phoneCnt", "followCnt"};

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String url;
    private final JsonObject seed;
    private final Random random = new Random();
    private long nextId = 10000;

    private final Map<String, JsonObject> members = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> lastSmsCodes = new HashMap<>();
    private final Map<String, JsonObject> projects = new LinkedHashMap<>();
    private final Map<String, JsonObject> brands = new LinkedHashMap<>();
    private final Map<String, JsonObject> articles = new LinkedHashMap<>();
    private final Map<String, String> dictParent = new HashMap<>();
    private final Map<String, String> cityNames = new HashMap<>();
    private final Map<String, String> cityProvince = new HashMap<>();
    private final List<JsonObject> favorites = new ArrayList<>();
    private final List<JsonObject> intentions = new ArrayList<>();
    private final List<JsonObject> updateMessages = new ArrayList<>();
    private final List<JsonObject> applications = new ArrayList<>();
    private final List<JsonObject> dynamics = new ArrayList<>();
    private final List<JsonObject> replies = new ArrayList<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final Map<String, Set<String>> counters = new HashMap<>();
    private final Map<String, Integer> views = new HashMap<>();
    private final Map<String, String> heartbeats = new HashMap<>();
    private int appOpens;
    private int mineClicks;
    private final Map<String, byte[]> files = new HashMap<>();
    private final ChatRelay chat;

    private StubServer(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        url = "http://" + host + ":" + server.getAddress().getPort();
        seed = JsonParser.parseString(readSeed().replace("{server}", url)).getAsJsonObject();
        for (JsonElement a : seed.getAsJsonArray("articles")) {
            JsonObject article = a.getAsJsonObject();
            articles.put(article.get("id").getAsString(), article);
        }
        for (JsonElement m : seed.getAsJsonArray("members")) {
            members.put(s(m.getAsJsonObject(), "id"), m.getAsJsonObject());
        }
        for (JsonElement p : seed.getAsJsonArray("projects")) {
            projects.put(s(p.getAsJsonObject(), "id"), p.getAsJsonObject());
        }
        indexDict(seed.getAsJsonArray("dict"), null);
        JsonArray provinces = seed.getAsJsonArray("provinceList");
        JsonArray cities = seed.getAsJsonArray("cityList");
        for (int i = 0; i < provinces.size(); i++) {
            String pid = s(provinces.get(i).getAsJsonObject(), "id");
            cityNames.put(pid, s(provinces.get(i).getAsJsonObject(), "name"));
            for (JsonElement c : cities.get(i).getAsJsonArray()) {
                cityNames.put(s(c.getAsJsonObject(), "id"), s(c.getAsJsonObject(), "name"));
                cityProvince.put(s(c.getAsJsonObject(), "id"), pid);
            }
        }
        server.createContext("/", this::handle);
        chat = new ChatRelay(id -> {
            synchronized (StubServer.this) {
                return members.containsKey(id);
            }
        });
        server.createContext("/chat/", chat);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a server on a free loopback port. */
    public static StubServer start() {
        try {
            return new StubServer("127.0.0.1", 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base address, e.g. "http://127.0.0.1:PORT"; the app's Constants.Server_Url. */
    public String url() {
        return url;
    }

    /** The last SMS code made for a phone (used up or not), or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastSmsCodes.get(phone);
    }

    /** App opens counted so far. */
    public synchronized int appOpens() {
        return appOpens;
    }

    /** The content of the last feedback received, or null. */
    public synchronized String lastFeedback() {
        return feedback.isEmpty() ? null : s(feedback.get(feedback.size() - 1), "content");
    }

    /** When a member's last heartbeat came, or null. */
    public synchronized String heartbeat(String memberId) {
        return heartbeats.get(memberId);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Runs the server alone: {@code [port]} (default 8080), printing its address. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = new StubServer("127.0.0.1", port);
        System.out.println("Stub server at " + s.url());
        System.out.println("Version check (App_detailUrl): " + s.url() + "/yyb_app_detail.jsp");
    }

    private static String readSeed() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            if (in != null) {
                return new String(StubHttp.readAll(in), StandardCharsets.UTF_8);
            }
        }
        return new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8);
    }

    private void indexDict(JsonArray list, String parent) {
        if (list == null) {
            return;
        }
        for (JsonElement e : list) {
            JsonObject d = e.getAsJsonObject();
            if (parent != null) {
                dictParent.put(s(d, "id"), parent);
            }
            if (d.has("childs") && d.get("childs").isJsonArray()) {
                indexDict(d.getAsJsonArray("childs"), s(d, "id"));
            }
        }
    }

    // ---------------------------------------------------------------- plumbing

    /** What one request gets back. */
    private static class Answer {
        int code = 200;
        String type = "application/json; charset=UTF-8";
        byte[] body;
        String setCookie;
    }

    private void handle(HttpExchange ex) throws IOException {
        Answer a;
        try {
            StubHttp.Req r = new StubHttp.Req(ex);
            synchronized (this) {
                a = route(r);
                // A cookie naming no live session ends there: an expired Set-Cookie takes it
                // out of the client's store. Sign-in sets its own.
                if (a.setCookie == null && r.cookie != null && !sessions.containsKey(r.cookie)) {
                    a.setCookie = COOKIE + "=; Path=/; Expires=Sat, 01-Jan-00 00:00:00 GMT";
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            a = json(fail("服务器错误"));
            a.code = 500;
        }
        if (a.setCookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", a.setCookie);
        }
        StubHttp.send(ex, a.code, a.type, a.body);
    }

    private static Answer json(JsonElement e) {
        Answer a = new Answer();
        a.body = e.toString().getBytes(StandardCharsets.UTF_8);
        return a;
    }

    private static Answer bytes(String type, byte[] body) {
        Answer a = new Answer();
        a.type = type;
        a.body = body;
        return a;
    }

    private static JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        if (data instanceof JsonElement) {
            o.add("data", (JsonElement) data);
        } else if (data instanceof Number) {
            o.addProperty("data", (Number) data);
        } else if (data instanceof Boolean) {
            o.addProperty("data", (Boolean) data);
        } else if (data != null) {
            o.addProperty("data", data.toString());
        }
        o.addProperty("message", "成功");
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject notLogin() {
        return fail("请先登录");
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private String newId() {
        return String.valueOf(++nextId);
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    private static int intOf(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static JsonArray array(List<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }

    /**
     * One page of a newest-first list: with a referId, the items after the item holding it
     * (none when it is not there); otherwise page (0-based) times limit are skipped.
     */
    private static JsonArray page(List<JsonObject> items, StubHttp.Req r, int defLimit) {
        int limit = intOf(r.p("limit"), defLimit);
        if (limit <= 0) {
            limit = defLimit;
        }
        int start;
        String referId = r.p("referId");
        if (!referId.isEmpty()) {
            start = items.size();
            for (int i = 0; i < items.size(); i++) {
                if (referId.equals(s(items.get(i), "referId"))) {
                    start = i + 1;
                    break;
                }
            }
        } else {
            start = Math.max(0, intOf(r.p("page"), 0)) * limit;
        }
        JsonArray out = new JsonArray();
        for (int i = start; i < items.size() && out.size() < limit; i++) {
            out.add(items.get(i));
        }
        return out;
    }

    private static <T> List<T> newestFirst(List<T> list) {
        List<T> out = new ArrayList<>(list);
        Collections.reverse(out);
        return out;
    }

    private String caller(StubHttp.Req r) {
        return r.cookie == null ? null : sessions.get(r.cookie);
    }

    // ---------------------------------------------------------------- routes

    private Answer route(StubHttp.Req r) {
        String path = r.path;
        String[] seg = path.substring(1).split("/");
        String me = caller(r);

        // Start-up and public answers
        switch (path) {
            case "/city/list": {
                JsonObject d = new JsonObject();
                d.add("provinceList", seed.get("provinceList"));
                d.add("cityList", seed.get("cityList"));
                return json(ok(d));
            }
            case "/dict/list":
                return json(ok(seed.get("dict")));
            case "/category/list":
                return json(ok(seed.get("categories")));
            case "/api/pay/index":
                return json(ok(seed.get("payIndex")));
            case "/config":
                return json(ok(seed.get("config")));
            case "/advert/bootview": {
                JsonObject d = seed.getAsJsonObject("bootAdvert").deepCopy();
                d.addProperty("isLogin", me != null);
                return json(ok(d));
            }
            case "/heartbeat":
                if (me != null) {
                    heartbeats.put(me, now());
                }
                return json(ok(null));
            case "/counter/openAppCnt/inc":
                return json(ok(++appOpens));
            case "/yyb_app_detail.jsp":
                return json(seed.get("version"));
            case "/article/content.html":
                return articleHtml(r.p("id"));
            case "/smsCode/send":
                return json(smsSend(r));
            case "/member/exists":
                return json(ok(memberByPhone(r.p("phone")) != null));
            case "/member/signup":
                return json(signup(r));
            case "/member/signin":
                return signin(r);
            case "/member/password/reset":
                return json(passwordReset(r));
            case "/file/upload":
                return json(upload(r));
            default:
                break;
        }
        if (seg.length == 2 && seg[0].equals("img")) {
            return bytes("image/png", StubHttp.png(seg[1], 120, 90));
        }
        if (seg.length == 2 && seg[0].equals("file") && files.containsKey(seg[1])) {
            return bytes(contentType(seg[1]), files.get(seg[1]));
        }
        if (seg.length == 2 && seg[0].equals("apk")) {
            return bytes("application/vnd.android.package-archive",
                    ("stub apk " + s(seed.getAsJsonObject("version"), "apkCode")).getBytes(StandardCharsets.UTF_8));
        }
        // Content anyone may read
        if (seg.length == 4 && seg[0].equals("category") && seg[2].equals("article") && seg[3].equals("list")) {
            return json(articleList(seg[1], r, me));
        }
        if (seg.length == 3 && seg[0].equals("article") && seg[2].equals("detail")) {
            return json(articleDetail(seg[1], me));
        }
        if (seg.length == 4 && seg[0].equals("article") && seg[2].equals("comment") && seg[3].equals("list")) {
            return json(commentList(seg[1], r));
        }

        if (me == null) {
            return json(notLogin());
        }
        JsonObject m = members.get(me);
        switch (path) {
            case "/member/profiles":
                return json(ok(userInfo(m)));
            case "/counter/clickMine/inc":
                return json(ok(++mineClicks));
            case "/member/avatar/modify":
                if (r.p("avatar").isEmpty()) {
                    return json(fail("请上传头像"));
                }
                m.addProperty("avatar", r.p("avatar"));
                return json(ok(r.p("avatar")));
            case "/member/setGuideReaded":
                m.addProperty("guideReaded", "1");
                return json(ok(null));
            case "/member/doSuggest":
                return json(suggest(me, r));
            case "/member/phone/reset":
                return json(phoneReset(m, r));
            case "/member/profiles/update":
                return json(profilesUpdate(m, r));
            case "/member/friends/apply":
                return json(friendApply(me, r.p("userId")));
            case "/member/follow/dynamics":
                return json(applicationsReceived(me, r));
            case "/member/friends/agree":
                return json(friendAnswer(me, r.p("recordId"), "1"));
            case "/member/friends/refuse":
                return json(friendAnswer(me, r.p("recordId"), "-1"));
            case "/member/myself/followed":
                return json(friends(me, r));
            case "/member/friends/remove":
                return json(friendRemove(me, r.p("recordId")));
            case "/member/intentes/published":
                return json(intentionsSent(me, r));
            case "/dynamics/list":
                return json(dynamicsList(me, r, false));
            case "/dynamics/myself":
                return json(dynamicsList(me, r, true));
            case "/dynamics/publish":
                return json(dynamicsPublish(me, r));
            case "/dynamics/reply":
                return json(dynamicsReply(me, r));
            case "/doComment":
                return json(doComment(me, r));
            case "/article/favorite/list":
                return json(articleFavorites(me, r));
            default:
                break;
        }
        if (seg.length == 3 && seg[0].equals("member") && seg[2].equals("profiles")) {
            return json(publicProfile(me, seg[1]));
        }
        if (seg.length == 3 && seg[0].equals("counter") && seg[2].equals("inc")) {
            return json(count(m, seg[1], r.p("userId")));
        }
        if (seg.length == 3 && seg[0].equals("article") && seg[2].equals("favorite")) {
            return json(toggleFavorite(me, "article", seg[1]));
        }
        if (seg.length == 3 && seg[0].equals("dynamics") && seg[2].equals("like")) {
            return json(dynamicsLike(me, seg[1]));
        }
        if (seg.length == 3 && seg[0].equals("dynamics") && seg[2].equals("remove")) {
            return json(dynamicsRemove(me, seg[1]));
        }
        if (seg.length == 3 && seg[0].equals("dynamicsreply") && seg[2].equals("remove")) {
            return json(replyRemove(me, seg[1]));
        }
        if (seg.length == 3 && seg[0].equals("intente") && seg[2].equals("remove")) {
            return json(intentionRemove(me, seg[1]));
        }
        if (seg.length == 3 && seg[0].equals("updateMessage") && seg[2].equals("remove")) {
            return json(updateRemove(me, seg[1]));
        }
        if (seg.length == 4 && seg[0].equals("api") && seg[2].equals("prepay") && seg[1].equals("weixin")) {
            return json(order(me, "weixin", seg[3]));
        }
        if (seg.length == 4 && seg[0].equals("api") && seg[1].equals("alipay") && seg[2].equals("orderInfo")) {
            return json(order(me, "alipay", seg[3]));
        }
        if (seg.length >= 2 && (seg[0].equals("project") || seg[0].equals("brand"))) {
            Answer a = listing(seg[0], seg, me, r);
            if (a != null) {
                return a;
            }
        }
        Answer a = json(fail("没有这个接口: " + path));
        a.code = 404;
        return a;
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".gif")) {
            return "image/gif";
        }
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- members and sessions

    private JsonObject memberByPhone(String phone) {
        for (JsonObject m : members.values()) {
            if (!phone.isEmpty() && phone.equals(s(m, "phone"))) {
                return m;
            }
        }
        return null;
    }

    private JsonObject smsSend(StubHttp.Req r) {
        String phone = r.p("phone");
        if (phone.isEmpty()) {
            return fail("请输入手机号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        lastSmsCodes.put(phone, code);
        System.out.println("[stub server] SMS code for " + phone + ": " + code);
        return ok(null);
    }

    /** Checks and uses up the code sent to a phone. */
    private boolean useCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    private JsonObject signup(StubHttp.Req r) {
        String phone = r.p("phone");
        String type = r.p("type");
        if (phone.isEmpty() || r.p("password").isEmpty()) {
            return fail("请输入手机号和密码");
        }
        if (memberByPhone(phone) != null) {
            return fail("该手机号已注册");
        }
        if (!Arrays.asList("1", "2", "3", "4").contains(type)) {
            return fail("请选择身份");
        }
        if (!useCode(phone, r.p("smsCode"))) {
            return fail("验证码错误");
        }
        String id = newId();
        String time = now();
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("phone", phone);
        m.addProperty("password", r.p("password"));
        m.addProperty("type", type);
        m.addProperty("realName", r.p("realName"));
        m.addProperty("name", r.p("realName"));
        m.addProperty("nickName", r.p("realName"));
        m.addProperty("lianXiRenShouJi", phone);
        m.addProperty("clientId", r.p("clientId"));
        m.addProperty("avatar", "");
        m.addProperty("vip", "0");
        m.addProperty("vipExpireTime", "");
        m.addProperty("status", "1");
        m.addProperty("shareCode", "M" + id);
        m.addProperty("inviteCode", r.p("inviteCode"));
        m.addProperty("objectId", "");
        m.addProperty("cityId", "");
        m.addProperty("provinceId", "");
        // No reviewer sits behind this stand-in: an application is approved when it is made.
        m.addProperty("publishable", "1");
        m.addProperty("lastApplyTime", time);
        m.addProperty("lastAuditTime", time);
        m.addProperty("guideReaded", "0");
        m.addProperty("createTime", time);
        members.put(id, m);
        JsonObject d = new JsonObject();
        d.addProperty("name", r.p("realName"));
        return ok(d);
    }

    private Answer signin(StubHttp.Req r) {
        JsonObject m = memberByPhone(r.p("phone"));
        if (m == null || !s(m, "password").equals(r.p("password"))) {
            return json(fail("手机号或密码错误"));
        }
        m.addProperty("clientId", r.p("clientId"));
        m.addProperty("lastLogin", now());
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(token, s(m, "id"));
        Answer a = json(ok(userInfo(m)));
        a.setCookie = COOKIE + "=" + token + "; Path=/";
        return a;
    }

    private JsonObject passwordReset(StubHttp.Req r) {
        JsonObject m = memberByPhone(r.p("phone"));
        if (m == null) {
            return fail("该手机号未注册");
        }
        if (r.p("newPassword").isEmpty()) {
            return fail("请输入新密码");
        }
        if (!useCode(r.p("phone"), r.p("smsCode"))) {
            return fail("验证码错误");
        }
        m.addProperty("password", r.p("newPassword"));
        return ok(null);
    }

    private JsonObject phoneReset(JsonObject m, StubHttp.Req r) {
        String phone = r.p("newPhone");
        if (phone.isEmpty()) {
            return fail("请输入手机号");
        }
        if (memberByPhone(phone) != null) {
            return fail("该手机号已注册");
        }
        if (!useCode(phone, r.p("smsCode"))) {
            return fail("验证码错误");
        }
        m.addProperty("phone", phone);
        return ok(null);
    }

    /** The profile as the app reads it: never the password. */
    private JsonObject profile(JsonObject m) {
        JsonObject p = m.deepCopy();
        p.remove("password");
        return p;
    }

    private JsonObject limit(JsonObject m) {
        JsonObject limits = seed.getAsJsonObject("limits");
        String vip = s(m, "vip");
        return (limits.has(vip) ? limits.getAsJsonObject(vip) : limits.getAsJsonObject("0")).deepCopy();
    }

    /** UserInfoBean data: profiles, publishedMyself (or null) and limit. */
    private JsonObject userInfo(JsonObject m) {
        JsonObject d = new JsonObject();
        d.add("profiles", profile(m));
        JsonObject own = ownObject(m);
        d.add("publishedMyself", own == null ? JsonNull.INSTANCE : item(own, null));
        d.add("limit", limit(m));
        return d;
    }

    private JsonObject ownObject(JsonObject m) {
        String objectId = s(m, "objectId");
        return projects.containsKey(objectId) ? projects.get(objectId) : brands.get(objectId);
    }

    private JsonObject profilesUpdate(JsonObject m, StubHttp.Req r) {
        for (String key : r.params.keySet()) {
            if (!PROFILE_LOCKED.contains(key) && !r.p(key).isEmpty()) {
                m.addProperty(key, r.p(key));
            }
        }
        if ("1".equals(s(m, "type")) || "2".equals(s(m, "type"))) {
            // A type 1/2 profile is an application to publish; approved at once (no reviewer).
            m.addProperty("publishable", "1");
            m.addProperty("lastApplyTime", now());
            m.addProperty("lastAuditTime", now());
        }
        return ok(null);
    }

    private JsonObject publicProfile(String me, String id) {
        JsonObject m = members.get(id);
        if (m == null) {
            return fail("用户不存在");
        }
        JsonObject p = profile(m);
        p.remove("phone");
        p.addProperty("isMyFriend", areFriends(me, id));
        return ok(p);
    }

    private JsonObject suggest(String me, StubHttp.Req r) {
        if (r.p("content").isEmpty()) {
            return fail("请输入内容");
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", newId());
        f.addProperty("memberId", me);
        f.addProperty("content", r.p("content"));
        f.addProperty("createTime", now());
        feedback.add(f);
        return ok(null);
    }

    /** A member as a row of the friend, application and intention lists. */
    private JsonObject brief(String memberId, String referId, String createTime) {
        JsonObject m = members.get(memberId);
        JsonObject o = new JsonObject();
        o.addProperty("id", memberId);
        o.addProperty("referId", referId);
        o.addProperty("realName", s(m, "realName"));
        o.addProperty("type", s(m, "type"));
        o.addProperty("avatar", s(m, "avatar"));
        o.addProperty("vip", s(m, "vip"));
        o.addProperty("createTime", createTime);
        return o;
    }

    // ---------------------------------------------------------------- counters

    /**
     * Distinct target members per caller, kind and day. A new target past the member's limit is
     * not recorded; the answer is then one over the limit.
     */
    private JsonObject count(JsonObject m, String kind, String target) {
        if (!Arrays.asList(COUNTER_KINDS).contains(kind)) {
            return fail("没有这个计数");
        }
        Set<String> seen = counters.computeIfAbsent(s(m, "id") + "|" + kind + "|" + today(), k -> new HashSet<>());
        if (seen.contains(target)) {
            return ok(seen.size());
        }
        JsonObject lim = limit(m);
        String key = kind.replace("Cnt", "Limit");
        int max = lim.has(key) ? lim.get(key).getAsInt() : Integer.MAX_VALUE;
        if (seen.size() >= max) {
            return ok(seen.size() + 1);
        }
        seen.add(target);
        return ok(seen.size());
    }

    private Set<String> todaysCount(String me, String kind) {
        return counters.getOrDefault(me + "|" + kind + "|" + today(), new HashSet<>());
    }

    // ---------------------------------------------------------------- friends

    private boolean areFriends(String a, String b) {
        for (JsonObject f : applications) {
            if ("1".equals(s(f, "status")) && ((a.equals(s(f, "from")) && b.equals(s(f, "to")))
                    || (b.equals(s(f, "from")) && a.equals(s(f, "to"))))) {
                return true;
            }
        }
        return false;
    }

    /** "1" friends, else the status of the caller's latest application to them, else "". */
    private String applyStatus(String me, String other) {
        if (me == null) {
            return "";
        }
        if (areFriends(me, other)) {
            return "1";
        }
        String status = "";
        for (JsonObject f : applications) {
            if (me.equals(s(f, "from")) && other.equals(s(f, "to"))) {
                status = s(f, "status");
            }
        }
        return status;
    }

    private JsonObject friendApply(String me, String to) {
        if (!members.containsKey(to)) {
            return fail("用户不存在");
        }
        if (me.equals(to)) {
            return fail("不能添加自己为好友");
        }
        String status = applyStatus(me, to);
        if ("1".equals(status)) {
            return fail("你们已经是好友");
        }
        if ("0".equals(status)) {
            return fail("好友申请已发送");
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", newId());
        f.addProperty("from", me);
        f.addProperty("to", to);
        f.addProperty("status", "0");
        f.addProperty("createTime", now());
        applications.add(f);
        chat.command(to, "info_modify");
        return ok(null);
    }

    private JsonObject applicationsReceived(String me, StubHttp.Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : newestFirst(applications)) {
            if (me.equals(s(f, "to"))) {
                JsonObject row = brief(s(f, "from"), s(f, "id"), s(f, "createTime"));
                row.addProperty("status", s(f, "status"));
                rows.add(row);
            }
        }
        return ok(page(rows, r, 10));
    }

    private JsonObject friendAnswer(String me, String recordId, String status) {
        for (JsonObject f : applications) {
            if (recordId.equals(s(f, "id")) && me.equals(s(f, "to"))) {
                if (!"0".equals(s(f, "status"))) {
                    return fail("该申请已处理");
                }
                f.addProperty("status", status);
                return ok(null);
            }
        }
        return fail("申请不存在");
    }

    private JsonObject friends(String me, StubHttp.Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : newestFirst(applications)) {
            if ("1".equals(s(f, "status")) && (me.equals(s(f, "from")) || me.equals(s(f, "to")))) {
                String other = me.equals(s(f, "from")) ? s(f, "to") : s(f, "from");
                JsonObject row = brief(other, s(f, "id"), s(f, "createTime"));
                row.addProperty("followedEachOther", "true");
                rows.add(row);
            }
        }
        return ok(page(rows, r, 100));
    }

    private JsonObject friendRemove(String me, String recordId) {
        for (JsonObject f : applications) {
            if (recordId.equals(s(f, "id")) && "1".equals(s(f, "status"))
                    && (me.equals(s(f, "from")) || me.equals(s(f, "to")))) {
                applications.remove(f);
                return ok(null);
            }
        }
        return fail("好友不存在");
    }

    // ---------------------------------------------------------------- projects and brands

    private Map<String, JsonObject> store(String kind) {
        return "project".equals(kind) ? projects : brands;
    }

    private String kindOf(String objectId) {
        return projects.containsKey(objectId) ? "project" : brands.containsKey(objectId) ? "brand" : null;
    }

    private int countOf(List<JsonObject> records, String kind, String objectId) {
        int n = 0;
        for (JsonObject f : records) {
            if (kind.equals(s(f, "kind")) && objectId.equals(s(f, "objectId"))) {
                n++;
            }
        }
        return n;
    }

    private JsonObject findRecord(List<JsonObject> records, String me, String kind, String objectId) {
        for (JsonObject f : records) {
            if (me.equals(s(f, "memberId")) && kind.equals(s(f, "kind")) && objectId.equals(s(f, "objectId"))) {
                return f;
            }
        }
        return null;
    }

    /**
     * A project or brand as the app reads it: the stored fields, the publisher's vip, the counts
     * (cnt1 followers, cnt2 intentions) and referId = id. A brand's city is its publisher's.
     */
    private JsonObject item(JsonObject rec, String referId) {
        JsonObject o = rec.deepCopy();
        String kind = s(rec, "kind");
        String id = s(rec, "id");
        JsonObject publisher = members.get(s(rec, "userId"));
        if ("brand".equals(kind)) {
            o.addProperty("cityId", s(publisher, "cityId"));
            o.addProperty("provinceId", s(publisher, "provinceId"));
        }
        o.addProperty("cityName", cityNames.getOrDefault(s(o, "cityId"), ""));
        o.addProperty("vip", s(publisher, "vip"));
        o.addProperty("cnt1", String.valueOf(countOf(favorites, kind, id)));
        o.addProperty("cnt2", String.valueOf(countOf(intentions, kind, id)));
        o.addProperty("referId", referId == null ? id : referId);
        o.remove("kind");
        return o;
    }

    /** A dict value matches a filter when it is the filter id or lies under it. */
    private boolean under(String value, String filter) {
        for (String v = value; v != null && !v.isEmpty(); v = dictParent.get(v)) {
            if (v.equals(filter)) {
                return true;
            }
        }
        return false;
    }

    private boolean passes(String kind, JsonObject item, StubHttp.Req r) {
        if (!r.p("cityId").isEmpty() && !r.p("cityId").equals(s(item, "cityId"))) {
            return false;
        }
        if (!r.p("provinceId").isEmpty() && !r.p("provinceId").equals(s(item, "provinceId"))
                && !r.p("provinceId").equals(cityProvince.get(s(item, "cityId")))) {
            return false;
        }
        if ("project".equals(kind)) {
            return dictFilter(r.p("wuYeLeiXing"), s(item, "wuYeLeiXing"))
                    && dictFilter(r.p("zhaoShangXuQiu"), s(item, "zhaoShangXuQiu"))
                    && dictFilter(r.p("zSXQF"), s(item, "zhaoShangXuQiu"));
        }
        // Brand type filters take either of the brand's two type fields (group 11, two levels).
        return (dictFilter(r.p("yeTaiLeiXing"), s(item, "yeTaiLeiXing"))
                || dictFilter(r.p("yeTaiLeiXing"), s(item, "xiangXiFenLei")))
                && (dictFilter(r.p("xiangXiFenLei"), s(item, "xiangXiFenLei"))
                || dictFilter(r.p("xiangXiFenLei"), s(item, "yeTaiLeiXing")))
                && dictFilter(r.p("pinPaiDingWei"), s(item, "pinPaiDingWei"))
                && dictFilter(r.p("xuQiuMianJi"), s(item, "xuQiuMianJi"))
                && dictFilter(r.p("heZuoNianXian"), s(item, "heZuoNianXian"))
                && dictFilter(r.p("wuYeXuanZe"), s(item, "wuYeXuanZe"));
    }

    private boolean dictFilter(String filter, String value) {
        return filter.isEmpty() || under(value, filter);
    }

    private int popularity(JsonObject item) {
        return intOf(s(item, "cnt1"), 0) + intOf(s(item, "cnt2"), 0) + views.getOrDefault(s(item, "id"), 0);
    }

    private Answer listing(String kind, String[] seg, String me, StubHttp.Req r) {
        Map<String, JsonObject> store = store(kind);
        String rest = String.join("/", Arrays.copyOfRange(seg, 1, seg.length));
        switch (rest) {
            case "list": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject rec : newestFirst(new ArrayList<>(store.values()))) {
                    JsonObject it = item(rec, null);
                    if (passes(kind, it, r)) {
                        rows.add(it);
                    }
                }
                if ("1".equals(r.p("isHot"))) {
                    rows.sort((a, b) -> popularity(b) - popularity(a));
                }
                return json(ok(page(rows, r, 10)));
            }
            case "search": {
                String q = r.p("searchStr").toLowerCase();
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject rec : newestFirst(new ArrayList<>(store.values()))) {
                    if (s(rec, "name").toLowerCase().contains(q)) {
                        rows.add(item(rec, null));
                    }
                }
                return json(ok(page(rows, r, 10)));
            }
            case "favorite/list":
            case "efavorite/list": {
                boolean each = rest.startsWith("e");
                String mine = s(members.get(me), "objectId");
                String mineKind = kindOf(mine);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject f : newestFirst(favorites)) {
                    if (me.equals(s(f, "memberId")) && kind.equals(s(f, "kind"))) {
                        JsonObject rec = store.get(s(f, "objectId"));
                        if (rec != null && (!each || (mineKind != null
                                && findRecord(favorites, s(rec, "userId"), mineKind, mine) != null))) {
                            rows.add(item(rec, s(f, "id")));
                        }
                    }
                }
                return json(ok(page(rows, r, 10)));
            }
            case "update/list": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject u : newestFirst(updateMessages)) {
                    JsonObject rec = store.get(s(u, "objectId"));
                    if (me.equals(s(u, "memberId")) && rec != null) {
                        JsonObject row = new JsonObject();
                        row.addProperty("id", s(rec, "id"));
                        row.addProperty("referId", s(u, "id"));
                        row.addProperty("name", s(rec, "name"));
                        row.addProperty("logo", s(rec, "logo"));
                        row.addProperty("publishUserId", s(rec, "userId"));
                        row.addProperty("isRead", s(u, "isRead"));
                        row.addProperty("updateTime", s(u, "createTime"));
                        rows.add(row);
                    }
                }
                return json(ok(page(rows, r, 10)));
            }
            case "publish":
                return json(publish(kind, me, r));
            case "update":
                return json(update(kind, me, r));
            default:
                break;
        }
        if (seg.length < 3 || !store.containsKey(seg[1])) {
            return seg.length >= 3 ? json(fail("内容不存在")) : null;
        }
        String id = seg[1];
        String action = String.join("/", Arrays.copyOfRange(seg, 2, seg.length));
        switch (action) {
            case "detail":
                return json(detail(kind, store.get(id), me));
            case "favorite":
                return json(toggleFavorite(me, kind, id));
            case "intente":
                return json(toggleIntention(me, kind, store.get(id)));
            case "intente/list": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject f : newestFirst(intentions)) {
                    if (kind.equals(s(f, "kind")) && id.equals(s(f, "objectId"))) {
                        rows.add(brief(s(f, "memberId"), s(f, "id"), s(f, "createTime")));
                    }
                }
                return json(ok(page(rows, r, 10)));
            }
            default:
                return null;
        }
    }

    private JsonObject detail(String kind, JsonObject rec, String me) {
        String id = s(rec, "id");
        String publisherId = s(rec, "userId");
        views.merge(id, 1, Integer::sum);
        JsonObject publisher = members.get(publisherId);
        JsonObject info = new JsonObject();
        for (String k : new String[]{"area2", "qq", "realName", "companyName", "type", "lianXiRenShouJi", "post",
                "email", "avatar", "area6", "vip", "responsibleCategory"}) {
            // Unset fields stay out, so the app shows its own "未填写".
            if (!s(publisher, k).isEmpty()) {
                info.addProperty(k, s(publisher, k));
            }
        }
        JsonObject d = new JsonObject();
        d.add(kind, item(rec, null));
        d.add("userBasicInfo", info);
        boolean favorited = me != null && findRecord(favorites, me, kind, id) != null;
        d.addProperty("favorited", String.valueOf(favorited));
        d.addProperty("intented", String.valueOf(me != null && findRecord(intentions, me, kind, id) != null));
        d.addProperty("friendsApplyStatus", applyStatus(me, publisherId));
        String mine = me == null ? "" : s(members.get(me), "objectId");
        d.addProperty("followedEachOther", String.valueOf(favorited && kindOf(mine) != null
                && findRecord(favorites, publisherId, kindOf(mine), mine) != null));
        Set<String> phones = me == null ? new HashSet<>() : todaysCount(me, "phoneCnt");
        d.addProperty("readed", phones.contains(publisherId));
        d.addProperty("currPhoneLimitCnt", phones.size());
        if (me != null) {
            for (JsonObject u : updateMessages) {
                if (me.equals(s(u, "memberId")) && id.equals(s(u, "objectId"))) {
                    u.addProperty("isRead", "1");
                }
            }
        }
        return ok(d);
    }

    private JsonObject toggleFavorite(String me, String kind, String id) {
        if ("article".equals(kind) && !articles.containsKey(id)) {
            return fail("内容不存在");
        }
        JsonObject f = findRecord(favorites, me, kind, id);
        if (f != null) {
            favorites.remove(f);
            return ok(2);
        }
        f = new JsonObject();
        f.addProperty("id", newId());
        f.addProperty("memberId", me);
        f.addProperty("kind", kind);
        f.addProperty("objectId", id);
        f.addProperty("createTime", now());
        favorites.add(f);
        return ok(1);
    }

    private JsonObject toggleIntention(String me, String kind, JsonObject rec) {
        if (me.equals(s(rec, "userId"))) {
            return fail("不能对自己发布的内容表达意向");
        }
        JsonObject f = findRecord(intentions, me, kind, s(rec, "id"));
        if (f != null) {
            intentions.remove(f);
            return ok(2);
        }
        f = new JsonObject();
        f.addProperty("id", newId());
        f.addProperty("memberId", me);
        f.addProperty("kind", kind);
        f.addProperty("objectId", s(rec, "id"));
        f.addProperty("ownerId", s(rec, "userId"));
        f.addProperty("createTime", now());
        intentions.add(f);
        return ok(1);
    }

    private JsonObject intentionsSent(String me, StubHttp.Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : newestFirst(intentions)) {
            if (me.equals(s(f, "memberId"))) {
                rows.add(brief(s(f, "ownerId"), s(f, "id"), s(f, "createTime")));
            }
        }
        return ok(page(rows, r, 10));
    }

    private JsonObject intentionRemove(String me, String recordId) {
        for (JsonObject f : intentions) {
            if (recordId.equals(s(f, "id")) && (me.equals(s(f, "memberId")) || me.equals(s(f, "ownerId")))) {
                intentions.remove(f);
                return ok(null);
            }
        }
        return fail("意向不存在");
    }

    private JsonObject updateRemove(String me, String recordId) {
        for (JsonObject u : updateMessages) {
            if (recordId.equals(s(u, "id")) && me.equals(s(u, "memberId"))) {
                updateMessages.remove(u);
                return ok(null);
            }
        }
        return fail("消息不存在");
    }

    private void setFields(String kind, JsonObject rec, StubHttp.Req r) {
        for (String k : "project".equals(kind) ? PROJECT_FIELDS : BRAND_FIELDS) {
            if (!r.p(k).isEmpty()) {
                rec.addProperty(k, r.p(k));
            }
        }
        List<String> images = r.all("imageUrls[]");
        if (!images.isEmpty()) {
            rec.add("imageList", array(images));
        }
    }

    private JsonObject publish(String kind, String me, StubHttp.Req r) {
        JsonObject m = members.get(me);
        if (!("project".equals(kind) ? "1" : "2").equals(s(m, "type"))) {
            return fail("project".equals(kind) ? "只有开发商可以发布项目" : "只有品牌商可以发布品牌");
        }
        if (ownObject(m) != null) {
            return fail("您已发布过，请修改已发布的内容");
        }
        if (r.p("name").isEmpty()) {
            return fail("请填写名称");
        }
        String id = newId();
        JsonObject rec = new JsonObject();
        rec.addProperty("id", id);
        rec.addProperty("kind", kind);
        rec.addProperty("userId", me);
        rec.addProperty("publishUserId", me);
        rec.addProperty("logo", "");
        rec.add("imageList", new JsonArray());
        if ("project".equals(kind)) {
            rec.addProperty("openTime", "");
            rec.addProperty("finishTime", "");
            rec.addProperty("cityId", "");
            rec.addProperty("provinceId", "");
        }
        rec.addProperty("top", "0");
        setFields(kind, rec, r);
        rec.addProperty("createTime", now());
        rec.addProperty("updateTime", now());
        store(kind).put(id, rec);
        m.addProperty("objectId", id);
        return ok(id);
    }

    private JsonObject update(String kind, String me, StubHttp.Req r) {
        JsonObject rec = store(kind).get(r.p("id"));
        if (rec == null || !me.equals(s(rec, "userId"))) {
            return fail("内容不存在");
        }
        setFields(kind, rec, r);
        rec.addProperty("updateTime", now());
        // Each follower gets one unread update message for it (the newest replaces an older one)
        // and a command message that shows the tab's red dot.
        for (JsonObject f : new ArrayList<>(favorites)) {
            if (kind.equals(s(f, "kind")) && s(rec, "id").equals(s(f, "objectId"))) {
                updateMessages.removeIf(u -> s(u, "memberId").equals(s(f, "memberId"))
                        && s(u, "objectId").equals(s(rec, "id")));
                JsonObject u = new JsonObject();
                u.addProperty("id", newId());
                u.addProperty("memberId", s(f, "memberId"));
                u.addProperty("objectId", s(rec, "id"));
                u.addProperty("isRead", "0");
                u.addProperty("createTime", now());
                updateMessages.add(u);
                chat.command(s(f, "memberId"), kind + "_modify");
            }
        }
        return ok(s(rec, "id"));
    }

    // ---------------------------------------------------------------- moments

    private JsonObject replyRow(JsonObject reply) {
        JsonObject p = members.get(s(reply, "publisherId"));
        JsonObject to = members.get(s(reply, "replyTo"));
        JsonObject o = new JsonObject();
        o.addProperty("id", s(reply, "id"));
        o.addProperty("content", s(reply, "content"));
        o.addProperty("createTime", s(reply, "createTime"));
        o.addProperty("publisherId", s(reply, "publisherId"));
        o.addProperty("publisherType", s(p, "type"));
        o.addProperty("publisherVip", s(p, "vip"));
        o.addProperty("publisherRealname", s(p, "realName"));
        o.addProperty("publisherAvatar", s(p, "avatar"));
        if (to != null) {
            o.addProperty("replyToUserId", s(to, "id"));
            o.addProperty("replyToRealname", s(to, "realName"));
            o.addProperty("replyToAvatar", s(to, "avatar"));
        }
        return o;
    }

    private JsonArray replyList(String dynamicId) {
        JsonArray a = new JsonArray();
        for (JsonObject reply : replies) {
            if (dynamicId.equals(s(reply, "dynamicId"))) {
                a.add(replyRow(reply));
            }
        }
        return a;
    }

    private JsonObject dynamicRow(JsonObject d, String me) {
        JsonObject p = members.get(s(d, "publisherId"));
        JsonObject o = new JsonObject();
        o.addProperty("dynamicId", s(d, "id"));
        o.addProperty("referId", s(d, "id"));
        o.addProperty("dynamics", s(d, "dynamics"));
        o.addProperty("type", s(d, "type"));
        o.add("imageList", d.get("imageList"));
        o.addProperty("createTime", s(d, "createTime"));
        o.addProperty("publisherId", s(d, "publisherId"));
        o.addProperty("publisherType", s(p, "type"));
        o.addProperty("publisherAvatar", s(p, "avatar"));
        o.addProperty("publisherRealname", s(p, "realName"));
        o.addProperty("publisherVip", s(p, "vip"));
        JsonArray likes = d.getAsJsonArray("likes");
        JsonArray liked = new JsonArray();
        for (JsonElement id : likes) {
            JsonObject u = members.get(id.getAsString());
            JsonObject l = new JsonObject();
            l.addProperty("id", id.getAsString());
            l.addProperty("vip", s(u, "vip"));
            l.addProperty("type", s(u, "type"));
            l.addProperty("avatar", s(u, "avatar"));
            liked.add(l);
        }
        o.add("likedUserList", liked);
        o.addProperty("liked", String.valueOf(likes.contains(new JsonPrimitive(me))));
        o.add("replyList", replyList(s(d, "id")));
        return o;
    }

    private JsonObject dynamicsList(String me, StubHttp.Req r, boolean mineOnly) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject d : newestFirst(dynamics)) {
            String p = s(d, "publisherId");
            if (me.equals(p) || (!mineOnly && areFriends(me, p))) {
                rows.add(dynamicRow(d, me));
            }
        }
        return ok(page(rows, r, 10));
    }

    private JsonObject dynamicsPublish(String me, StubHttp.Req r) {
        List<String> images = r.all("imageUrls[]");
        if (r.p("dynamics").isEmpty() && images.isEmpty()) {
            return fail("请输入内容");
        }
        JsonObject d = new JsonObject();
        d.addProperty("id", newId());
        d.addProperty("publisherId", me);
        d.addProperty("dynamics", r.p("dynamics"));
        d.addProperty("type", r.p("type"));
        d.add("imageList", array(images));
        d.add("likes", new JsonArray());
        d.addProperty("createTime", now());
        dynamics.add(d);
        return ok(s(d, "id"));
    }

    private JsonObject findById(List<JsonObject> list, String id) {
        for (JsonObject o : list) {
            if (id.equals(s(o, "id"))) {
                return o;
            }
        }
        return null;
    }

    private JsonObject dynamicsReply(String me, StubHttp.Req r) {
        JsonObject d = findById(dynamics, r.p("dynamicsId"));
        if (d == null) {
            return fail("动态不存在");
        }
        if (r.p("content").isEmpty()) {
            return fail("请输入内容");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("id", newId());
        reply.addProperty("dynamicId", s(d, "id"));
        reply.addProperty("publisherId", me);
        reply.addProperty("content", r.p("content"));
        reply.addProperty("replyTo", r.p("replyTo"));
        reply.addProperty("fid", r.p("fid"));
        reply.addProperty("createTime", now());
        replies.add(reply);
        return ok(replyList(s(d, "id")));
    }

    private JsonObject dynamicsLike(String me, String id) {
        JsonObject d = findById(dynamics, id);
        if (d == null) {
            return fail("动态不存在");
        }
        JsonArray likes = d.getAsJsonArray("likes");
        JsonPrimitive mine = new JsonPrimitive(me);
        if (likes.contains(mine)) {
            likes.remove(mine);
            return ok(2);
        }
        likes.add(mine);
        return ok(1);
    }

    private JsonObject dynamicsRemove(String me, String id) {
        JsonObject d = findById(dynamics, id);
        if (d == null || !me.equals(s(d, "publisherId"))) {
            return fail("动态不存在");
        }
        dynamics.remove(d);
        replies.removeIf(x -> id.equals(s(x, "dynamicId")));
        return ok(null);
    }

    private JsonObject replyRemove(String me, String id) {
        JsonObject reply = findById(replies, id);
        JsonObject d = reply == null ? null : findById(dynamics, s(reply, "dynamicId"));
        if (reply == null || !(me.equals(s(reply, "publisherId")) || me.equals(s(d, "publisherId")))) {
            return fail("评论不存在");
        }
        replies.remove(reply);
        return ok(null);
    }

    // ---------------------------------------------------------------- news

    private JsonObject articleRow(JsonObject a, String me) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "title", "recommendType", "objectId", "content", "source", "publishTime",
                "summary"}) {
            o.addProperty(k, s(a, k));
        }
        o.add("imageList", a.has("imageList") ? a.get("imageList") : new JsonArray());
        String id = s(a, "id");
        o.addProperty("referId", id);
        o.addProperty("viewCnt", String.valueOf(views.getOrDefault("article" + id, 0)));
        int n = 0;
        for (JsonObject c : comments) {
            if (id.equals(s(c, "articleId"))) {
                n++;
            }
        }
        o.addProperty("commentCnt", String.valueOf(n));
        o.addProperty("favorited", String.valueOf(me != null && findRecord(favorites, me, "article", id) != null));
        return o;
    }

    private JsonObject articleList(String categoryId, StubHttp.Req r, String me) {
        List<JsonObject> rows = new ArrayList<>();
        JsonArray adverts = new JsonArray();
        List<JsonObject> sorted = new ArrayList<>(articles.values());
        sorted.sort((a, b) -> s(b, "publishTime").compareTo(s(a, "publishTime")));
        for (JsonObject a : sorted) {
            if (categoryId.equals(s(a, "categoryId"))) {
                rows.add(articleRow(a, me));
                if (a.has("advert") && a.get("advert").getAsBoolean() && a.getAsJsonArray("imageList").size() > 0) {
                    JsonObject ad = new JsonObject();
                    ad.addProperty("id", s(a, "id"));
                    ad.add("imageUrl", a.getAsJsonArray("imageList").get(0));
                    adverts.add(ad);
                }
            }
        }
        JsonObject d = new JsonObject();
        d.add("adverts", adverts);
        d.add("articles", page(rows, r, 10));
        return ok(d);
    }

    private JsonObject articleDetail(String id, String me) {
        JsonObject a = articles.get(id);
        if (a == null) {
            return fail("文章不存在");
        }
        views.merge("article" + id, 1, Integer::sum);
        JsonArray list = new JsonArray();
        for (JsonObject c : newestFirst(comments)) {
            if (id.equals(s(c, "articleId"))) {
                JsonObject u = members.get(s(c, "userId"));
                JsonObject o = new JsonObject();
                o.addProperty("id", s(c, "id"));
                o.addProperty("content", s(c, "content"));
                o.addProperty("userId", s(c, "userId"));
                o.addProperty("nickName", s(u, "realName"));
                o.addProperty("avatar", s(u, "avatar"));
                list.add(o);
            }
        }
        JsonObject d = new JsonObject();
        d.add("article", articleRow(a, me));
        d.add("comments", list);
        return ok(d);
    }

    private Answer articleHtml(String id) {
        JsonObject a = articles.get(id);
        String body = a == null ? "<p>文章不存在</p>" : s(a, "contentHtml");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body + "</body></html>";
        return bytes("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject commentList(String articleId, StubHttp.Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : newestFirst(comments)) {
            if (articleId.equals(s(c, "articleId"))) {
                JsonObject u = members.get(s(c, "userId"));
                JsonObject o = new JsonObject();
                o.addProperty("id", s(c, "id"));
                o.addProperty("referId", s(c, "id"));
                o.addProperty("content", s(c, "content"));
                o.addProperty("createTime", s(c, "createTime"));
                o.addProperty("userId", s(c, "userId"));
                o.addProperty("realName", s(u, "realName"));
                o.addProperty("avatar", s(u, "avatar"));
                o.addProperty("vip", s(u, "vip"));
                rows.add(o);
            }
        }
        return ok(page(rows, r, 10));
    }

    private JsonObject doComment(String me, StubHttp.Req r) {
        if (!articles.containsKey(r.p("articleId"))) {
            return fail("文章不存在");
        }
        if (r.p("content").isEmpty()) {
            return fail("请输入评论内容");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", newId());
        c.addProperty("articleId", r.p("articleId"));
        c.addProperty("userId", me);
        c.addProperty("content", r.p("content"));
        c.addProperty("createTime", now());
        comments.add(c);
        return ok(s(c, "id"));
    }

    private JsonObject articleFavorites(String me, StubHttp.Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : newestFirst(favorites)) {
            JsonObject a = articles.get(s(f, "objectId"));
            if (me.equals(s(f, "memberId")) && "article".equals(s(f, "kind")) && a != null) {
                JsonObject row = articleRow(a, me);
                row.addProperty("articleId", s(a, "id"));
                row.addProperty("referId", s(f, "id"));
                row.addProperty("favoriteTime", s(f, "createTime"));
                rows.add(row);
            }
        }
        return ok(page(rows, r, 10));
    }

    // ---------------------------------------------------------------- files and orders

    private JsonObject upload(StubHttp.Req r) {
        JsonArray urls = new JsonArray();
        for (StubHttp.Part part : r.parts) {
            if (!"files".equals(part.name)) {
                continue;
            }
            String ext = "";
            int dot = part.fileName.lastIndexOf('.');
            if (dot >= 0) {
                ext = part.fileName.substring(dot).toLowerCase().replaceAll("[^.a-z0-9]", "");
            }
            String name = newId() + ext;
            files.put(name, part.bytes);
            urls.add(url + "/file/" + name);
        }
        if (urls.size() == 0) {
            return fail("没有上传文件");
        }
        return ok(urls);
    }

    private JsonObject selection(String selectionId) {
        for (Map.Entry<String, JsonElement> plan : seed.getAsJsonObject("payIndex").entrySet()) {
            JsonObject taocan = plan.getValue().getAsJsonObject().getAsJsonObject("huiyuan_taocan");
            JsonObject year = taocan.getAsJsonObject("niandu").getAsJsonObject("selection");
            if (selectionId.equals(s(year, "id"))) {
                return year;
            }
            for (JsonElement e : taocan.getAsJsonObject("yuedu").getAsJsonArray("selection")) {
                if (selectionId.equals(s(e.getAsJsonObject(), "id"))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Records an order for a pay plan. No payment ever completes here, so it stays unpaid. */
    private JsonObject order(String me, String channel, String selectionId) {
        JsonObject sel = selection(selectionId);
        if (sel == null) {
            return fail("套餐不存在");
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", newId());
        o.addProperty("memberId", me);
        o.addProperty("channel", channel);
        o.addProperty("selectionId", selectionId);
        o.addProperty("price", s(sel, "price"));
        o.addProperty("paid", false);
        o.addProperty("createTime", now());
        orders.add(o);
        if ("alipay".equals(channel)) {
            return ok("out_trade_no=" + s(o, "id") + "&total_amount=" + s(sel, "price") + "&subject=" + s(sel, "name"));
        }
        JsonObject d = new JsonObject();
        d.addProperty("appid", "stub");
        d.addProperty("partnerid", "stub");
        d.addProperty("prepayid", s(o, "id"));
        d.addProperty("noncestr", Long.toHexString(random.nextLong()));
        d.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        d.addProperty("package", "Sign=WXPay");
        d.addProperty("sign", Integer.toHexString(o.toString().hashCode()));
        return ok(d);
    }
}
