/*
 * Shows one user's posted marriage profile, which is either the viewer's own post or another
 * user's. onCreate reads the profile owner from the intent, lays out the header for the own or
 * other case, and records a visit when the viewer is someone else. Each onResume re-queries the
 * post. A successful query fills the photo strip, location, job, review status and both pager
 * fragments, then asks for caller counts. The header's right action deletes one's own post through
 * a confirmation dialog, or opens the other user's page. Clicks on this activity and its listener
 * classes reach AspectViewClickManager as closures wrapping their handling bodies.
 */
package com.ixvivex.kl.search.marriage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.MateService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.dynamic.ui.ImagePagerActivity;
import com.ixvivex.kl.event.NearSinglePersonPost;
import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.kl.personalhomepage.model.UserInfo;
import com.ixvivex.kl.personalhomepage.user.UserInformationActivity;
import com.ixvivex.kl.search.adapter.MarriageDetailIconAdapter;
import com.ixvivex.kl.search.adapter.MyViewPagerAdapter;
import com.ixvivex.kl.search.marriage.fragment.MarriageConditionlFragment;
import com.ixvivex.kl.search.marriage.fragment.MarriageDetailFragment;
import com.ixvivex.kl.search.model.CallerAmountMOdel;
import com.ixvivex.kl.search.model.MarriageInfoModel;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kl.utils.PreferenceUtils;
import com.ixvivex.kl.utils.ToActivityUtil;
import com.ixvivex.kl.view.BlankPageView;
import com.ixvivex.kl.view.KLTabBar;
import com.ixvivex.kl.widget.Effectstype;
import com.ixvivex.kl.widget.NiftyDialogBuilder;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.KLActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import retrofit2.Response;

/**
 * 婚恋详情
 */
public class MarriageDetailActivity extends KLActivity implements View.OnClickListener {

    /**
     * ajc$preClinit fills this in the static initializer, and every onClick reads it to build its
     * join point.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("MarriageDetailActivity.java", MarriageDetailActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.search.marriage.MarriageDetailActivity",
                        "android.view.View", "v", "", "void"), 320);
    }

    private TextView mTvtitle, mTvRight, mTvLiviCity, mTvMarriageStatus, mTvTotalTraffic, mTvTotalTrafficNum, mTvVisitionToday, mTvVisitionTodayNum, mTvReviewStatus;
    private LinearLayout mLlcaller, mLlReviewStatus;
    private RecyclerView mRecyclerView;
    private KLTabBar mTabbarMarriageDetail;
    private View mView;
    private BlankPageView mBlankviewNodata, mBlankviewOtherNodata;
    private ViewPager mViewpagerMarriageDetail;
    /**
     * Set to this activity in onCreate. It is package-private so MarriageDetailActivity$5 can pass
     * it to UserInformationActivity.start.
     */
    Context context;
    private MarriageDetailIconAdapter marriageDetailIconAdapter;
    /**
     * Rebuilt as a new ArrayList on each initData with data. The photo click listener reads the
     * field at click time, so it always sees the latest list.
     */
    private List<String> imgUrls;
    /**
     * ownUserNo is the signed-in user's account number and byUserNo is the profile owner's. Every
     * own-or-other branch compares them with equals.
     */
    private String ownUserNo, byUserName, byHeadPortrait;
    /**
     * Package-private so MarriageDetailActivity$5 can read it.
     */
    String byUserNo;
    private UserInfo userInfo;
    /**
     * Chooses which empty page initData shows when the query returns no post.
     */
    private boolean isSawFragment;

    /**
     * The order fixes the pager positions: 0 is the detail fragment and 1 is the condition
     * fragment. Tab bar indexes map straight onto these positions.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private MyViewPagerAdapter myViewPagerAdapter;
    private MarriageDetailFragment marriageDetailFragment;
    private MarriageConditionlFragment marriageConditionlFragment;
    /**
     * Assigned in initData, so both listeners stay null until a query first returns data.
     */
    private OnUpdateOwnUiListener onUpdateOwnUiListener;
    private OnUpdateUiListener onUpdateUiListener;

