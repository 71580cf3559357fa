/*
 * Holds no fields, so only the type of the object carries meaning.
 */
package com.ixvivex.kl.event;

public class RefreshNewFriendRead {

    public RefreshNewFriendRead(){

    }
}
