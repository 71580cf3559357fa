/*
 * The same start, success and failure download callbacks, each also given the KMessage the
 * download concerns.
 */
package ixvivex.com.kimsdk.utils.fileUtils;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;

public interface DownloadGlobalCallback {
    void onStart(KMessage kMessage, long totalLength);
    void onSuccess(KMessage kMessage, String localPath);
    void onFailed(KMessage kMessage, int errorCode, String massage);
}
