package com.ixvivex.kuliaobase.data.bean;

import java.util.List;

/**
 * 用户的表情数据：自己收藏的表情 + 已下载的表情包
 */
public class UserExpressionResultBean {
    private List<ExpressionBean> expression;
    private List<ExpressionPackageBean> expressionPkg;

    public List<ExpressionBean> getExpression() {
        return expression;
    }

    public List<ExpressionPackageBean> getExpressionPkg() {
        return expressionPkg;
    }

    /** 用户收藏的一个表情 */
    public static class ExpressionBean {
        public String id;
        public String imgUrl;
        public String sourceType;

        public String getId() {
            return id;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getSourceType() {
            return sourceType;
        }
    }
}
