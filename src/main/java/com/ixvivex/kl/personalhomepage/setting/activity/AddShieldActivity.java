/*
 * Shows the user's friends grouped by friend group and lets one of them be added to the blacklist.
 * initData starts loadContacts, which builds the grouped list from the local database on an io
 * thread. It then copies the result into resList on the main thread and refreshes the adapter.
 * Tapping a friend opens a confirmation dialog only while isClick is true. The dialog's OK and
 * cancel listeners and the request subscriber share isClick and dialogBuilder with this activity,
 * and a successful blacklist finishes the activity.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ixvivex.kl.contactlist.model.contact.FriendModel;
import com.ixvivex.kl.contactlist.model.contact.GroupModel;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.personalhomepage.adapter.BlackAddListAdapter;
import com.ixvivex.kl.widget.Effectstype;
import com.ixvivex.kl.widget.NiftyDialogBuilder;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.toast.ToastManager;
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

import ixvivex.com.kimsdk.external.personnel.FriendGroup;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.storage.DbManager;

/**
 * Description:添加屏蔽联系人
 */

public class AddShieldActivity extends BaseActivity {
    private CommonTitleBar mTitleBarSelectContacts;
    private RecyclerView mListView;

    private BlackAddListAdapter blackAddListAdapter;
    /**
     * Filled in place rather than reassigned, so it stays the same object that was handed to the
     * adapter.
     */
    private List<MultiItemEntity> resList = new ArrayList<>();
    private Context context;
    /**
     * The current confirmation dialog. It is set when a friend is tapped and set back to null by
     * the cancel listener and by both request outcomes.
     */
    NiftyDialogBuilder dialogBuilder;

    /**
     * Written on the io thread by loadContacts with every friend row read from the database.
     */
    List<User> friends;

    /**
     * Starts this screen from the given activity; no extras are passed.
     */
    public static void addBlackList(Activity activity) {
        Intent intent = new Intent(activity, AddShieldActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_add_shield;
    }

    @Override
    protected void initView() {
        mTitleBarSelectContacts = (CommonTitleBar) findViewById(R.id.title_bar_select_contacts);
        mListView = (RecyclerView) findViewById(R.id.expls_select_contact);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        context = this;
        // The load is asynchronous and reports on the main thread later, so the adapter created
        // below starts with the empty resList and is refreshed when the data arrives.
        loadContacts();
        blackAddListAdapter = new BlackAddListAdapter(resList);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mListView.setAdapter(blackAddListAdapter);
        blackAddListAdapter.setOnMyItemClickListener(new BlackAddListAdapter.OnMyItemClickListener() {
            @Override
            public void onMyChildItemClick(int position, FriendModel friendModel) {
                // Taps are ignored from the moment OK is pressed until cancel or a failed request
                // sets isClick back to true.
                if (isClick)
                    dialogForBlack(friendModel);
            }
        });
    }


    /**
     * Gate for list taps. The dialog's button listeners and the request subscriber write it, and
     * the item listener reads it, all on the main thread.
     */
    boolean isClick = true;

    private void dialogForBlack(FriendModel model) {
        dialogBuilder = NiftyDialogBuilder.getInstance(this);
        // Button 1 confirms and sends the blacklist request for this model; button 2 only closes
        // the dialog.
        dialogBuilder.withTitle(context.getResources().getString(R.string.warn))
                .withMessage(context.getResources().getString(R.string.add_black_list_warn) + "\n")
                .isCancelableOnTouchOutside(false)
                .withDuration(700)
                .withEffect(Effectstype.FadeIn)
                .withButton1Text(context.getResources().getString(com.ixvivex.kimui.R.string.ok))
                .withButton2Text(context.getResources().getString(R.string.cancel))
                .setButton1Click(new AddShieldActivity$3(this, model))
                .setButton2Click(new AddShieldActivity$2(this));
        // Falls back to an error toast if no builder was obtained.
        if (dialogBuilder != null) {
            dialogBuilder.show();
        } else {
            ToastManager.getInstance().shortToast("操作异常");
        }
    }

    @SuppressLint("CheckResult")
    private void loadContacts() {
        Flowable.create(new FlowableOnSubscribe<List<MultiItemEntity>>() {
            @Override
            public void subscribe(FlowableEmitter<List<MultiItemEntity>> emitter) throws Exception {
                // Runs on the io thread. dataList holds the groups and friends holds every friend;
                // the friends are queried once and rescanned for each group.
                List<FriendGroup> dataList = DbManager.getInstance().getFriendGroupTbManager().getAllGroups();
                friends = DbManager.getInstance().getFriendTbManager().getFriends();
                LogUtils.i(friends.size());
                LogUtils.i(dataList.size());
                List<MultiItemEntity> resList = new ArrayList<>();
                GroupModel groupModel;
                // The current user's id, used to leave the user out of their own list.
                long actId = UserDataManager.getActId();
                int index = 0;
                // Each group scans the whole friend list, so the work is groups times friends: 3
                // groups and 50 friends make 150 checks. A friend whose group number matches no
                // group appears in none.
                for (FriendGroup module : dataList) {
                    groupModel = new GroupModel(module.getFriendGroupNo(), module.getFriendGroupName());
                    // Counts only the friends placed in this group; it is reset for each group.
                    index = 0;
                    for (User friendModule : friends) {
                        LogUtils.i(friendModule);
                        //过滤自己
                        if (friendModule.getImUserId() == actId) {
                            continue;
                        }

                        // Copies the user row's id, number, names, avatar, signature, digest and
                        // group into a list model.
                        FriendModel friendModel = new FriendModel();
                        friendModel.setActId(friendModule.getImUserId());
                        friendModel.setActNo(friendModule.getImUserNo());
                        friendModel.setNickName(friendModule.getNickname());
                        friendModel.setAvatarUrl(friendModule.getAvatarUrl());
                        friendModel.setSignature(friendModule.getSignature());
                        friendModel.setDigest(friendModule.getMd5Info());
                        friendModel.setGroupNo(friendModule.getFriendGroupNo());
                        friendModel.setRemarkName(friendModule.getMarkName());
                        // Only friends whose group number equals this group's are nested under it;
                        // two matching friends, for example, give subSize 2.
                        if (friendModule.getFriendGroupNo() == module.getFriendGroupNo()) {
                            groupModel.addSubItem(friendModel);
                            index++;
                        }
                    }
                    groupModel.setSubSize(index);
                    // Groups with no matching friends are still added, with subSize 0.
                    resList.add(groupModel);
                }
                // One list is emitted and the stream completes, so the BUFFER strategy holds at
                // most this single item.
                emitter.onNext(resList);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<MultiItemEntity>>() {
                    @Override
                    public void accept(List<MultiItemEntity> friendModels) throws Exception {

                        // Replaces the contents in place and then notifies the adapter to redraw
                        // all rows.
                        resList.clear();
                        resList.addAll(friendModels);
                        LogUtils.i(resList.size());
                        blackAddListAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    // A failed load changes nothing on screen; the list keeps its previous
                    // contents.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }
}