    /**
     * The extra keys must match the ones onCreate reads. A missing isSawFragment extra reads as
     * false.
     */
    public static void start(Context context, String byUserNo, String byUserName,
                             String byHeadPortrait, boolean isSawFragment) {
        context.startActivity(new Intent(context, MarriageDetailActivity.class)
                .putExtra("byUserNo", byUserNo)
                .putExtra("byUserName", byUserName)
                .putExtra("byHeadPortrait", byHeadPortrait)
                .putExtra("isSawFragment", isSawFragment));
    }

    public interface OnUpdateOwnUiListener {
        void OnUpdateOwnUi(MarriageInfoModel marriageInfoModel);
    }

    public interface OnUpdateUiListener {
        void OnUpdateUi(MarriageInfoModel marriageInfoModel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marriage_detail);
        // Must be set before initView, whose preference lookup uses context.
        context = MarriageDetailActivity.this;
        userInfo = UserDataManager.getUserinfoModel();
        // Read before initView and initListener, which both compare ownUserNo with byUserNo.
        ownUserNo = userInfo.getActNo();
        byUserNo = getIntent().getStringExtra("byUserNo");
        byUserName = getIntent().getStringExtra("byUserName");
        byHeadPortrait = getIntent().getStringExtra("byHeadPortrait");
        isSawFragment = getIntent().getBooleanExtra("isSawFragment", false);
        initView();
        initListener();
        // A visit is saved only when viewing another user's post, and once per activity creation
        // rather than on every resume.
        if (!ownUserNo.equals(byUserNo)) {
            postsaveCaller();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-querying on every resume refreshes the page after returning from screens such as
        // PostMarriageActivity. Both onSuccess and onFailure dismiss this loading dialog.
        showLoadingDialogBase();
        postMatequery();
    }

