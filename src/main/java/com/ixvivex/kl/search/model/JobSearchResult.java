package com.ixvivex.kl.search.model;

/**
 * 职位列表的一行
 */
public class JobSearchResult {
    private String title;

    public void setTitle(String title) {
        this.title = title;
    }
}
