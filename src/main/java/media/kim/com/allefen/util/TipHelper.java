/*
 * Plays a looping bell sound and a repeating vibration to alert the user, depending on
 * KimParameter's voice and shock switches. startPlay uses both switches, while startMeida uses
 * only the sound switch. destroy stops whatever is running and frees the player. A single shared
 * instance is created on the first getInstance call.
 */
package media.kim.com.allefen.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.os.Vibrator;

import com.allefen.kimsdk.R;
import com.allefen.kimsdk.kimchat.KimClient;
import com.allefen.kimsdk.kimchat.KimParameter;

/**
 * 语音、震动提醒
 */
public class TipHelper  {

    private static final String TAG = "TipHelper";

    private static TipHelper mInstance;

    public static TipHelper getInstance() {
        if (mInstance == null) {
            mInstance = new TipHelper();
        }
        return mInstance;
    }

    private Context myContext;
    private MediaPlayer mediaPlayer;
    // 震动
    private Vibrator vibrator;
    // 铃声
    private Ringtone ringtone;

    public TipHelper() {
        myContext = KimClient.getInstance().getContext();
    }

    public void startPlay() {
        if (KimParameter.getInstance().isISVOICE()) {
            play();
        }
        if (KimParameter.getInstance().isISSHOCK()) {
            vibrate();
        }
    }

    public void startMeida() {
        if (KimParameter.getInstance().isISVOICE()) {
            play();
        }
    }

    private void vibrate() {
        vibrator = (Vibrator) myContext.getSystemService(Context.VIBRATOR_SERVICE);
        // Repeat index 0 restarts the pattern endlessly (wait 1000 ms, vibrate 1000 ms) until
        // destroy calls cancel.
        long[] pattern = {1000, 1000};
        vibrator.vibrate(pattern, 0);
    }

    public void destroy() {
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        // Stop or release errors are only logged, and the player reference is cleared regardless,
        // so a later play starts with a new player.
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            } catch (Exception e) {
                LogUtils.e(TAG, "destroy error");
            }
            mediaPlayer = null;
        }
    }

    private void play() {

        // A previous player is released before a new one is created, so repeated calls keep only
        // one bell player alive.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(myContext, R.raw.ringbell);
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Looping keeps the bell sounding until destroy stops it.
            mediaPlayer.setLooping(true);
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
            mediaPlayer.setVolume(1, 1);
        } catch (IllegalStateException e) {
            LogUtils.e(TAG, e.getMessage());
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

}
