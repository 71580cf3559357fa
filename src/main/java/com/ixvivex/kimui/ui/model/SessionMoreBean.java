/*
 * Pairs a drawable resource id with a string resource id, as the annotations on the two fields
 * require.
 */
package com.ixvivex.kimui.ui.model;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

public class SessionMoreBean {
    @DrawableRes
    public int icon;

    @StringRes
    public int name;

    public SessionMoreBean(int icon, int name) {
        this.icon = icon;
        this.name = name;
    }
}
