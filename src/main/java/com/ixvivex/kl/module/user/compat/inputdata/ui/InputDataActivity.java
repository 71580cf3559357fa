/*
 * Collects a nickname, sex, birthday, job and region, then submits them with an encrypted
 * password. Taps pass through the click aspect to handleClick, which opens pickers that store both
 * a display text and a value to submit. Every text change reruns afterTextChanged, which enables
 * the finish button only when six fields are filled. Finishing first fetches a public key; its
 * arrival through LiveData triggers submit, and the returned act number opens the success screen,
 * whose result is passed back before this screen closes.
 */
package com.ixvivex.kl.module.user.compat.inputdata.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixvivex.kimui.R;
import com.ixvivex.kl.data.http.bean.KRequestBody;
import com.ixvivex.kl.data.http.bean.KRequestHeader;
import com.ixvivex.kl.module.user.compat.inputdata.aac.InputDataViewModel;
import com.ixvivex.kl.search.model.RegionJsonBean;
import com.ixvivex.kl.utils.MD5Utils;
import com.ixvivex.kl.utils.RSAUtils;
import com.ixvivex.kl.utils.RegionUtils;
import com.ixvivex.kl.widget.ChangeBirthDialog;
import com.ixvivex.kl.widget.CustomListDialog;
import com.ixvivex.kl.widget.SelectJobDialog;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.aac.BaseViewModelActivity;
import com.ixvivex.kuliaobase.router.KIMRouter;
import com.ixvivex.kuliaobase.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@Route(path = "/user/compat/inputData")

public class InputDataActivity extends BaseViewModelActivity<InputDataViewModel> implements View.OnClickListener, TextWatcher {

    /**
     * Request code for the success screen; the handler in startSuccess turns its returned intent
     * into this activity's result.
     */
    private static final int REQUEST_CODE_START_SUCCESS = 1;

    // Static join point describing onClick, used for the click around advice
    private static final JoinPoint.StaticPart ONCLICK_JOIN_POINT;

