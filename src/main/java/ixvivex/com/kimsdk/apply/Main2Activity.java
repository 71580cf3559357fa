/*
 * Test screen that wires a set of buttons to the messaging client. On creation it initializes the
 * client, registers listeners that only log incoming messages and conversation changes, and seeds
 * the local database with fixed users, two friends, a stranger and a group. Each click first
 * passes through the click aspect, and onClickAroundBody then dispatches on the view id to a send,
 * recall, history, login, logout or publish action. These actions share the fields set during
 * onCreate, chiefly userMe, frendList and chatGroup1. recallMsg does nothing until sendTextMsg has
 * stored kMessageLastSend.
 */
package ixvivex.com.kimsdk.apply;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ixvivex.com.kimsdk.R;
import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.assistant.GetHisMsgCallback;
import ixvivex.com.kimsdk.external.assistant.LogOutCallback;
import ixvivex.com.kimsdk.external.assistant.LoginCallback;
import ixvivex.com.kimsdk.external.assistant.RecMessageListener;
import ixvivex.com.kimsdk.external.conversation.ConversationListener;
import ixvivex.com.kimsdk.external.conversation.KConversation;
import ixvivex.com.kimsdk.external.conversation.KConversationManager;
import ixvivex.com.kimsdk.external.dynamics.Dynamic;
import ixvivex.com.kimsdk.external.dynamics.DynamicAndContent;
import ixvivex.com.kimsdk.external.dynamics.DynamicContent;
import ixvivex.com.kimsdk.external.dynamics.DynamicHelper;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KTextMsgBody;
import ixvivex.com.kimsdk.external.personnel.ChatGroup;
import ixvivex.com.kimsdk.external.personnel.ChatGroupMember;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.external.personnel.UserMe;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.storage.UserDbHelper;
import ixvivex.com.kimsdk.utils.LogUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class Main2Activity extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = Main2Activity.class.getSimpleName();

    // Join point describing the execution of onClick, handed to the click aspect
    private static final JoinPoint.StaticPart onClickStaticPart;

    static {
        // Runs once at class load, so the static part exists before any onClick can build a join
        // point from it.
        Factory factory = new Factory("Main2Activity.java", Main2Activity.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "ixvivex.com.kimsdk.apply.Main2Activity", "android.view.View", "v",
                        "", "void"), 281);
    }

    /**
     * Client singleton, assigned in init; every send, login and history call goes through it.
     */
    private KimClient instance;
    private TextView main_tv;
    private Button mainSendTextGroup;
    private Button mainBatchSendMsgGroup;
    private Button mainGetMsg;
    private Button mainDynamicPublish;
    private Button mainDynamicDelete;
    private Button mainDynamicReplyPublish;
    private Button mainDynamicReplyDelete;
    /**
     * Fixed test users, created in createUsers; user_yy272 becomes the local user, while 273 and
     * 274 become friends and group members.
     */
    private User user_yy272;
    private List<User> frendList;
    /**
     * Set by sendTextMsg and read by recallMsg to find the conversation to recall from.
     */
    private KMessage kMessageLastSend;
    private User user_yy273;
    /**
     * Identity passed with every request; replaced on each createMyInfo call.
     */
    private UserMe userMe;
    private User user_yy274;
    /**
     * Stored as a stranger rather than a friend, yet added to the group and always appended to the
     * group receiver list.
     */
    private User stranger_yy275;
    private ChatGroup chatGroup1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the views must exist before init, and createData must set userMe
        // before its nickname is shown.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        initView();

        init();
        createData();
        main_tv.setText("userNameMe:" + userMe.getNickname());
    }

    /**
     * Builds the local identity for two different users in turn and logs the database path after
     * each switch, so the per-user database location can be compared.
     */
    private void testMultiUser() {
        instance = KimClient.getInstance();
        instance.init(App.getContext());
        createUsers();

        createMyInfo(user_yy272);
        printDbPath();

        createMyInfo(user_yy273);
        printDbPath();
    }

    private void printDbPath() {
        UserDbHelper userDbHelper = DbManager.getInstance().getUserDbHelper();
        // Either lookup can yield null, for example when no user database is open, and the method
        // then just returns.
        if (userDbHelper == null){
            return;
        }
        SQLiteDatabase writableDb = userDbHelper.getWritableDb();
        if (writableDb == null){
            return;
        }
        LogUtils.logi(TAG, "writableDb path:" + writableDb.getPath());
        // The database is closed straight after its path is read, so callers get no open handle.
        userDbHelper.closeDb();
    }

    private void init() {
        instance = KimClient.getInstance();
        instance.init(App.getContext());

        // Each callback only logs the conversation id, chat type and every message in the batch;
        // nothing is stored or shown.
        instance.addReceiveMessageListener(new RecMessageListener() {
            @Override
            public void onMessageReceived(String conversationId, int chatType, List<KMessage> messages) {
                LogUtils.logi(TAG, "接收到普通消息---conversationId: " + conversationId + "  conversationType:" + chatType);
                for (KMessage kMessage : messages) {
                    LogUtils.logi(TAG, "接收到普通消息---message: " + kMessage.toString());
                }
            }

            @Override
            public void onMessageRecalled(String conversationId, int chatType, List<KMessage> messages) {
                LogUtils.logi(TAG, "接收到撤回消息---conversationId: " + conversationId + "  conversationType:" + chatType);
                for (KMessage kMessage : messages) {
                    LogUtils.logi(TAG, "接收到撤回消息---message: " + kMessage.toString());
                }
            }

            @Override
            public void onCmdMessageReceived(List<KMessage> messages) {
                LogUtils.logi(TAG, "接收到透传消息---- ");
                for (KMessage kMessage : messages) {
                    LogUtils.logi(TAG, "接收到透传消息---message: " + kMessage.toString());
                }
            }
        });

        // Logs every conversation update; the listener is added once per onCreate and is never
        // removed here.
        KConversationManager.getInstance().addConversationListener(new ConversationListener() {
            @Override
            public void onUpdate(KConversation conversation) {
                LogUtils.logi(TAG, "会话监听----conversation: " + conversation.toString());
            }
        });
    }

    private void createData() {
        createUsers();

        // user_yy272 becomes the local user, and the other two users serve as both friends and
        // group members.
        createMyInfo(user_yy272);
        createFrends(user_yy273, user_yy274);
        createFlock(user_yy272, user_yy273, user_yy274);
    }

    private void createUsers() {
        user_yy272 = new User(16827L, "16827", "YY272_name", "avatarUrl", "YY272_md5Info", 1L);
        user_yy273 = new User(16831L, "16831", "YY273_name", "avatarUrl", "YY273_md5Info", 1L);
        user_yy274 = new User(16832L, "16832", "YY274_name", "avatarUrl", "YY274_md5Info", 1L);
        // This user uses the shorter constructor, without the trailing 1L the other three get.
        stranger_yy275 = new User(16833L, "16833", "YYT275_name", "avatarUrl", "YYT275_md5Info");
    }

    private void createMyInfo(User user) {
        // The numeric id is also converted to a string for the first argument; for user_yy272 that
        // gives "16827".
        userMe = new UserMe(user.getImUserId() + "", user.getImUserId(), user.getNickname(), user.getAvatarUrl(), "tempToken", user.getMd5Info());
    }

    /**
     * Puts the three given users and the stranger into one new group, saving the stranger first
     * and then the group with its members.
     */
    private void createFlock(User imUser1, User imUser2, User imUser3) {
        List<User> mUsers = new ArrayList<>();
        mUsers.add(imUser1);
        mUsers.add(imUser2);
        mUsers.add(imUser3);
        mUsers.add(stranger_yy275);
        // Id and name carry the first user's id and the current time, e.g. "group_16827_<millis>";
        // the two clock reads may differ by a millisecond.
        chatGroup1 = new ChatGroup("group_" + imUser1.getImUserId() + "_" + System.currentTimeMillis(),
                "test_" + imUser1.getImUserId() + "_" + System.currentTimeMillis(), "group1Avatar");

        saveStanger();

        saveChatGroup(chatGroup1, mUsers);
    }

    private void saveStanger() {
        DbManager.getInstance().getStrangerTbManager().addStranger(stranger_yy275);
    }

    /**
     * Every user becomes a member with role "MEMBER", a remark built from the nickname and the
     * current time; the group row is written before its member rows.
     */
    private void saveChatGroup(ChatGroup chatGroup, List<User> users) {
        List<ChatGroupMember> chatGroupMembers = new ArrayList<>();
        for (User user : users) {
            chatGroupMembers.add(new ChatGroupMember(chatGroup.getGroupId(), user.getImUserId(), "remark:" + user.getNickname(), "MEMBER", System.currentTimeMillis()));
        }
        DbManager.getInstance().getChatGroupTbManager().addChatGroup(chatGroup);
        DbManager.getInstance().getChatGroupMemberTbManager().addChatGroupMember(chatGroupMembers);
    }

    /**
     * frendList keeps the two users in this order; getHisMsg and sendTextMsg use index 0, which is
     * user_yy273.
     */
    private void createFrends(User imFria1, User imFria2) {
        frendList = new ArrayList<>();
        frendList.add(imFria1);
        frendList.add(imFria2);
        saveFriends();
    }

    private void saveFriends() {
        // Saves the whole list in one call; the boolean result is only logged, so a failed save
        // does not stop setup.
        boolean b = DbManager.getInstance().getFriendTbManager().addFriends(frendList);
        LogUtils.logi(TAG, "saveFriends--b:" + b);
    }


    /**
     * Every button is bound to this activity as its click listener, so all clicks reach onClick;
     * only some of their ids have a branch in onClickAroundBody.
     */
    private void initView() {
        Button init = (Button) findViewById(R.id.main_init);
        Button close = (Button) findViewById(R.id.main_close);
        Button log = (Button) findViewById(R.id.main_log);
        Button logOut = (Button) findViewById(R.id.main_logOut);
        Button sendText = (Button) findViewById(R.id.main_sendText);
        Button recallMessage = (Button) findViewById(R.id.main_recallMessage);
        Button getHistoryMsg = (Button) findViewById(R.id.main_getHistoryMsg);
        Button addToBlacklist = (Button) findViewById(R.id.main_addToBlacklist);
        Button removeFromBlacklist = (Button) findViewById(R.id.main_removeFromBlacklist);
        Button getBlacklist = (Button) findViewById(R.id.main_getBlacklist);
        Button setBolckPush = (Button) findViewById(R.id.main_setBolckPush);
        Button getBolckPush = (Button) findViewById(R.id.main_getBolckPush);
        Button setBolckPushBatch = (Button) findViewById(R.id.main_setBolckPushBatch);
        Button getBolckList = (Button) findViewById(R.id.main_getBolckList);
        Button batchSendMsg = (Button) findViewById(R.id.main_BatchSendMsg);
        main_tv = (TextView) findViewById(R.id.main_tv);

        init.setOnClickListener(this);
        close.setOnClickListener(this);
        log.setOnClickListener(this);
        logOut.setOnClickListener(this);
        sendText.setOnClickListener(this);
        recallMessage.setOnClickListener(this);
        getHistoryMsg.setOnClickListener(this);
        addToBlacklist.setOnClickListener(this);
        removeFromBlacklist.setOnClickListener(this);
        getBlacklist.setOnClickListener(this);
        setBolckPush.setOnClickListener(this);
        getBolckPush.setOnClickListener(this);
        setBolckPushBatch.setOnClickListener(this);
        getBolckList.setOnClickListener(this);
        batchSendMsg.setOnClickListener(this);

        // The group, message and dynamic buttons are kept in fields; the others are only local
        // variables.
        mainSendTextGroup = (Button) findViewById(R.id.main_sendText_group);
        mainSendTextGroup.setOnClickListener(this);
        mainBatchSendMsgGroup = (Button) findViewById(R.id.main_BatchSendMsg_group);
        mainBatchSendMsgGroup.setOnClickListener(this);
        mainGetMsg = (Button) findViewById(R.id.main_getMsg);
        mainGetMsg.setOnClickListener(this);
        mainDynamicPublish = (Button) findViewById(R.id.main_dynamic_publish);
        mainDynamicPublish.setOnClickListener(this);
        mainDynamicDelete = (Button) findViewById(R.id.main_dynamic_delete);
        mainDynamicDelete.setOnClickListener(this);
        mainDynamicReplyPublish = (Button) findViewById(R.id.main_dynamic_reply_publish);
        mainDynamicReplyPublish.setOnClickListener(this);
        mainDynamicReplyDelete = (Button) findViewById(R.id.main_dynamic_reply_delete);
        mainDynamicReplyDelete.setOnClickListener(this);

    }

    // Actual click handling, invoked by the click aspect through Main2Activity$AjcClosure1
    static final void onClickAroundBody(Main2Activity activity, View v, JoinPoint joinPoint) {
        int id = v.getId();
        if (id == R.id.main_log) {
            activity.login();
        } else if (id == R.id.main_logOut) {
            activity.logout();
        } else if (id == R.id.main_sendText) {
            activity.sendTextMsg();
        } else if (id == R.id.main_recallMessage) {
            activity.recallMsg();
        } else if (id == R.id.main_getHistoryMsg) {
            activity.getHisMsg();
        } else if (id == R.id.main_addToBlacklist) {
            activity.addBlack();
        } else if (id == R.id.main_removeFromBlacklist) {
            activity.removeBlack();
        } else if (id == R.id.main_sendText_group) {
            activity.sendTextMsgGroup2();
        } else if (id == R.id.main_BatchSendMsg) {
            activity.sendBatch();
        } else if (id == R.id.main_BatchSendMsg_group) {
            activity.sendBatchGroup();
        } else if (id == R.id.main_getMsg) {
            // Calls the client directly, with no wrapper method in this activity.
            activity.instance.getMsg();
        } else if (id == R.id.main_dynamic_publish) {
            activity.dynamicPublish();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The join point records this activity as both the caller and the target, with the
            // clicked view as its only argument.
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            // The order of this array, activity then view then join point, is the one the
            // closure's run method unpacks.
            Object[] state = {this, v, joinPoint};
            manager.methodAroundClick(new Main2Activity$AjcClosure1(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // sneakyThrow never returns; the throw keyword only satisfies the compiler, and the
            // original throwable propagates unchanged.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Builds one text content entry and one dynamic that refers to it through the content id, so
     * the dynamic's last argument equals 11.
     */
    private void dynamicPublish() {
        DynamicContent dynamicContent = new DynamicContent(11L, userMe.getImUserNo(), userMe.getNickname(), "TEXT", "content123456", "");

        Dynamic dynamic = new Dynamic(12L, userMe.getImUserNo(), new Date(System.currentTimeMillis()), "NEW", 1, dynamicContent.getContentId());

        // The change is announced only if the local save succeeds; on failure nothing is sent.
        boolean b = DynamicHelper.addDynamicAndContent(new DynamicAndContent(dynamic, dynamicContent));
        if (b) {
            KCmdMsgBody kCmdMsgBody = CmdBodyHelper.dynamicChange(1, dynamic.getDynamicId());
            // A command message with a body from CmdBodyHelper for dynamic id 12; the receivers
            // are the friends as listed by getSingleBatchReceiver.
            KMessage kMessage = KMessage.obtainCmdMsg(3, user_yy274.getImUserId(), null, getSingleBatchReceiver(), null, null, kCmdMsgBody);
            instance.sendCmdMessage(kMessage, userMe.getImUserNo(), userMe.getMd5Info(), null);
        }
    }

    /**
     * Sends one text to chatGroup1; the receiver string comes from getGroupReceiverId and is read
     * from the database at send time.
     */
    private void sendTextMsgGroup2() {
        KTextMsgBody textMsgBody = new KTextMsgBody("content:" + System.currentTimeMillis());
        KMessage kMessage = KMessage.obtainSendMsg(2, userMe.getImUserId(), getGroupReceiverId(), chatGroup1.getGroupId(), textMsgBody);
        instance.sendMessage(kMessage, userMe.getImUserNo(), userMe.getMd5Info(), null);
    }

    /**
     * A batch message with a single pair: the group id and that group's receiver string.
     */
    private void sendBatchGroup() {
        KTextMsgBody textMsgBody = new KTextMsgBody("content:" + System.currentTimeMillis());
        List<Pair<String, String>> pairList = new ArrayList<>();
        Pair<String, String> pair = Pair.create(chatGroup1.getGroupId(), getGroupReceiverId());
        pairList.add(pair);
        KMessage kMessage = KMessage.obtainSendBatchMsg(4, userMe.getImUserId(), pairList, textMsgBody);
        instance.sendBatchMessage(kMessage, userMe.getImUserNo(), userMe.getMd5Info(), null);
    }

    /**
     * One pair per friend, holding the friend's id as a string and an empty second value;
     * getSingleBatchReceiver builds the same list.
     */
    private void sendBatch() {
        KTextMsgBody textMsgBody = new KTextMsgBody("content:" + System.currentTimeMillis());
        List<Pair<String, String>> pairList = new ArrayList<>();
        for (User user : frendList) {
            Pair<String, String> pair = Pair.create(user.getImUserId() + "", "");
            pairList.add(pair);
        }
        KMessage kMessage = KMessage.obtainSendBatchMsg(3, userMe.getImUserId(), pairList, textMsgBody);
        instance.sendBatchMessage(kMessage, userMe.getImUserNo(), userMe.getMd5Info(), null);
    }

    /**
     * Builds a comma-separated id list from the group's stored members, leaving out the local user
     * and the stranger, then appends the stranger's id once at the end.
     */
    private String getGroupReceiverId() {
        StringBuilder stringBuilder = new StringBuilder();
        List<ChatGroupMember> chatGroupMembers = DbManager.getInstance().getChatGroupMemberTbManager().searchChatGroupAllMember(chatGroup1.getGroupId());
        for (ChatGroupMember chatGroupMember : chatGroupMembers) {
            // The stranger is skipped here so that the append below adds it exactly once. With
            // members 16827, 16831, 16832 and 16833 stored in that order and the local user 16827,
            // the result is "16831,16832,16833," including the trailing comma.
            if (chatGroupMember.getMemberImId() == userMe.getImUserId()
                    || chatGroupMember.getMemberImId() == stranger_yy275.getImUserId()) {
                continue;
            }
            stringBuilder.append(chatGroupMember.getMemberImId());
            stringBuilder.append(',');
        }
        //加上陌生人
        stringBuilder.append(stranger_yy275.getImUserId());
        stringBuilder.append(',');

        LogUtils.logi(TAG, " getGroupReceiverId:" + stringBuilder.toString());
        return stringBuilder.toString();
    }

    /**
     * Uses frendList as it stands when called, so it reflects whatever createFrends last stored.
     */
    private List<Pair<String, String>> getSingleBatchReceiver() {
        List<Pair<String, String>> pairList = new ArrayList<>();
        for (User user : frendList) {
            Pair<String, String> pair = Pair.create(user.getImUserId() + "", "");
            pairList.add(pair);
        }
        LogUtils.logi(TAG, " getSingleBatchReceiver--");
        return pairList;
    }

    private void removeBlack() {
        LogUtils.logi(TAG, " removeBlack  ");
    }

    private void addBlack() {
        LogUtils.logi(TAG, " addBlack  ");
    }

    /**
     * Asks for history with the first friend, passing an empty third argument, a fixed long value
     * and 10.
     */
    private void getHisMsg() {
        instance.getHisMessage(1, frendList.get(0).getImUserId(), "",
                792368095971535163L, 10,
                new GetHisMsgCallback() {

                    @Override
                    public void operationComplete(int code, String errorMsg, List<KMessage> hisList) {
                        LogUtils.logi(TAG, " getHisMsg  code:" + code);
                        // hisList is read only when the code is 0; for other codes only the code
                        // is logged.
                        if (code == 0) {
                            LogUtils.logi(TAG, " getHisMsg  hisList:" + hisList.size());
                        }
                    }
                });
    }

    private void sendTextMsg() {
        KTextMsgBody textMsgBody = new KTextMsgBody("content:" + System.currentTimeMillis());
        // Sends to the first friend, id 16831 with the default data, with an empty group argument,
        // and keeps the message for recallMsg.
        kMessageLastSend = KMessage.obtainSendMsg(1, userMe.getImUserId(), "" + frendList.get(0).getImUserId(), "", textMsgBody);
        instance.sendMessage(kMessageLastSend, userMe.getImUserNo(), userMe.getMd5Info(), null);
    }

    private void recallMsg() {
        // Nothing to recall until sendTextMsg has run during this activity's life.
        if (kMessageLastSend == null) {
            return;
        }
        // Loads the stored messages of the last sent message's conversation and recalls the last
        // entry in the returned list.
        List<KMessage> messageList = DbManager.getInstance().getMsgTbManager().searchMsgByConversationId(kMessageLastSend.conversationId(), 3);
        LogUtils.logi(TAG, "recallMsg---messages.size: " + messageList.size());
        KMessage message = messageList.get(messageList.size() - 1);
        instance.recallMessage(message, userMe.getImUserNo(), userMe.getMd5Info(), null);

        // Reads the message back by id and type to log its stored state and its recallByWho value
        // after the recall call.
        KMessage kMessage = DbManager.getInstance().getMsgTbManager().searchMsgByMsgId(message.msgId(), message.msgType());
        if (kMessage != null) {
            LogUtils.logi(TAG, " recallMsg  search222222222222 :"+ kMessage.toString());
            LogUtils.logi(TAG, " recallMsg  search222222222 :"+kMessage.recallByWho());
        }
    }

    private void logout() {
        instance.logout(new LogOutCallback() {
            @Override
            public void operationComplete(int code, String errorMsg) {
                LogUtils.logi(TAG, " logout  code:" + code + " errorMsg:" + errorMsg);
            }
        });
    }

    private void login() {
        // Logs in with the identity from createMyInfo; the callback only logs the result code.
        instance.login(userMe.getImUserNo(), userMe.getImUserId(), userMe.getToken(), "", 0, null, new LoginCallback() {
            @Override
            public void operationComplete(int code, long im_user_id, String errorMsg) {
                LogUtils.logi(TAG, " login  code:" + code);
            }
        });
    }

    // Rethrows any throwable unchecked, as the aspect call may throw checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so any throwable, checked or not, is rethrown without
        // needing a throws clause at the call site.
        throw (T) thrown;
    }
}
