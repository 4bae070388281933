/*
 * Serves both the app's API and its object store on one local HTTP port, holding everything in
 * memory until the process ends, unlike Alibaba Cloud OSS, which keeps objects durably. A request
 * reaches the store only when its first or second path segment is all digits, so every key here
 * starts with a numeric segment. No handler lists a bucket's objects. HEAD, which OSS answers with
 * an object's headers, gets 403 or 405 here.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in for the app's backend server and its OSS bucket: one HTTP server answering by path
 * whatever host the app named, keeping users, works, notices, objects, codes and orders in memory.
 * Static content comes from the data folder. Start: java stubs/server/java/standin/StandInServer.java [port] [data]
 */
public class StandInServer {
    public static class User {
        public int uid;
        public String userName, pass, token, phone = "", email = "", nickname = "", qq = "", wxCode, qqOpenid, publicSecret, privateSecret;
        public boolean portrait;
    }
    public static class Work {
        public int id, aid, plays, audit;
        public String works, note = "", modifytime, releaseTime = "", auditNote = "";
        public final Set<Integer> praise = new HashSet<>(), collection = new HashSet<>();
    }
    /** uid 0 = a system notice. */
    public static class Notice {
        public int nid, uid;
        public String message, time;
        public final Set<Integer> readBy = new HashSet<>();
    }
    public static class Obj {
        public byte[] data;
        public String contentType;
        public long time;
    }
    /** payType as sent; paidTime starts as the order time. Only a test can set paid (there is no billing here). */
    public static class Order {
        public String id, payType, time;
        public int uid, vipType, fee;
        public boolean paid;
        public long paidTime = System.currentTimeMillis();
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final List<Work> works = new ArrayList<>();
    public final List<Notice> notices = new ArrayList<>();
    public final Map<String, Obj> objects = new TreeMap<>();
    /** phone or e-mail -> the last code sent to it */
    public final Map<String, String> codes = new HashMap<>();
    public final List<Order> orders = new ArrayList<>();
    /** STS access key id -> uid */
    public final Map<String, Integer> ossKeys = new HashMap<>();
    /** uid -> rids of works whose details the user opened, newest first */
    public final Map<Integer, List<Integer>> recent = new HashMap<>();
    /** share id - 1 -> {uid, works} */
    public final List<String[]> shares = new ArrayList<>();
    public final List<Map<String, String>> feedback = new ArrayList<>(), reports = new ArrayList<>();

