/*
 * Static entry points for file transfer that pass each upload or download, with the caller's
 * callback, to the ImsdkHttpProxy singleton. The upload that takes an UploadListener wraps it in
 * an UploadFileCallback. It therefore goes through the same proxy call as the plain single-path
 * upload, and only the file id or the message reaches the caller.
 */
package ixvivex.com.kimsdk.utils.fileUtils;

import java.util.List;

import ixvivex.com.kimsdk.utils.ImsdkHttpProxy;

public class FileLoad {

    public static void upload(String localPath, UploadFileCallback callback){
        ImsdkHttpProxy.getImsdkHttpProxy().uploadFile(localPath, callback);
    }

    /**
     * Single upload that reports only the file id, as the url, or the error message.
     */
    public static void upload(String localPath, final UploadListener listener){
        upload(localPath, new UploadFileCallback() {
            @Override
            public void onSuccess(UploadResultBean uploadResultBean) {
                listener.onSuccess(uploadResultBean.getFileId());
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                listener.onFailure(msg);
            }
        });
    }

    public interface UploadListener {
        void onSuccess(String url);
        void onFailure(String message);
    }

    /**
     * The batch upload reports all result beans together as one list, or a single error.
     */
    public static void upload(List<String> localPaths, UploadFileListCallback callback){
        ImsdkHttpProxy.getImsdkHttpProxy().uploadFile(localPaths, callback);
    }

    public static void download(String localPath, String url, DownloadCallback callback){
        ImsdkHttpProxy.getImsdkHttpProxy().downloadFile(localPath, url, callback);
    }

}
