/*
 * Stand-in server for tests and runs (not the product's server): the HTTP endpoints the IM SDK calls
 * through the app's ImsdkProxy (person and group look-ups, friend add/delete), plus the group look-up by
 * number of the QR scan.
 */
package stubs.server;

import java.util.Map;

import stubs.server.Api.ApiError;
import stubs.server.Api.Req;
import stubs.server.Store.Account;
import stubs.server.Store.Friend;
import stubs.server.Store.Group;

public class ImApi {

    public static void register(Api api) {
        api.on("im-act/queryPerson", r -> {
            Account a = account(r, r.need("actNo"));
            Map<String, Object> m = a.info();
            Friend f = r.me.friends.get(a.actNo);
            m.put("markName", f == null ? "" : f.remarkName);
            return m;
        });
        api.on("im-chat/group/query", r -> group(r).withMembers(r.me));
        api.on("im-chat/group/queryByNo", r -> group(r).info(r.me));
        api.on("im-chat/friend/add", r -> {
            Account a = account(r, r.need("friendActNo"));
            Friend f = r.me.friends.computeIfAbsent(a.actNo, k -> new Friend());
            f.actNo = a.actNo;
            f.groupNo = r.me.friendGroups.containsKey(r.lng("groupNo")) ? r.lng("groupNo") : r.me.friendGroups.keySet().stream().findFirst().orElse(0L);
            f.isBlacklist = r.bool("isBlacklist");
            f.maskingDynamic = r.bool("maskingDynamic");
            f.remarkName = r.str("remarkName", f.remarkName);
            return null;
        });
        api.on("im-chat/friend/delete", r -> {
            r.me.friends.remove(r.need("friendActNo"));
            return null;
        });
    }

    static Account account(Req r, String actNo) throws ApiError {
        Account a = r.store.account(actNo);
        if (a == null) throw new ApiError("000101", "用户不存在");
        return a;
    }

    static Group group(Req r) throws ApiError {
        Group g = r.store.groups.get(r.need("chatGroupNo"));
        if (g == null) throw new ApiError("001102", "群不存在");
        return g;
    }
}
