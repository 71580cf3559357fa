/*
 * Shows the account security screen: the user's phone number, whether security questions are set,
 * and entries for changing the phone, password and security questions, for gesture unlock and for
 * real-name checks. onResume refreshes the phone number and re-queries the security questions,
 * keeping the result in responsebody for the screens opened later. Changing the security questions
 * runs through a password dialog, then EnsureClickListener, getRandomCode, postVerifyPassword and
 * finally SMSChangeSecurityActivity. Every onClick here, in the activity and in its two dialog
 * listeners, builds a join point and a closure for AspectViewClickManager, and the real work sits
 * in a static handleClick called from the matching closure class.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.SecurityService;
import com.ixvivex.kl.data.http.api.VerifyCodeService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.data.http.bean.KRequestHeader;
import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.kl.personalhomepage.model.QuestionMOdel;
import com.ixvivex.kl.registered.ChangePasswordActivity;
import com.ixvivex.kl.registered.model.RandomCodeBean;
import com.ixvivex.kl.utils.AppUtils;
import com.ixvivex.kl.utils.PreferenceUtils;
import com.ixvivex.kl.utils.ToActivityUtil;
import com.ixvivex.kl.widget.EaseSwitchButton;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.KLActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.BaseCommonSubscriber;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.toast.ToastManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 账号安全
 *
 */
public class AccountSafeActivity extends KLActivity implements View.OnClickListener {
    /**
     * Join point for the activity's own onClick; the two nested listener classes keep separate
     * ones.
     */
    private static JoinPoint.StaticPart clickStaticPart = null;
    /**
     * Set to this in onCreate before initView; it is later cast to Activity to reach the window
     * manager and used to start other screens.
     */
    private Context context;
    private TextView phoneTv;
    private TextView tv_editphone;
    private LinearLayout ll_changepwd;
    private LinearLayout changesecurity;
    private LinearLayout ll_gesture_unlock;
    private LinearLayout ll_face_recognition;
    private LinearLayout ll_realname;
    private LinearLayout ll_equipment_lock;
    private EaseSwitchButton switch_button;
    private TextView tv_issecurity;
    private View line_view_gray;
    private View line_view_top;
    /**
     * Latest security-question result from postSecurityQuery. It stays null until the first query
     * succeeds and is passed as it is to ChangePhoneActivity and SMSChangeSecurityActivity.
     */
    private QuestionMOdel responsebody;

    static {
        initStaticParts();
    }

    /**
     * 生成 onClick 的静态连接点，供点击切面使用
     */
    private static void initStaticParts() {
        Factory factory;
        // Describes onClick(View v) as a public void method of this class so the click aspect can
        // identify it.
        clickStaticPart = (factory = new Factory("AccountSafeActivity.java", AccountSafeActivity.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                "com.ixvivex.kl.personalhomepage.setting.activity.AccountSafeActivity", "android.view.View", "v", "",
                "void"), 112);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        // Must be assigned before initView and before any click, since handleClick and the dialog
        // code read activity.context.
        context = this;
        initView();
    }

