/*
 * Lets the user edit sex, age, height and weight for the health service. On start it installs
 * listeners, then queries today's record and fills the form if the account is registered. A save
 * click goes through AspectViewClickManager, whose closure calls onClick_aroundBody0. That method
 * reads the three text fields and posts an update, which closes the screen on success and shows
 * the error message on failure.
 */
package com.ixvivex.kl.healthy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.ixvivex.kl.data.http.api.HealthService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.healthy.model.HealthModel;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.toast.ToastManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * @use 编辑健康鞋体征数据
 */

public class EditHealthyBodyActivity extends BaseActivity implements View.OnClickListener{
    /**********切面连接点*********/
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    static {
        // Runs at class load, so ajc$tjp_0 is set before any onClick builds a JoinPoint from it.
        ajc$preClinit();
    }

    /**********UI变量*********/
    private TextView mSubmit, mTvSave;
    private RelativeLayout mRlTitle;
    private RadioButton mRbBoy, mRbGirl;
    private RadioGroup mRgSex;
    private EditText mEtAge, mEtHeight, mEtWeight;
    /**********数据变量*********/
    private String sex = "M";
    private String age;
    private String height;
    private String weight;

    private static void ajc$preClinit() {
        Factory factory = new Factory("EditHealthyBodyActivity.java", EditHealthyBodyActivity.class);
        // Describes the execution of onClick(View) on this class as a static part that every
        // click's JoinPoint reuses.
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.healthy.activity.EditHealthyBodyActivity",
                        "android.view.View", "v", "", "void"), 91);
    }

    @Override
    protected  int layoutId(){
        return R.layout.activity_edit_healthy_body;
    };
    @Override
    protected void initView() {
        mSubmit = (TextView) findViewById(R.id.submit);
        mTvSave = (TextView) findViewById(R.id.tv_save);
        mRlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        mRbBoy = (RadioButton) findViewById(R.id.rbBoy);
        mRbGirl = (RadioButton) findViewById(R.id.rbGirl);
        mRgSex = (RadioGroup) findViewById(R.id.rgSex);
        mEtAge = (EditText) findViewById(R.id.etAge);
        mEtHeight = (EditText) findViewById(R.id.etHeight);
        mEtWeight = (EditText) findViewById(R.id.etWeight);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Listeners go first so that when postQuery's reply checks a radio button, the group
        // listener is already there to update sex.
        initListener();
        postQuery();
    }
    /**
     * 事件监听器
     */
    public void initListener() {
        mSubmit.setOnClickListener(this);
        mTvSave.setOnClickListener(this);
        mRgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id, including -1 when the group is cleared, leaves sex
                // unchanged.
                switch (checkedId) {
                    //选择男性
                    case R.id.rbBoy:
                        sex = "M";
                        break;
                    //选择女性
                    case R.id.rbGirl:
                        sex = "F";
                        break;
                }
            }
        });
    }

    /**
     * 点击的实际处理，由切面闭包调用
     */
    static final void onClick_aroundBody0(EditHealthyBodyActivity activity, View v, JoinPoint point) {
        // Both ids take the same path. The values are sent exactly as typed, empty strings
        // included, with no range check on this screen.
        switch (v.getId()) {
            //保存
            case R.id.submit:
            case R.id.tv_save:
                activity.age = activity.mEtAge.getText().toString();
                activity.height = activity.mEtHeight.getText().toString();
                activity.weight = activity.mEtWeight.getText().toString();
                activity.postUpdate();
                break;
        }
    }

    /**
     * 点击交由 AspectViewClickManager 包装处理
     */
    @Override
    public void onClick(View v) {
        // The handler is not run here directly: the closure wraps this, v and the JoinPoint, and
        // onClick_aroundBody0 runs only if methodAroundClick proceeds with that closure.
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, v, point};
            manager.methodAroundClick(new EditHealthyBodyActivity$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable t) {
            // Anything the aspect throws, checked or not, leaves onClick unchanged through
            // rethrow.
            throw rethrow(t);
        }
    }

    private void postUpdate(){
        KDataBody body =new KDataBody.Builder()
                .put("sex",sex)
                .put("age",age)
                .put("height",height)
                .put("weight",weight)
                .build();
        // Bound to the activity lifecycle, sent on the io scheduler, answered on the main thread.
        HealthService.Factory.api().updateHealthy(body)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<String>() {
                    @Override
                    protected void onSuccess(ResultBean<String> result) {
                        ToastManager.getInstance().shortToast(R.string.update_succeed);
                        // Closes the screen only on success; on failure it stays open with the
                        // typed values, so the user can save again.
                        finish();

                    }

                    @Override
                    protected void onFailure(ApiException ae) {
                        ToastManager.getInstance().shortToast( ae.getMessage());
                    }
                });
    }

    private void postQuery(){
        // Today's date as an eight-digit yyyyMMdd string in the device's default time zone keys
        // the query.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String newryqStr = TimeUtils.getNowString(format);
        KDataBody body =new KDataBody.Builder()
                .put("statsDate",newryqStr)
                .build();
        HealthService.Factory.api().queryHealthy(body)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<HealthModel>() {
                    @Override
                    protected void onSuccess(ResultBean<HealthModel> result) {
                      // An unregistered account leaves the form as inflated and sex at its
                      // default.
                      if (result.data.isRegister()) {
                          String sexPost = result.data.getSex();
                          String agePost = String.valueOf(result.data.getAge());
                          // Floor then int cast drops any fraction, so a height of 175.8 shows as
                          // "175" and a weight of 62.4 as "62".
                          String heightPost = String.valueOf((int) Math.floor(result.data.getHeight()));
                          String weightPost = String.valueOf((int) Math.floor(result.data.getWeight()));
                          // Any value other than "M" checks the girl button.
                          if (sexPost.equals("M")) {
                              mRbBoy.setChecked(true);
                          }else {
                              mRbGirl.setChecked(true);
                          }
                          mEtAge.setText(agePost);
                          mEtHeight.setText(heightPost);
                          mEtWeight.setText(weightPost);
                      }
                    }

                    @Override
                    protected void onFailure(ApiException ae) {
                        ToastManager.getInstance().shortToast( ae.getMessage());
                    }
                });
    }

    /**
     * 不声明地重新抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is to T, which Java infers as RuntimeException at the call site, so a
        // checked Throwable passes without a throws clause. The method never returns, and its
        // RuntimeException return type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
