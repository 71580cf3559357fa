/*
 * Single callback, onKickOff, that takes no arguments and returns nothing.
 */
package ixvivex.com.kimsdk.external.assistant;

public interface KickOffListener {

      void onKickOff();

}
