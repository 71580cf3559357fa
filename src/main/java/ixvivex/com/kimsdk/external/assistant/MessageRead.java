/*
 * Read flag as an int: READ_UN is 0 and READ_ED is 1, so a default int counts as unread.
 */
package ixvivex.com.kimsdk.external.assistant;

public class MessageRead {

    public static final int READ_UN = 0;
    public static final int READ_ED = 1;
}
