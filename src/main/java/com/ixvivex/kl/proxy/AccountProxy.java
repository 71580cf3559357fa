/*
 * Provides the base module's account interface from this app's data. Login state comes from a
 * stored preference flag, identity fields come from UserDataManager, and logout prompts and
 * profile navigation go to AppUtils and app screens. getDbPassword keeps a random database
 * password per account in preferences.
 */
package com.ixvivex.kl.proxy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.main.KlApplication;
import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.kl.personalhomepage.user.UserInformationActivity;
import com.ixvivex.kl.utils.AppUtils;
import com.ixvivex.kl.utils.Base64Utils;
import com.ixvivex.kl.utils.PreferenceUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.Account;

import java.util.UUID;

public class AccountProxy implements Account.Proxy {

    @Override
    public boolean isLogged() {
        // Reads the ISLOGIN preference through the application context; if the flag was never
        // written, the result is false.
        return PreferenceUtils.getPrefBoolean(getContext(), PreferenceModel.ISLOGIN, false);
    }

    @Override
    public long getActId() {
        return UserDataManager.getUserinfoModel().getActId();
    }

    @Override
    public String getActNo() {
        return UserDataManager.getActNo();
    }

    @Override
    public String getNickName() {
        return UserDataManager.getNickName();
    }

    @Override
    public String getAvatar() {
        return UserDataManager.getAvatarUrl();
    }

    @Override
    public String getDigest() {
        return UserDataManager.getUserinfoModel().getDigest();
    }

    @Override
    public void accountConflict() {
        // do nothing
    }

    @Override
    public void accountInvalid(String msg) {
        // do nothing
    }

    @Override
    public void logoutNotification(Activity activity, String msg, String autoJumpToPage) {
        AppUtils.logoutNotification(activity, msg, autoJumpToPage);
    }

    @Override
    public void toMyDetailsActivity(Context context, String actNo) {
        UserInformationActivity.start(context, actNo);
    }

    @Override
    public int getDefaultAvatar() {
        return R.drawable.default_avatar;
    }

    /**
     * The stored value lives under a key built from the current account number, for example
     * account "A1" uses key "dbPwd_A1", so each account number has its own password. The first
     * call for an account creates and saves a random value, and later calls decode and return that
     * same value.
     */
    @Override
    public String getDbPassword() {
        String key = "dbPwd_" + getActNo();
        String base64Pwd = PreferenceUtils.getPrefString(KlApplication.context, key, "");
        if(TextUtils.isEmpty(base64Pwd)){
            // For example, "ixvivex" (6 chars) plus a 36-char UUID gives 42 bytes, which Base64
            // encodes to 56 chars.
            String pwd = "ixvivex" + UUID.randomUUID().toString();
            base64Pwd = Base64Utils.encode(pwd.getBytes());
            PreferenceUtils.setPrefString(KlApplication.context, key, base64Pwd);
        }
        // The preference holds the Base64 of the password bytes; decoding it and building a String
        // with the platform charset gives back the original text.
        byte[] decodeBytes = Base64Utils.decode(base64Pwd);
        String pwd = new String(decodeBytes);
        return pwd;
    }

    private Context getContext(){
        return Utils.getApp().getApplicationContext();
    }

}
