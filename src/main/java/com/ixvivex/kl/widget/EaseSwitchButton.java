package com.ixvivex.kl.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.ixvivex.ixvivex.R;

/**
 * On/off switch image; the owner's click listener decides when it flips.
 */
public class EaseSwitchButton extends AppCompatImageView {
    private boolean open;

    public EaseSwitchButton(Context context) {
        super(context);
        closeSwitch();
    }

    public EaseSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        closeSwitch();
    }

    public boolean isSwitchOpen() {
        return open;
    }

    public void openSwitch() {
        open = true;
        setImageResource(R.drawable.ease_switch_on);
    }

    public void closeSwitch() {
        open = false;
        setImageResource(R.drawable.ease_switch_off);
    }
}
