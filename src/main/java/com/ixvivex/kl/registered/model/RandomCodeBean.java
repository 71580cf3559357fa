/*
 * Public-field data holder; addition starts true and migration false until a caller sets them.
 */
package com.ixvivex.kl.registered.model;

public class RandomCodeBean {

    public String randomCode;

    public String actNo;

    public String uuid;

    public boolean addition = true;

    public boolean migration;
}
