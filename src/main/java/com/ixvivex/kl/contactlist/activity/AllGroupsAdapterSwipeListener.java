/*
 * Relays a row's swipe-open to the adapter's OnSwipeOpenedListener, which AllGroupsActivity uses
 * to close open rows in the other list; a null listener is skipped.
 */
package com.ixvivex.kl.contactlist.activity;

import com.ixvivex.kuliaobase.view.swipe.SwipeRevealLayout;

class AllGroupsAdapterSwipeListener extends SwipeRevealLayout.SimpleSwipeListener {
    final AllGroupsAdapter adapter;

    AllGroupsAdapterSwipeListener(AllGroupsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onOpened(SwipeRevealLayout view) {
        super.onOpened(view);
        if (adapter.listener != null) {
            adapter.listener.onOpened();
        }
    }
}
