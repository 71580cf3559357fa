/*
 * Carries one video frame: its raw bytes, capture timestamp, frame number, and the rotation and
 * mirroring to apply. The shorter constructor keeps the defaults of a 270-degree rotation with
 * left-right mirroring; the longer one replaces both. recTamp and playTemp are not set by either
 * constructor, so they stay 0 until their setters are called.
 */
package com.allefen.kimsdk.bean;

public class VideoData {
    private int framenum;

    /**
     * 顺时针旋转角度:0, 90, 180, 270
     */
    private int angle = 270;
    /**
     * 镜像翻转:0 不镜像, 1 左右镜像
     */
    private int mirror = 1;
    private long timestamp;
    /**
     * Stored by reference, not copied, so the producer must not reuse this buffer while the frame
     * is still in use.
     */
    private byte[] data;
    /**
     * No constructor sets this; it stays 0 until setRecTamp is called.
     */
    private long recTamp;
    private long playTemp;


    public VideoData(byte[] data, long timestamp, int framenum) {
        this.data = data;
        this.timestamp = timestamp;
        this.framenum = framenum;
    }

    /**
     * Stores angle and mirror without checking them, so values outside 0/90/180/270 and 0/1 pass
     * through unchanged.
     */
    public VideoData(byte[] data, long timestamp, int framenum, int angle, int mirror) {
        this.data = data;
        this.timestamp = timestamp;
        this.framenum = framenum;
        this.angle = angle;
        this.mirror = mirror;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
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

    public long getRecTamp() {
        return recTamp;
    }

    public void setRecTamp(long recTamp) {
        this.recTamp = recTamp;
    }

    public long getPlayTemp() {
        return playTemp;
    }

    public void setPlayTemp(long playTemp) {
        this.playTemp = playTemp;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public int getMirror() {
        return mirror;
    }

    public void setMirror(int mirror) {
        this.mirror = mirror;
    }
}
