/*
 * Sends SDK logs to a file log obtained from LogManager.IMSDKLog() and, optionally, to logcat. The
 * file methods choose a level, info for the i and d variants and error for the e variants, and
 * each tag-taking one then passes the content to logd, so console echo depends on mSdkLog2Console
 * alone. logQue builds on them to dump send-queue state.
 */
package ixvivex.com.kimsdk.utils;

import com.ixvivex.kuliaobase.log.LogManager;

import java.util.AbstractMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import ixvivex.com.kimsdk.bean.SendingMessage;

/**
 * 主工程公共层获取 com.ixvivex.kuliaobase.log.LogManager
 */
public class LogUtils {
    /**
     * Being a false constant, it makes every console method return before printing; file logging
     * does not read it.
     */
    private static final boolean mSdkLog2Console = false;

    /**
     * Used by both the i and d file variants, so debug-named calls are filed at info level.
     */
    public static final int I = android.util.Log.INFO;
    private static final int LEVEL_WARN = android.util.Log.WARN;
    private static final int LEVEL_VERBOSE = android.util.Log.VERBOSE;
    private static final int LEVEL_DEBUG = android.util.Log.DEBUG;
    private static final int LEVEL_ERROR = android.util.Log.ERROR;
    private static final int LEVEL_ASSERT = android.util.Log.ASSERT;

    /**
     * Single-argument variants use the fixed tag "IMSKD" and skip the console echo.
     */
    public static void fileLogiln(Object content) {
        com.ixvivex.kuliaobase.log.LogManager.IMSDKLog().file(I, "IMSKD", content);
    }

    public static void fileLogdln(Object content) {
        com.ixvivex.kuliaobase.log.LogManager.IMSDKLog().file(I, "IMSKD", content);
    }

    public static void fileLogeln(Object content) {
        com.ixvivex.kuliaobase.log.LogManager.IMSDKLog().file(LEVEL_ERROR, "IMSKD", content);
    }

    public static void fileLogiln(String tag, Object content) {
        com.ixvivex.kuliaobase.log.LogManager.IMSDKLog().file(I, tag, content);

        logd(tag, content);
    }

    public static void fileLogdln(String tag, Object content) {
        com.ixvivex.kuliaobase.log.LogManager.IMSDKLog().file(I, tag, content);

        logd(tag, content);
    }

    public static void fileLogeln(String tag, Object content) {
        com.ixvivex.kuliaobase.log.LogManager.IMSDKLog().file(LEVEL_ERROR, tag, content);

        logd(tag, content);
    }

    public static void fileLogi(String tag, Object content) {
        com.ixvivex.kuliaobase.log.LogManager.IMSDKLog().file(I, tag, content);

        logd(tag, content);
    }

    public static void fileLogd(String tag, Object content) {
        com.ixvivex.kuliaobase.log.LogManager.IMSDKLog().file(I, tag, content);

        logd(tag, content);
    }

    public static void fileLoge(String tag, Object content) {
        com.ixvivex.kuliaobase.log.LogManager.IMSDKLog().file(LEVEL_ERROR, tag, content);

        logd(tag, content);
    }

    public static void logi(String tag, String content) {
        if (!mSdkLog2Console) return;
        android.util.Log.d(tag, content);
    }

    public static void log(Object content) {
        if (!mSdkLog2Console) return;
        android.util.Log.d("h", content + "");
    }

    public static void logd(Object content) {
        if (!mSdkLog2Console) return;
        // toString is called directly, so unlike log a null content would throw if console output
        // were on.
        android.util.Log.d("h", content.toString() + "");
    }

    public static void logd(String tag, Object content) {
        if (!mSdkLog2Console) return;
        android.util.Log.d(tag, content + "");
    }


    /**
     * Writes up to two file lines tagged OrderedMessageOp, each skipped when its argument is null:
     * queued ids in iteration order, then the map's key set.
     */
    public static void logQue(ConcurrentLinkedDeque<Long> sendingQueue
            , ConcurrentHashMap<Long, SendingMessage> sendingMessageMap) {
        if (sendingQueue != null) {
            StringBuffer sbb = new StringBuffer();
            for (long si : sendingQueue) {
                sbb.append(si);
                // The separator follows every id, so ids 5 and 7 print as "5、7、".
                sbb.append("、");
            }
            LogUtils.fileLogdln("OrderedMessageOp", "logQue sendingQueue: " + sbb.toString());
        }
        if (sendingMessageMap != null) {
            LogUtils.fileLogdln("OrderedMessageOp", "logQue sendingMessageMap: " + sendingMessageMap.keySet() + "");
        }

    }
}
