/*
 * Holds the store page data: lists of newly added and recommended packages, plus banner entries
 * that each carry an image URL and an id.
 */
package com.ixvivex.kl.expression.bean;

import com.ixvivex.kuliaobase.data.bean.ExpressionPackageBean;

import java.util.List;

public class ExpressionStoreBean {

    public List<ExpressionPackageBean> newPut;
    public List<BannerBean> cover;
    public List<ExpressionPackageBean> recommend;

    public class BannerBean {

        public String imgUrl;
        public String id;
    }
}
