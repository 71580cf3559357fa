package com.ixvivex.kimui.event;

/**
 * RxBus event: the expression package at list position was removed.
 */
public class DelExpressionEvent {

    public final int position;

    public DelExpressionEvent(int position) {
        this.position = position;
    }
}