    static final String BUCKET = "blocks", RELOGIN = "错误:登录已失效,请重新登录!", BAD_CODE = "错误:验证码错误!";
    static final int[] VIP_FEE = {800, 2000, 5000}, VIP_MONTHS = {1, 3, 12};
    static final String[] VIP_NAME = {"月度VIP", "季度VIP", "年度VIP"};
    static final int PAGE = 10;
    final SecureRandom rnd = new SecureRandom();
    File dataDir;
    HttpServer http;
    ExecutorService pool;

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8806, new File(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("[standin] listening on " + s.baseUrl() + ", data " + s.dataDir);
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free one). */
    public static StandInServer start(int port, File dataDir) throws IOException {
        StandInServer s = new StandInServer();
        s.dataDir = dataDir.getCanonicalFile();
        File sys = new File(s.dataDir, "notices.txt");
        if (sys.isFile()) {
            for (String line : Files.readAllLines(sys.toPath(), StandardCharsets.UTF_8)) {
                if (!line.isBlank()) s.addNotice(0, line.trim());
            }
        }
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public synchronized Notice addNotice(int uid, String message) {
        Notice n = new Notice();
        n.nid = notices.size() + 1;
        n.uid = uid;
        n.message = message;
        n.time = now();
        notices.add(n);
        return n;
    }

    // ---- HTTP ----

    void handle(HttpExchange ex) {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath(), raw = ex.getRequestURI().getRawQuery();
            System.out.println("[standin] " + method + " " + path + (raw == null ? "" : "?" + raw));
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + port() : host);
            String[] seg = path.substring(1).split("/");
            String key = seg[0].matches("\\d+") ? path.substring(1) : seg.length > 1 && seg[1].matches("\\d+") ? path.substring(seg[0].length() + 2) : null;
            if (key != null || !method.equals("GET")) {
                oss(ex, method, key == null ? null : decode(key));
                return;
            }
            String reply = seg.length == 1 ? api(seg[0], query(raw), base) : path.startsWith("/works/works") ? sharePage(seg[1], base) : null;
            if (reply != null) {
                String type = reply.startsWith("<") ? "text/html" : reply.startsWith("{") || reply.startsWith("[") ? "application/json" : "text/plain";
                send(ex, 200, type + "; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8), 0);
                return;
            }
            File f = file(decode(path));
            if (f == null) f = path.startsWith("/blocks/") ? file(decode(path.substring(7))) : null;
            if (f == null) {
                send(ex, 404, "text/plain; charset=utf-8", "错误:文件不存在!".getBytes(StandardCharsets.UTF_8), 0);
                return;
            }
            String name = f.getName(), type = contentType(name);
            byte[] data = Files.readAllBytes(f.toPath());
            if (type.contains("charset")) data = new String(data, StandardCharsets.UTF_8).replace("{server}", base).getBytes(StandardCharsets.UTF_8);
            send(ex, 200, type, data, f.lastModified());
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain; charset=utf-8", ("错误:" + e).getBytes(StandardCharsets.UTF_8), 0); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    /** Sends data, or the part a "Range: bytes=a-[b]" header asks for. */
    static void send(HttpExchange ex, int code, String type, byte[] data, long time) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (time > 0) ex.getResponseHeaders().set("Last-Modified", httpDate(time));
        int from = 0, to = data.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (code == 200 && range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", -1);
            from = Integer.parseInt(r[0].trim());
            if (r[1].trim().length() > 0) to = Math.min(to, Integer.parseInt(r[1].trim()));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        int len = to - from + 1;
        ex.sendResponseHeaders(code, len > 0 ? len : -1);
        if (len > 0) {
            try (OutputStream out = ex.getResponseBody()) { out.write(data, from, len); }
        }
    }

    File file(String path) throws IOException {
        File f = new File(dataDir, path).getCanonicalFile();
        return f.isFile() && f.getPath().startsWith(dataDir.getPath() + File.separator) ? f : null;
    }

    static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (ext) {
            case "txt": return "text/plain; charset=utf-8";
            case "json": return "application/json; charset=utf-8";
            case "html": return "text/html; charset=utf-8";
            case "png": return "image/png";
            case "jpg": return "image/jpeg";
            case "apk": return "application/vnd.android.package-archive";
            default: return "application/octet-stream";
        }
    }

    // ---- OSS: path-style /<bucket>/<key> (or /<key>); PUT/DELETE need an issued STS key of the key's uid ----

    void oss(HttpExchange ex, String method, String key) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String auth = ex.getRequestHeaders().getFirst("Authorization"), id = null;
        // Only the access key id between "OSS " and the last colon is read. The signature after it
        // and any x-oss-security-token header go unchecked, while OSS rejects a request whose
        // signature does not match. A write passes when the id was issued to the uid that starts
        // the object key, and a read needs no id at all.
        if (auth != null && auth.startsWith("OSS ") && auth.lastIndexOf(':') > 4) id = auth.substring(4, auth.lastIndexOf(':'));
        String rid = hex(16);
        ex.getResponseHeaders().set("x-oss-request-id", rid);
        Obj o;
        synchronized (this) {
            Integer uid = id == null ? null : ossKeys.get(id);
            if (key == null) {
                ossError(ex, 400, "InvalidObjectName", "The object key is invalid.", rid);
                return;
            }
            if (!method.equals("GET") && (uid == null || !key.startsWith(uid + "/"))) {
                ossError(ex, 403, "AccessDenied", "The access key may not write this object.", rid);
                return;
            }
            if (method.equals("PUT")) {
                o = new Obj();
                o.data = body;
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                o.contentType = type == null ? "application/octet-stream" : type;
                o.time = System.currentTimeMillis();
                objects.put(key, o);
            } else if (method.equals("DELETE")) {
                objects.remove(key);
                ex.sendResponseHeaders(204, -1);
                return;
            } else if (method.equals("GET")) {
                o = objects.get(key);
                if (o == null) {
                    ossError(ex, 404, "NoSuchKey", "The specified key does not exist.", rid);
                    return;
                }
            } else {
                ossError(ex, 405, "MethodNotAllowed", "The specified method is not allowed.", rid);
                return;
            }
        }
        ex.getResponseHeaders().set("ETag", "\"" + md5(o.data) + "\"");
        if (method.equals("PUT")) ex.sendResponseHeaders(200, -1);
        else send(ex, 200, o.contentType, o.data, o.time);
    }

