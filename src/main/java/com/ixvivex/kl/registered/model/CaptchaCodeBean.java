package com.ixvivex.kl.registered.model;

/**
 * apply/captchaCode reply (the endpoint has no caller).
 */
public class CaptchaCodeBean {

    public String uuid;
}
