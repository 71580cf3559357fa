/*
 * Group-owner settings screen showing the admin count out of five and the group's join rule. It
 * links to admin setup, a join-rule picker and the group transfer flow. The GroupInfoModel arrives
 * in the intent, and initData counts managers from the local member table on an IO thread before
 * setupView shows the count and the rule label. Clicks on the three rows and on picker entries
 * reach AspectViewClickManager as a closure plus join point, and the real handler runs through the
 * closure. Choosing a rule sends it to the server; the model, label and RefreshApplyLimit
 * broadcast change only after success.
 */
package com.ixvivex.kl.conversationlist.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivex.kl.contactlist.model.GroupInfoModel;
import com.ixvivex.kl.data.http.api.IMChatGroupService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.event.GroupMemberRoleChange;
import com.ixvivex.kl.event.RefreshApplyLimit;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.HttpToast;
import com.ixvivex.kuliaobase.utils.Utils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import ixvivex.com.kimsdk.external.personnel.ChatGroupMember;
import ixvivex.com.kimsdk.storage.DbManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class OwnerPrivilegeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static description of this class's onClick. The static block fills it before any instance
     * exists, so onClick can always build its join point from it.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        ajc$preClinit();
    }

    public static final String TAG = OwnerPrivilegeActivity.class.getSimpleName();
    /**
     * Join-rule labels in picker order. Index 0, 1 and 2 correspond to the server values ANY,
     * ADMIN and NONE, as getApplySrvText and getApplyTextId translate them.
     */
    private static final int[] APPLYSET_TEXT_ID = new int []{
            R.string.group_public_1,
            R.string.group_public_2,
            R.string.group_public_3

    };

    /**
     * Request code for the transfer flow; a RESULT_OK answer with it closes this screen too.
     */
    public static final int TRANSFER_GROUP_REQUEST = 1;

    private GroupInfoModel groupInfoModel;

    private View mAdminSetting;
    private View mApplySetting;
    private View mTransferSetting;
    private TextView mTvAdminDetail;
    private TextView mTvApplyDetail;
    /**
     * Kept so the picker row listener can dismiss the dialog; it is replaced each time
     * selectApplySet opens a new picker.
     */
    private Dialog mApplySetSelectedDialog;

    // 为点击切面准备 onClick 的连接点信息
    private static void ajc$preClinit() {
        // The signature names a public void onClick(View v) of this class, matching the onClick
        // below that builds its join point from ajc$tjp_0.
        Factory factory = new Factory("OwnerPrivilegeActivity.java", OwnerPrivilegeActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.conversationlist.activity.OwnerPrivilegeActivity",
                        "android.view.View", "v", "", "void"), 192);
    }

    /**
     * The group must come as the Serializable extra "groupInfoModel"; getIntentData reads it back,
     * and every later step dereferences it.
     */
    @Deprecated
    public static void start(Context context,GroupInfoModel groupInfoModel){
        Intent starter = new Intent(context, OwnerPrivilegeActivity.class);
        starter.putExtra("groupInfoModel",groupInfoModel);
        context.startActivity(starter);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_owner_privilege;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {


        mAdminSetting = findViewById(R.id.admin_setting);
        mTvAdminDetail = (TextView) findViewById(R.id.admin_detail);
        mApplySetting = findViewById(R.id.apply_setting);
        mTvApplyDetail = (TextView) findViewById(R.id.apply_detail);
        mTransferSetting = findViewById(R.id.transfer_setting);

        mAdminSetting.setOnClickListener(this);
        mApplySetting.setOnClickListener(this);
        mTransferSetting.setOnClickListener(this);

        // Order matters: groupInfoModel must be read before initData queries managers by its
        // chatGroupNo.
        getIntentData();
        initData();
        addRxBus();
    }

    private void addRxBus() {


        // Only change type 1 (admin set) triggers a recount; other role changes are ignored. An
        // error shows a toast and ends the subscription.
        RxBus.get()
                .toObservable(GroupMemberRoleChange.class)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GroupMemberRoleChange>() { //任務
                    @Override
                    public void accept(final GroupMemberRoleChange msg) throws Exception {
                        // 1 为设置管理员
                        if (msg.getChageType() == 1) {
                            initData();
                        }
                    }
                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        ToastManager.getInstance().shortToast(throwable.getMessage());

                    }
                });


    }

    private void setupView(int managerCount){
        // The admin count is shown against a fixed limit of 5; for example, two managers shows
        // "2/5".
        mTvAdminDetail.setText(managerCount + "/5");

        // The join-rule label is refreshed together with the count, from the model's current
        // applyLimit.
        setApplyTypeView(getApplyTextId());
    }

    private void setApplyTypeView(int resId){
        // -1 marks an unknown rule value, and then the label keeps its layout text.
        if(mTvApplyDetail != null && resId != -1){
            mTvApplyDetail.setText(resId);
        }
    }

    private void initData() {
        // Queries the managers on an IO thread and delivers the single emitted list on the main
        // thread. The flow is bound to the lifecycle so the result is tied to this activity.
        Flowable
                .create(new FlowableOnSubscribe<List<ChatGroupMember>>() {
                    //创建上游水管
                    @Override
                    public void subscribe(FlowableEmitter<List<ChatGroupMember>> emitter) throws Exception {
                        List<ChatGroupMember> chatGroupMembers = DbManager.getInstance().getChatGroupMemberTbManager().
                                searchChatGroupManager(groupInfoModel.chatGroupNo);
                        emitter.onNext(chatGroupMembers);
                        emitter.onComplete();

                    }
                }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())//上游事务在子线程
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())//下游在 mainThread处理结果
                .subscribe(new Consumer<List<ChatGroupMember>>() {//任務
                    @Override
                    public void accept(List<ChatGroupMember> chatGroupMembers) throws Exception {
                        // The number of managers in the returned list is the admin count shown.
                        setupView(chatGroupMembers.size() );
                    }
                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastManager.getInstance().shortToast(throwable.getMessage());

                    }
                });
    }

    /**
     * Maps the stored rule to its label: "ANY" gives group_public_1, "ADMIN" gives group_public_2
     * and "NONE" gives group_public_3. Any other value, including null, gives -1; equals is called
     * on the literal, so a null value is safe to compare.
     */
    private final int getApplyTextId() {
        String applyLimit = groupInfoModel.applyLimit;
        if("ANY".equals(applyLimit)){
            return R.string.group_public_1;
        }else if("ADMIN".equals(applyLimit)){
            return R.string.group_public_2;
        }else if("NONE".equals(applyLimit)){
            return  R.string.group_public_3;
        }else{
            return -1;
        }
    }

    private void getIntentData() {
        groupInfoModel = (GroupInfoModel) getIntent().getSerializableExtra("groupInfoModel");
    }

    /**
     * Real click body, static and taking the activity explicitly, so the closure can call it. The
     * admin row opens GroupSetAdminActivity, the rule row opens the picker, and the transfer row
     * starts GroupMembersActivity with mode 2 and TRANSFER_GROUP_REQUEST.
     */
    static final void onClick_aroundBody0(OwnerPrivilegeActivity activity, View view, JoinPoint joinPoint) {
        switch (view.getId()) {
            case R.id.admin_setting:
                GroupSetAdminActivity.start(activity, activity.groupInfoModel);
                break;
            case R.id.apply_setting:
                activity.selectApplySet();
                break;
            case R.id.transfer_setting:
                GroupMembersActivity.start(activity, activity.groupInfoModel, 2, TRANSFER_GROUP_REQUEST);
                break;
            default:
                break;
        }
    }

    // 点击事件交由切面处理
    @Override
    public void onClick(View view) {
        try {
            // Wraps the activity, view and a fresh join point in a closure and hands it to the
            // click aspect, which runs the body through the closure. Anything thrown is rethrown
            // unchanged.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] state = {this, view, joinPoint};
            manager.methodAroundClick(new OwnerPrivilegeActivity$AjcClosure1(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Click listener for one picker row; it keeps the row index and passes it to updateApplyLimit
     * through the same aspect route as the activity's own clicks.
     */
    static class ApplySetSelectedListener implements View.OnClickListener
    {
        private static JoinPoint.StaticPart ajc$tjp_0;

        static {
            ajc$preClinit();
        }

        private static void ajc$preClinit() {
            Factory factory = new Factory("OwnerPrivilegeActivity.java", ApplySetSelectedListener.class);
            ajc$tjp_0 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick",
                            "com.ixvivex.kl.conversationlist.activity.OwnerPrivilegeActivity$ApplySetSelectedListener",
                            "android.view.View", "v", "", "void"), 255);
        }

        private final OwnerPrivilegeActivity activity;

        public ApplySetSelectedListener(OwnerPrivilegeActivity activity, int position)
        {
            this.activity = activity;
            // The row index, 0 to 2, into APPLYSET_TEXT_ID.
            this.position = position;
        }

        /**
         * Sends the server update and dismisses the dialog at once without waiting for the reply;
         * the label changes later, in onSuccess.
         */
        static final void onClick_aroundBody0(ApplySetSelectedListener listener, View view, JoinPoint joinPoint) {
            OwnerPrivilegeActivity activity = listener.outerActivity();
            activity.updateApplyLimit(activity.groupInfoModel.chatGroupNo, listener.position);

            if (null != listener.outerActivity().mApplySetSelectedDialog)
            {
                listener.outerActivity().mApplySetSelectedDialog.dismiss();
            }
        }

        // 点击事件交由切面处理
        @Override
        public void onClick(View v) {
            try {
                JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
                AspectViewClickManager manager = AspectViewClickManager.aspectOf();
                Object[] state = {this, v, joinPoint};
                manager.methodAroundClick(new OwnerPrivilegeActivity$ApplySetSelectedListener$AjcClosure1(state)
                        .linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                throw rethrow$(throwable);
            }
        }

        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
            throw (T) thrown;
        }

        int position;
        private OwnerPrivilegeActivity outerActivity() {
            return activity;
        }
    }

    /**
     * Builds the picker with one row per APPLYSET_TEXT_ID entry, each with weight 1 and zero
     * height so the rows share the dialog height equally.
     */
    private void selectApplySet() {
        LinearLayout layoutDialog = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_selecte_members, null);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0);
        params1.weight=1.0f;
        for(int i=0;i<APPLYSET_TEXT_ID.length;i++){
            View itemView = LayoutInflater.from(this).inflate(R.layout.create_group_max_member_item, null);
            itemView.setLayoutParams(params1);
            TextView tvName = itemView.findViewById(R.id.tv_name);
            ImageView ivIndicator = itemView.findViewById(R.id.iv_indicator);
            tvName.setText(APPLYSET_TEXT_ID[i]);
            // The current rule is marked by comparing each row's text with the label on screen, so
            // when the rule was unknown and the label was never set, no row is marked.
            if(tvName.getText().equals(mTvApplyDetail.getText())){
                ivIndicator.setVisibility(View.VISIBLE);
            }else{
                ivIndicator.setVisibility(View.INVISIBLE);
            }
            // Each row gets its own listener carrying its index.
            itemView.setOnClickListener(new ApplySetSelectedListener(this, i));

            layoutDialog.addView(itemView);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layoutDialog);
        mApplySetSelectedDialog = builder.create();
        mApplySetSelectedDialog.show();

        // Size is set after show(): 350dp wide and 50dp per row; for example, three rows give a
        // height of 150dp.
        WindowManager.LayoutParams layoutParams = mApplySetSelectedDialog.getWindow().getAttributes();
        layoutParams.width=Utils.dip2px(this,350);
        layoutParams.height= Utils.dip2px(this,50)*APPLYSET_TEXT_ID.length;
        mApplySetSelectedDialog.getWindow().setAttributes(layoutParams);
    }

    private void updateApplyLimit(final String chatGroupNo, final int position) {
        // The row index is turned into the server value first; the request and the success handler
        // both use it.
        final String applyLimit = getApplySrvText(position);
        IMChatGroupService.Factory.api().updateGroup(new KDataBody.Builder()
                .put("chatGroupNo", chatGroupNo)
                .put("applyLimit", applyLimit)
                .build()
        )
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<Object>(loadingDialog()) {
                    @Override
                    protected void onSuccess(ResultBean<Object> t) {
                        // The label, model field and RefreshApplyLimit broadcast all change only
                        // after a server success; a failure leaves them untouched, logs to file
                        // and shows a toast.
                        setApplyTypeView(APPLYSET_TEXT_ID[position]);
                        groupInfoModel.applyLimit = applyLimit;
                        RxBus.get().post(new RefreshApplyLimit(groupInfoModel.chatGroupNo, applyLimit));
                        ToastManager.getInstance().shortToast(R.string.group_apply_setting_success);
                    }

                    @Override
                    protected void onFailure(ApiException ex) {
                        LogUtils.errorFileLog(ex.apiCode() + "--" + ex.getMessage());
                        HttpToast.showFailureToast(ex, getString(R.string.group_apply_setting_fail));
                    }
                });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK answers are handled; a successful transfer closes this screen as well.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case TRANSFER_GROUP_REQUEST:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity here, and the event is still passed on to super.
        if( keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Every close reports RESULT_OK to the caller, whatever happened on this screen.
        setResult(Activity.RESULT_OK);
        super.finish();
    }
    /**
     * Converts a row index to a server value: 0 gives "ANY", 2 gives "NONE", and any other index,
     * including 1, gives "ADMIN".
     */
    private String getApplySrvText(int position) {
        String applyLimit;
        switch (position) {
            case 0:
                applyLimit = "ANY";
                break;
            case 2:
                applyLimit = "NONE";
                break;
            default:
                applyLimit = "ADMIN";
        }
        return applyLimit;
    }
}
