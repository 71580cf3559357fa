/*
 * Root contract for message bodies; each body reports its numeric message type.
 */
package ixvivex.com.kimsdk.external.message.body;

public interface MessageBody {

    /**
     * @return 消息类型
     */
    int msgType();

}
