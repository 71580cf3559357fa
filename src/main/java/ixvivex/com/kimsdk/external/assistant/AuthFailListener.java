/*
 * Single callback, onAuthFail, that takes no arguments and returns nothing.
 */
package ixvivex.com.kimsdk.external.assistant;

public interface AuthFailListener {

      void onAuthFail();

}