    static {
        // Built once per class, so every click reuses the same static description; onClick pairs
        // it with the activity and view of each click.
        Factory factory = new Factory("InputDataActivity.java", InputDataActivity.class);
        ONCLICK_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.module.user.compat.inputdata.ui.InputDataActivity",
                        "android.view.View", "v", "", "void"), 162);
    }

    /**
     * The injector sets each of these fields from the intent extra with the same name, and leaves
     * it null when that extra is absent.
     */
    @Autowired
    protected String phone;
    @Autowired
    protected String verifyCode;
    @Autowired
    protected String password;
    @Autowired
    protected String ruid;
    @Autowired
    protected String oldPasswd;
    @Autowired
    protected String uuid;
    /**
     * Put in front of the password before hashing, and also passed to the request header builder.
     */
    @Autowired
    protected String actNo;

    private EditText edtNickName;
    private TextView tvSex, tvBirthday, tvJob, tvProvince, tvCity, tvArea;
    private Button btnFinish;
    /**
     * The last chosen index, passed back to the dialog so it reopens on the previous choice.
     */
    private int selectSexPosition = 0;
    /**
     * Either M or F; it stays at its previous value if the chosen label matches neither string
     * resource.
     */
    private String selectSexValue = "";
    /**
     * The raw year-month-day string from the birthday dialog; this form is both submitted and
     * split to reopen the dialog.
     */
    private String selectBirthdayValue = "";
    private int selectJobOnePosition = 0;
    private int selectJobTwoPosition = 0;
    private String selectJobValue = "";
    /**
     * 0 means no city has been picked; the value is also the region picker's starting selection.
     */
    private int selectCityCode = 0;
    private int selectAreaCode = 0;

    @NonNull
    @Override
    protected Class<InputDataViewModel> getViewModelClass() {
        return InputDataViewModel.class;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Must come first so the autowired fields are set before any later code reads them.
        KIMRouter.inject(this);
        edtNickName = findViewById(R.id.et_name);
        tvSex = findViewById(com.ixvivex.ixvivex.R.id.tv_sex);
        tvBirthday = findViewById(com.ixvivex.ixvivex.R.id.tv_birthday);
        tvJob = findViewById(com.ixvivex.ixvivex.R.id.tv_whatjob);
        tvProvince = findViewById(com.ixvivex.ixvivex.R.id.country_tv);
        tvCity = findViewById(com.ixvivex.ixvivex.R.id.city_tv);
        tvArea = findViewById(com.ixvivex.ixvivex.R.id.area_tv);
        btnFinish = findViewById(com.ixvivex.ixvivex.R.id.btn_finish);
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvSex.setOnClickListener(this);
        tvBirthday.setOnClickListener(this);
        tvJob.setOnClickListener(this);
        tvProvince.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        tvArea.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
        // Text views are watched too because the pickers fill them through setText, which also
        // fires afterTextChanged.
        edtNickName.addTextChangedListener(this);
        tvSex.addTextChangedListener(this);
        tvBirthday.addTextChangedListener(this);
        tvJob.addTextChangedListener(this);
        tvProvince.addTextChangedListener(this);
        tvCity.addTextChangedListener(this);
        tvArea.addTextChangedListener(this);
    }

    @Override
    protected int getLayout() {
        return com.ixvivex.ixvivex.R.layout.user_activity_input_data_user_compat;
    }

    @Override
    protected void initData() {
        // Only the arrival of a key calls submit, so finishing takes two steps: fetch the key,
        // then post the form.
        requireViewModel().publicKeyLiveData.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String publicKey) {
                submit(publicKey);
            }
        });
        requireViewModel().submitLiveData.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String actNo) {
                startSuccess(actNo);
            }
        });
    }

    /**
     * When the success screen returns, its intent becomes this activity's OK result and the screen
     * closes.
     */
    private void startSuccess(String actNo) {
        Bundle bundle = new Bundle();
        bundle.putString("actNo", actNo);
        KIMRouter.start("/user/compat/submitSuccess", this, bundle, REQUEST_CODE_START_SUCCESS, intent -> {
            InputDataActivity.this.setResult(Activity.RESULT_OK, intent);
            InputDataActivity.this.onBackPressed();
        });
    }

    // Actual click handling, invoked through the around advice closure
    static void handleClick(InputDataActivity activity, View v, JoinPoint point) {
        switch (v.getId()) {
            case R.id.iv_back:
                activity.onBackPressed();
                break;
            case com.ixvivex.ixvivex.R.id.tv_sex:
                activity.chooseSex();
                break;
            case com.ixvivex.ixvivex.R.id.tv_birthday:
                activity.chooseBirthday();
                break;
            case com.ixvivex.ixvivex.R.id.tv_whatjob:
                activity.chooseJob();
                break;
            // All three region views open the same picker, which sets all three texts at once.
            case com.ixvivex.ixvivex.R.id.country_tv:
            case com.ixvivex.ixvivex.R.id.city_tv:
            case com.ixvivex.ixvivex.R.id.area_tv:
                activity.chooseArea();
                break;
            case com.ixvivex.ixvivex.R.id.btn_finish:
                // This only requests the key; the form is sent when publicKeyLiveData delivers it.
                activity.requireViewModel().getPK();
                break;
        }
    }

    /**
     * Builds a join point for this click and hands a closure to the aspect's around advice.
     * handleClick is reached only through that closure's run method.
     */
    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(ONCLICK_JOIN_POINT, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, v, point};
            manager.methodAroundClick(new InputDataActivity$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Any throwable from the advice, checked or not, is propagated unchanged.
            throw rethrow(throwable);
        }
    }

    private void chooseSex() {
        final CustomListDialog customListDialog = new CustomListDialog(this, getResources().getStringArray(com.ixvivex.ixvivex.R.array.sex_array), selectSexPosition);
        customListDialog.show();

        customListDialog.setClickListener(new CustomListDialog.OnMyClickListener() {
            @Override
            public void onClick(int position, String s) {
                selectSexPosition = position;
                // The chosen label is mapped to a code by comparing it with the localized strings.
                // A label that matches neither leaves selectSexValue unchanged, while tvSex still
                // shows the label.
                if (getString(com.ixvivex.ixvivex.R.string.male).equals(s)) {
                    selectSexValue = "M";
                } else if (getString(com.ixvivex.ixvivex.R.string.female).equals(s)) {
                    selectSexValue = "F";
                }
                tvSex.setText(s);
            }
        });
    }

    private void chooseBirthday() {
        final ChangeBirthDialog changeBirthDialog = new ChangeBirthDialog(this);
        // Opens on 1990-1-1 when no birthday has been chosen yet.
        if (TextUtils.isEmpty(selectBirthdayValue)) {
            changeBirthDialog.setDate(1990, 1, 1);
        } else {
            // Splits the stored raw value, for example 1990-3-7 into 1990, 3 and 7, to reopen on
            // the last choice.
            String[] date = selectBirthdayValue.split("-");
            changeBirthDialog.setDate(Integer.valueOf(date[0]), Integer.valueOf(date[1]), Integer.valueOf(date[2]));
        }
        changeBirthDialog.show();
        changeBirthDialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {
            @Override
            public void onClick(String year, String month, String day) {
                String selectedBirthday = year + "-" + month + "-" + day;
                // The display text is converted from yyyy-M-d to yyyy-MM-dd, while
                // selectBirthdayValue keeps the raw form that the split above expects.
                String showInfo = Utils.StringPattern(selectedBirthday, "yyyy-M-d", "yyyy-MM-dd");
                selectBirthdayValue = selectedBirthday;
                tvBirthday.setText(showInfo);
            }
        });
    }

    private void chooseJob() {
        // Both positions are stored so the two-level picker reopens on the previous job.
        final SelectJobDialog mSelectJobDialog = new SelectJobDialog(this, selectJobOnePosition, selectJobTwoPosition);
        mSelectJobDialog.show();
        mSelectJobDialog.setClickListener(new SelectJobDialog.OnMyClickListener() {
            @Override
            public void onClick(int onePosition, int twoPosition, String s) {
                selectJobOnePosition = onePosition;
                selectJobTwoPosition = twoPosition;
                selectJobValue = s;
                tvJob.setText(selectJobValue);
            }
        });
    }

    private void chooseArea() {
        RegionUtils.showPickRegionDialog(this, selectCityCode, selectAreaCode, new RegionUtils.OnSelectedListener() {
            @Override
            public void onSelected(RegionJsonBean cityItem, RegionJsonBean.CityBean cityBean, RegionJsonBean.CityBean.AreaBean areaBean) {
                // A missing city or area is stored as code 0 and shown as empty text, so an
                // unpicked city keeps the finish button disabled.
                selectCityCode = cityBean == null ? 0 : cityBean.getCode();
                selectAreaCode = areaBean == null ? 0 : areaBean.getCode();
                tvProvince.setText(cityItem.getName());
                tvCity.setText(cityBean == null ? "" : cityBean.getName());
                tvArea.setText(areaBean == null ? "" : areaBean.getName());
            }
        });
    }

    private void submit(String publicKey) {
        // Reads the form at the moment the key arrives, so the values sent are those on screen at
        // that time.
        String userNickName = edtNickName.getText().toString().trim();
        String residentCountry = tvProvince.getText().toString().trim();
        String residentCity = tvCity.getText().toString().trim();
        String residentCounty = tvArea.getText().toString().trim();
        // actNo is placed in front of password, the pair is hashed with md5, and the hash is
        // encrypted with the fetched key before being sent as passwd.
        String encryptPwd = RSAUtils.encryptData(MD5Utils.md5(actNo + password), publicKey);
        Map<String, Object> params = new HashMap<>();
        params.put("registerCode", verifyCode);
        params.put("ruid", ruid);
        params.put("oldPasswd", oldPasswd);
        params.put("nickName", userNickName);
        params.put("passwd", encryptPwd);
        params.put("sex", selectSexValue);
        params.put("birthdate", selectBirthdayValue);
        // The three names are joined with no separator, for example A, B and C give ABC; an empty
        // city or area adds nothing.
        params.put("residentCity", residentCountry + residentCity + residentCounty);
        params.put("occupation", selectJobValue);
        params.put("mobileNo", phone);

        // params goes through KRequestBody, and the result is nested under a data key, so the
        // posted body has the shape {data: ...}.
        Map<String, Object> body = KRequestBody.getRequestBody(params);
        // uuid and actNo come from the intent extras, so they are null if the launcher left them
        // out.
        Map<String, Object> header = KRequestHeader.getRequestHeader(uuid, actNo);

        Map<String, Object> parseParams = new HashMap<>();
        parseParams.put("data", body);
        requireViewModel().submitData(header, parseParams);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Called for every watched view, so it rechecks all required fields rather than only the
        // one that changed; the area text is not required.
        String userNickName = edtNickName.getText().toString().trim();
        String sex = tvSex.getText().toString().trim();
        String birthday = tvBirthday.getText().toString().trim();
        String job = tvJob.getText().toString().trim();
        String province = tvProvince.getText().toString().trim();
        String city = tvCity.getText().toString().trim();

        boolean result = !userNickName.isEmpty() && !sex.isEmpty()
                && !birthday.isEmpty() && !job.isEmpty()
                && !province.isEmpty() && !city.isEmpty();
        btnFinish.setEnabled(result);
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked and erased, so the original throwable is
        // thrown unchanged; the RuntimeException return type only lets callers write throw
        // rethrow(...).
        throw (T) thrown;
    }
}
