// Stand-in for AndroidVideoCache (com.danikula.videocache): extra request headers per URL.
package com.danikula.videocache.headers;

import java.util.Map;

public interface HeaderInjector {
    Map<String, String> addHeaders(String url);
}
