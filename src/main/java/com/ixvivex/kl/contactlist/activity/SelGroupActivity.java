/*
 * Lets the user pick a friend group stored in the local database, or create a new one, and returns
 * the chosen group's number and name to the caller as the activity result. initView reads the
 * launch extras, then loads all groups on an IO thread and fills the list on the main thread. The
 * groupList field filled there is later read by item clicks, the add-group dialog and addNewGroup.
 * Both tapping a row and creating a group that the server accepts and the local insert stores end
 * in chooseGroup, which sets RESULT_OK and finishes.
 */
package com.ixvivex.kl.contactlist.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixvivex.kl.contactlist.adapter.MyGroupAdapter;
import com.ixvivex.kl.contactlist.model.contact.AddGroupModel;
import com.ixvivex.kl.data.http.api.IMService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.view.AddNewGroupDialog;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.exception.DataSourceException;
import com.ixvivex.kuliaobase.data.http.exception.ExceptionFactory;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.network.KIMNetWorkManager;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.HttpToast;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import ixvivex.com.kimsdk.external.personnel.FriendGroup;
import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.utils.LogUtils;

import retrofit2.Response;

/**
 * 联系人选择分组
 */
public class SelGroupActivity extends BaseActivity
        implements AddNewGroupDialog.OnAddNewGroupListener {
    public static final String TAG = "SelGroupActivity";

    private ListView allGroup;
    private RelativeLayout btn_add_new_group;
    private String actNo;
    private long groupId;
    List<FriendGroup> groupList;
    private MyGroupAdapter myGroupAdapter;

    /**
     * The caller passes actNo and the current group id as extras and reads "groupName" and
     * "groupId" back in onActivityResult under the given requestCode.
     */
    public static void start(Activity activity, String actNo, long id, int requestCode) {
        Intent intent = new Intent(activity, SelGroupActivity.class);
        intent.putExtra("actNo", actNo).putExtra("groupId", id);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_sel_group;
    }

    @Override
    protected void initView() {
        allGroup = (ListView) findViewById(R.id.allGroup);
        btn_add_new_group = (RelativeLayout) findViewById(R.id.btn_add_new_group);
        Intent intent = this.getIntent();
        // getExtras() is dereferenced directly, so the activity has to be launched with extras, as
        // start does; getLong gives 0 when "groupId" is absent.
        actNo = intent.getExtras().getString("actNo");
        groupId = intent.getExtras().getLong("groupId");
        // The load is asynchronous, so groupList stays null until the database result reaches the
        // main thread.
        initListView();
        initLitener();
    }

    private void initLitener() {
        btn_add_new_group.setOnClickListener(new SelGroupActivity$1(this));
        allGroup.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes groupList directly because this list view has no header
                        // rows and the adapter is built from the same list.
                        FriendGroup group = groupList.get(position);
                        long groupId = group.getFriendGroupNo();
                        String groupName = group.getFriendGroupName();
                        LogUtils.logi(TAG, "initListView  groupClick--: " + group.toString());
                        chooseGroup(groupId, groupName);
                    }
                });
    }

    private void initListView() {
        Flowable.create(new FlowableOnSubscribe<List<FriendGroup>>() {
            @Override
            public void subscribe(FlowableEmitter<List<FriendGroup>> emitter) throws Exception {
                // The whole table is read in a single emission and the stream then completes, so
                // the adapter is built once per load.
                emitter.onNext(DbManager.getInstance().getFriendGroupTbManager().getAllGroups());
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<List<FriendGroup>>() {
                            @Override
                            public void accept(List<FriendGroup> friendGroups) throws Exception {
                                groupList = friendGroups;
                                myGroupAdapter = new MyGroupAdapter(SelGroupActivity.this, groupList, groupId);
                                allGroup.setAdapter(myGroupAdapter);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                ToastManager.getInstance().shortToast(throwable.getMessage());
                            }
                        });
    }

    /**
     * Shared exit for picking an existing group and for creating a new one; the extra keys are the
     * ones the caller of start reads back.
     */
    private void chooseGroup(long groupId, String groupName) {
        Intent intent = new Intent();
        intent.putExtra("groupName", groupName);
        intent.putExtra("groupId", groupId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * Called by AddNewGroupDialog with the entered name, because this activity was passed to it as
     * its listener. When the network manager reports no active connection, nothing is sent and
     * only a network error toast appears.
     */
    @Override
    public void addNewGroup(String groupName) {
        if (!KIMNetWorkManager.getInstance().isActive()) {
            HttpToast.shortMessage(getString(R.string.http_network_error));
            return;
        }
        // bindToLifecycle ties the request to this activity's lifecycle, and the
        // subscribeOn(Schedulers.io()) below moves the request, the map step and the database
        // insert in doOnNext off the main thread.
        IMService.Factory.api().addFriendGroup(new KDataBody.Builder().put("groupName", groupName).build())
                .compose(this.<Response<ResultBean<AddGroupModel>>>bindToLifecycle())
                .map(new Function<Response<ResultBean<AddGroupModel>>, FriendGroup>() {
                    @Override
                    public FriendGroup apply(Response<ResultBean<AddGroupModel>> response) throws Exception {
                        // A group is produced only for a 2xx HTTP status whose body code equals
                        // ResultBean.SUCCESS_CODE; every other response falls through to the
                        // exception below.
                        if (response.code() >= 200 && response.code() < 300) {
                            ResultBean resultBean = response.body();
                            if (resultBean != null && resultBean.code.equals(ResultBean.SUCCESS_CODE)) {
                                AddGroupModel model = (AddGroupModel) resultBean.data;
                                String serverGroupName = model.groupName;
                                long groupNo = model.groupNo;
                                LogUtils.logi(TAG, "addNewGroup groupNo--: " + groupNo + "  groupName1:" + serverGroupName);
                                // The new group's index is one past the last entry in groupList,
                                // or 1 when the list is empty; for example, if the last group has
                                // index 4, the new one gets 5.
                                int index = 1;
                                if (groupList.size() > 0) {
                                    index = groupList.get(groupList.size() - 1).getFriendGroupIndex() + 1;
                                }
                                return new FriendGroup(groupNo, groupName, index);
                            }
                        }
                        // Wrapping ApiException(DataSourceException) lets
                        // ExceptionFactory.analysis in the error consumer turn any rejected
                        // response into a failure toast.
                        throw new Exception(new ApiException(new DataSourceException()));
                    }
                })
                .doOnNext(new Consumer<FriendGroup>() {
                    @Override
                    public void accept(FriendGroup group) throws Exception {
                        // The group is written to the local database before it reaches the main
                        // thread; if the insert returns false, the stream errors with the
                        // db_wrong_hint text and the group is not selected.
                        if (group != null &&
                                !DbManager.getInstance().getFriendGroupTbManager().addFriendGroup(group)) {
                            throw new Exception(SelGroupActivity.this.getString(R.string.db_wrong_hint));
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FriendGroup>() {
                               @Override
                               public void accept(FriendGroup group) throws Exception {
                                   if (group != null) {
                                       // A newly created group is selected immediately, so the
                                       // activity closes and the caller receives the new group's
                                       // number and name.
                                       chooseGroup(group.getFriendGroupNo(), group.getFriendGroupName());
                                   } else {
                                       ToastManager.getInstance().shortToast(R.string.add_fenzu_fail);
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Failures from the request, the response check and the database
                                // insert all arrive here and are reported through one failure
                                // toast.
                                throwable.printStackTrace();
                                HttpToast.showFailureToast(ExceptionFactory.analysis(throwable));
                            }
                        });
    }
}
