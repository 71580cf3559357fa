/*
 * Callbacks for friend events, each returning a boolean. Application, acceptance, rejection and
 * being added each pass a SystemMessage. Deletion passes only the other user's id as a long.
 */
package ixvivex.com.kimsdk.external.assistant;

import ixvivex.com.kimsdk.external.personnel.SystemMessage;

public interface ContactListener {

    /**
     * 收到好友验证，需要同意或拒绝
     */
    boolean onFriendApply(SystemMessage systemMessage);
    /**
     * 对方同意你的好友申请
     */
    boolean onFriendApplyPassed(SystemMessage systemMessage);

    /**
     * 对方拒绝了你的好友申请
     */
    boolean onFriendApplyFailed(SystemMessage systemMessage);


    /**
     * 对方已经把你加为好友
     */
    boolean onFriendAdded(SystemMessage systemMessage);


    /**
     * 对方把你从他的好友列表中删除了
     */
    boolean onFriendDeleted( long id);
}
