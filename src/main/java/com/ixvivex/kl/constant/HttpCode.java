/*
 * Holds one server error code string, named for join-approval failures.
 */
package com.ixvivex.kl.constant;

/**
 * describe:http错误码
 */
public class HttpCode {

    public static final String APPROVE_JOIN_ERROR = "001114";

}
