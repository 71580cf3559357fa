/*
 * Holds a hint message as an int hintType and a text hintBody, serialized whole by JsonUtil and
 * reported with type code 0.
 */
package ixvivex.com.kimsdk.external.messageimpl.body;

import ixvivex.com.kimsdk.utils.JsonUtil;

public class KHintMsgBody extends KMessageBody {

    private int hintType;
    private String hintBody;

    /**
     * Stores both values as given; a null hintBody is kept as null rather than replaced by a
     * default.
     */
    public KHintMsgBody(int hintType, String hintBody) {
        this.hintType = hintType;
        this.hintBody = hintBody;
    }

    public int hintType() {
        return hintType;
    }

    public String hintBody() {
        return hintBody;
    }

    @Override
    public String toJsonBody() {
        return JsonUtil.toJson(this);
    }

    public static KHintMsgBody toJavaBody(String jsonBody) {
        return JsonUtil.toJavaBean(jsonBody, KHintMsgBody.class);
    }

    @Override
    public String toString() {
        return "KHintMsgBody{" +
                "hintType=" + hintType +
                ", hintBody='" + hintBody + '\'' +
                '}';
    }

    @Override
    public int msgType() {
        return 0;
    }
}
