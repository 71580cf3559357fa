/*
 * Static factory for a centered DialogPlus progress dialog, with the building step behind a
 * replaceable Proxy. create() uses the proxy set through setProxy if there is one. Otherwise it
 * uses the built-in proxy, which wraps the dialog_progressing layout over a transparent overlay.
 */
package com.ixvivex.kuliaobase.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;

import com.google.common.base.Preconditions;
import com.ixvivex.kuliaobase.R;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

/**
 * Progress dialog
 */
public class ProgressDialog {

    private static final Proxy PROXY = new Proxy() {
        @Override
        public DialogPlus create(@NonNull final Context context, final boolean cancelable) {
            // Guava's checkNotNull throws NullPointerException for a null context. Only this
            // default proxy makes that check.
            Preconditions.checkNotNull(context);
            return DialogPlus.newDialog(context)
                    .setGravity(Gravity.CENTER)
                    .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setCancelable(cancelable)
                    .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setContentHolder(new ViewHolder(R.layout.dialog_progressing))
                    .setOverlayBackgroundResource(android.R.color.transparent)
                    .create();
        }
    };

    private static Proxy sProxy;

    public static DialogPlus create(@NonNull final Context context, final boolean cancelable) {
        return getProxy()
                .create(context, cancelable);
    }

    private static Proxy getProxy() {
        return sProxy != null ? sProxy : PROXY;
    }

    /**
     * The override is static and shared by all callers; passing null restores the built-in proxy.
     */
    public static void setProxy(Proxy proxy) {
        sProxy = proxy;
    }

    public interface Proxy {
        DialogPlus create(@NonNull final Context context, final boolean cancelable);
    }
}
