/*
 * Integer codes for the two batch send modes: many messages to many receivers, or one message to
 * many groups.
 */
package ixvivex.com.kimsdk.protocol.BodyInfo;

public class BatchSendType {

    /**
     * 多条消息多个接收方
     **/
    public static final int kMultiple_Msg = 1;

    /**
     * 一条消息多个群接收方
     **/
    public static final int kMulti_group_Msg = 2;

}
