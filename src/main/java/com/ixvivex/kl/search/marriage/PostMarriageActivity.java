/*
 * Two-panel form for publishing a marriage-seeking profile: the first panel gathers the user's own
 * details and photos, the second the wanted partner's ranges and flags. onCreate loads any saved
 * profile through postMatequery, and initUi fills both panels from it; radio listeners and picker
 * dialogs then write each choice straight into fields. Every click goes through onClick, which
 * hands a closure to the click aspect that ends in onClickAroundBody: next validates panel one
 * with nextSumit, and submit checks the ranges, uploads queued local images through ImageUpload
 * and then sends everything with postMatepublish. mPhotos (shown images), photo (image maps sent
 * to the server) and imgUrls (preview paths) are shared by the picker result, delete, upload and
 * publish paths.
 */
package com.ixvivex.kl.search.marriage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.StringUtils;
import com.ixvivex.kimui.util.KeyboardUtils;
import com.ixvivex.kimui.widget.rv.manager.FullGridLayoutManager;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.MateService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.dynamic.adapter.ImageSelectorDynamicAdapter;
import com.ixvivex.kl.dynamic.ui.ImagePagerActivity;
import com.ixvivex.kl.event.NearSinglePersonPost;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.image.callback.UploadCallBack;
import com.ixvivex.kl.image.upload.DataBean;
import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.kl.personalhomepage.model.UserInfo;
import com.ixvivex.kl.search.model.MarriageInfoModel;
import com.ixvivex.kl.search.model.RegionJsonBean;
import com.ixvivex.kl.utils.ImageSelector;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kl.utils.PreferenceUtils;
import com.ixvivex.kl.utils.RegionUtils;
import com.ixvivex.kl.widget.SelectJobDialog;
import com.ixvivex.kl.widget.WheelMsgSelectDialog;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.KLActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Acts as its own click listener for the nine clickable rows and buttons registered in
 * initListener.
 */
public class PostMarriageActivity extends KLActivity implements View.OnClickListener {

    /**
     * Item codes passed to WheelMsgSelectDialog to pick which wheel it shows; showWheelDialog
     * switches on the same values to decide which fields the result fills.
     */
    private static final int ITEM_OTHER_AGE = 11;
    private static final int ITEM_OTHER_HEIGHT = 12;
    private static final int ITEM_OTHER_SALARY = 14;
    private static final int ITEM_OTHER_WEIGHT = 13;
    /**
     * Static join-point description for onClick, built once in the static block and reused by
     * every click to create the JoinPoint handed to the aspect.
     */
    private static final JoinPoint.StaticPart ON_CLICK_PART;
    private EditText mEtAge;
    private EditText mEtHeight;
    private EditText mEtWeight;
    private TextView mTvSalar;
    private LinearLayout mLlSalar;
    private TextView mTvCity;
    private LinearLayout mLlCity;
    private TextView mTvJob;
    private LinearLayout mLlJob;
    private RadioButton mRbNoChildren;
    private RadioButton mRbHaveChildren;
    private RadioGroup mRgChildren;
    private RadioButton mRbNoHouse;
    private RadioButton mRbHaveHouse;
    private RadioGroup mRgHouse;
    private RadioButton mRbNoCar;
    private RadioButton mRbHaveCar;
    private RadioGroup mRgCar;
    private RadioButton mRbUnmarried;
    private RadioButton mRbDivorce;
    private RadioButton mRbWidowed;
    private RadioGroup mRgMarital;
    private EditText mEtContent;
    private TextView mTvRequireAge;
    private LinearLayout mLlRequireAge;
    private TextView mTvRequireHeight;
    private LinearLayout mLlRequireHeight;
    private TextView mTvRequireWeight;
    private LinearLayout mLlRequireWeight;
    private TextView mTvRequireSalar;
    private LinearLayout mLlRequireSalar;
    private RadioButton mRbRequireNoChildren;
    private RadioButton mRbRequireHaveChildren;
    private RadioGroup mRgRequireChildren;
    private RadioButton mRbRequireNoHouse;
    private RadioButton mRbRequireHaveHouse;
    private RadioGroup mRgRequireHouse;
    private RadioButton mRbRequireNoCar;
    private RadioButton mRbRequireHaveCar;
    private RadioGroup mRgRequireCar;
    private RadioButton mRbRequireUnmarried;
    private RadioButton mRbRequireDivorce;
    private RadioButton mRbRequireWidowed;
    private RadioButton mRbRequireUnlimited;
    private RadioGroup mRgRequireMarital;
    private RecyclerView mRecyclerView;
    private TextView mTvSubmit;
    private TextView mTvNext;
    private LinearLayout mLlmyInfo;
    private LinearLayout mLlmarriageInfo;

    /**
     * Salary labels from R.array.post_marriage_salary; an income code n shows index n-1, and code
     * 0 shows index 10.
     */
    private String[] salarys;
    private UserInfo userInfo;
    private Context context;
    /**
     * cityCode and locationCode preselect the region dialog when it opens again;
     * bgPositionCategorySelect and childrenSelect do the same for the job dialog, starting at -1
     * and 0.
     */
    private int provinceCode = 0, cityCode = 0, locationCode = 0,bgPositionCategorySelect = -1, childrenSelect = 0;
    /**
     * True while the requirement panel is shown; onBackPressed reads it to go back to panel one
     * instead of leaving the activity.
     */
    private boolean isNext = false;
    /**
     * Paths or urls handed to ImagePagerActivity for preview, rebuilt from mPhotos after each pick
     * and from the server list in initUi.
     */
    private List<String> imgUrls = new ArrayList<>();
    /**
     * One limit is given both to the picker and to the adapter, so the two agree on how many
     * images fit.
     */
    private int maxSelectNum = 6;
    private ImageSelectorDynamicAdapter imageSelectorAdapter;
    /**
     * Images currently shown in the grid. onActivityResult replaces the whole list object, so the
     * adapter has to be handed the new list through setList each time.
     */
    private List<LocalMedia> mPhotos = new ArrayList<>() ;
    /**
     * Region names sent on publish, set by the region dialog or the loaded profile; cityCodestr is
     * only the shown region text, read to check that a region was chosen.
     */
    String Provincename, Cityname, Areaname, cityCodestr;

