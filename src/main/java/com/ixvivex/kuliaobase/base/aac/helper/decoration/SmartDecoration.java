/*
 * Draws section headers for a vertically grouped list. Groups come from callBack ids at adjacent
 * adapter positions: isFirstInGroup marks a position whose id differs from the previous one, and
 * getItemOffsets reserves rectHeight above it. onDraw then paints a white strip with an optional
 * bottom divider and the label in that space. onDrawOver paints the current group's header over
 * the items at the top, pushing it up when the next group's header arrives. The label is the entry
 * of types equal to data.get(pos).getType(), or empty if none matches, so data must cover every
 * adapter position.
 */
package com.ixvivex.kuliaobase.base.aac.helper.decoration;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Px;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixvivex.kuliaobase.utils.Utils;

import java.util.List;

public class SmartDecoration<T extends SmartModel> extends RecyclerView.ItemDecoration {


    /**
     * Labels that may be drawn; a header shows one only when it equals the item's type.
     */
    @NonNull
    private List<String> types;
    @NonNull
    private List<T> data;
    /**
     * Queried with the same adapter positions that are used to index data.
     */
    @NonNull
    private CallBack callBack;

    // 矩形画笔
    private Paint mViewPaint;
    // 文字画笔
    private Paint mTextPaint;
    // 矩形高度
    private int rectHeight = 0;
    // 设置矩形左边 Padding
    private int rectPaddingLeft = 0;
    // 设置矩形底部是否绘制驱动线
    private boolean drawRectBottomDriver = true;
    // 设置矩形底部驱动线 LeftPadding
    private int driverLeftPadding = 0;
    // 设置矩形底部驱动线 Height
    private int driverHeight = 1;
    // 设置矩形底部驱动线颜色
    private int driverColor = Color.parseColor("#f5f5f5");

    /**
     * Read by the offsets and by both draw passes, so the reserved gap and the painted strips
     * share this height.
     */
    public void setRectHeight(@Px int rectHeight) {
        this.rectHeight = rectHeight;
    }

    public void setRectPaddingLeft(@Px int rectPaddingLeft) {
        this.rectPaddingLeft = rectPaddingLeft;
    }

    public void setDrawRectBottomDriver(boolean drawRectBottomDriver) {
        this.drawRectBottomDriver = drawRectBottomDriver;
    }

    public void setDriverLeftPadding(@Px int driverLeftPadding) {
        this.driverLeftPadding = driverLeftPadding;
    }

    public void setDriverHeight(@Px int driverHeight) {
        this.driverHeight = driverHeight;
    }

    public void setDriverColor(@ColorInt int driverColor) {
        this.driverColor = driverColor;
    }

    public SmartDecoration(@NonNull List<String> type, @NonNull List<T> data, @NonNull CallBack callBack) {
        this.types = type;
        this.data = data;
        this.callBack = callBack;

        mViewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mViewPaint.setColor(Color.WHITE);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTextSize(Utils.dip2Px(12));
        mTextPaint.setColor(Color.parseColor("#666666"));

        // Default header height of 35dp converted to pixels; setRectHeight replaces it.
        rectHeight = Utils.dip2Px(35);

    }

    /**
     * Position 0 always starts a group; otherwise ids are compared with equals, so getGroupTypeId
     * must not return null.
     */
    private boolean isFirstInGroup(int position) {
        if (position == 0) {
            return true;
        } else {
            String prevGroupId = callBack.getGroupTypeId(position - 1);
            String groupId = callBack.getGroupTypeId(position);
            return !prevGroupId.equals(groupId);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every group start, including position 0, gets rectHeight above it; other items get no
        // top offset.
        int pos = parent.getChildAdapterPosition(view);
        if (isFirstInGroup(pos) && pos == 0) {
            outRect.top = rectHeight;
        } else if (isFirstInGroup(pos) && pos != 0) {
            outRect.top = rectHeight;
        } else {
            outRect.top = 0;
        }
    }

    /**
     * 绘制分组间隔以及矩形和文字背景
     */
    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(driverColor);
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(view);
            if (pos == RecyclerView.NO_POSITION) {
                continue;
            }
            if (isFirstInGroup(pos)) {
                // The strip fills exactly the rectHeight gap reserved above the item by
                // getItemOffsets.
                int top = view.getTop() - rectHeight;
                int bottom = view.getTop();
                canvas.drawRect(left, top, right, bottom, mViewPaint);

                if (drawRectBottomDriver) {
                    // 绘制矩形底部分割线
                    canvas.drawRect(left + driverLeftPadding, bottom - driverHeight, right, bottom, paint);
                }

                String text = "";
                for (int j = 0; j < types.size(); j++) {
                    if (data.get(pos).getType().equals(types.get(j))) {
                        text = types.get(j);
                        break;
                    }
                }
                // rectPaddingLeft sets both the text x and the baseline lift: with 20, the label
                // starts at x 20 and its baseline sits 10 above the strip bottom.
                canvas.drawText(text, rectPaddingLeft, bottom - rectPaddingLeft / 2f, mTextPaint);
            }
        }
    }

    /**
     * 绘制悬浮层
     */
    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int count = parent.getChildCount();
        int itemCount = state.getItemCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        // Starts empty, so the first child that passes the checks is drawn; a later child in the
        // same group as the last drawn header ends the whole pass.
        String preGroupName = "";
        for (int i = 0; i < count; i++) {
            View view = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(view);
            if (pos == RecyclerView.NO_POSITION) {
                continue;
            }
            String groupName = callBack.getGroupTypeId(pos);
            if (preGroupName.equals(groupName)) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            // The first visible position is only read from LinearLayoutManager, so other managers
            // get no pinned header.
            if (!(layoutManager instanceof LinearLayoutManager)) {
                return;
            }
            int firstVisiItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            // Only a group's first item or the first visible item draws the pinned header;
            // reaching any other child ends the pass.
            if (!isFirstInGroup(pos) && pos != firstVisiItemPosition) {
                return;
            }
            int viewBottom = view.getBottom();
            // The header's bottom stays at rectHeight while the item's top is above that line,
            // otherwise it sits at the item's top.
            int textY = Math.max(rectHeight, view.getTop());
            // When the next item opens another group and this item's bottom is above textY, the
            // header follows that bottom: with rectHeight 100 and an item spanning -40 to 60, the
            // header is drawn from -40 to 60.
            if (pos + 1 < itemCount) {
                String nextGroupName = callBack.getGroupTypeId(pos + 1);
                //下一组的第一个view接近头部
                if (!nextGroupName.equals(callBack.getGroupTypeId(pos)) && viewBottom < textY) {
                    textY = viewBottom;
                }
            }
            mViewPaint.setColor(Color.WHITE);

            c.drawRect(left, textY - rectHeight, right, textY, mViewPaint);
            String text = "";
            for (String type : types) {
                if (data.get(pos).getType().equals(type)) {
                    text = type;
                    break;
                }
            }
            c.drawText(text, rectPaddingLeft, textY - rectPaddingLeft / 2f, mTextPaint);
            preGroupName = groupName;
        }
    }

    /**
     * Returns the group id of an adapter position; equal ids on neighbouring positions put them in
     * the same group.
     */
    interface CallBack {
        String getGroupTypeId(int position);
    }
}
