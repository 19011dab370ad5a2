// Stand-in for the app's backend: a small in-memory HTTP server (JDK HttpServer + Gson) answering the app's Request calls.
package com.lorvalix.bk.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Serves POST (form) or GET (query) calls at /api/NAME, NAME being the Request method, and answers
 * in the JSON shapes of the app's response models. State lives in memory, loaded from a seed file.
 * /img/... answers a small solid-colour PNG.
 */
public class BackendServer {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int NEW_USER_POINTS = 100;

    static class User {
        int userId;
        String deviceId;
        String showId;
        int integral;
        String adswitch;
        String mobile;
        String password;
        String signDate;
    }

    static class Category {
        int categoryId;
        int type;
        String title;
    }

    static class Article {
        int imageTextId;
        int categoryId;
        String title;
        String content;
        String contentUrl;
        String headUrl;
        int readedNum;
    }

    static class Goods {
        long welfareId;
        int categoryId;
        String title;
        int integral;
        int exchangeNum;
        String mainUrl;
    }

    static class Prize {
        int prizeId;
        String title;
        int integral;
        int surplusDayNum;
        String ratio;
        String headUrl;
        String endTime;
        Integer endInDays;
        transient boolean settled;
    }

    static class Video {
        String title;
        String headUrl;
        String videoUrl;
    }

    static class Message {
        int userId;
        String content;
        int lmType;
        String createTime;
    }

    static class Order {
        int userId;
        long welfareId;
        String orderCode;
        String title;
        int integral;
        String mainUrl;
        String createTime;
        String name;
        String address;
        String phone;
        String email;
    }

    static class Entry {
        int userId;
        int prizeId;
        String title;
        String headUrl;
        int integral;
        String createTime;
        String endTime;
        int status = -1;
    }

    static class AppVersion {
        int code;
        String describtion;
        String downloadUrl;
    }

    static class Seed {
        List<User> users = new ArrayList<>();
        List<Category> categories = new ArrayList<>();
        List<Article> articles = new ArrayList<>();
        List<Goods> goods = new ArrayList<>();
        List<Prize> prizes = new ArrayList<>();
        List<Video> videos = new ArrayList<>();
        List<Message> replies = new ArrayList<>();
        List<Order> orders = new ArrayList<>();
        List<Entry> drawEntries = new ArrayList<>();
        AppVersion appVersion;
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Seed db;
    private final String baseUrl;
    private int orderSeq;
    private HttpServer server;
    private ExecutorService executor;

    private BackendServer(int port, String seedPath) throws IOException {
        baseUrl = "http://127.0.0.1:" + port + "/";
        try (Reader reader = Files.newBufferedReader(Paths.get(seedPath), StandardCharsets.UTF_8)) {
            db = gson.fromJson(reader, Seed.class);
        }
        for (User u : db.users) {
            if (u.userId == 0) {
                u.userId = nextUserId();
            }
            if (u.showId == null) {
                u.showId = newShowId();
            }
            if (u.adswitch == null) {
                u.adswitch = "0";
            }
        }
        for (Goods g : db.goods) {
            g.mainUrl = absolute(g.mainUrl);
        }
        db.appVersion.downloadUrl = absolute(db.appVersion.downloadUrl);
        for (Video v : db.videos) {
            v.headUrl = absolute(v.headUrl);
            v.videoUrl = absolute(v.videoUrl);
        }
        for (Prize p : db.prizes) {
            p.headUrl = absolute(p.headUrl);
            if (p.endInDays != null) {
                p.endTime = LocalDate.now().plusDays(p.endInDays).atTime(20, 0).format(TIME);
            }
        }
        // the seed's customer-service replies (userId 0: shown to every user); users' messages join this list
        for (Message m : db.replies) {
            m.lmType = 2;
        }
        for (Order o : db.orders) {
            fillOrder(o, goods(o.welfareId));
        }
        for (Entry e : db.drawEntries) {
            fillEntry(e, prize(e.prizeId));
        }
    }

