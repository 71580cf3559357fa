/*
 * Callback that receives one int sport status per call.
 */
package com.ixvivex.kl.healthy;

public interface BleSportStatusListener {
   public void status(int sportStatus);
}
