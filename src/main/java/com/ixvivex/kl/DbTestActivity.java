/*
 * Provides a screen of six buttons, each starting background threads that work on the message,
 * conversation and friend tables through helpers from DbManager. A click goes from onClick,
 * through the click aspect's around advice, into onClick_aroundBody0 by way of the closure, and
 * the switch there picks which workers to start. Each worker begins its own transaction, performs
 * one table operation, sleeps 15 seconds with the transaction still open, then ends it and closes
 * the helper's database. Workers started by one click therefore overlap on the same database.
 * Results and failures go only to LogUtils' file log.
 */
package com.ixvivex.kl;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.tencent.wcdb.database.SQLiteDatabase;

import ixvivex.com.kimsdk.external.conversation.KConversation;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KTextMsgBody;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.storage.ConversationTbManager;
import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.storage.FriendTbManager;
import ixvivex.com.kimsdk.storage.MsgDbHelper;
import ixvivex.com.kimsdk.storage.MsgTbManager;
import ixvivex.com.kimsdk.storage.UserDbHelper;
import ixvivex.com.kimsdk.utils.LogUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class DbTestActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Describes the execution join point of onClick; it is set by ajc$preClinit in the static
     * initializer and reused by every click to build its JoinPoint.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    public static final String TAG;
    private Button btn11;
    private Button btn12;
    private TextView textView4;
    private TextView textView5;
    private Button btn21;
    private Button btn22;
    private TextView textView6;
    private Button button31;
    private Button button32;

    static {
        ajc$preClinit();
        TAG = DbTestActivity.class.getSimpleName();
    }

    // Static join point describing the execution of onClick(View)
    private static void ajc$preClinit() {
        Factory factory = new Factory("DbTestActivity.java", DbTestActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.DbTestActivity", "android.view.View", "v", "",
                        "void"), 74);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_db_test);
        // initView must follow setContentView, because findViewById searches the layout just set;
        // called earlier, it would return null and setOnClickListener would throw.
        initView();
    }


    private void initView() {
        btn11 = (Button) findViewById(R.id.btn_11);
        btn12 = (Button) findViewById(R.id.btn_12);
        textView4 = (TextView) findViewById(R.id.textView4);
        textView5 = (TextView) findViewById(R.id.textView5);
        btn21 = (Button) findViewById(R.id.btn_21);
        btn22 = (Button) findViewById(R.id.btn_22);
        textView6 = (TextView) findViewById(R.id.textView6);
        button31 = (Button) findViewById(R.id.button31);
        button32 = (Button) findViewById(R.id.button32);

        // All six buttons share this activity as their listener, so every click arrives at onClick
        // and is dispatched by view id.
        btn11.setOnClickListener(this);
        btn12.setOnClickListener(this);
        btn21.setOnClickListener(this);
        btn22.setOnClickListener(this);
        button31.setOnClickListener(this);
        button32.setOnClickListener(this);
    }

    /**
     * Holds the actual click handling and is reached only through the closure's run; the JoinPoint
     * argument is not used, and ids not listed pass through the switch with no effect. Each case
     * starts threads that run at the same time: btn_12, for example, begins a message write and at
     * once a read of message 1 while the write's transaction may still be sleeping.
     */
    static final void onClick_aroundBody0(DbTestActivity activity, View v, JoinPoint point) {
        switch (v.getId()) {
            case R.id.btn_11:
                // Two writers with different log prefixes start together, so their transactions on
                // the message database contend with each other.
                activity.writeMsg("++++++");
                activity.writeMsg("---");
                break;
            case R.id.btn_12:
                activity.writeMsg("");
                activity.readMsg();
                break;
            case R.id.button31:
                activity.writeMsg("");
                activity.writeUser();
                break;
            case R.id.button32:
                activity.writeMsg("");
                activity.readUser();
                break;
            case R.id.btn_21:
                activity.writeMsg("");
                activity.writeConversation();
                break;
            case R.id.btn_22:
                activity.writeMsg("");
                activity.readConversation();
                break;
        }
    }

    // Routes the click through the click aspect's around advice
    @Override
    public void onClick(View v) {
        try {
            // The join point records this activity as both this and target, and the view as the
            // only argument, matching the signature held in ajc$tjp_0.
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, v, point};
            // Under AspectJ around semantics, the click body runs only if the advice proceeds with
            // this closure.
            manager.methodAroundClick(new DbTestActivity$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            // Any Throwable from the advice, checked or not, leaves unchanged through rethrow$,
            // since onClick cannot declare checked exceptions.
            throw rethrow$(thrown);
        }
    }

    /**
     * Inserts one outgoing text message on a new thread, with content stamped by the current time;
     * s only prefixes its log lines so that parallel writers can be told apart.
     */
    private void writeMsg(String s) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.fileLogeln(TAG,s+"--writeMsg run..");

                MsgDbHelper msgDbHelper = DbManager.getInstance().getMsgDbHelper();
                // A null helper or database ends the thread quietly after the first log line,
                // before any transaction is begun, so no endTransaction is owed.
                if (msgDbHelper == null) {
                    return;
                }

                MsgTbManager msgTbManager = new MsgTbManager(msgDbHelper);

                SQLiteDatabase db = msgDbHelper.getWritableDb();
                if (db == null) {
                    return;
                }
                // The transaction wraps both the insert and the sleep, so the new row is committed
                // or rolled back only when the thread wakes.
                db.beginTransaction();

                try {
                    KMessage kMessage = KMessage.obtainSendMsg(1, 1L, "2", null, new KTextMsgBody("content:" + System.currentTimeMillis()));
                    LogUtils.fileLogeln(TAG, s+"--writeMsg kMessage: " + kMessage);
                    long addMsgOp =  msgTbManager.addMsgOp(db, kMessage);
                    LogUtils.fileLogeln(TAG, s+"--writeMsg addMsgOp: " + addMsgOp);
                    // Keeps the transaction open for 15 seconds; an interruption throws
                    // InterruptedException, which is caught below and leaves the transaction
                    // unmarked.
                    Thread.sleep(15*1000);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.fileLogeln(TAG, s+"--writeMsg catch: " + e.getMessage());
                } finally {
                    // This runs on every path after beginTransaction; without
                    // setTransactionSuccessful, as after an exception, endTransaction rolls back
                    // instead of committing, and closeDb comes only after the transaction is
                    // finished.
                    db.endTransaction();
                    msgDbHelper.closeDb();
                    LogUtils.fileLogeln(TAG, s+"--writeMsg finally-- ");
                }


            }
        }).start();
    }

    /**
     * Looks up a message with searchMsgByMsgIdOp(db, 1L, 1) inside a transaction on the readable
     * database, holding it open 15 seconds like the writers; the result is only logged.
     */
    private void readMsg() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.fileLogeln(TAG,"readMsg run..");

                MsgDbHelper msgDbHelper = DbManager.getInstance().getMsgDbHelper();
                if (msgDbHelper == null) {
                    return;
                }

                MsgTbManager msgTbManager = new MsgTbManager(msgDbHelper);

                SQLiteDatabase db = msgDbHelper.getReadableDb();
                if (db == null) {
                    return;
                }
                db.beginTransaction();

                try {
                    KMessage kMessage = msgTbManager.searchMsgByMsgIdOp(db, 1L, 1);
                    LogUtils.fileLogeln(TAG, "readMsg kMessage1: " + kMessage);
                    Thread.sleep(15*1000);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.fileLogeln(TAG, "readMsg catch: " + e.getMessage());
                } finally {
                    db.endTransaction();
                    msgDbHelper.closeDb();
                    LogUtils.fileLogeln(TAG, "readMsg finally-- ");
                }


            }
        }).start();
    }

    /**
     * Adds a KConversation built from "2" and 1 through the message database helper, the same one
     * the message workers use, so it can contend with them.
     */
    private void writeConversation() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.fileLogeln(TAG,"writeConversation run..");

                MsgDbHelper msgDbHelper = DbManager.getInstance().getMsgDbHelper();
                if (msgDbHelper == null) {
                    return;
                }

                ConversationTbManager conversationTbManager = new ConversationTbManager(msgDbHelper);

                SQLiteDatabase db = msgDbHelper.getWritableDb();
                if (db == null) {
                    return;
                }
                db.beginTransaction();

                try {
                    KConversation kConversation = new KConversation("2", 1);
                    boolean b = conversationTbManager.addConversationOp(db, kConversation);

                    LogUtils.fileLogeln(TAG, "writeConversation b: " + b);
                    Thread.sleep(15*1000);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.fileLogeln(TAG, "writeConversation catch: " + e.getMessage());
                } finally {
                    db.endTransaction();
                    msgDbHelper.closeDb();
                    LogUtils.fileLogeln(TAG, "writeConversation finally-- ");
                }


            }
        }).start();
    }

    /**
     * Reads back the conversation keyed by "2", the value writeConversation stores, so it can find
     * that row only once the write's transaction has committed.
     */
    private void readConversation() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.fileLogeln(TAG,"readConversation run..");

                MsgDbHelper msgDbHelper = DbManager.getInstance().getMsgDbHelper();
                if (msgDbHelper == null) {
                    return;
                }

                ConversationTbManager conversationTbManager = new ConversationTbManager(msgDbHelper);

                SQLiteDatabase db = msgDbHelper.getReadableDb();
                if (db == null) {
                    return;
                }
                db.beginTransaction();

                try {
                    KConversation kConversation = conversationTbManager.searchConversationOp(db,"2");

                    LogUtils.fileLogeln(TAG, "readConversation conversation: " + kConversation);
                    Thread.sleep(15*1000);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.fileLogeln(TAG, "readConversation catch: " + e.getMessage());
                } finally {
                    db.endTransaction();
                    msgDbHelper.closeDb();
                    LogUtils.fileLogeln(TAG, "readConversation finally-- ");
                }


            }
        }).start();
    }

    /**
     * Uses the user database helper instead of the message one and looks up a friend by
     * UserDataManager.getActId(), which is read on the worker thread at run time.
     */
    private void readUser() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.fileLogeln(TAG,"readUser run..");

                UserDbHelper userDbHelper = DbManager.getInstance().getUserDbHelper();
                if (userDbHelper == null) {
                    return;
                }

                FriendTbManager friendTbManager = new FriendTbManager(userDbHelper);

                SQLiteDatabase db = userDbHelper.getReadableDb();
                if (db == null) {
                    return;
                }
                db.beginTransaction();

                try {
                    User friendOp = friendTbManager.getFriendOp(db, UserDataManager.getActId());
                    LogUtils.fileLogeln(TAG, "readUser friendOp: " + friendOp);
                    Thread.sleep(15*1000);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.fileLogeln(TAG, "readUser catch: " + e.getMessage());
                } finally {
                    db.endTransaction();
                    userDbHelper.closeDb();
                    LogUtils.fileLogeln(TAG, "readUser finally-- ");
                }


            }
        }).start();
    }

    /**
     * Performs its write by deleting friend 100 through deleteFriendOp; the boolean result is only
     * logged, and the deletion commits only if the 15-second sleep completes.
     */
    private void writeUser() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.fileLogeln(TAG,"writeUser run..");

                UserDbHelper userDbHelper = DbManager.getInstance().getUserDbHelper();
                if (userDbHelper == null) {
                    return;
                }

                FriendTbManager friendTbManager = new FriendTbManager(userDbHelper);

                SQLiteDatabase db = userDbHelper.getWritableDb();
                if (db == null) {
                    return;
                }
                db.beginTransaction();

                try {

                    // The id 100 is fixed, so repeated clicks target the same friend row each
                    // time.
                    boolean b = friendTbManager.deleteFriendOp(db, 100L);
                    LogUtils.fileLogeln(TAG, "writeUser deleteFriendOp: " + b);

                    Thread.sleep(15*1000);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.fileLogeln(TAG, "writeUser catch: " + e.getMessage());
                } finally {
                    db.endTransaction();
                    userDbHelper.closeDb();
                    LogUtils.fileLogeln(TAG, "writeUser finally-- ");
                }


            }
        }).start();
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw rethrow$(...), and the method
        // never returns normally.
        throw (T) thrown;
    }

}
