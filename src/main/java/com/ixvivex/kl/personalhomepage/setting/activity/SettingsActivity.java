/*
 * Shows the settings list and runs the action behind each row: opening sub-screens, a bottom popup
 * that turns automatic updates on or off, and a confirm dialog that logs the user out. The order
 * of allSettingText fixes the positions that itemClickListener handles, so the two must change
 * together. The auto-update choice is stored with PreferenceUtils under
 * PreferenceModel.IS_AUTO_UPDATE and pushed to SettingAdapter for display. Popup button clicks
 * enter onClick and reach onClickBody through AspectViewClickManager and
 * SettingsActivityClickClosure. The dialog buttons use ExitClickListener and CancelClickListener,
 * which call back into dialogBuilder and exit.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixvivex.kl.data.http.api.LoginService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.data.http.bean.KRequestBody;
import com.ixvivex.kl.main.KlApplication;
import com.ixvivex.kl.main.activity.MainActivity;
import com.ixvivex.kl.personalhomepage.adapter.SettingAdapter;
import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.kl.personalhomepage.model.UserInfo;
import com.ixvivex.kl.utils.PreferenceUtils;
import com.ixvivex.kl.utils.ToActivityUtil;
import com.ixvivex.kl.widget.Effectstype;
import com.ixvivex.kl.widget.NiftyDialogBuilder;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.KLActivity;
import com.ixvivex.kuliaobase.bluetooth.connect.SingleDeviceConnectManager;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ixvivex.com.kimsdk.external.assistant.LogOutCallback;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 设置页面
 **/
public class SettingsActivity extends KLActivity implements View.OnClickListener{

