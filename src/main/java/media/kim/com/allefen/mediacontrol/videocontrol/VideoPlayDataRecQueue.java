/*
 * Buffers incoming encoded video frames, reorders them by frame number, hands them to VideoManager
 * for decoding, and plays the decoded pixel frames through an ImgsPlayerRender at a paced rate.
 * Encoded data enters through pushVideoReceiverDecodeQueue and waits in the decode queue until the
 * decode thread removes the lowest frame number. Decoded pixels arrive through the
 * onReturnDecodeVideo callback and become Bitmaps in the play queue. A lazily started play thread
 * sleeps for a measured delay before rendering each Bitmap. Each queue has its own lock object,
 * and the queues are null until resume() runs, so pushes are dropped before then.
 */
package media.kim.com.allefen.mediacontrol.videocontrol;

import android.graphics.Bitmap;

import com.allefen.kimsdk.bean.VideoData;
import com.allefen.kimsdk.bean.VideoPlayData;
import com.allefen.kimsdk.kimchat.KimParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import media.kim.com.allefen.jnimanager.VideoManager;

public class VideoPlayDataRecQueue implements VideoManager.DecodeVideo {
    private static final String TAG = VideoPlayDataRecQueue.class.getSimpleName();

    /**
     * Declared volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile VideoPlayDataRecQueue mInstance;
    /**
     * Guards mVideoDecodeQueue and is also the monitor the decode thread waits on; every push
     * notifies it.
     */
    private final Object VIDEO_RECEIVE_DECODE_QUEUE_SYNCHRONIZATION
            = new Object(); // 解码队列同步锁
    /**
     * Guards mVideoPlayQueue and is also the monitor the play thread waits on while the queue is
     * empty.
     */
    private final Object VIDEO_RECEIVE_PLAY_QUEUE_SYNCHRONIZATION
            = new Object(); // 播放队列同步锁

    private VideoManager videoManager;

    private ArrayList<VideoData> mVideoDecodeQueue; // 解码队列
    private ArrayList<VideoPlayData> mVideoPlayQueue; // 播放队列

    private VideoDecodeThread mVideoDecodeThread;
    private VideoPlayThread mVideoPlayThread;

    private ImgsPlayerRender imgsPlayerRender;

    /**
     * Minimum number of buffered encoded frames before the decode thread takes one, so a frame
     * that arrives after a higher-numbered one can still be taken first, e.g. arrivals 7, 5, 6
     * yield 5 first.
     */
    private int compareSize = 3;

    private boolean isStop = false; // 线程是否停止

    /**
     * ARGB_8888 stores one int per pixel, which matches the int[] passed to setPixels in
     * bitmapData.
     */
    Bitmap.Config config = Bitmap.Config.ARGB_8888;

    /**
     * Last item taken by the decode thread and by the play thread; as fields, they keep their
     * value across loop iterations until replaced.
     */
    private VideoData videoData = null;
    private VideoPlayData videoPlayData = null;

    /**
     * Frame-rate statistics kept by frametime(): summed gaps between decoded frames in ms, their
     * average, a count of frames queued for play, the wall-clock time of the previous frame, and
     * the per-frame sleep of the play thread; pause() zeroes them all.
     */
    private long allFrameTime;
    private long avFrameTime;
    private long numbetEndcode;
    private long videoLastTime;
    private long openglTime;

    private VideoPlayDataRecQueue() {
    }

    // 双重检查的单例方法
    public static VideoPlayDataRecQueue getInstance() {
        if (mInstance == null) {
            synchronized (VideoPlayDataRecQueue.class) {
                if (mInstance == null) {
                    mInstance = new VideoPlayDataRecQueue();
                }
            }
        }
        return mInstance;
    }

    /**
     * 开启视频解码播放队列管理器
     */
    public void resume(ImgsPlayerRender imgsPlayerRender) {
        this.imgsPlayerRender = imgsPlayerRender;

        videoManager = VideoManager.getInstance();
        videoManager.addDecodeVideoCallBack(this);

        // isStop must be cleared before the new decode thread starts, otherwise its loop would
        // exit at once.
        isStop = false;

        // Stops earlier threads and drops both queues first, so frames buffered in a previous
        // session are discarded before fresh queues are created.
        stopVideoThread();
        startVideoDecodeThread();
        startVideoPlayThread();
    }

    /**
     * Unlike resume(), this neither re-registers the callback nor recreates queues or threads; it
     * only rebinds the renderer and lets queues that still exist accept data again.
     */
    public void againResume(ImgsPlayerRender imgsPlayerRender) {
        this.imgsPlayerRender = imgsPlayerRender;
        isStop = false;
    }

    /**
     * 初始化视频播放队列，播放线程在队列积累足够帧后启动
     */
    private void startVideoPlayThread() {
        if (mVideoPlayQueue == null) {
            mVideoPlayQueue = new ArrayList<VideoPlayData>();
        } else {
            mVideoPlayQueue.clear();
        }
    }

