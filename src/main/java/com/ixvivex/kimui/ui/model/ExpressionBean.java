/*
 * Holds one expression entry: the constructor's name argument is stored in text, alongside url,
 * groupId and eId.
 */
package com.ixvivex.kimui.ui.model;

public class ExpressionBean {
    public String text;

    public String url;
    public int groupId;
    public int eId;

    public ExpressionBean(String name, String url,int groupId,int eId) {
        this.text = name;
        this.url = url;
        this.groupId = groupId;
        this.eId = eId;
    }
}
