/*
 * An EditText that records every TextWatcher added to it, so that clearTextWatch() can detach all
 * of them in one call. The add and remove overrides keep that record matched to the watchers
 * registered with the base view.
 */
package com.ixvivex.kl.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextWatcher;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Iterator;

public class CustomEditText extends AppCompatEditText {

    /**
     * Watchers in the order they were added; duplicates are kept, one entry per add.
     */
    private ArrayList<TextWatcher> arrayList = new ArrayList<>();

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        arrayList.add(watcher);
        super.addTextChangedListener(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        // Matches by identity and removes every copy, so a watcher added twice leaves the list
        // entirely.
        for (Iterator<TextWatcher> it = arrayList.iterator(); it.hasNext(); ) {
            TextWatcher watcher1 = it.next();
            if (watcher1 == watcher) {
                it.remove();
            }
        }
        super.removeTextChangedListener(watcher);

    }

    public void clearTextWatch() {
        Iterator<TextWatcher> iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            TextWatcher watcher = iterator.next();
            // Calls the super method directly: the override would remove from arrayList while this
            // iterator walks it, which throws ConcurrentModificationException.
            super.removeTextChangedListener(watcher);
        }

        // Clearing after the loop leaves the record empty, so a later clear does nothing.
        arrayList.clear();
    }
}
