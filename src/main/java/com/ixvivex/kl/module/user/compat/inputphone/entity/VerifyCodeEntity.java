package com.ixvivex.kl.module.user.compat.inputphone.entity;

/**
 * apply/registerCode reply: uuid of the code sent and registerCodeDigest = MD5(uuid + code).
 */
public class VerifyCodeEntity {

    private String uuid;
    private String registerCodeDigest;

    public String getUuid() {
        return uuid;
    }

    public String getRegisterCodeDigest() {
        return registerCodeDigest;
    }
}
