/*
 * Enumerates file modules, each pairing a string value with the number of days its files are kept;
 * zero means kept forever, and only IM_CHAT expires, after one day.
 */
package com.ixvivex.kuliaobase.data.http.livedata.entity;

public enum FileModule {
    IM_AVATAR("im-avatar", 0),
    IM_GROUP("im-group", 0),
    IM_CHAT("im-chat", 1),
    IM_DYNAMIC("im-dynamic", 0),
    IM_EXP("im-exp", 0),
    FIND_MATE("find-mate", 0),
    HEALTH_SHOES("health-shoes", 0),
    APP_LOG("app-log", 0)
    ;
    private String value;
    //该模块的文件保留天数 0 则永久保留
    private int expireDay;

    FileModule(String value, int expireDay){
        this.value = value;
        this.expireDay = expireDay;
    }

    public int getExpireDay(){
        return expireDay;
    }

    public String getValue(){
        return value;
    }
}
