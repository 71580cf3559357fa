/*
 * Shows an about screen with the installed app version, and checks for a newer version once on
 * creation and again when the user taps the check-update row. Each click goes through onClick,
 * which packs the activity, the view and a join point into a closure for AspectViewClickManager.
 * The branch logic lives in the static handleClick, which is reached through
 * AboutCoolChatActivityClickClosure.run. Version results update the second label and are then
 * passed on to UpgradeUtils.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.ixvivex.kl.data.VersionQueryManager;
import com.ixvivex.kl.personalhomepage.model.Version;
import com.ixvivex.kl.utils.ResUtils;
import com.ixvivex.kl.utils.ToActivityUtil;
import com.ixvivex.kl.utils.UpgradeUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.KLActivity;
import com.ixvivex.kuliaobase.toast.ToastManager;

import java.util.Locale;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 关于界面
 *
 */
public class AboutCoolChatActivity extends KLActivity implements View.OnClickListener {
    /**
     * Static join point that describes onClick(View). It is built once when the class loads and
     * reused for every click, so it must be set before any onClick runs.
     */
    private static JoinPoint.StaticPart clickStaticPart = null;

    private TextView mTvVersionInfo;
    private TextView mTvNewVersionInfo;

    private LinearLayout mLlFeedback;
    private LinearLayout mLlCheckUpdate;
    private LinearLayout mLlGoGrade;

    private ImageView aboutIcon;

    static {
        // Runs when the class loads, so clickStaticPart is ready before the first click can
        // arrive.
        initStaticParts();
    }

    /**
     * 生成 onClick 的静态连接点，供点击切面使用
     */
    private static void initStaticParts() {
        Factory factory;
        // The factory records the source file and class, and makeSJP describes onClick as a public
        // void method that takes one View named v, which is how the click aspect identifies the
        // call.
        clickStaticPart = (factory = new Factory("AboutCoolChatActivity.java", AboutCoolChatActivity.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                "com.ixvivex.kl.personalhomepage.setting.activity.AboutCoolChatActivity", "android.view.View", "v", "",
                "void"), 75);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_cool_chat);
        // The content view must be set before initView looks up views and wires listeners, and
        // initView also starts the first version query.
        initView();
    }

    private void initView() {
        mTvVersionInfo = findViewById(R.id.tv_version_info);
        aboutIcon = findViewById(R.id.about_icon);
        mLlFeedback = findViewById(R.id.ll_feedback);
        mTvNewVersionInfo = findViewById(R.id.tv_new_version_info);
        mLlCheckUpdate = findViewById(R.id.ll_check_update);
        mLlGoGrade = findViewById(R.id.ll_go_grade);

        // Builds text such as "AppName : V1.2.3" from the emoji library's app_name string and the
        // installed version name; the "%s" format passes the joined string through unchanged.
        mTvVersionInfo.setText(String.format(Locale.getDefault(), "%s", getString(com.lqr.emoji.R.string.app_name) + " : V" + AppUtils.getAppVersionName()));
        // Shows the installed version until a postVersionQuery callback replaces it with either
        // the newer version or the no-upgrade text.
        mTvNewVersionInfo.setText(" V " + AppUtils.getAppVersionName());

        mTvVersionInfo.setOnClickListener(this);
        aboutIcon.setOnClickListener(this);
        mLlFeedback.setOnClickListener(this);
        mLlCheckUpdate.setOnClickListener(this);
        mLlGoGrade.setOnClickListener(this);
        // The first check runs without a loading dialog; only the check-update click shows the
        // dialog before querying.
        postVersionQuery();
    }

    /**
     * Static click dispatcher, called only through the closure, so the aspect can act around it;
     * it switches on the view id and does nothing for ids not listed.
     */
    static final void handleClick(AboutCoolChatActivity activity, View v, JoinPoint point) {

        switch (v.getId()) {
            case R.id.ll_feedback:
                ToActivityUtil.toActivity(activity, FeedbackActivity.class);
                break;
            case R.id.ll_check_update:
                // The dialog is shown before the query starts so that whichever callback arrives
                // can dismiss it.
                activity.showLoadingDialogBase();
                activity.postVersionQuery();
                break;
            case R.id.ll_go_grade:
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastManager.getInstance().shortToast(activity.getResources().getString(R.string.no_grade));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 点击事件交给 AspectViewClickManager 处理，再由其执行 handleClick
     */
    @Override
    public void onClick(View v) {
        try {
            // The join point carries this activity as both "this" and target, with the clicked
            // view as its only argument.
            JoinPoint point = Factory.makeJP(clickStaticPart, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, v, point};
            // The closure state is {activity, view, joinPoint} in that order, matching the casts
            // in AboutCoolChatActivityClickClosure.run; handleClick runs only when that closure is
            // run.
            manager.methodAroundClick(new AboutCoolChatActivityClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Anything thrown on the way, checked or not, is rethrown unchanged rather than
            // wrapped.
            throw rethrow(throwable);
        }
    }

    /**
     * 获取最新版本
     */
    private void postVersionQuery() {
        // Each call starts a fresh query through VersionQueryManager, and both callbacks end by
        // dismissing the loading dialog, which covers the check-update path that showed it.
        VersionQueryManager.getInstance().query(new VersionQueryManager.VersionQueryCallBack() {
            @Override
            public void next(@NonNull Version Version) {
                // When needUpdate is true, the label turns red and shows the newer version name
                // through the latest-version format string; otherwise it turns grey and shows the
                // no-upgrade text.
                if (Version.needUpdate()) {
                    mTvNewVersionInfo.setTextColor(getResources().getColor(com.ixvivex.kimui.R.color.red));
                    mTvNewVersionInfo.setText(String.format(ResUtils.getString(R.string.version_info_latest_version), Version.getVersionName()));
                } else {
                    mTvNewVersionInfo.setTextColor(getResources().getColor(R.color.blank_80));
                    mTvNewVersionInfo.setText(R.string.version_info_no_upgrade);
                }
                // UpgradeUtils receives the result in both branches, so any decision about
                // prompting the user rests with it and with Version.
                UpgradeUtils
                        .showUpgradeInfo(AboutCoolChatActivity.this, Version,  true, false, false, false, 0, false);
                dismissLoadingDialogBase();
            }

            @Override
            public void failed() {
                // On failure the label falls back to the same grey no-upgrade text as a successful
                // result with no update.
                dismissLoadingDialogBase();
                mTvNewVersionInfo.setTextColor(getResources().getColor(R.color.blank_80));
                mTvNewVersionInfo.setText(R.string.version_info_no_upgrade);
            }
        });
    }

    /**
     * 不声明受检异常地重新抛出
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception be thrown without a throws clause, and
        // the RuntimeException return type lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }
}
