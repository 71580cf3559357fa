package com.ixvivex.kimui.widget.altv;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvivex.kimui.R;

/**
 * Text of a chat bubble. The tag R.id.tvText is true once a long click was handled (the adapter
 * sets it); the release that ends that press then opens no link. A tap outside the links is
 * passed to the parent bubble as its click.
 */
public class AutoLinkTextView extends AppCompatTextView {

    public AutoLinkTextView(Context context) {
        super(context);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            setTag(R.id.tvText, false);
        } else if (action == MotionEvent.ACTION_UP) {
            if (Boolean.TRUE.equals(getTag(R.id.tvText))) {
                setTag(R.id.tvText, false);
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
            if (!isOnLink(event) && getParent() instanceof View) {
                super.onTouchEvent(event);
                ((View) getParent()).performClick();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Without a long-click listener of its own, a long press goes to the bubble.
     */
    @Override
    public boolean performLongClick() {
        if (super.performLongClick()) {
            return true;
        }
        if (getParent() instanceof View && ((View) getParent()).performLongClick()) {
            setTag(R.id.tvText, true);
            return true;
        }
        return false;
    }

    private boolean isOnLink(MotionEvent event) {
        Layout layout = getLayout();
        if (layout == null || !(getText() instanceof Spanned)) {
            return false;
        }
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        return ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class).length > 0;
    }
}
