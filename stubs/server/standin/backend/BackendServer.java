/*
 * Stand-in for the app's backend server, which can't be had: a small working replacement written
 * from the app's callers, on the JDK's HttpServer at http://127.0.0.1:8360 (the app's server_url).
 *
 * It serves every endpoint the app calls (/user/*, /home/*, /account/*, /bluetooth/*) as
 * form-urlencoded or multipart POST (GET query also accepted) and answers the envelope
 * {"code", "msg", "data"}: 200 on success, 310 when /home/finishOrder names an order that is not
 * the user's open one, 400 for a refused request (with the exact messages the app tests for an
 * existing deposit or safety fee), 401 when token and userId do not match a login, 404 for an
 * unknown path. Its state lives in memory (Store, seeded from /backend-seed.json):
 * a send-code request checks the `_s` signature, makes a fresh random code for the phone and logs
 * it as "[backend] code for PHONE: CODE"; login accepts only that code (once) and issues a fresh
 * random token; a ride costs ceil(minutes / unit minutes) times the unit price of the bike's
 * city, less the chosen coupon, debited from the balance; a recharge, deposit or safety fee
 * trade completes only through /account/tradeAppPayResponse with the platform's success status
 * ("9000" Alipay, "0" WeChat). It also serves uploads at /files/NAME, the pages its options name at
 * /page/guide, /page/invitation, /page/policy, /page/share?tripId=ID, and generated PNGs at
 * /img/NAME.png.
 *
 * For tests: start() (once per JVM), stop(), lastCode(String) and the public store (users, trips,
 * trades, bikes, codes, uploads, reports and the seed data); lock on the server object while
 * changing the store during requests.
 * Alone (README): mvn -q test-compile exec:java@backend
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 8360;
    public static final String BASE = "http://" + HOST + ":" + PORT;
    /** how far from the given point /home/index looks for bikes, in metres */
    static final double NEAR_METERS = 1000;
    static final int OK = 200;

    private static BackendServer running;

    public final Store store = new Store();
    private final HttpServer http;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** starts the server once per JVM and returns it (the running one when already started) */
    public static synchronized BackendServer start() {
        if (running == null) {
            try {
                running = new BackendServer();
            } catch (IOException e) {
                throw new IllegalStateException("the backend stand-in cannot listen on " + BASE, e);
            }
        }
        return running;
    }

    public void stop() {
        synchronized (BackendServer.class) {
            http.stop(0);
            if (running == this) running = null;
        }
    }

    /** the code last sent to that phone (also written to the log), or null */
    public synchronized String lastCode(String mobile) {
        return store.lastCodes.get(mobile);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("[backend] listening on " + BASE);
        Thread.currentThread().join();
    }

    /** a refused request: its code and message go into the envelope */
    static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Request req = Request.read(ex);
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(200, 120, 0x406080 + (path.hashCode() & 0x3f7f7f)));
            } else if (path.startsWith("/files/")) {
                Store.Upload u;
                synchronized (this) {
                    u = store.uploads.get(path.substring(7));
                }
                if (u == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, u.type, u.data);
            } else if (path.startsWith("/page/")) {
                String html = htmlPage(path.substring(6), req);
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? "not found" : html).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(api(path, req)).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private synchronized JsonObject api(String path, Request req) {
        JsonObject env = new JsonObject();
        JsonElement data;
        try {
            data = call(path, req);
            env.addProperty("code", OK);
            env.addProperty("msg", "success");
        } catch (Failure f) {
            env.addProperty("code", f.code);
            env.addProperty("msg", f.getMessage());
            data = new JsonObject();
        } catch (NumberFormatException e) {
            env.addProperty("code", 400);
            env.addProperty("msg", "参数错误");
            data = new JsonObject();
        } catch (RuntimeException e) {
            e.printStackTrace();
            env.addProperty("code", 500);
            env.addProperty("msg", "服务器错误");
            data = new JsonObject();
        }
        env.add("data", data);
        return env;
    }

    private JsonElement call(String path, Request q) {
        switch (path) {
            case "/user/sendcode1":
            case "/user/sendcode": return sendCode(q);
            case "/user/login": return login(q);
            case "/user/wxqqlogin": return wxqqLogin(q);
            case "/user/wxqqbindmobile": return wxqqBind(q);
            case "/user/verifycode": useCode(q.need("mobile"), q.get("code")); return new JsonObject();
            case "/user/findusermessage": return userReply(session(q));
            case "/user/realnameauthenticate": return realName(session(q), q);
            case "/user/updatenickname": return nickname(session(q), q);
            case "/user/updatesex": return sex(session(q), q);
            case "/user/updateimageurl": return avatar(session(q), q);
            case "/user/logout": session(q).token = null; return new JsonObject();
            case "/user/updatemobile": return updateMobile(session(q), q);
            case "/user/triplist": return page(trips(session(q), false), q);
            case "/user/tripdetail": return tripDetail(trip(session(q), q.need("tripId")));
            case "/user/addShareCreditScores": return shareCredit(session(q), q);
            case "/home/systemOptions": return systemOptions();
            case "/home/cityOptions": return gson.toJsonTree(city(q.need("city")));
            case "/home/findLatestVersion": return absolute(store.latestVersion.deepCopy(), "versionImage");
            case "/home/guide": return guides();
            case "/home/index": session(q); return nearby(q);
            case "/home/getpassword": session(q); return new JsonPrimitive(bike(q.need("bikeNo")).unlockCode);
            case "/home/createOrder": return createOrder(session(q), q);
            case "/home/finishOrder": return finishOrder(session(q), q);
            case "/home/getreporttype": session(q); return gson.toJsonTree(store.reportTypes);
            case "/home/report": report(session(q), q); return new JsonObject();
            case "/home/repair": return repair(session(q), q);
            case "/home/uploadBikePhoto": return bikePhoto(session(q), q);
            case "/bluetooth/verifyBikeLocks": return bikeLock(session(q), q);
            case "/account/mywallet": return wallet(session(q));
            case "/account/recharge": return pay(newTrade(session(q), "recharge", q), false);
            case "/account/deposit": return deposit(session(q), q);
            case "/account/safetyFeeRecharge": return safetyFee(session(q), q);
            case "/account/tradeAppPayResponse": return payResponse(q);
            case "/account/refund": return refund(session(q));
            case "/account/bikeRefund": return balanceRefund(session(q));
            case "/account/mycoupon": return page(coupons(session(q)), q);
            case "/account/consumeDetails": return page(trips(session(q), true), q);
            case "/account/rechargeDetails": return rechargeDetails(session(q), q);
            default: throw new Failure(404, "接口不存在：" + path);
        }
    }

    // ---- users -------------------------------------------------------------------------------

    /** the user whose login issued this token, or a 401 failure */
    private Store.User session(Request q) {
        Store.User u = store.users.get(q.get("userId"));
        if (u == null || u.token == null || !u.token.equals(q.get("token"))) throw new Failure(401, "登录已失效，请重新登录");
        return u;
    }

    private JsonElement sendCode(Request q) {
        String mobile = q.need("mobile");
        if (!mobile.matches("1\\d{10}")) throw new Failure(400, "手机号码格式不正确");
        Map<String, String> signed = new TreeMap<>(q.params);
        signed.remove("url");
        signed.remove("_s");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        if (!md5(sb.toString()).equals(q.get("_s"))) throw new Failure(400, "签名错误");
        String code = String.valueOf(1000 + store.random.nextInt(9000));
        store.codes.put(mobile, code);
        store.lastCodes.put(mobile, code);
        System.out.println("[backend] code for " + mobile + ": " + code);
        return new JsonObject();
    }

    /** accepts the code last sent to that phone, once */
    private void useCode(String mobile, String code) {
        if (code == null || !code.equals(store.codes.get(mobile))) throw new Failure(400, "验证码错误");
        store.codes.remove(mobile);
    }

    private JsonObject userReply(Store.User u) {
        JsonObject d = new JsonObject();
        d.add("user", gson.toJsonTree(u));
        return d;
    }

    /** a fresh random token for the user, answered with the user */
    private JsonObject signIn(Store.User u) {
        u.token = randomHex();
        JsonObject d = userReply(u);
        d.addProperty("token", u.token);
        d.addProperty("isBind", 1);
        return d;
    }

    private JsonElement login(Request q) {
        String mobile = q.need("mobile");
        useCode(mobile, q.get("code"));
        Store.User u = store.userByMobile(mobile);
        return signIn(u != null ? u : store.newUser(mobile));
    }

    private JsonElement wxqqLogin(Request q) {
        Store.User u = store.users.get(store.bindings.get(q.need("method") + ":" + q.need("keyId")));
        if (u != null) return signIn(u);
        JsonObject d = new JsonObject();
        d.addProperty("isBind", 0);
        return d;
    }

    private JsonElement wxqqBind(Request q) {
        String mobile = q.need("mobile"), key = q.need("method") + ":" + q.need("keyId");
        useCode(mobile, q.get("code"));
        Store.User u = store.userByMobile(mobile);
        if (u == null) {
            u = store.newUser(mobile);
            if (q.get("nickname") != null && !q.get("nickname").isEmpty()) u.nickname = q.get("nickname");
            if (q.get("imageUrl") != null) u.imageUrl = q.get("imageUrl");
        }
        store.bindings.put(key, u.userId);
        return signIn(u);
    }

    private JsonElement realName(Store.User u, Request q) {
        String idNo = q.need("idNo"), name = q.need("realName");
        if (!idNo.matches("\\d{17}[\\dXx]|\\d{15}")) throw new Failure(400, "身份证号码有误");
        u.idNo = idNo;
        u.realName = name;
        u.verified = true;
        return new JsonObject();
    }

    private JsonElement nickname(Store.User u, Request q) {
        String name = q.need("nickName");
        if (name.length() < 2 || name.length() > 16) throw new Failure(400, "昵称长度为2-16个字符");
        u.nickname = name;
        return new JsonObject();
    }

    private JsonElement sex(Store.User u, Request q) {
        String sex = q.need("sex");
        if (!sex.equals("0") && !sex.equals("1")) throw new Failure(400, "性别有误");
        u.sex = Integer.parseInt(sex);
        return new JsonObject();
    }

    private JsonElement avatar(Store.User u, Request q) {
        u.imageUrl = save(q.files("imageUrl")).get(0);
        JsonObject d = new JsonObject();
        d.addProperty("imageUrl", u.imageUrl);
        return d;
    }

    private JsonElement updateMobile(Store.User u, Request q) {
        String mobile = q.need("newMobile");
        useCode(mobile, q.get("code"));
        Store.User other = store.userByMobile(mobile);
        if (other != null && other != u) throw new Failure(400, "该手机号已被使用");
        u.mobile = mobile;
        return new JsonObject();
    }

    /** the user's trips, newest first; closed ones only for the consume details */
    private List<Store.Trip> trips(Store.User u, boolean closedOnly) {
        List<Store.Trip> l = new ArrayList<>();
        for (Store.Trip t : store.trips.values()) {
            if (t.userId.equals(u.userId) && (!closedOnly || t.status == 1)) l.add(t);
        }
        Collections.sort(l, new Comparator<Store.Trip>() {
            public int compare(Store.Trip a, Store.Trip b) {
                return Long.compare(b.startTime, a.startTime);
            }
        });
        return l;
    }

    private Store.Trip trip(Store.User u, String tripId) {
        Store.Trip t = store.trips.get(tripId);
        if (t == null || !t.userId.equals(u.userId)) throw new Failure(400, "行程不存在");
        return t;
    }

    private JsonElement tripDetail(Store.Trip t) {
        JsonObject d = gson.toJsonTree(t).getAsJsonObject();
        if (t.status == 0) d.addProperty("endTime", System.currentTimeMillis());
        d.addProperty("startPointX", t.startX);
        d.addProperty("startPointY", t.startY);
        d.addProperty("endPointX", t.endX);
        d.addProperty("endPointY", t.endY);
        JsonArray a = new JsonArray();
        for (double[] p : t.locations) {
            JsonObject o = new JsonObject();
            o.addProperty("locationX", p[0]);
            o.addProperty("locationY", p[1]);
            a.add(o);
        }
        d.add("locations", a.size() == 0 ? JsonNull.INSTANCE : a);
        return d;
    }

    private JsonElement shareCredit(Store.User u, Request q) {
        Store.Trip t = trip(u, q.need("orderId"));
        if (!t.shared) u.creditScore += store.shareCreditScore;
        t.shared = true;
        return new JsonObject();
    }

    // ---- home ------------------------------------------------------------------------------------

    private JsonElement systemOptions() {
        JsonObject d = store.options.deepCopy();
        for (Map.Entry<String, JsonElement> e : store.options.entrySet()) absolute(d, e.getKey());
        JsonArray citys = new JsonArray();
        for (Store.City c : store.cities) citys.add(c.name);
        d.add("citys", citys);
        return d;
    }

    private Store.City city(String name) {
        Store.City c = store.city(name);
        if (c == null) throw new Failure(400, "该城市暂未开通");
        return c;
    }

    private JsonElement guides() {
        JsonArray a = new JsonArray();
        for (JsonElement g : store.guides) a.add(absolute(g.getAsJsonObject().deepCopy(), "image"));
        JsonObject d = new JsonObject();
        d.add("guides", a);
        return d;
    }

    /** the free bikes within NEAR_METERS of the point (of the type, when one is given), nearest first */
    private JsonElement nearby(Request q) {
        final double x = Double.parseDouble(q.need("locationX")), y = Double.parseDouble(q.need("locationY"));
        String type = q.get("bikeType");
        List<Store.Bike> l = new ArrayList<>();
        for (Store.Bike b : store.bikes.values()) {
            if (b.riderId == null && (type == null || type.isEmpty() || type.equals(b.bikeType))
                    && meters(x, y, b.location_x, b.location_y) <= NEAR_METERS) l.add(b);
        }
        Collections.sort(l, new Comparator<Store.Bike>() {
            public int compare(Store.Bike a, Store.Bike b) {
                return Double.compare(meters(x, y, a.location_x, a.location_y), meters(x, y, b.location_x, b.location_y));
            }
        });
        JsonArray a = new JsonArray();
        for (Store.Bike b : l) {
            JsonObject o = new JsonObject();
            o.addProperty("location_x", b.location_x);
            o.addProperty("location_y", b.location_y);
            a.add(o);
        }
        return a;
    }

    private Store.Bike bike(String bikeNo) {
        Store.Bike b = store.bikes.get(bikeNo);
        if (b == null) throw new Failure(400, "车辆不存在");
        return b;
    }

    private JsonElement createOrder(Store.User u, Request q) {
        Store.Bike b = bike(q.need("bikeNo"));
        if (!u.orderId.isEmpty()) throw new Failure(400, "请先结束当前行程");
        if (b.riderId != null) throw new Failure(400, "车辆正在使用中");
        Store.Trip t = new Store.Trip();
        t.tripId = store.id("R");
        t.userId = u.userId;
        t.bikeNo = b.bikeNo;
        t.city = b.city;
        t.startTime = System.currentTimeMillis();
        Double x = coordinate(q.get("startPointX")), y = coordinate(q.get("startPointY"));
        t.startX = x == null || y == null ? b.location_x : x;
        t.startY = x == null || y == null ? b.location_y : y;
        store.trips.put(t.tripId, t);
        b.riderId = u.userId;
        u.orderId = t.tripId;
        u.orderStartTime = t.startTime;
        u.bikeNo = b.bikeNo;
        u.unlockNo = b.unlockCode;
        u.bikeType = b.bikeType;
        u.mac = b.mac == null ? "" : b.mac;
        JsonObject d = new JsonObject();
        d.addProperty("id", t.tripId);
        d.addProperty("orderId", t.tripId);
        return d;
    }

    private JsonElement finishOrder(Store.User u, Request q) {
        String orderId = q.get("orderId");
        if (u.orderId.isEmpty() || !u.orderId.equals(orderId)) throw new Failure(310, "订单已结束");
        Store.Trip t = store.trips.get(orderId);
        String locations = q.get("locations");
        if (locations != null) {
            for (String p : locations.split(",")) {
                String[] xy = p.split("_");
                Double x = xy.length == 2 ? coordinate(xy[0]) : null, y = xy.length == 2 ? coordinate(xy[1]) : null;
                if (x != null && y != null) t.locations.add(new double[]{x, y});
            }
        }
        Store.Coupon coupon = null;
        for (Store.Coupon c : u.coupons) {
            if (c.couponId.equals(q.get("couponId")) && !c.used && c.invalidTime > System.currentTimeMillis()) coupon = c;
        }
        close(u, t, coordinate(q.get("endPointX")), coordinate(q.get("endPointY")), coupon, true);
        JsonObject d = new JsonObject();
        d.addProperty("orderAmount", t.fee);
        d.addProperty("couponValue", t.couponValue);
        d.addProperty("userBalance", u.balance);
        return d;
    }

    /**
     * Ends the ride: the fee is ceil(duration / unit minutes) * unit price of the bike's city
     * (none when not charged), less the coupon, debited from the balance; the bike stays where
     * the ride ended (the end point, else the last track point).
     */
    private void close(Store.User u, Store.Trip t, Double endX, Double endY, Store.Coupon coupon, boolean charged) {
        long now = System.currentTimeMillis();
        Store.City c = store.city(t.city);
        t.fee = charged ? money(Math.ceil((now - t.startTime) / (c.unit_minute * 60000.0)) * c.unit_price) : 0;
        if (coupon != null) {
            coupon.used = true;
            t.couponValue = coupon.couponValue;
        }
        t.amount = money(Math.max(0, t.fee - t.couponValue));
        u.balance = money(u.balance - t.amount);
        if ((endX == null || endY == null) && !t.locations.isEmpty()) {
            endX = t.locations.get(t.locations.size() - 1)[0];
            endY = t.locations.get(t.locations.size() - 1)[1];
        }
        if (endX != null && endY != null) {
            t.endX = endX;
            t.endY = endY;
            u.longitude = String.valueOf(endX);
            u.latitude = String.valueOf(endY);
        }
        t.endTime = now;
        t.status = 1;
        Store.Bike b = store.bikes.get(t.bikeNo);
        b.riderId = null;
        if (t.endX != null) {
            b.location_x = t.endX;
            b.location_y = t.endY;
        }
        u.orderId = "";
        u.orderStartTime = 0;
        u.bikeNo = u.unlockNo = u.bikeType = u.mac = "";
    }

    private Store.Report report(Store.User u, Request q) {
        Store.Report r = new Store.Report();
        r.userId = u.userId;
        r.bikeNo = q.get("bikeNo");
        r.orderId = q.get("orderId");
        r.locationX = q.get("locationX");
        r.locationY = q.get("locationY");
        r.remark = q.get("remark");
        r.reportType = q.get("reportType");
        r.time = System.currentTimeMillis();
        if (!q.files("reportPicture").isEmpty()) r.pictures.addAll(save(q.files("reportPicture")));
        store.reports.add(r);
        return r;
    }

    /** a fault reported during the ride: recorded, and the ride ends without a charge */
    private JsonElement repair(Store.User u, Request q) {
        Store.Report r = report(u, q);
        if (!u.orderId.isEmpty() && u.orderId.equals(r.orderId)) {
            close(u, store.trips.get(u.orderId), coordinate(r.locationX), coordinate(r.locationY), null, false);
        }
        JsonObject d = new JsonObject();
        d.addProperty("userBalance", u.balance);
        return d;
    }

    private JsonElement bikePhoto(Store.User u, Request q) {
        trip(u, q.need("tripId")).photos.addAll(save(q.files("bikePicture")));
        return new JsonObject();
    }

    private JsonElement bikeLock(Store.User u, Request q) {
        Store.Bike b = bike(q.need("bikeNo1"));
        if (!"2".equals(b.bikeType)) throw new Failure(400, "该车辆不是蓝牙锁");
        JsonObject d = new JsonObject();
        d.addProperty("lockKey", b.lockKey);
        d.addProperty("pass", b.pass);
        d.addProperty("mac", b.mac);
        return d;
    }

    // ---- account -------------------------------------------------------------------------------

    private List<Store.Coupon> coupons(Store.User u) {
        List<Store.Coupon> l = new ArrayList<>();
        for (Store.Coupon c : u.coupons) if (!c.used && c.invalidTime > System.currentTimeMillis()) l.add(c);
        return l;
    }

    private JsonElement wallet(Store.User u) {
        JsonObject d = new JsonObject();
        d.addProperty("deposit", number(u.depositAmount));
        d.addProperty("balance", u.balance);
        d.addProperty("isRefundBalance", u.isRefundBalance);
        d.addProperty("couponCount", coupons(u).size());
        return d;
    }

    /** a pending trade of that kind for the posted amount and payType (0 Alipay, 1 WeChat) */
    private Store.Trade newTrade(Store.User u, String kind, Request q) {
        Store.Trade t = new Store.Trade();
        t.amount = money(Double.parseDouble(q.need("amount")));
        if (t.amount <= 0 || kind.equals("recharge") && t.amount != Math.floor(t.amount)) throw new Failure(400, "金额有误");
        String payType = q.need("payType");
        if (!payType.equals("0") && !payType.equals("1")) throw new Failure(400, "不支持的支付方式");
        t.payType = Integer.parseInt(payType);
        t.outTradeNo = store.id("T");
        t.userId = u.userId;
        t.kind = kind;
        t.time = System.currentTimeMillis();
        store.trades.put(t.outTradeNo, t);
        return t;
    }

    /** what the payment SDK needs: an Alipay order string, or WeChat's request fields */
    private JsonElement pay(Store.Trade t, boolean wrapped) {
        JsonElement d;
        String amount = String.format("%.2f", t.amount);
        if (t.payType == 0) {
            d = new JsonPrimitive("out_trade_no=" + t.outTradeNo + "&total_amount=" + amount + "&subject=" + t.kind);
        } else {
            JsonObject w = new JsonObject();
            w.addProperty("partnerid", "standin");
            w.addProperty("prepayid", "wx" + t.outTradeNo);
            w.addProperty("package", "Sign=WXPay");
            w.addProperty("noncestr", randomHex());
            w.addProperty("timestamp", String.valueOf(t.time / 1000));
            w.addProperty("sign", md5(w.get("prepayid").getAsString() + w.get("noncestr").getAsString() + amount).toUpperCase());
            w.addProperty("outTradeNo", t.outTradeNo);
            d = w;
        }
        if (!wrapped) return d;
        JsonObject o = new JsonObject();
        o.add(t.payType == 0 ? "alipay" : "weixin", d);
        return o;
    }

    private JsonElement deposit(Store.User u, Request q) {
        if (u.depositAmount > 0) throw new Failure(400, "已存在押金！");
        return pay(newTrade(u, "deposit", q), false);
    }

    private JsonElement safetyFee(Store.User u, Request q) {
        if (u.safetyFee > 0) throw new Failure(400, "已存在安全认证费！");
        return pay(newTrade(u, "safetyFee", q), true);
    }

    /**
     * The app's report of a payment: the trade is found by its number in memo or result, and
     * completes only with the platform's success status (Alipay "9000", WeChat "0").
     */
    private JsonElement payResponse(Request q) {
        Matcher m = Pattern.compile("T\\d{17}").matcher(q.get("memo") + " " + q.get("result"));
        Store.Trade t = null;
        while (t == null && m.find()) {
            t = store.trades.get(m.group());
            if (t != null && t.completed) t = null;
        }
        if (t == null) throw new Failure(400, "交易不存在");
        if (!(t.payType == 0 ? "9000" : "0").equals(q.get("resultStatus"))) throw new Failure(400, "支付未成功");
        Store.User u = store.users.get(t.userId);
        if (t.kind.equals("recharge")) u.balance = money(u.balance + t.amount);
        if (t.kind.equals("deposit")) {
            u.depositAmount = t.amount;
            u.deposit = true;
        }
        if (t.kind.equals("safetyFee")) u.safetyFee = t.amount;
        t.completed = true;
        t.completedTime = System.currentTimeMillis();
        return new JsonPrimitive(u.balance);
    }

    private JsonElement refund(Store.User u) {
        if (!u.orderId.isEmpty()) throw new Failure(400, "请先结束当前行程");
        if (u.depositAmount <= 0) throw new Failure(400, "没有可退的押金");
        if (u.balance < 0) throw new Failure(400, "您的余额不足，无法退款");
        u.depositAmount = 0;
        u.deposit = false;
        return new JsonObject();
    }

    private JsonElement balanceRefund(Store.User u) {
        if (u.isRefundBalance == 1) throw new Failure(400, "余额退款申请处理中");
        if (u.balance <= 0) throw new Failure(400, "余额不足，无法发起退款");
        u.isRefundBalance = 1;
        return new JsonObject();
    }

    /** the completed recharges, newest first */
    private JsonElement rechargeDetails(Store.User u, Request q) {
        List<JsonObject> l = new ArrayList<>();
        for (Store.Trade t : store.trades.values()) {
            if (t.userId.equals(u.userId) && t.kind.equals("recharge") && t.completed) {
                JsonObject o = new JsonObject();
                o.addProperty("amount", (int) t.amount);
                o.addProperty("time", t.time);
                o.addProperty("completedTime", t.completedTime);
                o.addProperty("paymentType", t.payType);
                o.addProperty("isCompleted", 1);
                l.add(0, o);
            }
        }
        return page(l, q);
    }

    /** one page of the list: currPage from 1, pageSize 9 (the app's page size) unless given */
    private JsonArray page(List<?> all, Request q) {
        int page = Math.max(1, Integer.parseInt(q.get("currPage") == null ? "1" : q.get("currPage")));
        int size = Math.max(1, Integer.parseInt(q.get("pageSize") == null ? "9" : q.get("pageSize")));
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) a.add(gson.toJsonTree(all.get(i)));
        return a;
    }

    // ---- files, pages, images, helpers -------------------------------------------------------------

    /** stores the uploaded files and answers their URLs (a 400 failure when there are none) */
    private List<String> save(List<Store.Upload> files) {
        if (files.isEmpty()) throw new Failure(400, "缺少图片");
        List<String> urls = new ArrayList<>();
        for (Store.Upload f : files) {
            String name = store.id("F") + (f.type.contains("png") ? ".png" : ".jpg");
            store.uploads.put(name, f);
            urls.add(BASE + "/files/" + name);
        }
        return urls;
    }

    private synchronized String htmlPage(String name, Request q) {
        List<String> lines = new ArrayList<>();
        String title;
        if (name.equals("share")) {
            Store.Trip t = store.trips.get(q.get("tripId"));
            if (t == null) return null;
            title = "我的骑行";
            long end = t.status == 0 ? System.currentTimeMillis() : t.endTime;
            lines.add("车牌号：" + t.bikeNo);
            lines.add("骑行时长：" + Math.max(1, (end - t.startTime + 59999) / 60000) + "分钟");
            lines.add(t.status == 0 ? "骑行中" : "花费：" + t.amount + "元");
        } else if (store.pages.has(name)) {
            JsonObject p = store.pages.getAsJsonObject(name);
            title = p.get("title").getAsString();
            for (JsonElement e : p.getAsJsonArray("body")) lines.add(e.getAsString());
        } else {
            return null;
        }
        StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                .append(html(title)).append("</title></head>\n<body><h1>").append(html(title)).append("</h1>\n");
        for (String l : lines) sb.append("<p>").append(html(l)).append("</p>\n");
        return sb.append("</body></html>\n").toString();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** makes the member's value a full URL on this server when it is a path */
    private static JsonObject absolute(JsonObject o, String key) {
        JsonElement v = o.get(key);
        if (v != null && v.isJsonPrimitive() && v.getAsString().startsWith("/")) o.addProperty(key, BASE + v.getAsString());
        return o;
    }

    /** a coordinate parameter, or null when it is missing, not a number or 0 (unknown) */
    private static Double coordinate(String s) {
        try {
            double d = Double.parseDouble(s);
            return d == 0 || Double.isNaN(d) || Double.isInfinite(d) ? null : d;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double meters(double x1, double y1, double x2, double y2) {
        double dy = Math.toRadians(y2 - y1), dx = Math.toRadians(x2 - x1);
        double a = Math.pow(Math.sin(dy / 2), 2) + Math.cos(Math.toRadians(y1)) * Math.cos(Math.toRadians(y2)) * Math.pow(Math.sin(dx / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** an integer-valued amount as an integer (the app reads some with getAsInt) */
    private static Number number(double v) {
        return v == Math.rint(v) ? (Number) (long) v : (Number) v;
    }

    /** 32 random lowercase hex digits */
    private String randomHex() {
        byte[] b = new byte[16];
        store.random.nextBytes(b);
        return String.format("%032x", new BigInteger(1, b));
    }

    /** 32 lowercase hex digits of the MD5 of the UTF-8 bytes (the app's DataHandler.encryptMD5) */
    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** a solid-colour RGB PNG */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            raw.writeTo(d);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
