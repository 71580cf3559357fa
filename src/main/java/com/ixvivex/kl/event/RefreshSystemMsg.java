/*
 * Carries a single SystemMessage, stored as passed to the constructor or the setter and returned
 * unchanged by the getter.
 */
package com.ixvivex.kl.event;

import ixvivex.com.kimsdk.external.personnel.SystemMessage;

public class RefreshSystemMsg {
    private SystemMessage systemMessage;

    public RefreshSystemMsg(SystemMessage systemMessage){
        this.systemMessage = systemMessage;
    }

    public SystemMessage getSystemMessage() {
        return systemMessage;
    }

    public void setSystemMessage(SystemMessage systemMessage) {
        this.systemMessage = systemMessage;
    }

}
