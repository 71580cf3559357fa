/*
 * Reads device and app cache sizes once, plays a rotating pointer with a timer-driven percentage,
 * then shows the results. scanCache fills the size fields synchronously in onCreate; the timer
 * adds a random step every half second on the UI thread. When progress lands on exactly 100,
 * setScanProgress cancels the timer and afterScan writes the sizes and used percentage. The clear
 * button goes to ClearCacheClickListener, which empties the caches and finishes this activity.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivex.kl.personalhomepage.adapter.DataCleanManager;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kl.utils.ResUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.KLActivity;

import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;

public class CleanStorageActivity extends KLActivity {
    private TextView mTvClearButton;
    private CheckBox mCheckAllBox;
    /**
     * Created in timerTask; cancelled when progress reaches 100 or in onDestroy.
     */
    private Timer timer;
    private RelativeLayout mRlCheckAll;
    private TextView mTvSelectAll;
    private TextView mTvCoolchatCache;
    private TextView mTvOthersCache;
    private TextView mTvRestStorage;
    private LinearLayout mLlCacheResult;
    private TextView mTvCacheResult;
    /**
     * Byte counts from DataCleanManager, read once in scanCache; coolChatCacheSize stays 0 if
     * reading it throws.
     */
    private long usedSize;
    private long totalSDSize;
    private long coolChatCacheSize;
    private View mViewLine;
    private ImageView mIvScanPointer;
    private TextView mTvScanProgress;
    private TextView mTvScanDesciption;
    private TextView mTvScanning;
    /**
     * Preformatted available-space text; while it is empty, afterScan leaves the scanning views in
     * place.
     */
    private String sdAvailableSize = "";
    /**
     * Last accepted progress, kept within 0 to 99.
     */
    private int currentProgress = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ixvivex.ixvivex.R.layout.activity_clean_storage);
        // initView must run first, since the listener setup and the scan use the views it looks
        // up.
        this.initView();
        this.initListener();
        initCodeLogic();
    }

    private void initView() {
        mIvScanPointer = findViewById(com.ixvivex.ixvivex.R.id.iv_scan_pointer);
        mTvScanProgress = findViewById(R.id.tv_scan_progress);
        mTvScanDesciption = findViewById(R.id.tv_scan_desciption);
        mTvScanning = findViewById(R.id.tv_scanning);
        mTvCoolchatCache = findViewById(R.id.tv_coolchat_cache);
        mTvOthersCache = findViewById(R.id.tv_others_cache);
        mTvRestStorage = findViewById(R.id.tv_rest_storage);
        mTvCacheResult = findViewById(R.id.tv_cache_result);
        mViewLine = findViewById(R.id.view_line);
        mCheckAllBox = findViewById(R.id.check_all_box);
        mTvSelectAll = findViewById(R.id.tv_select_all);
        mTvClearButton = findViewById(R.id.tv_clear_button);
        mRlCheckAll = findViewById(R.id.rl_check_all);
        mLlCacheResult = findViewById(R.id.ll_cache_result);


    }

    protected void initListener() {
        mTvClearButton.setOnClickListener(new ClearCacheClickListener(this));

    }


    protected void initCodeLogic() {
        Animation imageAnimation = AnimationUtils.loadAnimation(this,
                R.anim.rotate_anim);
        mIvScanPointer.startAnimation(imageAnimation);
        timerTask();
        scanCache();
    }

    /**
     * Timer ticks run on the timer's own thread, so each one posts to the UI thread before
     * touching views; the first tick comes after 1000 ms, then one every 500 ms.
     */
    private void timerTask() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                CleanStorageActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Math.random() * 10 truncates to 0 to 9; a 0 step is dropped by
                        // incrementProgressBy, so each effective tick adds 1 to 9.
                        incrementProgressBy((int) (Math.random() * 10));
                    }
                });
            }
        }, 1000, 500);
    }

    private void incrementProgressBy(final int i) {
        if (i > 0) {
            setScanProgress(currentProgress + i);
        }
    }

    /**
     * Values 0 to 99 are stored and shown, and exactly 100 stops the timer and runs afterScan;
     * anything else is ignored, e.g. 97 + 7 = 104 leaves currentProgress at 97 for the next tick.
     */
    private void setScanProgress(int progress) {
        if (progress < 100 && progress >= 0) {
            currentProgress = progress;
            mTvScanProgress.setText(String.valueOf(currentProgress));
            mTvScanProgress.invalidate();
        } else if (progress == 100) {
            timer.cancel();
            afterScan();
        }
    }


    /**
     * Runs on the main thread inside onCreate, before any tick can post, so afterScan reads these
     * values already set. An exception from getTotalCacheSize is logged and leaves the app cache
     * size at 0.
     */
    private void scanCache() {
        sdAvailableSize = DataCleanManager.getSDAvailableSize(this);
        usedSize = DataCleanManager.getUsedSize(this);
        totalSDSize = DataCleanManager.getSDTotalSize(this);
        try {
            coolChatCacheSize = DataCleanManager.getTotalCacheSize(this);
            LogUtils.i(coolChatCacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void afterScan() {
        // Other usage is total used bytes minus the app cache: 20,000,000 used with 5,000,000
        // cache shows 15,000,000 bytes through bytes2kb.
        long otherCacheSize = usedSize;
        long cacheSize = coolChatCacheSize;
        mTvCoolchatCache.setText(DataCleanManager.bytes2kb(cacheSize));
        mTvOthersCache.setText(DataCleanManager.bytes2kb(otherCacheSize - cacheSize));
        mTvRestStorage.setText(sdAvailableSize);
        String cacheResultStr = ResUtils.getString(R.string.have_cache_tip) + DataCleanManager.bytes2kb(coolChatCacheSize);
        mTvCacheResult.setText(cacheResultStr);
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(0);
        // Used share as a whole-number percent: 30 of 64 gives 46.875, formatted as 47.
        String scanResult = numberFormat.format((float) usedSize / (float) totalSDSize * 100);
        if (!TextUtils.isEmpty(sdAvailableSize)) {
            mIvScanPointer.clearAnimation();
            mIvScanPointer.setVisibility(View.INVISIBLE);
            mTvScanning.setVisibility(View.GONE);
            mLlCacheResult.setVisibility(View.VISIBLE);
            // No app cache, including a failed read, hides the select-all row and divider.
            if (coolChatCacheSize <= 0) {
                mRlCheckAll.setVisibility(View.GONE);
                mViewLine.setVisibility(View.GONE);
            } else {
                mRlCheckAll.setVisibility(View.VISIBLE);
                mViewLine.setVisibility(View.VISIBLE);
            }
            // The progress label is reused to show the used percentage.
            mTvScanProgress.setText(scanResult);
            String space = " " + ResUtils.getString(R.string.already_used);
            mTvScanDesciption.setText(space);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIvScanPointer.clearAnimation();
        if (timer != null) {
            // purge only drops cancelled tasks from the queue; ticks keep running until cancel in
            // setScanProgress or onDestroy.
            timer.purge();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer thread so no further ticks post to the destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
