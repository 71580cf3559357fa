/*
 * Shows a list of nearby people, fetched from NearbyService with the device's coordinates and the
 * signed-in user's profile, and filtered by sex, job and age. initData calls
 * checkLocationPermissions, which either starts location, asks for permission through the
 * aspect-wrapped locationChat, or shows a network error. A location fix feeds postNearySave, whose
 * callbacks switch the screen between the list and two blank pages. Filter changes,
 * pull-to-refresh and both retry listeners re-enter through selectCondition or the same checks.
 * Zero coordinates mean there is no fix yet, and isContinue lets only one request be pending.
 */
package com.ixvivex.kl.main.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.chad.library.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.NearbyService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.main.adapter.NearPersonAdapter;
import com.ixvivex.kl.main.model.NearPersonModel;
import com.ixvivex.kl.personalhomepage.model.UserInfo;
import com.ixvivex.kl.personalhomepage.user.UserInformationActivity;
import com.ixvivex.kl.test.location.LocationManager;
import com.ixvivex.kl.test.location.bean.Location;
import com.ixvivex.kl.test.location.callback.LocationCallback;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kl.view.BlankPageView;
import com.ixvivex.kl.view.tab_dropdown.KLDropdownTabBar;
import com.ixvivex.kl.view.tab_dropdown.bean.FilterBean;
import com.ixvivex.kl.view.tab_dropdown.bean.LevelOneBean;
import com.ixvivex.kl.view.tab_dropdown.bean.LevelThreeBean;
import com.ixvivex.kl.view.tab_dropdown.bean.LevelTwoBean;
import com.ixvivex.kl.view.tab_dropdown.bean.ScreenSpModel;
import com.ixvivex.kuliaobase.aspect.AspectPermissionManager;
import com.ixvivex.kuliaobase.aspect.annotation.RequestPermission;
import com.ixvivex.kuliaobase.base.LazyFragment;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.LoadDialogUtils;
import com.ixvivex.kuliaobase.utils.Utils;
import com.ixvivex.kuliaobase.view.LoadProgressDialog;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 附近人
 *
 */

public class NearPersonFragment extends LazyFragment {

    //tab下拉筛选相关
    private KLDropdownTabBar mExpandtabView;
    private RecyclerView mNearList;
    private TwinklingRefreshLayout mRefreshLayout;
    private BlankPageView mBlankviewNearperson;
    private BlankPageView mBlankviewNodata;
    /**
     * Each successful response replaces this list, and the item click listener indexes into it, so
     * it must stay the list the current adapter was built with.
     */
    private List<NearPersonModel> nearPersonModelList = new ArrayList<>();
    private NearPersonAdapter nearPersonAdapter;
    private static final int REQUEST_CODE_OPEN_GPS = 1; // 打开 GPS
    // AspectJ 织入 locationChat 时使用的连接点
    private static JoinPoint.StaticPart locationChatJoinPoint = null;
    private View mView;
    Context context;
    /**
     * The retry listeners reach context, isBlank and dialog directly, so these are
     * package-private. isBlank is set by the no-data retry button and cleared by the next
     * successful response.
     */
    boolean isBlank = false;
    /**
     * -1 means no age filter. postNearySave sends minAge and maxAge only when maxAge is not -1.
     */
    private int minAge = -1;
    private int maxAge = -1;
    /**
     * Zero in either coordinate counts as no fix. selectCondition and pull-to-refresh then rerun
     * the permission check instead of sending a request.
     */
    private double longitude = 0; //当前经度
    private double latitude = 0; //当前纬度
    /**
     * An empty sex or job means no filter; otherwise the value is sent as bySex or byJob.
     */
    private String sex = "";//性别
    private String job = "";//职业
    private UserInfo userInfo;
    /**
     * Created in initData before the first checkLocationPermissions call, whose first branch shows
     * it without a null check.
     */
    LoadProgressDialog dialog;

    static {
        initJoinPoints();
    }