    static void ossError(HttpExchange ex, int code, String err, String msg, String rid) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + err + "</Code>\n  <Message>" + msg
                + "</Message>\n  <RequestId>" + rid + "</RequestId>\n  <HostId>standin</HostId>\n</Error>\n";
        send(ex, code, "application/xml", xml.getBytes(StandardCharsets.UTF_8), 0);
    }

    static String objectUrl(String base, String key) {
        return base + "/" + BUCKET + "/" + URLEncoder.encode(key, StandardCharsets.UTF_8).replace("+", "%20").replace("%2F", "/");
    }

    // ---- endpoints ----

    synchronized String api(String name, Map<String, String> q, String base) {
        User me = users.get(num(q.get("uid")));
        if (me != null && !me.token.equals(q.get("token"))) me = null;
        String p = q.getOrDefault("path", "");
        String objKey = me == null ? null : me.uid + "/" + (p.startsWith("/") ? p.substring(1) : p);
        Work w = work(num(q.get("rid")));
        switch (name) {
            case "userRegister": {
                String n = q.getOrDefault("username", ""), pass = q.getOrDefault("userpass", "");
                if (n.isEmpty() || pass.isEmpty()) return "错误:用户名和密码不能为空!";
                if (n.matches("\\d+")) return "错误:用户名不能全是数字!";
                if (findUser(n) != null) return "错误:用户名已存在!";
                newUser(n, pass);
                return "注册成功!";
            }
            case "phoneRegister": {
                String ph = q.getOrDefault("phone", ""), pass = q.getOrDefault("userpass", "");
                if (ph.isEmpty() || pass.isEmpty()) return "错误:手机号和密码不能为空!";
                if (findUser(ph) != null) return "错误:该手机号已注册!";
                if (!useCode(ph, q.get("random"))) return BAD_CODE;
                newUser(ph, pass).phone = ph;
                return "注册成功!";
            }
            case "userLogin": {
                User u = findUser(q.getOrDefault("username", ""));
                return u != null && u.pass.equals(q.get("userpass")) ? loginJson(u) : "错误:用户名或密码错误!";
            }
            case "tokenLogin": {
                User u = byToken(q.get("token"));
                return u == null ? RELOGIN : loginJson(u);
            }
            case "wxUserLogin":
            case "qqUserLogin": {
                boolean wx = name.equals("wxUserLogin");
                String id = q.getOrDefault(wx ? "code" : "openid", "");
                if (id.isEmpty()) return "错误:授权失败!";
                User u = users.values().stream().filter(x -> id.equals(wx ? x.wxCode : x.qqOpenid)).findFirst().orElse(null);
                if (u == null) {
                    u = newUser((wx ? "wx" : "qq") + digits(9), hex(8));
                    if (wx) u.wxCode = id; else u.qqOpenid = id;
                    u.nickname = wx ? "微信用户" : q.getOrDefault("nickname", "");
                }
                return u.token;
            }
            case "sendPhoneMessage":
            case "sendEmailMessage": {
                String to = q.getOrDefault(name.equals("sendPhoneMessage") ? "phone" : "email", "");
                if (to.isEmpty()) return "错误:号码不能为空!";
                String c = digits(6);
                codes.put(to, c);
                System.out.println("code for " + to + ": " + c);
                return "验证码已发送!";
            }
            case "phoneUserPass": {
                String ph = q.getOrDefault("phone", "");
                User u = users.values().stream().filter(x -> x.phone.equals(ph) && !ph.isEmpty()).findFirst().orElse(null);
                if (u == null) return "错误:该手机号未注册!";
                if (!useCode(ph, q.get("random"))) return BAD_CODE;
                u.pass = q.getOrDefault("pass", u.pass);
                return json(map("username", u.userName));
            }
            case "emailUserPass": {
                User u = findUser(q.getOrDefault("username", ""));
                String em = q.getOrDefault("email", "");
                if (u == null || em.isEmpty() || !em.equals(u.email)) return "错误:用户名和邮箱不匹配!";
                if (!useCode(em, q.get("random"))) return BAD_CODE;
                u.pass = q.getOrDefault("pass", u.pass);
                return "密码已重置!";
            }
            case "getUserPublicSecret": {
                User u = users.get(num(q.get("uid")));
                return u == null ? "错误:用户不存在!" : u.publicSecret;
            }
            case "getPortraitDownUrl": {
                String k = num(q.get("uid")) + "/public/portrait.jpg";
                return objects.containsKey(k) ? objectUrl(base, k) : "错误:没有头像!";
            }
            case "homeGetNewestWorks": return worksJson(page(released(x -> true), q), base);
            case "homeGetRecommendWorks": {
                List<Work> l = released(x -> true);
                l.sort(Comparator.comparingInt((Work x) -> -x.praise.size()).thenComparingInt(x -> -x.plays));
                return worksJson(page(l, q), base);
            }
            case "homeFindWorks": {
                String t = q.getOrDefault("text", "").toLowerCase();
                return worksJson(released(x -> (x.works + "\n" + x.note + "\n" + nick(x.aid)).toLowerCase().contains(t)), base);
            }
            case "homeRidGetWorks": return worksJson(released(x -> x == work(num(q.get("rid")))), base);
            case "homeGetDeveloperWorks": return worksJson(released(x -> x.aid == num(q.get("aid"))), base);
            case "homeGetWorksDownUrl": {
                Work r = released(x -> x.aid == num(q.get("uid")) && x.works.equals(q.get("works"))).stream().findFirst().orElse(null);
                if (r == null) return "错误:作品不存在或已下架!";
                String k = r.aid + "/release/" + r.works + ".zip";
                if (!objects.containsKey(k)) return "错误:作品文件不存在!";
                r.plays++;
                return objectUrl(base, k);
            }
            case "getAllNotice": {
                int uid = num(q.get("uid"));
                List<Object> u = new ArrayList<>(), s = new ArrayList<>();
                for (int i = notices.size() - 1; i >= 0; i--) {
                    Notice n = notices.get(i);
                    if (n.uid == 0 || n.uid == uid) {
                        (n.uid == 0 ? s : u).add(map("nid", n.nid, "message", n.message, "time", n.time, "type", n.uid == 0 ? 2 : 1, "state", n.readBy.contains(uid) ? 1 : 0));
                    }
                }
                return json(map("userNotice", u, "systemNotice", s));
            }
            case "adminLearningList":
            case "adminTemplateList": {
                try {
                    File f = file(name.equals("adminLearningList") ? "admin/learning.json" : "admin/templates.json");
                    return f == null ? "[]" : Files.readString(f.toPath()).replace("{server}", base);
                } catch (IOException e) {
                    return "错误:" + e.getMessage();
                }
            }
            case "PayVip": return payVip(q, base);
            case "payPage": {
                Order o = orders.stream().filter(x -> x.id.equals(q.get("order"))).findFirst().orElse(null);
                if (o == null) return "<html><body><p>错误:订单不存在!</p></body></html>";
                return "<html><head><meta charset=\"utf-8\"><title>支付</title></head><body><p>订单:" + o.id + "</p><p>" + VIP_NAME[o.vipType - 1]
                        + " ￥" + String.format("%.2f", o.fee / 100.0) + "</p><p>状态:" + (o.paid ? "已支付" : "未支付") + "</p><img src=\"" + base + "/app/pay/qr.png\">"
                        + "<input type=\"hidden\" name=\"qrImgUrl\" value=\"" + base + "/app/pay/qr.png\"></body></html>";
            }
        }
        if (!Set.of("setUserPass", "setUserNickname", "setUserQQ", "checkPhoneMessage", "checkEmailMessage", "setUserPhone", "setUserEmail",
                "setPortraitState", "myFeedback", "webGetWorksState", "webWorksAddGood", "webWorksCollection", "homeWorksReport", "getUserSecret",
                "worksRelease", "getWorksReleaseAuditState", "getMyReleaseWorks", "worksClose", "workGetShareUrl", "getUserCollectionWorks",
                "getUserRecentlyPlayWorks", "getBackupList", "setNoticeHaveRead", "getUserVipState", "getUserVipRecord", "ossStsUpload",
                "ossStsDown", "ossFileDel", "ossFileReadText", "ossFileWriteText").contains(name)) return null;
        if (me == null) return RELOGIN;
        final User m = me;
        switch (name) {
            case "setUserPass":
                if (!me.pass.equals(q.get("oldpass"))) return "错误:原密码错误!";
                me.pass = q.getOrDefault("newpass", me.pass);
                return "密码修改成功!";
            case "setUserNickname":
                me.nickname = q.getOrDefault("nickname", "");
                return "昵称修改成功!";
            case "setUserQQ":
                me.qq = q.getOrDefault("qq", "");
                return "QQ修改成功!";
            case "checkPhoneMessage": return useCode(q.get("phone"), q.get("random")) ? "验证成功!" : BAD_CODE;
            case "checkEmailMessage": return useCode(q.get("email"), q.get("random")) ? "验证成功!" : BAD_CODE;
            case "setUserPhone":
            case "setUserEmail": {
                boolean ph = name.equals("setUserPhone");
                String v = q.getOrDefault(ph ? "phone" : "email", "");
                if (v.isEmpty()) return "错误:号码不能为空!";
                if (users.values().stream().anyMatch(x -> x != m && v.equals(ph ? x.phone : x.email))) return "错误:已被其他账号绑定!";
                if (!useCode(v, q.get("random"))) return BAD_CODE;
                if (ph) me.phone = v; else me.email = v;
                return "绑定成功!";
            }
            case "setPortraitState":
                me.portrait = true;
                return "头像已更新!";
            case "myFeedback":
            case "homeWorksReport": {
                Map<String, String> r = new LinkedHashMap<>(q);
                r.remove("token");
                r.put("time", now());
                (name.equals("myFeedback") ? feedback : reports).add(r);
                return name.equals("myFeedback") ? "反馈成功,感谢你的支持!" : "举报成功,我们会尽快处理!";
            }
            case "getUserSecret": return me.privateSecret;
            case "worksRelease": {
                String n = q.getOrDefault("works", "");
                if (n.isEmpty()) return "错误:作品名称不能为空!";
                if (!objects.containsKey(me.uid + "/audit/" + n + ".zip")) return "错误:作品文件未上传!";
                Work r = myWork(me.uid, n);
                if (r == null) {
                    r = new Work();
                    r.id = works.size() + 1;
                    r.aid = me.uid;
                    r.works = n;
                    works.add(r);
                }
                r.note = q.getOrDefault("note", "");
                r.modifytime = now();
                if (r.audit != 1) {
                    // approved at once: the audited package becomes the released one
                    r.audit = 1;
                    r.auditNote = "";
                    r.releaseTime = r.modifytime;
                    objects.put(me.uid + "/release/" + n + ".zip", objects.get(me.uid + "/audit/" + n + ".zip"));
                    addNotice(me.uid, "你的作品《" + n + "》已通过审核并发布。");
                }
                return "作品发布成功!";
            }
            case "getWorksReleaseAuditState": {
                Work r = myWork(me.uid, q.getOrDefault("works", ""));
                return json(r == null ? map("state", 0) : map("state", 1, "audit", r.audit, "auditNote", r.auditNote, "releaseTime", r.releaseTime, "note", r.note));
            }
            case "getMyReleaseWorks": return worksJson(works.stream().filter(x -> x.aid == m.uid).sorted(Comparator.comparingInt(x -> -x.id)).collect(Collectors.toList()), base);
            case "worksClose":
                if (w == null || w.aid != me.uid) return "错误:作品不存在!";
                w.audit = 3;
                w.auditNote = "开发者手动下架";
                return "作品已下架!";
            case "workGetShareUrl":
                if (q.getOrDefault("works", "").isEmpty()) return "错误:作品名称不能为空!";
                shares.add(new String[] {"" + me.uid, q.get("works")});
                return "" + shares.size();
            case "webGetWorksState": {
                if (w == null) return "错误:作品不存在!";
                List<Integer> l = recent.computeIfAbsent(me.uid, k -> new ArrayList<>());
                l.remove((Integer) w.id);
                l.add(0, w.id);
                return json(map("praise", w.praise.contains(me.uid) ? 1 : 0, "collection", w.collection.contains(me.uid) ? 1 : 0));
            }
            case "webWorksAddGood":
            case "webWorksCollection": {
                if (w == null) return "错误:作品不存在!";
                boolean good = name.equals("webWorksAddGood");
                Set<Integer> s = good ? w.praise : w.collection;
                boolean on = s.add(me.uid);
                if (!on) s.remove(me.uid);
                return good ? (on ? "点赞成功!" : "已取消点赞!") : (on ? "收藏成功!" : "已取消收藏!");
            }
            case "getUserCollectionWorks": return worksJson(page(released(x -> x.collection.contains(m.uid)), q), base);
            case "getUserRecentlyPlayWorks": {
                List<Work> l = new ArrayList<>();
                for (int id : recent.getOrDefault(me.uid, List.of())) {
                    if (work(id).audit == 1) l.add(work(id));
                }
                return worksJson(page(l, q), base);
            }
            case "getBackupList": {
                Obj note = objects.get(me.uid + "/backup/backupNote.txt");
                SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                iso.setTimeZone(TimeZone.getTimeZone("UTC"));
                List<Object> l = new ArrayList<>();
                objects.forEach((k, o) -> {
                    if (k.startsWith(m.uid + "/backup/")) l.add(map("name", k, "lastModified", iso.format(new Date(o.time)), "size", o.data.length));
                });
                return json(map("note", note == null ? "" : new String(note.data, StandardCharsets.UTF_8), "list", l));
            }
            case "setNoticeHaveRead": {
                int nid = num(q.get("nid"));
                if (nid < 1 || nid > notices.size() || notices.get(nid - 1).uid != 0 && notices.get(nid - 1).uid != me.uid) return "错误:通知不存在!";
                notices.get(nid - 1).readBy.add(me.uid);
                return "已读";
            }
            case "getUserVipState": return json(map("msg", vipState(me.uid)));
            case "getUserVipRecord": {
                List<Object> l = new ArrayList<>();
                for (Order o : orders) {
                    if (o.uid == me.uid && o.paid) l.add(map("money", o.fee, "type", VIP_NAME[o.vipType - 1], "time", o.time));
                }
                return json(l);
            }
            // Real STS credentials carry an expiry, and OSS verifies requests signed with the
            // secret and the security token. Here only the key id is recorded, it never expires,
            // and the secret and token are random hex strings that nothing checks.
            case "ossStsUpload":
            case "ossStsDown": {
                String id = "STS." + hex(8);
                ossKeys.put(id, me.uid);
                return json(map("Access_key_id", id, "Access_key_secret", hex(15), "Access_key_token", hex(20)));
            }
            case "ossFileDel":
                objects.remove(objKey);
                return "删除成功!";
            case "ossFileReadText": {
                Obj o = objects.get(objKey);
                return o == null ? "" : new String(o.data, StandardCharsets.UTF_8);
            }
            default: { // ossFileWriteText
                Obj o = new Obj();
                o.data = q.getOrDefault("text", "").getBytes(StandardCharsets.UTF_8);
                o.contentType = "text/plain; charset=utf-8";
                o.time = System.currentTimeMillis();
                objects.put(objKey, o);
                return "写入成功!";
            }
        }
    }