    private void initView() {
        mTvtitle = (TextView) findViewById(R.id.tvtitle);
        mTvRight = (TextView) findViewById(R.id.tv_marriageright);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_horizontal);
        mTvLiviCity = (TextView) findViewById(R.id.tv_livi_city);
        mTvMarriageStatus = (TextView) findViewById(R.id.tv_marriage_status);
        mTvTotalTraffic = (TextView) findViewById(R.id.tv_total_traffic);
        mTvTotalTrafficNum = (TextView) findViewById(R.id.tv_total_trafficnum);
        mTvVisitionToday = (TextView) findViewById(R.id.tv_visition_today);
        mTvVisitionTodayNum = (TextView) findViewById(R.id.tv_visition_todaynum);
        mTvReviewStatus = (TextView) findViewById(R.id.tv_reviewStatus);
        mLlcaller = (LinearLayout) findViewById(R.id.llcaller);
        mLlReviewStatus = (LinearLayout) findViewById(R.id.ll_reviewStatus);
        mTabbarMarriageDetail = (KLTabBar) findViewById(R.id.tabbar_marriage_detail);
        mView = (View) findViewById(R.id.view);
        mBlankviewNodata = (BlankPageView) findViewById(R.id.blankview_nodata);
        mBlankviewOtherNodata = (BlankPageView) findViewById(R.id.blankview_other_nodata);
        mViewpagerMarriageDetail = (ViewPager) findViewById(R.id.viewpager_marriage_detail);
        marriageDetailFragment = MarriageDetailFragment.newInstance();
        marriageConditionlFragment = MarriageConditionlFragment.newInstance();
        fragmentList.add(marriageDetailFragment);
        fragmentList.add(marriageConditionlFragment);
        myViewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager(), fragmentList);
        mViewpagerMarriageDetail.setAdapter(myViewPagerAdapter);
        // Own post: the right action reads delete and is shown only when IS_POST_MARRIAGE is true.
        // initData sets that flag once a post loads, and a successful delete clears it. Today's
        // counts and the review status row are visible only in this branch.
        if (ownUserNo.equals(byUserNo)) {
            mTvtitle.setText(getString(R.string.published_by_me));
            mTvRight.setText(getString(com.ixvivex.kimui.R.string.delete));
            mTvTotalTraffic.setText(getString(R.string.total_traffic));
            mTvVisitionToday.setVisibility(View.VISIBLE);
            mTvVisitionTodayNum.setVisibility(View.VISIBLE);
            mLlReviewStatus.setVisibility(View.VISIBLE);
            mTvTotalTraffic.setTextColor(getResources().getColor(com.ixvivex.kimui.R.color.blue_14));
            mTvTotalTrafficNum.setTextColor(getResources().getColor(com.ixvivex.kimui.R.color.blue_14));
            mTvVisitionToday.setTextColor(getResources().getColor(com.ixvivex.kimui.R.color.blue_14));
            mTvVisitionTodayNum.setTextColor(getResources().getColor(com.ixvivex.kimui.R.color.blue_14));
            if (PreferenceUtils.getPrefBoolean(context, PreferenceModel.IS_POST_MARRIAGE, false)) {
                mTvRight.setVisibility(View.VISIBLE);
            } else {
                mTvRight.setVisibility(View.GONE);
            }
        } else {
            mTvtitle.setText(byUserName);
            mTvRight.setText(getString(R.string.homepage_change));
            mTvRight.setVisibility(View.VISIBLE);
            mTvTotalTraffic.setText(getString(R.string.total_traffic));
            mTvVisitionToday.setVisibility(View.GONE);
            mTvVisitionTodayNum.setVisibility(View.GONE);
            mLlReviewStatus.setVisibility(View.GONE);
            mTvTotalTraffic.setTextColor(getResources().getColor(R.color.blank_80));
            mTvTotalTrafficNum.setTextColor(getResources().getColor(R.color.blank_80));
        }
    }

    private void initData(MarriageInfoModel data) {
        // Null data means no post exists. With isSawFragment true, the other-user empty page is
        // shown with the right action kept visible. With it false, the go-to-post page is shown
        // and the right action is hidden. The method returns before any field that needs data is
        // touched.
        if (data == null) {
            if (isSawFragment) {
                mBlankviewOtherNodata.showEmpty(getString(R.string.not_marriage_hint), getString(R.string.homepage_change));
                mBlankviewOtherNodata.setVisibility(View.GONE);
                mBlankviewOtherNodata.setVisibility(View.VISIBLE);
                mTvRight.setVisibility(View.VISIBLE);
            } else {
                mBlankviewNodata.showEmpty(getString(R.string.marriage_hint), getString(R.string.go_to_post));
                mBlankviewNodata.setVisibility(View.VISIBLE);
                mBlankviewOtherNodata.setVisibility(View.GONE);
                mTvRight.setVisibility(View.GONE);
            }
            return;
        }
        // Shows the delete action and sets the flag that lets the next initView show it.
        if (ownUserNo.equals(byUserNo)) {
            PreferenceUtils.setPrefBoolean(context, PreferenceModel.IS_POST_MARRIAGE, true);
            mTvRight.setVisibility(View.VISIBLE);
        }
        mBlankviewNodata.setVisibility(View.GONE);
        mBlankviewOtherNodata.setVisibility(View.GONE);

        // Collects each photo's URL in list order, so the adapter and the image viewer share the
        // same indexes. For example, three photos give URLs at positions 0 to 2.
        List<MarriageInfoModel.PhotoBean> photoList = data.getPhoto();
        imgUrls = new ArrayList<>();
        for (MarriageInfoModel.PhotoBean photoBean : photoList) {
            imgUrls.add(photoBean.getImageUrl());
            LogUtils.i("====" + photoBean.getImageUrl());
        }
        marriageDetailIconAdapter = new MarriageDetailIconAdapter(MarriageDetailActivity.this, R.layout.item_marriage_detail_icon, imgUrls);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(marriageDetailIconAdapter);
        marriageDetailIconAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ImagePagerActivity.start(context, position, (ArrayList) imgUrls, "MARRIAGE");
            }
        });
        // The parts are joined with no separator, so "A", "B" and "C" give "ABC".
        mTvLiviCity.setText(data.getProvince() + data.getCity() + data.getCounty());
        mTvMarriageStatus.setText(data.getJob());
        // Any review status other than these three leaves the text as it was.
        switch (data.getReviewStatus()) {
            case "PENDING":
                mTvReviewStatus.setText(context.getString(R.string.auditing));
                break;
            case "SUCCESS":
                mTvReviewStatus.setText(context.getString(R.string.audit_success));
                break;
            case "DEFEATED":
                mTvReviewStatus.setText(context.getString(R.string.audit_failure));
                break;
        }
        // Both fragments receive the same model on every successful query.
        onUpdateOwnUiListener = marriageDetailFragment;
        onUpdateUiListener = marriageConditionlFragment;
        onUpdateOwnUiListener.OnUpdateOwnUi(data);
        onUpdateUiListener.OnUpdateUi(data);
    }

    private void initListener() {
        // Both views go to this activity's onClick, which tells them apart by view id.
        mTvRight.setOnClickListener(this);
        mLlcaller.setOnClickListener(this);

        mTabbarMarriageDetail.setOnItemClickedListener(new KLTabBar.OnItemClickedListener() {
            @Override
            public void onClicked(int index) {
                // The tab and the pager stay in step both ways. A tab click sets the page, and a
                // page change, swipes included, selects the tab.
                mViewpagerMarriageDetail.setCurrentItem(index);
            }
        });
        mViewpagerMarriageDetail.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mTabbarMarriageDetail.setSelectedPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Each empty page's button gets its own listener class, and each of those keeps a
        // reference back to this activity.
        mBlankviewNodata.setButtonClickListener(new MarriageDetailActivity$4(this));
        mBlankviewOtherNodata.setButtonClickListener(new MarriageDetailActivity$5(this));
    }

    @Override
    public void onClick(View view) {
        try {
            // The click is not handled here. A closure holding this activity, the view and the
            // join point goes to methodAroundClick, and onClick_aroundBody0 does the actual
            // handling.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] state = {this, view, joinPoint};
            manager.methodAroundClick(new MarriageDetailActivity$AjcClosure1(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    static final void onClick_aroundBody0(MarriageDetailActivity activity, View view, JoinPoint joinPoint) {
        int viewId = view.getId();
        // Right action: the owner gets the delete confirmation, and anyone else opens the profile
        // owner's user information page.
        if (viewId == R.id.tv_marriageright) {
            if (activity.ownUserNo.equals(activity.byUserNo)) {
                activity.dialogShowMatedelete();
            } else {
                UserInformationActivity.start(activity.context, activity.byUserNo);
            }
        } else if (viewId == R.id.llcaller) {
            activity.mTvTotalTrafficNum.getText().toString();
            // The caller layout opens MyCallerActivity only for one's own post. For another user's
            // post the click does nothing.
            if (activity.ownUserNo.equals(activity.byUserNo)) {
                ToActivityUtil.toActivity(activity, MyCallerActivity.class);
            }
        }
    }

    /**
     * 查询已发布
     */
    private void postMatequery() {
        // Queries by the profile owner's number. bindToLifecycle ties the request to this
        // activity's lifecycle, the work runs on the io scheduler and the callbacks run on the
        // main thread, where the views are touched.
        KDataBody kDataBody = new KDataBody.Builder().put("userNo", byUserNo).build();
        MateService.Factory.api().matequery(kDataBody)
                .compose(this.<Response<ResultBean<MarriageInfoModel>>>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<MarriageInfoModel>() {
                    @Override
                    protected void onSuccess(ResultBean<MarriageInfoModel> result) {
                        LogManager.i(JSON.toJSONString(result.data, true));
                        dismissLoadingDialogBase();
                        // initData runs first, and postqueryCallerAmount follows only after a
                        // successful query, even one whose data is null.
                        initData(result.data);
                        postqueryCallerAmount();
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        // On failure the page keeps whatever it showed before, and the caller
                        // counts are not requested.
                        LogManager.appLog().file("查询已发布onFailure==", e.getMessage());
                        dismissLoadingDialogBase();
                        ToastManager.getInstance().shortToast(e.getMessage());
                    }
                });
    }

    /**
     * Set by dialogShowMatedelete and read by MarriageDetailActivity$7 and $8 to dismiss the
     * dialog, so it is package-private.
     */
    NiftyDialogBuilder dialogBuilder;

    private void dialogShowMatedelete() {
        dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder
                .withTitle(getResources().getString(com.ixvivex.kimui.R.string.delete))
                .withMessage(getResources().getString(R.string.confirm_to_delete) + "\n")
                .isCancelableOnTouchOutside(true)
                .withDuration(700)
                .withEffect(Effectstype.FadeIn)
                .withButton1Text(getResources().getString(com.ixvivex.kimui.R.string.ok))
                .withButton2Text(getResources().getString(R.string.cancel))
                .setButton1Click(new MarriageDetailActivity$8(this))
                .setButton2Click(new MarriageDetailActivity$7(this)).show();
    }

    /**
     * 删除
     */
    final void postMatedelete() {
        // No user number is sent with the delete request, unlike the query calls.
        MateService.Factory.api().matedelete()
                .compose(this.<Response<ResultBean<String>>>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<String>() {
                    @Override
                    protected void onSuccess(ResultBean<String> result) {
                        // Clearing the flag makes the next own-post initView hide the delete
                        // action. The page switches to the go-to-post prompt, and a
                        // NearSinglePersonPost event tells RxBus subscribers about the deletion.
                        PreferenceUtils.setPrefBoolean(context, PreferenceModel.IS_POST_MARRIAGE, false);
                        mBlankviewNodata.showEmpty(getString(R.string.marriage_hint), getString(R.string.go_to_post));
                        mBlankviewNodata.setVisibility(View.VISIBLE);
                        mTvRight.setVisibility(View.GONE);
                        ToastManager.getInstance().shortToast(getString(R.string.delete_succeed));
                        RxBus.get().post(new NearSinglePersonPost());
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        // A failed delete only shows the error message, so the page and the
                        // preference flag stay as they were.
                        ToastManager.getInstance().shortToast(e.getMessage());
                    }
                });
    }

    /**
     * 查询今日来电人数和累计来电人数
     */
    private void postqueryCallerAmount() {
        // Asks for the profile owner's counts whichever user is viewing, although the today count
        // is visible only on one's own post.
        KDataBody body = new KDataBody.Builder()
                .put("userNo", byUserNo)
                .build();
        MateService.Factory.api().queryCallerAmount(body)
                .compose(this.<Response<ResultBean<CallerAmountMOdel>>>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<CallerAmountMOdel>() {
                    @Override
                    protected void onSuccess(ResultBean<CallerAmountMOdel> result) {
                        // Null data leaves both counts as they were.
                        if (result.data == null) {
                            return;
                        }
                        // Prefixing "" turns the count into a String, so setText takes text
                        // instead of a resource id. For example, 12 shows as "12".
                        mTvTotalTrafficNum.setText("" + result.data.getCallerCount());
                        mTvVisitionTodayNum.setText("" + result.data.getTodayCallerPersonCount());
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        ToastManager.getInstance().shortToast(e.getMessage());
                    }
                });
    }

    /**
     * 保存来访人数（浏览次数）
     */
    private void postsaveCaller() {
        KDataBody body = new KDataBody.Builder()
                .put("byUserNo", byUserNo)
                .build();
        // Both callbacks are empty, so a failed visit save is neither shown nor retried.
        MateService.Factory.api().saveCaller(body)
                .compose(this.<Response<ResultBean<String>>>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<String>() {
                    @Override
                    protected void onSuccess(ResultBean<String> result) {

                    }

                    @Override
                    protected void onFailure(ApiException e) {

                    }
                });
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast lets any throwable, checked ones included, escape without a throws
        // clause. The return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
