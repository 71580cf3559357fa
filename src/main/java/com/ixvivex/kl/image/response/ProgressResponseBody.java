/*
 * Wraps an OkHttp response body so that image downloads report percentage progress to an
 * ImageLoadCallback. Content type and length come straight from the wrapped body. The readable
 * source is built once, on the first source() call. The body first goes through
 * ProgressiveUtils.dispatcherProgressive, and the result is wrapped in ProgressSource, which
 * counts bytes as the consumer reads them and posts progress to the UI thread.
 */
package com.ixvivex.kl.image.response;

import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.image.callback.ImageLoadCallback;
import com.ixvivex.kl.image.utils.ProgressiveUtils;

import java.io.IOException;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * okhttp-从服务器读取数据的类
 */
public class ProgressResponseBody extends ResponseBody {


    private static final String TAG = "KIMGlide_Response";

    private ResponseBody responseBody;

    private ImageLoadCallback callback;

    private BufferedSource bufferedSource;
    private final String url;

    public ProgressResponseBody(ResponseBody responseBody, ImageLoadCallback callback, String url) {
        this.responseBody = responseBody;
        this.callback = callback;
        this.url = url;

    }

    @Nullable
    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Caching the buffered source makes later calls read the same stream instead of wrapping
        // and dispatching the body a second time.
        if (bufferedSource == null) {

            ResponseBody body = new ProgressiveUtils(callback).dispatcherProgressive(responseBody);
            bufferedSource = Okio.buffer(new ProgressSource(body, callback));

        }
        return bufferedSource;
    }

    private static final class ProgressSource extends ForwardingSource {


        /**
         * Running byte count and the last percentage sent; currentProgress is only updated inside
         * the UI callback.
         */
        long totalRead = 0;
        int currentProgress = 0;
        ResponseBody responseBody;
        ImageLoadCallback callback;


        public ProgressSource(ResponseBody body, ImageLoadCallback callback) {
            super(body.source());
            this.responseBody = body;
            this.callback = callback;
        }


        @Override
        public long read(final Buffer sink, final long byteCount) throws IOException {

            long bytesRead = super.read(sink, byteCount);
            // The length comes from the body returned by dispatcherProgressive, the one this
            // source reads from.
            final long totalLength = responseBody.contentLength();
            // At end of stream (-1) the count is pinned to the full length, so the final report
            // reaches 100.
            if (bytesRead == -1) {
                totalRead = totalLength;
            } else {
                totalRead += bytesRead;
            }
            // An unknown length (-1) gives no percentage, so reads pass through with no report at
            // all.
            if (totalLength < 0) {
                return bytesRead;
            }
            final long readSoFar = totalRead;
            // Example: with 2048 bytes in total and 512 read so far, progress is (int)(100f * 512
            // / 2048) = 25.
            final int progress = (int) (100f * totalRead / totalLength);
            ImageManager.getInstance().runOnUI(new ImageManager.UICallBack() {
                @Override
                public void next() {
                    // Only a changed percentage is reported, and once the full length has been
                    // read the callback is dropped so later reads report nothing.
                    if (callback != null && progress != currentProgress) {
                        callback.progress(progress);
                    }
                    if (callback != null && readSoFar == totalLength) {
                        callback = null;
                    }
                    currentProgress = progress;
                }
            });
            return bytesRead;
        }

    }
}
