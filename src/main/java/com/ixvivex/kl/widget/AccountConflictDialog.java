/*
 * Shows a single modal dialog telling the user the account was signed in elsewhere, on whichever
 * activity is on top, and calls KimClient's outConnectLogin after each show. The static dialog
 * reference and kick time are shared by show(), isShowing() and the click listener. The listener's
 * two buttons clear that reference and open the login screen, one of them in change-password mode.
 * A repeated show() while the dialog is still open keeps the first kick time, so the displayed
 * time stays the same.
 */
package com.ixvivex.kl.widget;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;
import com.allefen.kimsdk.kimchat.KimClient;
import com.ixvivex.kl.registered.LoginActivity;
import com.ixvivex.kl.utils.ResUtils;
import com.ixvivex.kl.utils.StringUtils;
import com.ixvivex.ixvivex.R;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 功能描述：账户冲突Dialog
 */
public final class AccountConflictDialog {

    /**
     * The one dialog instance, or null once a button has been tapped; isShowing() and the reuse
     * check in show() both read it.
     */
    private static DialogPlus dialogPlus;

    /**
     * Time of the first kick in the current dialog's lifetime, in epoch milliseconds; it is reset
     * only when no dialog is held or it is still 0.
     */
    private static long kickedTime;

    /**
     * Handles both buttons: each dismisses the dialog and clears the static reference, then starts
     * LoginActivity from the application context.
     */
    static class ConflictDialogListener implements OnClickListener {
        public ConflictDialogListener() { }

        @Override
        public void onClick(DialogPlus dialog, View view) {
            switch (view.getId()) {
                case R.id.tv_account_conflict_alert:
                    dialog.dismiss();
                    // Clearing the reference lets the next show() record a new kick time and build
                    // a new dialog.
                    if (dialogPlus != null) {
                        dialogPlus = null;
                    }

                    // The highlighted alert line is the tap target that opens login in
                    // change-password mode.
                    LoginActivity.startAndChangePassword(
                            Utils.getApp().getApplicationContext()
                    );
                    break;

                case R.id.tv_account_conflict_retry:
                    dialog.dismiss();
                    if (dialogPlus != null) {
                        dialogPlus = null;
                    }

                    // The retry button opens the plain login screen.
                    LoginActivity.start(Utils.getApp().getApplicationContext());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 显示.
     */
    public static void show() {
        Activity topActivity = ActivityUtils.getTopActivity();
        // Without a foreground activity there is nothing to attach the dialog to, so the call does
        // nothing.
        if (topActivity == null) {
            return;
        }

        // For example, a kick at 10:05 followed by another at 10:07 while the dialog is held still
        // shows 10:05.
        if (null == dialogPlus || kickedTime == 0) {
            kickedTime = System.currentTimeMillis();
        }

        View contentView = LayoutInflater.from(topActivity).inflate(R.layout.layout_account_conflict_dialog, null);
        // The content view is always re-inflated, but it is used only if a new dialog is created
        // below.
        setupConflictInfo(contentView, kickedTime);

        int margin = SizeUtils.dp2px(25);

        int padding = SizeUtils.dp2px(18);

        if (dialogPlus != null) {
            // Still up on this screen: kept, since DialogPlus adds no second dialog to one screen
            // and the old one leaves only after its dismiss animation.
            if (dialogPlus.isShowing() && dialogPlus.getHolderView().getContext() == topActivity) {
                KimClient.getInstance().outConnectLogin();
                return;
            }
            // A dialog held on a different or hidden screen is dismissed so that a new one can be
            // created on the current top activity.
            dialogPlus.dismiss();
        }

        // Not cancelable, so back or an outside tap cannot close it; only the two buttons can.
        dialogPlus = DialogPlus.newDialog(topActivity)
                .setGravity(Gravity.CENTER)
                .setCancelable(false)
                .setMargin(margin, 0, margin, 0)
                .setPadding(padding, padding, padding, padding)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentHolder(new ViewHolder(contentView))
                .setContentBackgroundResource(R.drawable.dialog_bg)
                .setOnClickListener(new ConflictDialogListener())
                .create();
        dialogPlus.show();

        // Called after the dialog is shown, on both the new-dialog path and the reuse path.
        KimClient.getInstance().outConnectLogin();

    }

    public static boolean isShowing() {
        // Reports whether a reference is held, not whether the dialog is actually visible; it
        // stays true until a button clears it.
        return null != dialogPlus;
    }

    private static void setupConflictInfo(View contentView, long time) {
        // Hour and minute only, in the device locale, for the kick-time text.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        TextView conflictInfo = contentView.findViewById(R.id.tv_account_conflict_info);
        String content = StringUtils.format(
                R.string.account_conflict_info,
                dateFormat.format(new Date(time))
        );
        conflictInfo.setText(content);

        String removeString = ResUtils.getString(R.string.account_conflict_change_password);
        String alertTextTemplate = StringUtils.format(
                R.string.account_conflict_alert,
                removeString
        );
        // The blue span covers the first occurrence of the change-password phrase inside the
        // formatted alert text; end is exclusive.
        int start = alertTextTemplate.indexOf(removeString);
        int end = start + removeString.length();

        SpannableStringBuilder alertText = new SpannableStringBuilder(alertTextTemplate);
        int colorBlue = Color.parseColor("#00BAFF");
        // SPAN_EXCLUSIVE_EXCLUSIVE stops text inserted at either edge from picking up the color.
        alertText.setSpan(new ForegroundColorSpan(colorBlue),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView alertInfo = contentView.findViewById(R.id.tv_account_conflict_alert);
        alertInfo.setText(alertText);
    }

}
