/*
 * Base of every message body, adding toJsonBody to the MessageBody contract.
 */
package ixvivex.com.kimsdk.external.messageimpl.body;

import ixvivex.com.kimsdk.external.message.body.MessageBody;

/**
 * 消息体
 */
public abstract class KMessageBody implements MessageBody {
    public abstract String toJsonBody();
}
