/*
 * Close task that delegates to KimClient.closeAllDbInner and returns true regardless of what that
 * call does.
 */
package ixvivex.com.kimsdk.external.assistant;

import ixvivex.com.kimsdk.external.KimClient;

public class DefaultCloseDbFutureListener implements CloseDbFutureListener {


    @Override
    public boolean closeDb() {
        KimClient.closeAllDbInner();
        return true;
    }
}