    /** Starts a server on 127.0.0.1:port with the state of the seed file; its threads are daemons. */
    public static BackendServer start(int port, String seedPath) {
        try {
            return startServer(port, seedPath);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static BackendServer startServer(int port, String seedPath) throws IOException {
        BackendServer backend = new BackendServer(port, seedPath);
        backend.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend.server.createContext("/", backend::handle);
        backend.server.setExecutor(backend.executor);
        // the dispatcher thread takes the daemon state of the thread that starts it
        Thread starter = new Thread(backend.server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return backend;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** args: [seed path (default stubs/backend/seed.json)] [port (default: the port of base_url in strings.xml)] */
    public static void main(String[] args) throws Exception {
        String seed = args.length > 0 ? args[0] : "stubs/backend/seed.json";
        int port;
        if (args.length > 1) {
            port = Integer.parseInt(args[1]);
        } else {
            String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("name=\"base_url\"[^>]*>\\s*https?://[^:/<]+:(\\d+)").matcher(strings);
            if (!m.find()) {
                throw new IllegalStateException("no port in base_url of strings.xml");
            }
            port = Integer.parseInt(m.group(1));
        }
        BackendServer backend = start(port, seed);
        System.out.println("Backend stand-in serving " + backend.baseUrl + " (seed " + seed + ")");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body;
        try {
            Object answer = null;
            if (path.startsWith("/api/")) {
                Map<String, String> params = params(ex);
                synchronized (this) {
                    answer = answer(path.substring(5), params);
                }
            }
            if (path.startsWith("/img/")) {
                contentType = "image/png";
                body = png(path);
            } else if (answer == null) {
                status = 404;
                body = ("no such call: " + path).getBytes(StandardCharsets.UTF_8);
            } else {
                body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String call, Map<String, String> p) {
        switch (call) {
            case "getUserByDevice":
                return getUserByDevice(p.get("deviceId"));
            case "isNotAlreadyBinding":
                return isNotAlreadyBinding(p.get("deviceId"));
            case "signIn":
                return signIn(user(p));
            case "getAppVersionInfo":
                return ok("data", db.appVersion);
            case "isNotOtherUserBinding":
                return bind(user(p), p.get("mobile"), p.get("password"), p.get("passwordAgain"));
            case "integralIsNotMerge":
                return merge(user(p), p.get("mobile"), p.get("password"), num(p, "isNotMerge"));
            case "getLeavingMessageList":
                return leavingMessages(num(p, "userId"), p);
            case "leavingMessage":
                return leavingMessage(user(p), p.get("content"));
            case "getExchangeNoticeList":
                return exchangeNotices(p);
            case "getWinningAnnouncement":
                return winners(p);
            case "getPrizeRecordList":
                return drawEntries(num(p, "userId"), p);
            case "getImageTextListByCategoryId":
                return articles(num(p, "categoryId"), p);
            case "getTabListCategory":
                return categories(num(p, "type"));
            case "getWelfareListByCategoryId":
                return goodsList(num(p, "categoryId"), p);
            case "canExchangeWelfare":
                return canExchange(user(p), goods(Long.parseLong(p.get("welfareId"))));
            case "exchange":
                return exchange(user(p), goods(Long.parseLong(p.get("welfareId"))), p);
            case "createRandomIntegral":
                return randomIntegral(user(p));
            case "addReadedNum":
                return addReadedNum(num(p, "imageTextId"));
            case "getVideoList":
                return result(db.videos, p);
            case "getPrizeList":
                return prizes(p);
            case "luckDraw":
                return luckDraw(user(p), prize(num(p, "prizeId")));
            case "getExchangeRecordList":
                return exchangeRecords(num(p, "userId"), p);
            default:
                return null;
        }
    }

    // ---- users, sign-in, binding ----

    private Object getUserByDevice(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) {
            return fail("缺少设备号");
        }
        User u = userOfDevice(deviceId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", u.userId);
        data.put("integral", u.integral);
        data.put("adswitch", u.adswitch);
        data.put("showId", u.showId);
        return ok("data", data);
    }

    private Object isNotAlreadyBinding(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) {
            return fail("缺少设备号");
        }
        User u = userOfDevice(deviceId);
        return ok("isSign", signedToday(u) ? 1 : 0, "isNotAlreadyBinding", u.mobile != null ? 1 : 0);
    }

    private Object signIn(User u) {
        if (u == null) {
            return fail("用户不存在");
        }
        if (signedToday(u)) {
            Map<String, Object> answer = ok("randomIntegral", 0, "isSign", 1, "newIntegral", u.integral);
            answer.put("code", 1);
            answer.put("msg", "今日已签到");
            return answer;
        }
        int points = 10 + random.nextInt(41);
        u.integral += points;
        u.signDate = LocalDate.now().toString();
        return ok("randomIntegral", points, "isSign", 1, "newIntegral", u.integral);
    }

    private Object bind(User u, String mobile, String password, String passwordAgain) {
        if (u == null) {
            return fail("用户不存在");
        }
        if (mobile == null || mobile.isEmpty() || password == null || password.isEmpty()) {
            return fail("手机号和密码不能为空");
        }
        if (!password.equals(passwordAgain)) {
            return fail("两次输入的密码不一致");
        }
        User holder = userOfMobile(mobile);
        if (holder != null && holder != u) {
            Map<String, Object> answer = ok("isNotOtherUserBinding", 1, "newIntegral", u.integral);
            answer.put("msg", "该手机号已被其他用户绑定");
            return answer;
        }
        u.mobile = mobile;
        u.password = password;
        Map<String, Object> answer = ok("isNotOtherUserBinding", 0, "newIntegral", u.integral);
        answer.put("msg", "绑定成功");
        return answer;
    }

    /** isNotMerge 1: check the other account's password and move its points here; 2: keep both. */
    private Object merge(User u, String mobile, String password, int isNotMerge) {
        User other = userOfMobile(mobile);
        if (u == null || other == null) {
            return fail(u == null ? "用户不存在" : "该手机号没有绑定账号");
        }
        if (isNotMerge == 2) {
            return ok("msg", "未合并，两个账号保持不变");
        }
        if (isNotMerge != 1 || other == u) {
            return fail("无法合并");
        }
        if (!other.password.equals(password)) {
            return fail("密码错误，未合并");
        }
        int moved = other.integral;
        u.integral += moved;
        other.integral = 0;
        return ok("msg", "合并成功，转入" + moved + "积分");
    }

    private Object randomIntegral(User u) {
        if (u == null) {
            return fail("用户不存在");
        }
        int points = 1 + random.nextInt(20);
        u.integral += points;
        return ok("randomIntegral", points, "newIntegral", u.integral);
    }

    // ---- customer service ----

    private Object leavingMessages(int userId, Map<String, String> p) {
        List<Message> list = new ArrayList<>();
        for (Message m : db.replies) {
            if (m.userId == 0 || m.userId == userId) {
                list.add(m);
            }
        }
        return result(list, p);
    }

    private Object leavingMessage(User u, String content) {
        if (u == null) {
            return fail("用户不存在");
        }
        if (content == null || content.trim().isEmpty()) {
            return fail("留言内容不能为空");
        }
        Message m = new Message();
        m.userId = u.userId;
        m.content = content;
        m.lmType = 1;
        m.createTime = now();
        db.replies.add(m);
        return ok("msg", "留言成功");
    }

    // ---- articles, videos ----

    private Object categories(int type) {
        List<Category> list = new ArrayList<>();
        for (Category c : db.categories) {
            if (c.type == type) {
                list.add(c);
            }
        }
        return ok("records", list);
    }

    private Object articles(int categoryId, Map<String, String> p) {
        List<Article> list = new ArrayList<>();
        for (Article a : db.articles) {
            if (a.categoryId == categoryId) {
                list.add(a);
            }
        }
        return records(list, p);
    }

    private Object addReadedNum(int imageTextId) {
        for (Article a : db.articles) {
            if (a.imageTextId == imageTextId) {
                a.readedNum++;
                return ok("newReadedNum", a.readedNum);
            }
        }
        return fail("文章不存在");
    }

    // ---- goods and exchanges ----

    private Object goodsList(int categoryId, Map<String, String> p) {
        List<Goods> list = new ArrayList<>();
        for (Goods g : db.goods) {
            if (categoryId == 0 || g.categoryId == categoryId) {
                list.add(g);
            }
        }
        return records(list, p);
    }

    private Object canExchange(User u, Goods g) {
        if (u == null || g == null) {
            return fail(u == null ? "用户不存在" : "商品不存在");
        }
        return u.integral >= g.integral ? ok() : fail("积分不足");
    }

    private Object exchange(User u, Goods g, Map<String, String> p) {
        if (u == null || g == null || u.integral < g.integral) {
            return canExchange(u, g);
        }
        u.integral -= g.integral;
        g.exchangeNum++;
        Order o = new Order();
        o.userId = u.userId;
        o.createTime = now();
        o.name = p.get("name");
        o.address = p.get("address");
        o.phone = p.get("phone");
        o.email = p.get("email");
        fillOrder(o, g);
        db.orders.add(o);
        Map<String, Object> answer = ok("newIntegral", u.integral, "orderCode", o.orderCode);
        answer.put("msg", "兑换成功");
        return answer;
    }

    private void fillOrder(Order o, Goods g) {
        o.welfareId = g.welfareId;
        o.title = g.title;
        o.integral = g.integral;
        o.mainUrl = g.mainUrl;
        if (o.orderCode == null) {
            o.orderCode = o.createTime.replaceAll("\\D", "") + String.format("%04d", ++orderSeq);
        }
    }

    private Object exchangeRecords(int userId, Map<String, String> p) {
        List<Order> list = new ArrayList<>();
        for (Order o : db.orders) {
            if (o.userId == userId) {
                list.add(0, o);
            }
        }
        return result(list, p);
    }

    private Object exchangeNotices(Map<String, String> p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Order o : db.orders) {
            list.add(0, notice("用户" + showId(o.userId) + "兑换了" + o.title));
        }
        return result(list, p);
    }

    // ---- lucky draw ----

    private Object prizes(Map<String, String> p) {
        settleEndedDraws();
        for (Prize prize : db.prizes) {
            long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDateTime.parse(prize.endTime, TIME).toLocalDate());
            prize.surplusDayNum = (int) Math.max(0, days);
        }
        return records(db.prizes, p);
    }

    private Object luckDraw(User u, Prize prize) {
        settleEndedDraws();
        if (u == null || prize == null) {
            return fail(u == null ? "用户不存在" : "奖品不存在");
        }
        if (prize.settled) {
            return fail("本期已开奖");
        }
        if (u.integral < prize.integral) {
            return fail("积分不足");
        }
        u.integral -= prize.integral;
        Entry e = new Entry();
        e.userId = u.userId;
        e.createTime = now();
        fillEntry(e, prize);
        db.drawEntries.add(e);
        Map<String, Object> answer = ok("newIntegral", u.integral);
        answer.put("msg", "参与成功，" + e.endTime.substring(0, 10) + "开奖");
        return answer;
    }

    private void fillEntry(Entry e, Prize prize) {
        e.prizeId = prize.prizeId;
        e.title = prize.title;
        e.headUrl = prize.headUrl;
        e.integral = prize.integral;
        e.endTime = prize.endTime;
    }

    private Object drawEntries(int userId, Map<String, String> p) {
        settleEndedDraws();
        List<Entry> list = new ArrayList<>();
        for (Entry e : db.drawEntries) {
            if (e.userId == userId) {
                list.add(0, e);
            }
        }
        return result(list, p);
    }

    private Object winners(Map<String, String> p) {
        settleEndedDraws();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Entry e : db.drawEntries) {
            if (e.status == 1) {
                list.add(0, notice("恭喜用户" + showId(e.userId) + "抽中了" + e.title));
            }
        }
        return result(list, p);
    }

    /** Each draw whose end time has passed is settled once: one of its entries, at random, wins. */
    private void settleEndedDraws() {
        String now = now();
        for (Prize prize : db.prizes) {
            if (prize.settled || prize.endTime.compareTo(now) > 0) {
                continue;
            }
            prize.settled = true;
            List<Entry> entries = new ArrayList<>();
            for (Entry e : db.drawEntries) {
                if (e.prizeId == prize.prizeId) {
                    e.status = 0;
                    entries.add(e);
                }
            }
            if (!entries.isEmpty()) {
                entries.get(random.nextInt(entries.size())).status = 1;
            }
        }
    }

    // ---- helpers ----

    private User user(Map<String, String> p) {
        int userId = num(p, "userId");
        for (User u : db.users) {
            if (u.userId == userId) {
                return u;
            }
        }
        return null;
    }

    private User userOfDevice(String deviceId) {
        for (User u : db.users) {
            if (deviceId.equals(u.deviceId)) {
                return u;
            }
        }
        User u = new User();
        u.userId = nextUserId();
        u.deviceId = deviceId;
        u.showId = newShowId();
        u.integral = NEW_USER_POINTS;
        u.adswitch = "0";
        db.users.add(u);
        return u;
    }

    private User userOfMobile(String mobile) {
        for (User u : db.users) {
            if (u.mobile != null && u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private String showId(int userId) {
        for (User u : db.users) {
            if (u.userId == userId) {
                return u.showId;
            }
        }
        return String.valueOf(userId);
    }

    private int nextUserId() {
        int max = 0;
        for (User u : db.users) {
            max = Math.max(max, u.userId);
        }
        return max + 1;
    }

    private String newShowId() {
        while (true) {
            String id = String.valueOf(100000 + random.nextInt(900000));
            boolean taken = false;
            for (User u : db.users) {
                taken |= id.equals(u.showId);
            }
            if (!taken) {
                return id;
            }
        }
    }

    private boolean signedToday(User u) {
        return LocalDate.now().toString().equals(u.signDate);
    }

    private Goods goods(long welfareId) {
        for (Goods g : db.goods) {
            if (g.welfareId == welfareId) {
                return g;
            }
        }
        return null;
    }

    private Prize prize(int prizeId) {
        for (Prize prize : db.prizes) {
            if (prize.prizeId == prizeId) {
                return prize;
            }
        }
        return null;
    }

    private String absolute(String url) {
        return url == null || url.startsWith("http") ? url : baseUrl + url;
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static Map<String, Object> notice(String text) {
        return Collections.<String, Object>singletonMap("enContent", text);
    }

    /** {"code":0,"msg":"ok", key1: value1, ...} */
    private static Map<String, Object> ok(Object... keyValues) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 0);
        answer.put("msg", "ok");
        for (int i = 0; i < keyValues.length; i += 2) {
            answer.put((String) keyValues[i], keyValues[i + 1]);
        }
        return answer;
    }

    private static Map<String, Object> fail(String msg) {
        Map<String, Object> answer = ok("code", 1);
        answer.put("msg", msg);
        return answer;
    }

    /** A page of the list as "records". */
    private static Object records(List<?> list, Map<String, String> p) {
        return ok("records", page(list, p));
    }

    /** A page of the list as "result": {"list": [...]}. */
    private static Object result(List<?> list, Map<String, String> p) {
        return ok("result", Collections.singletonMap("list", page(list, p)));
    }

    /** pageNum from 1 (lower values give the first page), pageSize rows (10 if not given). */
    private static List<?> page(List<?> list, Map<String, String> p) {
        int pageNum = Math.max(1, p.containsKey("pageNum") ? num(p, "pageNum") : 1);
        int pageSize = p.containsKey("pageSize") ? num(p, "pageSize") : 10;
        int from = (int) Math.min(list.size(), (long) (pageNum - 1) * pageSize);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + Math.max(0, pageSize))));
    }

    private static int num(Map<String, String> p, String key) {
        return Integer.parseInt(p.get(key));
    }

    /** The query parameters and, for a POST, the form fields. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String text : new String[]{query, form}) {
            if (text == null || text.isEmpty()) {
                continue;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                p.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return p;
    }

    /** A 48x48 PNG of one colour picked from the path, so different images look different. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x808080 | (path.hashCode() & 0x7f7f7f);
        for (int i = 0; i < 48 * 48; i++) {
            image.setRGB(i % 48, i / 48, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
