/*
 * No-op implementation of MessageStatusCallBack: all three methods have empty bodies, so a
 * subclass can override only the ones it needs.
 */
package ixvivex.com.kimsdk.external.assistant;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;

public class MessageStatusCallBackDefault implements  MessageStatusCallBack{
    @Override
    public void onAttach(KMessage message) {

    }

    @Override
    public void onSuccess(KMessage message) {

    }

    @Override
    public void onFailed(KMessage message, int code, String errorMessage) {

    }
}
