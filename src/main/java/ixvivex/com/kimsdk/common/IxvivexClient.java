/*
 * Holds one process-wide Application set by init; the getter returns null until init runs, and a
 * later init replaces it.
 */
package ixvivex.com.kimsdk.common;

import android.app.Application;

public class IxvivexClient {
    private static Application mApplicationContext;
    public static void init(Application applicationContext){
        mApplicationContext = applicationContext;
    }

    public IxvivexClient() {
    }

    public static Application getmApplicationContext() {
        return mApplicationContext;
    }
}
