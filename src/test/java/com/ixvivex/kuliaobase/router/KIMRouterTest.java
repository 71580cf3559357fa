package com.ixvivex.kuliaobase.router;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.blankj.utilcode.util.Utils;
import com.ixvivex.kl.module.user.compat.success.ui.SubmitSuccessActivity;
import com.ixvivex.kuliaobase.app.KBaseApp;
import com.ixvivex.kuliaobase.user.UserDefault;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = KBaseApp.class)
public class KIMRouterTest {

    // KBaseApp sets up Utils and the stored user; a routed path opens its activity, an OK result
    // reaches the callback (and the proxy fragment goes), a cancelled one does not.
    @Test
    public void baseAppRoutesPathAndDeliversOkResultOnly() {
        assertSame(RuntimeEnvironment.getApplication(), Utils.getApp());
        UserDefault.setUserInfo("{}");
        assertEquals("{}", PreferenceManager.getDefaultSharedPreferences(Utils.getApp()).getString(UserDefault.USER_INFO, null));
        UserDefault.clearMemory();

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString("actNo", "10001");
        Intent[] result = new Intent[1];
        KIMRouter.start("/user/compat/submitSuccess", host, extras, 7, data -> result[0] = data);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult launch = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(SubmitSuccessActivity.class.getName(), launch.intent.getComponent().getClassName());
        SubmitSuccessActivity success = Robolectric.buildActivity(SubmitSuccessActivity.class, launch.intent).setup().get();
        success.onBackPressed();
        shadowOf(host).receiveResult(launch.intent, shadowOf(success).getResultCode(), shadowOf(success).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10001", result[0].getStringExtra("actNo"));
        assertNull(host.getSupportFragmentManager().findFragmentByTag("ProxyFragment"));

        result[0] = null;
        KIMRouter.start("/user/compat/submitSuccess", host, extras, 7, data -> result[0] = data);
        shadowOf(Looper.getMainLooper()).idle();
        launch = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).receiveResult(launch.intent, Activity.RESULT_CANCELED, new Intent());
        assertNull(result[0]);
    }

    // The host is recreated (rotation) while the proxy waits for a result: no crash, and the
    // rebuilt proxy, whose fields are gone, removes itself.
    @Test
    public void hostRecreatedWhileProxyWaits() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        KIMRouter.start("/user/compat/submitSuccess", host.get(), new Bundle(), 7, data -> { });
        shadowOf(Looper.getMainLooper()).idle();
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag("ProxyFragment"));
    }
}
