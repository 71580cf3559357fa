package com.ixvivex.kl.view.citypicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kl.widget.pick_view.listener.IPickerViewData;
import com.ixvivex.kl.widget.wheel.AbstractWheelTextAdapter;
import com.ixvivex.kl.widget.wheel.WheelView;

import java.util.Collections;
import java.util.List;

/**
 * Linked three-column picker (e.g. province / city / area); the second and third columns follow
 * the column before. Submit reports the three indexes (-1 for an empty third column).
 */
public class OptionsPickerView extends Dialog implements View.OnClickListener {
    private final OnOptionsSelectListener listener;
    private final WheelView wv1;
    private final WheelView wv2;
    private final WheelView wv3;
    private List<?> options1 = Collections.emptyList();
    private List<? extends List<?>> options2;
    private List<? extends List<? extends List<?>>> options3;

    private OptionsPickerView(Builder builder) {
        super(builder.context, R.style.BGDimDialog);
        listener = builder.listener;
        setContentView(R.layout.dialog_options_picker);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wv1 = findViewById(R.id.wv_option1);
        wv2 = findViewById(R.id.wv_option2);
        wv3 = findViewById(R.id.wv_option3);
        findViewById(R.id.btn_option_submit).setOnClickListener(this);
        findViewById(R.id.btn_option_cancel).setOnClickListener(this);
        wv1.addChangingListener((wheel, oldValue, newValue) -> fill2(0, 0));
        wv2.addChangingListener((wheel, oldValue, newValue) -> fill3(0));
    }

    public void setPicker(List<?> options1, List<? extends List<?>> options2, List<? extends List<? extends List<?>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        wv1.setViewAdapter(new ListAdapter(getContext(), options1));
        fill2(0, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        wv1.setCurrentItem(option1);
        fill2(option2, option3);
    }

    private void fill2(int option2, int option3) {
        List<?> list = options2 == null || options2.isEmpty() ? Collections.emptyList() : options2.get(wv1.getCurrentItem());
        wv2.setViewAdapter(new ListAdapter(getContext(), list));
        wv2.setCurrentItem(option2);
        fill3(option3);
    }

    private void fill3(int option3) {
        List<?> list = options3 == null || options3.isEmpty() ? Collections.emptyList()
                : options3.get(wv1.getCurrentItem()).get(wv2.getCurrentItem());
        wv3.setVisibility(options3 == null ? View.GONE : View.VISIBLE);
        wv3.setViewAdapter(new ListAdapter(getContext(), list));
        wv3.setCurrentItem(option3);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_option_submit && listener != null && !options1.isEmpty()) {
            int count3 = wv3.getViewAdapter() == null ? 0 : wv3.getViewAdapter().getItemsCount();
            listener.onOptionsSelect(wv1.getCurrentItem(), wv2.getCurrentItem(), count3 == 0 ? -1 : wv3.getCurrentItem(), v);
        }
        dismiss();
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private static class ListAdapter extends AbstractWheelTextAdapter {
        private final List<?> items;

        ListAdapter(Context context, List<?> items) {
            super(context, R.layout.item_birth_year, R.id.tempValue, -1, 16, 16);
            this.items = items;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            Object item = items.get(index);
            return item == null ? "" : item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : item.toString();
        }
    }
}
