package com.ixvivex.kl.registered.model;

/**
 * apply/registerCode and apply/chkRegisterCode reply: uuid names the SMS code sent.
 */
public class RegisterCodeBean {

    public String uuid;
}
