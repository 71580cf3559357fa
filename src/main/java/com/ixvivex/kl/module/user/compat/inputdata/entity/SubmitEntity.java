package com.ixvivex.kl.module.user.compat.inputdata.entity;

/**
 * im-act/addition reply: the account number.
 */
public class SubmitEntity {

    private String actNo;

    public String getActNo() {
        return actNo;
    }
}
