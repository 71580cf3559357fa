/*
 * Declares the package-private call-launch hook that KimAvInside implements.
 */
package com.allefen.kimsdk.kimavd;

import android.content.Context;

public abstract class KimAvdMethod {

    abstract void callViOAi(Context context, String localId, String remoteId, int type, KimMessageCallBack kimMessageCallBack);

}
