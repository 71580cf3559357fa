/*
 * Moves work between the main thread and a shared background pool. The static helpers post to a
 * main-looper Handler or run on an ExecutorService created lazily, borrowed from OkHttp's
 * dispatcher when BaseServiceFactory has a client. ThreadMap builds on them: set subscribe,
 * subscribeOn and observeOn, then call observer, which runs the subscribe callback on one
 * scheduler and hands its result to the observe callback on the other, routing exceptions from the
 * subscribe step to an optional handler.
 */
package com.ixvivex.kuliaobase.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixvivex.kuliaobase.data.http.BaseServiceFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

/**
 * 描述: 线程调度工具
 */
public class ThreadUtils {
    /**
     * 线程池
     */
    private static ExecutorService sThreadService;
    /**
     * Bound to the main looper at class load, so posts from any thread run on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 执行UI线程
     * @param runnable 线程运行器
     */
    public static void runOnUiThread(Runnable runnable) {
        // Always posts, even on the main thread, so the runnable runs after the current message
        // finishes.
        mainHandler.post(runnable);
    }


    /**
     * 执行在主线程中
     */
    public static void runOnUI(final UICallBack callBack) {
        // On the main thread the callback runs synchronously before this returns; elsewhere it is
        // queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callBack.next();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.next();
                }
            });
        }
    }

    /**
     * 延迟指定时间后执行在主线程中
     *
     * @param callBack 回调
     * @param millis 时间
     */
    public static void runOnUIDelayed(final UICallBack callBack, long millis) {
        // Always goes through the queue; a delay of 0 still defers to a later loop pass.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callBack.next();
            }
        }, millis);
    }

    /**
     * 执行在子线程
     *
     * @param callBack 回调
     */
    public static void runOnThread(final ThreadCallBack callBack) {
        // Only main-thread calls are handed to the pool; a call from any other thread, including
        // pool threads, runs inline and blocks the caller.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            initThreadPool();
            sThreadService.execute(new Runnable() {
                @Override
                public void run() {
                    callBack.next();
                }
            });
        } else {
            callBack.next();
        }
    }

    /**
     * 获取全局线程池
     *
     * @return 线程池
     */
    public static ExecutorService getThreadPool() {
        initThreadPool();
        return sThreadService;
    }

    /**
     * Synchronized so concurrent first calls end up with a single pool; once set, it is never
     * replaced.
     */
    private static synchronized void initThreadPool() {
        if (sThreadService != null) return;
        OkHttpClient httpClient = BaseServiceFactory.getHttpClient();
        if (httpClient != null) {
            // Tasks then share OkHttp's dispatcher executor with network calls.
            sThreadService = httpClient.dispatcher().executorService();
        } else {
            // Used when no client exists yet; this pool stays in place even if a client appears
            // later.
            sThreadService = Executors.newFixedThreadPool(4);
        }
    }


    /**
     * 创建线程监听
     * @param <T> 监听对象类型
     * @return 监听对象
     */
    public static <T> ThreadMap create() {
        return new ThreadMap<>();
    }

    /**
     * 枚举调度类型
     */
    public enum Schedulers {
        IO, MAIN;
    }

    /**
     * 分发器，支持线程切换
     *
     * @param <T> 数据
     */
    public static final class ThreadMap<T> {
        /**
         * All three fields must be set before observer is called; each setter returns this for
         * chaining, and a later call overwrites the earlier value.
         */
        private SubscribeCallback<T> subscribeCallback;
        private Schedulers subscribeSchedulers;
        private Schedulers observeSchedulers;

        /**
         * 添加订阅回调
         *
         * @param callback    回调
         * @return 订阅者对象
         */
        public ThreadMap<T> subscribe(@NonNull SubscribeCallback<T> callback) {
            this.subscribeCallback = callback;
            return this;
        }

        /**
         * 订阅者运行方式
         *
         * @param schedulers 调度方式
         * @return 订阅者对象
         */
        public ThreadMap<T> subscribeOn(@NonNull Schedulers schedulers) {
            this.subscribeSchedulers = schedulers;
            return this;
        }

        /**
         * 观察者运行方式
         *
         * @param schedulers 调度方式
         * @return 订阅者对象
         */
        public ThreadMap<T> observeOn(@NonNull Schedulers schedulers) {
            this.observeSchedulers = schedulers;
            return this;
        }

        public void observer(@NonNull ObserveCallback<T> callback) {
            observer(callback, null);
        }

        /**
         * Checks run in a fixed order, so the first missing piece is the one reported.
         */
        public void observer(@NonNull ObserveCallback<T> callback, @Nullable ExceptionCallback exceptionCallback) {
            if (subscribeCallback == null) {
                throw new IllegalArgumentException("订阅回调不能为空");
            } else if (subscribeSchedulers == null) {
                throw new IllegalArgumentException("订阅调度器不能为空");
            } else if (observeSchedulers == null) {
                throw new IllegalArgumentException("观察者调度器不能为空");
            } else if (callback == null) {
                throw new IllegalArgumentException("观察者回调不能为空");
            }
            dispatcherNext(callback, exceptionCallback);
        }

        private void dispatcherNext(final @NonNull ObserveCallback<T> callBack, final ExceptionCallback exception) {
            // runOnThread runs inline when observer is already called off the main thread.
            if (subscribeSchedulers == Schedulers.IO) {
                ThreadUtils.runOnThread(new ThreadCallBack() {
                    @Override
                    public void next() {
                        dispatcherRun(callBack, exception);
                    }
                });
            } else if (Looper.myLooper() == Looper.getMainLooper()) {
                // MAIN from the main thread runs synchronously, so the subscribe callback finishes
                // before observer returns.
                dispatcherRun(callBack, exception);
            } else {
                ThreadUtils.runOnUI(new UICallBack() {
                    @Override
                    public void next() {
                        dispatcherRun(callBack, exception);
                    }
                });
            }
        }

        private void dispatcherError(Exception e, ExceptionCallback callback) {
            if (callback != null) {
                callback.next(e);
            }
        }

        private void dispatcherRun(final ObserveCallback<T> callback, final ExceptionCallback exceptionCallback) {
            try {
                // An observe callback posted to another thread or queue runs outside this try, so
                // its exceptions skip exceptionCallback; when it runs inline they reach it.
                final T data = subscribeCallback.next();
                if (observeSchedulers == Schedulers.IO) {
                    ThreadUtils.runOnThread(new ThreadCallBack() {
                        @Override
                        public void next() {
                            callback.next(data);
                        }
                    });
                } else {
                    ThreadUtils.runOnUI(new UICallBack() {
                        @Override
                        public void next() {
                            callback.next(data);
                        }
                    });
                }
            } catch (Exception e) {
                // The exception callback runs on whatever thread ran the subscribe step; a null
                // callback leaves only this stack trace.
                e.printStackTrace();
                dispatcherError(e, exceptionCallback);
            }
        }

    }

    /**
     * @see ObserveCallback
     * @see ExceptionCallback
     * @see SubscribeCallback
     * <p>回调</p>
     */
    public interface ObserveCallback<T> {
        void next(T result);
    }

    /**
     * 异常监听
     */
    public interface ExceptionCallback {
        void next(Exception exception);
    }

    public interface SubscribeCallback<T> {
        T next();
    }

    /**
     * UI回调函数
     */
    public interface UICallBack {
        void next();
    }

    /**
     * 线程回调函数
     */
    public interface ThreadCallBack {
        void next();
    }
}
