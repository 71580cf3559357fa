/*
 * Full-screen notice at route /user/compat/forbid that shows a message from the launch Intent and
 * closes when its button is pressed. Every finish logs the user out through tokenInvalidLogout
 * unless the screen was opened with isLoginUI set, and the back key cannot dismiss it.
 */
package com.ixvivex.kl.module.user.compat.forbid.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixvivex.kl.main.KlApplication;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.router.KIMRouter;

@Route(path = "/user/compat/forbid")
public class ForbidActivity extends AppCompatActivity {

    @Autowired
    protected String message;

    @Autowired
    protected boolean isLoginUI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_user_forbid);
        // Must run before setText, since it fills message and isLoginUI from the Intent.
        KIMRouter.inject(this);
        ((TextView) findViewById(com.ixvivex.kimui.R.id.tv_content)).setText(message);
        findViewById(R.id.btn_know).setOnClickListener(new ForbidActivity$1(this));
    }

    @Override
    public void finish() {
        // This runs on every finish, including the button's, so a false or missing isLoginUI
        // always triggers the logout first.
        if (!isLoginUI) {
            KlApplication.getInstance().tokenInvalidLogout();
        }
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for the back key, consuming it so back does not close the screen. Other
        // keys return false without reaching the superclass handler.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
