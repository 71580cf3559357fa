/*
 * Routes app logging two ways: static d/e/w/i methods write formatted entries to Logcat, while one
 * LogUtils instance per module writes to log files under a per-module directory. Each Logcat call
 * captures its caller's file, method and line from a fresh stack trace into shared static fields,
 * and createLog then reads them back to build the entry, so both steps run under the class lock.
 * The LogUtils instances are built when the class loads. init only sets the debug flag once and
 * writes a start line into every module file.
 */
package com.ixvivex.kuliaobase.log;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;

import com.ixvivex.kuliaobase.app.KBaseApp;
import com.ixvivex.kuliaobase.utils.AppUtils;
import com.ixvivex.kuliaobase.utils.FileUtils;
import com.ixvivex.kuliaobase.utils.Utils;

import java.io.File;

public class LogManager {

    private static final String TAG = "LogManager";

    /**
     * Gates only the d overloads; e, w and i always reach Logcat. It stays true until init passes
     * a different value.
     */
    private static boolean sDebug = true;// 是否开启调试模式

    /**
     * Set by the first init call, so later calls return early and cannot change sDebug.
     */
    public static boolean init = false;

    /**
     * Built during class loading through buildConfig, so on Android Q KBaseApp.context must
     * already be set before anything first touches LogManager.
     */
    private static final LogUtils sCrashLog = LogUtils.get(buildConfig(true, "KL_CRASH")); // crash 日志 error log 日志
    private static final LogUtils sIMSDKLog = LogUtils.get(buildConfig(true, "KL_IM_SDK"));// IMSDK 日志
    private static final LogUtils sIMMediaLog = LogUtils.get(buildConfig(true, "KL_IM_MEDIA"));// IM媒体模块 日志
    private static final LogUtils sIMUILog = LogUtils.get(buildConfig(true, "KL_IM_UI"));// IM UI模块 日志
    private static final LogUtils sAppLog = LogUtils.get(buildConfig(true, "KL_APP"));//APP 主app日志
    private static final LogUtils sHealthyLog = LogUtils.get(buildConfig(true, "KL_Healthy"));//Healthy 日志
    private static final LogUtils sHttpLog = LogUtils.get(buildConfig(true, "KL_HTTP"));//http 请求 相关 日志
    private static final LogUtils sDbLog = LogUtils.get(buildConfig(true, "KL_DB"));//数据库相关 日志


    public static void init(boolean debug) {
        if (init) {
            return;
        }

        init = true;

        sDebug = debug;

        d(TAG, "初始化日志");

        // Writes an initialization line to each module's file, tagged with whether the current
        // process is the main process.
        sCrashLog.file("Crash日志系统初始化。是否主进程：" + Utils.isMainProcess());

        sIMSDKLog.file("IMSDK日志系统初始化。是否主进程：" + Utils.isMainProcess());

        sIMMediaLog.file("IMMedia日志系统初始化。是否主进程：" + Utils.isMainProcess());

        sIMUILog.file("IMUI日志系统初始化。是否主进程：" + Utils.isMainProcess());

        sAppLog.file("APP日志系统初始化。是否主进程：" + Utils.isMainProcess());

        sHttpLog.file("HTTP日志系统初始化。是否主进程：" + Utils.isMainProcess());

        sHealthyLog.file("HEALTHY日志系统初始化。是否主进程：" + Utils.isMainProcess());

        sDbLog.file("KL_DB日志系统初始化。是否主进程：" + Utils.isMainProcess());
    }

    public static LogUtils crashLog() {
        return sCrashLog;
    }

    //IM SDK 日志
    public static LogUtils IMSDKLog() {
        return sIMSDKLog;
    }

    // IM MEDIA 日志
    public static LogUtils IMMediaLog() {
        return sIMMediaLog;
    }

    //IM UI 日志
    public static LogUtils IMUILog() {
        return sIMUILog;
    }

    //APP 日志
    public static LogUtils appLog() {
        return sAppLog;
    }

    //Http 日志
    public static LogUtils httpLog() {
        return sHttpLog;
    }

    //DB 日志
    public static LogUtils dbLog() {
        return sDbLog;
    }

    //Healthy 日志
    public static LogUtils healthyLog() {
        return sHealthyLog;
    }


    public static synchronized void d(@NonNull String tag, @NonNull Object msg) {
        if (sDebug) {
            // Index 1 of this fresh stack trace is whoever called d, so the entry points at the
            // caller rather than at LogManager.
            getMethodNames(new Throwable().getStackTrace());
            Log.d(tag, createLog(convertMessage(msg)));
        }
    }


