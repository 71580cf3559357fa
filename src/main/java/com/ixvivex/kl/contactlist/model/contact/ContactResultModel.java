package com.ixvivex.kl.contactlist.model.contact;

/**
 * Result type of IMService.queryContacts (im-chat/queryContacts); nothing reads its fields.
 */
public class ContactResultModel {
}