    private void initView() {
        line_view_gray = findViewById(R.id.line_view_gray);          //窄灰线
        line_view_top = findViewById(R.id.line_view_top);            //宽灰线
        phoneTv = (TextView) findViewById(R.id.phoneTv);
        tv_issecurity = (TextView) findViewById(R.id.tv_issecurity);
        tv_editphone = (TextView) findViewById(R.id.tv_editphone);
        ll_changepwd = (LinearLayout) findViewById(R.id.ll_changepwd);
        changesecurity = (LinearLayout) findViewById(R.id.changesecurity);
        ll_gesture_unlock = (LinearLayout) findViewById(R.id.ll_gesture_unlock);
        ll_face_recognition = (LinearLayout) findViewById(R.id.ll_face_recognition);
        ll_realname = (LinearLayout) findViewById(R.id.ll_realname);
        switch_button = (EaseSwitchButton) findViewById(R.id.switch_button);
        ll_equipment_lock = (LinearLayout) findViewById(R.id.ll_equipment_lock);
        // Listeners are attached only to these views; the line views and the equipment-lock row
        // are looked up but get no listener here.
        tv_editphone.setOnClickListener(this);
        ll_changepwd.setOnClickListener(this);
        changesecurity.setOnClickListener(this);
        ll_gesture_unlock.setOnClickListener(this);
        ll_face_recognition.setOnClickListener(this);
        ll_realname.setOnClickListener(this);
        switch_button.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a number changed on another screen shows when the user returns;
        // an empty number is replaced by the load-failed text.
        String phone = UserDataManager.getUserinfoModel().getMobileNo();
        if (phone.isEmpty()) {
            phone = context.getString(R.string.get_info_failed);
        }
        phoneTv.setText(phone);
        // Re-querying on each resume also replaces responsebody, so screens started afterwards
        // receive the current question list.
        postSecurityQuery();
    }

