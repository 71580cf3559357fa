/*
 * Stand-in server for tests and runs (not the product's server): moments (im-dynm/*). A moment is a
 * dynamic (NEW, or FWD of another's content) with likes ("L") and comments ("C"); one sees one's own
 * and one's friends' (not blacklisted or masked either way). Deleting an original marks its content
 * invalid for the forwards. Pictures go through CoreApi's fs/puts (module im-dynamic); the notices to
 * friends are IM cmd messages the app sends itself.
 */
package stubs.server;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import stubs.server.Api.ApiError;
import stubs.server.Api.Req;
import stubs.server.Store.Account;
import stubs.server.Store.Friend;

import static stubs.server.CoreApi.map;

public class MomentsApi {

    static class Content {
        long id;
        String author, nick, type, text;
        Object refUrl;
        boolean valid = true;
    }

    static class Dyn {
        long id, time;
        String actNo, type;
        Content c;
    }

    static class Reply {
        long id, dynamicId, time;
        String actNo, target, type, text;
    }

    /** State of one Store. */
    static class S {
        final TreeMap<Long, Dyn> dyns = new TreeMap<>();
        final Map<Long, Reply> replies = new LinkedHashMap<>();
        long next = 1;
    }

    private static final Map<Store, S> STATE = new WeakHashMap<>();

    static S s(Req r) { return STATE.computeIfAbsent(r.store, k -> new S()); }

    public static void register(Api api) {
        api.on("im-dynm/query", r -> page(r, false));
        api.on("im-dynm/mine", r -> page(r, true));
        api.on("im-dynm/add", r -> {
            Content c = new Content();
            c.id = s(r).next++;
            c.author = r.me.actNo;
            c.nick = r.me.nickName;
            c.type = r.str("contentType", "TEXT");
            c.text = r.str("content", "");
            c.refUrl = r.obj().has("refUrl") ? r.obj().get("refUrl") : new ArrayList<>();
            return bean(add(s(r), r.me.actNo, "NEW", c));
        });
        api.on("im-dynm/fwd", r -> {
            Content c = null;
            for (Dyn d : s(r).dyns.values()) if (d.c.id == r.lng("contentId") && visible(r, d)) c = d.c;
            if (c == null || !c.valid) throw new ApiError("002001", "动态不存在");
            return bean(add(s(r), r.me.actNo, "FWD", c));
        });
        api.on("im-dynm/del", r -> {
            Dyn d = s(r).dyns.get(r.lng("dynamicId"));
            if (d == null || !d.actNo.equals(r.me.actNo)) throw new ApiError("002001", "动态不存在");
            s(r).dyns.remove(d.id);
            if ("NEW".equals(d.type)) d.c.valid = false;
            s(r).replies.values().removeIf(x -> x.dynamicId == d.id);
            return null;
        });
        api.on("im-dynm/cmmt/add", r -> {
            Dyn d = dyn(r);
            Reply to = s(r).replies.get(r.lng("replyToId"));
            return map("replyId", reply(s(r), d, r.me.actNo, "C", to == null ? "" : to.actNo, r.need("replyContent")).id);
        });
        api.on("im-dynm/cmmt/del", r -> {
            Reply x = s(r).replies.get(r.lng("replyId"));
            Dyn d = x == null ? null : s(r).dyns.get(x.dynamicId);
            if (x == null || !x.actNo.equals(r.me.actNo) && (d == null || !d.actNo.equals(r.me.actNo))) throw new ApiError("002002", "评论不存在");
            s(r).replies.remove(x.id);
            return null;
        });
        api.on("im-dynm/like/add", r -> {
            Dyn d = dyn(r);
            for (Reply x : s(r).replies.values()) if (x.dynamicId == d.id && "L".equals(x.type) && x.actNo.equals(r.me.actNo)) return map("replyId", x.id);
            return map("replyId", reply(s(r), d, r.me.actNo, "L", "", "").id);
        });
        api.on("im-dynm/like/del", r -> {
            long id = r.lng("dynamicId");
            s(r).replies.values().removeIf(x -> x.dynamicId == id && "L".equals(x.type) && x.actNo.equals(r.me.actNo));
            return null;
        });
    }

    private static Dyn add(S s, String actNo, String type, Content c) {
        Dyn d = new Dyn();
        d.id = s.next++;
        d.time = System.currentTimeMillis();
        d.actNo = actNo;
        d.type = type;
        d.c = c;
        s.dyns.put(d.id, d);
        return d;
    }

    private static Reply reply(S s, Dyn d, String actNo, String type, String target, String text) {
        Reply x = new Reply();
        x.id = s.next++;
        x.dynamicId = d.id;
        x.time = System.currentTimeMillis();
        x.actNo = actNo;
        x.type = type;
        x.target = target;
        x.text = text;
        s.replies.put(x.id, x);
        return x;
    }