    /**
     * Builds the static join point once per class load, describing a private, no-argument, void
     * locationChat. locationChat passes it to Factory.makeJP on every call.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("NearPersonFragment.java", NearPersonFragment.class);
        locationChatJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "locationChat",
                "com.ixvivex.kl.main.fragment.NearPersonFragment", "", "", "", "void"), 276);
    }

    @Override
    protected int layoutId() {
        return com.ixvivex.ixvivex.R.layout.fragment_near_person;
    }

    @Override
    protected void initView(View view) {
        mExpandtabView = view.findViewById(com.ixvivex.ixvivex.R.id.expandtab_view);
        mNearList = view.findViewById(com.ixvivex.ixvivex.R.id.near_list);
        mRefreshLayout = view.findViewById(com.ixvivex.ixvivex.R.id.refresh_layout);
        mBlankviewNearperson = view.findViewById(com.ixvivex.ixvivex.R.id.blankview_near_person);
        mBlankviewNodata = view.findViewById(com.ixvivex.ixvivex.R.id.blankview_nodata);
        // The header and footer views need an activity, so they are skipped when none is attached.
        // Load-more is disabled, so only a pull-down triggers mRefreshListener.
        if (getActivity() != null) {
            mRefreshLayout.setHeaderView(new SinaRefreshView(getActivity()));
            mRefreshLayout.setBottomView(new LoadingView(getActivity()));
        }
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
        mRefreshLayout.setEnableLoadmore(false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The order matters: the dialog and string lookups need context, postNearySave needs
        // userInfo, and the dialog must exist before checkLocationPermissions may show it.
        context = getActivity();
        userInfo = UserDataManager.getUserinfoModel();
        initVaule();
        dialog = LoadDialogUtils.netProgressDialog(context, false);
        dialog.setContent(context.getString(com.ixvivex.ixvivex.R.string.positioning));
        checkLocationPermissions();
        mBlankviewNearperson.setButtonClickListener(new LocationRetryClickListener(this));
        mBlankviewNodata.setButtonClickListener(new NoDataRetryClickListener(this));
    }

    private void initVaule() {
        // Fills the sex and job dropdowns from the named data. The listeners below copy each
        // selection into a filter field and reload through selectCondition.
        mExpandtabView.setLevelOneData(
                0,
                "dropdown/level_1_sexuality",
                null
        );
        mExpandtabView.setLevelTwoData(
                2,
                "dropdown/level_2_job_list",
                0
        );
        mExpandtabView.addOnSelectedSeekListener(new KLDropdownTabBar.OnSelectedSeekListener() {
            @Override
            public void onSeekSelected(int tabIndex, ScreenSpModel screenSpModel) {
                // The seek selection sets both age bounds. Any maxAge other than -1 turns the age
                // filter on for the next request.
                maxAge = screenSpModel.getMaxAge();
                minAge = screenSpModel.getMinAge();
                selectCondition();
            }
        });
        mExpandtabView.addOnSelectedListener(new KLDropdownTabBar.OnSelectedListener() {

            @Override
            public void onLevelOneSelected(int tabIndex, LevelOneBean bean) {
                // Maps the displayed label to the request value: the any-choice label gives empty
                // (no filter), male gives M and female gives F. Any other label leaves sex
                // unchanged.
                switch (bean.getName()) {
                    case "不限":
                        sex = "";
                        break;
                    case "男":
                        sex = "M";
                        break;
                    case "女":
                        sex = "F";
                        break;
                }
                selectCondition();
            }

            @Override
            public void onLevelTwoSelected(int tabIndex, LevelTwoBean bean) {
                LogUtils.i(bean.toString());
                // Id 0 is the no-limit entry and clears the filter. Any other entry's name is
                // sent, trimmed, as byJob.
                if (bean.getId() == 0) {
                    job = "";
                } else {
                    job = bean.getName();
                }
                selectCondition();
            }

            @Override
            public void onLevelThreeSelected(int tabIndex, LevelThreeBean bean, int timeUint, int once, int total) {

            }

            @Override
            public void onFilterSelected(int tabIndex, List<FilterBean.Filter> filters) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume so the next request sends the latest cached user data.
        // postNearySave stops early while this is null.
        userInfo = UserDataManager.getUserinfoModel();
    }

    /**
     * Reloads with the current filters. Without a fix it goes back through the permission check;
     * otherwise it shows the dialog and sends a request. It does nothing until initData has
     * created the dialog.
     */
    public void selectCondition() {
        if (dialog != null) {
            dialog.setContent(context.getString(R.string.loading));
            if (latitude == 0 || longitude == 0) {
                checkLocationPermissions();
            } else {
                dialog.show();
                postNearySave();
            }
        }
    }

