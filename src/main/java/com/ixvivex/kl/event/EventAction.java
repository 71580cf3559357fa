/*
 * Holds three string constants naming an info update and adding or removing a shield.
 */
package com.ixvivex.kl.event;

public class EventAction {
    public static final String UPDATE_INFO = "UPDATE_INFO";
    public static final String ADD_SHIELD = "ADD_SHIELD";
    public static final String REMOVE_SHIELD = "REMOVE_SHIELD";
}
