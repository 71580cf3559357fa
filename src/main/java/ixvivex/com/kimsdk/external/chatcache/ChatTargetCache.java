/*
 * Keeps an in-memory LRU cache of chat targets keyed by conversation type and id, which
 * getCacheKey joins as "<type>_<id>". A lookup through get goes to LruCache.get. On a miss, that
 * calls create, which parses the key back and loads either a user (type 1) from UserHelper or a
 * group from the database. A non-null result is then stored. init refills the whole cache in bulk
 * from a conversation list, dropping everything stored before. The single shared instance comes
 * from getInstance.
 */
package ixvivex.com.kimsdk.external.chatcache;

import android.text.TextUtils;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.external.ChatGroupHelper;
import ixvivex.com.kimsdk.external.UserHelper;
import ixvivex.com.kimsdk.external.conversation.KConversation;
import ixvivex.com.kimsdk.external.personnel.ChatGroup;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.utils.LogUtils;

public class ChatTargetCache extends LruCache<String, ChatTarget> {
    public static final String TAG = ChatTargetCache.class.getSimpleName();

    /**
     * Lazily created shared instance, guarded by the synchronized getInstance.
     */
    private static ChatTargetCache mInstance;

    private ChatTargetCache(final int size) {
        super(size);
    }

    public synchronized static ChatTargetCache getInstance() {
        if (mInstance == null) {
            // The budget is an eighth of the runtime's current total heap bytes. It is compared
            // against the sum of sizeOf values, which are string lengths rather than byte counts.
            final int memClass = (int) (Runtime.getRuntime().totalMemory() / (8));
            mInstance = new ChatTargetCache(memClass);
        }
        return mInstance;
    }

    @Override
    protected int sizeOf(String key, ChatTarget value) {
        // Each entry costs what its ChatTarget reports, so LruCache evicts the least recently used
        // targets once the total passes the budget.
        return value.size();
    }

    @Override
    protected ChatTarget create(String key) {
        LogUtils.logi(TAG, "create: " + key);
        // An empty key skips loading and falls to LruCache's default create, which returns null,
        // so nothing is cached and get returns null.
        if (!TextUtils.isEmpty(key)) {
            // For "1_42", isUser is true and checkKey is "42"; for "2_g7", the group branch
            // searches "g7". Any first character other than 1 takes the group branch.
            final boolean isUser = isUser(key);
            final String checkKey = getTargetKey(key);

            if (isUser) {
                try {
                    // A non-numeric id such as "1_abc" throws here and ends in the null default
                    // below.
                    final long userId = Long.parseLong(checkKey);

                    final User user = UserHelper.getUserLocal(userId);

                    // A null user gives a null target, which LruCache does not store, so the next
                    // get for this key tries the local lookup again.
                    final ChatTarget target = user2Target(user);

                    return target;
                } catch (NumberFormatException e) {
                    // not a numeric user id, fall back to the default
                }
            } else {
                // A group that is not found gives null through group2Target, so it is likewise not
                // cached.
                final ChatGroup chatGroup = DbManager.getInstance().getChatGroupTbManager().searchChatGroup(checkKey);

                return group2Target(chatGroup);
            }
        }
        return super.create(key);
    }

    private String getCacheKey(String conversationId, int conversationType) {
        // The type comes first, then the id: type 2 with id "abc" gives "2_abc". create relies on
        // this order and on the type being one digit.
        return conversationType + "_" + conversationId;
    }

    // cache keys look like "<type>_<id>"
    private String getTargetKey(String key) {
        // Drops the one-digit type and the underscore. A key shorter than two characters throws
        // and yields an empty id, which the user branch then rejects as non-numeric.
        try {
            return key.substring(2);
        } catch (Exception e) {
            return "";
        }
    }


    public ChatTarget get(String conversationId, int conversationType) {

        // A miss makes LruCache call create, so this can reach the local user store or the
        // database on the caller's thread.
        final ChatTarget target = super.get(getCacheKey(conversationId, conversationType));
        return target;
    }

    public void remove(String conversationId, int conversationType) {
        super.remove(getCacheKey(conversationId, conversationType));
    }

    /**
     * Unlike LruCache.put, this returns the given target rather than the value it replaced. A null
     * target is ignored and returns null.
     */
    public ChatTarget put(String conversationId, int conversationType, ChatTarget target) {
        if (target == null) {
            return null;
        }

        put(getCacheKey(conversationId, conversationType), target);
        return target;
    }


