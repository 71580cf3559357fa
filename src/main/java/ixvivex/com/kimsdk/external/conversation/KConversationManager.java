package ixvivex.com.kimsdk.external.conversation;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.MsgAndRecentManager;
import ixvivex.com.kimsdk.external.chatcache.ChatTargetCache;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.storage.ConversationTbManager;
import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.storage.MsgDbHelper;
import ixvivex.com.kimsdk.storage.MsgTbManager;
import ixvivex.com.kimsdk.utils.LogUtils;

// 会话核心单例manager
public class KConversationManager {


    public static final String TAG = KConversationManager.class.getSimpleName();
    private static KConversationManager kConversationManager = null;
    /**
     * Holds each listener at most once. The list is iterated on the UI thread.
     */
    private List<ConversationListener> conversationListeners = new ArrayList<>();

    private KConversationManager() {
    }

    /**
     * Lazily created singleton.
     */
    public static KConversationManager getInstance() {
        if (null == kConversationManager) {
            synchronized (KConversationManager.class) {
                if (null == kConversationManager) {
                    kConversationManager = new KConversationManager();
                }
            }
        }
        return kConversationManager;
    }

    /**
     * Returns false without writing when no helper or open writable database is available.
     * Otherwise the database is closed after the operation.
     */
    public boolean addOrUpdateConversation(String conversationId, int conversationType, long lastMsgTimeStamp, long lastReadMsgAutoId) {
        MsgDbHelper msgDbHelper = DbManager.getInstance().getMsgDbHelper();
        if (msgDbHelper == null) {
            return false;
        }

        ConversationTbManager conversationTbManager = new ConversationTbManager(msgDbHelper);

        SQLiteDatabase database = msgDbHelper.getWritableDb();
        if (database == null) {
            return false;
        }
        if (!database.isOpen()) {
            return false;
        }

        LogUtils.fileLogd(TAG, "addOrUpdateConversation conversationId: " + conversationId);

        boolean isSuccess = addOrUpdateConversationOp(database, conversationTbManager, conversationId, conversationType, lastMsgTimeStamp, lastReadMsgAutoId);

        msgDbHelper.closeDb();

        return isSuccess;
    }

    /**
     * Updates the conversation if it exists, otherwise inserts a new one
     * with lastReadMsgAutoId -1. "Ixvivex_MultiTarget" is skipped.
     *
     * @return whether the operation succeeded
     */
    public boolean addOrUpdateConversationOp(SQLiteDatabase database, ConversationTbManager conversationTbManager, String conversationId, int conversationType, long lastMsgTimeStamp, long lastReadMsgAutoId) {
        LogUtils.fileLogd(TAG, "addOrUpdateConversationOp conversationId: " + conversationId);
        // conversationId must be non-null. This id returns true without touching the database.
        if (!conversationId.equals("Ixvivex_MultiTarget")) {
            if (database == null || !database.isOpen()) {
                return false;
            }

            // An insert is attempted whenever the update path returns false. That includes a
            // stored row whose update failed.
            boolean isSuccess = updateConversationIfExistOp(database, conversationTbManager, conversationId, conversationType, lastMsgTimeStamp, lastReadMsgAutoId);

            if (!isSuccess) {
                // New rows start with lastReadMsgAutoId -1, not top, and no draft.
                KConversation conversationNew = new KConversation(conversationId, conversationType, -1);
                isSuccess = conversationTbManager.addConversationOp(database, conversationNew);
            }
            return isSuccess;
        }
        return true;
    }

    public boolean updateConversationIfExistOp(SQLiteDatabase database, ConversationTbManager conversationTbManager, String conversationId, int conversationType, long lastMsgTimeStamp, long lastReadMsgAutoId) {
        KConversation conversationSearch = conversationTbManager.searchConversationOp(database, conversationId);
        if (conversationSearch == null) {
            return false;
        }

        // A negative value keeps the stored position. For example, passing -1 when 57 is stored
        // writes 57.
        if (lastReadMsgAutoId < 0) {
            lastReadMsgAutoId = conversationSearch.getLastReadMsgAutoId();
        }

        // isTop and the draft are copied from the stored row so this update does not reset them.
        KConversation conversationUpdate = new KConversation(conversationId, conversationType, conversationSearch.isTop(), lastReadMsgAutoId);
        conversationUpdate.setDraft(conversationSearch.getDraft());

        boolean isSuccess = conversationTbManager.updateConversationOp(database, conversationUpdate);
        return isSuccess;
    }


    /**
     * needUpdate recomputes the unread count, mention flag and last message, then writes the
     * timestamp back.
     */
    public KConversation getKConversation(String conversationId, boolean needUpdate) {
        MsgDbHelper msgDbHelper = DbManager.getInstance().getMsgDbHelper();
        if (msgDbHelper == null) {
            return null;
        }

        ConversationTbManager conversationTbManager = new ConversationTbManager(msgDbHelper);
        MsgTbManager msgTbManager = new MsgTbManager(msgDbHelper);

        SQLiteDatabase database = msgDbHelper.getReadableDb();
        if (database == null) {
            return null;
        }
        if (!database.isOpen()) {
            return null;
        }

        KConversation conversation = conversationTbManager.searchConversationOp(database, conversationId);
        if (conversation != null && needUpdate) {
            updateConversationFieldOp(database, msgTbManager, conversation);

            // Persists the timestamp taken from the last message found above.
            conversationTbManager.updateConversation(conversationId, conversationTbManager.createUpdateTimeStampCV(conversation.getLastMsgTimeStamp()));
        }
        msgDbHelper.closeDb();

        return conversation;
    }

