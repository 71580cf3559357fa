/*
 * Connects the IM SDK's HTTP proxy contract to the app's own services. Friend, person and group
 * calls go to the IMService and IMChatGroupService APIs, and file transfers go to ImageManager
 * under the IM chat module. Every network call is subscribed and observed on the RxJava io
 * scheduler, so the SDK's callbacks run on a background thread. Server models are copied field by
 * field into SDK types before they are handed back. The single-file upload wraps its path in a
 * one-item list and reuses the list upload. Downloads must pass a permission check and two
 * argument checks before ImageManager is called.
 */
package com.ixvivex.kl.proxy;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.ixvivex.kl.contactlist.model.GroupAndMemberInfoModel;
import com.ixvivex.kl.data.http.api.IMChatGroupService;
import com.ixvivex.kl.data.http.api.IMService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.image.callback.UploadCallBack;
import com.ixvivex.kl.image.upload.DataBean;
import com.ixvivex.kl.main.KlApplication;
import com.ixvivex.kl.personalhomepage.model.UserInfo;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.bean.GroupAndMemberInfo;
import ixvivex.com.kimsdk.common.KIMError;
import ixvivex.com.kimsdk.external.assistant.GetUserListener;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.protocol.BodyInfo.ErrorInfo;
import ixvivex.com.kimsdk.utils.ImsdkHttpProxy;
import ixvivex.com.kimsdk.utils.fileUtils.DownloadCallback;
import ixvivex.com.kimsdk.utils.fileUtils.UploadFileCallback;
import ixvivex.com.kimsdk.utils.fileUtils.UploadFileListCallback;
import ixvivex.com.kimsdk.utils.fileUtils.UploadResultBean;

/**
 * Has no fields, so one instance can serve every call; Proxy.init registers it as the SDK's HTTP
 * proxy.
 */
public class ImsdkProxy implements ImsdkHttpProxy.Proxy {