    private boolean isUser(String key) {
        try {
            // Only the first character is read, so the type must be a single digit. A non-digit
            // first character counts as not a user.
            final int conversationType = Integer.parseInt(TextUtils.substring(key, 0, 1));

            return conversationType == 1;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private UserChatTarget put(String conversationId, User user) {
        if (user == null) {
            return null;
        }

        final UserChatTarget userChatTarget = user2Target(user);

        put(conversationId, 1, userChatTarget);

        return userChatTarget;
    }

    private UserChatTarget user2Target(User user) {
        LogUtils.logi(TAG, "user2Target: " + user);
        if (user == null) {
            return null;
        }

        // The user's IM id becomes the target's key, so getKey matches the id part of a type 1
        // cache key.
        final UserChatTarget userChatTarget = new UserChatTarget(user.getImUserId(), user.getImUserNo(), user.getAvatarUrl(), user.getNickname(), user.getMarkName());

        return userChatTarget;
    }

    private GroupChatTarget put(String conversationId, ChatGroup chatGroup) {
        if (chatGroup == null) {
            return null;
        }

        final GroupChatTarget groupChatTarget = group2Target(chatGroup);

        put(conversationId, 2, groupChatTarget);

        return groupChatTarget;
    }

    private GroupChatTarget group2Target(ChatGroup chatGroup) {
        LogUtils.logi(TAG, "group2Target: " + chatGroup);
        if (chatGroup == null) {
            return null;
        }

        final GroupChatTarget groupChatTarget = new GroupChatTarget(chatGroup.getGroupId(), chatGroup.getGroupName(), chatGroup.getGroupAvatarUrl());

        return groupChatTarget;
    }

    public void clear() {
        // Removes every entry through LruCache.evictAll.
        super.evictAll();
    }

    public void init(List<KConversation> conversations) {
        // Clearing first means no earlier entries survive, even when the new list is null or
        // empty.
        clear();

        if (conversations == null || conversations.isEmpty()) {
            return;
        }

        final List<String> userIdList = new ArrayList<>();
        final List<String> groupIdList = new ArrayList<>();

        // Only type 1 (user) and type 2 (group) conversations are collected. Other types are
        // skipped here and load through create on a later get.
        for (final KConversation conversation : conversations) {
            if (conversation.getConversationType() == 1) {
                userIdList.add(conversation.getConversationId());
            } else if (conversation.getConversationType() == 2) {
                groupIdList.add(conversation.getConversationId());
            }
        }

        LogUtils.logi(TAG, "init startIndex --------------userIdList.size: " + userIdList.size());
        // users are looked up in batches of 900
        if (userIdList.size() > 0) {
            final String[] userIds = new String[userIdList.size()];
            userIdList.toArray(userIds);

            // Batches cover inclusive ranges of at most 900 ids. With 2000 ids they are 0–899,
            // 900–1799 and 1800–1999; in the last one, endIndex is clamped from 2699 to 1999 and
            // conversationLen is 200.
            final int userCount = 900;
            int startIndex = 0;
            while (startIndex < userIdList.size()) {
                int endIndex = startIndex + userCount - 1;
                endIndex = Math.min(endIndex, userIds.length - 1);
                final int conversationLen = endIndex - startIndex + 1;

                LogUtils.logi(TAG, "init startIndex: " + startIndex + "  endIndex: " + endIndex + " len: " + conversationLen);

                final String[] searchArray = new String[conversationLen];
                System.arraycopy(userIds, startIndex, searchArray, 0, searchArray.length);

                final List<UserChatTarget> users = UserHelper.searchUsers(searchArray);

                if (users != null && users.size() > 0) {
                    for (UserChatTarget target : users) {
                        // Each result is stored under its own key, so ids the search does not
                        // return stay absent until create loads them.
                        put(target.getKey(), 1, target);
                    }
                }

                startIndex = endIndex + 1;
            }
        }

        if (groupIdList.size() > 0) {
            final String[] groupIds = new String[groupIdList.size()];
            groupIdList.toArray(groupIds);

            // All group ids go to a single search, with no batching.
            final List<GroupChatTarget> groups = ChatGroupHelper.searchGroups(groupIds);

            if (groups != null && groups.size() > 0) {
                for (GroupChatTarget target : groups) {
                    put(target.getKey(), 2, target);
                }
            }
        }
    }
}
