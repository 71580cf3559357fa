/*
 * A text view that gives ClickableSpans a pressed look. Each touch is mapped to a character
 * offset. When a clickable span covers that offset, ACTION_DOWN lays a gray background over the
 * span and records its range. ACTION_UP or ACTION_CANCEL then lays a transparent background over
 * the same range. Touches away from any clickable span clear a recorded range and the text
 * selection, and return false.
 */
package com.ixvivex.kl.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TextViewSpan extends AppCompatTextView {

    private Context mContext;
    /**
     * -1 means no range is recorded. Otherwise mStart and mEnd hold the bounds of the span pressed
     * on the last ACTION_DOWN.
     */
    private int mStart = -1;
    private int mEnd = -1;

    public TextViewSpan(Context context) {
        super(context);
        mContext = context;
    }

    public TextViewSpan(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The base handling runs first on every event. Its result is returned only when the text
        // is empty or not Spannable.
        boolean result = super.onTouchEvent(event);
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        // 减去totalPaddingTop是为了让它获得点击文本的真实坐标，而不是整个具有内边距的容器布局的坐标
        x -= getTotalPaddingLeft();
        y -= getTotalPaddingTop();

        // Adding the scroll offset turns view coordinates into layout coordinates when the text is
        // scrolled.
        x += getScrollX();
        y += getScrollY();

        Layout layout = getLayout();
        int line = layout.getLineForVertical(y);
        // Despite its name, this is the character offset nearest x on the touched line, and it is
        // the point used for the span lookup.
        int startOfCurrentLine = layout.getOffsetForHorizontal(line, x);
        CharSequence spanned = getText();
        if (TextUtils.isEmpty(spanned) || !(spanned instanceof Spannable)) {
            return result;
        }
        Spannable spannable = (Spannable) spanned;
        ClickableSpan[] spans = spannable.getSpans(startOfCurrentLine, startOfCurrentLine, ClickableSpan.class);
        if (spans.length != 0) {
            if (action == MotionEvent.ACTION_DOWN) {
                mStart = spannable.getSpanStart(spans[0]);
                mEnd = spannable.getSpanEnd(spans[0]);
                if ((mStart >= 0 && mEnd >= mStart)) {
                    BackgroundColorSpan span = new BackgroundColorSpan(Color.GRAY);
                    // A new span is added on each press. Release does not remove it but lays a
                    // transparent span over the same range.
                    spannable.setSpan(span, mStart, mEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (mStart >= 0 && mEnd >= mStart) {
                    BackgroundColorSpan bgSpan = new BackgroundColorSpan(Color.TRANSPARENT);
                    spannable.setSpan(bgSpan, mStart, mEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The reset means a later release or a touch outside the span does not cover
                    // the range again.
                    mStart = mEnd = -1;
                }
            }
            // Every event over a clickable span is reported as handled, including moves.
            return true;
        } else {
            if (mStart >= 0 && mEnd >= mStart) {
                spannable.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), mStart, mEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mStart = mEnd = -1;
            }
            Selection.removeSelection(spannable);
        }
        return false;
    }

    @Override
    public boolean hasFocusable() {
        return false;
    }

}
