/*
 * Shows the add-friend menu and sends each tapped entry either to another screen or to the system
 * share sheet. initListener uses the fields that initView fills, so initView must run before
 * initData. Each click enters onClick, which builds a join point, wraps the real handler in a
 * closure and hands it to the click aspect's around advice. handleClick, the actual switch over
 * view ids, runs only if that advice invokes the closure. Any throwable coming back from the
 * advice is rethrown unchanged through sneakyThrow.
 */
package com.ixvivex.kl.contactlist.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvivex.kl.utils.ShareManager;
import com.ixvivex.kl.utils.ToActivityUtil;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.BaseActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 添加与搜索好友的界面
 */
public class AddFriendsActivity extends BaseActivity implements View.OnClickListener {


    private ImageView mSearchIcon;
    private LinearLayout mQuerybutton;
    private LinearLayout mMultiPlayerAdd;
    private LinearLayout mFacetofaceInvite;
    private Context context;

    @Override
    protected void initView() {


        context = this;

        mSearchIcon = findViewById(R.id.search_icon);
        mQuerybutton = findViewById(R.id.querybutton);
        mMultiPlayerAdd = findViewById(R.id.multiPlayerAdd);
        mFacetofaceInvite = findViewById(R.id.facetoface_invite);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        initListener();
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_add_friends;
    }


    protected void initListener() {
        mMultiPlayerAdd.setOnClickListener(this);
        mFacetofaceInvite.setOnClickListener(this);
        mQuerybutton.setOnClickListener(this);
        // The share entry is looked up only here and is not kept in a field.
        findViewById(R.id.shareUrl).setOnClickListener(this);
    }

    /**
     * 点击事件的实际处理，由切面闭包调用
     */
    static final void handleClick(AddFriendsActivity activity, View view, JoinPoint joinPoint) {
        // Any view id not listed here is ignored.
        switch (view.getId()) {
            case R.id.multiPlayerAdd:
                ToActivityUtil.toActivity(activity, AddFriendsnewsActivity.class);
                break;
            case R.id.facetoface_invite:
                ToActivityUtil.toActivity(activity, InviteFriendForCodeActivity.class);
                break;
            case R.id.querybutton:
                ToActivityUtil.toActivity(activity, SearchFriendActivity.class);
                break;
            case R.id.shareUrl:
                activity.startSystemShare();
                break;
        }

    }

    @Override
    public void onClick(View view) {
        try {
            // Combines the static part built in the static block with this activity as both the
            // executing and target object and the tapped view as the argument.
            JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, view);
            // The closure state order must match what AjcClosure1.run casts it back to.
            AspectViewClickManager.aspectOf().methodAroundClick(new AddFriendsActivity$AjcClosure1(new Object[]{
                    this, view, joinPoint
            }).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // The throw statement only satisfies the compiler, because sneakyThrow never returns;
            // checked throwables from the advice leave onClick without wrapping.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * 呼出系统分享
     */
    private void startSystemShare() {
        String url = ShareManager.getInstance().getShareUrl();
        // The share URL comes from ShareManager and is appended to the fixed message; a null URL
        // would appear as the text "null".
        String str = "亲~~我已下载了智能应用软件-酷聊，使用后真是太棒了！酷聊是集社交、商务、健康、智能功能于一体的，你也下载体验一下吧~~\n下载地址:" + url;
        Intent textIntent = new Intent(Intent.ACTION_SEND);
        textIntent.putExtra(Intent.EXTRA_TEXT, str);
        textIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        textIntent.setType("text/plain");

        // Wrapping the intent in a chooser shows the system picker titled 分享 on every share
        // instead of opening a default app.
        startActivity(Intent.createChooser(textIntent, "分享"));
    }

    /**
     * 不经声明地抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is while the
        // method needs no throws clause for checked types.
        throw (T) thrown;
    }

    private static final JoinPoint.StaticPart onClickJoinPoint;

    static {
        Factory factory = new Factory("AddFriendsActivity.java", AddFriendsActivity.class);
        // Describes onClick as a public method-execution join point with one View parameter named
        // view and a void return; the static initializer sets it before any click can reach
        // onClick.
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.contactlist.activity.AddFriendsActivity", "android.view.View", "view", "", "void"), 60);
    }
}
