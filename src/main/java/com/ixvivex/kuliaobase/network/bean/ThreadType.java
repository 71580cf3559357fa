/*
 * Thread choices for NetWorkSubscribe; MAIN is its default.
 */
package com.ixvivex.kuliaobase.network.bean;

/**
 * 线程类型
 */
public enum ThreadType {
    MAIN, BACKGROUND
}
