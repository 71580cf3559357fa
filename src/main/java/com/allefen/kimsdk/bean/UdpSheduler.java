/*
 * Pairs one outgoing DatagramPacket with the numeric codes that describe how often to send it and
 * whether a reply is required, plus a timeout. It is a plain holder: the constructor and setters
 * store any int without checking it against the codes listed in the field comments.
 */
package com.allefen.kimsdk.bean;

import java.net.DatagramPacket;

public class UdpSheduler {
    /**
     * Holds the caller's packet reference, so changing that packet's buffer or address after
     * construction changes what gets sent.
     */
    private DatagramPacket datagramPacket;
    private int sendType;               // 1 只发送一次，2至少发送3次  3无限次发送，直到收到回复
    private int recType;                // 1只发送，不用接收 2发送后必须接收到响应
    private int timeout;

    public DatagramPacket getDatagramPacket() {
        return datagramPacket;
    }

    public void setDatagramPacket(DatagramPacket datagramPacket) {
        this.datagramPacket = datagramPacket;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public int getRecType() {
        return recType;
    }

    public void setRecType(int recType) {
        this.recType = recType;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public UdpSheduler(DatagramPacket datagramPacket, int sendType, int recType, int timeout) {
        this.datagramPacket = datagramPacket;
        this.sendType = sendType;
        this.recType = recType;
        this.timeout = timeout;
    }
}
