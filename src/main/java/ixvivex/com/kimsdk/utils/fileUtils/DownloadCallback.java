/*
 * Download listener: total length on start, then local path or error code and message.
 */
package ixvivex.com.kimsdk.utils.fileUtils;

public interface DownloadCallback {
    void onStart(long totalLength);
    void onSuccess(String localPath);
    void onFailed(int errorCode, String massage);
}
