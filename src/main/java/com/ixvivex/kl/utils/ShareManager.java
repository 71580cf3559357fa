/*
 * Holds one process-wide SharedPreferences wrapper that stores the account number received through
 * a share and builds the outgoing share link. getShareUrl reads the current account from
 * UserDataManager each call. saveSharedActNo and getSharedActNo read and write a single key in the
 * private "share_info" preferences file.
 */
package com.ixvivex.kl.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.main.KlApplication;

import java.net.MalformedURLException;
import java.net.URL;

public final class ShareManager {

    private static final String KEY_SHARED_ACTNO = "shareActNo";

    private SharedPreferences preferences;

    private ShareManager() {
        // Needs KlApplication's context to exist already, so the first getInstance call must come
        // after the application is created.
        preferences = KlApplication.getContext().getSharedPreferences("share_info", Context.MODE_PRIVATE);
    }

    public static ShareManager getInstance() {
        // The holder class is initialized on first access, so the instance and its preferences are
        // created lazily, and class initialization makes this single creation thread-safe.
        return SingleBuild.MANAGER;
    }

    private static final class SingleBuild {
        private static final ShareManager MANAGER = new ShareManager();
    }

    public String getShareUrl() {
        String shareUrl = "";
        try {
            URL url = new URL("http://share.example/get/");
            // getPort gives -1 when the URL has no explicit port, so the port part is left out;
            // port 8080 would give ":8080".
            String port = url.getPort() == -1 ? "" : ":" + url.getPort();
            // Keeps only protocol, host and port from the fixed URL, drops its path, and appends
            // the current account number as actNo.
            shareUrl = url.getProtocol() + "://" + url.getHost() + port
                    + "/?actNo=" + UserDataManager.getActNo();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // On a malformed URL the exception is only printed and an empty string comes back.
        return shareUrl;
    }

    public void saveSharedActNo(String actNo) {
        // apply writes to disk asynchronously; the in-memory value is readable at once.
        preferences.edit().putString(KEY_SHARED_ACTNO, actNo).apply();
    }

    public String getSharedActNo() {
        // Returns an empty string when nothing has been saved.
        return preferences.getString(KEY_SHARED_ACTNO, "");
    }
}
