/*
 * Creates table managers over three database helpers: message, conversation, sending and
 * system-message tables use MsgDbHelper, friend, stranger and chat-group tables use UserDbHelper,
 * and the dynamic tables use AllOthersDbHelper. Each helper comes from its getInstance with the
 * application context from IxvivexClient. Every getter builds a new manager, so callers share
 * helpers but not managers.
 */
package ixvivex.com.kimsdk.storage;

import com.ixvivex.kuliaobase.db.AllOthersDbHelper;

import ixvivex.com.kimsdk.common.IxvivexClient;

public class DbManager {
    private static DbManager mInstance;

    private DbManager() {
        initDB();
    }

    /**
     * Double-checked lazy creation, so the private constructor and its initDB call run when the
     * first instance is made.
     */
    public static DbManager getInstance() {
        if (mInstance == null) {

            synchronized (DbManager.class) {
                if (mInstance == null) {

                    mInstance = new DbManager();
                }
            }
        }
        return mInstance;
    }

    public synchronized void initDB() {

    }

    public MsgDbHelper getMsgDbHelper() {
        return MsgDbHelper.getInstance(IxvivexClient.getmApplicationContext());
    }

    public UserDbHelper getUserDbHelper() {
        return UserDbHelper.getInstance(IxvivexClient.getmApplicationContext());
    }

    public MsgTbManager getMsgTbManager() {
        return new MsgTbManager(getMsgDbHelper());
    }

    /**
     * A new manager on each call; ConversationTbManager keeps no state beyond the helper, so
     * callers can drop it after use.
     */
    public ConversationTbManager getConversationTbManager() {
        return new ConversationTbManager(getMsgDbHelper());
    }

    public SendingTbManager getSendingTbManager() {
        return new SendingTbManager(getMsgDbHelper());
    }

    public FriendTbManager getFriendTbManager() {
        return new FriendTbManager(getUserDbHelper());
    }

    public FriendGroupTbManager getFriendGroupTbManager() {
        return new FriendGroupTbManager(getUserDbHelper());
    }

    public StrangerTbManager getStrangerTbManager() {
        return new StrangerTbManager(getUserDbHelper());
    }

    public ChatGroupTbManager getChatGroupTbManager() {
        return new ChatGroupTbManager(getUserDbHelper());
    }

    public ChatGroupMemberTbManager getChatGroupMemberTbManager() {
        return new ChatGroupMemberTbManager(getUserDbHelper());
    }

    public SystemMsgTbManager getSystemMsgTbManager() {
        return new SystemMsgTbManager(getMsgDbHelper());
    }


    /**
     * 动态
     */
    public static AllOthersDbHelper getAllOthersDbHelper() {
        // Static, so the dynamic-table managers' helper can be reached without
        // DbManager.getInstance.
        return AllOthersDbHelper.getInstance(IxvivexClient.getmApplicationContext());
    }

    public DynamicTbManager getDynamicTbManager() {
        return new DynamicTbManager(getAllOthersDbHelper());
    }

    public DynamicReplyTbManager getDynamicReplyTbManager() {
        return new DynamicReplyTbManager(getAllOthersDbHelper());
    }

    public DynamicContentTbManager getDynamicContentTbManager() {
        return new DynamicContentTbManager(getAllOthersDbHelper());
    }

    public DynamicNoticeTbManager getDynamicNoticeTbManager() {
        return new DynamicNoticeTbManager(getAllOthersDbHelper());
    }
}
