/*
 * Progress dialog with a custom layout holding a text line and an animated GIF. The message is
 * kept in a field so it can be set before the views exist. onCreate inflates the layout and
 * applies the message. Each show restarts the GIF through KGlideHelper.
 */
package com.ixvivex.kuliaobase.view;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivex.kuliaobase.R;
import com.ixvivex.kuliaobase.utils.KGlideHelper;

/**
 * 圆圈 加载框
 */
public class LoadProgressDialog extends android.app.ProgressDialog {
    private Context context;
    private TextView mLoadingTv;
    private ImageView dialog_load;
    private String lodaingContent;

    public LoadProgressDialog(Context context, String content) {
        super(context, R.style.LoadProgressDialogStyle);
        this.context = context;
        this.lodaingContent = content;
        // 点击阴影区域，取消显示
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initData() {
        mLoadingTv.setText(lodaingContent);
    }

    /**
     * Before onCreate the text view is still null, so only the field changes and initData applies
     * it later.
     */
    public void setContent(String content) {
        this.lodaingContent = content;
        if(null != mLoadingTv){
            mLoadingTv.setText(content);
        }
    }

    private void initView() {
        setContentView(R.layout.dialog_loadprogress);
        mLoadingTv = findViewById(R.id.loadingTv);
        dialog_load = findViewById(R.id.dialog_load);
    }

    /**
     * 显示圆圈动画
     */
    @Override
    public void show() {
        // Returning early on a visible dialog keeps a second show from reloading the GIF.
        if (isShowing())
            return;
        super.show();
        restartGif();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        pauseGif();

    }

    /**
     * 重起加载动画
     */
    private void restartGif() {
        // super.show runs onCreate on the first show, so the view normally exists by the time this
        // is called.
        if(null == dialog_load)
            return;
        KGlideHelper.with().asGif().load(R.drawable.dialog_load).into(dialog_load);

    }

    private void pauseGif() {

    }

}
