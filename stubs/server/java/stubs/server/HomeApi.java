/*
 * Stand-in server for tests and runs (not the product's server): the home tab's endpoints: marriage
 * profiles and their visitors (mate/*), nearby people (nearby/user/find) and the health shoe account
 * (health-act/*, health-shoes/sync). Photos and shoe logs go through CoreApi's fs/put(s) (modules
 * find-mate, health-shoes). List endpoints answer null for an empty first page, as the screens expect.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import stubs.server.Api.ApiError;
import stubs.server.Api.Req;
import stubs.server.Store.Account;

import static stubs.server.CoreApi.map;

public class HomeApi {

    static class Visit {
        long id, time;
        String visitor, byUser;
    }

    static class Health {
        final JsonObject body = new JsonObject();
        boolean register;
        final Map<String, JsonObject> devices = new LinkedHashMap<>(), days = new HashMap<>();
    }

    /** State of one Store: marriage profiles (as saved, plus id/userNo/reviewStatus), visits, nearby posts, health accounts. */
    static class S {
        final Map<String, JsonObject> mates = new LinkedHashMap<>(), nearby = new LinkedHashMap<>();
        final List<Visit> visits = new ArrayList<>();
        final Map<String, Integer> visitCount = new HashMap<>();
        final Map<String, Health> health = new HashMap<>();
        long next = 1;
    }

    private static final Map<Store, S> STATE = new WeakHashMap<>();

    static S s(Req r) { return STATE.computeIfAbsent(r.store, k -> new S()); }

    public static void register(Api api) {
        api.on("mate/screen/all", r -> {
            // the singles list is for those who posted a profile of their own
            if (!s(r).mates.containsKey(r.me.actNo)) throw new ApiError("101401", "您还没有发布征婚信息");
            String sex = r.str("mateSex", ""), job = r.str("job", "");
            long min = r.lng("minAge"), max = r.lng("maxAge"), last = r.lng("lastIndex");
            List<Object> out = new ArrayList<>();
            List<JsonObject> all = new ArrayList<>(s(r).mates.values());
            all.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
            for (JsonObject m : all) {
                long age = num(m, "age");
                if (str(m, "userNo").equals(r.me.actNo) || last > 0 && m.get("id").getAsLong() >= last || !sex.isEmpty() && !sex.equals(str(m, "sex"))
                        || max > 0 && (age < min || age > max) || !job.isEmpty() && !str(m, "job").contains(job)) continue;
                if (out.size() < count(r)) out.add(m);
            }
            return out.isEmpty() ? null : out;
        });
        api.on("mate/mate/query", r -> s(r).mates.get(r.str("userNo", r.me.actNo)));
        api.on("mate/mate/save", r -> {
            JsonObject m = r.obj().deepCopy(), old = s(r).mates.get(r.me.actNo);
            m.addProperty("id", old != null ? str(old, "id") : String.valueOf(s(r).next++));
            m.addProperty("userNo", r.me.actNo);
            m.addProperty("reviewStatus", "SUCCESS");
            s(r).mates.put(r.me.actNo, m);
            return null;
        });
        api.on("mate/mate/delete", r -> {
            s(r).mates.remove(r.me.actNo);
            return null;
        });
        api.on("mate/caller/saveCaller", r -> {
            String by = ImApi.account(r, r.need("byUserNo")).actNo;
            if (!by.equals(r.me.actNo)) visit(s(r), r.me.actNo, by);
            return null;
        });
        api.on("mate/caller/queryCallerAmount", r -> {
            String no = r.str("userNo", r.me.actNo);
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            int today = 0;
            for (Visit v : s(r).visits) if (v.byUser.equals(no) && v.time >= c.getTimeInMillis()) today++;
            return map("callerCount", s(r).visitCount.getOrDefault(no, 0), "todayCallerPersonCount", today);
        });
        api.on("mate/caller/whoQueryMe", r -> visits(r, true));
        api.on("mate/caller/meQueryWho", r -> visits(r, false));
        api.on("nearby/user/find", r -> {
            JsonObject me = r.obj().deepCopy();
            s(r).nearby.put(r.me.actNo, me);
            String sex = r.str("bySex", ""), job = r.str("byJob", "");
            long min = r.lng("minAge"), max = r.lng("maxAge");
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<String, JsonObject> e : s(r).nearby.entrySet()) {
                JsonObject o = e.getValue(), p = new JsonObject();
                long age = num(o, "age");
                if (e.getKey().equals(r.me.actNo) || !sex.isEmpty() && !sex.equals(str(o, "sex")) || max > 0 && (age < min || age > max)
                        || !job.isEmpty() && !str(o, "job").contains(job)) continue;
                for (String k : new String[]{"userName", "headPortrait", "job", "signature", "age", "sex"}) if (o.has(k)) p.add(k, o.get(k));
                p.addProperty("userId", e.getKey());
                p.addProperty("distance", km(dbl(me, "latitude"), dbl(me, "longitude"), dbl(o, "latitude"), dbl(o, "longitude")));
                out.add(p);
            }
            out.sort((a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));
            return out.isEmpty() ? null : out;
        });

        api.on("health-act/query", r -> {
            Health h = health(r);
            JsonObject m = h.body.deepCopy(), day = h.days.get(r.str("statsDate", ""));
            if (day != null) for (Map.Entry<String, JsonElement> e : day.entrySet()) m.add(e.getKey(), e.getValue());
            m.addProperty("statsDate", r.str("statsDate", ""));
            m.addProperty("register", h.register);
            m.addProperty("binded", !h.devices.isEmpty());
            JsonArray list = new JsonArray();
            for (JsonObject d : h.devices.values()) list.add(d);
            m.add("bindDevices", list);
            return m;
        });
        Api.Handler body = r -> {
            Health h = health(r);
            for (String k : new String[]{"sex", "age", "height", "weight", "targetStepNum"}) if (r.obj().has(k)) h.body.add(k, r.obj().get(k));
            h.register = true;
            return null;
        };
        api.on("health-act/register", body);
        api.on("health-act/update", body);
        api.on("health-act/binding", r -> {
            String id = r.need("deviceId");
            for (Map.Entry<String, Health> e : s(r).health.entrySet())
                if (!e.getKey().equals(r.me.actNo) && e.getValue().devices.containsKey(id)) throw new ApiError("003001", "该设备已被其他账号绑定");
            Health h = health(r);
            JsonObject d = new JsonObject();
            d.addProperty("deviceType", r.str("deviceType", ""));
            d.addProperty("deviceId", id);
            d.addProperty("deviceName", r.str("deviceName", ""));
            h.devices.put(id, d);
            activate(h, id);
            return d;
        });
        api.on("health-act/activate", r -> {
            activate(health(r), device(r).get("deviceId").getAsString());
            return null;
        });
        api.on("health-act/unbinding", r -> {
            health(r).devices.remove(device(r).get("deviceId").getAsString());
            return null;
        });
        api.on("health-act/updateDeviceName", r -> {
            JsonObject d = device(r);
            d.addProperty("deviceName", r.str("deviceName", ""));
            return d;
        });
        api.on("health-shoes/sync", r -> {
            JsonObject day = r.obj().deepCopy();
            day.remove("deviceId");
            health(r).days.put(r.need("statsDate"), day);
            return day;
        });
    }

    private static void visit(S s, String visitor, String by) {
        s.visits.removeIf(v -> v.visitor.equals(visitor) && v.byUser.equals(by));
        Visit v = new Visit();
        v.id = s.next++;
        v.time = System.currentTimeMillis();
        v.visitor = visitor;
        v.byUser = by;
        s.visits.add(v);
        s.visitCount.merge(by, 1, Integer::sum);
    }

    /** Tests acting as another user: the visitor opened the marriage profile of by. */
    public static void visit(Account visitor, Account by) {
        synchronized (Store.class) {
            visit(STATE.computeIfAbsent(Store.get(), k -> new S()), visitor.actNo, by.actNo);
        }
    }

    /** Tests acting as another user: a saved marriage profile (fields as mate/mate/save takes them, key, value, ...). */
    public static void mate(Account a, Object... kv) {
        synchronized (Store.class) {
            S st = STATE.computeIfAbsent(Store.get(), k -> new S());
            JsonObject m = new Gson().toJsonTree(map(kv)).getAsJsonObject();
            m.addProperty("id", String.valueOf(st.next++));
            m.addProperty("userNo", a.actNo);
            m.addProperty("reviewStatus", "SUCCESS");
            st.mates.put(a.actNo, m);
        }
    }

    /** Tests: the saved marriage profile of a user, or null. */
    public static JsonObject mate(Account a) {
        synchronized (Store.class) {
            return STATE.computeIfAbsent(Store.get(), k -> new S()).mates.get(a.actNo);
        }
    }

    /** Tests acting as another user: the last position (and profile) posted to nearby/user/find. */
    public static void nearby(Account a, double lat, double lng, Object... kv) {
        synchronized (Store.class) {
            JsonObject m = new Gson().toJsonTree(map(kv)).getAsJsonObject();
            m.addProperty("userName", a.nickName);
            m.addProperty("latitude", lat);
            m.addProperty("longitude", lng);
            STATE.computeIfAbsent(Store.get(), k -> new S()).nearby.put(a.actNo, m);
        }
    }

    /** Tests: the health account of a user as the query returns it, and its synced days ("days"). */
    public static JsonObject health(Account a) {
        synchronized (Store.class) {
            Health h = STATE.computeIfAbsent(Store.get(), k -> new S()).health.computeIfAbsent(a.actNo, k -> new Health());
            JsonObject m = h.body.deepCopy();
            m.addProperty("register", h.register);
            JsonArray list = new JsonArray(), days = new JsonArray();
            for (JsonObject d : h.devices.values()) list.add(d);
            for (JsonObject d : h.days.values()) days.add(d);
            m.add("bindDevices", list);
            m.add("days", days);
            return m;
        }
    }

    private static int count(Req r) { return r.lng("count") > 0 ? (int) r.lng("count") : 10; }

    /** ReadMeModel (who saw me) or IsawModel (whom I saw), newest first, after data.lastIndex. */
    private static Object visits(Req r, boolean ofMe) {
        long last = r.lng("lastIndex");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<Object> out = new ArrayList<>();
        for (int i = s(r).visits.size() - 1; i >= 0 && out.size() < count(r); i--) {
            Visit v = s(r).visits.get(i);
            if (!(ofMe ? v.byUser : v.visitor).equals(r.me.actNo) || last > 0 && v.id >= last) continue;
            String other = ofMe ? v.visitor : v.byUser;
            Account a = r.store.account(other);
            JsonObject m = s(r).mates.get(other);
            out.add(map("id", String.valueOf(v.id), ofMe ? "userNo" : "byUserNo", other,
                    ofMe ? "userName" : "byUserName", m != null ? str(m, "userName") : a == null ? "" : a.nickName,
                    ofMe ? "headPortrait" : "byHeadPortrait", m != null ? str(m, "headPortrait") : a == null ? "" : a.avatarUrl,
                    "queryDate", f.format(new Date(v.time))));
        }
        return out.isEmpty() ? null : out;
    }

    private static Health health(Req r) { return s(r).health.computeIfAbsent(r.me.actNo, k -> new Health()); }

    private static JsonObject device(Req r) throws ApiError {
        JsonObject d = health(r).devices.get(r.need("deviceId"));
        if (d == null) throw new ApiError("003002", "设备未绑定");
        return d;
    }

    /** Only the given device is active. */
    private static void activate(Health h, String id) {
        for (JsonObject d : h.devices.values()) d.addProperty("active", d.get("deviceId").getAsString().equals(id));
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long num(JsonObject o, String k) {
        try { return (long) Double.parseDouble(str(o, k)); } catch (NumberFormatException e) { return 0; }
    }

    private static double dbl(JsonObject o, String k) {
        try { return Double.parseDouble(str(o, k)); } catch (NumberFormatException e) { return 0; }
    }

    /** great-circle distance in km */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }
}
