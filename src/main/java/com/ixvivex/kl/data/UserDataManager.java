/*
 * Facade over UserDefault for the saved login account and the current user's profile, which is
 * stored as one JSON string. Readers parse that string with fastjson into a UserInfo on every
 * call, and an empty string yields a blank UserInfo instead of null. Updates parse it into a
 * JSONObject, overwrite keys, and write the whole string back through setUserinfo.
 */
package com.ixvivex.kl.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.StringUtils;
import com.ixvivex.kl.personalhomepage.model.UserInfo;
import com.ixvivex.kl.personalhomepage.model.UserUpdateModel;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kuliaobase.user.AccountInfo;
import com.ixvivex.kuliaobase.user.UserDefault;

public class UserDataManager {
    /**
     * 登录账号信息
     * @param loginType
     * @param mobileNo
     */
    public static void saveLoginAccountInfo(int loginType, @NonNull String mobileNo) {
        UserDefault.saveLoginAccountInfo(loginType, mobileNo);
    }

    /**
     * Marked nullable, so callers must handle the case of no saved account.
     */
    @Nullable
    public static AccountInfo getLastLoginAccountInfo() {
        return UserDefault.getAccountInfo();
    }

    public static String getUserinfo() {
        return  UserDefault.getUserInfo();
    }

    public static UserInfo getUserinfoModel() {
        String string = getUserinfo();
        // No stored profile gives a blank UserInfo, which keeps the field getters below from
        // dereferencing null.
        if (StringUtils.isEmpty(string)) {

            return new UserInfo();
        }
        return JSONObject.parseObject(string,UserInfo.class) ;
    }

    public static void setUserinfo(String userinfo) {
        LogUtils.i(userinfo);
        UserDefault.setUserInfo(userinfo);
    }

    /**
     * Copies nine profile fields from updateModel onto the stored JSON; keys it does not name are
     * kept as they were.
     */
    public static void UpdateUserinfo(UserUpdateModel updateModel){
        JSONObject jsonObj= JSONObject.parseObject(getUserinfo());
        // If the update is null or no profile parses, nothing is written.
        if(updateModel ==null || jsonObj==null)
            return;
        jsonObj.put("actNo",updateModel.getActNo());
        jsonObj.put("nickName",updateModel.getNickName());
        jsonObj.put("avatarUrl",updateModel.getAvatarUrl());
        jsonObj.put("digest",updateModel.getDigest());
        jsonObj.put("signature",updateModel.getSignature());
        jsonObj.put("sex",updateModel.getSex());
        jsonObj.put("birthdate",updateModel.getBirthdate());
        jsonObj.put("occupation",updateModel.getOccupation());
        jsonObj.put("residentCity",updateModel.getResidentCity());
        setUserinfo(jsonObj.toString());
    }

    /**
     * Sets one key on the stored profile, e.g. UpdateUserinfo("nickName", "Tom") changes only
     * nickName and writes the rest back unchanged.
     */
    public static void UpdateUserinfo(String key,Object string){
        JSONObject jsonObj= JSONObject.parseObject(getUserinfo());
        if(jsonObj==null)
            return;
        jsonObj.put(key,string);
        setUserinfo(jsonObj.toString());
    }

    public static String getActNo(){
        UserInfo model=getUserinfoModel();
        // logged out, the model is an empty UserInfo (never null): "" too (an upload header may not be null)
        if(model==null || model.getActNo()==null)
            return "";
        return model.getActNo();
    }

    /**
     * Supplies the prefix of the PreferenceTools list key, so the saved list follows the current
     * account.
     */
    public static long getActId(){
        UserInfo model=getUserinfoModel();
        if(model==null)
            return 0;
        return model.getActId();
    }

    public static String getNickName(){
        UserInfo model=getUserinfoModel();
        if(model==null)
            return "";
        // Unlike getActNo, the field is returned as is, so it can be null when the profile lacks a
        // nickname; getToken and getAvatarUrl behave the same way.
        return model.getNickName();
    }

    public static String getToken(){
        UserInfo model=getUserinfoModel();
        if(model==null)
            return "";
        return model.getToken();
    }

    public static String getAvatarUrl(){
        UserInfo model=getUserinfoModel();
        if(model==null)
            return "";
        return model.getAvatarUrl();
    }
}
