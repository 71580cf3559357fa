package com.ixvivex.kl.registered.model;

/**
 * apply/verifyCode reply: uuid names the SMS code sent.
 */
public class VerifyCodeBean {

    public String uuid;
}
