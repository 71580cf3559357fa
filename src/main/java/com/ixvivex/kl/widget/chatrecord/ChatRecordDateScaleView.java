/*
 * Draws a horizontal day ruler with one tick per calendar day between two timestamps, 20 px apart.
 * Ticks are short or long (long on the 1st and 15th, with a label) and take one of two colors.
 * Scrolling uses the view's own scrollX, and the tick under the middle point is the one whose
 * index * 20 - mMiddlePointX equals scrollX. scrollToIndex(int) alone sets mSelectedIndex and
 * mSelectedIndexOffset, and drag and fling distances are measured from that pair. Drags, ACTION_UP
 * and the end of a fling all snap to an index; onScrollEnd then updates the pop view and notifies
 * the listener.
 */
package com.ixvivex.kl.widget.chatrecord;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Scroller;

import com.ixvivex.ixvivex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Description: 按天显示的时间选择控件
 */
public class ChatRecordDateScaleView extends View {

    private static final String TAG = "DateSelectView";
    /**
     * 刻度宽度
     */

    public static final int SCALE_WIDTH = 5;
    /**
     * 每一个刻度矩形之间的间隔
     */
    private static final int SCALE_SPACING = 15;

    /**
     * 刻度内容的宽度/控件的高度
     */
    private int mWidth, mHeight;

    /**
     * 时间选择长条的画笔
     */
    private Paint mDateScaleEmptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Paint for ticks whose bean is not empty; mDateScaleEmptyPaint is used for the rest.
     */
    private Paint mDateScaleFullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Paint for the month or day labels drawn above the long ticks.
     */
    private Paint mDateTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 时间选择长条的颜色
     */
    private int mDateScaleEmptyColor;

    private int mDateScaleFullColor;

    /**
     * Short tick height, a quarter of the measured height, set in onMeasure.
     */
    private int mDateScaleHeight;

    /**
     * Long tick height, twice the short one, used on the 1st and 15th of a month.
     */
    private int mDateScaleLongHeight;

    /**
     * Display width captured in the color initData; it is the minimum view width and the base for
     * mMiddlePointX.
     */
    private int mScreenWidth;

    /**
     * 用于绘制界面的对象
     */
    private List<ScaleBean> mScaleBeans = new ArrayList<>();

    /**
     * X of the previous touch event; each MOVE scrolls by the difference from it.
     */
    private float mLastMotionX;

    /**
     * 处理顺滑的滑动
     */
    private Scroller mScroller;
    /**
     * 最大的fling速度
     */
    private int mMaxFlingVelocity;
    /**
     * 最小的fling速度
     */
    private int mMinFlingVelocity;


    /**
     * Obtained lazily on the first touch event and recycled on ACTION_UP or ACTION_CANCEL.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * 处于中间位置的Scale坐标
     */
    private int mMiddlePointX;

    /**
     * MOVE holds during a drag and after a fling ends. FLING holds from finger lift until
     * computeScroll sees the scroller finished, and it makes updateSelectedIndex return -1.
     */
    enum Mode {
        MODE_MOVE,
        MODE_FLING
    }

    private Mode mCurrentMode;

    /**
     * Dates compared by exact text against each day's yyyy-MM-dd string.
     */
    private List<String> mHasRecordDate = new ArrayList<>();
    /**
     * 开始绘制的时间戳
     */
    private long mStartTimeStamp;

    /**
     * Index under the marker after the last snap; formatDateString and onScrollEnd count days from
     * mStartTimeStamp by it.
     */
    private int mSelectedIndex;

    /**
     * totalDay - 1; drag updates to the pop text are shown only for indices up to this.
     */
    private int mMaxIndex;
    /**
     * 当前选中item对应的滚动偏移
     */
    private float mSelectedIndexOffset;
    private ChatRecordPopView mPopView;
    private IScrollListener mListener;
    /**
     * 记录上一次回调滑动完成时间
     */
    private long mLastSelectedTimeStamp = 0;

    private Context mContext;

    public ChatRecordDateScaleView(Context context) {
        super(context);
        mContext = context;
    }

