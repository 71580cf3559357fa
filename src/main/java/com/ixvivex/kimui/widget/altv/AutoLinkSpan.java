package com.ixvivex.kimui.widget.altv;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ixvivex.kuliaobase.toast.ToastManager;

/**
 * A detected link (web, mail or phone URL with its scheme) in a chat bubble: link colour, no
 * underline; a tap opens it in the app that handles the URL.
 */
public class AutoLinkSpan extends ClickableSpan {

    private final String url;

    public AutoLinkSpan(String url) {
        this.url = url;
    }

    @Override
    public void onClick(@NonNull View widget) {
        try {
            widget.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            ToastManager.getInstance().shortToast("没有可以打开此链接的应用");
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
