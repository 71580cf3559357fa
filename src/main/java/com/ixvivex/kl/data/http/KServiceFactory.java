/*
 * Base for this app's Retrofit service factories; it returns a null base URL and adds no
 * interceptors.
 */
package com.ixvivex.kl.data.http;

import com.ixvivex.kuliaobase.data.http.BaseServiceFactory;

import okhttp3.Interceptor;

public class KServiceFactory extends BaseServiceFactory {

    @Override
    public String baseUrl() {
        return null;
    }

    @Override
    public Interceptor[] addInterceptor() {
        return new Interceptor[0];
    }
}
