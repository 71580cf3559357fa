/*
 * Integer verify-type flags; the builders map 0 to direction 1 and any other value to 2.
 */
package ixvivex.com.kimsdk.external.systemMsg;

public class VerifyType {
    public static final int VERIFY_NOT = 0;
    public static final int VERIFY_NEED = 1;
}
