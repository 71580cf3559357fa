package com.ixvivex.kl;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kl.main.activity.MainActivity;
import com.ixvivex.kl.registered.LoginActivity;
import com.ixvivex.kuliaobase.user.UserDefault;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import ixvivex.com.kimsdk.manager.KimInnerClient;
import stubs.server.ImServer;
import stubs.server.Store;
import stubs.server.StubServers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared start of the tests: the stand-in servers on loopback (fresh state for each test), the
 * permissions granted, and the steps every job begins with (log in through LoginActivity).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;

    @Before
    public void startServers() throws Exception {
        StubServers.start();
        Store.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.READ_PHONE_STATE);
        // the host's network: Wi-Fi, connected, with the type names the call SDK reads
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        for (NetworkInfo n : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(n, "mTypeName", n.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        // the device plays sounds (notification tone, voice messages): every media source lasts a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The process ends between tests: the user kept in memory goes with it. */
    @After
    public void endProcess() {
        UserDefault.clearMemory();
    }

    /** Runs the main looper until the condition holds (other threads work meanwhile). */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public static void waitFor(BooleanSupplier condition) {
        assertTrue("timed out", waitFor(condition, 10000));
    }

    /** Lets pending work run for a while. */
    public static void settle(long millis) {
        waitFor(() -> false, millis);
    }

    /** A new account on the stand-in server. */
    public static Store.Account account(String mobileNo, String password, String nickName) {
        synchronized (Store.class) {
            return Store.get().addAccount(mobileNo, password, nickName);
        }
    }

    /** After a logout, a user logs in again only once the last session's IM link (of {@code last}) has closed, on both ends. */
    public static void linkDown(Store.Account last) {
        KimInnerClient im = KimInnerClient.getmInstance();
        waitFor(() -> !im.isForbidConnect() || (!ImServer.isOnline(last.actId) && im.getConnectState() != 0), 10000);
        settle(300);
    }

    /** Logs in through LoginActivity as a user would and returns the main screen it opens. */
    public MainActivity login(Store.Account user, String password) {
        linkDown(user);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(user.mobileNo);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        Intent[] next = new Intent[1];
        ShadowToast.reset();
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> (next[0] = nextIntent(login, 0)) != null || ShadowToast.shownToastCount() > 0, 30000);
        assertTrue("log-in ended with: " + ShadowToast.getTextOfLatestToast(), next[0] != null && MainActivity.class.getName().equals(next[0].getComponent().getClassName()));
        return start(MainActivity.class, next[0]);
    }

    /** Whether each view lies wholly inside its window's visible bounds, as a user sees it. */
    public static boolean wholly(View... views) {
        for (View v : views) {
            Rect r = new Rect();
            if (!v.getGlobalVisibleRect(r) || r.width() != v.getWidth() || r.height() != v.getHeight()) return false;
        }
        return true;
    }

    /** Starts the activity that an intent names, as the system would. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        settle(200);
        return c.get();
    }

    /** The next activity the given one started, created and shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = nextIntent(from, 20000);
        assertTrue(String.valueOf(intent), intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return start(type, intent);
    }

    /** The next activity intent with a component (permission requests skipped), or null. */
    public static Intent nextIntent(Activity from, long millis) {
        Intent[] intent = new Intent[1];
        waitFor(() -> {
            while ((intent[0] = shadowOf(from).getNextStartedActivity()) != null) {
                if (intent[0].getComponent() != null) return true;
            }
            return false;
        }, millis);
        return intent[0];
    }

    /** Writes what the activity shows to target/screens/<name>.png (for looking at it). */
    public static void screenshot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception ignored) {
        }
    }
}
