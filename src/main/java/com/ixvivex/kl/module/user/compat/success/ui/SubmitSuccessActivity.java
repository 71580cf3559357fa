/*
 * Confirmation screen that shows a fixed layout. When the user leaves by back press or through
 * back(View), it returns its own launch intent as an OK result.
 */
package com.ixvivex.kl.module.user.compat.success.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixvivex.ixvivex.R;

@Route(path = "/user/compat/submitSuccess")
public class SubmitSuccessActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_submit_success_user_compat);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        setResult(RESULT_OK, getIntent());
        super.onBackPressed();
    }

    public void back(View view) {
        onBackPressed();
    }
}
