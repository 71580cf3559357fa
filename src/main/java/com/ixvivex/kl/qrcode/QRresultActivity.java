/*
 * Shows a scanned string that is neither a user code nor a group code. start passes the text as
 * the "content" extra, onCreate reads it, and initView displays it. The title bar's back view
 * closes the page through BackClickListener.
 */
package com.ixvivex.kl.qrcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.view.titlebar.CommonTitleBar;

public class QRresultActivity extends AppCompatActivity {

    private CommonTitleBar titleBar;
    private TextView        mTvresult;

    /**
     * Replaced in onCreate by the extra, which is null if the starter did not set it.
     */
    private String content = "";

    public static void start(Context context, String content) {
        Intent intent = new Intent(context, QRresultActivity.class);
        intent.putExtra("content", content);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrresult);
        content = getIntent().getStringExtra("content");
        initView();
    }

    private void initView() {
        mTvresult = findViewById(R.id.tvresult);
        titleBar = (CommonTitleBar)findViewById(R.id.qrCodeToolBar);
        // The listener holds this activity and calls finish on it.
        titleBar.getBackView().setOnClickListener(new BackClickListener(QRresultActivity.this));
        mTvresult.setText(content);
    }
}