    /**
     * 自身信息
     */
    private String age, myselfHeight ,myselfWeight, job, myselfEvaluate, ownMateStatus = "BACHELORDOM";
    private boolean ownChild, ownHouse, ownCar;
    private View viewkey;
    /**
     * Own salary code from the wheel; 0 means none chosen, and nextSumit refuses to continue while
     * it is 0.
     */
    private int ownincome = 0;
    /**
     * Image entries sent as the photo field, each a map with key imageUrl. Entries come only from
     * the loaded profile and from upload results, and leave through delete and keepShownPhotos.
     */
    private List<Map<String, Object>> photo = new ArrayList<>();
    /**
     * Local compressed paths queued for upload, rebuilt on every submit before ImageUpload reads
     * them.
     */
    private List<String> filePaths;
    /**
     * 择偶要求
     */
    private int minAge = 0, maxAge = 0, income = 0, minHeight = 0, maxHeight = 0, minWeight = 0, maxWeight = 0;
    /**
     * Partner requirement flags, set by the requirement radio groups or the loaded profile; the
     * range fields above stay 0 until a wheel is used, and submit refuses a 0 minimum age, height
     * or weight.
     */
    private boolean child, house, car;
    /**
     * Required marital status sent inside mateExpect; BACHELORDOM until a radio or the loaded
     * profile changes it.
     */
    private String emotionStatus = "BACHELORDOM";
    //longclick点击事件
    ImageSelectorDynamicAdapter.MyOnItemClickListener myOnItemClickListener = new ImageSelectorDynamicAdapter.MyOnItemClickListener() {

        // A long press only switches the adapter into showing delete icons; nothing is removed
        // here.
        @Override
        public void MyOnItemLongClick(ImageView v, int pos) {

            //删除按钮显示  适配器当前点击的长按事件
            imageSelectorAdapter.setShowDeleteIcon(true);
        }

        // Drops index pos from mPhotos and, when in range, from photo and imgUrls, so all three
        // lose the same position; pos -1 does nothing.
        @Override
        public void MyOnItemDelteClick(ImageView v, int pos) {
            if (pos != -1) {
                mPhotos.remove(pos);
                // photo only grows from the loaded profile and from uploads, so it can be shorter
                // than mPhotos: with 3 newly picked images and nothing loaded it is empty and this
                // check skips it.
                if (pos < photo.size())
                    photo.remove(pos);
                if (pos < imgUrls.size())
                    imgUrls.remove(pos);
                // The removal and range-change notices move the rows after the gap; the full
                // refresh then rebinds every row.
                imageSelectorAdapter.notifyItemRemoved(pos);
                imageSelectorAdapter.notifyItemRangeChanged(pos, mPhotos.size());
                imageSelectorAdapter.notifyDataSetChanged();

            }
        }

        // Opens the pager at pos over imgUrls, so the preview matches the tapped cell only while
        // imgUrls follows mPhotos' order.
        @Override
        public void MyOnItemClick(ImageView v, int pos) {

            ImagePagerActivity.start(context, pos, (ArrayList<String>) imgUrls,"MARRIAGE");

        }

        // Opens the picker with mPhotos as the current selection; onActivityResult reads its
        // result under PictureConfig.CHOOSE_REQUEST.
        @Override
        public void MyOnAddPicClick(ImageView v, int pos) {


            ImageSelector.showFeedback(PostMarriageActivity.this, maxSelectNum,false, mPhotos);

        }

    };
    private int selectfirst = 0, selectsecond = 0;

