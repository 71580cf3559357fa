/*
 * Receive modes as ints: MUTE is 0 and REMIND is 1, so a default int equals MUTE.
 */
package ixvivex.com.kimsdk.external.assistant;

public class ReceiveMode {

    public static final int MUTE = 0;
    public static final int REMIND = 1;
}
