/*
 * Paged result holder with a total count and the packages; the list starts empty rather than null.
 */
package com.ixvivex.kl.expression.bean;

import com.ixvivex.kuliaobase.data.bean.ExpressionPackageBean;

import java.util.ArrayList;
import java.util.List;

public class ExpressionPackageResultBean {
    public int total;
    public List<ExpressionPackageBean> list = new ArrayList<>();
}
