package com.ixvivex.kimui.widget.span;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * Clickable text in the given colour, without underline. Subclasses supply onClick.
 */
public abstract class ColorWithClickableSpan extends ClickableSpan {

    private final int color;

    public ColorWithClickableSpan(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
