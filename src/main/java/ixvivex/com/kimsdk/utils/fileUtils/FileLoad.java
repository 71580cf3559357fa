package ixvivex.com.kimsdk.utils.fileUtils;

import java.util.List;

import ixvivex.com.kimsdk.utils.ImsdkHttpProxy;

/**
 * Static entry points that pass uploads and downloads straight to the shared ImsdkHttpProxy.
 * Nothing is checked or changed here.
 */
public class FileLoad {

    public static void upload(String localPath, UploadFileCallback callback){
        ImsdkHttpProxy.getImsdkHttpProxy().uploadFile(localPath, callback);
    }

    /**
     * List form of upload. It reports through UploadFileListCallback, whose success hands back a
     * list of results.
     */
    public static void upload(List<String> localPaths, UploadFileListCallback callback){
        ImsdkHttpProxy.getImsdkHttpProxy().uploadFile(localPaths, callback);
    }

    public static void download(String url, String localPath, DownloadCallback callback){
        ImsdkHttpProxy.getImsdkHttpProxy().downloadFile(url, localPath, callback);
    }

}
