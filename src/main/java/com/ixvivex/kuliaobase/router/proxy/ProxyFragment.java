/*
 * A headless fragment that launches one activity for its host and hands the result back through
 * RequestCallBack. KIMRouter fills its public fields through the setters and then adds it.
 * onCreate starts either the stored Intent or, when a path is set, an Intent built from the
 * resolved ARouter route. The fragment removes itself in three cases: when it has no callback,
 * when the route is not an activity, or after any result arrives.
 */
package com.ixvivex.kuliaobase.router.proxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.router.callback.RequestCallBack;

/**
 * 描述：通用代理 fragment 为跳转和回调业务分离
 */

public class ProxyFragment extends Fragment {

    public static ProxyFragment getInstance() {
        return new ProxyFragment();
    }

    public Intent intent;

    /**
     * The default of -1 requests no result, as with startActivity.
     */
    public int requestCode = -1;

    public String path;

    public Bundle bundle;

    public Bundle option;

    public RequestCallBack callBack;

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setCallBack(RequestCallBack callBack) {
        this.callBack = callBack;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setOption(Bundle option) {
        this.option = option;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (intent == null) {
            // 重建后字段与回调均已丢失，直接销毁自己（无状态可存时 savedInstanceState 也为 null）
            killSelf();
            return;
        }
        // A null or empty path selects the plain Intent, which is how KIMRouter's Intent-only
        // overloads arrive here.
        if (path == null || path.isEmpty()) {
            startActivityForResult(intent, requestCode, option);
        } else {
            routerStart();
        }
        if (callBack == null) {
            // 没有回调时无需等待结果，立即销毁自己
            killSelf();
        }
    }

    private void routerStart() {

        // The route is resolved here instead of calling navigation(), so this fragment starts the
        // Intent itself and the result comes back to its own onActivityResult.
        Postcard postcard = ARouter.getInstance().build(path);
        LogisticsCenter.completion(postcard);
        if (postcard.getType() == RouteType.ACTIVITY) {
            Intent intent = new Intent(requireActivity(), postcard.getDestination());
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            int flags = postcard.getFlags();
            // -1 means the route set no flags, so the new Intent keeps its defaults.
            if (-1 != flags) {
                intent.setFlags(flags);
            }
            String action = postcard.getAction();
            if (action != null && !action.isEmpty()) {
                intent.setAction(action);
            }
            startActivityForResult(intent, requestCode, option);
        } else {
            LogManager.e("确定跳转目标是一个页面？" + postcard.getDestination().getName());
            // When callBack is null, onCreate removes the fragment right after this returns, so
            // removing it only here avoids a second remove.
            if (callBack != null) {
                killSelf();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for another request code, a cancel, or a null callback are dropped, but the
        // fragment is removed in every case. Example: with requestCode 7 and RESULT_CANCELED, next
        // is not called.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK && callBack != null) {
            callBack.next(data);
        }
        killSelf();
    }

    private void killSelf() {
        // requireActivity requires the fragment to still be attached to its host when this runs.
        FragmentManager manager = requireActivity().getSupportFragmentManager();
        if (manager == null) {
            return;
        }
        manager.beginTransaction()
                .remove(this)
                .commitAllowingStateLoss();
    }

}
