/*
 * Exercises the SDK's local storage layer. It builds fixed sample users, groups, conversations and
 * messages, passes them through the table managers obtained from DbManager, and logs each boolean,
 * id or row that comes back. onCreate runs init first, which sets up KimClient and fills userList,
 * user_yy272 and userMe; the message scenario builds its messages from those fields. Each testX
 * method assigns its manager field and fills its sample list before calling the small op methods,
 * which read both fields and so depend on that setup having run. Results are reported through
 * LogUtils rather than asserted.
 */
package ixvivex.com.kimsdk.apply;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ixvivex.com.kimsdk.R;
import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.MsgAndRecentManager;
import ixvivex.com.kimsdk.external.conversation.KConversation;
import ixvivex.com.kimsdk.external.dynamics.Dynamic;
import ixvivex.com.kimsdk.external.dynamics.DynamicAndContent;
import ixvivex.com.kimsdk.external.dynamics.DynamicContent;
import ixvivex.com.kimsdk.external.dynamics.DynamicHelper;
import ixvivex.com.kimsdk.external.dynamics.DynamicNotice;
import ixvivex.com.kimsdk.external.dynamics.DynamicReply;
import ixvivex.com.kimsdk.external.dynamics.DynamicWhole;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KTextMsgBody;
import ixvivex.com.kimsdk.external.personnel.ChatGroup;
import ixvivex.com.kimsdk.external.personnel.ChatGroupMember;
import ixvivex.com.kimsdk.external.personnel.FriendGroup;
import ixvivex.com.kimsdk.external.personnel.SystemMessage;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.external.personnel.UserMe;
import ixvivex.com.kimsdk.storage.ChatGroupMemberTbManager;
import ixvivex.com.kimsdk.storage.ChatGroupTbManager;
import ixvivex.com.kimsdk.storage.ConversationTbManager;
import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.storage.FriendGroupTbManager;
import ixvivex.com.kimsdk.storage.FriendTbManager;
import ixvivex.com.kimsdk.storage.MsgTbManager;
import ixvivex.com.kimsdk.storage.SendingTbManager;
import ixvivex.com.kimsdk.storage.StoreHelper;
import ixvivex.com.kimsdk.storage.StrangerTbManager;
import ixvivex.com.kimsdk.storage.SystemMsgTbManager;
import ixvivex.com.kimsdk.utils.LogUtils;

public class DbActivity extends AppCompatActivity {

    /**
     * Log tag used by most op methods; searchDynamicAndContent logs under its own method name
     * instead.
     */
    public static final String TAG = "DbActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_db);
        // Must precede testMsgDb: initMsgs reads userMe and userList, which init creates, and
        // would otherwise meet null fields.
        init();

