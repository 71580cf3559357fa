/*
 * Callback receiving the reason text when the same account is kicked off.
 */
package ixvivex.com.kimsdk.SendAndRec;

public interface KickOffInnerListener {
    void onKickOff(String reason);
}
