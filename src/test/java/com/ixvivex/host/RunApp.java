package com.ixvivex.host;

import android.app.Activity;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kl.AppTestBase;
import com.ixvivex.kl.main.activity.GuidePageActivity;
import com.ixvivex.kl.main.activity.MainActivity;
import com.ixvivex.kl.main.activity.SplashActivity;
import com.ixvivex.kl.registered.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.Store;

/**
 * The program's start under its host (run by ./run, not by the test suite): the stand-in servers,
 * then the launcher as a user meets it on a fresh start: guide, splash, login, main screen. Each screen reached is saved to target/screens/run_*.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends AppTestBase {

    @Test
    public void run() {
        Store.Account demo = account("13800000000", "123456", "演示用户");
        System.out.println("stand-in account: " + demo.mobileNo + " / 123456 (" + demo.actNo + ")");

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        GuidePageActivity guide = next(splash, GuidePageActivity.class);
        screenshot(guide, "run_1_guide");
        guide.findViewById(R.id.start_Button).performClick();
        SplashActivity again = next(guide, SplashActivity.class);
        screenshot(again, "run_2_splash");
        again.onRequestPermissionsResult(100, new String[0], new int[0]);
        LoginActivity login = nextAfter(again, LoginActivity.class);
        screenshot(login, "run_3_login");

        MainActivity main = login(demo, "123456");
        screenshot(main, "run_4_main");
        System.out.println("screens: " + System.getProperty("screens.dir", "target/screens"));
    }

    /** The next activity started, waiting out the splash delay. */
    private static <T extends Activity> T nextAfter(Activity from, Class<T> type) {
        return start(type, nextIntent(from, 8000));
    }
}