    /**
     * 开启视频解码线程
     */
    private void startVideoDecodeThread() {
        if (mVideoDecodeQueue == null) {
            mVideoDecodeQueue = new ArrayList<VideoData>();
        } else {
            mVideoDecodeQueue.clear();
        }
        // stopVideoThread() nulls this field, so when called from resume() a new thread object is
        // always built here.
        if (mVideoDecodeThread == null) {
            mVideoDecodeThread = new VideoDecodeThread("video_decode_thread");
        }
        if (!mVideoDecodeThread.isAlive()) {
            mVideoDecodeThread.start();
        }
    }

    class VideoDecodeThread extends Thread {

        public VideoDecodeThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            // The loop ends when isStop is set, when stopVideoThread() has nulled the queue, or
            // when wait() is interrupted.
            while (!isStop) {
                synchronized (VIDEO_RECEIVE_DECODE_QUEUE_SYNCHRONIZATION) {
                    if (mVideoDecodeQueue == null) {
                        return;
                    }
                    // Every push notifies, so after each wake-up the continue re-checks isStop and
                    // the buffered count before taking a frame.
                    if (mVideoDecodeQueue.size() < compareSize) {
                        try {
                            VIDEO_RECEIVE_DECODE_QUEUE_SYNCHRONIZATION.wait();
                        } catch (InterruptedException e) {
                            super.currentThread().interrupt();
                            return;
                        }
                        continue;
                    } else {
                        //对数组进行排序
                        Collections.sort(mVideoDecodeQueue, new Comparator<VideoData>() {
                            @Override
                            public int compare(VideoData o1, VideoData o2) {
                                int num1 = o1.getFramenum();
                                int num2 = o2.getFramenum();

                                if (num2 < num1) {
                                    return 1;
                                }
                                if (num2 > num1) {
                                    return -1;
                                }
                                return 0;
                            }
                        });
                        if (mVideoDecodeQueue.size() > 0) {
                            videoData = mVideoDecodeQueue.remove(0);
                        }
                    }
                }
                // Decoding runs outside the lock so pushes are not blocked meanwhile; this object
                // was registered as the decode callback in resume().
                if(videoData != null) {
                    videoManager.decodeVideoData(videoData.getData(),
                            videoData.getTimestamp(), videoData.getFramenum());
                }
            }
        }
    }

    /**
     * 视频数据放入解码队列
     *
     * @param data
     * @param timestamp
     * @param framenum
     */
    public void pushVideoReceiverDecodeQueue(byte[] data, long timestamp, int framenum) {
        // Frames are dropped while stopped, and also when the queue is null, that is before
        // resume() or after pause().
        if (isStop) {
            return;
        }
        VideoData videoData = new VideoData(data, timestamp, framenum);
        synchronized (VIDEO_RECEIVE_DECODE_QUEUE_SYNCHRONIZATION) {
            if (mVideoDecodeQueue == null) {
                return;
            }
            mVideoDecodeQueue.add(videoData);
            VIDEO_RECEIVE_DECODE_QUEUE_SYNCHRONIZATION.notifyAll();
        }
    }

    @Override
    public void onReturnDecodeVideo(int[] data, long timestamp, int framenum) {
        // Null or empty decoder output is discarded before any Bitmap is built from it.
        if (data == null || data.length <= 0) {
            return;
        }
        pushVideoReceiverPlayQueue(data, timestamp, framenum);
    }

    /**
     * 视频数据放入播放队列
     *
     * @param data
     * @param timestamp
     * @param framenum
     */
    private void pushVideoReceiverPlayQueue(int[] data, long timestamp,
                                            int framenum) {
        if (isStop) {
            return;
        }
        synchronized (VIDEO_RECEIVE_PLAY_QUEUE_SYNCHRONIZATION) {
            VideoPlayData videoData = new VideoPlayData(bitmapData(data), timestamp, framenum);
            if (mVideoPlayQueue != null) {
                mVideoPlayQueue.add(videoData);
                numbetEndcode = numbetEndcode + 1;
                //统计帧率
                frametime(numbetEndcode, getVideoLastTime());
                // A size of 1 means the queue was empty just before this add, the only state in
                // which the play thread waits, so only then is it woken.
                if (mVideoPlayQueue.size() == 1 && mVideoPlayThread != null) {
                    VIDEO_RECEIVE_PLAY_QUEUE_SYNCHRONIZATION.notifyAll();
                }
                // Playback begins only once more than 30 frames (31) are buffered, giving the
                // paced play thread a backlog; the thread is created once and later frames reuse
                // it.
                if (mVideoPlayQueue.size() > 30 && mVideoPlayThread == null) {
                    mVideoPlayThread = new VideoPlayThread("video_play_thread");
                    mVideoPlayThread.start();
                }
            }
        }
    }

    /**
     * 关闭视频解码播放队列管理器
     */
    public void pause() {
        // Setting isStop first makes pushes return early and lets both loops exit; the zeroed
        // statistics mean the next frametime() call has no previous timestamp.
        isStop = true;

        stopVideoThread();
        numbetEndcode = 0;
        avFrameTime = 0;
        allFrameTime = 0;
        openglTime = 0;
        setVideoLastTime(0);
    }

    private void stopVideoThread() {
        if (mVideoDecodeThread != null) {
            // The interrupt wakes a thread blocked in wait() or sleep(); join waits at most 30 ms,
            // so a thread still inside a decode or render call can run past this method.
            mVideoDecodeThread.interrupt();
            try {
                mVideoDecodeThread.join(30);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
            mVideoDecodeThread = null;
        }
        if (mVideoPlayThread != null) {
            mVideoPlayThread.interrupt();
            try {
                mVideoPlayThread.join(30);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
            mVideoPlayThread = null;
        }

        // Nulling each queue under its lock makes a surviving thread return at its next null check
        // and makes later pushes drop their data.
        synchronized (VIDEO_RECEIVE_DECODE_QUEUE_SYNCHRONIZATION) {
            if (mVideoDecodeQueue != null) {
                mVideoDecodeQueue.clear();
                mVideoDecodeQueue = null;
            }
        }
        synchronized (VIDEO_RECEIVE_PLAY_QUEUE_SYNCHRONIZATION) {
            if (mVideoPlayQueue != null) {
                mVideoPlayQueue.clear();
                mVideoPlayQueue = null;
            }
        }
    }

    public Bitmap bitmapData(int[] data) {
        // Builds a mutable remoteWidth × remoteHeight Bitmap and fills it row by row with stride
        // remoteWidth; data must hold at least width × height ints, e.g. 640 × 480 needs 307200.
        Bitmap bmp = Bitmap.createBitmap(imgsPlayerRender.remoteWidth,
                imgsPlayerRender.remoteHeight, config).copy(config, true);
        bmp.setPixels(data, 0, imgsPlayerRender.remoteWidth, 0, 0,
                imgsPlayerRender.remoteWidth, imgsPlayerRender.remoteHeight);
        return bmp;
    }

    class VideoPlayThread extends Thread {
        public VideoPlayThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            super.run();
            while (!isStop) {
                synchronized (VIDEO_RECEIVE_PLAY_QUEUE_SYNCHRONIZATION) {
                    if (mVideoPlayQueue == null) {
                        return;
                    }
                    // After a wake-up the queue may have been nulled by stopVideoThread(), hence
                    // the second null check below.
                    if (mVideoPlayQueue.size() == 0) {
                        try {
                            VIDEO_RECEIVE_PLAY_QUEUE_SYNCHRONIZATION.wait();
                        } catch (InterruptedException e) {
                            super.currentThread().interrupt();
                            return;
                        }
                    }
                    if (mVideoPlayQueue != null && mVideoPlayQueue.size() > 0) {
                        videoPlayData = mVideoPlayQueue.remove(0);
                    }
                }
                try {
                    // Sleeping openglTime ms before each render paces playback; the value is zero
                    // until frametime() has averaged the first 30 frames.
                    Thread.sleep(openglTime);
                    if (videoPlayData != null) {
                        imgsPlayerRender.setDataSouce(videoPlayData.getData());
                    }
                } catch (InterruptedException ie) {
                    super.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Called once for each frame added to the play queue, with the running count and the previous
     * frame's time. Each call adds the gap since that time to allFrameTime, unless the previous
     * time is zero, as after pause(). On every 30th frame the sum is divided by 29, e.g. gaps for
     * frames 2 to 30 totalling 1160 ms give avFrameTime 40. openglTime is then recomputed and the
     * sum restarts.
     */
    public void frametime(long numberDecode, long endTime) {
        long netVideoLastTime = System.currentTimeMillis();
        setVideoLastTime(netVideoLastTime);
        if (endTime != 0) {
            allFrameTime = allFrameTime + (netVideoLastTime - endTime);
        }
        if (numberDecode % 30 == 0 && numberDecode != 1) {
            avFrameTime = allFrameTime / 29;
            openglTime = openGlTime();
            allFrameTime = 0;
        }
    }

    /**
     * Maps the average frame gap to the render delay. By default an average below 32 ms returns 32
     * minus it (20 gives 12), an average from 32 to 64 returns 32, and above 64 returns the
     * average minus 32 (80 gives 48). When the dispatcher address equals the fixed value the
     * thresholds are 64 and 128: below 64 returns 64 minus the average (40 gives 24), 64 to 128
     * returns the average minus 64, and above 128 returns 64.
     */
    public long openGlTime() {
        if (KimParameter.getInstance().getDISPATCHER_IP().equals("172.16.0.131")) {
            if (avFrameTime < 64) {
                return 64 - avFrameTime;
            } else if (avFrameTime - 64 > 64) {
                return 64;
            } else {
                return avFrameTime - 64;
            }
        }
        if (avFrameTime < 32) {
            return 32 - avFrameTime;
        } else if (avFrameTime - 32 > 32) {
            return avFrameTime - 32;
        } else {
            return 32;
        }
    }

    public long getVideoLastTime() {
        return videoLastTime;
    }

    public void setVideoLastTime(long videoLastTime) {
        this.videoLastTime = videoLastTime;
    }
}
