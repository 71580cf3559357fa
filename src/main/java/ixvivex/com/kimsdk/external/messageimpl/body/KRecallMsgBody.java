/*
 * Carries one long msgId as its whole payload; toJsonBody and toJavaBody convert it through
 * JsonUtil, and msgType reports code 8.
 */
package ixvivex.com.kimsdk.external.messageimpl.body;

import ixvivex.com.kimsdk.utils.JsonUtil;

public class KRecallMsgBody extends KMessageBody {

    private long msgId;

    /**
     * No range check: zero or negative ids are stored as given.
     */
    public KRecallMsgBody(long msgId) {
        this.msgId = msgId;
    }

    public long msgId() {
        return msgId;
    }

    @Override
    public String toJsonBody() {
        return JsonUtil.toJson(this);
    }

    public static KRecallMsgBody toJavaBody(String jsonBody) {
        return JsonUtil.toJavaBean(jsonBody, KRecallMsgBody.class);
    }

    @Override
    public String toString() {
        return "KRecallMsgBody{" +
                "msgId=" + msgId +
                '}';
    }

    @Override
    public int msgType() {
        return 8;
    }

}