    public static synchronized void d(@NonNull Object msg) {
        if (sDebug) {
            getMethodNames(new Throwable().getStackTrace());
            // Without a tag, the tag is className as just set by getMethodNames, that is, the
            // caller's source file name such as MainActivity.java.
            Log.d(className, createLog(convertMessage(msg)));
        }
    }

    public static synchronized void e(@NonNull String tag, @NonNull Object msg) {
        getMethodNames(new Throwable().getStackTrace());
        Log.e(tag, createLog(convertMessage(msg)));
    }


    public static synchronized void e(@NonNull Object msg) {
        getMethodNames(new Throwable().getStackTrace());
        Log.e(className, createLog(convertMessage(msg)));
    }

    public static synchronized void w(@NonNull String tag, @NonNull Object msg) {
        getMethodNames(new Throwable().getStackTrace());
        Log.w(tag, createLog(convertMessage(msg)));
    }


    public static synchronized void w(@NonNull Object msg) {
        getMethodNames(new Throwable().getStackTrace());
        Log.w(className, createLog(convertMessage(msg)));
    }

    public static synchronized void i(@NonNull String tag, @NonNull Object msg) {
        getMethodNames(new Throwable().getStackTrace());
        Log.i(tag, createLog(convertMessage(msg)));
    }

    public static synchronized void i(@NonNull Object msg) {
        getMethodNames(new Throwable().getStackTrace());
        Log.i(className, createLog(convertMessage(msg)));
    }

    private static final String LOG_PREFIX = "ixvivex_log";
    private static String className;           //类名
    private static String methodName;          //方法名
    private static int lineNumber;                          //行数

    /**
     * Every module logger passes true. Each writes to file only, with no console output, border or
     * head, and keeps files for two days. If dir ends up null, setDir is skipped and LogUtils
     * keeps its own default.
     */
    private static LogUtils.Config buildConfig(boolean fileSwitch, String moduleLogDir) {
        LogUtils.Config config = new LogUtils.Config();
        config.setLogSwitch(fileSwitch)
                .setBorderSwitch(false)
                .setLogHeadSwitch(false)// 不打印日志头
                .setLog2FileSwitch(true)
                .setConsoleSwitch(false)
                .setSaveDays(2);     //日志文件最多保存的天数
        String dir = FileUtils.getDir2(LOG_PREFIX + File.separator + moduleLogDir);

        // When isAndroidQ holds, the app's external Documents folder replaces the getDir2 path,
        // e.g. ".../Documents/ixvivex_log/KL_HTTP".
        if (AppUtils.isAndroidQ()) {
            dir = KBaseApp.context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath() + File.separator + LOG_PREFIX + File.separator + moduleLogDir;
        }

        if (dir != null) {
            config.setDir(dir);
        }
        return config;
    }

    /**
     * Below API 23 storage permission is granted at install time, so only newer versions check it
     * at run time.
     */
    static boolean hasPermission() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= 23) {
            return KBaseApp.context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    static synchronized String createLog(String content) {
        String currentProcessName = Utils.isMainProcess() ? "主进程" : "子进程";
        StringBuffer sb = new StringBuffer();
        sb.append("==> ").append(methodName)
                .append(" (").append(className).append(":").append(lineNumber).append(")").append("\n");
        sb.append("==start==:" + currentProcessName + "\n");
        sb.append("content：" + content + "\n");
        sb.append("==end==\n");
        return sb.toString();
    }

    /**
     * Builds only the header and start marker of createLog's layout, with no process name or
     * content; createLogEnd supplies the matching closing marker.
     */
    static synchronized String createLogStart() {
        StringBuffer sb = new StringBuffer();
        sb.append("==> ").append(methodName)
                .append(" (").append(className).append(":").append(lineNumber).append(")").append("\n");
        sb.append("==start==").append("\n");
        return sb.toString();
    }

    static synchronized String createLogEnd() {
        StringBuffer sb = new StringBuffer();
        sb.append("\n==end==\n");
        return sb.toString();
    }

    /**
     * Must be passed a trace created inside the public log method, since it reads element 1, the
     * frame that called that method. The three fields it writes are shared by all threads and read
     * later by createLog.
     */
    static synchronized void getMethodNames(StackTraceElement[] sElements) {
        className = sElements[1].getFileName();
        methodName = sElements[1].getMethodName();
        lineNumber = sElements[1].getLineNumber();
    }

    /**
     * 将所有类型转换为字符串
     */
    private static String convertMessage(Object content) {
        // A null message logs the literal text null instead of reaching formatObject.
        if (content == null) {
            return "null";
        }

        return LogUtils.formatObject(content);
    }

}
