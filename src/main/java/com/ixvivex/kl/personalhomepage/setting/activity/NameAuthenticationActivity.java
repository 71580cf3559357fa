/*
 * Shows and submits the user's real-name identity record. On create it shows a loading dialog and
 * queries the server. initdata then shows either the editable form (no record) or a read-only
 * summary filled from the record, and dismisses the dialog. Clicks pass through an AspectJ
 * around-advice and an OnClickClosure before onClickAround dispatches them by view id. Submission
 * validates the fields, checks the validity date only when the expire flag is set, and posts the
 * record; the expire field is shared by the radio-group listener, the validation and the request
 * body.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.ixvivex.kl.data.http.api.IxvivexService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.personalhomepage.model.QueryIdModel;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kl.widget.ChangeTimeDialog;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.LoadDialogUtils;
import com.ixvivex.kuliaobase.utils.Utils;
import com.ixvivex.kuliaobase.view.LoadProgressDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class NameAuthenticationActivity extends AppCompatActivity implements View.OnClickListener {

    private Button mHouseEdit;
    private RelativeLayout mRlBack;
    private Button mBtnCommit;
    private EditText mEtName;
    private EditText mEtIDcard;
    private TextView mIdentificationName;
    private TextView mIdentificationIDcard;
    private ScrollView mRealNameNo;
    private LinearLayout mRealNameYes;
    private Context context;
    private TextView mTextView1;
    private LinearLayout mLinearLayout3;
    private LinearLayout mLinearLayout2;
    private LinearLayout mLinearLayout1;
    private TextView mIdentificationTime;
    private RadioGroup mRgIsexpire;
    private TextView mTvTime;
    private RadioButton mRbExpire;
    private RadioButton mRbNoExpire;
    private ImageView mCloseIv;
    private LinearLayout mWarnLL;
    private EditText mEtIssueOrg;
    private LinearLayout mLltime;
    /**
     * Created lazily on first use and then reused for both loading and submitting.
     */
    private LoadProgressDialog mLoadingDialog;
    /**
     * Spacer whose height follows the soft keyboard height.
     */
    private View viewkey;
    /**
     * True means a validity date is required and sent. It is set only by the radio-group listener:
     * rbNoExpire sets it true and rbExpire sets it false.
     */
    private boolean expire = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_authentication);
        context = NameAuthenticationActivity.this;
        initView();
        // The dialog stays up until initdata or the query's failure callback dismisses it.
        showLoadingDialog(getString(R.string.loading_progress));
        postQueryID();
        setSoftKeyBoardListener();
    }

    private void initView() {
        mCloseIv = findViewById(R.id.closeIv);
        mWarnLL = findViewById(R.id.warnLL);
        mEtName = findViewById(com.ixvivex.kimui.R.id.et_name);
        mEtIDcard = findViewById(R.id.et_IDcard);
        mEtIssueOrg = findViewById(R.id.et_issueOrg);
        mRbExpire = findViewById(R.id.rbExpire);
        mRbNoExpire = findViewById(R.id.rbNoExpire);
        mRgIsexpire = findViewById(R.id.rgIsexpire);
        mTvTime = findViewById(R.id.tv_time);
        mLltime = findViewById(R.id.lltime);
        mBtnCommit = findViewById(com.ixvivex.kimui.R.id.btn_commit);
        mRealNameNo = findViewById(R.id.real_name_no);
        mTextView1 = findViewById(com.ixvivex.kimui.R.id.textView1);
        mIdentificationName = findViewById(R.id.identification_name);
        mLinearLayout3 = findViewById(R.id.linearLayout3);
        mIdentificationIDcard = findViewById(R.id.identification_IDcard);
        mLinearLayout1 = findViewById(R.id.linearLayout1);
        mIdentificationTime = findViewById(R.id.identification_time);
        mLinearLayout2 = findViewById(R.id.linearLayout2);
        mHouseEdit = findViewById(R.id.house_edit);
        mRealNameYes = findViewById(R.id.real_name_yes);
        mRlBack = findViewById(R.id.rl_back);
        viewkey = findViewById(R.id.viewkey);
        mBtnCommit.setOnClickListener(this);
        mHouseEdit.setOnClickListener(this);
        mTvTime.setOnClickListener(this);
        mCloseIv.setOnClickListener(this);
        mRlBack.setOnClickListener(this);
        // Choosing rbExpire also clears the chosen date, so a date picked earlier is not kept
        // while the date row is hidden.
        mRgIsexpire.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbExpire:
                        LogUtils.i("是");
                        expire = false;
                        mLltime.setVisibility(View.GONE);
                        mTvTime.setText("");
                        break;
                    case R.id.rbNoExpire:
                        LogUtils.i("否");
                        expire = true;
                        mLltime.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        // Only the name and issuing-authority fields get the character filter; the ID number field
        // accepts any text.
        applyInputFilter(mEtName);
        applyInputFilter(mEtIssueOrg);
    }

    /**
     * A null record (the server returned no data) shows the empty form. Otherwise the form fields
     * and the summary are both filled, so pressing house_edit later opens a prefilled form.
     */
    public void initdata(QueryIdModel queryIdModel) {
        if (queryIdModel == null) {
            mRealNameNo.setVisibility(View.VISIBLE);
            mRealNameYes.setVisibility(View.GONE);
        } else {
            mRealNameNo.setVisibility(View.GONE);
            mRealNameYes.setVisibility(View.VISIBLE);
            String name = queryIdModel.getName();//姓名
            queryIdModel.getIdType();
            String idNo = queryIdModel.getIdNo();//idNo
            String issueOrg = queryIdModel.getIssueOrg();//签发机关
            // This local shadows the field; the field is updated only through the radio-group
            // listener when the matching button becomes checked.
            boolean expire = queryIdModel.isExpire();
            String indate = queryIdModel.getIndate();//有效期
            mEtName.setText(name);
            mIdentificationName.setText(name);
            mEtIDcard.setText(idNo);
            mIdentificationIDcard.setText(idNo);
            mEtIssueOrg.setText(issueOrg);
            mTvTime.setText(indate);
            if (expire) {
                mIdentificationTime.setText(indate);
                mRbNoExpire.setChecked(true);
            } else {
                mRbExpire.setChecked(true);
                mIdentificationTime.setText(R.string.isexpire);
            }
        }
        // Runs on both branches, ending the loading dialog shown in onCreate.
        dismissLoadingDialog();
    }

    /**
     * TYPE_NULL stops the soft keyboard from opening, together with turning off focus and
     * long-press.
     */
    public void setEditTextEnable(EditText ed, boolean enable) {
        ed.setFocusable(enable);//设置输入框可聚集
        ed.setFocusableInTouchMode(enable);//设置触摸聚焦
        ed.setLongClickable(enable);//设置可长按
        ed.setInputType(enable ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_NULL);//设置输入类型
    }

    @Override
    public void onClick(View v) {
        try {
            // Wraps this activity, the view and a join point into a closure and hands it to the
            // click aspect; the switch in onClickAround runs only when the advice proceeds through
            // the closure.
            AspectViewClickManager.aspectOf().methodAroundClick(new OnClickClosure(new Object[]{this, v, Factory.makeJP(onClickJoinPoint, this, this, v)}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // rethrow lets a checked Throwable from the advice escape this method, which declares
            // none, without wrapping it.
            throw rethrow(throwable);
        }
    }

    private static JoinPoint.StaticPart onClickJoinPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new org.aspectj.runtime.reflect.Factory("NameAuthenticationActivity.java", NameAuthenticationActivity.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.personalhomepage.setting.activity.NameAuthenticationActivity", "android.view.View", "v", "", "void"), 202);
    }

    /**
     * Static and given the activity explicitly, so the closure can call it with the instance it
     * carries.
     */
    static final void onClickAround(NameAuthenticationActivity nameAuthenticationActivity, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.rl_back:
                //返回
                nameAuthenticationActivity.finish();
                break;
            case R.id.closeIv:
                nameAuthenticationActivity.mWarnLL.setVisibility(View.GONE);


                break;
            case com.ixvivex.kimui.R.id.btn_commit:
                nameAuthenticationActivity.subMitID();
                break;
            case R.id.house_edit:
                // Switches from the read-only summary back to the form for editing.
                nameAuthenticationActivity.mRealNameNo.setVisibility(View.VISIBLE);
                nameAuthenticationActivity.mRealNameYes.setVisibility(View.GONE);
                break;
            case R.id.tv_time:
                nameAuthenticationActivity.showTimeDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: name, ID number present, ID
     * number matching the 15- or 18-character pattern, issuing authority. Only then is the date
     * considered.
     */
    private void subMitID() {
        String name = mEtName.getText().toString();
        String indate = mTvTime.getText().toString();
        String idNo = mEtIDcard.getText().toString();
        String issueOrg = mEtIssueOrg.getText().toString();
        if (name.isEmpty()) {
            ToastManager.getInstance().shortToast(getString(R.string.input_real_name));
            return;
        } else if (idNo.isEmpty()) {
            ToastManager.getInstance().shortToast(getString(R.string.input_idcard));
            return;
        } else if (!RegexUtils.isIDCard15(idNo) && !RegexUtils.isIDCard18(idNo)) {
            ToastManager.getInstance().shortToast(getString(R.string.input_error_idcard));
            return;
        } else if (issueOrg.isEmpty()) {
            ToastManager.getInstance().shortToast(getString(R.string.input_issueOrg));
            return;
        }
        LogUtils.i(expire);
        if (expire) {

            if (StringUtils.isEmpty(indate)) {
                ToastManager.getInstance().shortToast(getString(R.string.indate));
                return;
            }
            // The date is parsed as yyyy-MM-dd; a null result is treated the same as an empty
            // date.
            Date string2Date = TimeUtils.string2Date(indate, new SimpleDateFormat("yyyy-MM-dd"));
            if (string2Date != null) {
                // Span between the chosen date and now, in whole hours; submission goes ahead only
                // when it is positive.
                long date2Millis = TimeUtils.getTimeSpan(string2Date, TimeUtils.getNowDate(), TimeConstants.HOUR);
                LogUtils.i(date2Millis + "");
                if (date2Millis > 0) {
                    showLoadingDialog(getString(R.string.loading_submit));
                    postUpdateID(name, indate, idNo, issueOrg);
                } else {
                    ToastManager.getInstance().shortToast("证件有效期不能早于当前");
                }
            } else {
                ToastManager.getInstance().shortToast(getString(R.string.indate));
                return;
            }
        } else {
            // With no validity date required, the date text is not checked, and postUpdateID
            // leaves it out.
            showLoadingDialog(getString(R.string.loading_submit));
            postUpdateID(name, indate, idNo, issueOrg);
        }
    }

    /**
     * Builds the request body from the fields, with idType fixed to "ID". The loading dialog shown
     * by the caller is dismissed in both callbacks, and the activity closes only on success.
     */
    private void postUpdateID(String name, String indate, String idNo, String issueOrg) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);//姓名
        params.put("idType", "ID");//idType
        params.put("idNo", idNo);//idNo
        params.put("issueOrg", issueOrg);//签发机关
        params.put("expire", expire);
        // indate is present in the body only when a validity date is required.
        if (expire)
            params.put("indate", indate);//有效期
        KDataBody body = new KDataBody.Builder()
                .setData(params)
                .build();
        IxvivexService.Factory.api()
                .updateID(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<String>() {

                    @Override
                    protected void onSuccess(ResultBean<String> stringResultBean) {
                        dismissLoadingDialog();
                        ToastManager.getInstance().shortToast(R.string.submit_info_success);
                        NameAuthenticationActivity.this.finish();
                    }

                    @Override
                    protected void onFailure(ApiException t) {
                        dismissLoadingDialog();
                        ToastManager.getInstance().shortToast(t.getMessage());
                    }
                });
    }

    /**
     * A successful response with no data still reaches initdata, which then shows the empty form.
     */
    private void postQueryID() {
        IxvivexService.Factory.api()
                .queryID()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<QueryIdModel>() {

                    @Override
                    protected void onSuccess(ResultBean<QueryIdModel> idModelResultBean) {
                        initdata(idModelResultBean.data);
                    }

                    @Override
                    protected void onFailure(ApiException t) {
                        dismissLoadingDialog();
                        ToastManager.getInstance().shortToast(t.getMessage());
                    }
                });
    }


    /**
     * 选择时间
     */
    public void showTimeDialog() {
        ChangeTimeDialog birthdayDialog = new ChangeTimeDialog(context);
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); //获取当前年份
        // Calendar.MONTH counts from zero, so one is added before passing it to the dialog.
        int mMonth = c.get(Calendar.MONTH) + 1;//获取当前月份
        int mDay = c.get(Calendar.DAY_OF_MONTH);//获取当前月份的日期号码
        birthdayDialog.setDate(mYear,mMonth,mDay);
        birthdayDialog.show();
        birthdayDialog.setBirthdayListener(new ChangeTimeDialog.OnBirthListener() {
            @Override
            public void onClick(String year, String month, String day) {
                // Pads single-digit parts by reformatting from yyyy-M-d to yyyy-MM-dd, so month 3
                // and day 7 become 03 and 07, matching the pattern subMitID parses.
                String time = year + "-" + month + "-" + day;

                String toDate = Utils.StringPattern(time, "yyyy-M-d", "yyyy-MM-dd");
                LogUtils.i(time);
                mTvTime.setText(toDate);
            }
        });
    }

    /**
     * 过滤器设置
     * 只允许输入中文，去掉全角句号和逗号，最长30个字符
     */
    private void applyInputFilter(EditText editText) {
        // Returning an empty string rejects the inserted text, and returning null keeps it
        // unchanged.
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (TextUtils.isEmpty(source)) {
                    return "";
                }
                //含有全角句号或逗号时，去掉它们
                if (source.toString().contains("。") || source.toString().contains("，")) {
                    return source.toString().replace("。", "").replace("，", "");
                }
                //含有非中文字符时拒绝输入
                for (int i = start; i < end; i++) {
                    boolean resultCH = stringFilterChinese(source);
                    if (resultCH && !source.toString().contains("。") && !source.toString().contains("，")) {
                        return "";
                    }
                }
                return null;
            }
        };
        // The length limit is applied after the character filter, on up to 30 characters in the
        // field.
        InputFilter inputFilter2 = new InputFilter.LengthFilter(30);
        editText.setFilters(new InputFilter[]{inputFilter, inputFilter2});
    }

    //判断是否含有非中文字符
    public boolean stringFilterChinese(CharSequence source) {
        String regex = "[^\u4e00-\u9fa5]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(source);
        return m.find();
    }

    private void setSoftKeyBoardListener() {
        KeyboardUtils.registerSoftInputChangedListener(this, new KeyboardUtils.OnSoftInputChangedListener() {
            @Override
            public void onSoftInputChanged(int height) {
                // The cast assumes viewkey sits in a LinearLayout. Its height is set to the
                // reported keyboard height, so the content above it can move clear of the
                // keyboard.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewkey.getLayoutParams();
                layoutParams.height = height;
                layoutParams.width = 2;
                viewkey.setLayoutParams(layoutParams);
            }
        });
    }


    /**
     * The message is used only when the dialog is first created; later calls reshow the same
     * dialog.
     */
    private void showLoadingDialog(String message) {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadDialogUtils.netProgressDialog(this, true, message);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * 关闭加载dialog
     */
    private void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    //不经包装地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


}
