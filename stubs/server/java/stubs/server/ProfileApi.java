/*
 * Stand-in server for tests and runs (not the product's server): the "me" and settings endpoints
 * (profile edit, security questions, phone change, real name, friend-verify mode, feedback).
 * CoreApi serves logout, passwd/verify and the apply/* codes, ImApi queryPerson, ContactsApi queryInfo (whose
 * friend-verify questions updateVerifyMode fills) and the blacklist (im-chat/friend/update); uploads (im-avatar,
 * app-log) go through CoreApi's fs/put(s). Friends learn of a profile change from the IM cmd message
 * the app sends itself (ImServer relays it).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import stubs.server.Api.ApiError;
import stubs.server.Api.Req;
import stubs.server.Store.Account;

import static stubs.server.CoreApi.map;

public class ProfileApi {

    /** State of one Store: security questions as {number, question, answer}, real-name data, feedback. */
    public static class S {
        public final Map<String, List<String[]>> security = new HashMap<>();
        public final Map<String, Map<String, Object>> ids = new HashMap<>();
        /** accounts whose security answers were checked (im-act/updMobileQ needs it) */
        final Set<String> answered = new HashSet<>();
        public final List<Map<String, Object>> feedback = new ArrayList<>();
    }

    private static final Map<Store, S> STATE = new WeakHashMap<>();

    static S s(Req r) { return STATE.computeIfAbsent(r.store, k -> new S()); }

    /** The state of the current Store (tests read it). */
    public static S state() { synchronized (Store.class) { return STATE.computeIfAbsent(Store.get(), k -> new S()); } }

    public static void register(Api api) {
        api.on("im-act/update", r -> {
            Account a = r.me;
            a.sex = r.str("sex", a.sex);
            a.birthdate = r.str("birthdate", a.birthdate);
            a.residentCity = r.str("residentCity", a.residentCity);
            a.occupation = r.str("occupation", a.occupation);
            a.nickName = r.str("nickName", a.nickName);
            a.signature = r.str("signature", a.signature);
            a.avatarUrl = r.str("avatarUrl", a.avatarUrl);
            return a.info();
        });
        api.on("im-act/querySecurityQuestion", r -> questions(s(r).security.get(r.me.actNo)));
        api.on("im-act/setSecurityQuestion", r -> {
            List<String[]> q = parse(r.data);
            if (q.isEmpty()) throw new ApiError("000001", "缺少参数 data");
            s(r).security.put(r.me.actNo, q);
            return null;
        });
        api.on("im-act/chkSecurityQuestion", r -> {
            List<String[]> q = s(r).security.get(r.me.actNo);
            Map<String, String> given = new HashMap<>();
            for (String[] g : parse(r.data)) given.put(g[0], g[2].trim());
            if (q == null || q.isEmpty()) throw new ApiError("000211", "未设置密保问题");
            for (String[] x : q) if (!x[2].trim().equals(given.get(x[0]))) throw new ApiError("000211", "密保答案错误");
            s(r).answered.add(r.me.actNo);
            return questions(q);
        });
        api.on("im-act/updMobileV", r -> {
            sms(r, r.need("ouid"), r.str("ovcode"), r.me.mobileNo);
            newMobile(r);
            r.store.codes.remove(r.str("ouid"));
            return null;
        });
        api.on("im-act/updMobileQ", r -> {
            if (!s(r).answered.contains(r.me.actNo)) throw new ApiError("000211", "请先回答密保问题");
            newMobile(r);
            s(r).answered.remove(r.me.actNo);
            return null;
        });
        api.on("im-act/queryID", r -> s(r).ids.get(r.me.actNo));
        api.on("im-act/updateID", r -> {
            boolean expire = r.bool("expire");
            s(r).ids.put(r.me.actNo, map("name", r.need("name"), "idType", r.str("idType", "ID"), "idNo", r.need("idNo"),
                    "issueOrg", r.str("issueOrg", ""), "expire", expire, "indate", expire ? r.need("indate") : null));
            return null;
        });
        api.on("im-act/updateVerifyMode", r -> {
            String mode = r.need("friendVerifyMode");
            if (!"A".equals(mode) && !"V".equals(mode) && !"Q".equals(mode)) throw new ApiError("000001", "验证方式错误");
            if (r.obj().has("questions")) {
                List<Map<String, Object>> out = new ArrayList<>();
                for (String[] q : parse(r.obj().get("questions")))
                    out.add(map("number", Integer.parseInt(q[0]), "question", q[1], "answerDigest", Store.md5(q[2])));
                ContactsApi.QUESTIONS.put(r.me, out);
            }
            r.me.friendVerifyMode = mode;
            return null;
        });
        api.on("app-svr/feedback/submit", r -> {
            s(r).feedback.add(map("actNo", r.me.actNo, "content", r.need("content"), "type", r.str("type", ""),
                    "refUrl", r.obj().get("refUrl"), "nickName", r.str("nickName", ""), "time", System.currentTimeMillis()));
            return null;
        });
    }

    /** [{number, question, answer}] from a JSON array */
    private static List<String[]> parse(JsonElement e) {
        List<String[]> out = new ArrayList<>();
        if (e == null || !e.isJsonArray()) return out;
        for (JsonElement x : (JsonArray) e) {
            if (!x.isJsonObject()) continue;
            JsonObject o = x.getAsJsonObject();
            out.add(new String[]{o.has("number") ? String.valueOf(o.get("number").getAsInt()) : String.valueOf(out.size() + 1),
                    o.has("question") ? o.get("question").getAsString() : "", o.has("answer") ? o.get("answer").getAsString() : ""});
        }
        return out;
    }

    /** the app's QuestionMOdel: questions without answers */
    private static Object questions(List<String[]> q) {
        List<Object> list = new ArrayList<>();
        if (q != null) for (String[] x : q) list.add(map("number", Integer.parseInt(x[0]), "question", x[1]));
        return map("questionList", list);
    }

    /** Checks an SMS code as CoreApi does: E99001 = ask for a new code, 000210 = wrong code. */
    private static void sms(Req r, String uuid, String code, String mobile) throws ApiError {
        String[] c = r.store.codes.get(uuid);
        if (c == null || !c[0].equals(mobile)) throw new ApiError("E99001", "请重新获取验证码");
        if (!c[1].equals(code)) throw new ApiError("000210", "验证码错误");
    }

    /** data.mobileNo with the code data.nvcode sent under data.nuid becomes the account's phone. */
    private static void newMobile(Req r) throws ApiError {
        String mobile = r.need("mobileNo");
        sms(r, r.need("nuid"), r.str("nvcode"), mobile);
        Account other = r.store.byMobile(mobile);
        if (other != null && other != r.me) throw new ApiError("000006", "手机号码已注册");
        r.store.codes.remove(r.str("nuid"));
        r.me.mobileNo = mobile;
    }
}
