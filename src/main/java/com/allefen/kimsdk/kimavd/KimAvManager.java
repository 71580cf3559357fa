/*
 * Lazily created shared instance that gives public callers the package-private callViOAi flow of
 * KimAvInside.
 */
package com.allefen.kimsdk.kimavd;

import android.content.Context;

public class KimAvManager extends KimAvInside {

    private static KimAvManager instance;

    public static KimAvManager getInstance() {
        if (instance == null) {
            instance = new KimAvManager();
        }
        return instance;

    }

    /**
     * Passes every argument through unchanged.
     */
    public void getConnectViOAi(Context context, String localId, String remoteId, int type, KimMessageCallBack kimMessageCallBack) {
        callViOAi(context, localId, remoteId, type,kimMessageCallBack);
    }

}