    /**
     * Success carries no data, and failure passes on only the ApiException message;
     * httpResCallback may be null, and then the result is dropped.
     */
    @Override
    public void addFriend(String friendActNo, long groupNo, final String remarkName, boolean isBlacklist, boolean maskingDynamic, final ImsdkHttpProxy.HttpResCallback httpResCallback) {
        KDataBody.Builder builder = new KDataBody.Builder()
                .put("friendActNo", friendActNo)
                .put("groupNo", groupNo)
                .put("isBlacklist", isBlacklist)
                .put("maskingDynamic", maskingDynamic);
        // A null or empty remark is left out of the body instead of being sent as a blank value.
        if (!TextUtils.isEmpty(remarkName)) {
            builder.put("remarkName", remarkName);
        }
        // Because observeOn is also io, onSuccess and onFailure run off the main thread, so a
        // callback that updates views has to post to the main thread itself.
        IMService.Factory.api().addFriend(builder.build())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new CommonSubscriber<Object>(){

                    @Override
                    protected void onSuccess(ResultBean<Object> value) {
                        if (httpResCallback != null) {
                            httpResCallback.onSuccess();
                        }
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        if (httpResCallback != null) {
                            httpResCallback.onFail(e.getMessage());
                        }
                    }
                });
    }

    /**
     * Sends the number as "actNo" to queryPersonByCode and reports a User or null. The listener
     * gets null both when the server returns no data and when the request fails, so it cannot tell
     * "not found" from an error.
     */
    @Override
    public void queryPersonByNo(String actNo, final GetUserListener userListener) {
        IMService.Factory.api().queryPersonByCode(new KDataBody.Builder().put("actNo", actNo).build())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new CommonSubscriber<UserInfo>() {
                    @Override
                    protected void onSuccess(ResultBean<UserInfo> value) {
                        UserInfo uinfo = value.data;
                        if (uinfo == null) {
                            userListener.onGetUserResult(null);
                            return;
                        }
                        // Only these five UserInfo values are carried into the SDK User.
                        User user = new User(uinfo.getActId(), uinfo.getActNo(), uinfo.getNickName(), uinfo.getAvatarUrl(), uinfo.getDigest());
                        userListener.onGetUserResult(user);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        userListener.onGetUserResult(null);
                    }
                });
    }

    /**
     * Same request and callback shape as addFriend, with a body holding only "friendActNo".
     */
    @Override
    public void deleteFriend(String friendActNo, final ImsdkHttpProxy.HttpResCallback httpResCallback) {
        IMService.Factory.api().deleteFriend(new KDataBody.Builder().put("friendActNo", friendActNo).build())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new CommonSubscriber<Object>(){

                    @Override
                    protected void onSuccess(ResultBean<Object> value) {
                        if (httpResCallback != null) {
                            httpResCallback.onSuccess();
                        }
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        if (httpResCallback != null) {
                            httpResCallback.onFail(e.getMessage());
                        }
                    }
                });
    }

    /**
     * Fetches a group by chatGroupNo and converts the response into the SDK's GroupAndMemberInfo.
     */
    @Override
    public void groupQuery(String chatGroupNo, final ImsdkHttpProxy.GroupQueryCallback groupQueryCallback){
        IMChatGroupService.Factory.api().queryGroupInfo(new KDataBody.Builder().put("chatGroupNo", chatGroupNo).build())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new CommonSubscriber<GroupAndMemberInfoModel>() {
            @Override
            protected void onSuccess(ResultBean<GroupAndMemberInfoModel> value) {
                GroupAndMemberInfoModel model = value.data;
                GroupAndMemberInfo groupAndMemberInfo = new GroupAndMemberInfo();
                // When data is null, the callback still gets onSuccess, with an empty
                // GroupAndMemberInfo whose fields are unset, rather than onFail.
                if (value.data != null) {
                    groupAndMemberInfo.setChatGroupNo(model.chatGroupNo);
                    groupAndMemberInfo.setChatGroupName(model.chatGroupName);
                    groupAndMemberInfo.setAvatarUrl(model.avatarUrl);
                    List<GroupAndMemberInfo.GroupMember> members = new ArrayList<>();
                    // Members keep the server's order; a response with three members yields a
                    // three-element list in that same order.
                    for (GroupAndMemberInfoModel.GroupMember mem : model.members) {
                        members.add(new GroupAndMemberInfo.GroupMember(mem.actId, mem.actNo, mem.nickName, mem.avatarUrl, mem.digest, mem.role, mem.remarkName));
                    }
                    groupAndMemberInfo.setMembers(members);
                }
                if (groupQueryCallback != null) {
                    groupQueryCallback.onSuccess(groupAndMemberInfo);
                }
            }

            @Override
            protected void onFailure(ApiException e) {
                if (groupQueryCallback != null) {
                    groupQueryCallback.onFail(e.getMessage());
                }
            }
        });
    }

    /**
     * Reports only the first result of the list upload. For example, "a.jpg" becomes the list
     * ["a.jpg"], the results come back as [r0], and callback.onSuccess receives r0.
     */
    @Override
    public void uploadFile(String filePath, UploadFileCallback callback) {
        List<String> fileList = new ArrayList<>();
        fileList.add(filePath);
        uploadFile(fileList, new UploadFileListCallback() {
            @Override
            public void onSuccess(List<UploadResultBean> filePathList) {
                if (callback != null) {
                    callback.onSuccess(filePathList.get(0));
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onFailed(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Uploads all paths in one ImageManager call under MODULE_IM_CHAT. Each returned DataBean
     * becomes an UploadResultBean holding its fileId, fileSize and fileDigest, in the order
     * ImageManager returns them.
     */
    @Override
    public void uploadFile(List<String> filePathList, final UploadFileListCallback callback){
        for (String path: filePathList) {
            LogUtils.i(path + "---:  " + path);
        }
        ImageManager.getInstance().upload(ImageManager.MODULE_IM_CHAT, filePathList, new UploadCallBack() {
            @Override
            public void next(List<DataBean> dataBeans) {
                // The null check wraps the whole conversion, so no result list is built when
                // nobody is listening.
                if (callback != null) {
                    List<UploadResultBean> uploadResultBeans = new ArrayList<>(dataBeans.size());
                    for (DataBean item: dataBeans) {
                        LogUtils.i(item);
                        uploadResultBeans.add(new UploadResultBean(item.fileId,item.fileSize,item.fileDigest));
                    }
                    callback.onSuccess(uploadResultBeans);
                }
            }

            @Override
            public void failed(int code, String msg) {
                LogUtils.i(code + " ---" + msg);
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });

    }

    /**
     * Three guards run in order: storage permission, then a non-empty parent directory, then a
     * non-empty fileId. The first guard that fails reports its own KIMError code and ErrorInfo
     * text and returns. For example, with permission granted and fileLocalParent set to "", cb
     * gets FILE_PATH_PARENT_ERROR and fileId is never checked.
     */
    @Override
    public void downloadFile(String fileLocalParent, String fileId, DownloadCallback cb){
        LogUtils.i("downloadFile fileLocalParent: " + fileLocalParent + " ==fileId:" + fileId);
        //判断有没有写sd卡的权限
        if (!checkSDCardPermission()) {
            if (cb != null) {
                cb.onFailed(KIMError.NO_SD_PERMISSION, ErrorInfo.NO_SD_PERMISSION_INFO);
            }
            return;
        }

        if (TextUtils.isEmpty(fileLocalParent)) {
            if (cb != null) {
                cb.onFailed(KIMError.FILE_PATH_PARENT_ERROR, ErrorInfo.FILE_PATH_PARENT_INFO);
            }
            return;
        }

        if (TextUtils.isEmpty(fileId)) {
            if (cb != null) {
                cb.onFailed(KIMError.FILE_NAME_ERROR, ErrorInfo.FILE_NAME_ERROR_INFO);
            }
            return;
        }

        // The fully qualified name picks the app's image DownloadCallback, which differs from the
        // SDK DownloadCallback imported above that cb is typed as.
        ImageManager.getInstance().download(ImageManager.MODULE_IM_CHAT, fileLocalParent, fileId, new com.ixvivex.kl.image.callback.DownloadCallback() {
            @Override
            public void next(String filePath) {
                LogUtils.i("downloadFile ---success: " + filePath);
                if (cb != null) {
                    cb.onSuccess(filePath);
                }
            }

            @Override
            public void start(long size) {
                if (cb != null) {
                    cb.onStart(size);
                }
            }

            @Override
            public void failed(int code, String msg) {
                LogUtils.i(code + " -failed--" + msg);
                if (cb != null) {
                    cb.onFailed(code, msg);
                }
            }

            @Override
            public void progress(int progress) {

            }
        });
    }

    /**
     * Only checks the permission and never requests it. From Android M (API 23) on, it asks the
     * application context whether WRITE_EXTERNAL_STORAGE is granted at runtime; below M it returns
     * true without checking.
     */
    private boolean checkSDCardPermission(){
        if (Build.VERSION.SDK_INT >= Build. VERSION_CODES .M){
            if (KlApplication.getContext()
                    .checkSelfPermission(Manifest. permission
                            .WRITE_EXTERNAL_STORAGE) != PackageManager. PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
