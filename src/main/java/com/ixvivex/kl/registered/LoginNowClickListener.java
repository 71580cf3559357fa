/*
 * Opens login for the account number held by RegisterSucceedActivity, reading it only when the
 * link is tapped.
 */
package com.ixvivex.kl.registered;

import android.view.View;

class LoginNowClickListener implements View.OnClickListener {

    final RegisterSucceedActivity registerActivity;

    LoginNowClickListener(RegisterSucceedActivity act) {
        registerActivity = act;
    }

    @Override
    public void onClick(View view) {
        LoginActivity.start(registerActivity,registerActivity.actNo);
    }
}
