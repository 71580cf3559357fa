package com.ixvivex.kuliaobase.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixvivex.kuliaobase.R;
import com.ixvivex.kuliaobase.view.LoadProgressDialog;

/**
 * 描述: 显示等待提示框
 * 包名: com.ixvivex.kuliaobase.utils
 */

public class LoadDialogUtils {
    /**
     * One dialog shared by every caller. It keeps the context, text and cancel flag of the call
     * that created it.
     */
    private static LoadProgressDialog loadProgressDialog;

    public static void showNetProgressDialog(Context context, boolean show) {
        showNetProgressDialog(context, show, true, context.getString(R.string.loading));
    }

    public static void showNetProgressDialog(Context context, boolean show, boolean cancelAble, String content) {
        if (show) {
            // A show creates the dialog unless one is already showing. Calls made while it shows
            // reuse it and ignore their own context, text and cancel flag.
            if (loadProgressDialog == null || !loadProgressDialog.isShowing()) {
                loadProgressDialog = new LoadProgressDialog(context, content);
                loadProgressDialog.setCanceledOnTouchOutside(cancelAble);
            }
            loadProgressDialog.show();
        } else {
            // Hiding drops the instance, so a later show creates a new one.
            if (loadProgressDialog != null && loadProgressDialog.isShowing()) {
                loadProgressDialog.dismiss();
            }
            loadProgressDialog = null;
        }
    }

    /**
     * Returns a new dialog on each call; the caller owns showing and dismissing it.
     */
    public static LoadProgressDialog netProgressDialog(@NonNull Context context, boolean cancelAble) {
        LoadProgressDialog dialog = new LoadProgressDialog(context, context.getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(cancelAble);
        return dialog;
    }

    public static LoadProgressDialog netProgressDialog(@NonNull Context context, boolean cancelAble, @NonNull String content) {
        LoadProgressDialog dialog = new LoadProgressDialog(context, content);
        dialog.setCanceledOnTouchOutside(cancelAble);
        return dialog;
    }
}
