/*
 * Restricts what an EditText accepts: two overloads install an InputFilter that drops an insertion
 * consisting of a single char 10 (line feed), one of them with a length limit added, and
 * setEditTextMaxLength trims the text after any change that leaves it over a limit.
 */
package com.ixvivex.kl.utils;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

public class EditTextInputUtil {

    public static void setEditTextInput(final EditText editTextInput){
        // Swallows an insertion only when the inserted text is exactly one char 10. Returning null
        // accepts any other input unchanged, including pasted text that merely contains that
        // character.
        InputFilter emojiFilter = (source, start, end, dest, dstart, dend) -> {
            CharSequence input = source.toString();
            if (input.toString().contentEquals(((char) 10) + "")) {
                return "";
            }
            return null;
        };
        // setFilters replaces any filters already on the view, so an earlier limit set through
        // filters is lost by this call.
        editTextInput.setFilters(new InputFilter[]{emojiFilter});
    }

    public static void setEditTextInput(final EditText editTextInput,int length){
        InputFilter lengthFilter = new InputFilter.LengthFilter(length);

        InputFilter emojiFilter = (source, start, end, dest, dstart, dend) -> {
            CharSequence input = source.toString();
            if (input.toString().contentEquals(((char) 10) + "")) {
                return "";
            }
            return null;
        };
        // The char 10 filter comes before LengthFilter, so a dropped character never counts
        // against the length limit.
        editTextInput.setFilters(new InputFilter[]{emojiFilter, lengthFilter});
    }

    public static void setEditTextMaxLength(final EditText editTextInput,final int textLength) {
        final EditText editText = editTextInput;
        editTextInput.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the limit is exceeded, the character before the cursor (plus any selection)
                // is deleted. For example, with limit 5 and a sixth character typed at the end,
                // the cursor is at 6, delete(5, 6) removes that character, and the cursor is
                // placed at 5.
                if (temp.length() > textLength) {
                    s.delete(editText.getSelectionStart() - 1, editText.getSelectionEnd());
                    editText.setText(s);

                    editText.setSelection(textLength);//设置光标在最后
                }
            }

        });
    }


}
