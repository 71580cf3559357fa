package ixvivex.com.kimsdk.external.messageimpl.body;

import ixvivex.com.kimsdk.utils.JsonUtil;

/**
 * Location message, msgType 5.
 */
public class KLocMsgBody extends KMessageBody {

    private double latitude;
    private double longitude;
    private String address;

    public KLocMsgBody(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public double latitude() {
        return latitude;
    }

    public double longitude() {
        return longitude;
    }

    public String address() {
        return address;
    }

    @Override
    public String toJsonBody() {
        return JsonUtil.toJson(this);
    }

    public static KLocMsgBody toJavaBody(String jsonBody) {
        return JsonUtil.toJavaBean(jsonBody, KLocMsgBody.class);
    }

    @Override
    public int msgType() {
        return 5;
    }
}
