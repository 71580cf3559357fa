package com.ixvivex.kuliaobase.view.swipe;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 在 RecyclerView 复用中保持每行 SwipeRevealLayout 的开合状态（按 id），可设为同时只开一行
 */
public class ViewBinderHelper {

    private static final String BUNDLE_OPENED = "ViewBinderHelper_opened";
    private final Set<String> openedIds = new HashSet<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private boolean openOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    public void bind(final SwipeRevealLayout layout, final String id) {
        layouts.values().remove(layout);
        layouts.put(id, layout);
        layout.setStateListener(null);
        if (openedIds.contains(id)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
        layout.setStateListener((view, opened) -> {
            if (opened) {
                if (openOnlyOne) {
                    for (String other : new ArrayList<>(openedIds)) {
                        closeLayout(other);
                    }
                }
                openedIds.add(id);
            } else {
                openedIds.remove(id);
            }
        });
    }

    public void closeLayout(String id) {
        openedIds.remove(id);
        SwipeRevealLayout layout = layouts.get(id);
        if (layout != null) {
            layout.close(true);
        }
    }

    public void saveStates(Bundle outState) {
        if (outState != null) {
            outState.putStringArrayList(BUNDLE_OPENED, new ArrayList<>(openedIds));
        }
    }

    public void restoreStates(Bundle inState) {
        if (inState != null && inState.containsKey(BUNDLE_OPENED)) {
            openedIds.clear();
            openedIds.addAll(inState.getStringArrayList(BUNDLE_OPENED));
        }
    }
}
