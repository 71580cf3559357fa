package com.ixvivex.kuliaobase.utils;

import android.os.CountDownTimer;

/**
 * 验证码倒计时：60 秒，每秒回调 interval，结束回调 finish
 */
public class CountDownUtils {

    private static final long TOTAL = 60 * 1000;
    private static final long STEP = 1000;
    private CountDownTimer timer;

    public static CountDownUtils get() {
        return new CountDownUtils();
    }

    public void start(final CallBack callBack) {
        cancel();
        timer = new CountDownTimer(TOTAL, STEP) {
            @Override
            public void onTick(long millisUntilFinished) {
                callBack.interval(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                callBack.finish();
            }
        }.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public interface CallBack {
        void finish();

        void interval(long millisUntilFinished);
    }
}
