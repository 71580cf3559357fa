/*
 * Holds the tk string parsed from the key response, which getPK republishes.
 */
package com.ixvivex.kl.module.user.compat.inputdata.entity;

public class PublicKeyEntity {

    private String tk;

    public String getTk() {
        return tk;
    }

    public void setTk(String tk) {
        this.tk = tk;
    }
}
