package com.ixvivex.kl.widget;

import android.content.Context;

import java.util.Calendar;

/**
 * Date picker for dates from this year on (e.g. an ID card's expiry date).
 */
public class ChangeTimeDialog extends ChangeBirthDialog {

    public ChangeTimeDialog(Context context) {
        super(context);
    }

    @Override
    protected int firstYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    @Override
    protected int lastYear() {
        return firstYear() + 50;
    }
}
