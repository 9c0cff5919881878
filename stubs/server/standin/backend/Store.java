/*
 * Part of the stand-in for the app's backend server (see BackendServer): its in-memory state,
 * seeded from the data file /backend-seed.json on the class path (stubs/server/backend-seed.json).
 * Every field is public so that tests can read it, and set it up (e.g. a user's deposit, or a
 * trip's startTime moved back to simulate a longer ride). The model classes' non-transient field
 * names are the JSON names the app reads.
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    /** seed: the system options (string values; a value starting with "/" is a path on the server) */
    public final JsonObject options;
    public final List<City> cities;
    /** bikes by bike number, in seed order */
    public final Map<String, Bike> bikes = new LinkedHashMap<>();
    public final List<String> reportTypes;
    /** seed: guide cards {image, title, desc} */
    public final JsonArray guides;
    /** seed: the coupons a new user gets {couponDesc, couponValue, validDays} */
    public final JsonArray newUserCoupons;
    public final int newUserCreditScore;
    public final int shareCreditScore;
    /** seed: {versionType, versionImage} */
    public final JsonObject latestVersion;
    /** seed: the plain pages by name {title, body: [lines]} */
    public final JsonObject pages;

    public final Map<String, User> users = new LinkedHashMap<>();
    /** the codes sent and not yet used, by phone */
    public final Map<String, String> codes = new LinkedHashMap<>();
    /** the code last sent, by phone */
    public final Map<String, String> lastCodes = new LinkedHashMap<>();
    /** "wx:keyId" / "qq:keyId" -> userId */
    public final Map<String, String> bindings = new LinkedHashMap<>();
    /** every trip (ride order) by trip id, which is also the order id */
    public final Map<String, Trip> trips = new LinkedHashMap<>();
    /** every payment trade by out_trade_no */
    public final Map<String, Trade> trades = new LinkedHashMap<>();
    public final List<Report> reports = new ArrayList<>();
    /** uploaded files by name, served at /files/NAME */
    public final Map<String, Upload> uploads = new LinkedHashMap<>();

    final SecureRandom random = new SecureRandom();
    private int seq;

    Store() {
        JsonObject seed;
        InputStream in = Store.class.getResourceAsStream("/backend-seed.json");
        if (in == null) throw new IllegalStateException("backend-seed.json is not on the class path");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        Gson gson = new Gson();
        options = seed.getAsJsonObject("options");
        cities = gson.fromJson(seed.get("cities"), new TypeToken<List<City>>() {}.getType());
        for (Bike b : gson.fromJson(seed.get("bikes"), Bike[].class)) bikes.put(b.bikeNo, b);
        reportTypes = gson.fromJson(seed.get("reportTypes"), new TypeToken<List<String>>() {}.getType());
        guides = seed.getAsJsonArray("guides");
        JsonObject newUser = seed.getAsJsonObject("newUser");
        newUserCoupons = newUser.getAsJsonArray("coupons");
        newUserCreditScore = newUser.get("creditScore").getAsInt();
        shareCreditScore = seed.get("shareCreditScore").getAsInt();
        latestVersion = seed.getAsJsonObject("latestVersion");
        pages = seed.getAsJsonObject("pages");
    }

    /** a fresh id: prefix, the time in ms and a sequence number (fixed width) */
    synchronized String id(String prefix) {
        return String.format("%s%d%04d", prefix, System.currentTimeMillis(), ++seq % 10000);
    }

    public City city(String name) {
        for (City c : cities) if (c.name.equals(name)) return c;
        return null;
    }

    public User userByMobile(String mobile) {
        for (User u : users.values()) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    /** a new user for that phone, with the seed's new-user coupons and credit score */
    public User newUser(String mobile) {
        User u = new User();
        u.userId = String.valueOf(10001 + users.size());
        u.mobile = mobile;
        u.nickname = mobile.substring(0, 3) + "****" + mobile.substring(7);
        u.invitationCode = Long.toString(1000000000L + random.nextInt(1000000000), 36).toUpperCase();
        u.creditScore = newUserCreditScore;
        for (JsonElement e : newUserCoupons) {
            JsonObject t = e.getAsJsonObject();
            Coupon c = new Coupon();
            c.couponId = id("C");
            c.couponDesc = t.get("couponDesc").getAsString();
            c.couponValue = t.get("couponValue").getAsDouble();
            c.invalidTime = System.currentTimeMillis() + t.get("validDays").getAsInt() * 86400000L;
            u.coupons.add(c);
        }
        users.put(u.userId, u);
        return u;
    }

    public static class City {
        public String name;
        public String deposit_amount;
        public double unit_price;
        public int unit_minute;
        public double safety_fee;
    }

    public static class Bike {
        public String bikeNo;
        /** "2" = Bluetooth lock, else a mechanical code lock */
        public String bikeType;
        public String city;
        /** longitude, latitude */
        public double location_x, location_y;
        public String unlockCode;
        /** Bluetooth bikes: AES key (16 comma-separated signed bytes), lock password (6), MAC */
        public String lockKey, pass, mac;
        /** the user riding it, or null */
        public String riderId;
    }

    /** the user as /user/login and /user/findusermessage answer it (field names = JSON keys) */
    public static class User {
        public String userId, mobile, nickname = "", imageUrl = "", realName = "", invitationCode = "";
        /** 0 male, 1 female, -1 not set */
        public int sex = -1;
        public boolean verified, deposit, passwordErrorLocked;
        public double depositAmount, safetyFee, balance;
        public int creditScore, status, userType, isRefundBalance;
        /** the open ride: order id ("" for none), its start, bike, unlock code, lock type, MAC */
        public String orderId = "";
        public long orderStartTime;
        public String bikeNo = "", unlockNo = "", bikeType = "", mac = "";
        /** the last position the app sent (as strings, like the app's User) */
        public String latitude = "", longitude = "";
        public transient String token, idNo;
        public transient List<Coupon> coupons = new ArrayList<>();
    }

    public static class Coupon {
        public String couponId, couponDesc;
        public double couponValue;
        public long invalidTime;
        public transient boolean used;
    }

    /** a ride; tripId is also its order id; status 0 riding, 1 ended */
    public static class Trip {
        public String tripId, bikeNo;
        /** what the rider paid: fee less the coupon */
        public double amount;
        public long startTime, endTime;
        public int status;
        public transient String userId, city;
        public transient Double startX, startY, endX, endY;
        /** posted track points {longitude, latitude} */
        public transient List<double[]> locations = new ArrayList<>();
        public transient double fee, couponValue;
        public transient List<String> photos = new ArrayList<>();
        public transient boolean shared;
    }

    /** a payment: kind "recharge", "deposit" or "safetyFee"; payType 0 Alipay, 1 WeChat */
    public static class Trade {
        public String outTradeNo, userId, kind;
        public double amount;
        public int payType;
        public long time, completedTime;
        public boolean completed;
    }

    public static class Report {
        public String userId, bikeNo, orderId, locationX, locationY, remark, reportType;
        public List<String> pictures = new ArrayList<>();
        public long time;
    }

    public static class Upload {
        public final String type;
        public final byte[] data;

        Upload(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }
}
