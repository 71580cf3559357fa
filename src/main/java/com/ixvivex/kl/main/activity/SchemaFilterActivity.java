/*
 * Turns a link opened from outside the app into an internal route start and then closes itself
 * without showing anything. A link with an empty or bare path only contributes its actNo query
 * value, which is saved through ShareManager before the splash route is opened with an empty
 * bundle. A link with a real path copies its query parameters into a bundle and adds the path as
 * jump_path. It then starts that path directly when other activities are already open; otherwise
 * it starts the splash route, which reads jump_path later.
 */
package com.ixvivex.kl.main.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.ixvivex.kl.utils.ShareManager;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.router.KIMRouter;
import com.ixvivex.kuliaobase.utils.AppUtils;

/**
 * 用于处理长链接跳转
 *
 */
public class SchemaFilterActivity extends AppCompatActivity {
    private static final String PATH_SPLASH_ACTIVITY = "/app/splash";
    private static final String KYE_SHARED_ACTNO = "actNo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置背景，以防默认出现空白页面
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getData();
        // A launch intent without data has nothing to route, so the activity closes without
        // starting anything.
        if (uri == null) {
            finish();
            return;
        }

        Bundle bundle = new Bundle();
        // Stays empty in the query-only branch, which sends control to the splash branch below.
        String path = "";
        // The invite link (ShareManager.getShareUrl) has the bare path "/", which names no page.
        if (uri.getPath() == null || uri.getPath().isEmpty() || uri.getPath().equals("/")) {
            dispatcherQuery(uri);
        } else {
            // For a repeated key, getQueryParameter returns only the first value; e.g.
            // "/user/info?id=7" gives {id: "7", jump_path: "/user/info"}.
            for (String key : uri.getQueryParameterNames()) {
                bundle.putString(key, uri.getQueryParameter(key));
            }
            path = uri.getPath();
            bundle.putString("jump_path", path);
        }

        LogManager.d(uri.toString());

        // 解决跳页面的时候, 已经打开app的时候出现启动页问题(需要单独跳转过去, 而不是根据页面启动)
        if (path != null && !path.isEmpty()) {
            // With one activity or fewer on the stack, the splash route runs first; it forwards
            // jump_path and the same bundle after opening MainActivity.
            if (AppUtils.getStackSize() <= 1) {
                KIMRouter.start(PATH_SPLASH_ACTIVITY, bundle);
            } else {
                KIMRouter.start(path, bundle);
            }
        } else {
            KIMRouter.start(PATH_SPLASH_ACTIVITY, bundle);
        }

        finish();
    }

    private void dispatcherQuery(@NonNull Uri uri)
    {
        String actNo = uri.getQueryParameter(KYE_SHARED_ACTNO);
        if (actNo == null || actNo.isEmpty()) return;

        dispatcherShare(actNo);
    }

    /**
     * Checks again because the parameter is nullable; an empty actNo is never saved.
     */
    private void dispatcherShare(@Nullable String actNo)
    {
        if (actNo == null || actNo.isEmpty()) return;
        ShareManager.getInstance().saveSharedActNo(actNo);
    }
}
