/*
 * Holds two string constants naming a collapsed and an expanded state.
 */
package com.ixvivex.kl.event;

/**
 *全文动效事件
 */
public class DynamicFullText {
    public static final String STATE_COLLAPSED = "STATE_COLLAPSED";
    public static final String STATE_EXPANDED = "STATE_EXPANDED";

}
