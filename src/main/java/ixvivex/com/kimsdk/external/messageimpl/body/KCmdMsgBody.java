package ixvivex.com.kimsdk.external.messageimpl.body;

import ixvivex.com.kimsdk.utils.JsonUtil;

/**
 * Command message, msgType 7.
 */
public class KCmdMsgBody extends KMessageBody {

    // In name order, as Android's runtime lists them to Gson: the stored JSON must end with cmdType,
    // which the msgBody LIKE queries ('%"cmdType":24}') match.
    private String cmdBody;
    private int cmdType;

    /**
     * A null cmdBody throws here. An empty one is stored as "{}", so an empty command still reads
     * as an empty JSON object.
     */
    public KCmdMsgBody(int cmdType, String cmdBody) {
        if (cmdBody.isEmpty()) {
            cmdBody = "{}";
        }
        this.cmdType = cmdType;
        this.cmdBody = cmdBody;
    }

    public int cmdType() {
        return cmdType;
    }

    public String cmdBody() {
        return cmdBody;
    }

    @Override
    public String toJsonBody() {
        return JsonUtil.toJson(this);
    }

    public static KCmdMsgBody toJavaBody(String jsonBody) {
        return JsonUtil.toJavaBean(jsonBody, KCmdMsgBody.class);
    }

    @Override
    public String toString() {
        return "KCmdMsgBody{" +
                "cmdType=" + cmdType +
                ", cmdBody='" + cmdBody + '\'' +
                '}';
    }

    @Override
    public int msgType() {
        return 7;
    }
}
