/*
 * Turns gesture unlock on or off and opens GestureSetActivity to change the pattern. The
 * IS_OPEN_GESTURE preference sets the switch and decides whether the edit button shows. A tap on
 * the switch row flips the switch, the button and the preference together, so the three stay in
 * step. Clicks pass through onClick and the click aspect before onClick_aroundBody0 runs.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.kl.utils.PreferenceUtils;
import com.ixvivex.kl.utils.ToActivityUtil;
import com.ixvivex.kl.widget.EaseSwitchButton;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.KLActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 手势解锁开关
 */

public class GestureUnlockActivity extends KLActivity implements View.OnClickListener {

    /**
     * Join-point description for onClick, built once in the static initializer.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    private TextView mTextView1;
    private View mLineViewTop1;
    private View mLineView;
    private RelativeLayout mListRl;
    private TextView mListContent;
    private EaseSwitchButton mSwitchNotification;
    private View mLineViewTop;
    private Button mEditGestureBtn;
    private Context context;
    private View mLineViewGray;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("GestureUnlockActivity.java", GestureUnlockActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.ixvivex.kl.personalhomepage.setting.activity.GestureUnlockActivity", "android.view.View", "v", "",
                        "void"), 68);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_unlock);
        context = this;
        initView();
    }

    private void initView() {
        mLineViewTop1 = (View) findViewById(R.id.line_view_top1);
        mLineViewGray = (View) findViewById(R.id.line_view_gray);
        mLineViewTop = (View) findViewById(R.id.line_view_top);
        mSwitchNotification = (EaseSwitchButton) findViewById(R.id.switch_notification);
        mListContent = (TextView) findViewById(R.id.list_content);
        mLineView = (View) findViewById(R.id.line_view);
        mTextView1 = (TextView) findViewById(com.ixvivex.kimui.R.id.textView1);
        mListRl = (RelativeLayout) findViewById(R.id.list_rl);
        mEditGestureBtn = (Button) findViewById(R.id.editGestureBtn);
        // With no stored value, the switch starts off and the edit button hidden. This is read
        // only in onCreate, so the switch is not re-read on return from GestureSetActivity.
        if (PreferenceUtils.getPrefBoolean(context, PreferenceModel.IS_OPEN_GESTURE, false)) {
            mSwitchNotification.openSwitch();
            mEditGestureBtn.setVisibility(View.VISIBLE);
        } else {
            mSwitchNotification.closeSwitch();
            mEditGestureBtn.setVisibility(View.GONE);
        }
        mListRl.setOnClickListener(this);
        mEditGestureBtn.setOnClickListener(this);
    }

    /**
     * Click body run from the aspect closure. For the row, the switch's current state decides the
     * direction: open becomes closed, with the button hidden and false saved; closed becomes open,
     * with the button shown and true saved. Turning it on stores only the flag; the pattern itself
     * is set by GestureSetActivity, which also writes the flag as true.
     */
    static final void onClick_aroundBody0(GestureUnlockActivity activity, View view, JoinPoint point) {
        switch (view.getId()) {
            case R.id.list_rl:
                if (activity.mSwitchNotification.isSwitchOpen()) {//开关开，切换到关
                    activity.mSwitchNotification.closeSwitch();
                    activity.mEditGestureBtn.setVisibility(View.GONE);
                    PreferenceUtils.setPrefBoolean(activity.context, PreferenceModel.IS_OPEN_GESTURE, false);
                } else {//开关关，切换到开
                    activity.mSwitchNotification.openSwitch();
                    activity.mEditGestureBtn.setVisibility(View.VISIBLE);
                    PreferenceUtils.setPrefBoolean(activity.context, PreferenceModel.IS_OPEN_GESTURE, true);
                }
                break;
            case R.id.editGestureBtn:
                // The edit button is visible only while the switch is open, so this path runs only
                // when gesture unlock is on.
                ToActivityUtil.toActivity(activity.context, GestureSetActivity.class);
                break;
        }
    }

    // 点击事件交由 AspectViewClickManager 切面处理后再执行 onClick_aroundBody0
    @Override
    public void onClick(View view) {
        try {
            // Any Throwable from the aspect or from the body reaches the caller unwrapped through
            // rethrow$.
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, view, point};
            manager.methodAroundClick(new GestureUnlockActivity$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    /**
     * The erased cast throws the original Throwable; the RuntimeException return type only lets
     * callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
