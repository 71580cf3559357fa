/*
 * Single callback that delivers a User object as the result.
 */
package ixvivex.com.kimsdk.external.assistant;

import ixvivex.com.kimsdk.external.personnel.User;

public interface GetUserListener {
    void onGetUserResult(User result);
}