    /**
     * Created once by the static block and reused for the join point of every popup button click.
     */
    private static JoinPoint.StaticPart onClickStaticPart;

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("SettingsActivity.java", SettingsActivity.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.ixvivex.kl.personalhomepage.setting.activity.SettingsActivity", "android.view.View", "v", "",
                        "void"), 260);
    }

    private LinearLayout mOutLL;
    private TextView mTvTitle;
    private RecyclerView mSetListView;
    private Context context;
    private SettingAdapter settingAdapter;
    private List allSettingTextList;

    /**
     * Holds the last choice made in the popup. It is not loaded from preferences, so it starts
     * false even when the stored value is true.
     */
    private boolean isAutoUpdate = false;
    /**
     * Package-visible and replaced by a new PopupWindow on every tap of the auto-update row;
     * onClickBody dismisses whichever one is current.
     */
    PopupWindow window;

    /**
     * Order matters: entry i becomes list position i, and itemClickListener maps positions 0 to 4
     * onto these rows.
     */
    private int[] allSettingText = new int[]{
            R.string.system_setting,
            R.string.application_setting,
            R.string.auto_upload_update,
            R.string.about_ixvivex,
            R.string.exit_login
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Kept for the adapter; it is the same object as this.
        context = this;
        initView();
    }

    /**
     * 初始化ui
     */
    private void initView(){
        mTvTitle = findViewById(com.ixvivex.kimui.R.id.tv_title);
        mSetListView = findViewById(R.id.setListView);
        mOutLL = findViewById(R.id.outLL);
        // Raw list of boxed resource ids; for example, R.string.about_ixvivex lands at position 3.
        allSettingTextList = new ArrayList();
        for (int i = 0; i < allSettingText.length; i++) {
            allSettingTextList.add(allSettingText[i]);
        }
        settingAdapter = new SettingAdapter(context,R.layout.setting_list_item,allSettingTextList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(SettingsActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mSetListView.setLayoutManager(layoutManager);
        mSetListView.setAdapter(settingAdapter);

        // A missing preference defaults to true, so the row shows auto-update as on until the user
        // chooses otherwise.
        settingAdapter.refreshIsAutoUpdate(PreferenceUtils.getPrefBoolean(SettingsActivity.this, PreferenceModel.IS_AUTO_UPDATE, true));

        // itemClickListener is a field initialiser and is already assigned before onCreate runs.
        settingAdapter.setOnItemClickListener(itemClickListener);
    }

    BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // A position outside 0 to 4 matches no case and does nothing.
            switch (position){
                case 0:
                    ToActivityUtil.toActivity(SettingsActivity.this,ChatAndMsgSettingActivity.class);
                    break;
                case 1:
                    ToActivityUtil.toActivity(SettingsActivity.this,SetApplicationActivity.class);
                    break;
                case 2:
                    // popAutoUpdate assigns window before the showing check, so window is not null
                    // here.
                    popAutoUpdate();
                    if(window.isShowing()){
                        window.dismiss();
                    }else {
                        // Anchored at the bottom edge with zero offsets; the popup is full width
                        // because of MATCH_PARENT in popAutoUpdate.
                        window.showAtLocation((View) findViewById(R.id.outLL), Gravity.BOTTOM, 0, 0);
                    }
                    break;
                case 3:
                    ToActivityUtil.toActivity(SettingsActivity.this,AboutCoolChatActivity.class);
                    break;
                case 4:
                    dialogShowForExit();
                    break;
            }
        }
    };

    /**
     * Assigned only in dialogShowForExit. The dialog button listeners reach it through the
     * activity, so they rely on this having run first.
     */
    NiftyDialogBuilder dialogBuilder;

    /**
     * 自定义中间弹窗的空间
     */
    private void dialogShowForExit() {
        dialogBuilder = NiftyDialogBuilder.getInstance(this);
        // Both listeners receive this activity so their bodies can dismiss dialogBuilder and, for
        // confirm, call exit.
        dialogBuilder.withTitle(getResources().getString(R.string.exit_login))
                .withMessage(getResources().getString(R.string.exit_login_string) + '\n')
                .isCancelableOnTouchOutside(true)
                .withDuration(700)
                .withEffect(Effectstype.Shake)
                .withButton1Text(getResources().getString(com.ixvivex.kimui.R.string.ok))
                .withButton2Text(getResources().getString(R.string.cancel))
                .setButton1Click(new ExitClickListener(this))
                .setButton2Click(new CancelClickListener(this));
        dialogBuilder.show();
    }

    final void exit(){
        // Tears down the device connection before the server logout and the session logout.
        SingleDeviceConnectManager.getInstance().destroy();
        logoutHttp();
        // Navigation happens only in this callback. errcode and errmsg are ignored, so it behaves
        // the same whether logout succeeds or fails.
        KlApplication.getInstance().logout(new LogOutCallback() {
            @Override
            public void operationComplete(int errcode, String errmsg) {
                //拿到当前最上面Activity的对象
                Activity topActivity = ActivityUtils.getTopActivity();
                //以CLEAR_TOP方式打开MainActivity
                Intent intent = new Intent(topActivity, MainActivity.class);
                // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
                // activities above it are finished.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Launched from this activity; topActivity only serves as the Intent's context.
                startActivity(intent);
            }
        });
    }

    private void logoutHttp(){
        // The common request fields from KRequestBody become the data of the logout body.
        Map<String, Object> dataParam = KRequestBody.getRequestBody();
        KDataBody kDataBody = new KDataBody.Builder().setData(dataParam).build();

        // Runs on the io scheduler and reports on the main thread. Both callbacks are empty, and
        // exit does not wait for this call.
        LoginService.Factory.api().logout(kDataBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<UserInfo>() {
                    @Override
                    protected void onSuccess(ResultBean<UserInfo> result) {
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                    }
                });
    }

    //显示自动更新弹窗
    private void popAutoUpdate(){
        //PopupWindow布局
        View view = LayoutInflater.from(this).inflate(R.layout.pop_auto_update, null);
        // Created non-focusable; setFocusable below changes that before the popup is shown.
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,false);
        //点击外部关闭。
        window.setOutsideTouchable(true);
        //设置可获取焦点及半透明背景，点击弹框外时弹框消失
        window.setFocusable(true);
        // Gives the popup a background drawable, which works with setOutsideTouchable so taps
        // outside close it.
        ColorDrawable mColorDrawable = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(mColorDrawable);

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // Dims the activity window to 0.9 alpha while the popup is open; popShadowDismiss sets it
        // back to 1.0 on dismiss.
        params.alpha = 0.9f;
        getWindow().setAttributes(params);

        //设置自动更新的点击事件
        Button autoUpdate = (Button) view.findViewById(R.id.autoUpdateBtn);
        Button neverUpdate = (Button) view.findViewById(R.id.neverUpdateBtn);
        Button cancel = (Button) view.findViewById(R.id.cancelBtn);
        // All three buttons share this activity's onClick, and onClickBody tells them apart by
        // view id.
        autoUpdate.setOnClickListener(this);
        neverUpdate.setOnClickListener(this);
        cancel.setOnClickListener(this);

        //PopupWindow监听
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popShadowDismiss();
            }
        });
    }

    /**
     * 弹窗关闭时恢复透明度
     */
    public void popShadowDismiss() {
        // Runs from the dismiss listener on every close, whether by button or outside tap.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1.0f;
        getWindow().setAttributes(params);
    }

    static final void onClickBody(SettingsActivity activity, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.autoUpdateBtn://自动更新
                activity.isAutoUpdate = true;
                activity.window.dismiss();
                // The preference is written before the adapter is refreshed, so the stored and
                // displayed values agree. The never-update case differs only in the boolean.
                PreferenceUtils.setPrefBoolean(activity, PreferenceModel.IS_AUTO_UPDATE, activity.isAutoUpdate);
                activity.settingAdapter.refreshIsAutoUpdate(activity.isAutoUpdate);
                break;
            case R.id.neverUpdateBtn://永不更新
                activity.isAutoUpdate = false;
                activity.window.dismiss();
                PreferenceUtils.setPrefBoolean(activity, PreferenceModel.IS_AUTO_UPDATE, activity.isAutoUpdate);
                activity.settingAdapter.refreshIsAutoUpdate(activity.isAutoUpdate);
                break;
            case R.id.cancelBtn://取消
                // Cancel only closes the popup and leaves isAutoUpdate and the stored preference
                // unchanged; the dismiss listener still restores alpha.
                activity.window.dismiss();
                break;
        }
    }

    /**
     * 点击事件交由AspectViewClickManager环绕处理，再执行onClickBody
     */
    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, v, joinPoint};
            // The array order (activity, view, join point) must match the casts in
            // SettingsActivityClickClosure.run.
            manager.methodAroundClick(new SettingsActivityClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // sneakyThrow passes any throwable out unchanged, because onClick cannot declare
            // checked exceptions.
            throw sneakyThrow(throwable);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
