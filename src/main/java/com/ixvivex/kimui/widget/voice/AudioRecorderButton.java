package com.ixvivex.kimui.widget.voice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixvivex.kimui.app.KimUIConfig;
import com.ixvivex.kimui.app.KimUIFileHelper;
import com.ixvivex.kimui.util.DensityUtils;
import com.ixvivex.kuliaobase.toast.ToastManager;

import java.io.File;

/**
 * Hold to talk: pressing records a voice note into the session voice cache, releasing sends it,
 * sliding up and releasing cancels it. Recordings shorter than a second are dropped; at
 * DEFAULT_MAX_AUDIO_RECORD_TIME_SECOND the note is finished automatically. The listener gets the
 * file and its length in seconds.
 */
public class AudioRecorderButton extends AppCompatButton {

    public interface AudioFinishRecorderListener {
        void onFinish(String filePath, long length);
    }

    private static final String TEXT_NORMAL = "按住 说话";
    private static final String TEXT_RECORDING = "松开 结束";
    private static final String TEXT_WANT_CANCEL = "松开手指，取消发送";

    private AudioFinishRecorderListener listener;
    private MediaRecorder recorder;
    private String filePath;
    private long startTime;
    private boolean wantCancel;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable maxTimeReached = () -> finishRecord(false);

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(TEXT_NORMAL);
    }

    public void setOnAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecord();
                break;
            case MotionEvent.ACTION_MOVE:
                if (recorder != null) {
                    wantCancel = event.getY() < -DensityUtils.dp2px(50);
                    setText(wantCancel ? TEXT_WANT_CANCEL : TEXT_RECORDING);
                }
                break;
            case MotionEvent.ACTION_UP:
                finishRecord(wantCancel);
                break;
            case MotionEvent.ACTION_CANCEL:
                finishRecord(true);
                break;
            default:
                break;
        }
        return true;
    }

    private void startRecord() {
        String dir = KimUIFileHelper.ins().getVoiceCacheDir();
        if (dir == null) {
            return;
        }
        filePath = new File(dir, System.currentTimeMillis() + ".amr").getPath();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            new File(filePath).delete();
            ToastManager.getInstance().shortToast("录音失败");
            return;
        }
        startTime = System.currentTimeMillis();
        wantCancel = false;
        setText(TEXT_RECORDING);
        setPressed(true);
        handler.postDelayed(maxTimeReached, KimUIConfig.DEFAULT_MAX_AUDIO_RECORD_TIME_SECOND * 1000L);
    }

    private void finishRecord(boolean cancel) {
        if (recorder == null) {
            return;
        }
        long length = (System.currentTimeMillis() - startTime) / 1000;
        boolean stopped = releaseRecorder();
        if (cancel || !stopped) {
            new File(filePath).delete();
        } else if (length < 1) {
            new File(filePath).delete();
            ToastManager.getInstance().shortToast("说话时间太短");
        } else if (listener != null) {
            listener.onFinish(filePath, length);
        }
    }

    /**
     * Stops a running recording and discards it (e.g. on logout).
     */
    public void recordTerminationReset() {
        finishRecord(true);
    }

    /**
     * Returns whether the recording was stopped cleanly.
     */
    private boolean releaseRecorder() {
        handler.removeCallbacks(maxTimeReached);
        boolean stopped = true;
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                stopped = false;
            }
            recorder.release();
            recorder = null;
        }
        setText(TEXT_NORMAL);
        setPressed(false);
        return stopped;
    }
}
