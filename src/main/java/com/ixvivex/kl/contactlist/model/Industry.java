package com.ixvivex.kl.contactlist.model;

import java.util.List;

/**
 * Node of the industry tree read from R.raw.industry by IndustryTool: level 1 industries hold
 * their level 2 children.
 */
public class Industry {
    private int id;
    private int levle;
    private String text;
    private List<Industry> children;

    public int getId() {
        return id;
    }

    public void setLevle(int levle) {
        this.levle = levle;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<Industry> getChildren() {
        return children;
    }

    public void setChildren(List<Industry> children) {
        this.children = children;
    }
}
