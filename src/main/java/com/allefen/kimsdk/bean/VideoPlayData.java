/*
 * Holds one frame after decoding, as a Bitmap, with its timestamp and frame number. Unlike
 * VideoData, it has no rotation or mirror fields.
 */
package com.allefen.kimsdk.bean;

import android.graphics.Bitmap;

public class VideoPlayData {
    private int framenum;
    private long timestamp;
    private Bitmap data;

    /**
     * Keeps the Bitmap reference as given; it never copies or recycles the bitmap.
     */
    public VideoPlayData(Bitmap data,long timestamp, int framenum) {
        this.data = data;
        this.timestamp = timestamp;
        this.framenum = framenum;
    }

    public Bitmap getData() {
        return data;
    }

    public void setData(Bitmap data) {
        this.data = data;
    }

    public int getFramenum() {
        return framenum;
    }

    public void setFramenum(int framenum) {
        this.framenum = framenum;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
