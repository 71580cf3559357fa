/*
 * Lists the friends marked as blacklisted in the local database and lets each one be removed.
 * loadContacts reads the blacklist on an io thread. On the main thread it refills resList, updates
 * the count text and switches between the blank page and the data view. It runs from initData and
 * again on every onResume, so coming back from AddShieldActivity refreshes the list. Tapping an
 * item's child view sends an updateFriend request with isBlacklist set to false. On success it
 * updates the local row, posts REMOVE_SHIELD and drops the item. The title bar's right button
 * opens AddShieldActivity.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixvivex.kl.data.http.api.IMService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.personalhomepage.adapter.BlackListAdapter;
import com.ixvivex.kl.view.BlankPageView;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.HttpToast;
import com.ixvivex.kuliaobase.view.titlebar.CommonTitleBar;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.storage.DbManager;

/**
 * Description:黑名单列表
 */

public class BlackListActivity extends BaseActivity {
    private CommonTitleBar mCommonTitleBar;
    private LinearLayout mDataLL;
    private BlankPageView mBlankviewShield;
    private TextView mBlackNumTv;
    private RecyclerView mRecyclerView;

    private BlackListAdapter blackListAdapter;
    private boolean isClick = true;
    private Context context;


    @Override
    protected int layoutId() {
        return R.layout.activity_black_list;
    }

    @Override
    protected void initView() {
        mCommonTitleBar = (CommonTitleBar) findViewById(com.ixvivex.kimui.R.id.common_title_bar);
        mBlankviewShield = (BlankPageView) findViewById(R.id.blankview_shield);
        mBlackNumTv = (TextView) findViewById(R.id.blackNumTv);
        mRecyclerView = (RecyclerView) findViewById(com.ixvivex.kimui.R.id.recyclerView);
        mDataLL = (LinearLayout) findViewById(R.id.dataLL);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, BlackListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Backing list handed to the adapter. loadContacts and the remove callback both change it in
     * place.
     */
    private List<User> resList = new ArrayList<User>();

    @Override
    protected void initData(Bundle savedInstanceState) {
        context = this;
        // AddShieldClick is a field initializer, so it is already set by the time initData runs.
        mCommonTitleBar.setRightClickListener(AddShieldClick);

        // Uses the remove_black_contact_item layout for each row; child clicks arrive through the
        // listener set below.
        blackListAdapter = new BlackListAdapter(context, R.layout.remove_black_contact_item, resList);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(blackListAdapter);

        blackListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The user is read at tap time, and the same position is reused when the response
                // arrives.
                User user = resList.get(position);
                // Touches outside the loading dialog do not dismiss it while the request runs.
                loadingDialog().setCanceledOnTouchOutside(false);
                showLoadingDialogBase(R.string.removeshield);
                // Sent with the user's number and isBlacklist set to false. The request is tied to
                // the activity lifecycle, runs on an io thread and reports on the main thread.
                IMService.Factory.api().updateFriend(new KDataBody.Builder().put("friendActNo", user.getImUserNo()).put("isBlacklist", false).build())
                        .compose(bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CommonSubscriber<Object>() {
                            @Override
                            protected void onSuccess(ResultBean<Object> t) {
                                //更新IM本地
                                user.setBlacklist(false);
                                DbManager.getInstance().getFriendTbManager().updateFriend(user);
                                RxBus.get().post("REMOVE_SHIELD");
                                // Removing the item and updating the count here avoids a fresh
                                // database load; with 3 entries, the count text then shows 2.
                                resList.remove(position);
                                mBlackNumTv.setText(getString(R.string.black_list_set_num, resList.size()));
                                // Once the last entry is gone, the blank page replaces the data
                                // view, as loadContacts does for an empty result.
                                if (resList.size() == 0) {
                                    mBlankviewShield.setVisibility(View.VISIBLE);
                                    mDataLL.setVisibility(View.GONE);
                                }
                                blackListAdapter.notifyDataSetChanged();
                                dismissLoadingDialogBase();
                            }

                            @Override
                            protected void onFailure(ApiException e) {
                                // On failure the list and the local row stay unchanged; only the
                                // error is shown and the loading dialog closed.
                                HttpToast.showFailureToast(e);
                                dismissLoadingDialogBase();
                            }
                        });
            }
        });
        // Loads the blacklist now; onResume repeats the load.
        loadContacts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up friends blacklisted in AddShieldActivity once the user returns
        // to this screen.
        loadContacts();
    }

    // 点击标题栏右侧的监听事件
    View.OnClickListener AddShieldClick = v -> {
        // Opens AddShieldActivity while isClick is true; otherwise it asks the user to wait.
        if (isClick)
            AddShieldActivity.addBlackList(BlackListActivity.this);
        else
            ToastManager.getInstance().shortToast(R.string.please_waiting);
    };

    @SuppressLint("CheckResult")
    private void loadContacts() {
        Flowable.create(new FlowableOnSubscribe<List<User>>() {
            @Override
            public void subscribe(FlowableEmitter<List<User>> emitter) throws Exception {
                // Runs on the io thread and reads the stored blacklist from the local friend
                // table.
                List<User> dataList = DbManager.getInstance().getFriendTbManager().getBlackList();
                LogUtils.i(dataList.size());
                // A single emission followed by completion, so BUFFER never holds more than one
                // list.
                emitter.onNext(dataList);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<User>>() {
                    @Override
                    public void accept(List<User> friendModels) throws Exception {
                        resList.clear();
                        resList.addAll(friendModels);
                        LogUtils.i(resList.size());
                        // An empty result shows the blank page, and a non-empty list
                        // switches to the data view.
                        if (resList.size() > 0) {
                            mBlankviewShield.setVisibility(View.GONE);
                            mDataLL.setVisibility(View.VISIBLE);
                        } else {
                            mBlankviewShield.setVisibility(View.VISIBLE);
                            mDataLL.setVisibility(View.GONE);
                        }
                        // The count text is filled with the list size, for example 0 for an empty
                        // blacklist.
                        mBlackNumTv.setText(getString(R.string.black_list_set_num, resList.size()));
                        blackListAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    // A failed read leaves the list, the count and the view visibility as they
                    // were.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }
}
