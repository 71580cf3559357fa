package com.ixvivex.kl.main;

import com.ixvivex.kl.AppTestBase;
import com.ixvivex.kl.main.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.Store;

import static org.junit.Assert.assertNotNull;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginFlowTest extends AppTestBase {

    /** S5: password login stores the user, logs the SDKs in and opens the main screen. */
    @Test
    public void s5_loginOpensMain() {
        Store.Account user = account("13800000001", "secret123", "Alice");
        MainActivity main = login(user, "secret123");
        assertNotNull(main);
        screenshot(main, "s5_main");
    }
}
