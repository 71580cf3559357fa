/*
 * Uploads one or more local files to a file server as a single multipart form and reports the
 * outcome through an UploadCallBack. Every public overload ends in the five-argument upload. It
 * checks connectivity and read permission, then validates and digests each file. It builds one
 * POST whose upload header comes from the files' MD5 digests plus the login token, and sends it
 * asynchronously on a copy of the given client with a traffic interceptor added. Connectivity and
 * permission failures reach the callback directly on the calling thread; missing, oversized and
 * undigestable files and all server results are posted through ImageManager.runOnUI.
 */
package com.ixvivex.kl.image.upload;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;

import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.image.HeaderFactory;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.image.callback.UploadCallBack;
import com.ixvivex.kl.main.KlApplication;
import com.ixvivex.kl.utils.MD5Utils;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.exception.DataSourceException;
import com.ixvivex.kuliaobase.data.http.exception.ExceptionFactory;
import com.ixvivex.kuliaobase.data.http.interceptor.TrafficLoadInterceptor;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.network.KIMNetWorkManager;
import com.ixvivex.kuliaobase.utils.GsonUtils;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.utils.FileUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class UploadImage {


    /**
     * Every file part is sent with this one media type, whatever the file's real format.
     */
    private final static String MEDIA_TYPE = "multipart/form-data";
    /**
     * 30 * 1024 * 1024 = 31,457,280 bytes, checked against each file on its own, not against the
     * total.
     */
    private final static long FILE_MAX_SIZE = 30 * 1024 * 1024;

    /**
     * 上传文件
     *
     * @param file 文件地址
     */
    public void uploadWithWindow(OkHttpClient client, @ImageManager.Module final String module, @NonNull final List<String> file, @NonNull final UploadCallBack callBack, boolean isIpad) {
        // The isIpad flag is passed on as isWindow, which is used only when building the upload
        // header.
        upload(client, module, file, callBack, isIpad);
    }

    /**
     * 上传文件
     *
     * @param file 文件地址
     */
    public void upload(OkHttpClient client, @ImageManager.Module final String module, @NonNull final List<String> file, @NonNull final UploadCallBack callBack) {

        // Defaults isWindow to false.
        upload(client, module, file, callBack, false);
    }


    /**
     * 上传文件
     *
     * @param module   业务模块名称
     * @param filePath 文件地址
     */
    public void upload(OkHttpClient client, @ImageManager.Module final String module, @NonNull final List<String> filePath, @NonNull final UploadCallBack callBack, boolean isWindow) {

        // Both checks call the callback on the calling thread and return before any file is opened
        // or any request is built.
        if (!NetworkUtils.isConnected()) {
            callBack.failed(-1, "\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
            return;
        }
        // A denial goes to permissionDenied rather than failed, so callers can ask for the
        // permission and retry.
        if (!checkSDCardPermission()) {
            callBack.permissionDenied();
            return;
        }

        MultipartBody.Builder buider = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);//表单类型
        // Collects each file's MD5 result in list order, then the token, as input to the upload
        // header, so reordering the list changes the header.
        StringBuilder stringBuilder = new StringBuilder();

        // A missing, oversized or unreadable file ends the whole call before any request is sent,
        // so nothing is uploaded. An empty list is reported as a missing file.
        if (filePath.isEmpty()) {
            ImageManager.getInstance().runOnUI(new ImageManager.UICallBack() {
                @Override
                public void next() {
                    callBack.failed(-1, "\u6587\u4ef6\u4e0d\u5b58\u5728");
                }
            });
            return;
        }
        // Error codes for file problems: -1 for a missing file, -2 for one over FILE_MAX_SIZE, and
        // -3 when the digest fails.
        for (final String file : filePath) {
            File f = new File(file);//生成文件
            if (file == null || !f.exists()) {
                ImageManager.getInstance().runOnUI(new ImageManager.UICallBack() {
                    @Override
                    public void next() {
                        callBack.failed(-1, "\u6587\u4ef6\u4e0d\u5b58\u5728");
                    }
                });
                return;
            }

            if (FileUtils.getFileLength(file) > FILE_MAX_SIZE) {
                ImageManager.getInstance().runOnUI(new ImageManager.UICallBack() {
                    @Override
                    public void next() {
                        callBack.failed(-2, "\u6587\u4ef6\u8fc7\u5927\uff1a" + file);
                    }
                });
                return;
            }
            //拼接文件摘要
            try {
                stringBuilder.append(MD5Utils.md5(f));
            } catch (IOException e) {
                e.printStackTrace();
                ImageManager.getInstance().runOnUI(new ImageManager.UICallBack() {
                    @Override
                    public void next() {
                        callBack.failed(-3, "\u6587\u4ef6\u52a0\u5bc6\u5931\u8d25");
                    }
                });
                return;
            }

            // The URL-encoded full file name is used as both the form field name and the file name
            // of the part.
            String mFile = "";
            try {
                mFile = URLEncoder.encode(FileUtils.getFileNameFully(file), "UTF-8");//文件名URL编码
            } catch (Exception e) {
                e.printStackTrace();
                callBack.failed(-1, "\u6587\u4ef6\u540d\u7f16\u7801\u5931\u8d25");
            }
            RequestBody body = RequestBody.create(MediaType.parse(MEDIA_TYPE), f);
            buider.addFormDataPart(mFile, mFile, body);//添加文件表单

        }
        //追加当前登录的token
        stringBuilder.append(UserDataManager.getToken());
        String url;
        // One path goes to the put endpoint and two or more go to puts; both end with the module
        // name.
        if (filePath.size() == 1) {
            url = "https://im.upload.example:7443/api/fs/put/" + module;//上传单文件
        } else {
            url = "https://im.upload.example:7443/api/fs/puts/" + module;//上传多文件
        }
        // The header is built after the loop, so it covers every file's digest followed by the
        // token.
        Request request = new Request.Builder()
                .url(url)
                .headers(HeaderFactory.getUploadHeader(stringBuilder.toString(), isWindow))
                .post(buider.build()).build();
        final OkHttpClient mOkHttpClient = client;
        // newBuilder leaves the caller's client unchanged, and the interceptor is added only to
        // this copy, which still shares the original's connection pool and dispatcher.
        OkHttpClient.Builder builder = mOkHttpClient.newBuilder();
        builder.addInterceptor(new TrafficLoadInterceptor());//增加上传流量拦截器
        final OkHttpClient build = builder.build();

        build.newCall(request).enqueue(new Callback() {
            // Transport failures re-check connectivity on the UI thread. If still connected,
            // ExceptionFactory maps the IOException to a message; otherwise the generic network
            // message is used. The code is -1 either way.
            @Override
            public void onFailure(Call call, final IOException e) {//网络问题
                ImageManager.getInstance().runOnUI(new ImageManager.UICallBack() {
                    @Override
                    public void next() {
                        if (NetworkUtils.isConnected()) {
                            ApiException fromThrowable = ExceptionFactory.analysis(e);
                            callBack.failed(-1, fromThrowable.getMessage());
                        } else {
                            callBack.failed(-1, "\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                        }
                    }
                });


            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    final Gson gson = new Gson();
                    // The body is read and parsed on OkHttp's callback thread, and only the work
                    // that inspects the result and calls the callback moves to the UI thread.
                    final ResultBean resultBean = gson.fromJson(response.body().string(), ResultBean.class);
                    ImageManager.getInstance().runOnUI(new ImageManager.UICallBack() {
                        @Override
                        public void next() {
                            // data is serialized back to JSON so its shape decides the parse: an
                            // array becomes several DataBean entries and an object becomes one.
                            // Anything else, such as a null data that serializes to JSON null, is
                            // reported as a data-source error.
                            String datas = gson.toJson(resultBean.data);

                            if (resultBean.successful()) {
                                try {
                                    JsonParser parser = new JsonParser();
                                    JsonElement rootElement = parser.parse(datas);
                                    List list = new ArrayList<>();
                                    if (rootElement.isJsonArray()) {//是json数组
                                        List<DataBean> dataBeen = GsonUtils.toList(datas, DataBean.class);

                                        list.addAll(dataBeen);
                                    } else if (rootElement.isJsonObject()) {//是json对象
                                        DataBean dataBeen = gson.fromJson(rootElement, DataBean.class);
                                        list.add(dataBeen);
                                    } else {
                                        ApiException fromThrowable = ExceptionFactory.analysis(new DataSourceException());
                                        callBack.failed(-1, fromThrowable.getMessage());
                                        return;
                                    }
                                    // The list is raw but holds only DataBean instances, one per
                                    // uploaded file.
                                    callBack.next(list);
                                } catch (Exception e) {
                                    // Any parse error in the success branch is reported as a
                                    // DataSourceException message with code -1.
                                    e.printStackTrace();
                                    ApiException fromThrowable = ExceptionFactory.analysis(new DataSourceException());
                                    callBack.failed(-1, fromThrowable.getMessage());
                                }
                            } else {
                                // A business failure shows the server's msg only while the network
                                // manager reports active; otherwise the generic network message
                                // replaces it.
                                if (KIMNetWorkManager.getInstance().isActive()) {
                                    callBack.failed(-1, resultBean.msg);
                                } else {
                                    callBack.failed(-1, "\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                                }
                            }
                        }
                    });
                } else {//状态码
                    // The body is never read on this path, so it is closed here to release the
                    // connection.
                    response.body().close();

                    ImageManager.getInstance().runOnUI(new ImageManager.UICallBack() {
                        @Override
                        public void next() {
                            // Unlike the other failures, this passes the HTTP status itself as the
                            // code, for example 500, and ExceptionFactory turns the code and
                            // status message into the text.
                            ApiException apiException = new ApiException(new ConnectException());
                            apiException.setCode(String.valueOf(response.code()));
                            apiException.setMsg(response.message());
                            ApiException fromThrowable = ExceptionFactory.analysis(apiException);
                            callBack.failed(response.code(), fromThrowable.getMessage());
                        }
                    });

                }

            }
        });

    }

    /**
     * 6.0及以上检查读SD卡权限
     *
     * @return true:已经拥有权限 false:没有权限
     */
    private boolean checkSDCardPermission() {
        // Below API 23 read permission is granted at install time, so the check passes there.
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.M) {
            int PermissionState = KlApplication.getContext()
                    .checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            //是否拥有读sd卡权限
            return PermissionState == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }
}
