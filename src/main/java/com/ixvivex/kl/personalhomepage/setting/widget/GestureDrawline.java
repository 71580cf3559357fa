package com.ixvivex.kl.personalhomepage.setting.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势：画出 9 个点与连线。点按行从 1 到 9 编号，手势密码即依次连到的点号，如 "7412369"
 */
public class GestureDrawline extends View {
    private final boolean isVerify;
    private final String passWord;
    private final GestureCallBack callBack;
    private final List<Integer> selected = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean enabled = true;
    private boolean failed;
    private float curX, curY;

    public GestureDrawline(Context context, boolean isVerify, String passWord, GestureCallBack callBack) {
        super(context);
        this.isVerify = isVerify;
        this.passWord = passWord;
        this.callBack = callBack;
        paint.setStrokeWidth(6);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    private float centerX(int index) {
        return getWidth() / 6f * (2 * (index % 3) + 1);
    }

    private float centerY(int index) {
        return getHeight() / 6f * (2 * (index / 3) + 1);
    }

    private int hitPoint(float x, float y) {
        float radius = getWidth() / 10f;
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i), dy = y - centerY(i);
            if (dx * dx + dy * dy <= radius * radius) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return true;
        }
        curX = event.getX();
        curY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int index = hitPoint(curX, curY);
                if (index >= 0 && !selected.contains(index)) {
                    selected.add(index);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (selected.isEmpty()) {
                    break;
                }
                enabled = false;
                StringBuilder code = new StringBuilder();
                for (int i : selected) {
                    code.append(i + 1);
                }
                if (!isVerify) {
                    callBack.onGestureCodeInput(code.toString());
                } else if (code.toString().equals(passWord)) {
                    callBack.checkedSuccess();
                } else {
                    failed = true;
                    callBack.checkedFail();
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /**
     * 延迟 delayTime 毫秒后清除连线，恢复可绘制
     */
    public void clearDrawlineState(long delayTime) {
        postDelayed(() -> {
            selected.clear();
            failed = false;
            enabled = true;
            invalidate();
        }, delayTime);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getWidth() / 10f;
        int lineColor = failed ? Color.RED : Color.parseColor("#1E90FF");
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < 9; i++) {
            paint.setColor(selected.contains(i) ? lineColor : Color.GRAY);
            canvas.drawCircle(centerX(i), centerY(i), radius, paint);
        }
        paint.setColor(lineColor);
        for (int i = 1; i < selected.size(); i++) {
            canvas.drawLine(centerX(selected.get(i - 1)), centerY(selected.get(i - 1)),
                    centerX(selected.get(i)), centerY(selected.get(i)), paint);
        }
        if (enabled && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), curX, curY, paint);
        }
    }

    public interface GestureCallBack {
        /**
         * 设置手势时，画完一次给出点号串
         */
        void onGestureCodeInput(String inputCode);

        /**
         * 校验手势时与保存的密码一致
         */
        void checkedSuccess();

        /**
         * 校验手势时与保存的密码不一致
         */
        void checkedFail();
    }
}
