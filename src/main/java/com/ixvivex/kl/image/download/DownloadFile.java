/*
 * Downloads one file over HTTP into a local directory and reports progress and the result through
 * a DownloadCallback. download stores its arguments in instance fields, then decides whether a
 * storage-permission check is needed. innerDownload checks connectivity and expiry, then enqueues
 * a GET request on an OkHttp client extended with a traffic interceptor. The asynchronous response
 * handlers read those fields, stream the body to disk, and post start, next and failed to the UI
 * through ImageManager.runOnUI.
 */
package com.ixvivex.kl.image.download;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.blankj.utilcode.util.NetworkUtils;
import com.ixvivex.kl.image.HeaderFactory;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.image.callback.DownloadCallback;
import com.ixvivex.kl.image.callback.ImageLoadCallback;
import com.ixvivex.kl.image.response.ProgressResponseBody;
import com.ixvivex.kl.main.KlApplication;
import com.ixvivex.kuliaobase.app.KBaseApp;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.exception.DataSourceException;
import com.ixvivex.kuliaobase.data.http.exception.ExceptionFactory;
import com.ixvivex.kuliaobase.data.http.interceptor.TrafficLoadInterceptor;
import com.ixvivex.kuliaobase.data.http.livedata.entity.StorageNameUtil;
import com.ixvivex.kuliaobase.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadFile {
    /**
     * Computed in the static initializer, so KBaseApp.context must already be set when this class
     * is first loaded.
     */
    private static final String InnerPath = KBaseApp.context.getFilesDir().getPath();
    private OkHttpClient okHttpClient;
    private DownloadCallback downloadCallback;
    private String parentPath;
    private String fileId;
    private String module;
    private String saveFileName;

    /**
     * Failure code for an expired file; it lets callers tell expiry apart from -1 (local or
     * network errors) and HTTP status codes.
     */
    private static final int EXPIRE_CODE = 1001;


    /**
     * Adapts ProgressResponseBody's callback to the DownloadCallback: errors become failed(-1,
     * ...) and percentages are forwarded. finish does nothing because success is reported only
     * after the file has been written.
     */
    private ImageLoadCallback loadCallback = new ImageLoadCallback() {

        @Override
        public void finish() {

        }

        @Override
        public void error(String error) {
            if (downloadCallback != null) {
                downloadCallback.failed(-1, error);
            }
        }

        @Override
        public void progress(int current) {
            if (downloadCallback != null) {
                downloadCallback.progress(current);
            }
        }
    };


    /**
     * The fields set here are read later by the asynchronous handlers, so they must hold this
     * call's values when the response arrives.
     */
    public void download(@NonNull OkHttpClient okHttpClient, @ImageManager.Module String module, @NonNull String parentPath,
                         @NonNull String fileId, @NonNull String saveFileName, @NonNull DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
        this.okHttpClient = okHttpClient;
        this.parentPath = parentPath;
        this.fileId = fileId;
        this.saveFileName = saveFileName;
        this.module = module;
        // App-private storage needs no external storage permission
        if (parentPath.contains(InnerPath)) {
            innerDownload();
            return;
        }
        if (checkSDCardPermission()) {
            innerDownload();
        } else {
            // When permission is denied, no request is made, and the callback runs synchronously
            // on the caller's thread.
            downloadCallback.permissionDenied();
        }
    }


    /**
     * Compares canonical paths. For example, with dir /a/b and a target named ../c, the target
     * resolves to /a/c, which does not start with /a/b/, so the result is false.
     */
    private static boolean isWithinDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        // The trailing separator stops a sibling such as /a/bc from passing as inside /a/b.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    private boolean checkSDCardPermission() {
        // Below API 23 the permission is granted at install time, so only newer releases need a
        // runtime check.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? KlApplication.getContext().checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED : true;
    }

    private void innerDownload() {
        // Fails fast with code -1 before any expiry lookup or request.
        if (!NetworkUtils.isConnected()) {
            downloadCallback.failed(-1, "当前网络不可用，请稍后再试");
            return;
        }
        // When expire returns true the download stops here; the message StorageNameUtil hands back
        // is reported with EXPIRE_CODE.
        boolean isExpire = StorageNameUtil.expire(module, fileId, new StorageNameUtil.CallBack() {
            @Override
            public void next(String message) {
                downloadCallback.failed(EXPIRE_CODE, message);
            }
        });
        if (isExpire) {
            return;
        }
        String URL = "https://files.example:7443/api/fs/get/%s?fileId=%s";
        // The first placeholder takes module as a path segment and the second takes fileId as a
        // query value, in that order.
        URL = String.format(URL, module, fileId);
        final Request request = new Request.Builder()
                .url(URL)
                .get()
                .headers(HeaderFactory.getDownloadHeader(fileId))
                .build();
        // newBuilder adds the interceptor for this call only and leaves the caller's client
        // unchanged. Enqueued callbacks run on an OkHttp worker thread, which is why every result
        // is posted through runOnUI.
        okHttpClient.newBuilder()
                .addInterceptor(new TrafficLoadInterceptor())
                .build()
                .newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                ImageManager.getInstance().runOnUI(new ImageManager.UICallBack() {
                    @Override
                    public void next() {
                        // Connectivity is checked again at failure time to choose between the
                        // analysed exception message and the fixed offline message.
                        if (NetworkUtils.isConnected()) {
                            ApiException apiException = ExceptionFactory.analysis(e);
                            downloadCallback.failed(-1, apiException.getMessage());
                        }else {
                            downloadCallback.failed(-1, "当前网络不可用，请稍后再试");
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // For a non-2xx response, the HTTP status (for example 404) is passed as the
                // failure code rather than -1, and the response is closed because its body is
                // never read.
                if (!response.isSuccessful()) {
                    ImageManager.getInstance().runOnUI(new ImageManager.UICallBack() {
                        @Override
                        public void next() {
                            ApiException apiException = new ApiException(new ConnectException());
                            apiException.setCode(String.valueOf(response.code()));
                            apiException.setMsg(response.message());
                            apiException = ExceptionFactory.analysis(apiException);
                            downloadCallback.failed(response.code(), apiException.getMessage());
                        }
                    });
                    response.close();
                    return;
                }
                ResponseBody body = response.body();
                if (body == null) {
                    ImageManager.getInstance().runOnUI(new ImageManager.UICallBack() {
                        @Override
                        public void next() {
                            ApiException apiException = ExceptionFactory.analysis(new DataSourceException());
                            downloadCallback.failed(-1, apiException.getMessage());
                        }
                    });
                    return;
                }
                // Wraps the body so that reading it drives loadCallback's progress reports.
                final ProgressResponseBody pro_body = new ProgressResponseBody(body, loadCallback, call.request().url().toString());
                // Posts start before the copy begins; the length may be -1 when unknown.
                ImageManager.getInstance().runOnUI(new ImageManager.UICallBack() {
                    @Override
                    public void next() {
                        downloadCallback.start(pro_body.contentLength());
                    }
                });
                FileOutputStream outStream = null;
                try {
                    InputStream inputStream = pro_body.byteStream();
                    File file = new File(parentPath);
                    if (!file.exists())
                        file.mkdirs();
                    // Falls back to fileId when saveFileName is null or empty. A name that
                    // resolves outside parentPath raises an IOException, which the catch below
                    // reports as a save failure.
                    File target = new File(file, TextUtils.isEmpty(saveFileName) ? fileId : saveFileName);
                    if (!isWithinDirectory(file, target)) {
                        throw new IOException("Invalid file name");
                    }
                    file = target;
                    // Opening the stream truncates any existing file at this path, so the copy
                    // always starts from an empty file.
                    outStream = new FileOutputStream(file);
                    if (!AppUtils.isAndroidN()) {
                        byte[] bytes = new byte[1024];
                        int len = -1;
                        // read returns -1 at end of stream, which ends the loop; a 1 KB buffer
                        // never yields 0.
                        while ((len = inputStream.read(bytes)) > 0) {
                            outStream.write(bytes, 0, len);
                        }
                    } else {
                        FileChannel fileOutputStream = outStream.getChannel();
                        // Copies at most contentLength bytes, or up to end of stream when the length
                        // is unknown, writing from file position 0.
                        long count = pro_body.contentLength() < 0 ? Long.MAX_VALUE : pro_body.contentLength();
                        fileOutputStream.transferFrom(Channels.newChannel(inputStream), 0, count);
                        fileOutputStream.close();
                        inputStream.close();
                    }
                    outStream.close();
                    // A final copy is needed because the anonymous callback can capture only
                    // effectively final locals.
                    final File finalFile = file;
                    ImageManager.getInstance().runOnUI(new ImageManager.UICallBack() {
                        @Override
                        public void next() {
                            downloadCallback.next(finalFile.getPath());
                        }
                    });
                } catch (Exception wx) {
                    // Any exception here, including the invalid-name check, is reported as
                    // failed(-1) with one fixed save-failure message.
                    wx.printStackTrace();
                    ImageManager.getInstance().runOnUI(new ImageManager.UICallBack() {
                        @Override
                        public void next() {
                            downloadCallback.failed(-1, "保存文件失败");
                        }
                    });
                } finally {
                    // Runs on success and on failure alike, releasing the HTTP connection and the
                    // output stream.
                    response.close();
                    if (outStream != null) {
                        outStream.close();
                    }
                }
            }
        });
    }
}
