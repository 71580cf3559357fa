/*
 * Holds timing constants plus helpers for click throttling, one-shot timeouts and duration text.
 * startTime and cancel work as a pair: the Timer returned by startTime can be passed to cancel to
 * stop the callback before it fires.
 */
package media.kim.com.allefen.util;

import java.util.Timer;
import java.util.TimerTask;

import media.kim.com.allefen.listener.StateListener;
import media.kim.com.allefen.network.CallManager;

public class TimeUtil {

    private static final String TAG = "TimeUtil";

    public static final int VOLLEY_ROOM_TIMEOUT = 5000;
    public static final int P2P_SHEDULER_REGIST = 15000;
    public static final int UDP_SHEDULER_REGIST = 5000;
    public static final int UDP_SHEDULER_GETIP = 6000;
    public static final int UDP_SHEDULER_CLEAR = 2000;
    public static final int OFFER_CALL_REQUSET_DELAY = 15000;
    public static final int UDP_SHEDULER12_WEBSOCKET = 15000;
    public static final int UDP_TRANSPORT_TIMEOUT = 1000;
    public static final int WEBSOCKET_SHEDULER = 6500;
    public static final int WEBSOCKET_ONLINE_NUM2 = 15000;

    public static boolean isFastClick() {
        // 防止多次点击
        long time = System.currentTimeMillis() - CallManager.getInstance().getSendTime();
        // True only when the last send was between 1 and 79 ms ago; a zero or negative gap counts
        // as not fast.
        return 0 < time && time < 80;
    }

    public Timer startTime(long timeOut, final StateListener stateListener) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            // Cancelling inside run ends the timer's thread after this single callback. A listener
            // exception is logged rather than escaping.
            public void run() {
                timer.cancel();
                try {
                    stateListener.onState(true);
                } catch (Exception e) {
                    LogUtils.e(TAG, e.getMessage());
                }
            }
        }, timeOut);
        return timer;
    }

    public void cancel(Timer timer) {
        if (timer == null)
            return;
        timer.cancel();
    }

    public static String timeFormat(long time) {
        // Splits milliseconds into two-digit parts, and hours appear only from one hour up. For
        // example, 3725000 gives 01:02:05, while 65000 gives 01:05.
        int hours = (int) (time / (1000 * 60 * 60));
        int minute = (int) ((time - hours * (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) ((time - hours * (1000 * 60 * 60) - minute * (1000 * 60)) / 1000);
        String hoursStr = hours < 10 ? "0" + hours : hours + "";
        String minuteStr = minute < 10 ? "0" + minute : minute + "";
        String secondsStr = seconds < 10 ? "0" + seconds : seconds + "";
        return (time >= 1000 * 60 * 60 ? (hoursStr + ":") : "") + minuteStr + ":" + secondsStr;
    }
}
