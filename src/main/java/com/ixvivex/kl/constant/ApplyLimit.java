/*
 * String codes for who may join a group, per the class comment.
 */
package com.ixvivex.kl.constant;

/**
 * describe:群成员加入限制
 */
public class ApplyLimit {

    public static final String LIMIT_NONE = "NONE";

    public static final String LIMIT_ANY = "ANY";

    public static final String LIMIT_ADMIN = "ADMIN";

}
