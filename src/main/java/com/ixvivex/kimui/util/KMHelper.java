/*
 * Keeps process-wide IM state in one singleton: the context, a cache of notification message ids,
 * a cache of mute keys and an EventDispatcher. init must run first. It sets up notifications,
 * registers a receive listener with KimClient, and adds AppMessageListener under id 3. Later SDK
 * callbacks are passed on to the dispatcher. Mute checks read the local user or group record, not
 * muteCache.
 */
package com.ixvivex.kimui.util;

import android.content.Context;

import com.ixvivex.kimui.app.KimUIConfig;
import com.ixvivex.kimui.kim.AppMessageListener;
import com.ixvivex.kimui.kim.EventDispatcher;
import com.ixvivex.kimui.kim.MessageListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.UserHelper;
import ixvivex.com.kimsdk.external.assistant.RecMessageListener;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.personnel.ChatGroup;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.storage.ChatGroupTbManager;
import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.storage.UserDbHelper;

public class KMHelper {

    /**
     * Created lazily by instance(), whose lock makes concurrent first calls share one object.
     */
    private static KMHelper instance;
    private Context context;
    /**
     * Message ids; add skips duplicates, so each id appears at most once.
     */
    private List<String> notificationCache = new ArrayList<>();
    /**
     * Keys built from KimUIConfig.IM_MUTE_ITEM with id and type, so one id under two types gives
     * two entries.
     */
    private List<String> muteCache = new ArrayList<>();
    private EventDispatcher dispatcher;

    private KMHelper(){}

    public static synchronized KMHelper instance(){
        if(null == instance) {
            instance = new KMHelper();
        }
        return instance;
    }

    /**
     * Messages that arrive after registration but before the dispatcher exists are dropped by the
     * null checks in recMessageListener.
     */
    public void init(Context context){
        this.context = context;
        NotificationUtils.ins().init();
        registerMessageReceiveListener();
        addMessageListener(3,new AppMessageListener());
    }

    /**
     * Type 1 parses userId as a numeric user id, and Long.parseLong throws on non-numeric text.
     * Any other type looks the id up as a group. Muted means receive mode 0. A missing record or
     * database helper gives false.
     */
    public synchronized boolean isUserMuted(String userId, int type){
        if(type==1) {
            User user = UserHelper.getUserLocal(Long.parseLong(userId));
            boolean isMuted = user != null && user.getReceiveMode() == 0;
            return isMuted;
        } else {
            boolean isMuted;
            UserDbHelper helper = DbManager.getInstance().getUserDbHelper();
            if(null == helper) return false;
            ChatGroupTbManager mgr = new ChatGroupTbManager(helper);
            ChatGroup chatGroup = mgr.searchChatGroup(userId);
            isMuted = chatGroup != null && chatGroup.getReceiveMode() == 0;
            return isMuted;
        }
    }

    public synchronized void addUserToMuteList(String userId, int type){
        // Locale.getDefault controls how the formatted parts are written into the key.
        String member = String.format(Locale.getDefault(),KimUIConfig.IM_MUTE_ITEM,userId, type);
        if(!muteCache.contains(member)) muteCache.add(member);
    }

    public synchronized void removeUserFromMuteList(String userId, int type){
        String member = String.format(Locale.getDefault(),KimUIConfig.IM_MUTE_ITEM,userId, type);
        muteCache.remove(member);
    }

    /**
     * The dispatcher is created on first use. This method is not synchronized, unlike the cache
     * methods.
     */
    public void addMessageListener(int id, MessageListener listener){
        if(null == dispatcher) dispatcher = new EventDispatcher();
        dispatcher.addMessageListener(id,listener);
    }

    /**
     * Also creates a dispatcher when none exists, so removal never meets null.
     */
    public void removeMessageListener(int id, MessageListener listener){
        if(null == dispatcher) dispatcher = new EventDispatcher();
        dispatcher.removeMessageListener(id,listener);
    }

    public synchronized void addNotificationToCache(String messageId){
        if(!notificationCache.contains(messageId)) notificationCache.add(messageId);
    }

    public synchronized void removeNotificationFromCache(String messageId){
        notificationCache.remove(messageId);
    }

    public synchronized void removeAllNotification(){
        notificationCache.clear();
    }

    /**
     * Returns the live list itself, so callers that change or iterate it do so outside this lock.
     */
    public synchronized List<String> getNotificationCache(){
        return notificationCache;
    }

    public synchronized void removeAllMuteList(){
        muteCache.clear();
    }

    private RecMessageListener recMessageListener = new RecMessageListener() {
        @Override
        public void onMessageReceived(String fromUserId, int source, List<KMessage> list) {
            if(null != dispatcher){
                dispatcher.onMessageReceived(fromUserId, source, list);
            }
        }

        @Override
        public void onMessageRecalled(String fromUserId, int source, List<KMessage> list) {
            // An empty list is ignored, and only the first recalled message is passed on.
            if(null != dispatcher && list.size() > 0){
                dispatcher.onMessageRecalled(fromUserId, source, list.get(0));
            }
        }

        @Override
        public void onCmdMessageReceived(List<KMessage> list) {
            // Empty command lists are ignored; a non-empty list is passed on whole.
            if(null != dispatcher && list.size() > 0){
                dispatcher.onCmdMessageReceived(list);
            }
        }
    };

    private void registerMessageReceiveListener(){
        KimClient imClient = KimClient.getInstance();
        imClient.addReceiveMessageListener(recMessageListener);
    }

    private void removeMessageReceiveListener(){
        KimClient imClient = KimClient.getInstance();
        imClient.removeReceiveMessageListener(recMessageListener);
    }

    /**
     * Only unregisters from KimClient. Dispatcher listeners and both caches stay as they are.
     */
    public void removeMessageListener(){
        removeMessageReceiveListener();
    }
}
