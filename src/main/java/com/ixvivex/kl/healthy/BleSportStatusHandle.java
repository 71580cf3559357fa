/*
 * Relays each status int given to statusHandler to the one listener last set; calling
 * statusHandler before setSportStatusListener throws NullPointerException.
 */
package com.ixvivex.kl.healthy;

public class BleSportStatusHandle {
    private BleSportStatusListener bleSportStatusListener;

    public void setSportStatusListener(BleSportStatusListener bleSportStatusListener) {
        this.bleSportStatusListener = bleSportStatusListener;
    }

    public void statusHandler(int status) {
        bleSportStatusListener.status(status);
    }
}
