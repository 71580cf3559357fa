/*
 * Records a new gesture unlock code in two draws. The first draw must be at least four characters
 * long and is kept as mFirstPassword; the second draw must match it. On a match, the code and an
 * enabled flag are written to preferences and the screen closes. On a mismatch, the tip shakes and
 * the user keeps confirming. mIsFirstInput decides which step a draw belongs to, and a tap on the
 * reset text, which passes through the click aspect to onClick_aroundBody0, sets it back to the
 * first step.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.kl.personalhomepage.setting.widget.GestureContentView;
import com.ixvivex.kl.personalhomepage.setting.widget.GestureDrawline;
import com.ixvivex.kl.utils.PreferenceUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.KLActivity;
import com.ixvivex.kuliaobase.toast.ToastManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 手势设置页面
 *
 */

public class GestureSetActivity extends KLActivity implements View.OnClickListener {

	private static JoinPoint.StaticPart ajc$tjp_0 = null;

	private String TAG = "GestureSetActivity";

	private TextView mTextTip;

	private LinearLayout ll;

	private FrameLayout mGestureContainer;

	private GestureContentView mGestureContentView;

	private TextView mTextReset;

	public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";

	public static final String PARAM_IS_FIRST_ADVICE = "PARAM_IS_FIRST_ADVICE";

	private int mParamIntentCode;

	private String mParamPhoneNumber;

	private String mParamSetUpcode = null;

	/**
	 * True while the screen waits for the first draw; it turns false only after a valid first draw
	 * and goes back to true on a reset click.
	 */
	private boolean mIsFirstInput = true;

	/**
	 * The first valid draw, compared against the confirming draw; a reset keeps the old value
	 * until the next valid first draw replaces it.
	 */
	private String mFirstPassword = null;

	private String mConfirmPassword = null;

	private Context context;

	static {
		ajc$preClinit();
	}

	private static void ajc$preClinit() {
		Factory factory = new Factory("GestureSetActivity.java", GestureSetActivity.class);
		ajc$tjp_0 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick",
						"com.ixvivex.kl.personalhomepage.setting.activity.GestureSetActivity", "android.view.View", "arg0", "",
						"void"), 124);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_set);
		context = this;
		initFindView();
	}

	protected void initFindView() {
		mTextTip = (TextView) findViewById(R.id.text_tip);
		ll = (LinearLayout) findViewById(R.id.ll);
		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		mTextReset = (TextView) findViewById(R.id.text_reset);
		mTextReset.setOnClickListener(this);

		mGestureContentView = new GestureContentView(this, false, "",
				new GestureDrawline.GestureCallBack() {
					@Override
					public void onGestureCodeInput(String inputCode) {

						// Example: a three-point first draw gives a three-character code, fails
						// the length check, and the step stays first. A longer draw is stored and
						// falls through to clear mIsFirstInput.
						if (mIsFirstInput) {
							if (!isInputPassValidate(inputCode)) {
								mTextTip.setText(Html
										.fromHtml("<font color='#ef1214'>最少连接4个点, 请重新绘制</font>"));
								mGestureContentView.clearDrawlineState(0L);
								return;
							}
							mFirstPassword = inputCode;
							mGestureContentView.clearDrawlineState(0L);
							mTextTip.setText(Html
									.fromHtml("<font color='#505050'>请再次绘制确认手势</font>"));
							mTextReset.setClickable(true);
							mTextReset.setText(getString(R.string.reset_gesture_code));
						} else {
							// On a match, GESTURE_CODE is saved and IS_OPEN_GESTURE is set, which
							// GestureUnlockActivity reads for its switch; then the screen
							// finishes.
							if (inputCode.equals(mFirstPassword)) {
								ToastManager.getInstance().shortToast(R.string.gesture_unlock_success);
								mGestureContentView.clearDrawlineState(0L);
								PreferenceUtils.setPrefString(context, PreferenceModel.GESTURE_CODE,inputCode);
								PreferenceUtils.setPrefBoolean(context,PreferenceModel .IS_OPEN_GESTURE, true);
								finish();
								return;
							} else {
								// A mismatch returns before the step flag changes, so the next
								// draw is again compared to mFirstPassword.
								mTextTip.setText(Html
										.fromHtml("<font color='#ef1214'>与上一次绘制不一致，请重新绘制</font>"));
								// 左右移动动画
								Animation shakeAnimation = AnimationUtils
										.loadAnimation(GestureSetActivity.this,
												R.anim.shake);
								mTextTip.startAnimation(shakeAnimation);
								// 保持绘制的线，1.3秒后清除
								mGestureContentView.clearDrawlineState(1300L);
								return;
							}
						}
						// Reached only after a valid first draw, since every confirming path
						// returns first.
						mIsFirstInput = false;
					}

					@Override
					public void checkedSuccess() {}

					@Override
					public void checkedFail() {}
				});
		// 设置手势解锁显示到哪个布局里面
		mGestureContentView.setParentView(mGestureContainer);
	}

	/**
	 * A click on the reset text restarts at the first draw. It neither clears the drawn line nor
	 * clears mFirstPassword.
	 */
	static final void onClick_aroundBody0(GestureSetActivity activity, View v, JoinPoint point) {
		activity.mIsFirstInput = true;
		activity.mTextTip.setText(activity.getString(R.string.set_gesture_pattern));
	}

	// 点击事件交由 AspectViewClickManager 切面处理后再执行 onClick_aroundBody0
	@Override
	public void onClick(View v) {
		try {
			JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, v);
			AspectViewClickManager manager = AspectViewClickManager.aspectOf();
			Object[] args = {this, v, point};
			manager.methodAroundClick(new GestureSetActivity$AjcClosure1(args).linkClosureAndJoinPoint(69648));
		} catch (Throwable throwable) {
			throw rethrow$(throwable);
		}
	}

	/**
	 * Rejects null, empty and any code shorter than four characters.
	 */
	private boolean isInputPassValidate(String inputPassword) {
		if (TextUtils.isEmpty(inputPassword) || inputPassword.length() < 4) {
			return false;
		}
		return true;
	}

	/**
	 * Rethrows the original Throwable unwrapped, because the cast to T is erased.
	 */
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
