package com.ixvivex.kimui.event;

/**
 * RxBus event: the downloaded expressions changed; lists reload.
 */
public class RefreshExpressionEvent {
}
