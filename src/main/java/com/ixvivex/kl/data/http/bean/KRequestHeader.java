/*
 * Builds a fresh header map on every call for use with Retrofit. The uuid-and-token form puts the
 * token under actNo, and the uuid-only form puts an empty actNo; both tag appType. The remaining
 * forms carry only a uuid or only a window flag.
 */
package com.ixvivex.kl.data.http.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求头，通过Retrofit方法添加到网络请求
 */

public class KRequestHeader {

    public static Map<String, Object> getRequestHeader(String uuid) {
        Map<String, Object> header = new HashMap<>();
        header.put("uuid", uuid);
        header.put("actNo", "");
        header.put("appType", "KIM");
        return header;
    }

    public static Map<String, Object> getRequestHeader(String uuid,String token){
        Map<String, Object> header = new HashMap<>();
        header.put("uuid", uuid);
        header.put("actNo", token);
        header.put("appType","KIM");
        return header;

    }


    public static Map<String, Object> getRequestHeaderUuid(String uuid) {
        Map<String, Object> header = new HashMap<>();
        header.put("uuid", uuid);
        return header;
    }

    public static Map<String, Object> getRequestHeader(boolean b) {
        Map<String, Object> header = new HashMap<>();
        header.put("window", b);
        return header;
    }
}
