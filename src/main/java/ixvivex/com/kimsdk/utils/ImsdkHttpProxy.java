/*
 * Static slot for a host-supplied Proxy through which the SDK does its HTTP work: group and user
 * lookups, single and batch file upload, download, and adding or removing friends. Each call
 * reports back through a callback rather than a return value. getImsdkHttpProxy gives null until
 * setImsdkHttpProxy is called.
 */
package ixvivex.com.kimsdk.utils;

import java.util.List;

import ixvivex.com.kimsdk.bean.GroupAndMemberInfo;
import ixvivex.com.kimsdk.external.assistant.GetUserListener;
import ixvivex.com.kimsdk.utils.fileUtils.DownloadCallback;
import ixvivex.com.kimsdk.utils.fileUtils.UploadFileCallback;
import ixvivex.com.kimsdk.utils.fileUtils.UploadFileListCallback;

public class ImsdkHttpProxy {
    private static Proxy mImsdkHttpProxy;

    public static Proxy getImsdkHttpProxy() {
        return mImsdkHttpProxy;
    }

    public static void setImsdkHttpProxy(Proxy imsdkHttpProxy) {
        mImsdkHttpProxy = imsdkHttpProxy;
    }

    /**
     * Result for calls with no payload; onFail carries a reason text.
     */
    public interface HttpResCallback{
        void onSuccess();
        void onFail(String reason);
    }

    public interface GroupQueryCallback{
        void onSuccess(GroupAndMemberInfo groupAndMemberInfo);
        void onFail(String reason);
    }

    public interface Proxy{
        //查询群信息
        void groupQuery(String groupId, GroupQueryCallback callback);
        //查询单个user的信息
        void queryPersonByNo(String imUserNo, GetUserListener callback);
        //上传文件
        void uploadFile(String fileFullyPath, UploadFileCallback callback);
        /**
         * Batch upload of several paths, reported through one list callback.
         */
        void uploadFile(List<String> fileFullyPathList, UploadFileListCallback callback);

        //下载文件
        void downloadFile(String targetSaveDir, String downloadPath, DownloadCallback callback);

        //添加删除好友IM
        void addFriend(String imUserNo, long imUserId, String markName, boolean blacklist, boolean isDontSeeHim, HttpResCallback callback);
        void deleteFriend(String imUserNo, HttpResCallback callback);
    }
}
