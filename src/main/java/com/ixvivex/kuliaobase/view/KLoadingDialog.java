/*
 * Loading dialog with a GIF animation loaded by Glide, themed with XTipDialog by default. The
 * Builder inflates the layout and starts the GIF load when the dialog is created. The window is
 * stretched to fill the screen when the dialog's onCreate runs.
 */
package com.ixvivex.kuliaobase.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixvivex.kuliaobase.R;

public class KLoadingDialog extends Dialog {

    public KLoadingDialog(Context context) {
        this(context, R.style.XTipDialog);
    }

    public KLoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialogWidth();
    }

    /**
     * Skipped when getWindow returns null.
     */
    private void initDialogWidth() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    public static class Builder {
        private Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public KLoadingDialog create() {
            return create(true);
        }

        /**
         * The flag goes straight to setCancelable: true lets the back key dismiss the dialog, and
         * false blocks it. Touching outside never dismisses it, because the constructor turns that
         * off.
         */
        public KLoadingDialog create(boolean isFirstShowing) {
            KLoadingDialog dialogLoading = new KLoadingDialog(mContext);
            dialogLoading.setCancelable(isFirstShowing);
            dialogLoading.setContentView(R.layout.k_loading_dialog);
            ImageView imgLoading = dialogLoading.findViewById(R.id.imgLoading);
            Glide.with(mContext).asGif().load(R.drawable.dialog_load).into(imgLoading);
            return dialogLoading;
        }
    }
}
