/*
 * Holds the request payload as a map assembled by a nested Builder. put adds entries to the
 * builder's map, setData swaps in the caller's own map, and build hands that same map to the body
 * without copying it.
 */
package com.ixvivex.kl.data.http.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求体，将要发送到服务器的数据
 */

public class KDataBody {

    public Map<String, Object> data;

    private KDataBody(Builder builder) {
        this.data = builder.body;
    }

    public static class Builder {

        private Map<String, Object> body = new HashMap<>();

        public Builder put(String key, Object value) {
            body.put(key, value);
            return this;
        }

        public Builder setData(Map<String, Object> map) {
            this.body = map;
            return this;
        }

        public KDataBody build() {
            return new KDataBody(this);
        }
    }
}
