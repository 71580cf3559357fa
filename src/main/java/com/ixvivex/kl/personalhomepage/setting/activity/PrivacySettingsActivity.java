/*
 * Privacy settings screen. onCreate inflates the layout, attaches click handlers, and then
 * restores the signature-sync switch from preferences. Every click on a wired view reaches
 * onClick, which wraps onClick_aroundBody0 in a PrivacySettingsActivity$AjcClosure1 for
 * AspectViewClickManager. The body opens friend verification or the blacklist, or, for the sync
 * switch, shows a confirm dialog. That dialog's buttons are PrivacySettingsActivity$2 (apply and
 * store) and PrivacySettingsActivity$1 (dismiss), and they read dialogBuilder and
 * mSynchronousSignatureSwitchButton directly.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.kl.utils.PreferenceUtils;
import com.ixvivex.kl.utils.ToActivityUtil;
import com.ixvivex.kl.widget.EaseSwitchButton;
import com.ixvivex.kl.widget.Effectstype;
import com.ixvivex.kl.widget.NiftyDialogBuilder;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.KLActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/*
 * 隐私设置
 */
public class PrivacySettingsActivity extends KLActivity implements View.OnClickListener {
    /**
     * Static join-point part for onClick, built once by ajc$preClinit when the class loads.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private Context context;
    private RelativeLayout mRlFriendAuthentication;//好友验证
    private RelativeLayout mRlBlacklist;//黑名单
    private RelativeLayout mRlDynamicShield;//动态屏蔽
    private RelativeLayout mRlNewsShield;//资讯屏蔽
    private RelativeLayout mRlSynchronousSignature;
    EaseSwitchButton mSynchronousSignatureSwitchButton;

    /**
     * Created lazily by the first dialogForSynchronization call and reused after that; both button
     * listeners dismiss it.
     */
    NiftyDialogBuilder dialogBuilder = null;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("PrivacySettingsActivity.java", PrivacySettingsActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.personalhomepage.setting.activity.PrivacySettingsActivity", "android.view.View", "v", "", "void"), 69);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_settings);
        // context must be set before any click, because onClick_aroundBody0 passes it to
        // ToActivityUtil.
        context = this;
        initView();
        // Must run after initView, because it uses the switch that initView looks up.
        initCodeLogic();
    }

    private void initView() {
        mRlFriendAuthentication = (RelativeLayout) findViewById(R.id.rl_friend_authentication);
        mRlBlacklist = (RelativeLayout) findViewById(R.id.rl_blacklist);
        mRlDynamicShield = (RelativeLayout) findViewById(R.id.rl_dynamic_shield);
        mRlNewsShield = (RelativeLayout) findViewById(R.id.rl_news_shield);
        mSynchronousSignatureSwitchButton = (EaseSwitchButton) findViewById(R.id.synchronous_signature_switch_button);//同步个性签名
        mRlSynchronousSignature = (RelativeLayout) findViewById(R.id.rl_synchronous_signature);


        mRlFriendAuthentication.setOnClickListener(this);
        mRlBlacklist.setOnClickListener(this);
        mRlDynamicShield.setOnClickListener(this);
        mRlNewsShield.setOnClickListener(this);
        mSynchronousSignatureSwitchButton.setOnClickListener(this);
    }

    protected void initCodeLogic() {
        // Defaults to false when nothing has been stored yet, so the switch then starts closed.
        boolean isSync = PreferenceUtils.getPrefBoolean(PrivacySettingsActivity.this, PreferenceModel.IS_SYNCHRONOUS_SIGNATURE, false);
        if(isSync){
            mSynchronousSignatureSwitchButton.openSwitch();
        }else{
            mSynchronousSignatureSwitchButton.closeSwitch();
        }

    }

    // Click body, run through the click aspect by PrivacySettingsActivity$AjcClosure1
    static final void onClick_aroundBody0(PrivacySettingsActivity activity, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.rl_friend_authentication:
                ToActivityUtil.toActivity(activity.context, FriendAuthenticationActivity.class);
                break;
            case R.id.rl_blacklist:
                BlackListActivity.start(activity);
                break;
            case R.id.synchronous_signature_switch_button:
                // The dialog asks to confirm the opposite of the current state: an open switch
                // leads to false (turn off) and a closed switch leads to true (turn on). The
                // switch and the preference change only in the confirm listener.
                if(activity.mSynchronousSignatureSwitchButton.isSwitchOpen()){
                    activity.dialogForSynchronization(false);
                }else{
                    activity.dialogForSynchronization(true);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = new Object[]{this, v, joinPoint};
            // The row handling runs inside this closure, so whatever methodAroundClick does
            // applies to every row click.
            manager.methodAroundClick(new PrivacySettingsActivity$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }

    }

    /**
     * 展示是否同步个人签名
     *
     * @param status 设置开关状态
     */
    private void dialogForSynchronization(final boolean status) {
        // The null check keeps one builder per activity. Each call sets the title, the message,
        // both texts and both listeners again, so a reused builder carries no earlier status.
        if (dialogBuilder == null) {
            dialogBuilder = NiftyDialogBuilder.getInstance(this);
        }

        // status chooses the open or close wording for both the message and button 1. Button 2
        // always cancels.
        dialogBuilder
                .withTitle(getResources().getString(R.string.warn))
                .withMessage(status ? getResources().getString(R.string.synchronous_signature_open_warn) : getResources().getString(R.string.synchronous_signature_close_warn) + "\n")
                .isCancelableOnTouchOutside(true).withDuration(700).withEffect(Effectstype.FadeIn).withButton1Text(status ? getResources().getString(R.string.open_synchronous) : getResources().getString(R.string.close_synchronous))
                .withButton2Text(getResources().getString(R.string.cancel)).setButton1Click(new PrivacySettingsActivity$2(this, status))
                .setButton2Click(new PrivacySettingsActivity$1(this)).show();
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // At the call site T is inferred as RuntimeException and the cast is unchecked, so the
        // original throwable, checked or not, propagates unchanged without a throws clause on
        // onClick.
        throw (T) throwable;
    }
}
