/*
 * Takes raw camera frames, queues them, encodes them one at a time on a background thread through
 * VideoManager, and sends each encoded result over NetManager between a local and a remote id.
 * resume() configures the encoder from the local and remote info arrays and starts the thread.
 * pushVideoOriginalData feeds the queue under a single lock. The thread records each frame in
 * encodeTemp before encoding it, and onReturnEncodeVideo pairs each encoded buffer with the oldest
 * recorded frame to send its timestamp and frame number. pause() stops the thread, then frees the
 * encoder.
 */
package media.kim.com.allefen.mediacontrol.videocontrol;

import com.allefen.kimsdk.bean.VideoData;

import java.util.ArrayList;

import media.kim.com.allefen.jnimanager.VideoManager;
import media.kim.com.allefen.network.NetManager;
import media.kim.com.allefen.util.MediaUtils;

public class VideoSend implements VideoManager.EncodeVideo {
    public static final String TAG = VideoSend.class
            .getSimpleName();

    private static volatile VideoSend mInstance;
    private final Object VIDEO_ENCODE_QUEUE_SYNCHRONIZATION
            = new Object();

    private NetManager netManager;

    private VideoManager videoManager;

    private VideoEncodeThread mVideoEncodeThread;

    private ArrayList<VideoData> mVideoOriginalQueue; // 编码队列

    private String localId;
    private String remoteId;

    private int[] mLocalVideoInfo;//发送的视频分辨率和fps，画面类型。
    private int[] mRemoteVideoInfo;//接受的视频分辨率和fps，画面类型。

    private boolean isStop = false;

    private VideoSend() {
    }

    /**
     * 双重检查的单例方法
     *
     * @return
     */
    public static VideoSend getInstance() {
        if (null == mInstance) {
            synchronized (VideoSend.class) {
                if (null == mInstance) {
                    mInstance = new VideoSend();
                }
            }
        }

        return mInstance;
    }

    /**
     * 开启管理器
     */
    public void resume(String localId, String remoteId, int[] localInfo, int[] remoteInfo) {
        this.localId = localId;
        this.remoteId = remoteId;
        this.mLocalVideoInfo = localInfo;
        this.mRemoteVideoInfo = remoteInfo;

        netManager = NetManager.getInstance();

        videoManager = VideoManager.getInstance();

        // mLocalVideoInfo needs indices 0 to 4 and mRemoteVideoInfo indices 0 to 2; the encoder's
        // width and height come from MediaUtils.getWindowSize applied to local entries 1 and 2,
        // not from those entries directly.
        int[] windowSize = MediaUtils.getWindowSize(mLocalVideoInfo[1], mLocalVideoInfo[2]);

        videoManager.initVideo(windowSize[0], windowSize[1],
                mLocalVideoInfo[0], mRemoteVideoInfo[1], mRemoteVideoInfo[2],
                mRemoteVideoInfo[0], mLocalVideoInfo[3], mLocalVideoInfo[4]);

        // Cleared before the thread starts, because its loop exits as soon as it sees isStop true.
        isStop = false;
        startVideoEncodeThread();
    }

    /**
     * 关闭管理器
     */
    public void pause() {
        // Set first so frames pushed while the join below is waiting are dropped instead of
        // queued.
        isStop = true;
        stopVideoThread();
        if (videoManager != null) {
            videoManager.free();
        }
    }

    /**
     * 将摄像头回调的原始视频数据放入编码队列
     *
     * @param data
     * @param timestamp
     * @param framenum
     * @param angle
     * @param mirror
     */
    public void pushVideoOriginalData(byte[] data, long timestamp, int framenum, int angle, int mirror) {
        if (isStop) {
            return;
        }
        synchronized (VIDEO_ENCODE_QUEUE_SYNCHRONIZATION) {
            VideoData videoData = new VideoData(data, timestamp, framenum, angle, mirror);
            // The queue is null until the first resume(), so frames pushed earlier are dropped.
            if (mVideoOriginalQueue != null) {
                mVideoOriginalQueue.add(videoData);
                // 新数据到达，通知编码线程
                VIDEO_ENCODE_QUEUE_SYNCHRONIZATION.notifyAll();
            }
        }
    }

    /**
     * 开启视频编码发送线程
     */
    private void startVideoEncodeThread() {
        // Any earlier thread is stopped and the queue cleared, so stale frames from a previous
        // session are never encoded.
        stopVideoThread();
        if (mVideoOriginalQueue == null) {
            mVideoOriginalQueue = new ArrayList<VideoData>();
        } else {
            mVideoOriginalQueue.clear();
        }
        if (mVideoEncodeThread == null) {
            mVideoEncodeThread = new VideoEncodeThread("video_encode_thread");
        }
        if (!mVideoEncodeThread.isAlive()) {
            mVideoEncodeThread.start();
        }
    }

    /**
     * 停止编码线程
     */
    private void stopVideoThread() {
        if (mVideoEncodeThread != null) {
            // The interrupt wakes the thread if it is blocked in wait() and makes its loop
            // condition fail.
            mVideoEncodeThread.interrupt();
            try {
                // Waits for an encode call still running, so pause() frees the encoder only after it.
                mVideoEncodeThread.join();
            } catch (InterruptedException ie) {
            }
            mVideoEncodeThread = null;
        }
    }

    /**
     * 视频编码发送线程
     */
    class VideoEncodeThread extends Thread {
        /**
         * Keeps the last removed frame across iterations until another one is removed.
         */
        private VideoData videoData = null;

        public VideoEncodeThread(String name) {
            super(name);
            // Each new thread starts a fresh pending list and registers this VideoSend for encode
            // callbacks, so encodeTemp exists only after the first resume().
            encodeTemp = new ArrayList<VideoData>();
            videoManager.addEncodeVideoCallBack(VideoSend.this);
        }

        @Override
        public void run() {
            while (!isStop && !isInterrupted()) {
                synchronized (VIDEO_ENCODE_QUEUE_SYNCHRONIZATION) {
                    if (mVideoOriginalQueue.isEmpty()) {
                        try {
                            VIDEO_ENCODE_QUEUE_SYNCHRONIZATION.wait();
                        } catch (InterruptedException e) {
                            super.currentThread().interrupt();
                            return;
                        }
                    }
                    if (mVideoOriginalQueue.size() > 0) {
                        videoData = mVideoOriginalQueue.remove(0);
                    }
                }
                if (videoData != null) {
                    // Recorded before encoding so the callback can recover this frame's timestamp
                    // and number; the pairing relies on callbacks arriving in the order of the
                    // encode calls.
                    encodeTemp.add(videoData);
                    videoManager.encodeVideoData(videoData.getData(), localId, remoteId,
                            videoData.getFramenum(), videoData.getAngle(), videoData.getMirror());
                }
            }
        }
    }

    /**
     * FIFO of frames passed to the encoder whose output has not been sent yet; onReturnEncodeVideo
     * removes from the front.
     */
    private ArrayList<VideoData> encodeTemp;

    //编码后的发送
    @Override
    public void onReturnEncodeVideo(byte[] data) {
        // An encoded buffer with no pending frame has no timestamp or frame number to send with,
        // so it is discarded.
        if (encodeTemp.isEmpty()) {
            return;
        }
        if (encodeTemp.size() > 0) {
            VideoData videoData = encodeTemp.remove(0);
            if (videoData != null) {
                netManager.sendVideoData(data, videoData.getTimestamp(), videoData.getFramenum(), localId, remoteId);
            }
        }
    }
}
