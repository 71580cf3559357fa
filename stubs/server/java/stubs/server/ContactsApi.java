/*
 * Stand-in server for tests and runs (not the product's server): people search, address-book matching,
 * friends and friend groups, chat groups, members and group notices. Friends and groups live in Store
 * (the IM server takes group receivers from it); notices, invites and handled join requests live here.
 * The app tells other users itself through IM command messages, so nothing here pushes. ImApi serves
 * im-chat/friend/add, im-chat/friend/delete, im-chat/group/query and im-chat/group/queryByNo.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import stubs.server.Api.ApiError;
import stubs.server.Api.Req;
import stubs.server.Store.Account;
import stubs.server.Store.Friend;
import stubs.server.Store.Group;
import stubs.server.Store.Member;

public class ContactsApi {
    /** Friend-verify questions per account: {number, question, answerDigest = md5(answer)}; im-act/updateVerifyMode fills it. */
    public static final Map<Account, List<Map<String, Object>>> QUESTIONS = new WeakHashMap<>();
    /** the last address book each account uploaded */
    private static final Map<Account, JsonArray> BOOKS = new WeakHashMap<>();
    /** per group: notices (newest last), invites by id (invited actNos), handled join requests (key → agreed) */
    private static final Map<Group, List<Map<String, Object>>> NOTICES = new WeakHashMap<>();
    private static final Map<Group, Map<String, Set<String>>> INVITES = new WeakHashMap<>();
    private static final Map<Group, Map<String, Boolean>> HANDLED = new WeakHashMap<>();
    private static long nextNoticeId = 1, nextInvite = 1;

    public static void register(Api api) {
        api.on("im-act/search", r -> {
            String code = r.need("searchCode");
            Account a = r.store.account(code) != null ? r.store.account(code) : r.store.byMobile(code);
            return a == null ? null : a.info();
        });
        api.on("im-act/queryInfo", r -> {
            Account a = ImApi.account(r, r.need("actNo"));
            // no questions set yet: null (ProblemSettingsActivity then offers one blank row)
            return CoreApi.map("friendVerifyMode", a.friendVerifyMode, "questions", QUESTIONS.get(a));
        });
        api.on("im-cnts/match", r -> {
            BOOKS.put(r.me, r.data != null && r.data.isJsonArray() ? r.data.getAsJsonArray() : new JsonArray());
            return matches(r);
        });
        api.on("im-cnts/query", ContactsApi::matches);
        api.on("im-chat/queryContacts", r -> {
            List<Object> groups = new ArrayList<>(), friends = new ArrayList<>(), chats = new ArrayList<>();
            r.me.friendGroups.forEach((no, name) -> groups.add(CoreApi.map("groupNo", no, "groupName", name)));
            // The user is in his own list: the app's lists skip him, the call SDK's records look him up there.
            Map<String, Object> self = r.me.info();
            self.put("groupNo", 0L);
            friends.add(self);
            for (Friend f : r.me.friends.values()) {
                Map<String, Object> m = r.store.account(f.actNo).info();
                m.putAll(CoreApi.map("groupNo", f.groupNo, "remarkName", f.remarkName, "isBlacklist", f.isBlacklist,
                        "maskingDynamic", f.maskingDynamic, "noticeFlag", f.noticeFlag));
                friends.add(m);
            }
            for (Group g : r.store.groups.values()) {
                Member m = g.members.get(r.me.actNo);
                if (m != null) chats.add(CoreApi.map("chatGroupNo", g.chatGroupNo, "chatGroupName", g.chatGroupName,
                        "avatarUrl", g.avatarUrl, "noticeFlag", m.noticeFlag, "role", m.role));
            }
            return CoreApi.map("friendGroups", groups, "friends", friends, "chatGroups", chats);
        });
        api.on("im-chat/friend/update", r -> {
            Friend f = r.me.friends.get(r.need("friendActNo"));
            if (f == null) throw new ApiError("000105", "好友不存在");
            set(f, r, "actNo");
            return null;
        });
        api.on("im-chat/friend/addGroup", r -> {
            long no = r.store.nextGroupNo++;
            r.me.friendGroups.put(no, r.need("groupName"));
            return CoreApi.map("groupNo", no, "groupName", r.me.friendGroups.get(no));
        });
        api.on("im-chat/friend/updateGroup", r -> {
            friendGroup(r).setValue(r.need("groupName"));
            return null;
        });
        api.on("im-chat/friend/deleteGroup", r -> {
            long no = friendGroup(r).getKey();
            r.me.friendGroups.remove(no);
            long first = r.me.friendGroups.keySet().stream().findFirst().orElse(0L);
            for (Friend f : r.me.friends.values()) if (f.groupNo == no) f.groupNo = first;
            return null;
        });

        api.on("im-chat/group/add", r -> {
            Group g = r.store.addGroup(r.need("chatGroupName"), r.me);
            set(g, r, "chatGroupNo");
            return g.info(r.me);
        });
        api.on("im-chat/group/update", r -> {
            Group g = mine(r);
            set(g, r, "chatGroupNo");
            return null;
        });
        api.on("im-chat/group/delete", r -> {
            Group g = mine(r);
            if (!"MASTER".equals(g.members.get(r.me.actNo).role)) throw new ApiError("001113", "只有群主可以解散群");
            r.store.groups.remove(g.chatGroupNo);
            return null;
        });
        api.on("im-chat/group/queryByNoForOwner", r -> mine(r).info(r.me));
        api.on("im-chat/group/queryAdm", r -> {
            List<Object> out = new ArrayList<>();
            for (Member m : ImApi.group(r).members.values()) if (!"MEMBER".equals(m.role)) out.add(m.info());
            return out;
        });
        api.on("im-chat/group/search", r -> {
            String code = r.need("searchCode");
            return groups(r, g -> g.chatGroupNo.equals(code) || g.isPublic && (g.chatGroupName.contains(code) || g.keyWord.contains(code)));
        });
        api.on("im-chat/group/queryByProfession", r -> {
            String p = r.str("profession", "");
            return groups(r, g -> g.isPublic && g.profession.contains(p));
        });

        api.on("im-chat/group/member/join", r -> {
            Group g = ImApi.group(r);
            Set<String> invited = INVITES.computeIfAbsent(g, k -> new HashMap<>()).get(r.str("inviteId", ""));
            if (!g.members.containsKey(r.me.actNo)) {
                if (!(invited != null && invited.contains(r.me.actNo) || "ANY".equals(g.applyLimit)))
                    throw new ApiError("100214", "NONE".equals(g.applyLimit) ? "该群不允许加入" : "加入该群需要管理员同意");
                r.store.addMember(g, r.me);
            }
            return members(g);
        });
        api.on("im-chat/group/member/invite", r -> {
            Group g = mine(r);
            String id = String.valueOf(nextInvite++);
            INVITES.computeIfAbsent(g, k -> new HashMap<>()).put(id, new HashSet<>(strings(r, "invitedActNo")));
            return CoreApi.map("inviteId", id);
        });
        api.on("im-chat/group/member/approve", r -> {
            Group g = admin(r);
            Account a = ImApi.account(r, r.need("applyActNo"));
            String key = a.actNo + "_" + r.str("applyTimestamp");
            Boolean done = HANDLED.computeIfAbsent(g, k -> new HashMap<>()).get(key);
            if (done != null || g.members.containsKey(a.actNo))
                throw new ApiError("001114", done == null || done ? "该申请已同意" : "该申请已拒绝");
            HANDLED.get(g).put(key, r.bool("approveResult"));
            if (r.bool("approveResult")) r.store.addMember(g, a);
            return null;
        });
        api.on("im-chat/group/member/quit", r -> {
            Group g = mine(r);
            if ("MASTER".equals(g.members.get(r.me.actNo).role)) throw new ApiError("100213", "群主不能退出群，请先转让群主");
            g.members.remove(r.me.actNo);
            return null;
        });
        api.on("im-chat/group/member/remove", r -> {
            Group g = admin(r);
            for (String no : strings(r, "actNo")) if (g.members.containsKey(no) && !"MASTER".equals(g.members.get(no).role)) g.members.remove(no);
            return null;
        });
        api.on("im-chat/group/member/update", r -> {
            set(mine(r).members.get(r.me.actNo), r, "actNo", "role");
            return null;
        });
        api.on("im-chat/group/member/updateRole", r -> {
            Group g = mine(r);
            Member m = g.members.get(r.need("actNo")), me = g.members.get(r.me.actNo);
            if (!"MASTER".equals(me.role)) throw new ApiError("001113", "只有群主可以设置");
            if (m == null) throw new ApiError("001111", "不是群成员");
            if ("MASTER".equals(r.need("role"))) me.role = "MEMBER";
            m.role = r.need("role");
            return null;
        });
        api.on("im-chat/group/member/querys", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : r.data != null && r.data.isJsonArray() ? r.data.getAsJsonArray() : new JsonArray()) {
                Group g = r.store.groups.get(e.getAsJsonObject().get("chatGroupNo").getAsString());
                if (g != null) for (Member m : g.members.values()) {
                    Map<String, Object> i = m.info();
                    i.put("chatGroupNo", g.chatGroupNo);
                    out.add(i);
                }
            }
            return out;
        });

        api.on("im-chat/group/notice/query", r -> {
            long max = r.lng("maxId"), limit = r.lng("limit") > 0 ? r.lng("limit") : 10;
            List<Object> out = new ArrayList<>();
            List<Map<String, Object>> all = notices(r, false);
            for (int i = all.size() - 1; i >= 0 && out.size() < limit; i--)
                if (max <= 0 || (long) all.get(i).get("noticeId") < max) out.add(all.get(i));
            return out;
        });
        api.on("im-chat/group/notice/queryById", r -> notice(r, notices(r, false)));
        api.on("im-chat/group/notice/add", r -> {
            Map<String, Object> n = CoreApi.map("noticeId", nextNoticeId++, "actNo", r.me.actNo,
                    "noticeTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), "noticeContent", r.need("noticeContent"));
            notices(r, true).add(n);
            return n;
        });
        api.on("im-chat/group/notice/delete", r -> {
            List<Map<String, Object>> all = notices(r, true);
            all.remove(notice(r, all));
            return null;
        });
    }

    private static List<Object> matches(Req r) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : BOOKS.getOrDefault(r.me, new JsonArray())) {
            JsonElement m = e.isJsonObject() ? e.getAsJsonObject().get("mobileNo") : null;
            Account a = m == null ? null : r.store.byMobile(m.getAsString());
            if (a != null && a != r.me) out.add(a.info());
        }
        return out;
    }

    private static Map.Entry<Long, String> friendGroup(Req r) throws ApiError {
        for (Map.Entry<Long, String> e : r.me.friendGroups.entrySet()) if (e.getKey() == r.lng("groupNo")) return e;
        throw new ApiError("000106", "分组不存在");
    }

    /** The group of chatGroupNo, of which the caller must be a member (admin(): the master or a manager). */
    private static Group mine(Req r) throws ApiError {
        Group g = ImApi.group(r);
        if (!g.members.containsKey(r.me.actNo)) throw new ApiError("001111", "你不是该群成员");
        return g;
    }

    private static Group admin(Req r) throws ApiError {
        Group g = mine(r);
        if ("MEMBER".equals(g.members.get(r.me.actNo).role)) throw new ApiError("001113", "只有群主或管理员可以操作");
        return g;
    }

    private static List<Object> groups(Req r, Predicate<Group> p) {
        List<Object> out = new ArrayList<>();
        for (Group g : r.store.groups.values()) if (p.test(g)) out.add(g.info(r.me));
        return out;
    }

    private static List<Object> members(Group g) {
        List<Object> out = new ArrayList<>();
        for (Member m : g.members.values()) out.add(m.info());
        return out;
    }

    /** A JSON array of strings (a single string counts as one). */
    private static List<String> strings(Req r, String k) {
        List<String> out = new ArrayList<>();
        JsonElement e = r.obj().get(k);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        else if (e != null && e.isJsonPrimitive()) out.add(e.getAsString());
        return out;
    }

    private static List<Map<String, Object>> notices(Req r, boolean admin) throws ApiError {
        return NOTICES.computeIfAbsent(admin ? admin(r) : mine(r), k -> new ArrayList<>());
    }

    private static Map<String, Object> notice(Req r, List<Map<String, Object>> all) throws ApiError {
        for (Map<String, Object> n : all) if ((long) n.get("noticeId") == r.lng("noticeId")) return n;
        throw new ApiError("001121", "公告不存在");
    }

    /** Sets each public non-final field of o that the request names (String, boolean, long or double). */
    static void set(Object o, Req r, String... skip) throws ApiError {
        for (Field f : o.getClass().getFields()) {
            String v = r.str(f.getName());
            if (v == null || Modifier.isFinal(f.getModifiers()) || Arrays.asList(skip).contains(f.getName())) continue;
            try {
                Class<?> t = f.getType();
                f.set(o, t == boolean.class ? (Object) r.bool(f.getName()) : t == long.class ? (Object) r.lng(f.getName())
                        : t == double.class ? (Object) Double.parseDouble(v) : v);
            } catch (IllegalAccessException | NumberFormatException e) {
                throw new ApiError("000001", "参数错误 " + f.getName());
            }
        }
    }
}
