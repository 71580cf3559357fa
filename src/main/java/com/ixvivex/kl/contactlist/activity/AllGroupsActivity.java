/*
 * Shows the current user's chat groups in two swipeable lists, myAddList and myCreateList, and
 * reloads both from the local database on every onResume. Taps on imgAdd and on the popup's items
 * pass through the click aspect into handleClick, which either shows the popup or opens the create
 * or search screen. A quit or dismiss swipe button leads to showQuitOrDismissGroupDialog and then
 * to checkGroupMemberAndDoNext. Once member data is ready, quitGroup or dismissGroup calls the
 * server, updates the local group store and sends a command message to the members. The message
 * callback reloads the lists and posts an event. membersIdStr carries the receiver ids from the
 * background step to the message step.
 */
package com.ixvivex.kl.contactlist.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.ixvivex.kimui.event.DissolveGroupEvent;
import com.ixvivex.kimui.event.QuitGroupEvent;
import com.ixvivex.kimui.widget.rv.manager.FullLinearLayoutManager;
import com.ixvivex.kl.contactlist.model.contact.ChatGroupModel;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.IMChatGroupService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.personalhomepage.model.UserInfo;
import com.ixvivex.kl.utils.DbUtils;
import com.ixvivex.kl.utils.SysMsgUtil;
import com.ixvivex.kl.widget.Effectstype;
import com.ixvivex.kl.widget.NiftyDialogBuilder;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.base.quickadapter.swipe.SwipeQuickAdapter;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.exception.ExceptionFactory;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.network.KIMNetWorkManager;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.HttpToast;
import com.ixvivex.kuliaobase.utils.Utils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.external.ChatGroupHelper;
import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.assistant.MessageStatusCallBack;
import ixvivex.com.kimsdk.external.assistant.OperationLisener;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.personnel.SystemMessage;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import ixvivex.com.kimsdk.external.systemMsg.GroupSystemMessageHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AllGroupsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static description of onClick's execution, built once in the static block; onClick combines
     * it with the clicked view into a JoinPoint on every click.
     */
    private static JoinPoint.StaticPart clickStaticPart = null;

    private RecyclerView rvMyAdd, rvMyCreate;
    private ImageView imgAdd;
    private PopupWindow pop;

    private Context context;

    private SwipeQuickAdapter<ChatGroupModel> myAddAdapter, myCreateAdapter;


    private List<ChatGroupModel> myAddList = new ArrayList<>();
    private List<ChatGroupModel> myCreateList = new ArrayList<>();
    /**
     * Glide options that use the group icon as placeholder and error image; package-visible
     * because AllGroupsAdapter.convert passes them when loading avatars.
     */
    RequestOptions options;

    /**
     * Held in a field and cleared in onStop. The callback also checks isFinishing/isDestroyed
     * itself before it touches the activity.
     */
    private OperationLisener operationLisener;
    private NestedScrollView nestedScrollView;

    static {
        // Runs once when the class loads, so every onClick reuses the same static part instead of
        // building a signature per click.
        Factory factory = new Factory("AllGroupsActivity.java", AllGroupsActivity.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.contactlist.activity.AllGroupsActivity",
                        "android.view.View", "v", "", "void"), 247);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_all_groups;
    }

    @Override
    protected void initView() {
        rvMyAdd = findViewById(R.id.rvMyAdd);
        rvMyCreate = findViewById(R.id.rvMyCreate);
        imgAdd = findViewById(R.id.imgAdd);
        nestedScrollView = findViewById(R.id.nestedScrollView);
        // The activity is also the listener for the popup items, so imgAdd, creatGroup and
        // searchGroup all enter through onClick and reach handleClick by way of the aspect.
        imgAdd.setOnClickListener(this);
        options = new RequestOptions()
                .placeholder(R.drawable.group_icon)
                .error(R.drawable.group_icon);
        nestedScrollView.smoothScrollTo(0, 0);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        context = this;
        // Each adapter's swipe-open callback closes every row of the other adapter, so opening a
        // row in one list closes any open row in the other.
        myAddAdapter = createAdapter(myAddList, new OnSwipeOpenedListener() {
            @Override
            public void onOpened() {
                myCreateAdapter.closeAll();
            }
        });
        rvMyAdd.setAdapter(myAddAdapter);
        // Nested scrolling is disabled so that the outer NestedScrollView, not the RecyclerView,
        // scrolls this list.
        rvMyAdd.setNestedScrollingEnabled(false);
        rvMyAdd.setLayoutManager(new FullLinearLayoutManager(this));
        myCreateAdapter = createAdapter(myCreateList, new OnSwipeOpenedListener() {
            @Override
            public void onOpened() {
                myAddAdapter.closeAll();
            }
        });
        rvMyCreate.setAdapter(myCreateAdapter);
        rvMyCreate.setNestedScrollingEnabled(false);
        rvMyCreate.setLayoutManager(new FullLinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the lists whenever the screen returns to the front, for example
        // after the create, modify or search screens opened from it.
        getData();
    }

    /**
     * 获取数据
     */
    @SuppressLint("CheckResult")
    private void getData() {
        // Clears both lists and notifies at once, so the screen shows empty lists until the
        // background query delivers.
        myAddList.clear();
        myCreateList.clear();
        myAddAdapter.notifyDataSetChanged();
        myCreateAdapter.notifyDataSetChanged();
        // Filled on the io thread and copied into the adapter lists only on the main thread, so
        // the adapters' backing lists are changed only on the main thread.
        List<ChatGroupModel> addResult = new ArrayList<>();
        List<ChatGroupModel> createResult = new ArrayList<>();
        Flowable.create((FlowableOnSubscribe<Boolean>) emitter -> {
            // The two queries differ only in the boolean flag. A null or empty result leaves the
            // matching result list empty.
            List<ChatGroupModel> allValideChatGroup = DbUtils.getAllValideChatGroup(UserDataManager.getActId(), "MASTER", false);
            if (allValideChatGroup != null && allValideChatGroup.size() > 0) {
                addResult.addAll(allValideChatGroup);
            }
            List<ChatGroupModel> allValideChatGroup1 = DbUtils.getAllValideChatGroup(UserDataManager.getActId(), "MASTER", true);
            if (allValideChatGroup1 != null && allValideChatGroup1.size() > 0) {
                createResult.addAll(allValideChatGroup1);
            }
            emitter.onNext(true);
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    // Runs on the main thread after the single true emission. bindToLifecycle
                    // drops it if the activity's lifecycle has ended first.
                    myAddList.clear();
                    myAddList.addAll(addResult);
                    myCreateList.clear();
                    myCreateList.addAll(createResult);
                    myAddAdapter.notifyDataSetChanged();
                    myCreateAdapter.notifyDataSetChanged();
                }, throwable -> {

                });


    }

    private SwipeQuickAdapter<ChatGroupModel> createAdapter(List<ChatGroupModel> list, OnSwipeOpenedListener listener) {
        // The same list object is given as the adapter's data and as the list the adapter indexes
        // on row taps, so a tap's position always refers to the displayed data.
        return new AllGroupsAdapter(this, this, R.layout.item_all_groups, list, list, listener);
    }

    /**
     * 点击事件的实际处理：创建群组、弹出菜单、搜索群组
     */
    static final void handleClick(AllGroupsActivity activity, View v, JoinPoint joinPoint) {
        // Reached only through ActivityClickClosure.run, that is, when the click aspect lets the
        // click proceed. creatGroup and searchGroup exist only in the popup, so pop has been built
        // by the time they are clicked.
        int id = v.getId();
        if (id == R.id.creatGroup) {
            // Dismissing runs the popup's dismiss listener, which sets the window alpha back to 1
            // before the next screen starts.
            activity.pop.dismiss();
            activity.closeAllSwipeMenu();
            CreateOrModifyGroupActivity.start(activity);
        } else if (id == R.id.imgAdd) {
            // showPopAdd has just replaced pop with a new window, so isShowing is false here and
            // the popup is shown below imgAdd.
            activity.showPopAdd();
            if (activity.pop.isShowing()) {
                activity.pop.dismiss();
            } else {
                activity.pop.showAsDropDown(activity.imgAdd);
            }
        } else if (id == R.id.searchGroup) {
            activity.pop.dismiss();
            activity.closeAllSwipeMenu();
            AddFriendsnewsActivity.start(activity.context);
        }
    }

    @Override
    public void onClick(View v) {
        //点击事件交给切面处理
        try {
            // The closure carries the activity, the view and the join point so the aspect can
            // decide whether to run handleClick.
            JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);
            AspectViewClickManager.aspectOf().methodAroundClick(new ActivityClickClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Any throwable from the aspect, checked or not, leaves onClick unchanged and
            // unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Called by AllGroupsAdapterSwipeListener when a row's swipe menu opens.
     */
    public interface OnSwipeOpenedListener {
        void onOpened();
    }

    /**
     * Closes open rows in both lists before another screen is opened, so the rows are closed when
     * the user returns.
     */
    private void closeAllSwipeMenu() {
        myAddAdapter.closeAll();
        myCreateAdapter.closeAll();
    }

    /**
     * 弹出添加群组菜单
     */
    private void showPopAdd() {
        // Inflated with no parent, so the root's layout params are not used; the width of 150dp
        // and the wrap-content height are given to the PopupWindow instead.
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_groups_add, null);

        TextView creatGroup = contentView.findViewById(R.id.creatGroup);
        TextView searchGroup = contentView.findViewById(R.id.searchGroup);

        pop = new PopupWindow(contentView, Utils.dip2px(this, 150), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // Outside touches and focus, together with the background drawable, let a touch outside
        // the popup or the back key dismiss it.
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        pop.setBackgroundDrawable(dw);
        // Dims the whole activity window to 40% opacity while the popup is up; the dismiss
        // listener sets it back to fully opaque.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.4f;
        getWindow().setAttributes(params);
        pop.setOnDismissListener(() -> {
            WindowManager.LayoutParams params1 = getWindow().getAttributes();
            params1.alpha = 1f;
            getWindow().setAttributes(params1);
        });
        // Both items use the activity as listener, so their clicks reach handleClick by way of
        // onClick and the aspect.
        creatGroup.setOnClickListener(this);
        searchGroup.setOnClickListener(this);
    }

    /**
     * 群主和成员显示的不同的提示信息
     */
    void showQuitOrDismissGroupDialog(final boolean mIsOwner, final String chatGroupNo, final String chatGroupName) {
        // mIsOwner is true when the row's role contains "MASTER". The dialog cannot be closed by
        // touching outside: Cancel only dismisses it, and OK runs ConfirmClickListener.onConfirm,
        // which calls checkGroupMemberAndDoNext.
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder
                .withTitle(getString(R.string.warning))
                .withMessage(mIsOwner ? getString(R.string.is_sure_delete_group) : getString(R.string.is_sure_exit_group))
                .withEffect(Effectstype.FadeIn)
                .isCancelableOnTouchOutside(false)
                .withButton1Text(getString(R.string.cancel))
                .withButton2Text(getString(com.ixvivex.kimui.R.string.ok))
                .setButton1Click(new CancelClickListener(this, dialogBuilder))
                .setButton2Click(new ConfirmClickListener(this, mIsOwner, chatGroupNo, chatGroupName, dialogBuilder))
                .show();
    }

    /**
     * 检查群成员后解散或退出群组
     */
    void checkGroupMemberAndDoNext(final boolean mIsOwner, final String chatGroupNo, final String chatGroupName) {
        // Without network it shows a toast and returns before any callback is registered, so no
        // server call or local change happens.
        if (!KIMNetWorkManager.getInstance().isActive()) {
            HttpToast.shortMessage(getString(R.string.http_network_error));
            return;
        }
        // result true means the member data is ready. An owner then dissolves the group and anyone
        // else quits it; false shows a toast only. getDataFormSrv is ignored.
        operationLisener = new OperationLisener() {
            @Override
            public void result(boolean result) {
                if (isFinishing() || isDestroyed()) return;
                if (result) {
                    if (mIsOwner) { //解散群组
                        dismissGroup(chatGroupNo, chatGroupName);
                    } else {
                        quitGroup(chatGroupNo); //退出群组
                    }
                } else {
                    ToastManager.getInstance().shortToast(R.string.get_group_member_fail);
                }
            }

            @Override
            public void getDataFormSrv(boolean success) {

            }
        };
        // Asynchronous; the outcome arrives later through operationLisener.result.
        DbUtils.checkGroupMemberReady(chatGroupNo, operationLisener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        operationLisener = null;
    }

    /**
     * Written in the map step of quitGroup or dismissGroup on the io thread and read on the main
     * thread when the command message is addressed. Both flows share it.
     */
    private String membersIdStr;

    /**
     * 退出群组
     */
    @SuppressLint("CheckResult")
    private void quitGroup(final String chatGroupNo) {
        // The request and the map step run on the io thread. The subscriber runs on the main
        // thread and posts QuitGroupEvent, then sends the quit message; if the local quit returns
        // false it shows a toast instead.
        IMChatGroupService.Factory.api().quitGroup(new KDataBody.Builder()
                .put("chatGroupNo", chatGroupNo).build())
                .subscribeOn(Schedulers.io())
                .map(response -> {
                    // Any status outside 200–299, or a body code other than "000000", ends the
                    // chain before any local change, and a failure toast is shown.
                    if (response.code() >= 200 && response.code() < 300) {
                    } else {
                        throw new Exception(getString(R.string.Network_error));
                    }
                    // A null body passes this check, and the flow goes on to the local steps.
                    ResultBean<?> body = response.body();
                    if (body != null && !body.successful()) {
                        throw new ApiException(new Throwable(body.msg), body.code);
                    }
                    // Receiver ids are collected from the local member list before quitChatGroup
                    // runs.
                    membersIdStr = SysMsgUtil.getReceiver2(ChatGroupHelper.searchGroupMembers(chatGroupNo));
                    return ChatGroupHelper.quitChatGroup(chatGroupNo);
                })
                .compose(AllGroupsActivity.this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        // QuitGroupEvent is posted here and again from quiteSuccess once the
                        // message callback fires.
                        RxBus.get().post(new QuitGroupEvent(chatGroupNo));
                        sendQuitGroupMessage(chatGroupNo, membersIdStr);
                    } else {
                        ToastManager.getInstance().shortToast(R.string.db_wrong_hint);
                    }
                }, throwable -> {
                    // HTTP status errors, ApiException and failures in the local steps all end
                    // here, mapped by ExceptionFactory into the failure toast.
                    HttpToast.showFailureToast(ExceptionFactory.analysis(throwable));
                });
    }

    /**
     * 发送群成员  退出群消息
     */
    private void sendQuitGroupMessage(String chatGroupNo, String membersIdStr) {
        // Builds a group-quit command carrying the user's id and nickname, addressed to
        // membersIdStr inside the group, and sends it with the user's actNo and digest.
        UserInfo userInfo = UserDataManager.getUserinfoModel();
        KCmdMsgBody msgBody = CmdBodyHelper.groupQuit(chatGroupNo, userInfo.getActId(), userInfo.getNickName());
        KMessage message = KMessage.obtainCmdMsg(2, userInfo.getActId(),
                membersIdStr, null, chatGroupNo, null, msgBody);
        KimClient.getInstance().sendCmdMessage(message, userInfo.getActNo(), userInfo.getDigest(), new MessageStatusCallBack() {
            @Override
            public void onAttach(KMessage message) {
            }

            @Override
            public void onSuccess(KMessage message) {
                ToastManager.getInstance().shortToast(R.string.group_quit_success);
                quiteSuccess(chatGroupNo);
            }

            @Override
            public void onFailed(KMessage message, int code, String description) {
                // The server and local steps have already succeeded, so a failed message still
                // runs quiteSuccess, only without the success toast.
                quiteSuccess(chatGroupNo);
            }
        });
    }

    /**
     * 解散群组
     */
    @SuppressLint("CheckResult")
    private void dismissGroup(final String chatGroupNo, final String chatGroupName) {
        // Same steps as quitGroup, but with the deleteGroup request. subscribeOn placed after
        // compose still moves the request and the map step to the io thread, because subscribeOn
        // acts on the upstream subscription wherever it sits in the chain.
        IMChatGroupService.Factory.api().deleteGroup(new KDataBody.Builder()
                .put("chatGroupNo", chatGroupNo)
                .build())
                .map(response -> {
                    // Any status outside 200–299, or a body code other than "000000", ends the
                    // chain before any local change.
                    if (response.code() >= 200 && response.code() < 300) {
                    } else {
                        throw new Exception(getString(R.string.Network_error));
                    }
                    ResultBean<?> body = response.body();
                    if (body != null && !body.successful()) {
                        throw new ApiException(new Throwable(body.msg), body.code);
                    }
                    membersIdStr = SysMsgUtil.getReceiver2(ChatGroupHelper.searchGroupMembers(chatGroupNo));
                    // The owner's local cleanup uses the same quitChatGroup call as a member's
                    // quit.
                    return ChatGroupHelper.quitChatGroup(chatGroupNo);
                })
                .compose(AllGroupsActivity.this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        RxBus.get().post(new DissolveGroupEvent(chatGroupNo));
                        sendDismissGroupMessage(chatGroupNo, chatGroupName, membersIdStr);
                    } else {
                        ToastManager.getInstance().shortToast(R.string.db_wrong_hint);
                    }
                }, throwable -> {
                    // Errors are reported the same way as in quitGroup.
                    HttpToast.showFailureToast(ExceptionFactory.analysis(throwable));
                });
    }

    /**
     * 发送群成员  解散群消息
     */
    private void sendDismissGroupMessage(String chatGroupNo, String chatGroupName, String membersIdStr) {
        // Sends a group-dissolve command with the group name and the user's id, together with a
        // group-dissolve SystemMessage built from the same values.
        UserInfo userInfo = UserDataManager.getUserinfoModel();
        KCmdMsgBody msgBody = CmdBodyHelper.groupDissolve(chatGroupNo, chatGroupName, userInfo.getActId());
        KMessage message = KMessage.obtainCmdMsg(2, userInfo.getActId(),
                membersIdStr, null, chatGroupNo, null, msgBody);
        SystemMessage systemMessage = GroupSystemMessageHelper.groupDissolve(chatGroupNo, chatGroupName, userInfo.getActId());
        KimClient.getInstance().sendCmdMessage(message, userInfo.getActNo(), userInfo.getDigest(), systemMessage, new MessageStatusCallBack() {
            @Override
            public void onAttach(KMessage message) {

            }

            @Override
            public void onSuccess(KMessage message) {
                ToastManager.getInstance().shortToast(R.string.group_delete_success);
                dissolveSuccess(chatGroupNo);
            }

            @Override
            public void onFailed(KMessage message, int code, String description) {
                // As with quitting, a failed message still reloads the lists and posts the event,
                // without the success toast.
                dissolveSuccess(chatGroupNo);
            }
        });

    }

    /**
     * 退出成功
     */
    private void quiteSuccess(String chatGroupNo) {
        // Reloads both lists from the database, then notifies other screens through RxBus.
        getData();
        RxBus.get().post(new QuitGroupEvent(chatGroupNo));
    }

    /**
     * 解散成功
     */
    private void dissolveSuccess(String chatGroupNo) {
        getData();
        RxBus.get().post(new DissolveGroupEvent(chatGroupNo));
    }

    /**
     * The generic cast does nothing at run time, so the throwable is rethrown as is, without a
     * throws clause. The return type lets callers write throw sneakyThrow(t) so Java treats that
     * path as ending.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
