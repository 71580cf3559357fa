/*
 * Receives the lifecycle of one file download: an optional start, progress percentages, and then
 * the saved path, a failure or a permission denial.
 */
package com.ixvivex.kl.image.callback;

import android.support.annotation.IntRange;

public abstract class DownloadCallback {

    /**
     * Default no-op; receives the body length, which may be -1 when the server does not send it.
     */
    public void start(long contentLength){};

    public abstract void progress(@IntRange(from = 0, to = 100) int progress);

    public abstract void next(String filePath);

    public abstract void failed(int code, String error);

    public void permissionDenied(){}
}
