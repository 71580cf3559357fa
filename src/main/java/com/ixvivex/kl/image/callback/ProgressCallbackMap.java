/*
 * Process-wide registry from a string key to an ImageLoadCallback. Each accessor is synchronized
 * on the class and silently ignores a null or empty key.
 */
package com.ixvivex.kl.image.callback;

import java.util.concurrent.ConcurrentHashMap;

public final class ProgressCallbackMap {
    private static final ConcurrentHashMap<String, ImageLoadCallback> CALLBACK_MAP = new ConcurrentHashMap<>();

    private ProgressCallbackMap() {
    }

    public static synchronized void addCallBack(String key, ImageLoadCallback callback) {
        // Putting a second callback under an existing key replaces the first; a null callback is
        // dropped rather than stored.
        if (key != null && !key.isEmpty() && callback != null)
            CALLBACK_MAP.put(key, callback);
    }

    public static synchronized void removeCallBack(String key) {
        if (key != null && !key.isEmpty())
            CALLBACK_MAP.remove(key);
    }

    /**
     * Returns null both for an invalid key and for a key with no registered callback.
     */
    public static synchronized ImageLoadCallback getImageLoadCallback(String key) {
        if (key != null && !key.isEmpty())
            return CALLBACK_MAP.get(key);
        return null;
    }
}
