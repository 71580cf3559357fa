package com.ixvivex.kuliaobase.data.bean;

import java.util.List;

/**
 * 表情包（表情商店、已下载的表情包）
 */
public class ExpressionPackageBean {
    public String id;
    public String name;
    public String cover;
    public String description;
    public String type;
    public String showcase;
    public boolean isDownLoad;
    public List<ExpressionBean> imgs;

    /** 表情包里的一个表情 */
    public static class ExpressionBean {
        public String id;
        public String imgUrl;
        public String sourceType;
        public String description;
        public String expressionPackageId;
    }
}
