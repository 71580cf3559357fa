/*
 * Collects audio latency, window size, status bar height and activity stack helpers for media
 * screens. The static context is taken from KimClient once, when the class is first loaded, so
 * KimClient must already hold a context by then. The latency and status bar values are read
 * through reflection and fall back to 0 or a fixed default when the lookup fails.
 */
package media.kim.com.allefen.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.allefen.kimsdk.kimchat.KimClient;
import com.ixvivex.kuliaobase.utils.AppUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class MediaUtils {
    public final static String TAG = "MediaUtils";

    private final static Context context = KimClient.getInstance().getContext();

    /**
     * 获取音频延迟
     */
    public long getOutputLatency() {
        int latenessMs = 0;
        AudioManager thisAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        try {
            // getOutputLatency is looked up by reflection for STREAM_MUSIC. Any failure, including
            // a missing method, leaves 0, and the Math.max below clamps a negative result to 0.
            Method method = thisAudioManager.getClass().getMethod("getOutputLatency", int.class);
            if (method != null)
                latenessMs = (Integer) method.invoke(thisAudioManager, AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
            latenessMs = 0;
        }
        return Math.max(latenessMs, 0);
    }

    public long getLatency(AudioTrack audioTrack) {
        long apiLatency;
        try {
            Method method = AudioTrack.class.getMethod("getLatency", (Class<?>[]) null);
            // The reflected latency is halved with integer division, so 85 ms becomes 42.
            apiLatency = method != null ? (((Integer) method.invoke(audioTrack, (Object[]) null)).intValue() * 1L) / 2L : 0;
        } catch (NoSuchMethodException e) {
            LogUtils.e(TAG, e.getMessage());
            apiLatency = 0;
        } catch (IllegalAccessException e) {
            LogUtils.e(TAG, e.getMessage());
            apiLatency = 0;
        } catch (InvocationTargetException e) {
            LogUtils.e(TAG, e.getMessage());
            apiLatency = 0;
        }
        return Math.max(apiLatency, 0);
    }

    /**
     * Each side is divided by 4 when either side exceeds 1500, and by 2 otherwise. For example,
     * 1920x1080 gives 480x270, while 1280x720 gives 640x360.
     */
    public static int[] getWindowSize(int x, int y) {
        int max = 1500;
        int[] xy = new int[2];
        if (x > max || y > max) {
            xy[0] = x / 4;
            xy[1] = y / 4;
        } else {
            xy[0] = x / 2;
            xy[1] = y / 2;
        }
        return xy;
    }

    /**
     * 获取状态栏的高度
     */
    public static int getStatusBarHeight() {
        // 38 pixels is returned whenever reading the internal status_bar_height resource id or its
        // pixel size throws.
        int statusBarHeight = 38;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            // 获取失败时使用默认高度
        }
        return statusBarHeight;
    }

    public static boolean isStackActivity(Class clz) {
        List<Activity> activies = AppUtils.getStackActivity();
        for (Activity item : activies) {
            if (clz.getName() == item.getClass().getName()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否16位
     */
    public boolean audioIs16Bit(int bitdeep) {
        return bitdeep == 16;
    }

    /**
     * 判断是否非单通道
     */
    public boolean audioIsStereo(int channels) {
        return channels != 1;
    }

}
