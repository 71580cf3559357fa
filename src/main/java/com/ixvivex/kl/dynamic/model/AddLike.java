package com.ixvivex.kl.dynamic.model;

/**
 * im-dynm/cmmt/add 与 im-dynm/like/add 的返回：新回复的 id
 */
public class AddLike {
    public long replyId;
}
