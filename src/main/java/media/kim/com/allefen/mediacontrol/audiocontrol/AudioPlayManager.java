/*
 * Static wrapper around one AudioTrack that plays received PCM, shared by the decode thread and
 * the timing code. audioInit creates and starts the track once, keeps the sample rate, and stores
 * half of the track latency plus the extra latency. audioWriteByteBuffer writes a whole buffer and
 * counts buffers in numRec. getAudioPlayTime turns the playback head into ms minus that latency.
 * audioQuit resets the counters, stops the track and then releases it under the class lock that
 * writers hold.
 */
package media.kim.com.allefen.mediacontrol.audiocontrol;

import android.media.AudioFormat;
import android.media.AudioTimestamp;
import android.media.AudioTrack;
import android.os.Build;

import com.ixvivex.kuliaobase.log.LogManager;

import media.kim.com.allefen.util.MediaUtils;

public class AudioPlayManager {

    private static AudioTrack mAudioTrack;
    private static int numRec = 0;
    private static long latencyAver;
    private static double diffPerMs=0, diffPerMs1=0;
    private static long mLasTime = 0;
    private static long mLastTimestampSampleTimeUs = 0L;
    private static long mLastDurationUs = 0L;
    private static long mLastDurationTime = 0L;
    private static AudioTimestamp mAudioTimestamp;
    private static long playAfterTime;
    private static int mSampleRate;

    private static final String TAG="AudioPlayManager";

    /**
     * 初始化音频播放。
     * 
     * @param sampleRate
     *            PCM采样频率。例如，44100、22050、16000、8000等。
     * @param is16Bit
     *            是否为16bit采样。true：16bit；false：8bit。
     * @param isStereo
     *            是否为立体声。true：立体声；false；单声道。
     * @param desiredFrames
     *            未使用。
     * @param latency
     *            缓冲区延迟，用于接入语音引擎。
     * @return 成功时返回最小缓冲区大小；-1：失败。
     */
    public static int audioInit(int sampleRate, boolean is16Bit, boolean isStereo,
            int desiredFrames, long latency) {
        int channelConfig = isStereo ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;
        int audioFormat = is16Bit ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
        mSampleRate=sampleRate;
        int byte_buffer_size = AudioTrack.getMinBufferSize(sampleRate,channelConfig,audioFormat);
        // An existing track is kept as it is, and only mSampleRate and the latency are recomputed
        // on a repeated call.
        if ( mAudioTrack == null ) {
            // The buffer is twice the platform minimum, but the method returns the minimum, not
            // this size.
            mAudioTrack = new AudioTrack(0, sampleRate, channelConfig, audioFormat, byte_buffer_size * 2, AudioTrack.MODE_STREAM);
            if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                mAudioTrack.play();
            }
        }

        // A failed track is dropped, so later writes return at once and the next audioInit builds
        // a new one.
        if (mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            LogManager.IMMediaLog().file(TAG,"Failed during initialization of Audio Track");
            mAudioTrack = null;
            return -1;
        }

        long latencyData = new MediaUtils().getLatency(mAudioTrack);
        latencyData += latency;
        // Example: a track latency of 80 plus an extra 40 gives 120, so latencyAver is 60.
        latencyAver = latencyData / 2;
        mAudioTimestamp = new AudioTimestamp();
        return byte_buffer_size;
    }

    /**
     * A missing track counts as stopped, so the write loops below exit.
     */
    private static boolean isAudioStop(){
        return mAudioTrack == null ? true : mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED;
    }

    /**
     * 写入PCM数据进行播放。
     * @param pcm
     *            音频数据。
     **/
    public static synchronized void audioWriteByteBuffer(short[] pcm) {
        // The method is synchronized on the class, so audioQuit's flush and release wait for a
        // write in progress.
        if (mAudioTrack == null) {
            return;
        }
        int maByteBufferSize = pcm.length;
        // API 23 and up uses non-blocking writes; older versions use blocking ones. Both loop
        // until every short is written or the track stops.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!isAudioStop()) {
                int written = mAudioTrack.write(pcm, 0, maByteBufferSize,
                        AudioTrack.WRITE_NON_BLOCKING);
                while (written != maByteBufferSize && !isAudioStop()) {
                    written += mAudioTrack.write(pcm, written, maByteBufferSize - written,
                            AudioTrack.WRITE_NON_BLOCKING);
                }
            }
        } else {
            if (!isAudioStop()) {
                int written = mAudioTrack.write(pcm,0,maByteBufferSize);
                while (written != maByteBufferSize && !isAudioStop()) {
                    written += mAudioTrack.write(pcm, written, maByteBufferSize - written);
                }
            }
        }
        // Incremented after the null check on every call, even when a stopped track got no data.
        // getAudioShowTime compares it with the received frame count.
        numRec++;
    }

    public static void audioQuit(){
        // Counters are zeroed first, so timing readers see zeros during teardown.
        reset();
        // Stopped before taking the write lock, so a write still looping on a full track ends.
        AudioTrack track = mAudioTrack;
        if (track != null && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING){
            track.stop();
        }
        synchronized (AudioPlayManager.class) {
            if (mAudioTrack != null) {
                mAudioTrack.flush();
                mAudioTrack.release();
                mAudioTrack = null;
            }
        }
    }

    private static void reset() {
        diffPerMs = 0;
        diffPerMs1 = 0;
        latencyAver = 0;
        // numRec restarts with each session, matching AVplayController.end() zeroing audioFraNum.
        numRec = 0;
        mLastTimestampSampleTimeUs = 0L;
        mLastDurationUs = 0L;
        mLastDurationTime = 0L;
        mLasTime = 0;
    }

    public static long getAudioPlayTime() {
        if (mAudioTrack == null) {
            return 0;
        }
        // Example: a head position of 16000 at 8000 Hz is 2000 ms; minus latencyAver 60 gives
        // 1940. Early on it can go negative, which getAudioShowTime clamps to 0.
        return mAudioTrack.getPlaybackHeadPosition() * 1000L / mSampleRate - latencyAver;
    }

    public static long getPlayAfterTime() {
        return playAfterTime;
    }

    public static void setPlayAfterTime(long playAfterTime) {
        AudioPlayManager.playAfterTime = playAfterTime;
    }

    public static int getNumRec() {
        return numRec;
    }

}