    /**
     * 检测定位权限与网络连接状态是否合格，如果合格去定位，如果
     * 权限不足申请定位权限，如果网络未连接显示网络异常
     */
    final void checkLocationPermissions() {
        // hasGPS is true only if all three permissions are granted, including phone state, so
        // lacking any one of them takes the permission path.
        boolean hasGPS = PermissionUtils.isGranted(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        boolean hasNetwork = NetworkUtils.isConnected();
        // With the permissions and a network, a fix is requested and its callback drives the rest.
        // Without a network, both remaining branches show the network-error page and a toast,
        // whatever the permission state.
        if (hasGPS && hasNetwork) {  //权限正常
            dialog.show();
            startLocation();
        } else if (!hasGPS && hasNetwork) {
            // The no-location page goes up first. startLocation runs only if the permission aspect
            // goes on with locationChat.
            showNoLocation(getString(com.ixvivex.ixvivex.R.string.near_person_blank_no_data));
            locationChat();// 权限不足
        } else if (hasGPS && !hasNetwork) {
            showNetworkError(); // 网络异常
            ToastManager.getInstance().netWorkError();
        } else {
            showNetworkError(); // 网络异常
            ToastManager.getInstance().netWorkError();
        }
    }


    /**
     * The annotation lists the location permissions for the permission aspect. The body only
     * builds the join point and the closure; startLocation runs only if the manager calls the
     * closure's run.
     */
    @RequestPermission(permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    private void locationChat() {
        try {
            JoinPoint joinPoint = Factory.makeJP(locationChatJoinPoint, this, this);
            AspectPermissionManager manager = AspectPermissionManager.aspectOf();
            // The order must match the casts in LocationChatClosure.run: fragment at index 0, join
            // point at index 1.
            Object[] args = {this, joinPoint};
            manager.processMethod(new LocationChatClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // 权限通过后执行的原方法体
    static final void locationChat_aroundBody0(NearPersonFragment fragment, JoinPoint joinPoint) {
        fragment.startLocation();
    }

    private void startLocation() {
        // The callbacks drive the rest. failed clears the coordinates so later reloads retry
        // location; next stores the fix and posts the search.
        LocationManager.getInstance().getLocation(new LocationCallback() {
            @Override
            public void failed(int code, String message) {
                // Reset to 0 so that selectCondition and refresh see no fix and go back through
                // checkLocationPermissions.
                longitude = 0;
                latitude = 0;
                showNoLocation(getString(com.ixvivex.ixvivex.R.string.near_person_blank_no_data));
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void next(int code, Location content) {
                if (dialog != null) {
                    dialog.setContent(context.getString(R.string.loading));
                }
                // The fix is kept for later filter changes and refreshes, which skip locating
                // while both values are nonzero.
                longitude = content.getLng();
                latitude = content.getLat();
                postNearySave();
            }
        });
    }

    private void postNearySave() {
        // Only one request at a time: a call made while one is pending is dropped, not queued.
        if (!isContinue) {
            return;
        }
        // Without profile data no request is made. The dialog and the refresh header are closed,
        // and isContinue stays true so a later call can try again.
        if (userInfo == null) {
            if (dialog != null) {
                dialog.dismiss();
            }
            mRefreshLayout.finishRefreshing();
            return;
        }
        // Cleared before subscribing and set back to true in both onSuccess and onFailure.
        isContinue = false;
        Map<String, Object> params = new HashMap<>();
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        // The caller's own profile goes along with the coordinates, with age derived from the
        // birth date string.
        params.put("sex", userInfo.getSex());
        params.put("age", Utils.getAgeByDateString(userInfo.getBirthdate()));
        params.put("job", userInfo.getOccupation());
        params.put("userName", userInfo.getNickName());
        params.put("headPortrait", userInfo.getAvatarUrl());
        params.put("signature", userInfo.getSignature());
        if (!sex.isEmpty()) {
            params.put("bySex", sex);
        }
        // minAge is sent together with maxAge. For example, a seek result of 18 to 30 sends both
        // values, while the initial -1 sends neither.
        if (maxAge != -1) {
            params.put("minAge", minAge);
            params.put("maxAge", maxAge);
        }
        if (!job.isEmpty()) {
            params.put("byJob", job.trim());
        }
        KDataBody body = new KDataBody.Builder().setData(params).build();
        // The lifecycle binding ties the request to the fragment. The work runs on the io
        // scheduler and the callbacks run on the main thread, where they update views.
        NearbyService.Factory.api()
                .nearySave(body)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<List<NearPersonModel>>() {
                    @Override
                    protected void onSuccess(ResultBean<List<NearPersonModel>> bean) {
                        isContinue = true;
                        dialog.dismiss();
                        mRefreshLayout.finishRefreshing();
                        // Null data shows only the no-data page. Otherwise the new list replaces
                        // the old one, and a new adapter and layout manager are attached each
                        // time.
                        if (bean.data == null) {
                            mBlankviewNodata.showEmpty();
                            mBlankviewNodata.setVisibility(View.VISIBLE);
                            mBlankviewNearperson.setVisibility(View.GONE);
                            mRefreshLayout.setVisibility(View.GONE);
                        } else {
                            mBlankviewNodata.setVisibility(View.GONE);
                            mBlankviewNearperson.setVisibility(View.GONE);
                            mRefreshLayout.setVisibility(View.VISIBLE);
                            nearPersonModelList = bean.data;
                            nearPersonAdapter = new NearPersonAdapter(getActivity(), com.ixvivex.ixvivex.R.layout.item_near_person, nearPersonModelList);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            mNearList.setLayoutManager(layoutManager);
                            mNearList.setAdapter(nearPersonAdapter);
                            nearPersonAdapter.setOnItemClickListener(onItemClickListener);
                        }
                        // Flips isBlank back to false, so the toast shows once per no-data retry.
                        if (isBlank) {
                            isBlank = !isBlank;
                            Toast.makeText(context, context.getString(com.ixvivex.ixvivex.R.string.load_succeed), Toast.LENGTH_SHORT).show();
                        }
                        if (nearPersonAdapter != null) {
                            nearPersonAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        isContinue = true;
                        dialog.dismiss();
                        mRefreshLayout.finishRefreshing();
                        mBlankviewNodata.setVisibility(View.VISIBLE);
                        mBlankviewNearperson.setVisibility(View.GONE);
                        mRefreshLayout.setVisibility(View.GONE);
                        mBlankviewNodata.showEmpty(e.getMessage(), context.getString(com.ixvivex.kimui.R.string.again_refresh));
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Shows only the location blank page, with the given title and a retry prompt. Its middle
     * button is handled by LocationRetryClickListener.
     */
    public void showNoLocation(String message) {
        mBlankviewNearperson.setVisibility(View.VISIBLE);
        mBlankviewNodata.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.GONE);
        mBlankviewNearperson.setTitleText(message);
        mBlankviewNearperson.setMiddleIcon(com.ixvivex.kimui.R.drawable.blank_page_no_data);
        mBlankviewNearperson.setMiddletext(getString(com.ixvivex.ixvivex.R.string.near_person_blank_refresh));
    }

    public void showNetworkError() {
        mBlankviewNearperson.setVisibility(View.VISIBLE);
        mBlankviewNodata.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.GONE);
        mBlankviewNearperson.showNetworkError();
    }


    /**
     * 附近的人列表Item
     */
    BaseQuickAdapter.OnItemClickListener onItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // position indexes nearPersonModelList, which is the list the current adapter was
            // given, and opens that user's profile.
            UserInformationActivity.start(context, nearPersonModelList.get(position).getUserId());
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Restarts location directly, without the permission and network check.
        if (requestCode == REQUEST_CODE_OPEN_GPS && resultCode == Activity.RESULT_OK) {
            startLocation();
        }
    }

    /**
     * Closes the dropdown and the dialog. The null checks let it run before initView or initData
     * have assigned them.
     */
    public void resetWindow() {
        if (mExpandtabView != null) {
            mExpandtabView.dismissWindow();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    //下拉刷新
    private RefreshListenerAdapter mRefreshListener = new RefreshListenerAdapter() {
        @Override
        public void onRefresh(TwinklingRefreshLayout refreshLayout) {
            super.onRefresh(refreshLayout);
            if (dialog != null) {
                dialog.setContent(context.getString(R.string.loading));
                if (latitude == 0 || longitude == 0) {
                    checkLocationPermissions();
                } else {
                    postNearySave();
                }
            }
        }

        @Override
        public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
            super.onLoadMore(refreshLayout);
        }
    };
    /**
     * True while no search request is pending. It starts true so the first postNearySave runs.
     */
    private boolean isContinue = true;

    /**
     * Throws any Throwable as unchecked by casting it to the erased type T. Returning
     * RuntimeException lets callers write throw rethrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
