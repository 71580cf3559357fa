/*
 * TextWatcher that restores a given hint, with the EditText's original hint colors, whenever the
 * field becomes empty; while the field has text it changes nothing.
 */
package com.ixvivex.kl.utils;

import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

public class HintTextWatcher implements TextWatcher {

    private EditText editText;
    private String emptyHint;
    private ColorStateList hintTextColors;

    public HintTextWatcher(EditText editText, String emptyHint) {
        this.editText = editText;
        this.emptyHint = emptyHint;
        // Captured at construction, so hint colors set on the EditText later are replaced by these
        // once the text is cleared.
        this.hintTextColors = editText.getHintTextColors();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s)) {
            editText.setHint(emptyHint);
            editText.setHintTextColor(hintTextColors);
        }
    }
}