    /**
     * Static dispatcher reached only through AccountSafeActivityClickClosure; it switches on the
     * view id and ignores ids without a case.
     */
    static final void handleClick(AccountSafeActivity activity, View v, JoinPoint point) {
        switch (v.getId()) {

            case R.id.tv_editphone:         //手机修改
                // Passes the current responsebody, which is null until postSecurityQuery has
                // succeeded once.
                ChangePhoneActivity.start(activity.context, activity.responsebody);
                break;
            case R.id.ll_changepwd:         //设置密码
                ToActivityUtil.toActivity(activity.context, ChangePasswordActivity.class);
                break;
            case R.id.changesecurity:       //密保问题
                activity.securityVerificationDialog();
                break;
            case R.id.ll_gesture_unlock:    //手势解锁
                // A stored gesture code decides the target: null means none has been saved, so the
                // set-up screen opens, and any stored string leads to the unlock screen.
                String gestureJson = PreferenceUtils.getPrefString(activity.context, PreferenceModel.GESTURE_CODE, null);
                if (gestureJson == null) {
                    ToActivityUtil.toActivity(activity.context, GestureSetActivity.class);
                } else {
                    ToActivityUtil.toActivity(activity.context, GestureUnlockActivity.class);
                }
                break;
            case R.id.ll_realname:            //实名认证
                ToActivityUtil.toActivity(activity.context, NameAuthenticationActivity.class);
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
            JoinPoint point = Factory.makeJP(clickStaticPart, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, v, point};
            manager.methodAroundClick(new AccountSafeActivityClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * 修改密保弹出框
     */
    public void securityVerificationDialog() {
        View securityDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_account_safe_verification, null);
        Dialog securityDialog = new Dialog(context, R.style.BGDimDialog);
        securityDialog.setContentView(securityDialogView);
        // The dialog is shown before its window attributes are read and changed.
        securityDialog.show();

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        // On a display 1080 px wide, the width set below becomes 864 px.
        WindowManager.LayoutParams lp = securityDialog.getWindow().getAttributes();  //获取对话框当前的参数值
        lp.width = (int) (display.getWidth() * 0.8); //宽度为屏幕的80%
        securityDialog.getWindow().setAttributes(lp);

        LinearLayout linearLayout = (LinearLayout) securityDialogView.findViewById(R.id.linearLayout);
        TextView ensureView = (TextView) securityDialogView.findViewById(R.id.ensureTv);
        TextView cancelView = (TextView) securityDialogView.findViewById(R.id.cancelTv);
        //密码输入框
        final EditText editText = (EditText) securityDialogView.findViewById(R.id.editPwdEt);

        //计算密码输入框的高度
        int measureWidth = (int) (display.getWidth() * 0.8) - ConvertUtils.dp2px(70f);
        // The input row's height is one sixth of the dialog width minus 70 dp. For example, with a
        // 864 px dialog and 70 dp equal to 210 px at density 3, (864 - 210) / 6 = 109 px after
        // integer division.
        int measureHeight = measureWidth / 6;
        // The container is as wide as the dialog but only measureHeight tall, with 17 dp above it;
        // the 25 dp side padding then narrows the input area inside it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (display.getWidth() * 0.8), measureHeight);
        params.setMargins(0, ConvertUtils.dp2px(17f), 0, 0);

        //密码输入框内边距,来调整密码输入框位置
        linearLayout.setPadding(ConvertUtils.dp2px(25f), 0, ConvertUtils.dp2px(25f), 0);
        linearLayout.setLayoutParams(params);

        // Both listeners hold the dialog so they can dismiss it, and the ensure listener also
        // holds the password field it reads when clicked.
        cancelView.setOnClickListener(new CancelClickListener(this, securityDialog));
        ensureView.setOnClickListener(new EnsureClickListener(this, securityDialog, editText));
    }

    /**
     * 获取随机码
     */
    public void getRandomCode(final String codeKey) {
        // Both the body and the header maps are sent empty for this request.
        Map<String, Object> body = new HashMap<>();
        Map<String, Object> header = new HashMap<>();
        // The request is composed with this activity's lifecycle binding, runs on the io scheduler
        // and delivers its callbacks on the Android main thread.
        VerifyCodeService.Factory
                .api()
                .getRandomCode(body, header)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCommonSubscriber<RandomCodeBean>() {
                    @Override
                    protected void onSuccess(ResultBean<RandomCodeBean> resultBean) {
                        // The uuid and randomCode from this response belong together: randomCode
                        // goes into the password derivation, and uuid goes into the header of the
                        // verify request.
                        String uuid = resultBean.data.uuid;
                        String randomCode = resultBean.data.randomCode;
                        // The typed text is never sent directly; AppUtils.getPassword first
                        // combines it with the account number and this random code.
                        final String password = AppUtils.getPassword(
                                UserDataManager.getActNo(), codeKey, randomCode);
                        postVerifyPassword(password, uuid);
                    }

                    @Override
                    protected void onFailure(ApiException exception) {
                        ToastManager.getInstance().shortToast(exception.getMessage());
                    }
                });
    }

    /**
     * 验证密码
     */
    private void postVerifyPassword(String password, String uuid) {
        Map<String, Object> body = new HashMap<>();
        body.put("passwd", password);

        // The header is built from the random-code uuid, and the body wraps passwd inside a
        // KDataBody data field.
        Map<String, Object> header = KRequestHeader.getRequestHeaderUuid(uuid);
        KDataBody mBody = new KDataBody.Builder().setData(body).build();
        SecurityService.Factory
                .api()
                .verifyPassword(header, mBody)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<String>() {
                    @Override
                    protected void onSuccess(ResultBean<String> resultBean) {
                        // The SMS security-change screen opens only after the password check
                        // succeeds, and it receives the stored question result.
                        SMSChangeSecurityActivity.start(context, responsebody);

                    }

                    @Override
                    protected void onFailure(ApiException exception) {
                        ToastManager.getInstance().shortToast(exception.getMessage());
                    }
                });
    }


