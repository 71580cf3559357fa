package com.ixvivex.kimui.event;

/**
 * RxBus event: the account was logged out locally.
 */
public class LogutEvent {
}
