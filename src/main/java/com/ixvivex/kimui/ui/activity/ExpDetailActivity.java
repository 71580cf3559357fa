/*
 * Shows one expression image on its own screen and closes on a touch. The static start method
 * packs the source type, image URL and id into the intent, and onCreate reads them back. onResume
 * then loads the image once through the ImuiImage proxy, which must already be set.
 */
package com.ixvivex.kimui.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixvivex.kimui.R;
import com.ixvivex.kimui.proxy.ImuiImage;

public class ExpDetailActivity extends AppCompatActivity {
    private boolean firstEnter = true;

    private String sourceType, imageUrl, expressionId;

    /**
     * The placeholder and error images both use the default expression drawable, and with
     * DiskCacheStrategy.NONE Glide writes nothing to disk for these loads.
     */
    private RequestOptions expOptions = new RequestOptions()
            .placeholder(R.drawable.default_expression)
            .error(R.drawable.default_expression)
            .diskCacheStrategy(DiskCacheStrategy.NONE);
    ImageView ivPic;


    public static void start(Context context, String sourceType, String imageUrl,String expressionId) {
        Intent intent = new Intent(context, ExpDetailActivity.class);
        intent.putExtra("sourceType", sourceType);
        intent.putExtra("imageUrl", imageUrl);
        // The id is stored under the key expressionPackageId, and onCreate reads it back with that
        // same key.
        intent.putExtra("expressionPackageId",expressionId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exp_detail);
        ivPic = findViewById(R.id.ivPic);
        sourceType = getIntent().getStringExtra("sourceType");
        imageUrl = getIntent().getStringExtra("imageUrl");
        expressionId = getIntent().getStringExtra("expressionPackageId");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag makes the load run only on the first resume, so returning from another screen
        // does not reload the image.
        if (!firstEnter) {
            return;
        }
        firstEnter = false;

        ImuiImage.getProxy().loadExp(imageUrl, sourceType, ivPic, expOptions, new ImuiImage.ImageLoadCallback() {
            @Override
            public void error(String imageUrl) {
                ivPic.setImageResource(R.drawable.default_expression);
            }

            @Override
            public void expire(String imageUrl) {
                ivPic.setImageResource(R.drawable.default_expression);
            }
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lift closes the screen; down and move events go to the default handling.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
