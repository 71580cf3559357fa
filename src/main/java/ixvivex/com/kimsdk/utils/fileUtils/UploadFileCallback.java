/*
 * Reports one upload's result bean, or an error code and message.
 */
package ixvivex.com.kimsdk.utils.fileUtils;

public interface UploadFileCallback {
    void onSuccess(UploadResultBean uploadResultBean);
    void onFailed(int errorCode, String msg);
}
