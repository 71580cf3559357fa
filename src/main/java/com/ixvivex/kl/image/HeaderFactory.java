/*
 * Builds OkHttp Headers for download, upload and image-load requests. Each method starts from
 * baseHeaders (app type, appVer, account number and version name) and adds a "digest" header
 * computed by Utils.md5 over the URL, or a fixed prefix, joined with the user's token. Every
 * method is static synchronized, so calls are serialized on the class.
 */
package com.ixvivex.kl.image;

import android.support.annotation.NonNull;

import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.utils.MD5Utils;
import com.ixvivex.kuliaobase.utils.AppUtils;
import com.ixvivex.kuliaobase.utils.Utils;

import okhttp3.Headers;

public final class HeaderFactory {

    public synchronized static Headers getDownloadHeader(@NonNull String url) {
        return new Headers.Builder()
                .addAll(baseHeaders())
                .add("digest", Utils.md5(url + UserDataManager.getToken()))
                .build();
    }

    /**
     * The digest here uses the fixed "KIM" prefix in place of a URL. fileDigest uses a different
     * helper, MD5Utils, on the path string, and window is the literal "true" or "false".
     */
    public synchronized static Headers getUploadHeader(String path, boolean flash) {
        return new Headers.Builder()
                .addAll(baseHeaders())
                .add("digest", Utils.md5("KIM" + UserDataManager.getToken()))
                .add("fileDigest", MD5Utils.md5(path))
                .add("window",String.valueOf(flash))
                .build();
    }

    /**
     * Builds exactly the same header set as getDownloadHeader for a given URL.
     */
    public synchronized static Headers getLoadImageHeader(String url) {
        return new Headers.Builder()
                .addAll(baseHeaders())
                .add("digest", Utils.md5(url + UserDataManager.getToken()))
                .build();
    }

    @SuppressWarnings({"StringBufferMayBeStringBuilder","SpellCheckingInspection"})
    private synchronized static Headers baseHeaders() {
        return new Headers.Builder()
                .add("appType", "KIM")
                .add("appVer", "AD")
                .add("actNo", UserDataManager.getActNo())
                .add("verNo", AppUtils.getVersionName())
                .build();
    }
}
