/*
 * Receives one boolean answer from KimAvInside.callViOAi per call attempt.
 */
package com.allefen.kimsdk.kimavd;

public interface KimMessageCallBack {
    void onResutl(boolean result);
}