    /** Tests acting as another user: a new moment of the account (pictures by fileId); its dynamicId. */
    public static long post(Account a, String text, String... fileIds) {
        synchronized (Store.class) {
            Content c = new Content();
            S s = STATE.computeIfAbsent(Store.get(), k -> new S());
            c.id = s.next++;
            c.author = a.actNo;
            c.nick = a.nickName;
            c.type = fileIds.length > 0 ? "IMG" : "TEXT";
            c.text = text;
            c.refUrl = Arrays.asList(fileIds);
            return add(s, a.actNo, "NEW", c).id;
        }
    }

    /** Tests acting as another user: the author deletes a moment (as im-dynm/del does). */
    public static void delete(long dynamicId) {
        synchronized (Store.class) {
            S s = STATE.computeIfAbsent(Store.get(), k -> new S());
            Dyn d = s.dyns.remove(dynamicId);
            if ("NEW".equals(d.type)) d.c.valid = false;
            s.replies.values().removeIf(x -> x.dynamicId == dynamicId);
        }
    }

    /** Tests acting as another user: a like ("L") or comment ("C") on a moment. */
    public static void reply(Account a, long dynamicId, String type, String text) {
        synchronized (Store.class) {
            S s = STATE.computeIfAbsent(Store.get(), k -> new S());
            reply(s, s.dyns.get(dynamicId), a.actNo, type, "", text);
        }
    }

    /** Tests: the moments on the server, newest first, as "actNo type text [L:actNo] [C:actNo:text]...". */
    public static List<String> moments() {
        synchronized (Store.class) {
            List<String> out = new ArrayList<>();
            S s = STATE.computeIfAbsent(Store.get(), k -> new S());
            for (Dyn d : s.dyns.descendingMap().values()) {
                StringBuilder b = new StringBuilder(d.actNo + " " + d.type + " " + d.c.text + " " + d.c.refUrl);
                for (Reply x : s.replies.values()) if (x.dynamicId == d.id) b.append(" ").append(x.type).append(':').append(x.actNo).append("C".equals(x.type) ? ":" + x.text : "");
                out.add(b.toString());
            }
            return out;
        }
    }

    /** data.dynamicId, when the caller may see it */
    private static Dyn dyn(Req r) throws ApiError {
        Dyn d = s(r).dyns.get(r.lng("dynamicId"));
        if (d == null || !visible(r, d)) throw new ApiError("002001", "动态不存在");
        return d;
    }

    /** Own moments, and friends' unless either side blacklists or the caller masks them. */
    private static boolean visible(Req r, Dyn d) {
        if (d.actNo.equals(r.me.actNo)) return true;
        Friend f = r.me.friends.get(d.actNo);
        Account o = r.store.account(d.actNo);
        Friend back = o == null ? null : o.friends.get(r.me.actNo);
        return f != null && !f.isBlacklist && !f.maskingDynamic && (back == null || !back.isBlacklist);
    }

    /** DynamicsOkhttpModel: data.limit moments older than data.maxId (newest first) and all their replies. */
    private static Object page(Req r, boolean mine) {
        long max = r.lng("maxId"), limit = r.lng("limit") > 0 ? r.lng("limit") : 10;
        List<Object> dyns = new ArrayList<>(), replies = new ArrayList<>();
        for (Dyn d : (max > 0 ? s(r).dyns.headMap(max, false) : s(r).dyns).descendingMap().values()) {
            if (dyns.size() >= limit) break;
            if (mine ? !d.actNo.equals(r.me.actNo) : !visible(r, d)) continue;
            dyns.add(bean(d));
            for (Reply x : s(r).replies.values())
                if (x.dynamicId == d.id) replies.add(map("replyId", x.id, "dynamicId", x.dynamicId, "actNo", x.actNo,
                        "targetActNo", x.target, "replyTime", Instant.ofEpochMilli(x.time).toString(), "replyType", x.type, "replyContent", x.text));
        }
        return map("dynamics", dyns, "replies", replies);
    }

    /** DynamicsOkhttpModel.DynamicsBean (dates as ISO 8601, which the app's Gson reads) */
    private static Object bean(Dyn d) {
        return map("dynamicId", d.id, "actNo", d.actNo, "dynamicTime", Instant.ofEpochMilli(d.time).toString(), "dynamicType", d.type,
                "authorActNo", d.c.author, "authorNickName", d.c.nick, "contentId", d.c.id, "valid", d.c.valid,
                "contentType", d.c.type, "content", d.c.text, "refUrl", d.c.refUrl);
    }
}
