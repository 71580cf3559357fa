/*
 * Stand-in server for tests and runs (not the product's server): start, registration, login, logout,
 * password and legacy-account (compat) endpoints, the version check, the user agreement page and the file server.
 * Password rules as the app computes them: the account keeps MD5(actNo + password); a login or check sends
 * md5(MD5(actNo + password) + randomCode) with the uuid of apply/randomCode; registration sends
 * RSA(tk, password), compat and password change RSA(tk, MD5(actNo + password)).
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import stubs.server.Api.ApiError;
import stubs.server.Api.Req;
import stubs.server.Store.Account;

public class CoreApi {

    public static void register(Api api) {
        api.open("apply/registerCode", CoreApi::registerCode);
        api.open("apply/verifyCode", CoreApi::verifyCode);
        api.open("apply/chkRegisterCode", r -> checkCode(r, r.str("regCode")));
        api.open("apply/chkVerifyCode", r -> checkCode(r, r.str("verifyCode")));
        api.open("apply/publicTK", r -> map("tk", Base64.getEncoder().encodeToString(r.store.rsa.getPublic().getEncoded())));
        api.open("apply/randomCode", CoreApi::randomCode);
        api.open("im-act/register", CoreApi::registerAccount);
        api.open("im-act/login", CoreApi::login);
        api.open("im-act/addition", CoreApi::addition);
        api.open("im-act/logout", r -> {
            if (r.me != null) r.me.token = null;
            return null;
        });
        api.on("im-act/passwd/verify", r -> {
            checkPassword(r, r.me);
            return null;
        });
        api.on("im-act/passwd/update", r -> {
            checkPassword(r, r.me);
            r.me.pwdMd5 = rsa(r, r.need("newPasswd"));
            return null;
        });
        api.open("get/Ver", CoreApi::version);
        api.open("app-svr/version/query", CoreApi::version);
        api.open("doc/agreement.html", r -> new Api.Raw("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body><h1>用户协议</h1><p>使用本应用即表示你同意本协议。</p></body></html>".getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8"));
        api.open("fs/put", r -> upload(r).get(0));
        api.open("fs/puts", CoreApi::upload);
        api.open("fs/get", CoreApi::file);
        api.open("thumbnail", CoreApi::file);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Object registerCode(Req r) throws ApiError {
        String mobile = r.need("mobileNo");
        if (r.store.byMobile(mobile) != null) throw new ApiError("000006", "手机号码已注册");
        String uuid = r.store.sendSms(mobile);
        return map("uuid", uuid, "registerCodeDigest", Store.md5(uuid + r.store.smsCode(mobile)));
    }

    private static Object verifyCode(Req r) throws ApiError {
        String mobile = r.str("mobileNo", r.me == null ? null : r.me.mobileNo);
        if (mobile == null || mobile.isEmpty()) throw new ApiError("000001", "缺少参数 mobileNo");
        String uuid = r.store.sendSms(mobile);
        return map("uuid", uuid, "message", "验证码已发送", "registerCodeDigest", Store.md5(uuid + r.store.smsCode(mobile)));
    }

    /** The SMS code sent with the uuid header; E99001 = ask for a new code, 000210 = wrong code. */
    private static String[] code(Req r, String uuid, String code, String mobile) throws ApiError {
        String[] c = uuid == null ? null : r.store.codes.get(uuid);
        if (c == null || (mobile != null && !mobile.isEmpty() && !mobile.equals(c[0]))) throw new ApiError("E99001", "请重新获取验证码");
        if (!c[1].equals(code)) throw new ApiError("000210", "验证码错误");
        return c;
    }

    private static Object checkCode(Req r, String code) throws ApiError {
        code(r, r.h("uuid"), code, r.str("mobileNo"))[2] = "1";
        return map("uuid", r.h("uuid"));
    }

    private static Object randomCode(Req r) {
        Account a = r.store.find(r.str("actNo", r.h("actNo")));
        if (a == null) a = r.store.byMobile(r.str("mobileNo"));
        if (a == null) a = r.me;
        String uuid = Store.uuid(), random = Store.uuid().substring(0, 8);
        String actNo = a != null ? a.actNo : r.str("actNo", r.h("actNo"));
        r.store.randoms.put(uuid, new String[]{actNo, random});
        return map("randomCode", random, "actNo", actNo, "uuid", uuid, "migration", a != null && a.legacy);
    }

    /** Checks data.passwd (or oldPasswd) against the one-time randomCode of the uuid (header uuid, or ruid). */
    private static void checkPassword(Req r, Account a) throws ApiError {
        String ruid = r.str("ruid"), uuid = ruid != null ? ruid : r.h("uuid");
        String[] rc = uuid == null ? null : r.store.randoms.remove(uuid);
        if (rc == null) throw new ApiError("000103", "请重新获取随机码");
        String proof = r.str(ruid != null ? "oldPasswd" : "passwd");
        if (a == null || !Store.md5(a.pwdMd5 + rc[1]).equals(proof)) throw new ApiError("000102", "账号或密码错误");
    }

    private static String rsa(Req r, String base64) throws ApiError {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, r.store.rsa.getPrivate());
            return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new ApiError("000104", "密码解密失败");
        }
    }

    private static void profile(Req r, Account a) {
        a.nickName = r.str("nickName", a.nickName);
        a.sex = r.str("sex", a.sex);
        a.birthdate = r.str("birthdate", a.birthdate);
        a.residentCity = r.str("residentCity", a.residentCity);
        a.occupation = r.str("occupation", a.occupation);
        a.mobileNo = r.str("mobileNo", a.mobileNo);
    }

    private static Object registerAccount(Req r) throws ApiError {
        String mobile = r.need("mobileNo");
        String[] c = code(r, r.h("uuid"), r.str("registerCode"), mobile);
        if (r.store.byMobile(mobile) != null) throw new ApiError("000006", "手机号码已注册");
        String password = rsa(r, r.need("passwd"));
        r.store.codes.remove(r.h("uuid"));
        Account a = r.store.addAccount(c[0], password, r.need("nickName"));
        profile(r, a);
        a.referrer = r.str("referrer", "");
        return map("actNo", a.actNo);
    }

    /** Legacy account: binds the phone, sets the new password and profile (headers uuid of the SMS code, actNo). */
    private static Object addition(Req r) throws ApiError {
        Account a = r.store.account(r.h("actNo"));
        String mobile = r.need("mobileNo");
        code(r, r.h("uuid"), r.str("registerCode"), mobile);
        checkPassword(r, a);
        Account other = r.store.byMobile(mobile);
        if (other != null && other != a) throw new ApiError("000006", "手机号码已注册");
        a.pwdMd5 = rsa(r, r.need("passwd"));
        r.store.codes.remove(r.h("uuid"));
        profile(r, a);
        a.legacy = false;
        return map("actNo", a.actNo);
    }

    /** Headers uuid (of apply/randomCode) and actNo (else the account of the uuid); data.passwd. */
    private static Object login(Req r) throws ApiError {
        String[] rc = r.h("uuid") == null ? null : r.store.randoms.get(r.h("uuid"));
        String actNo = r.h("actNo");
        Account a = r.store.find(actNo == null || actNo.isEmpty() ? (rc == null ? r.str("actNo") : rc[0]) : actNo);
        if (a == null) a = r.store.byMobile(r.str("mobileNo"));
        checkPassword(r, a);
        if (a.forbidden != null) throw new ApiError(401, a.forbidden);
        a.token = Store.uuid();
        r.token = a.token;
        Map<String, Object> m = a.info();
        m.put("token", a.token);
        return m;
    }

    private static Object version(Req r) {
        if (r.store.version != null) return r.store.version;
        return map("needUpdate", false, "forceUpdate", false, "versionName", "0.3.9", "versionNo", 81,
                "versionUrl", "", "updateDesc", "", "digest", "", "size", 0);
    }

    private static List<Object> upload(Req r) throws ApiError {
        List<Object> out = new ArrayList<>();
        for (Object[] f : r.files()) {
            byte[] b = (byte[]) f[1];
            String id = fileId((String) f[0]);
            r.store.files.put(id, f);
            out.add(map("fileId", id, "fileSize", b.length, "fileDigest", Store.md5(b)));
        }
        if (out.isEmpty()) throw new ApiError("000001", "没有文件");
        return out;
    }

    /**
     * A new file id in the storage-name form the app checks before a download (StorageNameUtil): 4
     * characters, a tag, yyyyMMddHHmmss + 8 hex digits (address) + a counter, one suffix.
     */
    public static String fileId(String name) {
        String ext = name == null ? "" : name.substring(name.lastIndexOf('.') + 1).replaceAll("[^A-Za-z0-9]", "");
        return "im01a" + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + "7F000001"
                + Store.uuid().substring(0, 8) + "." + (ext.isEmpty() ? "dat" : ext);
    }

    private static Object file(Req r) throws ApiError {
        Object[] f = r.store.files.get(r.str("fileId"));
        if (f == null) throw new ApiError(404, "文件不存在");
        return new Api.Raw((byte[]) f[1], "application/octet-stream");
    }
}
