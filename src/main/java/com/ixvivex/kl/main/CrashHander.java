/*
 * Installs a process-wide handler that writes memory figures and the stack trace of any uncaught
 * exception to the crash log, then relaunches the app and kills the process. init also uploads the
 * whole log directory about once a day, timed by a lastTime stamp in the crash_time preferences,
 * which also hold lastCrash. Every branch of init ends with LogManager.init(false), but on the
 * upload branch this happens only after the upload finishes or is abandoned.
 */
package com.ixvivex.kl.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.image.callback.UploadCallBack;
import com.ixvivex.kl.image.upload.DataBean;
import com.ixvivex.kuliaobase.app.KBaseApp;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.utils.FileUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.List;

public class CrashHander implements Thread.UncaughtExceptionHandler {

    /**一天的毫秒数*/
    private final static long ONE_DAY = 1000L * 60 * 60 * 24;

    /**1MB实际上是1024*1024*B*/
    private final static int BYTES_PER_MB = 1024 * 1024;

    /**
     * This is created when the class first loads, so KBaseApp.context must already be set by then.
     */
    private static final SharedPreferences sp = KBaseApp.context.getSharedPreferences("crash_time", Context.MODE_PRIVATE);

    private static CrashHander instance;

    /**
     * Builds the single instance lazily, and only under the class lock.
     */
    public static CrashHander getInstance(){
        if (instance == null) {
            synchronized (CrashHander.class) {
                if (instance == null) {
                    instance = new CrashHander();
                }
            }
        }
        return instance;
    }

    private CrashHander(){}

    public void init(){

        long lastTime = sp.getLong("lastTime", 0);

        // On the first run only the timestamp is stored, so the first upload can happen no sooner
        // than a day later.
        if (lastTime <= 0) {
            sp.edit().putLong("lastTime", System.currentTimeMillis()).apply();
            LogManager.init(false);

        }else if (System.currentTimeMillis() - lastTime >= ONE_DAY){

            // The upload runs on its own thread, and logging is initialized only when uploadLog
            // finishes, so it may not be set up yet when init returns.
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    uploadLog();
                }
            }.start();

        }else {
            LogManager.init(false);
        }

        // The handler is registered on every branch, after any upload thread has started.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Logs memory in whole megabytes, then the stack trace. It then relaunches the app's launcher
     * activity, unless the previous crash was less than a minute ago, and kills the process.
     * Integer division truncates, e.g. 1.9 MB logs as 1M.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {

        //内存相关信息
        LogManager.crashLog().file("程序最大可用内存：" + (Runtime.getRuntime().maxMemory() / BYTES_PER_MB) + "M");
        LogManager.crashLog().file("程序当前可用内存：" + (Runtime.getRuntime().totalMemory() / BYTES_PER_MB) + "M");
        LogManager.crashLog().file("程序当前空闲内存：" + (Runtime.getRuntime().freeMemory() / BYTES_PER_MB) + "M");
        LogManager.crashLog().file("程序已使用内存：" + ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / BYTES_PER_MB) + "M");

        Writer info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        try {
            e.printStackTrace(printWriter);
        } catch (Exception ex) {
        }finally {
            try {
                info.flush();
                info.close();
                printWriter.flush();
                printWriter.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        String errorMsg = info.toString();


        LogManager.e(errorMsg);
        LogManager.crashLog().file(errorMsg);


        // This is read before it is overwritten so the gap since the previous crash can be
        // measured.
        long lastCrash = sp.getLong("lastCrash", 0);
        // commit writes synchronously, so the timestamp is saved before killProcess below; an
        // asynchronous apply could be lost.
        sp.edit().putLong("lastCrash", System.currentTimeMillis()).commit();
        // A second crash within 60 000 ms skips the relaunch, so an app that crashes on start is
        // not restarted over and over.
        if (System.currentTimeMillis() - lastCrash >= 60 * 1000) {
            Context context = KlApplication.getContext();
            Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            context.startActivity(i);
        }

        // The process is killed on every path, whether or not a relaunch was started.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 上传日志
     */
    private void uploadLog() {

        if (LogManager.crashLog().filePath().isEmpty()) {
            LogManager.init(false);
            return;
        }

        File file = new File(LogManager.crashLog().filePath());
        if (!file.exists()) {
            LogManager.init(false);
            return;
        }
        // The crash log file sits two levels below the directory that is zipped here and deleted
        // after a successful upload.
        final File logDir = file.getParentFile().getParentFile();
        String filePath = FileUtils.compress(logDir.getPath(), "log");
        // Each early return still initializes logging, so every exit of the upload path leaves
        // LogManager set up.
        if (null == filePath) {
            LogManager.init(false);
            return;
        }

        ImageManager.getInstance().upload(ImageManager.MODULE_APP_LOG, Collections.singletonList(filePath), new UploadCallBack() {
            @Override
            public void next(List<DataBean> listInfo) {
                FileUtils.deleteFile(logDir);
                // lastTime moves forward only on success; after a failure it stays old, so the
                // next init tries the upload again.
                sp.edit().putLong("lastTime", System.currentTimeMillis()).apply();
                LogManager.init(false);
            }

            @Override
            public void failed(int code, String msg) {
                LogManager.init(false);
            }
        });

    }

}
