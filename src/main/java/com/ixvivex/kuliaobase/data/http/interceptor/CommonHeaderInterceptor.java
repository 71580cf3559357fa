package com.ixvivex.kuliaobase.data.http.interceptor;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvivex.kuliaobase.user.UserDefault;
import com.ixvivex.kuliaobase.utils.AppUtils;
import com.ixvivex.kuliaobase.utils.Utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * 公共请求头：appType、appVer、verNo；存有用户信息（登录应答一到即存，早于 IM 登录）时加 actNo 与 digest = md5("KIM" + token)。
 * 请求上已有的同名头（@HeaderMap）保持不变。
 */
public class CommonHeaderInterceptor implements Interceptor {

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        add(request, builder, "appType", "KIM");
        add(request, builder, "appVer", "AD");
        add(request, builder, "verNo", AppUtils.getVersionName());
        String userInfo = UserDefault.getUserInfo();
        if (!TextUtils.isEmpty(userInfo)) {
            JsonObject user = new JsonParser().parse(userInfo).getAsJsonObject();
            add(request, builder, "actNo", string(user.get("actNo")));
            String token = string(user.get("token"));
            if (token != null) {
                add(request, builder, "digest", Utils.md5("KIM" + token));
            }
        }
        return chain.proceed(builder.build());
    }

    private static String string(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static void add(Request request, Request.Builder builder, String name, String value) {
        if (value != null && request.header(name) == null) {
            builder.header(name, value);
        }
    }
}