    public KConversation getKConversation(String conversationId) {
        return getKConversation(conversationId, false);
    }

    // needUpdate: refresh unread count, mention flag and last message of each conversation
    public List<KConversation> getAllConversation(final boolean needUpdate) {
        MsgDbHelper msgDbHelper = DbManager.getInstance().getMsgDbHelper();
        if (msgDbHelper == null) {
            return null;
        }

        ConversationTbManager conversationTbManager = new ConversationTbManager(msgDbHelper);
        MsgTbManager msgTbManager = new MsgTbManager(msgDbHelper);

        SQLiteDatabase database = msgDbHelper.getReadableDb();
        if (database == null) {
            return null;
        }

        if (!database.isOpen()) {
            return null;
        }

        final List<KConversation> conversationList = conversationTbManager.getAllConversationOp(database);

        // The cache is rebuilt before the loop, so each get below either hits a bulk-loaded target
        // or falls back to create for that key.
        ChatTargetCache.getInstance().init(conversationList);

        List<KConversation> toDeletConversationList = new ArrayList<>();
        for (KConversation conversation : conversationList) {
            // This id is kept even when no target resolves. Every other conversation without a
            // target is dropped from the result.
            if (!"KuliaoSystem0007".equals(conversation.getConversationId())
                    && ChatTargetCache.getInstance().get(conversation.getConversationId(), conversation.getConversationType()) == null) {
                LogUtils.fileLogd(TAG, needUpdate + " --getAllConversation chatTarget.getKey() == null---conversation: " + conversation);
                toDeletConversationList.add(conversation);
                if (!needUpdate) {
                    // Only the pass with needUpdate false deletes the conversation and its
                    // messages from storage. The other pass just hides it.
                    MsgAndRecentManager.deleteMsgAndConversation(conversation.getConversationId());
                }
            } else {
                if (needUpdate) {
                    updateConversationFieldOp(database, msgTbManager, conversation);
                }
            }
        }
        msgDbHelper.closeDb();

        if (!toDeletConversationList.isEmpty()) {
            // removeAll matches by KConversation.equals, that is by id and type.
            conversationList.removeAll(toDeletConversationList);
        }
        return conversationList;
    }

    /**
     * The stored lastReadMsgAutoId marks where unread messages and mentions start. The timestamp
     * is replaced only when a last message exists.
     */
    private void updateConversationFieldOp(SQLiteDatabase database, MsgTbManager msgTbManager, KConversation conversation) {
        if (database == null) {
            return;
        }
        if (!database.isOpen()) {
            return;
        }
        String conversationId = conversation.getConversationId();
        long lastReadMsgAutoId = conversation.getLastReadMsgAutoId();

        long unreadMsgCount = msgTbManager.unreadMsgCountOp(database, conversationId, lastReadMsgAutoId);
        conversation.setUnReadCount(unreadMsgCount);

        boolean isMentioned = msgTbManager.isMentionedOp(database, conversationId, lastReadMsgAutoId);
        conversation.setMentioned(isMentioned);

        KMessage lastMsg = msgTbManager.lastMsgOp(database, conversationId);
        conversation.setLastMessage(lastMsg);
        if (lastMsg != null) {
            conversation.setLastMsgTimeStamp(lastMsg.timeStamp());
        }
    }

    public void addConversationListener(ConversationListener listener) {
        // contains uses equals, so an equal listener is not added twice.
        if (!conversationListeners.contains(listener)) {
            conversationListeners.add(listener);
        }
    }

    public void removeConversationListener(ConversationListener listener) {
        if (conversationListeners.contains(listener)) {
            conversationListeners.remove(listener);
        }
    }


    public void notifyConversationChanged(final KConversation conversation) {
        if (conversation == null) {
            return;
        }

        LogUtils.logi(TAG, "notifyConversationChanged---------conversationId:" + conversation.getConversationId());
        // Nothing is posted when no listener is registered.
        if (conversationListeners.size() <= 0) {
            return;
        }

        // The list is read when the runnable runs on the UI thread, not when it is posted, so
        // listeners added or removed in between are affected.
        executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (ConversationListener listener : conversationListeners) {
                    listener.onUpdate(conversation);
                }
            }
        });
    }

    public void executeOnUiThread(Runnable runnable) {
        KimClient.getInstance().executeOnUiThread(runnable);
    }

    public boolean saveDraft(String conversationId, int conversationType, String draft) {
        ConversationTbManager conversationTbManager = DbManager.getInstance().getConversationTbManager();
        // A missing conversation or a null stored draft counts as "". Saving "" for a conversation
        // with no draft therefore writes nothing and returns false.
        String oldDraft = "";
        if (conversationTbManager.searchConversation(conversationId) != null) {
            oldDraft = conversationTbManager.searchConversation(conversationId).getDraft();
            if (oldDraft == null) {
                oldDraft = "";
            }
        }
        // An unchanged draft returns false with no write and no notification, the same result as a
        // failed write.
        if (!oldDraft.equals(draft)) {
            boolean isSuccess = conversationTbManager.updateOrAndDraft(conversationId, conversationType, draft);
            if (isSuccess) {
                // Listeners are notified only after a successful write.
                MsgAndRecentManager.notifyConversationChanged(conversationId);
            }
            return isSuccess;
        }
        return false;
    }

}
