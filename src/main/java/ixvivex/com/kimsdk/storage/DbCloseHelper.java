/*
 * Holds one shared instance that passes database-close requests to a lazily created
 * CloseDbDispatcher, which keeps listeners by priority. addDbCloseListener must run before any
 * close, since until then no dispatcher exists and both closeDb methods return without doing
 * anything. The two-argument closeDb also starts a 3 second fallback that forces a close at
 * priority 5 and notifies the caller if the dispatcher has not reported back in time.
 */
package ixvivex.com.kimsdk.storage;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import ixvivex.com.kimsdk.external.assistant.CloseDbDispatcher;
import ixvivex.com.kimsdk.external.assistant.CloseDbFutureListener;
import ixvivex.com.kimsdk.external.assistant.CloseDbListener;
import ixvivex.com.kimsdk.utils.LogUtils;

public class DbCloseHelper {
    private static DbCloseHelper instance = null;
    private CloseDbDispatcher dispatcher;
    public final static String TAG = "DbCloseHelper";

    private DbCloseHelper() {
    }

    public static synchronized DbCloseHelper instance() {
        if (instance == null) {
            instance = new DbCloseHelper();
        }
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls create only one dispatcher.
     */
    public synchronized void addDbCloseListener(int prioroty, CloseDbFutureListener future) {
        if (dispatcher == null) {
            dispatcher = new CloseDbDispatcher();
        }
        dispatcher.addCloseDbListener(prioroty, future);
    }

    public void removeDbCloseListener(int prioroty, CloseDbFutureListener future) {
        if (dispatcher == null) {
            return;
        }
        dispatcher.removeCloseDbListener(prioroty, future);
    }

    public void closeDb(final int priority) {
        if (dispatcher == null) {
            return;
        }
        dispatcher.closeDb(priority);
    }

    public void closeDb(final int priority, final CloseDbListener closeDbListener) {
        if (dispatcher == null) {
            return;
        }
        if (closeDbListener != null) {
            LogUtils.fileLogd(TAG, "closeDb isIsLogouting closeDb: priority: " + priority);
            // Fallback: if the dispatcher has not reported the close within 3 seconds, force it
            final ScheduledExecutorService timer = Executors.newScheduledThreadPool(1);
            final ScheduledFuture scheduledFuture = timer.schedule(new Runnable() {
                public void run() {
                    LogUtils.fileLogd(TAG, "closeDb isIsLogouting closeDb: priority: scheduledFuture------------: " + priority);
                    closeDb(5);
                    closeDbListener.onDbclosed();
                }
            }, 3, TimeUnit.SECONDS);
            // By the executor's default policy, shutdown keeps the already scheduled delayed task;
            // it only lets the worker thread end once that task has run or been cancelled.
            timer.shutdown();
            dispatcher.setCloseDbListener(new CloseDbListener() {
                public boolean onDbclosed() {
                    LogUtils.fileLogd(TAG, "closeDb isIsLogouting closeDb: priority: onDbclosed------------: " + priority);
                    // Cancelling the fallback when the dispatcher reports first keeps the timer
                    // from calling the caller's listener again, as long as it has not started yet.
                    scheduledFuture.cancel(true);
                    closeDbListener.onDbclosed();
                    return false;
                }
            });
        }
        closeDb(priority);
    }
}
