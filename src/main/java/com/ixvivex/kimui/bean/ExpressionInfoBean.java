package com.ixvivex.kimui.bean;

/**
 * One sticker as sent in the message attribute "attr_expression_content" (Gson JSON; the field
 * names are the wire format). An empty packageId marks a custom sticker.
 */
public class ExpressionInfoBean {

    public String id;
    public String packageId;
    public String url;
    public String sourceType;
    public String description;

    public ExpressionInfoBean(String id, String packageId, String url, String sourceType, String description) {
        this.id = id;
        this.packageId = packageId;
        this.url = url;
        this.sourceType = sourceType;
        this.description = description;
    }
}
