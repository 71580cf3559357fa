package media.kim.com.allefen.mediacontrol.audiocontrol;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.allefen.kimsdk.kimchat.KimConstant;

import media.kim.com.allefen.util.LogUtils;

/**
 * 麦克风采集：8000Hz 单声道 16bit，每 20ms（160 个采样，320 字节）回调一帧 PCM
 */
public class AudioRecordManager {
    private static final String TAG = "media:" + AudioRecordManager.class.getSimpleName();

    private static final int CHANNELS = 1;
    private static final int BIT_DEEP = 16;
    private static final int FRAME_BYTES = 320;
    private static final int FRAME_MS = 20;

    private static AudioRecordManager mInstance;
    private AudioRecord audioRecord;
    private RecordListener recordListener;
    private Thread recordThread;
    private volatile boolean isRecording = false;

    public interface RecordListener {
        void onGotAudioData(byte[] data);
    }

    private AudioRecordManager() {
    }

    public static synchronized AudioRecordManager getInstance() {
        if (mInstance == null) {
            mInstance = new AudioRecordManager();
        }
        return mInstance;
    }

    public void setOnRecordListener(RecordListener listener) {
        recordListener = listener;
    }

    /**
     * {采样率, 声道数, 位深}
     */
    public int[] getAudioinfo() {
        return new int[]{KimConstant.m_iSamplingRate, CHANNELS, BIT_DEEP};
    }

    public void initAudioRecorder() {
        if (audioRecord != null) {
            return;
        }
        int minSize = AudioRecord.getMinBufferSize(KimConstant.m_iSamplingRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, KimConstant.m_iSamplingRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(minSize, KimConstant.AUDIO_RCORD_SIZE_IN_BYTE));
    }

    public void startRecord() {
        if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            LogUtils.e(TAG, "AudioRecord 初始化失败");
            return;
        }
        if (isRecording) {
            return;
        }
        isRecording = true;
        audioRecord.startRecording();
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.nanoTime() / 1000000;
                long frames = 0;
                while (isRecording) {
                    byte[] data = new byte[FRAME_BYTES];
                    int read = 0;
                    while (isRecording && read < FRAME_BYTES) {
                        int n = audioRecord.read(data, read, FRAME_BYTES - read);
                        if (n <= 0) {
                            break;
                        }
                        read += n;
                    }
                    if (read == FRAME_BYTES && recordListener != null) {
                        recordListener.onGotAudioData(data);
                    }
                    // read() blocks in real time on a device; a source that returns at once is
                    // held to the same 20 ms pace.
                    long ahead = start + ++frames * FRAME_MS - System.nanoTime() / 1000000;
                    if (ahead > 0) {
                        try {
                            Thread.sleep(ahead);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        }, "audio_record_thread");
        recordThread.start();
    }

    public void stopRecord() {
        isRecording = false;
        if (recordThread != null) {
            try {
                recordThread.join(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            recordThread = null;
        }
        if (audioRecord != null) {
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.stop();
            }
            audioRecord.release();
            audioRecord = null;
        }
    }
}
