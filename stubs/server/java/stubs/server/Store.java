/*
 * Stand-in server for tests and runs (not the product's server): the in-memory state shared by every
 * stand-in handler and the IM server. All access holds the Store.class lock (Api and ImServer take it).
 */
package stubs.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import overpass.msgmanger.msg.ImMsg;

public class Store {
    private static Store s = new Store();
    public static final SecureRandom RND = new SecureRandom();

    public static synchronized Store get() { return s; }

    /** Drops all state (tests). */
    public static void reset() { synchronized (Store.class) { s = new Store(); } }

    public static class Account {
        public long actId;
        public String actNo, mobileNo = "", pwdMd5, nickName = "", avatarUrl = "", signature = "", sex = "",
                birthdate = "", occupation = "", residentCity = "", friendVerifyMode = "V", referrer = "";
        /** The current token; null once logged out. Requests signed with another token get 403. */
        public String token;
        /** Non-null: the account is forbidden, requests get 401 with this text. */
        public String forbidden;
        /** A legacy account: apply/randomCode answers migration=true until im-act/addition. */
        public boolean legacy;
        public final Map<String, Friend> friends = new LinkedHashMap<>();
        public final Map<Long, String> friendGroups = new LinkedHashMap<>();

        public String digest() { return md5(nickName + "\n" + avatarUrl + "\n" + signature); }

        /** The fields of the app's UserInfo. */
        public Map<String, Object> info() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("actId", actId);
            m.put("actNo", actNo);
            m.put("nickName", nickName);
            m.put("avatarUrl", avatarUrl);
            m.put("digest", digest());
            m.put("signature", signature);
            m.put("sex", sex);
            m.put("birthdate", birthdate);
            m.put("occupation", occupation);
            m.put("residentCity", residentCity);
            m.put("mobileNo", mobileNo);
            m.put("friendVerifyMode", friendVerifyMode);
            return m;
        }
    }

    public static class Friend {
        public String actNo, remarkName = "";
        public long groupNo;
        public boolean isBlacklist, maskingDynamic, noticeFlag = true;
    }

    public static class Group {
        public String chatGroupNo, chatGroupName = "", avatarUrl = "", profession = "", keyWord = "", applyLimit = "ANY",
                description = "", location = "", city = "";
        public boolean isPublic = true;
        public double lat, lng;
        /** by actNo, in joining order */
        public final Map<String, Member> members = new LinkedHashMap<>();

        /** The fields of the app's GroupInfoModel. */
        public Map<String, Object> info(Account me) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("chatGroupNo", chatGroupNo);
            m.put("chatGroupName", chatGroupName);
            m.put("avatarUrl", avatarUrl);
            m.put("profession", profession);
            m.put("keyWord", keyWord);
            m.put("applyLimit", applyLimit);
            m.put("description", description);
            m.put("location", location);
            m.put("city", city);
            m.put("isPublic", isPublic);
            m.put("lat", lat);
            m.put("lng", lng);
            Member mine = me == null ? null : members.get(me.actNo);
            m.put("noticeFlag", mine == null || mine.noticeFlag);
            return m;
        }

        /** GroupAndMemberInfoModel: the info plus the members. */
        public Map<String, Object> withMembers(Account me) {
            Map<String, Object> m = info(me);
            List<Object> list = new ArrayList<>();
            for (Member x : members.values()) list.add(x.info());
            m.put("members", list);
            return m;
        }
    }

    public static class Member {
        public String actNo, role = "MEMBER", remarkName = "";
        public boolean noticeFlag = true;

        public Map<String, Object> info() {
            Account a = get().account(actNo);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("actId", a == null ? 0 : a.actId);
            m.put("actNo", actNo);
            m.put("nickName", a == null ? "" : a.nickName);
            m.put("remarkName", remarkName);
            m.put("avatarUrl", a == null ? "" : a.avatarUrl);
            m.put("digest", a == null ? "" : a.digest());
            m.put("role", role);
            return m;
        }
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    /** SMS codes by uuid: {mobileNo, code, "1" once checked} */
    public final Map<String, String[]> codes = new HashMap<>();
    /** the last SMS code sent to each phone (tests read it) */
    public final Map<String, String> lastSms = new HashMap<>();
    /** one-time login salts by uuid: {actNo, randomCode} */
    public final Map<String, String[]> randoms = new HashMap<>();
    /** uploaded files by fileId: {name, bytes} */
    public final Map<String, Object[]> files = new HashMap<>();
    public final KeyPair rsa;
    /** IM: undelivered messages per receiver by msg_id, and every relayed message (history) */
    public final Map<Long, TreeMap<Long, ImMsg.MsgEntity>> inbox = new HashMap<>();
    public final List<ImMsg.MsgEntity> history = new ArrayList<>();
    /** What the version check answers (a test sets a newer one); null: this build is the latest. */
    public Map<String, Object> version;
    public long nextActId = 10001, nextGroupNo = 1, nextMsgId = 1;
    private long nextChatGroup = 100001;

    private Store() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            rsa = g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Account account(String actNo) { return actNo == null ? null : accounts.get(actNo); }

    public Account byId(long actId) {
        for (Account a : accounts.values()) if (a.actId == actId) return a;
        return null;
    }

    public Account byMobile(String mobileNo) {
        if (mobileNo == null || mobileNo.isEmpty()) return null;
        for (Account a : accounts.values()) if (mobileNo.equals(a.mobileNo)) return a;
        return null;
    }

    /** An account by its number or its phone number. */
    public Account find(String actNoOrMobile) {
        Account a = account(actNoOrMobile);
        return a != null ? a : byMobile(actNoOrMobile);
    }

    /** A new account with the password stored as the app proves it: MD5(actNo + password). */
    public Account addAccount(String mobileNo, String password, String nickName) {
        Account a = new Account();
        a.actId = nextActId++;
        a.actNo = String.valueOf(a.actId + 7000000);
        a.mobileNo = mobileNo == null ? "" : mobileNo;
        a.pwdMd5 = md5(a.actNo + password);
        a.nickName = nickName == null ? "" : nickName;
        a.friendGroups.put(0L, "我的好友"); // the app's default group is number 0
        accounts.put(a.actNo, a);
        return a;
    }

    public Group addGroup(String name, Account master, Account... others) {
        Group g = new Group();
        g.chatGroupNo = String.valueOf(nextChatGroup++);
        g.chatGroupName = name;
        addMember(g, master).role = "MASTER";
        for (Account o : others) addMember(g, o);
        groups.put(g.chatGroupNo, g);
        return g;
    }

    public Member addMember(Group g, Account a) {
        Member m = new Member();
        m.actNo = a.actNo;
        g.members.put(a.actNo, m);
        return m;
    }

    /** Sends an SMS code (printed, kept for tests); returns its uuid. */
    public String sendSms(String mobileNo) {
        String uuid = uuid(), code = String.format("%06d", RND.nextInt(1000000));
        codes.put(uuid, new String[]{mobileNo, code, ""});
        lastSms.put(mobileNo, code);
        System.out.println("stand-in SMS to " + mobileNo + ": " + code);
        return uuid;
    }

    public String smsCode(String mobileNo) { return lastSms.get(mobileNo); }

    public static String uuid() { return UUID.randomUUID().toString().replace("-", ""); }

    public static String md5(String s) { return md5(s.getBytes(StandardCharsets.UTF_8)); }

    public static String md5(byte[] b) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
