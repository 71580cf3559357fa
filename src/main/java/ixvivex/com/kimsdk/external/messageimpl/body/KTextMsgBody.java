/*
 * Wraps a single text string, serialized through JsonUtil and tagged with type code 1.
 */
package ixvivex.com.kimsdk.external.messageimpl.body;

import com.google.gson.annotations.SerializedName;

import ixvivex.com.kimsdk.utils.JsonUtil;

public class KTextMsgBody extends KMessageBody {

    /**
     * Under Gson the JSON key is msg_content, not content, so toJavaBody fills this field only
     * from JSON that uses that key.
     */
    @SerializedName("msg_content")
    private String content;

    public KTextMsgBody(String content) {
        this.content = content ;
    }

    public String content() {
        return content ;
    }

    @Override
    public String toJsonBody() {
        return JsonUtil.toJson(this) ;
    }

    public static KTextMsgBody toJavaBody(String jsonBody) {
        return JsonUtil.toJavaBean(jsonBody, KTextMsgBody.class) ;
    }

    @Override
    public String toString() {
        return "KTextMsgBody{" +
                "content='" + content + '\'' +
                '}';
    }

    @Override
    public int msgType() {
        return 1;
    }
}