    // 点击切面所需的连接点信息
    static {
        // Describes onClick(View v) of this class as a public, void method-execution join point;
        // it is built once here and reused by every click.
        Factory factory = new Factory("PostMarriageActivity.java", PostMarriageActivity.class);
        ON_CLICK_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.search.marriage.PostMarriageActivity",
                        "android.view.View", "v", "", "void"), 382);
    }

    /**
     * Order matters here: views must be bound and the adapter installed before postMatequery's
     * callback calls initUi, and salarys and userInfo must be loaded first because initUi and the
     * query read them. initStatusBar is called before super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initStatusBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_marriage);
        context = this;
        salarys = getResources().getStringArray(R.array.post_marriage_salary);
        userInfo=UserDataManager.getUserinfoModel();
        initView();
        initListener();
        postMatequery();
    }

    /**
     * Binds every form view and installs the photo adapter over mPhotos with the shared long-press
     * and delete listener.
     */
    private void initView() {
        mRecyclerView = findViewById(com.ixvivex.kimui.R.id.recyclerView);
        mEtAge = findViewById(R.id.etAge);
        mEtHeight = findViewById(R.id.etHeight);
        mEtWeight = findViewById(R.id.etWeight);
        mTvSalar = findViewById(R.id.tvSalar);
        mLlSalar = findViewById(R.id.llSalar);
        mTvCity = findViewById(R.id.tvCity);
        mLlCity = findViewById(R.id.llCity);
        viewkey = findViewById(R.id.viewkey);
        mTvJob = findViewById(R.id.tvjob);
        mLlJob = findViewById(R.id.lljob);
        mRbNoChildren = findViewById(R.id.rbNoChildren);
        mRbHaveChildren = findViewById(R.id.rbHaveChildren);
        mRgChildren = findViewById(R.id.rgChildren);
        mRbNoHouse = findViewById(R.id.rbNoHouse);
        mRbHaveHouse = findViewById(R.id.rbHaveHouse);
        mRgHouse = findViewById(R.id.rgHouse);
        mRbNoCar = findViewById(R.id.rbNoCar);
        mRbHaveCar = findViewById(R.id.rbHaveCar);
        mRgCar = findViewById(R.id.rgCar);
        mRbUnmarried = findViewById(R.id.rbUnmarried);
        mRbDivorce = findViewById(R.id.rbDivorce);
        mRbWidowed = findViewById(R.id.rbWidowed);
        mRgMarital = findViewById(R.id.rgMarital);
        mEtContent = findViewById(R.id.etContent);
        mTvRequireAge = findViewById(R.id.tvRequireAge);
        mLlRequireAge = findViewById(R.id.llRequireAge);
        mTvRequireHeight = findViewById(R.id.tvRequireHeight);
        mLlRequireHeight = findViewById(R.id.llRequireHeight);
        mTvRequireWeight = findViewById(R.id.tvRequireWeight);
        mLlRequireWeight = findViewById(R.id.llRequireWeight);
        mTvRequireSalar = findViewById(R.id.tvRequireSalar);
        mLlRequireSalar = findViewById(R.id.llRequireSalar);
        mRbRequireNoChildren = findViewById(R.id.rbRequireNoChildren);
        mRbRequireHaveChildren = findViewById(R.id.rbRequireHaveChildren);
        mRgRequireChildren = findViewById(R.id.rgRequireChildren);
        mRbRequireNoHouse = findViewById(R.id.rbRequireNoHouse);
        mRbRequireHaveHouse = findViewById(R.id.rbRequireHaveHouse);
        mRgRequireHouse = findViewById(R.id.rgRequireHouse);
        mRbRequireNoCar = findViewById(R.id.rbRequireNoCar);
        mRbRequireHaveCar = findViewById(R.id.rbRequireHaveCar);
        mRgRequireCar = findViewById(R.id.rgRequireCar);
        mRbRequireUnmarried = findViewById(R.id.rbRequireUnmarried);
        mRbRequireDivorce = findViewById(R.id.rbRequireDivorce);
        mRbRequireWidowed = findViewById(R.id.rbRequireWidowed);
        mRbRequireUnlimited = findViewById(R.id.rbRequireUnlimited);
        mRgRequireMarital = findViewById(R.id.rgRequireMarital);
        mTvSubmit = findViewById(R.id.tv_submit);
        mTvNext = findViewById(R.id.tv_next);

        mLlmyInfo = findViewById(R.id.llmyinfo);
        mLlmarriageInfo = findViewById(R.id.llmarriage_info);

        imageSelectorAdapter = new ImageSelectorDynamicAdapter(context, mPhotos);
//建立一个适配器并把 存放图片的集合加进去 默认该图片集合为空
        if (mPhotos.size() == 0 || mPhotos.size() == 1 || mPhotos.size() == 2) {
            // Up to 2 images use a horizontal row, 3 to 9 a grid of 3 columns, and above 9 the
            // current manager stays. mPhotos is still empty on creation, so the row form applies
            // here.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecyclerView.setLayoutManager(mLayoutManager);
        } else if (mPhotos.size() == 3 || mPhotos.size() == 4 || mPhotos.size() == 5 || mPhotos.size() == 6 || mPhotos.size() == 7 || mPhotos.size() == 8 || mPhotos.size() == 9) {
            FullGridLayoutManager mLayoutManager = new FullGridLayoutManager(context, 3);//告诉管理器，每行有几个元素
            mRecyclerView.setLayoutManager(mLayoutManager);
        }
        imageSelectorAdapter.setList(mPhotos);
        imageSelectorAdapter.setSelectMax(maxSelectNum);//选择图片的最大个数
        imageSelectorAdapter.setModule(ImageManager.MODULE_FIND_MATE);//模块存储位置
        mRecyclerView.setAdapter(imageSelectorAdapter);
        imageSelectorAdapter.setOnItemLongClickListener(myOnItemClickListener);    //设置item的长按事件监听（用于删除等操作）
    }

    /**
     * Sends clicks from the nine clickable views to onClick and ties each radio group to the field
     * it drives; an id that no case matches leaves the field unchanged.
     */
    public void initListener() {
        mLlSalar.setOnClickListener(this);
        mLlCity.setOnClickListener(this);
        mLlJob.setOnClickListener(this);
        mLlRequireAge.setOnClickListener(this);
        mLlRequireHeight.setOnClickListener(this);
        mLlRequireWeight.setOnClickListener(this);
        mLlRequireSalar.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        mTvSubmit.setOnClickListener(this);

        //有无子女
        mRgChildren.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbNoChildren:
                        LogUtils.i("无子女");
                        ownChild = false;
                        break;
                    case R.id.rbHaveChildren:
                        LogUtils.i("有子女");
                        ownChild = true;
                        break;
                }
            }
        });

        //购房情况
        mRgHouse.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbNoHouse:
                        LogUtils.i("无购房");
                        ownHouse = false;
                        break;
                    case R.id.rbHaveHouse:
                        LogUtils.i("有购房");
                        ownHouse = true;
                        break;
                }
            }
        });

        //购车情况
        mRgCar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbNoCar:
                        LogUtils.i("无购车");
                        ownCar = false;
                        break;
                    case R.id.rbHaveCar:
                        LogUtils.i("有购车");
                        ownCar = true;
                        break;
                }
            }
        });

        //婚姻情况
        mRgMarital.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // These status strings are the same ones initUi switches on when it checks a
                // button for a loaded profile.
                switch (checkedId) {
                    case R.id.rbUnmarried:
                        ownMateStatus = "BACHELORDOM";
                        LogUtils.i("未婚");
                        break;
                    case R.id.rbDivorce:
                        LogUtils.i("离异");
                        ownMateStatus = "DIVORCED";
                        break;
                    case R.id.rbWidowed:
                        LogUtils.i("丧偶");
                        ownMateStatus = "WIDOWED";
                        break;
                }
            }
        });

        //----------------要求-------------------------

        //要求--有无子女
        mRgRequireChildren.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbRequireNoChildren:
                        LogUtils.i("要求--无子女");
                        child = false;
                        break;
                    case R.id.rbRequireHaveChildren:
                        LogUtils.i("要求--有子女");
                        child = true;
                        break;
                }
            }
        });

        //要求--购房要求
        mRgRequireHouse.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbRequireNoHouse:
                        LogUtils.i("要求--无购房");
                        house = false;
                        break;
                    case R.id.rbRequireHaveHouse:
                        LogUtils.i("要求--有购房");
                        house = true;
                        break;
                }
            }
        });

        //要求--购车要求
        mRgRequireCar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbRequireNoCar:
                        LogUtils.i("要求--无购车");
                        car = false;
                        break;
                    case R.id.rbRequireHaveCar:
                        LogUtils.i("要求--有购车");
                        car = true;
                        break;
                }
            }
        });

        //要求--择偶状态
        mRgRequireMarital.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // UNLIMITED exists only among the requirement choices; the own-status group has no
                // such button.
                switch (checkedId) {
                    case R.id.rbRequireUnmarried:
                        LogUtils.i("要求--未婚");
                        emotionStatus = "BACHELORDOM";
                        break;
                    case R.id.rbRequireDivorce:
                        LogUtils.i("要求--离异");
                        emotionStatus = "DIVORCED";
                        break;
                    case R.id.rbRequireWidowed:
                        LogUtils.i("要求--丧偶");
                        emotionStatus = "WIDOWED";
                        break;
                    case R.id.rbRequireUnlimited:
                        LogUtils.i("要求--不限");
                        emotionStatus = "UNLIMITED";
                        break;
                }
            }
        });

        // While a finger is down or moving on the evaluation box, the view three levels up is told
        // not to intercept touches, so the box keeps the gesture; lifting the finger allows
        // interception again. Returning false lets the EditText still handle the event itself.
        mEtContent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_DOWN)) {
                    v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
    }

    // 点击的实际处理，由点击切面调用
    static final void onClickAroundBody(PostMarriageActivity activity, View view, JoinPoint point) {
        // Dispatches on the clicked view's id, hiding the soft keyboard before each dialog. The
        // own salary row passes isAin true so the wheel result goes to ownincome; the requirement
        // rows pass false.
        switch (view.getId()) {
            case R.id.llSalar:
                KeyboardUtils.hideSoftInput(activity);
                activity.showWheelDialog(ITEM_OTHER_SALARY, activity.mTvSalar,true);
                break;
            case R.id.llCity:
                KeyboardUtils.hideSoftInput(activity);
                activity.showCity(activity.mTvCity);
                break;
            case R.id.lljob:
                KeyboardUtils.hideSoftInput(activity);
                activity.showJob();
                break;
            case R.id.llRequireAge:
                KeyboardUtils.hideSoftInput(activity);
                activity.showWheelDialog(ITEM_OTHER_AGE, activity.mTvRequireAge, false);
                break;
            case R.id.llRequireHeight:
                KeyboardUtils.hideSoftInput(activity);
                activity.showWheelDialog(ITEM_OTHER_HEIGHT, activity.mTvRequireHeight, false);
                break;
            case R.id.llRequireWeight:
                KeyboardUtils.hideSoftInput(activity);
                activity.showWheelDialog(ITEM_OTHER_WEIGHT, activity.mTvRequireWeight, false);
                break;
            case R.id.llRequireSalar:
                KeyboardUtils.hideSoftInput(activity);
                activity.showWheelDialog(ITEM_OTHER_SALARY, activity.mTvRequireSalar, false);
                break;
            case R.id.tv_next:
                KeyboardUtils.hideSoftInput(activity);
                activity.nextSumit();
                break;
            case R.id.tv_submit:
                // Submit checks only the requirement minimums, where 0 means neither a wheel nor
                // the loaded profile set a value; the maximums and income are not checked.
                if (activity.minAge == 0) {
                    ToastManager.getInstance().shortToast(activity.getString(R.string.input_select_age));
                    return;
                }
                if (activity.minHeight == 0) {
                    ToastManager.getInstance().shortToast(activity.getString(R.string.input_select_height));
                    return;
                }

                if (activity.minWeight == 0) {
                    ToastManager.getInstance().shortToast(activity.getString(R.string.input_select_weight));
                    return;
                }
                // The loading dialog cannot be cancelled and the button is disabled so a second
                // publish cannot start; each failure path shown here and in the callbacks turns
                // the button back on.
                activity.loadingDialog().setCancelable(false);
                activity.showLoadingDialogBase(R.string.publish_ing);
                activity.mTvSubmit.setEnabled(false);
                activity.filePaths = new ArrayList<>();
                for (LocalMedia localMedia : activity.mPhotos) {
                    LogUtils.i("图片isCompressed-----》" + localMedia.getCompressPath());
                    // Only entries marked compressed with a non-empty path containing '/' are
                    // queued as files to upload.
                    if (null != localMedia && null != activity.filePaths && localMedia.isCompressed()
                            && !StringUtils.isEmpty(localMedia.getCompressPath()) && localMedia.getCompressPath().contains("/"))
                        activity.filePaths.add(localMedia.getCompressPath());

                }
                // Publishes at once only when no file is queued and photo already holds entries,
                // e.g. 2 loaded entries and nothing queued; any queued file, or both lists empty,
                // goes through ImageUpload first.
                if (activity.filePaths.size() == 0 && activity.photo.size() != 0) {
                    //发布
                    activity.postMatepublish();
                } else {
                    // Without a network hasNet has already shown its toast, so this branch only
                    // undoes the busy state.
                    if (activity.hasNet()) {
                        activity.ImageUpload();
                    } else {
                        activity.mTvSubmit.setEnabled(true);
                        activity.dismissLoadingDialogBase();
                    }
                }
                break;
        }
    }

    /**
     * Does not handle the click itself: it packs this, the view and a new join point into an
     * OnClickClosure and passes it to AspectViewClickManager.methodAroundClick; the click body
     * runs when the closure's run is called. Any Throwable is rethrown unchecked through
     * sneakyThrow.
     */
    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ON_CLICK_PART, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, view, joinPoint};
            manager.methodAroundClick(new OnClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Shows the network-error toast itself and returns false, so callers only have to reset their
     * own state.
     */
    private boolean hasNet() {
        if (!NetworkUtils.isConnected()) {
            ToastManager.getInstance().netWorkError();
            return false;
        }
        return true;
    }

    /**
     * Uploads filePaths to the find-mate module; filePaths must already be built by the submit
     * branch. Success turns the returned fileIds into photo entries and publishes, and failure
     * undoes the busy state.
     */
    public void ImageUpload() {
        for (String path : filePaths) {
            LogUtils.i(path);
        }
        ImageManager.getInstance().upload(ImageManager.MODULE_FIND_MATE,filePaths, new UploadCallBack() {
            @Override
            public void next(List<DataBean> datas) {
                // Entries not backed by a shown image, such as those from an earlier upload, are
                // dropped first. Each returned fileId is then added after the remaining entries.
                // When photo was empty before, the first upload becomes headPortrait.
                keepShownPhotos();
                for (DataBean bean : datas) {
                    String fileId = bean.fileId;
                    Map<String, Object> map = new HashMap<>();
                    map.put("imageUrl", fileId);
                    photo.add(map);
                    LogUtils.i(fileId);
                }
                // Runs only after every returned id is in photo, so the photo and headPortrait
                // fields include the new uploads.
                postMatepublish();
            }

            @Override
            public void failed(int code, String msg) {
                // A failed upload leaves photo as it was; the next submit rebuilds filePaths and
                // uploads again.
                mTvSubmit.setEnabled(true);
                dismissLoadingDialogBase();
                ToastManager.getInstance().shortToast("发布失败");
            }
        });

    }

    /**
     * Reads panel one into fields and checks them in a fixed order, showing the first problem and
     * stopping: photos, age 1 to 80, height 30 to 300, weight 10 to 1000, region text, job, own
     * salary code, self evaluation. Only when all pass does it swap panels and set isNext.
     * Example: age 85 passes the empty check but stops at input_my_rightage.
     */
    private void nextSumit() {
        age = mEtAge.getText().toString().trim();
        myselfHeight = mEtHeight.getText().toString().trim();
        myselfWeight = mEtWeight.getText().toString().trim();
        // The region is checked through its shown text, which showCity and initUi both fill.
        cityCodestr = mTvCity.getText().toString().trim();
        job = mTvJob.getText().toString();
        myselfEvaluate = mEtContent.getText().toString().trim();
        if (mPhotos.size() == 0) {
            ToastManager.getInstance().shortToast(getString(R.string.input_photo));
            return;
        } else if (StringUtils.isEmpty(age)) {
            ToastManager.getInstance().shortToast(getString(R.string.input_my_age));
            return;
        } else if (Integer.parseInt(age) < 1 || Integer.parseInt(age) >80) {
            ToastManager.getInstance().shortToast(getString(R.string.input_my_rightage));
            return;
        } else if (StringUtils.isEmpty(myselfHeight)) {
            ToastManager.getInstance().shortToast(getString(R.string.input_my_height));
            return;
        } else if (Integer.parseInt(myselfHeight) < 30 || Integer.parseInt(myselfHeight) > 300) {
            ToastManager.getInstance().shortToast(getString(R.string.input_my_rightheight));
            return;
        } else if (StringUtils.isEmpty(myselfWeight)) {
            ToastManager.getInstance().shortToast(getString(R.string.input_my_weight));
            return;
        } else if (Integer.parseInt(myselfWeight) < 10 || Integer.parseInt(myselfWeight) > 1000) {
            ToastManager.getInstance().shortToast(getString(R.string.input_my_rightweight));
            return;
        } else if (StringUtils.isEmpty(cityCodestr)) {
            ToastManager.getInstance().shortToast(getString(R.string.regulary_living_city_not_null));
            return;
        } else if (StringUtils.isEmpty(job)) {
            ToastManager.getInstance().shortToast(getString(R.string.input_my_job));
            return;
        } else if (ownincome == 0) {
            ToastManager.getInstance().shortToast(getString(R.string.input_my_salar));
            return;
        } else if (StringUtils.isEmpty(myselfEvaluate)) {
            ToastManager.getInstance().shortToast(getString(R.string.input_my_evaluate));
            return;
        }
        mLlmyInfo.setVisibility(View.GONE);
        mLlmarriageInfo.setVisibility(View.VISIBLE);
        isNext = true;
    }

    /**
     * Fills both panels from a saved profile; null leaves the form as it is. Each loaded image is
     * appended to mPhotos, imgUrls and photo, marked compressed with the server url as its path,
     * so keepShownPhotos finds that url among the shown paths and keeps the entry.
     */
    private void initUi(MarriageInfoModel marriageInfoModel) {
        if (marriageInfoModel==null){
            return;
        }
        List<MarriageInfoModel.PhotoBean> photos = marriageInfoModel.getPhoto();
        if (null != imgUrls) {
            imgUrls.clear();
        }
        //******构建图片位置数据
        for (MarriageInfoModel.PhotoBean picUrl : photos) {
            LocalMedia media = new LocalMedia(picUrl.getImageUrl(), 0L, 1, "");
            media.setCompressPath(picUrl.getImageUrl());
            media.setCompressed(true);
            mPhotos.add(media);
            imgUrls.add(picUrl.getImageUrl());
            Map<String, Object> map = new HashMap<>();
            map.put("imageUrl", picUrl.getImageUrl());
            photo.add(map);
        }
        // A fresh adapter is built over mPhotos and installed, so the listener is set again on it;
        // the layout choice follows the loaded count as in initView.
        imageSelectorAdapter = new ImageSelectorDynamicAdapter(context, mPhotos);
//建立一个适配器并把 存放图片的集合加进去
        if (mPhotos.size() == 0 || mPhotos.size() == 1 || mPhotos.size() == 2) {
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecyclerView.setLayoutManager(mLayoutManager);
        } else if (mPhotos.size() == 3 || mPhotos.size() == 4 || mPhotos.size() == 5 || mPhotos.size() == 6 || mPhotos.size() == 7 || mPhotos.size() == 8 || mPhotos.size() == 9) {
            FullGridLayoutManager mLayoutManager = new FullGridLayoutManager(context, 3);//告诉管理器，每行有几个元素
            mRecyclerView.setLayoutManager(mLayoutManager);
        }
        imageSelectorAdapter.setList(mPhotos);
        imageSelectorAdapter.setSelectMax(maxSelectNum);//选择图片的最大个数
        imageSelectorAdapter.setModule(ImageManager.MODULE_FIND_MATE);//模块存储位置
        mRecyclerView.setAdapter(imageSelectorAdapter);
        imageSelectorAdapter.setOnItemLongClickListener(myOnItemClickListener);    //设置item的长按事件监听（用于删除等操作）


        //---------------
        mEtAge.setText("" + marriageInfoModel.getAge());
        mEtHeight.setText("" + marriageInfoModel.getMyselfHeight());
        mEtWeight.setText("" + marriageInfoModel.getMyselfWeight());
        Provincename = marriageInfoModel.getProvince();
        Cityname = marriageInfoModel.getCity();
        Areaname = marriageInfoModel.getCounty();
        // The region text is the three names joined with no separator, the same form showCity
        // produces.
        mTvCity.setText(marriageInfoModel.getProvince()+marriageInfoModel.getCity()+marriageInfoModel.getCounty());
        mTvJob.setText(marriageInfoModel.getJob());
        ownincome = marriageInfoModel.getIncome();
        // Income code 0 shows salarys[10]; otherwise code n shows salarys[n-1], e.g. code 3 shows
        // index 2.
        if (ownincome==0){
            mTvSalar.setText(salarys[10]);
        }else{
            mTvSalar.setText(salarys[ownincome-1]);
        }

        mEtContent.setText(marriageInfoModel.getMyselfEvaluate());

        // Checking the buttons below fires the group listeners, which write the same values back
        // into these fields.
        ownChild = marriageInfoModel.isChild();
        ownHouse = marriageInfoModel.isHouse();
        ownCar = marriageInfoModel.isCar();
        ownMateStatus=marriageInfoModel.getMateStatus();

        if (ownChild){
            mRbHaveChildren.setChecked(true);
        }else {
            mRbNoChildren.setChecked(true);
        }
        if (ownHouse){
            mRbHaveHouse.setChecked(true);
        }else {
            mRbNoHouse.setChecked(true);
        }
        if (ownCar){
            mRbHaveCar.setChecked(true);
        }else {
            mRbNoCar.setChecked(true);
        }

        // A status outside the three cases checks no own-status button, while ownMateStatus keeps
        // the loaded string and is sent back on publish.
        switch (ownMateStatus){
            case "BACHELORDOM":
                mRbUnmarried.setChecked(true);
                break;
            case "DIVORCED":
                mRbDivorce.setChecked(true);
                break;
            case "WIDOWED":
                mRbWidowed.setChecked(true);
                break;
            default:
                break;
        }

        // Requirement ranges are copied into the fields that submit checks and postMatepublish
        // sends, so a loaded profile passes the minimum checks without touching the wheels.
        MarriageInfoModel.MateExpectBean mateExpect = marriageInfoModel.getMateExpect();
        minAge = mateExpect.getMinAge();
        maxAge = mateExpect.getMaxAge();
        minHeight = mateExpect.getMinHeight();
        maxHeight = mateExpect.getMaxHeight();
        minWeight = mateExpect.getMinWeight();
        maxWeight = mateExpect.getMaxWeight();
        income = mateExpect.getIncome();
        // A 0 minimum shows nochoose, equal ends show a single value, and otherwise a range is
        // shown, e.g. 25 and 30 give the range string with both numbers.
        if (minAge == 0 ) {
            mTvRequireAge.setText(getString(R.string.nochoose)) ;
        } else if (minAge == maxAge) {
            mTvRequireAge.setText(getString(R.string.marriage_detail_age, minAge));
        } else {
            mTvRequireAge.setText(getString(R.string.detail_marriage_range_age, minAge, maxAge));
        }

        if (minHeight == 0 ) {
            mTvRequireHeight.setText(getString(R.string.nochoose)) ;
        } else if (minHeight == maxHeight) {
            mTvRequireHeight.setText(getString(R.string.marriage_detail_height, minHeight));
        } else {
            mTvRequireHeight.setText(getString(R.string.detail_marriage_range_height, minHeight, maxHeight));
        }

        if (minWeight == 0 ) {
            mTvRequireWeight.setText(getString(R.string.nochoose)) ;
        } else if (minWeight == maxWeight) {
            mTvRequireWeight.setText(getString(R.string.marriage_detail_weight, minWeight));
        } else {
            mTvRequireWeight.setText(getString(R.string.detail_marriage_range_weight, minWeight, maxWeight));
        }

        // Same mapping as the own income: 0 shows salarys[10] and code n shows salarys[n-1].
        if (income==0){
            mTvRequireSalar.setText(salarys[10]);
        }else{
            mTvRequireSalar.setText(salarys[income-1]);
        }
        child = mateExpect.isChild();
        house = mateExpect.isHouse();
        car = mateExpect.isCar();
        emotionStatus = mateExpect.getEmotionStatus();
        if (child){
            mRbRequireHaveChildren.setChecked(true);
        }else {
            mRbRequireNoChildren.setChecked(true);
        }
        if (house){
            mRbRequireHaveHouse.setChecked(true);
        }else {
            mRbRequireNoHouse.setChecked(true);
        }
        if (car){
            mRbRequireHaveCar.setChecked(true);
        }else {
            mRbRequireNoCar.setChecked(true);
        }
        // UNLIMITED has its own button here, unlike the own-status switch above.
        switch (emotionStatus){
            case "BACHELORDOM":
                mRbRequireUnmarried.setChecked(true);
                break;
            case "DIVORCED":
                mRbRequireDivorce.setChecked(true);
                break;
            case "WIDOWED":
                mRbRequireWidowed.setChecked(true);
                break;
            case "UNLIMITED":
                mRbRequireUnlimited.setChecked(true);
                break;
            default:
                break;
        }

    }

    //发布
    private void postMatepublish() {
        // Builds the publish body from the field state: own details at the top level and
        // requirements nested under mateExpect. headPortrait is the first photo entry's imageUrl,
        // or empty when photo is empty; e.g. entries a then b give a. mateSex is F when the user's
        // sex is M and M otherwise.
        LogUtils.i(photo);
        String image = photo != null && photo.size() > 0 ? (String) photo.get(0).get("imageUrl") : "";
        Map<String, Object> mapmateExpect = new HashMap<>();
        mapmateExpect.put("minAge", minAge);
        mapmateExpect.put("maxAge", maxAge);
        mapmateExpect.put("income", income);
        mapmateExpect.put("minHeight", minHeight);
        mapmateExpect.put("maxHeight", maxHeight);
        mapmateExpect.put("minWeight", minWeight);
        mapmateExpect.put("maxWeight", maxWeight);
        mapmateExpect.put("mateSex", userInfo.getSex().equals("M") ? "F" : "M");
        mapmateExpect.put("emotionStatus", emotionStatus);
        mapmateExpect.put("child", child);
        mapmateExpect.put("house", house);
        mapmateExpect.put("car", car);
        // age is sent as an int parsed from the text, while height and weight are sent as the
        // entered strings.
        KDataBody dataBody = new KDataBody.Builder()
                .put("userName", userInfo.getNickName())
                .put("sex", userInfo.getSex())
                .put("photo", photo)
                .put("headPortrait", image)
                .put("age", Integer.parseInt(age))
                .put("myselfHeight", myselfHeight)
                .put("myselfWeight", myselfWeight)
                .put("province", Provincename)
                .put("city", Cityname)
                .put("county", Areaname)
                .put("job", job)
                .put("income", ownincome)
                .put("child", ownChild)
                .put("house", ownHouse)
                .put("car", ownCar)
                .put("mateStatus", ownMateStatus)
                .put("myselfEvaluate", myselfEvaluate)
                .put("mateExpect", mapmateExpect)
                .build();
        // bindToLifecycle ties the request to this activity; the call runs on an io thread and its
        // callbacks on the main thread, where they touch views.
        MateService.Factory.api()
                .matepublish(dataBody)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<String>() {
                    @Override
                    protected void onSuccess(ResultBean<String> resultBean) {
                        // On success the button is re-enabled, IS_POST_MARRIAGE is stored as true,
                        // NearSinglePersonPost is posted on RxBus, and the activity finishes.
                        mTvSubmit.setEnabled(true);
                        PreferenceUtils.setPrefBoolean(context, PreferenceModel.IS_POST_MARRIAGE, true);
                        ToastManager.getInstance().shortToast(R.string.publish_succeed);
                        RxBus.get().post(new NearSinglePersonPost());
                        dismissLoadingDialogBase();
                        finish();
                    }

                    @Override
                    protected void onFailure(ApiException apiException) {
                        mTvSubmit.setEnabled(true);
                        dismissLoadingDialogBase();
                        ToastManager.getInstance().shortToast(apiException.getMessage());
                    }
                });
    }

    //查询
    private void postMatequery() {
        // Asks for the current user's saved profile by actNo; success hands the data to initUi,
        // which does nothing when it is null, and failure only shows the message.
        KDataBody dataBody = new KDataBody.Builder()
                .put("userNo", userInfo.getActNo())
                .build();
        MateService.Factory.api()
                .matequery(dataBody)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<MarriageInfoModel>() {
                    @Override
                    protected void onSuccess(ResultBean<MarriageInfoModel> resultBean) {
                        initUi(resultBean.data);
                        LogUtils.i(JSON.toJSONString(resultBean.data, true));
                    }

                    @Override
                    protected void onFailure(ApiException apiException) {
                        ToastManager.getInstance().shortToast(apiException.getMessage());
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results of the picker request are handled; any other result leaves the photo
        // state unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // 图片选择结果回调
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:

                    // The picker result replaces mPhotos. The adapter gets it through setList, and
                    // photo keeps only the entries whose image is still shown.
                    mPhotos = PictureSelector.obtainMultipleResult(data);
                    keepShownPhotos();
                    // imgUrls is rebuilt from the new selection's compressed paths in the same
                    // order as mPhotos, so the pager opens on the image that was tapped.
                    if (null != imgUrls){
                        imgUrls.clear();
                    }
                    for (LocalMedia media : mPhotos) {
                        if (media!=null){
                            imgUrls.add(media.getCompressPath());
                        }
                    }
                    // Same layout rule as initView: up to 2 images in a row, 3 to 9 in a grid of 3
                    // columns.
                    if (mPhotos.size() == 0 || mPhotos.size() == 1 || mPhotos.size() == 2) {
                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
                        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        mRecyclerView.setLayoutManager(mLayoutManager);
                    } else if (mPhotos.size() == 3 || mPhotos.size() == 4 || mPhotos.size() == 5 || mPhotos.size() == 6 || mPhotos.size() == 7 || mPhotos.size() == 8 || mPhotos.size() == 9) {
                        FullGridLayoutManager mLayoutManager = new FullGridLayoutManager(context, 3);//告诉管理器，每行有几个元素
                        mRecyclerView.setLayoutManager(mLayoutManager);
                    }

                    // setList is needed because mPhotos is now a different list object from the
                    // one the adapter was given before.
                    mRecyclerView.setAdapter(imageSelectorAdapter);

                    imageSelectorAdapter.setList(mPhotos);
                    imageSelectorAdapter.notifyDataSetChanged();
                    break;

            }
        }
    }

    /**
     * Shows the wheel for position and writes the pick into the matching fields and textView. Age,
     * height and weight take the first and second wheel values as minimum and maximum; salary
     * takes the third value as a code counted from 1 into salarys, stored in ownincome when isAin
     * is true and in income otherwise. Example: height 160 and 175 sets minHeight 160, maxHeight
     * 175 and shows the range text.
     */
    private void showWheelDialog(final int position, final TextView textView, final boolean isAin) {
        WheelMsgSelectDialog dialog = new WheelMsgSelectDialog(this, position);
        dialog.show();
        dialog.setMsgCallBack(new WheelMsgSelectDialog.getMsgCallBack() {
            @Override
            public void getMsg(int selectfirst,int selectsecond,int selectthird) {
                switch (position) {
                    //年龄
                    case ITEM_OTHER_AGE:

                        LogUtils.i("ITEM_OTHER_AGE"+selectfirst+"---"+selectsecond+"---"+selectthird);
                        minAge=selectfirst;
                        maxAge=selectsecond;
                        // Equal ends show a single value instead of a range, matching how initUi
                        // shows a loaded profile.
                        if (selectfirst == selectsecond) {
                            textView.setText(getString(R.string.marriage_detail_age, selectfirst));
                        } else {
                            textView.setText(getString(R.string.detail_marriage_range_age, selectfirst, selectsecond));
                        }
                        break;
                    case ITEM_OTHER_HEIGHT:
                        LogUtils.i("ITEM_OTHER_HEIGHT"+selectfirst+"---"+selectsecond+"---"+selectthird);
                        minHeight = selectfirst;
                        maxHeight=selectsecond;
                        if (selectfirst == selectsecond) {
                            textView.setText(getString(R.string.marriage_detail_height, selectfirst));
                        } else {
                            textView.setText(getString(R.string.detail_marriage_range_height, selectfirst, selectsecond));
                        }
                        break;
                    case ITEM_OTHER_WEIGHT:
                        LogUtils.i("ITEM_OTHER_WEIGHT"+selectfirst+"---"+selectsecond+"---"+selectthird);
                        minWeight = selectfirst;
                        maxWeight=selectsecond;
                        if (selectfirst == selectsecond) {
                            textView.setText(getString(R.string.marriage_detail_weight, selectfirst));
                        } else {
                            textView.setText(getString(R.string.detail_marriage_range_weight, selectfirst, selectsecond));
                        }
                        break;

                    //月薪
                    case ITEM_OTHER_SALARY:
                        LogUtils.i("ITEM_OTHER_SALARY"+selectfirst+"---"+selectsecond+"---"+selectthird);
                        if (isAin){
                            ownincome = selectthird;
                        }else {
                            income = selectthird;
                        }
                        // Code n shows salarys[n-1], e.g. a third wheel value of 1 shows
                        // salarys[0].
                        textView.setText(salarys[selectthird - 1]);
                        break;
                }

            }
        });
    }


    /**
     * Opens the region picker preset to the last cityCode and locationCode and stores both codes
     * and names on selection. City or area may be null; then its code becomes 0 and its name
     * empty, so a pick with only a province shows just the province name.
     */
    public void showCity(TextView textView) {
        RegionUtils.showPickRegionDialog(this, cityCode, locationCode, new RegionUtils.OnSelectedListener() {
            @Override
            public void onSelected(RegionJsonBean province, RegionJsonBean.CityBean city, RegionJsonBean.CityBean.AreaBean area) {
                provinceCode = province.getCode();
                cityCode = city==null?0:city.getCode();
                locationCode = area==null?0:area.getCode();
                Provincename=province.getName();
                Cityname=city==null?"":city.getName();
                Areaname=area==null?"":area.getName();
                String cityname=Provincename+Cityname+Areaname;
                textView.setText(cityname);
            }
        });

    }

    /**
     * Opens the job dialog at the last chosen category and child indexes and stores the new ones,
     * so reopening starts at the previous choice; only the name is shown and later read as job.
     */
    public void showJob() {
        // 弹出自定义dialog
        final SelectJobDialog dialog = new SelectJobDialog(context, bgPositionCategorySelect,childrenSelect);
        dialog.show();
        dialog.setClickListener(new SelectJobDialog.OnMyClickListener() {
            @Override
            public void onClick(int left, int right,String name) {
                bgPositionCategorySelect=left;
                childrenSelect=right;
                LogManager.i(left);
                LogManager.i(right);
                mTvJob.setText(name);

            }
        });

    }

    @Override
    public void back(View view) {
        onBackPressed();
    }

    /**
     * On the requirement panel, back returns to panel one and keeps every entered value; only from
     * panel one does it leave the activity.
     */
    @Override
    public void onBackPressed() {
        if (isNext){
            isNext = false;
            mLlmyInfo.setVisibility(View.VISIBLE);
            mLlmarriageInfo.setVisibility(View.GONE);
        }else {
            super.onBackPressed();
        }
    }


    /**
     * Sets viewkey's height to the reported keyboard height and its width to 2 by editing its
     * current LinearLayout params in place.
     */
    private void setSoftKeyBoardListener() {
        com.blankj.utilcode.util.KeyboardUtils.registerSoftInputChangedListener(this,
                new com.blankj.utilcode.util.KeyboardUtils.OnSoftInputChangedListener() {
            @Override
            public void onSoftInputChanged(int height) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewkey.getLayoutParams();
                lp.height = height;
                lp.width = 2;
            }

        });
    }

    /**
     * Removes every photo entry whose imageUrl is not the compressed path of some shown image;
     * null media are skipped. It walks backwards so removing index i does not shift entries still
     * to be checked. Example: photo u1, u2, u3 with shown u1 and u3 leaves u1, u3.
     */
    private void keepShownPhotos() {
        List<String> shown = new ArrayList<>();
        for (LocalMedia media : mPhotos) {
            if (media != null) shown.add(media.getCompressPath());
        }
        for (int i = photo.size() - 1; i >= 0; i--) {
            if (!shown.contains(photo.get(i).get("imageUrl"))) photo.remove(i);
        }
    }

    /**
     * Rethrows any Throwable without declaring it: the cast to T is erased at runtime, so a
     * checked exception passes through unchanged, and the RuntimeException return type lets
     * callers write throw sneakyThrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
