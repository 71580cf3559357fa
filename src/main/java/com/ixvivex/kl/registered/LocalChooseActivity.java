/*
 * Collects a new user's profile (nickname, sex, birthday, occupation and a province/city/area
 * region) and submits it with the contact, captcha, uuid and an RSA-encrypted password passed in
 * by start. initCodeLogic reads those extras and begins fetching the server's public key, and
 * getSubmitString needs that key before it validates the form and calls finishRegister. Each
 * picker dialog writes into both a visible TextView and a field, and the request is built from
 * those fields and labels. On success the returned account number is handed to
 * RegisterSucceedActivity.
 */
package com.ixvivex.kl.registered;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivex.kl.data.http.api.RegisterService;
import com.ixvivex.kl.data.http.api.VerifyCodeService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.data.http.bean.KRequestBody;
import com.ixvivex.kl.data.http.bean.KRequestHeader;
import com.ixvivex.kl.search.model.RegionJsonBean;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kl.utils.RSAUtils;
import com.ixvivex.kl.utils.RegionUtils;
import com.ixvivex.kl.utils.ShareManager;
import com.ixvivex.kl.widget.ChangeBirthDialog;
import com.ixvivex.kl.widget.CustomListDialog;
import com.ixvivex.kl.widget.SelectJobDialog;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.KLActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.BaseCommonSubscriber;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.AppUtils;
import com.ixvivex.kuliaobase.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * One listener serves every picker row and the start button, so onClick dispatches on the view id.
 */
public class LocalChooseActivity extends KLActivity implements View.OnClickListener {

    TextView mTvsex;
    private TextView mTvbirthday;
    private TextView mTvwhatjob;
    private EditText mEtname;
    /**
     * Index last chosen in the sex list, given to CustomListDialog each time it opens.
     */
    int selectPosition = 0;
    private String[] sexArray;
    private CustomListDialog customListDialog;

    private boolean isPhoneRegistration;
    private String contact;
    private String captcha;
    private String password;
    private String uuid;
    private String deviceNo;
    private String deviceType;
    private String residentCity;
    private int jobid;
    private TextView mTvTitle;
    private TextView mCountryTv;
    private RelativeLayout mChooseCountryLin;
    private TextView mCityTv;
    private RelativeLayout mChooseCityLin;
    private TextView mAreaTv;
    private RelativeLayout mChooseAreaLin;
    private Button mStartBtn;
    private LinearLayout mLlRegionContainer;
    private Context context;
    /**
     * Category and child indices from the last job choice, given back to SelectJobDialog on the
     * next open; the category is -1 until a job is picked.
     */
    private int bgPositionCategorySelect = -1;
    private int childrenSelect = 0;
    /**
     * Codes of the picked region; a level that was not chosen stays 0. cityCode and locationCode
     * are passed back to the region dialog when it reopens.
     */
    private int provinceCode = 0;
    private int cityCode = 0;
    private int locationCode = 0;

