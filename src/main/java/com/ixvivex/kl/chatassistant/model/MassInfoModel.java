package com.ixvivex.kl.chatassistant.model;

/**
 * One sent batch message ("群助手" record), kept by PreferenceTools as a Gson list. The ids and
 * names are comma-joined strings in the same order; the date is the creation time in ms.
 */
public class MassInfoModel {
    private String msg;
    private String userIdStr;
    private String userNameStr;
    private long date;

    public MassInfoModel(String msg, String userIdStr, String userNameStr) {
        this.msg = msg;
        this.userIdStr = userIdStr;
        this.userNameStr = userNameStr;
        this.date = System.currentTimeMillis();
    }

    public String getMsg() {
        return msg;
    }

    public long getDate() {
        return date;
    }

    public String getUserNameStr() {
        return userNameStr;
    }

    public String[] getUserIdArr() {
        return userIdStr == null ? null : userIdStr.split(",");
    }

    public String[] getUserNameArr() {
        return userNameStr == null ? null : userNameStr.split(",");
    }
}