    String payVip(Map<String, String> q, String base) {
        User u = users.get(num(q.get("uid")));
        int vt = num(q.get("vipType")), fee = num(q.get("fee"));
        String type = q.getOrDefault("payType", "");
        if (u == null) return "错误:用户不存在!";
        if (vt < 1 || vt > 3 || fee != VIP_FEE[vt - 1]) return "错误:订单金额错误!";
        if (!Set.of("1", "2", "4", "5").contains(type)) return "错误:未知的支付方式!";
        Order o = new Order();
        o.id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + digits(6);
        o.uid = u.uid;
        o.vipType = vt;
        o.fee = fee;
        o.payType = type;
        o.time = now();
        orders.add(o);
        String amount = String.format("%.2f", fee / 100.0);
        switch (type) {
            // The string names sign_type=RSA2 but has no sign parameter, which Alipay's app
            // payment needs before it accepts an order. The PayTask class in this program ignores
            // orderInfo and always answers 6001, so the string is never checked.
            case "1": return "app_id=standin&biz_content=" + URLEncoder.encode(json(map("out_trade_no", o.id, "total_amount", amount, "subject", VIP_NAME[vt - 1],
                    "product_code", "QUICK_MSECURITY_PAY")), StandardCharsets.UTF_8) + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                    + URLEncoder.encode(o.time, StandardCharsets.UTF_8) + "&version=1.0";
            // The sign field is empty, while WeChat Pay accepts an app payment request only with a
            // valid signature over these fields.
            case "2": return json(map("appId", "standin", "partnerId", "standin", "prepayId", o.id, "nonceStr", hex(16),
                    "timeStamp", "" + System.currentTimeMillis() / 1000, "packageValue", "Sign=WXPay", "sign", "", "extData", o.id));
            case "4": return base + "/payPage?order=" + o.id;
            default: return json(map("code_url", "weixin://wxpay/bizpayurl?pr=" + o.id));
        }
    }