    /**
     * The code argument travels under the key "captcha", which is the key initCodeLogic reads
     * back.
     */
    public static void start(Activity activity, boolean isPhoneRegistration, String contact, String code,
                             String password, String uuid) {
        activity.startActivity(new Intent(activity, LocalChooseActivity.class)
                .putExtra("isPhoneRegistration", isPhoneRegistration)
                .putExtra("contact", contact)
                .putExtra("captcha", code)
                .putExtra("password", password)
                .putExtra("uuid", uuid));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_choose);
        context = this;
        initView();
        initCodeLogic();
    }


    private void initView() {
        mTvTitle = (TextView) findViewById(com.ixvivex.kimui.R.id.tv_title);
        mCountryTv = (TextView) findViewById(R.id.country_tv);
        mChooseCountryLin = (RelativeLayout) findViewById(R.id.choose_country_lin);
        mCityTv = (TextView) findViewById(R.id.city_tv);
        mChooseCityLin = (RelativeLayout) findViewById(R.id.choose_city_lin);
        mAreaTv = (TextView) findViewById(R.id.area_tv);
        mChooseAreaLin = (RelativeLayout) findViewById(R.id.choose_area_lin);
        mStartBtn = (Button) findViewById(R.id.start_btn);
        mLlRegionContainer = (LinearLayout) findViewById(R.id.llRegionContainer);
        mEtname = (EditText) findViewById(com.ixvivex.kimui.R.id.et_name);
        mTvsex = (TextView) findViewById(R.id.tv_sex);
        mTvbirthday = (TextView) findViewById(R.id.tv_birthday);
        mTvwhatjob = (TextView) findViewById(R.id.tv_whatjob);

        mTvsex.setOnClickListener(this);
        mTvbirthday.setOnClickListener(this);
        mTvwhatjob.setOnClickListener(this);
        mChooseCountryLin.setOnClickListener(this);
        mChooseCityLin.setOnClickListener(this);
        mChooseAreaLin.setOnClickListener(this);
        mStartBtn.setOnClickListener(this);
    }

    /**
     * 初始化代码逻辑
     */
    protected void initCodeLogic() {
        sexArray = getResources().getStringArray(R.array.sex_array);

        // Defaults to true when the extra is absent.
        isPhoneRegistration = getIntent().getBooleanExtra("isPhoneRegistration", true);
        contact = getIntent().getStringExtra("contact");
        captcha = getIntent().getStringExtra("captcha");
        password = getIntent().getStringExtra("password");
        uuid = getIntent().getStringExtra("uuid");

        deviceNo = AppUtils.compatDeviceId();
        deviceType = AppUtils.getSystemModel();

        // Starts the key fetch at creation so the key can arrive before the user submits.
        getpublicRsaKey();
    }

    //登录、注册时性别默认是男
    String sex = "M";
    //默认时间
    private String birthday = "1990-1-1";

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_sex:
                // A new dialog is built on each tap and opened at the last chosen index.
                customListDialog = new CustomListDialog(context, sexArray, selectPosition);
                customListDialog.show();
                customListDialog.setClickListener(new CustomListDialog.OnMyClickListener() {
                    @Override
                    public void onClick(int position, String str) {
                        selectPosition = position;
                        LogUtils.i(str);
                        mTvsex.setText(str);
                        // Maps the shown label back to the code the server gets: male gives "M"
                        // and female gives "F". Any other label leaves sex unchanged, so it stays
                        // at its default "M".
                        if (getString(R.string.male).equals(str)) {
                            sex = "M";
                        } else if (getString(R.string.female).equals(str)) {
                            sex = "F";
                        }
                    }
                });
                break;
            case R.id.tv_birthday:
                showTimeDialog();
                break;
            case R.id.tv_whatjob:
                showJob();
                break;
            case R.id.choose_country_lin:
            // All three region rows open the same dialog, which sets province, city and area
            // together.
            case R.id.choose_city_lin:
            case R.id.choose_area_lin:
                selectArea();
                break;
            case R.id.start_btn:
                //提交数据
                getSubmitString();
                break;
            default:
                break;
        }
    }


    private String passwd;
    private String userName;
    private String birthdate;

    /**
     * Reads the form, checks it, and only if every check passes shows a loading dialog and sends
     * the request.
     */
    public void getSubmitString() {
        userName = mEtname.getText().toString();
        birthdate = mTvbirthday.getText().toString();
        // This local sex is the label text and is used only for the empty check; the request sends
        // the sex field set by the dialog.
        String sex = mTvsex.getText().toString();
        String country = mCountryTv.getText().toString();
        // residentCity joins the three region labels with no separator; for example province "A",
        // city "B" and an empty area give "AB".
        residentCity = country;
        residentCity += mCityTv.getText().toString();
        residentCity += mAreaTv.getText().toString();

        //安全性处理
        if (TextUtils.isEmpty(PUCLIC_KEY)) {
            getpublicRsaKey();
            return;
        }
        // The request carries passwd, the password encrypted with the server's public key, rather
        // than the plain password.
        passwd = RSAUtils.encryptData(password, PUCLIC_KEY);
        // Checks run in form order and stop at the first empty field, each with its own toast.
        if (userName.isEmpty()) {
            ToastManager.getInstance().shortToast(R.string.no_write_name);
            return;
        }

        if (sex.isEmpty()) {
            ToastManager.getInstance().shortToast(R.string.no_write_sexy);
            return;
        }
        if (birthdate.isEmpty()) {
            ToastManager.getInstance().shortToast(R.string.no_write_birthday);
            return;
        }
        if (whatjob.isEmpty()) {
            ToastManager.getInstance().shortToast(R.string.what_job_not_null_new);
            return;
        }
        // Only the province label is checked here; city and area may be empty.
        if (country.isEmpty()) {
            ToastManager.getInstance().shortToast(R.string.choose_area);
            return;
        }
        // Both callbacks in finishRegister dismiss this loading dialog.
        showLoadingDialogBase(R.string.register);
        finishRegister();
    }

    /**
     * Builds the parameter map from fields set by getSubmitString and the pickers, wraps it
     * through KRequestBody and KDataBody, and sends it with headers built from uuid. The call runs
     * on the io scheduler and its callbacks run on the main thread.
     */
    private void finishRegister() {

        Map<String, Object> params = new HashMap<>();
        params.put("registerCode", captcha);
        params.put("nickName", userName);
        params.put("passwd", passwd);
        params.put("sex", sex);
        params.put("birthdate", birthdate);
        params.put("residentCity", residentCity);
        params.put("occupation", whatjob);
        params.put("mobileNo", contact);
        params.put("referrer", ShareManager.getInstance().getSharedActNo());

        Map<String, Object> body = KRequestBody.getRequestBody(params);

        KDataBody kDataBody = new KDataBody.Builder().setData(body).build();

        Map<String, Object> headers = KRequestHeader.getRequestHeader(uuid);
        RegisterService.Factory.api().submitRegisterUserInfo(headers, kDataBody)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCommonSubscriber<Map<String, String>>() {
                    @Override
                    protected void onSuccess(ResultBean<Map<String, String>> t) {
                        dismissLoadingDialogBase();
                        // Map.get gives null if the response lacks "actNo", and that null is then
                        // passed to the success page.
                        String actNo = t.data.get("actNo");

                        RegisterSucceedActivity.start(context, actNo);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        dismissLoadingDialogBase();
                        ToastManager.getInstance().shortToast(e.getMessage());
                    }
                });

    }

    /**
     * Server public key, null until getPublicTK succeeds; getSubmitString will not submit while it
     * is empty.
     */
    private String PUCLIC_KEY;

    public void getpublicRsaKey() {
        // Runs from initCodeLogic and again from getSubmitString while the key is unset; on
        // failure only a toast is shown and the key stays unset.
        VerifyCodeService.Factory.api().getPublicTK().compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCommonSubscriber<Map<String, String>>() {
                    @Override
                    protected void onSuccess(ResultBean<Map<String, String>> t) {
                        // Only a successful response sets the key, from its "tk" entry.
                        PUCLIC_KEY = t.data.get("tk");
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        ToastManager.getInstance().shortToast(e.getMessage());
                    }
                });
    }

    /**
     * 地区选择
     */
    private void selectArea() {
        // Passes the last city and area codes, which are 0 before any choice.
        RegionUtils.showPickRegionDialog(this, cityCode, locationCode, new RegionUtils.OnSelectedListener() {
            @Override
            public void onSelected(RegionJsonBean province, RegionJsonBean.CityBean city, RegionJsonBean.CityBean.AreaBean area) {
                provinceCode = province.getCode();
                // A missing city or area gives null for that level; its code becomes 0 and its
                // label empty, so residentCity leaves it out.
                cityCode = city == null ? 0 : city.getCode();
                locationCode = area == null ? 0 : area.getCode();
                mCountryTv.setText(province.getName());
                mCityTv.setText(city == null ? "" : city.getName());
                mAreaTv.setText(area == null ? "" : area.getName());
            }
        });
    }

    private ChangeBirthDialog changeBirthDialog;


    /**
     * 弹出设置时间的dialog
     */
    public void showTimeDialog() {
        // A new dialog is built on each call and seeded from the birthday field.
        changeBirthDialog = new ChangeBirthDialog(context);


        // Only an empty birthday falls back to 1 Jan 1990. Otherwise the split expects three
        // numeric parts in unpadded year-month-day form, the form the listener below writes back.
        if (TextUtils.isEmpty(birthday)) {
            changeBirthDialog.setDate(1990, 1, 1);//设置默认时间
        } else {
            String[] split = birthday.split("-");
            int year = Integer.valueOf(split[0]);
            int month = Integer.valueOf(split[1]);
            int day = Integer.valueOf(split[2]);

            LogUtils.i("year=" + year + ", month=" + month + ", day=" + day);
            changeBirthDialog.setDate(year, month, day);
        }
        changeBirthDialog.show();
        changeBirthDialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {
            @Override
            public void onClick(String year, String month, String day) {
                // The label is zero-padded, so 1995-3-7 shows as 1995-03-07 and the request sends
                // that label text. birthday keeps the unpadded form, which is used to seed the
                // dialog next time.
                String str = year + "-" + month + "-" + day;
                str = Utils.StringPattern(str, "yyyy-M-d", "yyyy-MM-dd");
                mTvbirthday.setText(str);
                birthday = year + "-" + month + "-" + day;
            }
        });
    }


    /**
     * Empty until a job is picked; getSubmitString rejects an empty value.
     */
    private String whatjob = "";

    /**
     * Reopens at the last category and child indices and stores the chosen job text in whatjob.
     */
    public void showJob() {
        SelectJobDialog selectJobDialog = new SelectJobDialog(context, bgPositionCategorySelect, childrenSelect);
        selectJobDialog.show();
        selectJobDialog.setClickListener(new SelectJobDialog.OnMyClickListener() {
            @Override
            public void onClick(int position, int children, String job) {
                bgPositionCategorySelect = position;
                childrenSelect = children;
                whatjob = job;
                mTvwhatjob.setText(whatjob);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