    public ChatRecordDateScaleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ChatRecordDateScaleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Must run before measuring or touch handling: onMeasure reads mScreenWidth, and the touch
     * code uses mScroller and the fling velocity limits.
     */
    public void initData(int dateScaleEmptyColor, int dateScaleFullColor, float dateTextSize, int dateTextColor) {
        this.mDateScaleEmptyColor = dateScaleEmptyColor;
        this.mDateScaleFullColor = dateScaleFullColor;
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager window = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(outMetrics);
        mScreenWidth = outMetrics.widthPixels;
        mDateScaleEmptyPaint.setStrokeWidth(SCALE_WIDTH);
        mDateScaleEmptyPaint.setColor(mDateScaleEmptyColor);
        mDateScaleEmptyPaint.setStyle(Paint.Style.FILL);

        mDateScaleFullPaint.setStrokeWidth(SCALE_WIDTH);
        mDateScaleFullPaint.setColor(mDateScaleFullColor);
        mDateScaleFullPaint.setStyle(Paint.Style.FILL);

        mDateTextPaint.setColor(dateTextColor);
        mDateTextPaint.setTextSize(dateTextSize);
        mMaxFlingVelocity = ViewConfiguration.get(mContext)
                .getScaledMaximumFlingVelocity();

        mMinFlingVelocity = ViewConfiguration.get(mContext)
                .getScaledMinimumFlingVelocity();
        mScroller = new Scroller(mContext);
        // For a 1080 px screen: 1075 / 2 = 537, minus 2.5 is 534.5, truncated to 534. Scrolling to
        // index * 20 - 534 then puts that tick under the center marker.
        mMiddlePointX = (int) ((mScreenWidth - SCALE_WIDTH) / 2 - SCALE_WIDTH / 2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Count ticks plus count - 1 gaps: 30 days give 30*5 + 29*15 = 585 px. mWidth keeps this
        // raw value for the touch bounds, while the measured width is never below the screen
        // width.
        int count = mScaleBeans.size();
        //计算刻度内容的宽度
        int contentWidth = count * SCALE_WIDTH + (count - 1) * SCALE_SPACING;
        mWidth = contentWidth;
        //与屏幕宽度比较，取较大值作为view的宽度
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(contentWidth < mScreenWidth ? mScreenWidth : contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) mContext.getResources().getDimension(R.dimen.chat_record_date_scrollview_height), MeasureSpec.EXACTLY));
        mHeight = getMeasuredHeight();
        // Heights depend on the measured height, so they are recomputed on every measure pass.
        mDateScaleHeight = (int) (mHeight / 4f);
        mDateScaleLongHeight = 2 * mDateScaleHeight;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawScale(canvas);
    }

    private void drawScale(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        int count = mScaleBeans.size();

        int top, left = 0;

        for (int i = 0; i < count; i++) {
            ScaleBean scaleBean = mScaleBeans.get(i);
            // left = i * 5 + i * 15 = i * 20, the same spacing scrollToIndex(int) uses to place a
            // tick under the marker.
            left = i * SCALE_WIDTH;
            if (i > 0) {
                left += i * SCALE_SPACING;
            }
            Paint paint = null;
            if (scaleBean.isFirstDayOfMonth || scaleBean.isMiddleDayOfMonth) {
                // Long ticks rise twice as high and also get a text label.
                top = mHeight - mDateScaleLongHeight;
                String des = getText(i);
                int descWidth = (int) mDateTextPaint.measureText(des);
                // Centers the label over the tick: a 45 px label at left 100 starts at 100 - 20 =
                // 80, centered on 102.5. The baseline is fixed at y = 45.
                canvas.drawText(getText(i), left - (descWidth - SCALE_WIDTH) / 2, 45, mDateTextPaint);
            } else {
                top = mHeight - mDateScaleHeight;
            }
            if (scaleBean.empty) {
                paint = mDateScaleEmptyPaint;
            } else {
                paint = mDateScaleFullPaint;
            }
            // Every tick ends at the bottom edge; only its top varies.
            canvas.drawRect(left, top, left + SCALE_WIDTH, mHeight, paint);
        }

    }

    public void initData(long beginTimeInMillis, long endTimeInMillis, List<String> hasRecordDate, IScrollListener listener) {
        Log.d(TAG, "initData beginTimeInMillis: " + beginTimeInMillis + ",endTimeInMillis:" + endTimeInMillis);
        // A zero begin or end only requests a layout and returns, leaving the previous ticks,
        // listener and selection unchanged.
        if (beginTimeInMillis == 0 || endTimeInMillis == 0) {
            requestLayout();
            return;
        }
        if (endTimeInMillis - beginTimeInMillis < 0) {
            throw new IllegalArgumentException("endTimeInMillis should large than beginTimeInMillis");
        }
        mListener = listener;
        mStartTimeStamp = beginTimeInMillis;
        //构建view
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(beginTimeInMillis);
        // 总的天数
        int totalDay = calcDeltaDays(beginTimeInMillis, endTimeInMillis);
        Log.d(TAG, "initData total Day = " + totalDay);
        mMaxIndex = totalDay - 1;
        mHasRecordDate = hasRecordDate;
        mScaleBeans.clear();
        for (int i = 0; i < totalDay; i++) {
            //判断是否是月的第一天
            boolean isFirstDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH) == 1;
            boolean isMiddleDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH) == 15;
            // The fifth argument is hasRecord, which is true when the date is absent from
            // hasRecordDate; the last argument flags the final day.
            ScaleBean scaleBean = new ScaleBean(i, isFirstDayOfMonth, isMiddleDayOfMonth, getDateString(calendar),
                    hasRecord(calendar.getTimeInMillis()), mMaxIndex == i);
            mScaleBeans.add(scaleBean);
            // Advances one calendar day, so month ends and the 1st/15th flags follow the real
            // calendar.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Starts with the latest day under the marker; this also sets mSelectedIndex before
        // formatDateString reads it.
        scrollToIndex(mScaleBeans.size() - 1);
        if (null != mPopView) {
            mPopView.setText(formatDateString(), true);
        }
    }

    private int calcDeltaDays(long beginTimeInMillis, long endTimeInMillis) {
        Calendar beginTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();
        beginTime.setTimeInMillis(beginTimeInMillis);
        endTime.setTimeInMillis(endTimeInMillis);
        // Both ends are truncated to local midnight, so times within a day do not change the
        // count.
        beginTime.set(Calendar.HOUR_OF_DAY, 0);
        beginTime.set(Calendar.MINUTE, 0);
        beginTime.set(Calendar.SECOND, 0);
        beginTime.set(Calendar.MILLISECOND, 0);
        endTime.set(Calendar.HOUR_OF_DAY, 0);
        endTime.set(Calendar.MINUTE, 0);
        endTime.set(Calendar.SECOND, 0);
        endTime.set(Calendar.MILLISECOND, 0);

        double beginTimeTmp = beginTime.getTimeInMillis();
        double endTimeTmp = endTime.getTimeInMillis();
        double betweenDays = (endTimeTmp - beginTimeTmp) / (1000 * 3600 * 24.0);

        // Adding 0.5 and rounding up gives whole days plus one: the same day gives ceil(0.5) = 1,
        // and three days apart gives ceil(3.5) = 4. A difference slightly off a whole number, such
        // as 2.96 or 3.04, still gives 4.
        return (int) Math.ceil(betweenDays + 0.5);
    }

    /**
     * 检查该日期是否不在有消息记录的日期列表中
     *
     * @param timeInMillis 时间戳
     * @return true 不在列表中，否则在列表中
     */

    private final boolean hasRecord(long timeInMillis) {
        // Returns the negation of contains, so the result is true when the date is not in
        // mHasRecordDate. Matching is by exact text, so entries must be in yyyy-MM-dd form.
        return mHasRecordDate.contains(getDateString(timeInMillis)) ? false : true;
    }

    /**
     * 格式化时间为yyyy-MM-dd
     */
    private String getDateString(long timeInMillis) {
        // A new formatter is made on each call, using the default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(new Date(timeInMillis));
    }

    /**
     * 格式化时间为yyyy-MM-dd
     */
    private String getDateString(Calendar calendar) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(calendar.getTime());
    }

    private String formatDateString() {
        Calendar calendar = Calendar.getInstance();
        // Date of the currently selected index, counted in calendar days from the start timestamp.
        calendar.setTimeInMillis(mStartTimeStamp);
        calendar.add(Calendar.DAY_OF_YEAR, mSelectedIndex);
        return getDateString(calendar);

    }

    private String formatDateString(int index) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mStartTimeStamp);
        calendar.add(Calendar.DAY_OF_YEAR, index);
        return getDateString(calendar);
    }

    /**
     * 根据索引获取刻度上显示的日期文字
     */
    private String getText(int index) {
        String desc = null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mStartTimeStamp);
        calendar.add(Calendar.DAY_OF_YEAR, index);
        // Calendar.MONTH counts from zero, hence the +1. The 1st of a month gets a month-only
        // label; other days get month and day.
        if (calendar.get(Calendar.DAY_OF_MONTH) == 1) {
            desc = mContext.getString(R.string.chat_record_month_text, calendar.get(Calendar.MONTH) + 1);
        } else {
            desc = mContext.getString(R.string.chat_record_date_text, calendar.get(Calendar.MONTH) + 1
                    , calendar.get(Calendar.DAY_OF_MONTH));
        }
        return desc;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no ticks, returns false so the event is not consumed and nothing scrolls.
        if (mScaleBeans.size() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        boolean needFling = false;
        final float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running fling where it currently is.
                if (!mScroller.isFinished()) mScroller.abortAnimation();
                mLastMotionX = x;
                if (null != mPopView) {
                    mPopView.setText(formatDateString());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mCurrentMode = Mode.MODE_MOVE;
                // A finger moving left gives a positive delta, scrolling toward later days (higher
                // indices).
                final int deltaX = (int) (mLastMotionX - x);
                mLastMotionX = x;
                scrollBy(deltaX, 0);
                // updateSelectedIndex only reports an index and does not store it. The pop text
                // follows the drag, while mSelectedIndex stays at the last snap; -1 means less
                // than one tick has moved.
                int newSelectedIndex = updateSelectedIndex();
                if (newSelectedIndex >= 0 && newSelectedIndex <= mMaxIndex){
                    if (null != mPopView) {
                        mPopView.setText(formatDateString(updateSelectedIndex()));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Set before the checks, so even a direct snap leaves FLING set until
                // computeScroll next runs.
                mCurrentMode = Mode.MODE_FLING;
                //根据中间的index与当前的index比较
                if (getScrollX() <= 0) {
                    // With scrollX <= 0, tick 0 is drawn at x = -scrollX. Beyond mMiddlePointX the
                    // ruler's start lies right of the marker: scrollX -600 with a middle of 534
                    // snaps to day 0, or to the next non-empty day when day 0 is empty.
                    if (Math.abs(getScrollX()) > mMiddlePointX) {
                        //超过原点，
                        if (!mScaleBeans.get(0).empty || findNextFullRecordIndex(0) == -1) {
                            scrollToIndex(0);
                        } else {
                            scrollToIndex(findNextFullRecordIndex(0));
                        }
                    } else if (Math.abs(getScrollX()) + mWidth < mMiddlePointX) {
                        //超过尾端
                        if (!mScaleBeans.get(mScaleBeans.size() - 1).empty || findPreFullRecordIndex(mScaleBeans.size() - 1) == -1) {
                            scrollToIndex(mScaleBeans.size() - 1);
                        } else {
                            scrollToIndex(findPreFullRecordIndex(mScaleBeans.size() - 1));
                        }
                    } else {
                        // The marker is still over the content, so the release velocity decides
                        // between a fling and a nearest snap.
                        needFling = true;
                    }

                } else if (getScrollX() > 0 && mWidth - getScrollX() < mMiddlePointX) {
                    //超过尾端
                    if (!mScaleBeans.get(mScaleBeans.size() - 1).empty || findPreFullRecordIndex(mScaleBeans.size() - 1) == -1) {
                        // Here the end of the content lies left of the marker, past the last day,
                        // so it snaps to the last day, which has records or no day has.
                        scrollToIndex(mScaleBeans.size() - 1);
                    } else {
                        scrollToIndex(findPreFullRecordIndex(mScaleBeans.size() - 1));
                    }
                } else {
                    needFling = true;
                }
                if (needFling) {
                    // Velocity is in pixels per second, capped at the system maximum.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int initialVelocity = (int) mVelocityTracker
                            .getXVelocity();
                    if (Math.abs(initialVelocity) > mMinFlingVelocity) {
                        // Velocity is negated because scrollX moves opposite to the finger. The
                        // bounds -mMiddlePointX and mWidth - mMiddlePointX put the first tick's
                        // left edge or the last tick's right edge under the marker.
                        mScroller.fling(getScrollX(),
                                0,
                                -initialVelocity,
                                0,
                                -mMiddlePointX, mWidth - mMiddlePointX,
                                0,
                                0);
                        // The redraw drives computeScroll, which steps the scroller frame by
                        // frame.
                        invalidate();
                    } else {
                        // A slow release snaps to the tick nearest the scroll position, skipping
                        // empty days by direction.
                        scrollToIndex();
                        onScrollEnd(true);
                    }
                } else {
                    onScrollEnd(true);
                }
                // Dropped here so the next gesture obtains a fresh tracker.
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // True while a fling is still running; each step moves the content and schedules another
        // frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            //调用重绘
            postInvalidate();
        } else if (mCurrentMode == Mode.MODE_FLING) {
            // Switching back to MOVE first means this branch snaps and reports only once per
            // fling. A later computeScroll after a direct snap on ACTION_UP also ends here; the
            // timestamp check in onScrollEnd keeps the listener from hearing the same day twice.
            mCurrentMode = Mode.MODE_MOVE;
            scrollToIndex();
            onScrollEnd(true);
        }
    }

    /**
     * 滚动结束
     */
    private void onScrollEnd(boolean isTextViewCompeletePosition) {
        if (isTextViewCompeletePosition && null != mPopView) {
            mPopView.setText(formatDateString(), true);
        }
        //回调方法，通知滚动到哪个位置
        if (mListener != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mStartTimeStamp);
            calendar.add(Calendar.DAY_OF_YEAR, mSelectedIndex);
            // The listener receives local midnight of the selected day, not the scroll time.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Log.d(TAG, "onScrollEnd-->" + simpleDateFormat.format(calendar.getTime()));
            // The listener is called only when the day differs from the last one reported.
            if (calendar.getTimeInMillis() != mLastSelectedTimeStamp) {
                mListener.onScrollCompelete(calendar.getTimeInMillis());
                mLastSelectedTimeStamp = calendar.getTimeInMillis();
            }
        }
    }

    /**
     * 获取滑动结束后的选择的Scale
     */
    private void scrollToIndex() {
        // The index comes from the distance moved since the last snap. If it is empty, the search
        // prefers the direction of travel and keeps the empty index when no non-empty day exists.
        int index = findIndexByScrollX();
        //判断index是否为空， 如果index为空值，根据当前移动的方向靠近最近的一个有数据的Index，
        if (mScaleBeans.get(index).empty) {
            //如果当前scrollViewX偏向刻度盘尾端，移动选择靠近从左至右的第一个有数据index，否则移动到从右至左第一个有数据的index.

            if (moveFromRightToLeft()) {

                // Scrolled past the last snap offset, toward later days: a later non-empty day
                // wins, then an earlier one.
                int nextIndex = findNextFullRecordIndex(index);
                if (nextIndex == -1) {
                    nextIndex = findPreFullRecordIndex(index);
                }
                if (nextIndex != -1) {
                    index = nextIndex;
                }
            } else {

                int preIndex = findPreFullRecordIndex(index);
                if (preIndex == -1) {
                    preIndex = findNextFullRecordIndex(index);
                }
                if (preIndex != -1) {
                    index = preIndex;
                }
            }
        }

        scrollToIndex(index);
    }

    /**
     * 根据当前的Scrollto的坐标位置来定位当前scale的位置
     */
    private int findIndexByScrollX() {
        int index = mSelectedIndex;
        // Example: the last snap at index 10 left offset -334; scrollX -270 differs by 64,
        // floor(64 / 20) = 3, giving index 13. Partial steps round toward the previous selection.
        int gap = (int) Math.floor(Math.abs(getScrollX() - mSelectedIndexOffset) / (float) (SCALE_SPACING + SCALE_WIDTH));
        if (moveFromRightToLeft()) {
            //说明时间在向后移动
            index = index + gap;
        } else {
            index = index - gap;

        }
        // Clamped to the valid index range, so a fling past either end lands on the first or last
        // day.
        if (index > mScaleBeans.size() - 1) {
            index = mScaleBeans.size() - 1;
        } else if (index < 0) {
            index = 0;
        }
        return index;
    }

    /**
     * Returns -1 during a fling or when under one 20 px step. Otherwise the index can fall outside
     * 0..mMaxIndex, and the caller checks the range.
     */
    private int updateSelectedIndex() {
        //Scroller正在使用的时候不执行回调
        if (mCurrentMode == Mode.MODE_FLING) {
            return -1;
        }
        float gap = Math.abs(getScrollX() - mSelectedIndexOffset);
        int index = mSelectedIndex;
        //未滑动到下一个  -1
        if (gap < (SCALE_SPACING + SCALE_WIDTH)) {
            return -1;
        }
        gap = (int) Math.floor((gap) / (float) (SCALE_SPACING + SCALE_WIDTH));

        if (moveFromRightToLeft()) {
            //说明时间在向后移动
            index = index + (int) gap;
        } else {
            index = index - (int) gap;
        }
        return index;
    }


    private boolean moveFromRightToLeft() {
        // True when the content has scrolled further than at the last snap, toward later days.
        return getScrollX() > mSelectedIndexOffset;
    }

    /**
     * 滚动到具体索引，并记录选中的索引和滚动偏移
     */
    private void scrollToIndex(int index) {
        // Index 3 gives 15 + 45 = 60; minus a middle of 534 gives scrollX -474, which puts that
        // tick under the marker.
        int offset = index * SCALE_WIDTH;
        if (index > 0) {
            offset = offset + index * SCALE_SPACING;
        }
        //偏移中间点距离
        offset = offset - mMiddlePointX;
        scrollTo(offset, 0);
        mSelectedIndex = index;
        // Reads scrollX back, so the baseline is the actual position that later distance
        // calculations measure from.
        mSelectedIndexOffset = getScrollX();
    }

    /**
     * 寻找后面一个有数据的位置，没有则返回-1
     */
    private int findNextFullRecordIndex(int index) {
        int count = mScaleBeans.size();
        // The search starts after the given index, so the start index itself is never returned.
        for (int i = index + 1; i < count; i++) {
            if (!mScaleBeans.get(i).empty) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 寻找前面一个有数据的位置，没有则返回-1
     */
    private int findPreFullRecordIndex(int index) {
        // The search starts before the given index and walks toward index 0.
        for (int i = index - 1; i >= 0; i--) {
            if (!mScaleBeans.get(i).empty) {
                return i;
            }
        }
        return -1;
    }

    public void setPopView(ChatRecordPopView popWindow) {
        this.mPopView = popWindow;
    }

    public void seekTo(long msgTime) {
        String time = getDateString(msgTime);
        int index = -1;
        Iterator<ScaleBean> iterator = mScaleBeans.iterator();
        while (iterator.hasNext()) {
            ScaleBean scaleBean = iterator.next();
            // Matches by formatted date, so any time within a day selects that day's tick. With no
            // match, index stays -1 and is passed on as is.
            if (scaleBean.dayString.equals(time)) {
                index = scaleBean.index;
                break;
            }
        }
        scrollToIndex(index);
        if (null != mPopView) {
            mPopView.setText(formatDateString(), true);
        }
        // Set directly without calling onScrollEnd, so a seek does not notify the listener.
        mLastSelectedTimeStamp = msgTime;
    }
}