    /**
     * Fetches the security questions: an empty list shows the not-set text, any other size shows
     * the set text, and the whole result is kept in responsebody.
     */
    private void postSecurityQuery() {
        SecurityService.Factory
                .api()
                .securityQuery()
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<QuestionMOdel>() {
                    @Override
                    protected void onSuccess(ResultBean<QuestionMOdel> resultBean) {
                        if (resultBean.data.getQuestionList().size() == 0) {
                            tv_issecurity.setText(R.string.safe_no_set);
                        } else {
                            tv_issecurity.setText(R.string.safe_have_set);
                        }
                        // Stored only on success, so a failed query leaves the previous value in
                        // place.
                        responsebody = resultBean.data;
                    }

                    @Override
                    protected void onFailure(ApiException exception) {
                        ToastManager.getInstance().shortToast(exception.getMessage());
                    }
                });
    }

    /**
     * 不声明受检异常地重新抛出
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Rethrows any Throwable without wrapping it and without declaring checked exceptions, for
        // use as "throw rethrow(...)".
        throw (T) thrown;
    }

    /**
     * 密保验证弹出框的取消按钮
     */
    static class CancelClickListener implements View.OnClickListener {
        /**
         * Each listener class has its own join point, so the aspect sees this listener's onClick
         * rather than the activity's.
         */
        private static JoinPoint.StaticPart clickStaticPart = null;
        final AccountSafeActivity activity;
        final Dialog dialog;

        static {
            initStaticParts();
        }

        private static void initStaticParts() {
            Factory factory;
            clickStaticPart = (factory = new Factory("AccountSafeActivity.java", CancelClickListener.class))
                    .makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick",
                    "com.ixvivex.kl.personalhomepage.setting.activity.AccountSafeActivity$CancelClickListener",
                    "android.view.View", "v", "", "void"), 179);
        }

        /**
         * Keeps both the activity and the dialog, though only the dialog is used when clicked.
         */
        CancelClickListener(AccountSafeActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        /**
         * Cancel only closes the dialog and sends no request.
         */
        static final void handleClick(CancelClickListener listener, View v, JoinPoint point) {
            listener.dialog.dismiss();
        }

        @Override
        public void onClick(View v) {
            try {
                JoinPoint point = Factory.makeJP(clickStaticPart, this, this, v);
                AspectViewClickManager manager = AspectViewClickManager.aspectOf();
                Object[] args = {this, v, point};
                // State order {listener, view, joinPoint} must match the casts in
                // AccountSafeCancelClickClosure.run.
                manager.methodAroundClick(new AccountSafeCancelClickClosure(args).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                throw rethrow(throwable);
            }
        }
    }

    /**
     * 密保验证弹出框的确定按钮
     */
    static class EnsureClickListener implements View.OnClickListener {
        private static JoinPoint.StaticPart clickStaticPart = null;
        final AccountSafeActivity activity;
        final Dialog dialog;
        final EditText editPwdEt;

        static {
            initStaticParts();
        }

        private static void initStaticParts() {
            Factory factory;
            clickStaticPart = (factory = new Factory("AccountSafeActivity.java", EnsureClickListener.class))
                    .makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick",
                    "com.ixvivex.kl.personalhomepage.setting.activity.AccountSafeActivity$EnsureClickListener",
                    "android.view.View", "v", "", "void"), 185);
        }

        EnsureClickListener(AccountSafeActivity activity, Dialog dialog, EditText editPwdEt) {
            this.activity = activity;
            this.dialog = dialog;
            this.editPwdEt = editPwdEt;
        }

        /**
         * The dialog is dismissed before the input is checked, so an empty entry closes it and
         * only shows a toast, and the user must reopen it to try again.
         */
        static final void handleClick(EnsureClickListener listener, View v, JoinPoint point) {
            listener.dialog.dismiss();
            // Trimming makes input that is only spaces count as empty.
            String codeKey = listener.editPwdEt.getText().toString().trim();
            if (TextUtils.isEmpty(codeKey)) {
                ToastManager.getInstance().shortToast(R.string.empty_code);
                return;
            }
            // Non-empty text starts the random-code request, which then leads on to password
            // verification.
            listener.activity.getRandomCode(codeKey);
        }

        @Override
        public void onClick(View v) {
            try {
                JoinPoint point = Factory.makeJP(clickStaticPart, this, this, v);
                AspectViewClickManager manager = AspectViewClickManager.aspectOf();
                Object[] args = {this, v, point};
                // State order {listener, view, joinPoint} must match the casts in
                // AccountSafeEnsureClickClosure.run.
                manager.methodAroundClick(new AccountSafeEnsureClickClosure(args).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                throw rethrow(throwable);
            }
        }
    }
}
