/*
 * Reports a batch upload's result beans as one list, or one error.
 */
package ixvivex.com.kimsdk.utils.fileUtils;

import java.util.List;

public interface UploadFileListCallback {
    void onSuccess(List<UploadResultBean> uploadResultBean);
    void onFailed(int errorCode, String msg);
}