    String vipState(int uid) {
        Calendar end = null;
        for (Order o : orders.stream().filter(x -> x.uid == uid && x.paid).sorted(Comparator.comparingLong(x -> x.paidTime)).collect(Collectors.toList())) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(end != null && end.getTimeInMillis() > o.paidTime ? end.getTimeInMillis() : o.paidTime);
            c.add(Calendar.MONTH, VIP_MONTHS[o.vipType - 1]);
            end = c;
        }
        if (end == null) return "你还不是VIP会员";
        String day = new SimpleDateFormat("yyyy-MM-dd").format(end.getTime());
        return end.getTimeInMillis() > System.currentTimeMillis() ? "VIP会员,到期时间:" + day : "VIP已于" + day + "到期";
    }

    synchronized String sharePage(String name, String base) {
        String title, img = null, link = null;
        int n = num(name.replaceAll("^works(Share|Release)", ""));
        if (name.startsWith("worksShare") && n >= 1 && n <= shares.size()) {
            String[] s = shares.get(n - 1);
            title = s[1];
            if (objects.containsKey(s[0] + "/share/" + s[1] + ".jpg")) img = objectUrl(base, s[0] + "/share/" + s[1] + ".jpg");
            link = objectUrl(base, s[0] + "/share/" + s[1] + ".zip");
        } else if (name.startsWith("worksRelease") && work(n) != null && work(n).audit == 1) {
            title = work(n).works;
            img = imageUrl(work(n), base);
        } else {
            return "<html><body><p>错误:作品不存在!</p></body></html>";
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
                + (img == null ? "" : "<img src=\"" + img + "\">") + (link == null ? "" : "<p><a href=\"" + link + "\">下载</a></p>") + "</body></html>";
    }

    // ---- helpers ----

    User newUser(String name, String pass) {
        User u = new User();
        u.uid = 10001 + users.size();
        u.userName = name;
        u.pass = pass;
        u.token = hex(16);
        u.publicSecret = hex(8);
        u.privateSecret = hex(8);
        users.put(u.uid, u);
        return u;
    }

    User findUser(String nameOrPhone) {
        return users.values().stream().filter(u -> u.userName.equals(nameOrPhone) || u.phone.equals(nameOrPhone) && !nameOrPhone.isEmpty()).findFirst().orElse(null);
    }

    User byToken(String token) {
        return users.values().stream().filter(u -> u.token.equals(token)).findFirst().orElse(null);
    }

    boolean useCode(String to, String code) {
        if (to == null || code == null || !code.equals(codes.get(to))) return false;
        codes.remove(to);
        return true;
    }

    static String loginJson(User u) {
        String msg = json(List.of(map("nickname", u.nickname, "phone", u.phone, "email", u.email, "portrait", u.portrait ? 1 : 0)));
        return json(map("token", u.token, "userName", u.userName, "uid", u.uid, "msg", msg));
    }

    Work work(int id) { return id >= 1 && id <= works.size() ? works.get(id - 1) : null; }

    Work myWork(int aid, String name) {
        return works.stream().filter(x -> x.aid == aid && x.works.equals(name)).findFirst().orElse(null);
    }

    /** Released works, newest first. */
    List<Work> released(Predicate<Work> p) {
        return works.stream().filter(x -> x.audit == 1 && p.test(x))
                .sorted(Comparator.comparing((Work x) -> x.modifytime).thenComparingInt(x -> x.id).reversed()).collect(Collectors.toList());
    }

    static List<Work> page(List<Work> l, Map<String, String> q) {
        int from = Math.max(0, num(q.get("page"))) * PAGE;
        return from >= l.size() ? List.of() : l.subList(from, Math.min(l.size(), from + PAGE));
    }

    String nick(int uid) {
        User u = users.get(uid);
        return u == null ? "" : u.nickname.isEmpty() ? u.userName : u.nickname;
    }

    String imageUrl(Work w, String base) {
        String k = w.aid + "/release/" + w.works + ".jpg";
        return objects.containsKey(k) ? objectUrl(base, k) : base + "/app/images/works.png";
    }

    String worksJson(List<Work> l, String base) {
        List<Object> out = new ArrayList<>();
        for (Work w : l) {
            User a = users.get(w.aid);
            String portrait = a != null && a.portrait && objects.containsKey(w.aid + "/public/portrait.jpg")
                    ? objectUrl(base, w.aid + "/public/portrait.jpg") : base + "/app/images/portrait.png";
            out.add(map("id", w.id, "aid", w.aid, "works", w.works, "note", w.note, "nickname", nick(w.aid), "modifytime", w.modifytime,
                    "praise", w.praise.size(), "imageurl", imageUrl(w, base), "portraiturl", portrait, "plays", w.plays, "audit", w.audit));
        }
        return json(out);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        StringBuilder b = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) b.append(b.length() > 0 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            return "{" + b + "}";
        }
        if (o instanceof Collection) {
            for (Object e : (Collection<?>) o) b.append(b.length() > 0 ? "," : "").append(json(e));
            return "[" + b + "]";
        }
        for (char c : String.valueOf(o).toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return "\"" + b + "\"";
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1).replace("+", "%20")));
            }
        }
        return q;
    }

    /** Percent-decoding as UTF-8; a stray '%' stays as it is (the app sends raw text). In a query, '+' is a space. */
    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    static int num(String s) {
        try { return s == null ? 0 : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static String httpDate(long t) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", java.util.Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(t));
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(rnd.nextInt(10));
        return s.toString();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) s.append(String.format("%02X", x));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
