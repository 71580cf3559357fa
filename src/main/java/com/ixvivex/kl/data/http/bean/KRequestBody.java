package com.ixvivex.kl.data.http.bean;

import com.ixvivex.kuliaobase.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class KRequestBody {

    /**
     * 把通用参数写到这里
     */
    public static Map<String, Object> getRequestBody() {
        Map<String, Object> body = new HashMap<>();
        body = putMap(body);
        return body;
    }

    public static Map<String, Object> getRequestBody(Map<String, Object> body) {
        if (body == null) {
            body = new HashMap<>();
        }
        // The passed map is changed in place and returned, so the caller's map and the result are
        // one object.
        body = putMap(body);
        return body;
    }

    /**
     * Writes the deviceType, deviceNo and deviceOs keys every time, overwriting any existing
     * values.
     */
    public static Map<String, Object> putMap(Map<String, Object> body) {
        body.put("deviceType", AppUtils.getSystemModel()); //手机型号
        body.put("deviceNo", AppUtils.compatDeviceId()); //手机唯一标识
        // deviceMac is added only when the address is non-empty and at most 65 characters; each
        // check fetches the address again.
        if (!AppUtils.getLocalMacAddr().equals("") && AppUtils.getLocalMacAddr().length() <= 65) {
            body.put("deviceMac", AppUtils.getLocalMacAddr()); //mac地址
        }
        body.put("deviceOs", AppUtils.getVersion()); //系统版本
        return body;
    }
}
