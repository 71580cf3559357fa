/*
 * Holds a contact's name and mobile number, both set once through the constructor.
 */
package com.ixvivex.kl.contactlist.model.contact;

public class LocalContactModel {

    public String name;
    public String mobileNo;

    public LocalContactModel(String name, String mobileNo) {
        this.name = name;
        this.mobileNo = mobileNo;
    }
}
