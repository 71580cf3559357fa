package com.ixvivex.kl.view.tab_dropdown.bean;

import java.util.List;

/**
 * Two-level dropdown entry; a top-level entry keeps parentId -1.
 */
public class LevelTwoBean {
    private int id;
    private int level;
    private int parentId = -1;
    private String name;
    private List<LevelTwoBean> children;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<LevelTwoBean> getChildren() {
        return children;
    }

    public void setChildren(List<LevelTwoBean> children) {
        this.children = children;
    }
}