        // Runs the message-table scenario: build ten drafts, insert them, then query the
        // conversation's time range and a time window.
        testMsgDb();
    }

    private void testDynamic() {

        // Inserts come first so the read update that follows runs after the new notices exist.
        addUpdateDynamicNotice();

        updateReadDynamicNotice();
    }

    private void updateReadDynamicNotice() {
        DbManager.getInstance().getDynamicNoticeTbManager().setAllDynamicNoticeRead();
    }

    private void addUpdateDynamicNotice() {
        // For i=0..2 the first two constructor arguments are both i, giving (0,0), (1,1) and
        // (2,2). The rest are the same for every notice, stamped with the current time.
        for(int i = 0;i<3;i++){
            DynamicNotice dynamicNotice = new DynamicNotice(i,i,"wewe",1,"actNo",new Date(System.currentTimeMillis()));
            // b reports whether the add-or-update call succeeded for this notice.
            boolean b = DbManager.getInstance().getDynamicNoticeTbManager().addOrUpdateDynamicNotice(dynamicNotice);
            LogUtils.logi(TAG,"addUpdateDynamicNotice b: "+b);
        }
    }

    private void searchDynamicAndContent() {
        // Queries with 10L and 3. A null result, or a null entry or reply list inside it, is
        // skipped rather than dereferenced.
        DynamicWhole dynamicWhole = DynamicHelper.searchDynamicsAllInfo(10L, 3);
        if(dynamicWhole!=null){
            List<DynamicAndContent> dynamicAndContents = dynamicWhole.getDynamicList();
            List<DynamicReply> dynamicReplies = dynamicWhole.getDynamicReplies();
            if(dynamicAndContents!=null){
                for(DynamicAndContent dynamic:dynamicAndContents){
                    LogUtils.logi("searchDynamicAndContent","dynamicAndContent: "+dynamic.toString());
                }
            }

            if(dynamicReplies!=null){
                for(DynamicReply dynamicReply:dynamicReplies){
                    LogUtils.logi("searchDynamicAndContent","dynamicReply: "+dynamicReply.toString());
                }
            }
        }
    }

    private void addDynamicAndContent() {
        List<DynamicAndContent> dynamicAndContents = new ArrayList<>();
        for(int i = 0;i<10;i++){
            // For each i in 0..9 the fifth argument is i%2, and the sixth is i for odd i and -1
            // for even i. For example, i=3 gives 1 and 3, and i=4 gives 0 and -1.
            Dynamic dynamic = new Dynamic(i, "no", new Date(System.currentTimeMillis()),
                    "NEW",i%2,i%2==1?i:-1);
            // Every content row gets the same "nnn" strings; only its first argument, i, varies.
            DynamicContent dynamicContent =
                    new DynamicContent(i, "nnn", "nnn", "nnn", "nnn","nnn");

            DynamicAndContent dynamicAndContent = new DynamicAndContent(dynamic, dynamicContent);
            dynamicAndContents.add(dynamicAndContent);
        }

        // Stored with 0 and 10 as leading arguments and a null reply list, so only dynamics and
        // their contents are handed over.
        DynamicHelper.addDynamicsAllInfo(0,10,new DynamicWhole(dynamicAndContents,null));
    }

    private void testTransaction() {
        // Inserts one outgoing text message and adds or updates its conversation through a single
        // MsgAndRecentManager call. The body embeds the current time, so repeated runs produce
        // distinct text; the returned long is logged.
        long l = MsgAndRecentManager.addMsgAndAddOrUpdateConversation(
                KMessage.obtainSendMsg(1, 123456L,
                        "98765", null, new KTextMsgBody("content:"+System.currentTimeMillis())),
                false,false);
        LogUtils.logi(TAG,"testTransaction l: "+l);
    }

    private void testMsgDb() {
        testMessage();
    }

    private void testSending() {
        // Assigned first because addSending, removeSending and getAllSending all read this field.
        sendingTbManager = DbManager.getInstance().getSendingTbManager();
        addSending();
        removeSending();
        getAllSending();
    }

    private void getAllSending() {
        LogUtils.logi(TAG,"getAllSending---");
        // The returned list is discarded; only the header line is logged.
        sendingTbManager.getAllSendingMsg();
    }

    private void removeSending() {
        // Uses the same 123456L and 1 pair that addSending stores first, so it targets that
        // record.
        boolean b = sendingTbManager.removeSendingRecord(123456L,1);
        LogUtils.logi(TAG,"removeSending b:"+b);
    }

    private void addSending() {
        boolean b = sendingTbManager.addSendingRecord(123456L,1);
        // A second record, 123457, is added but not removed by removeSending; only the first add's
        // result is logged.
        sendingTbManager.addSendingRecord(123457L,1);
        LogUtils.logi(TAG,"addSending b:"+b);
    }

    /**
     * Sample conversations built by initRecent; the op methods below take element 0 as their
     * target.
     */
    private List<KConversation> conversationList;
    private ConversationTbManager conversationTbManager;
    private void testRecent() {
        // initRecent must run before addConversationOp, and it needs userList from init.
        initRecent();
        conversationTbManager = DbManager.getInstance().getConversationTbManager();
        addConversationOp();

        deleteConversationOp();
    }

    private void addConversationOp() {
        // Adds each conversation separately, logging one result per row.
        for(KConversation kConversation:conversationList){
            boolean b = conversationTbManager.addConversation(kConversation);
            LogUtils.logi(TAG,"addConversationOp b:"+b);
        }
        LogUtils.logi(TAG,"addConversationOp end");
    }

    private void updateConversationOp() {
        // Mutates the in-memory object and writes it back whole, unlike updateConversationOp2,
        // which writes only chosen columns.
        KConversation kConversation = conversationList.get(0);
        kConversation.setLastReadMsgAutoId(1);
        boolean b = conversationTbManager.updateConversation(kConversation);
        LogUtils.logi(TAG,"updateConversationOp11 b:"+b);
    }

    private void updateConversationOp2() {
        KConversation kConversation = conversationList.get(0);
        // ContentValues keys are column names, so only lastMsgAutoId (90) and lastReadMsgAutoId
        // (20) are written for the row found by conversation id.
        ContentValues contentValues = new ContentValues();
        contentValues.put("lastMsgAutoId", 90);
        contentValues.put("lastReadMsgAutoId", 20);
        boolean b = conversationTbManager.updateConversation(kConversation.getConversationId(),contentValues);
        LogUtils.logi(TAG,"updateConversationOp2 b:"+b);
    }

    private void getAllConversationOp() {
        List<KConversation> kConversations = conversationTbManager.getAllConversation();
        // A null list means there is nothing to log, so it returns early.
        if(kConversations==null){
            return;
        }

        for(KConversation kConversation:kConversations){
            LogUtils.logi(TAG,"getAllConversationOp conversation:"+kConversation.toString());
        }
    }

    private void searchConversation() {
        KConversation kConversation = conversationTbManager.searchConversation(conversationList.get(0).getConversationId());
        LogUtils.logi(TAG,"searchConversation conversation :"+kConversation.toString());
    }

    private void deleteConversationOp() {
        // Deletes conversation "16827", the first one initRecent built.
        boolean b = conversationTbManager.deleteConversation(conversationList.get(0).getConversationId());
        LogUtils.logi(TAG,"deleteConversationOp b:"+b);
    }

    private void initRecent() {
        conversationList = new ArrayList<>();
        // For i=0..2 the id is userList.get(i%size) as a string: "16827", "16831", "16832". The
        // third argument alternates through dbInt2Boolean(0), (1), (0), and every conversation
        // gets 1 and 10.
        for(int i = 0;i<3;i++){
            KConversation kConversation = new KConversation(""+userList.get(i%userList.size()).getImUserId(),
                    1, StoreHelper.dbInt2Boolean(i%2), 10);
            conversationList.add(kConversation);
        }

    }

    private UserMe userMe;
    /**
     * Doubles as the local user: createMyInfo builds userMe from it, and initMsgs uses its id as
     * the conversation id.
     */
    private User user_yy272;
    private User user_yy273;
    private User user_yy274;
    /**
     * Kept out of userList, so conversations and messages built from that list never use it; it
     * only joins friendList.
     */
    private User stranger_yy275;
    private KimClient instance;
    /**
     * Holds the three non-stranger users in creation order; index 0 (16827) is the conversation
     * partner for the message tests.
     */
    private List<User> userList;

    private void init() {
        instance = KimClient.getInstance();
        // The client is set up with the application context before any test method reaches
        // DbManager.
        instance.init(App.getContext());
        createUsers();
        // Must follow createUsers, because it reads user_yy272.
        createMyInfo(user_yy272);
    }

    private void createUsers() {
        userList = new ArrayList<>();
        // Arguments: numeric id, the same id as a string, nickname, avatar, md5 info and a
        // trailing long, which is 1, 1, 8 and 2 across the four users.
        user_yy272 = new User(16827L, "16827", "YY272_name", "avatarUrl", "YY272_md5Info", 1L);
        user_yy273 = new User(16831L, "16831", "YY273_name", "avatarUrl", "YY273_md5Info", 1L);
        user_yy274 = new User(16832L, "16832", "YY274_name", "avatarUrl", "YY274_md5Info", 8L);
        stranger_yy275 = new User(16833L, "16833", "YYT275_name", "avatarUrl", "YYT275_md5Info", 2L);
        userList.add(user_yy272);
        userList.add(user_yy273);
        userList.add(user_yy274);
    }

    private void createMyInfo(User user) {
        // The id is passed twice, as a string and as a number, followed by the user's nickname and
        // avatar and fixed token and md5 strings.
        userMe = new UserMe(""+user.getImUserId(),user.getImUserId(),
                user.getNickname(),user.getAvatarUrl(),"tempToken",
                "md5123");
    }

    private FriendGroupTbManager friendGroupTbManager;
    private List<FriendGroup> friendGroups;
    private void testFriendGroup() {
        friendGroupTbManager = DbManager.getInstance().getFriendGroupTbManager();
        // Fills the list that the add-or-update call writes.
        initFriendGroups();

        addOrUpdateFriendGroups();
    }


    private void addOrUpdateFriendGroups() {
        boolean b = friendGroupTbManager.updateOrAddFriendGroups(friendGroups);
        LogUtils.logi(TAG,"addOrUpdateFriendGroups b:   "+b);
    }

    private void updateFriendGroup() {
        // Index 1 is group 133; renaming it in memory and calling updateGroup writes the new name.
        FriendGroup friendGroup = friendGroups.get(1);
        friendGroup.setFriendGroupName("同事222");
        boolean b = friendGroupTbManager.updateGroup(friendGroup);
        LogUtils.logi(TAG,"updateFriendGroup b: "+b);

    }

    private void deleteFriendGroup() {
        // 138 is the id addFrendGroup inserts, so this pairs with that add.
        boolean b = friendGroupTbManager.deleteGroup(138);
        LogUtils.logi(TAG,"deleteFriendGroup b: "+b);

    }

    private void loadFrendGroups() {
        List<FriendGroup> allGroups = friendGroupTbManager.getAllGroups();
        LogUtils.logi(TAG, "loadFrendGroups friendGroups  ");
        // A null result ends the step before the size is read.
        if(allGroups==null){
            return;
        }
        LogUtils.logi(TAG,"loadFrendGroups friendGroups:  "+ allGroups.size());
        for (FriendGroup friendGroup : allGroups) {
            LogUtils.logi(TAG,"loadFrendGroups friendGroup:  "+ friendGroup.toString());
        }
    }

    private void addFrendGroup() {
        boolean addFriendGroup = friendGroupTbManager.addFriendGroup(new FriendGroup(138,"陌生人",2));
        LogUtils.logi(TAG,"addFriendGroup addFriendGroup:   "+addFriendGroup);
    }

    private void addFrendGroups() {
        boolean b = friendGroupTbManager.addFriendGroups(friendGroups);
        LogUtils.logi(TAG,"addFrendGroups b:   "+b);
    }

    private void initFriendGroups() {

        friendGroups = new ArrayList<>();
        // Three groups with ids 123, 133 and 128; id 138 stays free for addFrendGroup.
        friendGroups.add(new FriendGroup(123,"好友",4));
        friendGroups.add(new FriendGroup(133,"同事",1));
        friendGroups.add(new FriendGroup(128,"亲戚",3));

    }

    private FriendTbManager friendTbManager;
    private List<User> friendList;
    private StrangerTbManager strangerTbManager;
    private SendingTbManager sendingTbManager;
    private MsgTbManager msgTbManager;
    private List<KMessage> messageList;

    private void testFriends() {
        // Assigns the manager and fills friendList; the op methods below act on these two fields.
        friendTbManager = DbManager.getInstance().getFriendTbManager();
        initFriends();
    }

    private void addOrUpdateFriends() {
        boolean b = friendTbManager.updateOrAddFriends(friendList);
        LogUtils.logi(TAG,"addOrUpdateFriends b: "+b);
    }

    private void deleteFriend() {
        // Deletes by user_yy274's id, 16832.
        boolean b = friendTbManager.deleteFriend(user_yy274.getImUserId());
        LogUtils.logi(TAG, "deleteFriend  " + b);
    }

    private void updateFriend2() {
        // Both new values are set on the shared user object and then copied into ContentValues
        // keyed by column name, so only md5Info and markName change for id 16832.
        user_yy274.setMarkName("remark2222");
        user_yy274.setMd5Info("md5888");
        ContentValues contentValues = new ContentValues();
        contentValues.put("md5Info", user_yy274.getMd5Info());
        contentValues.put("markName", user_yy274.getMarkName());

        boolean b = friendTbManager.updateFriend(user_yy274.getImUserId(),contentValues);
        LogUtils.logi(TAG,"updateFriend2  "+b);
    }

    private void updateFriend1() {
        // Index 1 of friendList is user_yy274, so the new signature lands on that shared object.
        User friend = friendList.get(1);
        friend.setSignature("jjjjjjjjjjjjjjjjjjjjjjjjjjj");
        boolean b = friendTbManager.updateFriend(friend);
        LogUtils.logi(TAG,"updateFriend1  "+b);
    }

    private void getFriend() {
        // 16831 is user_yy273's id, which initFriends puts in friendList.
        User friend = friendTbManager.getFriend(16831L);
        LogUtils.logi(TAG,"getFriend  "+friend.toString());
    }

    private void loadFriends() {
        List<User> friends = friendTbManager.getFriends();
        LogUtils.logi(TAG,"loadFriends  ");
        if (friends==null){
            return;
        }

        LogUtils.logi(TAG, "loadFriends friends: " + friends.size());
        for (User user : friends) {
            LogUtils.logi(TAG, "loadFriends friend: " + user.toString());
        }
    }

    private void addFriends() {
        boolean b = friendTbManager.addFriends(friendList);
        LogUtils.logi(TAG,"addFriends b: "+b);
    }

    private void addFriend() {
        boolean b = friendTbManager.addFriend(user_yy274);
        LogUtils.logi(TAG,"addFriend b: "+b);
    }

    private void initFriends() {
        // A new list is made on each call, but it holds the same three user objects. Changes made
        // through it, such as the md5 update in updateStrangerOp, persist in the user fields.
        friendList = new ArrayList<>();
        friendList.add(user_yy273);
        friendList.add(user_yy274);
        friendList.add(stranger_yy275);
    }

    private void testStranger() {
        strangerTbManager = DbManager.getInstance().getStrangerTbManager();
        // Adds all three users, re-adds element 0 (user_yy273), then searches, updates and deletes
        // that same user. The later steps therefore act on the row the first two created.
        initFriends();
        addStrangerOp1();

        addStrangerOp2();

        searchStrangerOp();

        updateStrangerOp();

        deleteStrangerOp();
    }

    private void addStrangerOp1() {
        boolean b = strangerTbManager.addStranger(friendList);
        LogUtils.logi(TAG, "addStrangerOp1 b: " + b);
    }

    private void addStrangerOp2() {
        // Second insert of user_yy273 after the batch add; its logged result shows how the manager
        // treats a duplicate.
        boolean b = strangerTbManager.addStranger(friendList.get(0));
        LogUtils.logi(TAG, "addStrangerOp2 b: " + b);
    }

    private void searchStrangerOp() {
        User stranger = strangerTbManager.searchStranger(friendList.get(0).getImUserId());
        // A null search result ends the step early.
        if(stranger==null){
            return;
        }
        LogUtils.logi(TAG, "searchStrangerOp user: " + stranger.toString());
    }

    private void updateStrangerOp() {
        User stranger = friendList.get(0);
        // Changes md5Info on the shared user_yy273 object itself, so later reads of friendList or
        // user_yy273 see the new value.
        stranger.setMd5Info("md5234567890");
        boolean b = strangerTbManager.updateStranger(stranger);
        LogUtils.logi(TAG,"updateStrangerOp b: "+b);
    }

    private void deleteStrangerOp() {
        boolean b = strangerTbManager.deleteStranger(friendList.get(0).getImUserId());
        LogUtils.logi(TAG,"deleteStrangerOp b: "+b);
    }

    private ChatGroupTbManager chatGroupTbManager;
    private List<ChatGroup> chatGroupList;

    private void testChatGroup() {
        // Builds five groups, inserts them as a batch and re-inserts groupId0. It then reads that
        // group back, lists valid groups, updates its avatar and deletes it.
        initChatGroups();
        chatGroupTbManager = DbManager.getInstance().getChatGroupTbManager();
        addChatGroupOp1();

        addChatGroupOp2();

        searchChatGroupOp1();

        searchChatGroupOp2();

        updateChatGroupOp();

        deleteChatGroupOp();
    }

    private void addChatGroupOp1() {
        boolean b = chatGroupTbManager.addChatGroup(chatGroupList);
        LogUtils.logi(TAG, "addChatGroupOp1 b: " + b);
    }

    private void addChatGroupOp2() {
        boolean b = chatGroupTbManager.addChatGroup(chatGroupList.get(0));
        LogUtils.logi(TAG, "addChatGroupOp2 b: " + b);
    }

    private void searchChatGroupOp1() {
        ChatGroup chatGroup = chatGroupTbManager.searchChatGroup(chatGroupList.get(0).getGroupId());
        if (chatGroup == null) {
            return;
        }
        LogUtils.logi(TAG, "searchChatGroupOp1 chatGroup: " + chatGroup.toString());
    }

    private void searchChatGroupOp2() {
        List<ChatGroup> allChatGroup = chatGroupTbManager.getAllValideChatGroup();
        // A null list ends the step before iteration.
        if (allChatGroup == null) {
            return;
        }

        for (ChatGroup chatGroup : allChatGroup) {
            LogUtils.logi(TAG, "allChatGroup chatGroup: " + chatGroup.toString());
        }
    }

    private void updateChatGroupOp() {
        ChatGroup chatGroup = chatGroupList.get(0);
        chatGroup.setGroupAvatarUrl("phonedfghjkkl;");
        boolean b = chatGroupTbManager.updateChatGroup(chatGroup);
        LogUtils.logi(TAG, "updateChatGroupOp b: " + b);
    }

    private void deleteChatGroupOp() {
        boolean b = chatGroupTbManager.deleteChatGroup(chatGroupList.get(0).getGroupId());
        LogUtils.logi(TAG, "deleteChatGroupOp b: " + b);
    }

    private void initChatGroups() {
        chatGroupList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Ids "groupId0" to "groupId4", with names and avatars numbered alike.
            ChatGroup chatGroup = new ChatGroup("groupId" + i, "groupName" + i, "avatar" + i);
            chatGroupList.add(chatGroup);
        }
    }

    private ChatGroupMemberTbManager chatGroupMemberTbManager;
    private List<ChatGroupMember> chatGroupMembers;

    private void testChatGroupMember() {
        // initChatGroupMembers fills friendList itself, so this scenario does not depend on
        // testFriends having run.
        initChatGroupMembers();
        chatGroupMemberTbManager = DbManager.getInstance().getChatGroupMemberTbManager();

        addChatGroupMemberOp1();

        deleteChatGroupMemberOp();
    }

    private void addChatGroupMemberOp1() {
        boolean b = chatGroupMemberTbManager.addChatGroupMember(chatGroupMembers);
        LogUtils.logi(TAG, "addChatGroupMemberOp1 b:" + b);
    }

    private void addChatGroupMemberOp2() {
        boolean b = chatGroupMemberTbManager.addChatGroupMember(chatGroupMembers.get(0));
        LogUtils.logi(TAG, "addChatGroupMemberOp2 b:" + b);
    }

    private void searchChatGroupMemberOp() {
        // Element 1 is the pair (groupid1, 16832).
        ChatGroupMember chatGroupMember = chatGroupMembers.get(1);
        ChatGroupMember chatGroupMember2 = chatGroupMemberTbManager.searchChatGroupMember(chatGroupMember.getGroupId(), chatGroupMember.getMemberImId());
        if (chatGroupMember2 == null) {
            return;
        }

        LogUtils.logi(TAG, "searchChatGroupMemberOp chatGroupMember1:" + chatGroupMember2.toString());
    }

    private void searchChatGroupAllMemberOp() {
        List<ChatGroupMember> chatGroupMembers = chatGroupMemberTbManager.searchChatGroupAllMember(this.chatGroupMembers.get(0).getGroupId());
        if (chatGroupMembers == null) {
            return;
        }
        for (ChatGroupMember chatGroupMember : chatGroupMembers) {
            LogUtils.logi(TAG, "searchChatGroupAllMemberOp chatGroupMember:" + chatGroupMember.toString());
        }
    }

    private void searchChatGroupMasterOp() {
        // Looks up groupid1, the group whose member 16832 updateChatGroupMemberOp sets to MASTER.
        ChatGroupMember chatGroupMember = chatGroupMemberTbManager.searchChatGroupMaster(chatGroupMembers.get(1).getGroupId());
        if (chatGroupMember == null) {
            return;
        }

        LogUtils.logi(TAG, "searchChatGroupMasterOp chatGroupMember:" + chatGroupMember.toString());
    }

    private void searchChatGroupManagerOp() {
        List<ChatGroupMember> chatGroupManager = chatGroupMemberTbManager.searchChatGroupManager(chatGroupMembers.get(1).getGroupId());
        if (chatGroupManager == null) {
            return;
        }
        for (ChatGroupMember chatGroupMember : chatGroupManager) {
            LogUtils.logi(TAG, "searchChatGroupManagerOp chatGroupMember:" + chatGroupMember.toString());
        }
    }

    private void updateChatGroupMemberOp() {
        ChatGroupMember chatGroupMember = chatGroupMembers.get(1);
        // Every member starts as MANAGER; this sets element 1 (groupid1, 16832) to MASTER and
        // writes it back.
        chatGroupMember.setRole("MASTER");
        boolean b = chatGroupMemberTbManager.updateChatGroupMember(chatGroupMember);
        LogUtils.logi(TAG, "updateChatGroupMemberOp b:" + b);
    }

    private void deleteChatGroupMembersOp() {
        ChatGroupMember chatGroupMember0 = chatGroupMembers.get(0);
        // Deletes by group id alone: groupid0, which holds elements 0, 2 and 4.
        boolean b = chatGroupMemberTbManager.deleteChatGroupMembers(chatGroupMember0.getGroupId());
        LogUtils.logi(TAG, "deleteChatGroupMembersOp b:" + b);
    }

    private void deleteChatGroupMemberOp() {
        ChatGroupMember chatGroupMember0 = chatGroupMembers.get(0);
        // Targets the (groupid0, 16831) pair from element 0, leaving that member's groupid1 row
        // from element 3 in place.
        boolean b = chatGroupMemberTbManager.deleteChatGroupMember(chatGroupMember0.getGroupId(), chatGroupMember0.getMemberImId());
        LogUtils.logi(TAG, "deleteChatGroupMemberOp b:" + b);
    }

    private void initChatGroupMembers() {
        initFriends();
        chatGroupMembers = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // For i=0..4 the group is "groupid"+i%2 and the member is friendList.get(i%3). This
            // gives (groupid0,16831), (groupid1,16832), (groupid0,16833), (groupid1,16831) and
            // (groupid0,16832), with no pair repeated. The lowercase "groupid" strings differ from
            // initChatGroups' "groupId" ids.
            ChatGroupMember chatGroupMember = new ChatGroupMember("groupid" + i % 2,
                    friendList.get(i % 3).getImUserId(), "remarkName" + i, "MANAGER", System.nanoTime());
            chatGroupMembers.add(chatGroupMember);
        }
    }

    private List<SystemMessage> systemMessageList;
    private SystemMsgTbManager systemMsgTbManager;

    private void testSystemMsgs() {
        // Adds three messages, then deletes by the type taken from element 1.
        initSysMsgs();
        systemMsgTbManager = DbManager.getInstance().getSystemMsgTbManager();
        addSystemMsgsOp();

        deleteAllSystemMsgsOp();

    }

    private void addSystemMsgsOp() {
        for (SystemMessage systemMessage : systemMessageList) {
            // Adds one message at a time, logging a result per row.
            boolean b = systemMsgTbManager.addSystemMsg(systemMessage);
            LogUtils.logi(TAG, "addSystemMsgsOp b:" + b);
        }
    }

    private void updateSystemMsgsOp() {
        SystemMessage systemMessage = systemMessageList.get(1);
        systemMessage.setDes("body1234567890-[");
        boolean b = systemMsgTbManager.updateSystemMsg(systemMessage);
        LogUtils.logi(TAG, "updateSystemMsgsOp b:" + b);
    }

    private void getSystemMsgsOp() {
        // Looks up element 1 by its uniqueId, "uniqueId1", together with its type.
        SystemMessage systemMessage = systemMsgTbManager.searchSystemMsgByUniqueId(systemMessageList.get(1).getUniqueId(), systemMessageList.get(1).getType());
        if (systemMessage == null) {
            return;
        }

        LogUtils.logi(TAG, "getSystemMsgsOp systemMsg:" + systemMessage.toString());
    }

    private void deleteSystemMsgsOp() {
        boolean b = systemMsgTbManager.deleteSystemMsgByUniqueId(systemMessageList.get(1).getUniqueId(),
                systemMessageList.get(1).getType());
        LogUtils.logi(TAG, "deleteSystemMsgsOp b:" + b);
    }

    private void deleteAllSystemMsgsOp() {
        // Keyed only by element 1's type value, not by unique id, so every row matching that type
        // is targeted.
        boolean b = systemMsgTbManager.deleteAllSystemMsgByType(systemMessageList.get(1).getType());
        LogUtils.logi(TAG, "deleteAllSystemMsgsOp b:" + b);
    }

    private void initSysMsgs() {
        systemMessageList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // For i=0..2 the text fields and the fourth argument are numbered by i, the unique ids
            // run "uniqueId0" to "uniqueId2", and each message carries the current time last.
            SystemMessage systemMessage = new SystemMessage("groupid" + i,
                    "groupName" + i, "groupAvatar" + i, i, "body" + i,
                    "data" + i, "uniqueId" + i, 0, 0, System.currentTimeMillis());
            systemMessageList.add(systemMessage);
        }
    }

    private void testMessage() {
        // Messages must exist before insert, and msgTbManager must be assigned before the searches
        // read it.
        initMsgs();
        msgTbManager = DbManager.getInstance().getMsgTbManager();
        addMsgs();

        searchMsgTimeRange();

        searchMsgByTime();
    }

    private void searchMsgByTime() {
        // Queries conversation "16827", the one initMsgs used, between the timestamps of messages
        // 3 and 9. The null and the two true flags are passed as given.
        List<KMessage> kMessages = msgTbManager.searchMsgByTimeConversationId(""+userList.get(0).getImUserId()
                , messageList.get(3).timeStamp(), messageList.get(9).timeStamp(), null,
                true, true);
        LogUtils.logi(TAG,"searchMsgByTime  kMessages:"+kMessages.size());
        for(KMessage kMessage:kMessages){
            LogUtils.logi(TAG,"searchMsgByTime  kMessage:"+kMessage.toString());
        }

    }

    private void searchMsgTimeRange() {
        // Returns a pair of longs for conversation "16827", logged as first -- second; a null pair
        // ends the step.
        Pair<Long, Long> longLongPair = msgTbManager.searchTimeRangeByConversationId("" + userList.get(0).getImUserId());
        if(longLongPair==null){
            return;
        }
        LogUtils.logi(TAG,"searchMsgTimeRange longLongPair:  "+longLongPair.first+" -- "+longLongPair.second);
    }

    private void searchMsgByConversationIdAndMsgType() {
        KMessage kMessage = messageList.get(0);
        // Passes message 0's conversation id and type with 6L, 5 and false.
        List<KMessage> kMessages = msgTbManager.searchMsgByConversationId(kMessage.conversationId(),kMessage.msgType(),6L,5,false);
        LogUtils.logi(TAG, "searchMsgByConversationIdAndMsgType ");
        if(kMessages==null){
            return;
        }
        for (KMessage message1 : kMessages) {
            LogUtils.logi(TAG, "searchMsgByConversationIdAndMsgType message: " + message1.toString());
        }
    }


    private void searchDraft() {
        KMessage kMessage = messageList.get(0);
        KMessage kMessage1 = msgTbManager.loadDraftMsg(kMessage.conversationId());
        LogUtils.logi(TAG,"searchDraft kMessage1:"+kMessage1.toString());

    }

    private void searchMentioned() {
        KMessage kMessage = messageList.get(0);
        // Queries conversation "16827" with 100 and 0 and logs the boolean.
        boolean mentioned = msgTbManager.isMentioned(kMessage.conversationId(), 100,0);
        LogUtils.logi(TAG,"searchMentioned mentioned:"+mentioned);
    }

    private void searchLastMsg() {
        KMessage kMessage = messageList.get(0);
        // A null result, meaning nothing found, ends the step.
        KMessage kMessage1 = msgTbManager.lastMsg(kMessage.conversationId(), 100);
        if(kMessage1==null){
            return;
        }
        LogUtils.logi(TAG,"searchLastMsg kMessage1:"+kMessage1.toString());

    }

    private void searchUnRead() {
        KMessage kMessage = messageList.get(0);
        // Passes 15 and 5 with the conversation id and logs the returned count.
        long res = msgTbManager.unreadMsgCount(kMessage.conversationId(), 15, 5);
        LogUtils.logi(TAG,"unreadMsgCount res:"+res);
    }

    private void searchMsgByConversationId2() {
        KMessage kMessage = messageList.get(0);
        List<KMessage> kMessages1 =
                msgTbManager.searchMsgByConversationId(
                        kMessage.conversationId(), 7L,10,false);
        LogUtils.logi(TAG,"searchMsgByConversationId1");
        if (kMessages1 == null) {
            return;
        }
        for (KMessage message1 : kMessages1) {
            LogUtils.logi(TAG,"searchMsgByConversationId1 message: " + message1.toString());
        }
    }

    private void searchMsgByConversationId1() {
        KMessage kMessage = messageList.get(0);
        // Passes 2 with message 0's conversation id.
        List<KMessage> kMessages1 = msgTbManager.searchMsgByConversationId(kMessage.conversationId(), 2);
        LogUtils.logi(TAG,"searchMsgByConversationId1");
        if(kMessages1==null){
            return;
        }
        for (KMessage message1 : kMessages1) {
            LogUtils.logi(TAG,"searchMsgByConversationId1 message: " + message1.toString());
        }
    }

    private void searchByKey() {
        // Of the bodies initMsgs makes, "111112234_content_0" to "_9", only the one for i=1
        // contains the text "ent_1".
        List<KMessage> kMessages = msgTbManager.searchMsgByKey("ent_" + 1);
        LogUtils.logi(TAG,"searchByKey messages: "+kMessages.size());
    }

    private void deleteMsgByConversation() {
        boolean b = msgTbManager.deleteMsgByConversation(messageList.get(0).conversationId());
        LogUtils.logi(TAG,"deleteMsgByConversation b: "+b);
    }

    private void deleteMsg3() {
        // Removes messages 0 and 1 by id, using message 0's type for both ids.
        boolean b = msgTbManager.deleteMsgByIds(messageList.get(0).msgType(),messageList.get(0).msgId(),messageList.get(1).msgId());
        LogUtils.logi(TAG,"deleteMsg3 b: "+b);
    }

    private void deleteMsg2() {
        boolean b = msgTbManager.deleteMsgs(messageList);
        LogUtils.logi(TAG,"deleteMsg2 b: "+b);
    }

    private void updateMsg2() {
        KMessage kMessage = messageList.get(0);
        // The old id is captured first because the row is found by the id it was stored with,
        // while setMsgId changes the object to 12345678.
        long msgId = kMessage.msgId();
        kMessage.setAttrs("md5Info","ms5content");
        kMessage.setMsgId(12345678);
        ContentValues contentValues = new ContentValues();
        // Column values to write: msgId becomes 12345678 and attrs gets the message's body string.
        contentValues.put("msgId",12345678);
        contentValues.put("attrs",kMessage.getMsgBodyStr());
        boolean b = msgTbManager.updateMsgByMsgId(msgId,kMessage.msgType(),contentValues);
        LogUtils.logi(TAG,"updateMsg2 b: "+b);
    }

    private void updateMsg1() {
        KMessage kMessage = messageList.get(0);
        // Same order as updateMsg2: the old id locates the row, and the object then carrying id
        // 12345678 and new attrs is written to it.
        long msgId = kMessage.msgId();
        kMessage.setAttrs("md5Info","ms5content");
        kMessage.setMsgId(12345678);
        boolean b = msgTbManager.updateMsgByMsgId(msgId,kMessage);
        LogUtils.logi(TAG,"updateMsg1 b: "+b);
    }

    private void deleteMsg1() {
        boolean b = msgTbManager.deleteMsgById(messageList.get(0).msgId(),messageList.get(0).msgType());
        LogUtils.logi(TAG,"deleteMsg b: "+b);
    }

    private void addMsg() {
        // The single-message add returns a long, unlike the list overload, which returns a
        // boolean.
        long b = msgTbManager.addMsg(messageList.get(0));
        LogUtils.logi(TAG,"addMsg b: "+b);
    }

    private void addMsgs() {
        // Batch insert of all ten messages from initMsgs.
        boolean b = msgTbManager.addMsg(messageList);
        LogUtils.logi(TAG,"addMsgs b: "+b);
    }

    private void initMsgs() {
        messageList = new ArrayList<>();
        // For i=0..9 the body is "111112234_content_"+i, the conversation id is "16827" and the
        // sender id is userMe's. Each message is marked as a draft before it is stored.
        for(int i = 0;i<10;i++){
            KTextMsgBody kMsgBody = new KTextMsgBody("111112234_content_"+i);
            KMessage kMessage = KMessage.obtainSendMsg(1, userMe.getImUserId(), userList.get(0).getImUserId()+"",
                    null, kMsgBody);
            kMessage.setAsDraft();
            messageList.add(kMessage);
            try {
                // Pauses between messages so consecutive ones are not created in the same
                // millisecond; searchMsgByTime takes its window from messages 3 and 9.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                // An interrupt is printed and the loop goes on to the next message.
                e.printStackTrace();
            }
        }
    }

    private void testUserDb() {
        // Runs only the friend-group scenario.
        testFriendGroup();
    }
}
