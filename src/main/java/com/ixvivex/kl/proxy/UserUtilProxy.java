/*
 * Lets the IM UI resolve a user's display name through the app's UserUtils rules.
 */
package com.ixvivex.kl.proxy;

import com.ixvivex.kimui.util.UserUtil;
import com.ixvivex.kl.utils.UserUtils;

import ixvivex.com.kimsdk.external.personnel.User;

public class UserUtilProxy implements UserUtil.Proxy {
    @Override
    public String getDisplayName(User user) {
        return UserUtils.getDisplayName(user);
    }
}
