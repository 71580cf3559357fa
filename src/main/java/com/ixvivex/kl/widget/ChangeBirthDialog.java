package com.ixvivex.kl.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kl.widget.wheel.AbstractWheelTextAdapter;
import com.ixvivex.kl.widget.wheel.WheelView;

import java.util.Calendar;

/**
 * Year / month / day wheels; OK hands the chosen date to the listener as "yyyy", "M", "d".
 */
public class ChangeBirthDialog extends Dialog implements View.OnClickListener {
    private WheelView wvYear;
    private WheelView wvMonth;
    private WheelView wvDay;
    private int year = 1990;
    private int month = 1;
    private int day = 1;
    private OnBirthListener onBirthListener;

    public ChangeBirthDialog(Context context) {
        super(context, R.style.Post_Marriage_Dialog);
    }

    /** First selectable year. */
    protected int firstYear() {
        return 1930;
    }

    /** Last selectable year. */
    protected int lastYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_birth);
        wvYear = findViewById(R.id.wv_birth_year);
        wvMonth = findViewById(R.id.wv_birth_month);
        wvDay = findViewById(R.id.wv_birth_day);
        findViewById(R.id.btn_myinfo_sure).setOnClickListener(this);
        findViewById(R.id.btn_myinfo_cancel).setOnClickListener(this);
        year = Math.max(firstYear(), Math.min(lastYear(), year));
        wvYear.setViewAdapter(new NumberAdapter(getContext(), firstYear(), lastYear() - firstYear() + 1, year - firstYear()));
        wvYear.setCurrentItem(year - firstYear());
        wvMonth.setViewAdapter(new NumberAdapter(getContext(), 1, 12, month - 1));
        wvMonth.setCurrentItem(month - 1);
        updateDays();
        wvYear.addChangingListener((wheel, oldValue, newValue) -> {
            year = firstYear() + newValue;
            updateDays();
        });
        wvMonth.addChangingListener((wheel, oldValue, newValue) -> {
            month = newValue + 1;
            updateDays();
        });
        wvDay.addChangingListener((wheel, oldValue, newValue) -> day = newValue + 1);
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        day = Math.min(day, days);
        wvDay.setViewAdapter(new NumberAdapter(getContext(), 1, days, day - 1));
        wvDay.setCurrentItem(day - 1);
    }

    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void setBirthdayListener(OnBirthListener onBirthListener) {
        this.onBirthListener = onBirthListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_myinfo_sure && onBirthListener != null) {
            onBirthListener.onClick(String.valueOf(year), String.valueOf(month), String.valueOf(day));
        }
        dismiss();
    }

    public interface OnBirthListener {
        void onClick(String year, String month, String day);
    }

    private static class NumberAdapter extends AbstractWheelTextAdapter {
        private final int first;
        private final int count;

        NumberAdapter(Context context, int first, int count, int current) {
            super(context, R.layout.item_birth_year, R.id.tempValue, current, 22, 18);
            this.first = first;
            this.count = count;
        }

        @Override
        public int getItemsCount() {
            return count;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return String.valueOf(first + index);
        }
    }
}
