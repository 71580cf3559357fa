/*
 * Holds the platform code that the login and logout bodies send.
 */
package ixvivex.com.kimsdk.protocol.BodyInfo;

public class BodyOtherInfo {

    public static final int Login_Platform_Android = 2;

}
