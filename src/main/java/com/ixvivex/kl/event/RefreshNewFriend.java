/*
 * Wraps one SystemMessage set in the constructor and replaceable through the setter. It is stored
 * as given, with no null check.
 */
package com.ixvivex.kl.event;

import ixvivex.com.kimsdk.external.personnel.SystemMessage;

public class RefreshNewFriend {
    private SystemMessage systemMessage;

    public RefreshNewFriend(SystemMessage systemMessage){
        this.systemMessage = systemMessage;
    }

    public SystemMessage getSystemMessage() {
        return systemMessage;
    }

    public void setSystemMessage(SystemMessage systemMessage) {
        this.systemMessage = systemMessage;
    }

}
