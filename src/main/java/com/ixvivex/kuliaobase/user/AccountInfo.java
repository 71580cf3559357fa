package com.ixvivex.kuliaobase.user;

/**
 * 上次登录的账号信息（登录方式 1 = 手机号）
 */
public class AccountInfo {
    private int loginType;
    private String mobileNo;

    public AccountInfo(int loginType, String mobileNo) {
        this.loginType = loginType;
        this.mobileNo = mobileNo;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getMobileNo() {
        return mobileNo;
    }
}
