/*
 * Coordinates closing the SDK databases. Callers queue CloseDbFutureListener tasks as high or low
 * priority, and closeDb(priority) then runs and empties one queue; any other priority closes the
 * databases directly. One CloseDbListener is notified after a queue runs and is then cleared, so
 * it must be set again before the next close. Low tasks are dropped unrun while any high task
 * waits. High tasks run only while ImStoreParamUtils reports a logout in progress.
 */
package ixvivex.com.kimsdk.external.assistant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.utils.ImStoreParamUtils;
import ixvivex.com.kimsdk.utils.LogUtils;

public class CloseDbDispatcher {
    public final static String TAG = "CloseDbDispatcher";
    /**
     * High-priority close tasks. addCloseDbListener keeps entries unique by equals, and both
     * closeDb(HIGH) and a direct close empty this list.
     */
    private List<CloseDbFutureListener> closeDbFutureListenerHigh = new ArrayList<>();
    /**
     * Low-priority close tasks. They are discarded without running if closeDb(LOW) finds any high
     * task waiting.
     */
    private List<CloseDbFutureListener> closeDbFutureListenerLow = new ArrayList<>();
    /**
     * One-shot completion listener: notifyDbClosed calls it and then sets it to null.
     */
    private CloseDbListener closeDbListener;

    public void setCloseDbListener(CloseDbListener closeDbListener) {
        this.closeDbListener = closeDbListener;
    }

    /**
     * Priorities other than HIGH and LOW, including DIRECT, fall through the switch and register
     * nothing.
     */
    public void addCloseDbListener(@EventOpPriority int priority, CloseDbFutureListener closeDbFutureListener) {
        LogUtils.fileLogd(TAG, "addCloseDbListener priority:-closeDb isIsLogouting-- " + priority);
        switch (priority) {
            case EventOpPriority.HIGH:
                if (!closeDbFutureListenerHigh.contains(closeDbFutureListener)) {
                    closeDbFutureListenerHigh.add(closeDbFutureListener);
                }
                break;
            case EventOpPriority.LOW:
                if (!closeDbFutureListenerLow.contains(closeDbFutureListener)) {
                    closeDbFutureListenerLow.add(closeDbFutureListener);
                }
                break;
        }

    }

    public void removeCloseDbListener(@EventOpPriority int priority, CloseDbFutureListener closeDbFutureListener) {
        switch (priority) {
            case EventOpPriority.HIGH:
                closeDbFutureListenerHigh.remove(closeDbFutureListener);
                break;
            case EventOpPriority.LOW:
                closeDbFutureListenerLow.remove(closeDbFutureListener);
                break;
        }
    }

    /**
     * Example: one high task and two low tasks are queued. closeDb(LOW) clears the low list
     * without running either task. A later closeDb(HIGH) during logout runs the high task. Any
     * priority other than 1 or 3 takes the direct branch.
     */
    public void closeDb(@EventOpPriority int priority) {
        LogUtils.fileLogd(TAG, "closeDb isIsLogouting: " +
                ImStoreParamUtils.isIsLogouting() + "  closeDbFutureListenerHigh: " + closeDbFutureListenerHigh.size() +
                "  closeDbFutureListenerLow: " + closeDbFutureListenerLow.size() +
                " priority: " + priority);
        if (priority == EventOpPriority.LOW) {
            if (closeDbFutureListenerHigh.size() > 0) {//有高优先级任务等待时，丢弃低优先级任务
                closeDbFutureListenerLow.clear();
                return;
            }
            // notifyDbClosed clears closeDbListener, so it is called once, after every low
            // listener has closed its database.
            for (CloseDbFutureListener l : closeDbFutureListenerLow) {
                LogUtils.fileLogd(TAG, "closeDb isIsLogouting---111--- ");
                l.closeDb();
            }
            if (!closeDbFutureListenerLow.isEmpty()) {
                notifyDbClosed();
            }
            closeDbFutureListenerLow.clear();
        } else if (priority == EventOpPriority.HIGH) {
            if (ImStoreParamUtils.isIsLogouting()) {
                for (CloseDbFutureListener l : closeDbFutureListenerHigh) {
                    LogUtils.fileLogd(TAG, "closeDb isIsLogouting---222--- ");
                    l.closeDb();
                    // This call sits inside the loop, but only the first pass can reach a
                    // listener, because notifyDbClosed clears it.
                    notifyDbClosed();
                }
            }
            // The list is cleared even when no logout is in progress, so queued high tasks are
            // then dropped without running.
            closeDbFutureListenerHigh.clear();
        } else {
            LogUtils.fileLogd(TAG, "closeDb isIsLogouting---333--- ");
            // The direct branch closes the databases itself and never calls notifyDbClosed, so
            // closeDbListener stays set.
            KimClient.closeAllDbInner();
            closeDbFutureListenerLow.clear();
            closeDbFutureListenerHigh.clear();
        }
    }

    private void notifyDbClosed() {
        LogUtils.fileLogd(TAG, "closeDb isIsLogouting---notifyDbClosed--- closeDbListener: " + closeDbListener);
        if (closeDbListener != null) {
            closeDbListener.onDbclosed();
        }
        closeDbListener = null;
    }

    /**
     * Source-only retention: the annotation guides callers at compile time and leaves nothing at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventOpPriority {
        int HIGH = 1;
        int LOW = 3;
        int DIRECT = 5;
    }
}
