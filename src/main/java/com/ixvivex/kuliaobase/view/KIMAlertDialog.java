/*
 * Wraps the support AlertDialog in a fixed app theme and adds a fluent Builder. Each Builder
 * setter configures one dialog instance straight away instead of collecting settings until the
 * end. Button overloads without a text argument use the platform's ok or cancel strings. create()
 * hands back that same configured dialog.
 */
package com.ixvivex.kuliaobase.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;

import com.ixvivex.kuliaobase.R;

public class KIMAlertDialog extends AlertDialog {

    /**
     * Always applies the AppCommonAlertDialog style, so dialogs built through this constructor
     * cannot take another theme.
     */
    protected KIMAlertDialog(@NonNull Context context) {
        super(context, R.style.AppCommonAlertDialog);
    }

    public final static class Builder {
        private Context context;
        /**
         * Created in the Builder constructor and changed directly by every setter. Calling
         * create() twice returns the same dialog, and setters called after create() still change
         * it.
         */
        private KIMAlertDialog alertDialog;

        public Builder(@NonNull Context context) {
            this.context = context;
            alertDialog = new KIMAlertDialog(context);
        }

        public KIMAlertDialog.Builder setMessage(CharSequence message) {
            alertDialog.setMessage(message);
            return this;
        }

        public KIMAlertDialog.Builder setMessage(@StringRes int message) {
            alertDialog.setMessage(context.getResources().getString(message));
            return this;
        }

        public KIMAlertDialog.Builder setTitle(CharSequence title) {
            alertDialog.setTitle(title);
            return this;
        }

        /**
         * Passes the resource id straight to the dialog, which resolves it. The message overload
         * instead looks the string up through the context first.
         */
        public KIMAlertDialog.Builder setTitle(@StringRes int title) {
            alertDialog.setTitle(title);
            return this;
        }

        /**
         * Labels the positive button with the platform's localized ok string. Calling again for
         * the same button replaces the label and listener.
         */
        public KIMAlertDialog.Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(android.R.string.ok), listener);
            return this;
        }

        public KIMAlertDialog.Builder setPositiveButton(@StringRes int text, DialogInterface.OnClickListener listener) {
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(text), listener);
            return this;
        }

        public KIMAlertDialog.Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(android.R.string.cancel), listener);
            return this;
        }

        public KIMAlertDialog.Builder setNegativeButton(@StringRes int text, DialogInterface.OnClickListener listener) {
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(text), listener);
            return this;
        }

        public KIMAlertDialog.Builder setNeutralButton(@StringRes int text, DialogInterface.OnClickListener listener) {
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getResources().getString(text), listener);
            return this;
        }

        public KIMAlertDialog.Builder setCancelable(boolean cancelable) {
            alertDialog.setCancelable(cancelable);
            return this;
        }

        public KIMAlertDialog create() {
            return alertDialog;
        }
    }

}
