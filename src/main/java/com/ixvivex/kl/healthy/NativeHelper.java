/*
 * Loads native library klshoes at class initialization and exposes two static native methods
 * returning float arrays.
 */
package com.ixvivex.kl.healthy;

public class NativeHelper {
    static {
        System.loadLibrary("klshoes");
    }

    public static native float[] smartDataNew_b(int height, int weight, int time, int start_x, int swing, byte[] b);
    public static native float[] smartDataNew(int height, int weight, int time, int start_x, int swing, String str);

}
