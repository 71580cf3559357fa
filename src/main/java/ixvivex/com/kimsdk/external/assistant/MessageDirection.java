/*
 * Direction codes are SEND 1 and RECEIVE 2; zero matches neither.
 */
package ixvivex.com.kimsdk.external.assistant;

public class MessageDirection {
    public static final int SEND = 1;
    public static final int RECEIVE = 2;

}
