/*
 * Shows a small wrap-content popup holding one date label. init inflates the layout and styles the
 * label, and setLocation stores where to anchor the popup. Each setText call shows the popup if it
 * is hidden, then updates the label. The two-argument form can also schedule a dismissal two
 * seconds later on the shared Handler.
 */
package com.ixvivex.kl.widget.chatrecord;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivex.ixvivex.R;

public class ChatRecordPopView extends PopupWindow
{
    private View mParentView;
    private int mGravity;
    private int mXOffset;
    private int mYOffset;
    private TextView mTxtDate;
    /**
     * Created on the constructing thread, so the delayed dismiss runs on that thread's looper.
     */
    private Handler mHandler = new Handler();

    public ChatRecordPopView()
    {
    }

    /**
     * Must run before any setText call, because it creates the label that setText writes to;
     * textSize is applied in pixels, not sp.
     */
    public void init(Context context, Drawable background, float textSize, @ColorInt int color)
    {
        View view = LayoutInflater.from(context).inflate(
                R.layout.chat_record_popup_window, null);
        setContentView(view);
        if(background != null)
        {
            view.setBackground(background);
        }
        mTxtDate = view.findViewById(R.id.date);
        mTxtDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mTxtDate.setTextColor(color);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(false);
    }

    /**
     * Only stores the anchor, and it takes effect the next time setText shows a hidden popup; an
     * already showing popup does not move.
     */
    public void setLocation(View parentView, int gravity, int x, int y)
    {
        mParentView = parentView;
        mGravity = gravity;
        mXOffset = x;
        mYOffset = y;
    }

    public void setText(String date)
    {
        // Cancels any pending timed dismissal first, so setText(a, true) followed one second later
        // by setText(b, false) leaves b showing instead of closing it at the two-second mark.
        mHandler.removeCallbacks(mDismissThread);
        if(!isShowing())
        {
            showAtLocation(mParentView, mGravity, mXOffset, mYOffset);
        }
        mTxtDate.setText(date);
    }

    public void setText(String date, boolean dismisss)
    {
        setText(date);
        if(dismisss)
        {
            // Restarts the full 2000 ms countdown from this call, since setText has just cleared
            // any earlier one.
            mHandler.postDelayed(mDismissThread, 2000);
        }
    }

    private Runnable mDismissThread = new Runnable()
    {
        @Override
        public void run()
        {
            dismiss();
        }
    };
}
