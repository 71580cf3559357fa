/*
 * Binds each bound health device to a list row that shows its name and an activate label chosen by
 * its active flag. Three row controls each get a fresh listener object holding this adapter and
 * the row position. Those listeners call the OnHealthBtnClickListener set through
 * setOnBtnClickListener, so it must be set before any click or the call fails on null.
 */
package com.ixvivex.kl.healthy.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixvivex.kl.healthy.model.HealthBinding;
import com.ixvivex.ixvivex.R;

import java.util.List;

/**
 * 绑定了的设备
 */
public class HealthDeviceAdapter extends BaseQuickAdapter<HealthBinding, BaseViewHolder> {
    private Context context;
    OnHealthBtnClickListener onHealthBtnClickListener;
    public static boolean btn_state;

    public HealthDeviceAdapter(Context context, int layoutResId, @Nullable List<HealthBinding> data) {
        super(layoutResId, data);
        this.context = context;
        this.data = data;
    }

    private List<HealthBinding> data;

    @Override
    protected void convert(BaseViewHolder helper, HealthBinding item) {
        // A holder not yet attached reports -1; such a row falls back to 0, so its clicks report
        // the first row.
        int position = 0;
        if (helper.getAdapterPosition() == -1) {
            position = 0;
        } else {
            position = helper.getAdapterPosition();
        }
        TextView tv_activate = helper.getView(R.id.tv_activate);
        TextView tv_unbinding = helper.getView(R.id.tv_unbinding);
        ImageView img_edit = helper.getView(R.id.img_edit);
        helper.setText(R.id.tv_device_name, item.getDeviceName());

        // Active devices show the "activating" string, all others the "activate" string.
        if (item.isActive()) {
            tv_activate.setText(context.getString(R.string.healthy_activateing));
        } else {
            tv_activate.setText(context.getString(R.string.healthy_activate));
        }

        // New listeners are made on every bind, so a recycled row view always reports the position
        // from its latest bind.
        img_edit.setOnClickListener(new HealthDeviceAdapter$1(this, position));
        tv_activate.setOnClickListener(new HealthDeviceAdapter$2(this, position));
        tv_unbinding.setOnClickListener(new HealthDeviceAdapter$3(this, position));
    }

    public void setOnBtnClickListener(OnHealthBtnClickListener listener) {
        this.onHealthBtnClickListener = listener;
    }

    public interface OnHealthBtnClickListener {
        void onEditName(int position);

        void onActivate(int position);

        void onUnBinding(int position);
    }
}
