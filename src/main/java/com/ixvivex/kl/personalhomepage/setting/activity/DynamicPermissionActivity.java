/*
 * Settings screen where the user picks one of three visibility levels, held in selectedType as 1
 * (everyone), 2 (friends) or 3 (only myself), and saved to preferences when the screen is left.
 * Taps never run the switch directly: onClick wraps the view in a JoinPoint and hands a
 * DynamicPermissionActivity$AjcClosure1 to AspectViewClickManager, whose around advice calls back
 * into onClick_aroundBody0. The friends choice is taken only after SetFriendsPermissionActivity
 * returns RESULT_OK to onActivityResult. onBackPressed is reached from both the system back key
 * and back(View), and it writes the choice.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.kl.utils.PreferenceUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.KLActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class DynamicPermissionActivity extends KLActivity implements View.OnClickListener{

    /**
     * Static description of onClick's execution, built once in the static initializer; every click
     * builds its JoinPoint from it.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private String currentUserId;
    private Context context;
    private ImageView mIvEveryone;
    private RelativeLayout mRlEveryone;
    private RelativeLayout mRlCoolchatFriends;
    private ImageView mIvOnlyMyselft;
    private RelativeLayout mRlOnlyMyself;
    /**
     * 0 means nothing was chosen on this visit, so leaving writes nothing; 1, 2 and 3 are the
     * values stored for everyone, friends and only myself.
     */
    private int selectedType = 0;//选择权限

    //接收好友互聊跳转请求
    private static int REQUEST_FRIENDS_PERMISSION = 0;

    static {
        // Runs at class load, before any instance exists, so ajc$tjp_0 is set before onClick can
        // read it.
        ajc$preClinit();
    }

    // Join point of onClick, handed to the click aspect
    private static void ajc$preClinit() {
        Factory factory = new Factory("DynamicPermissionActivity.java", DynamicPermissionActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.ixvivex.kl.personalhomepage.setting.activity.DynamicPermissionActivity",
                        "android.view.View", "v", "", "void"), 58);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, whose findViewById calls would otherwise find no
        // views.
        setContentView(R.layout.activity_dynamic_permission);
        context = this;
        initView();
        currentUserId = PreferenceUtils.getPrefString(this, PreferenceModel.USERID, "");
    }

    private void initView() {
        mIvEveryone = findViewById(R.id.iv_everyone);
        mRlEveryone = findViewById(R.id.rl_everyone);
        mRlCoolchatFriends = findViewById(R.id.rl_coolchat_friends);
        mIvOnlyMyselft = findViewById(R.id.iv_only_myselft);
        mRlOnlyMyself = findViewById(R.id.rl_only_myself);
        // All three rows share this activity as listener; onClick_aroundBody0 tells them apart by
        // view id.
        mRlEveryone.setOnClickListener(this);
        mRlOnlyMyself.setOnClickListener(this);
        mRlCoolchatFriends.setOnClickListener(this);
    }

    // Click body, run through the click aspect's around advice
    static final void onClick_aroundBody0(DynamicPermissionActivity activity, View v, JoinPoint point) {
        // Static, so the activity comes in as a parameter; an id other than the three rows falls
        // through with no change.
        switch (v.getId()) {
            //所有人
            case R.id.rl_everyone:
                activity.selectedType = 1;
                // Only one check icon shows at a time: choosing everyone shows its icon and hides
                // the only-myself one.
                activity.mIvEveryone.setVisibility(View.VISIBLE);
                activity.mIvOnlyMyselft.setVisibility(View.GONE);
                break;
            //酷聊好友
            case R.id.rl_coolchat_friends:
                // selectedType is not touched here; it becomes 2 only if the friends screen later
                // returns RESULT_OK to onActivityResult with request code 0.
                activity.startActivityForResult(new Intent(activity, SetFriendsPermissionActivity.class), REQUEST_FRIENDS_PERMISSION);
                break;
            //只有自己
            case R.id.rl_only_myself:
                activity.selectedType = 3;
                activity.mIvEveryone.setVisibility(View.GONE);
                activity.mIvOnlyMyselft.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Pairs the static part with this call's target and the argument v, so the advice can
            // see which view was clicked.
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            // Order matters: the closure's run casts state[0], state[1] and state[2] back to
            // activity, view and join point.
            Object[] state = {this, v, point};
            // The around advice decides whether the closure runs the click body; if it returns
            // without proceeding, the switch never runs.
            manager.methodAroundClick(new DynamicPermissionActivity$AjcClosure1(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Passes any Throwable from the advice out unchanged, checked ones included, since
            // onClick cannot declare them.
            throw rethrow$(throwable);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled friends screen leaves the earlier choice and icons as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 0 is the request code the friends row sends. Both icons are hidden to mark the
                // friends choice; for example, after everyone was chosen, selectedType goes from 1
                // to 2 and its check disappears.
                case 0:
                    selectedType = 2;
                    mIvEveryone.setVisibility(View.GONE);
                    mIvOnlyMyselft.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void back(View view) {
        // Routes the header back button through onBackPressed so the choice is saved on this path
        // too.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // A choice is kept under DYNAMIC_PERMITION_TYPE before the screen closes.
        if (selectedType != 0) {
            // Only the last choice counts: choosing everyone and then only myself stores 3.
            PreferenceUtils.setPrefInt(this, PreferenceModel.DYNAMIC_PERMITION_TYPE, selectedType);
        }
        super.onBackPressed();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The unchecked cast to T, which is inferred as RuntimeException at call sites, lets a
        // checked Throwable escape without wrapping; the method never returns normally.
        throw (T) thrown;
    }
}
