package media.kim.com.allefen.util;

import android.os.Handler;
import android.os.Message;

/**
 * Handler 消息发送工具，Handler 为 null 时不做任何事
 */
public class HandlerUtils {

    private static HandlerUtils mInstance;

    private HandlerUtils() {
    }

    public static synchronized HandlerUtils getInstance() {
        if (mInstance == null) {
            mInstance = new HandlerUtils();
        }
        return mInstance;
    }

    public void sendHandler(Handler handler, int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    public void sendDelayedHandler(Handler handler, int what, long delayMillis) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    public void sendMessageHandler(Handler handler, int arg1, Object obj, int what) {
        if (handler != null) {
            Message message = handler.obtainMessage(what, obj);
            message.arg1 = arg1;
            handler.sendMessage(message);
        }
    }

    public void removeHandler(Handler handler, int what) {
        if (handler != null) {
            handler.removeMessages(what);
        }
    }

    public void removeBacksHander(Handler handler) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
