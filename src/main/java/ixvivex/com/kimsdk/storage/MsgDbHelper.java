/*
 * Opens the message database "msg.db" at version 1 through AbstractDbManager and creates its
 * tables when the file is first created. One instance is shared: getInstance builds it lazily, but
 * only while valid account data exists and no logout is running. clearInstance drops it so that
 * the next call builds a new one.
 */
package ixvivex.com.kimsdk.storage;

import android.content.Context;

import com.ixvivex.kuliaobase.db.AbstractDbManager;
import com.ixvivex.kuliaobase.db.DbManagerHelper;
import com.ixvivex.kuliaobase.db.SqlUtil;
import com.tencent.wcdb.database.SQLiteDatabase;

import ixvivex.com.kimsdk.utils.ImStoreParamUtils;
import ixvivex.com.kimsdk.utils.LogUtils;

/**
 * 创建或管理msg数据库表工具类
 */
public class MsgDbHelper extends AbstractDbManager {
    public static final String TAG = MsgDbHelper.class.getSimpleName();
    /**
     * Declared volatile so that the double-checked locking in getInstance never hands out a partly
     * built instance.
     */
    private static volatile MsgDbHelper mInstance;
    protected MsgDbHelper(Context context) {
        super(context, "msg.db", 1);
        LogUtils.fileLogdln(TAG,"MsgDbHelper--"+toString());
    }

    /**
     * Can return null: if the account check fails or logout is in progress, nothing is built, and
     * callers keep getting null until both conditions allow it.
     */
    public static MsgDbHelper getInstance(Context context) {
        if (mInstance == null) {
            synchronized (MsgDbHelper.class) {
                if (mInstance == null&&DbManagerHelper.isProperActNo()) {//存在有效的账号信息才能生成数据库操作类
                    if (!ImStoreParamUtils.isIsLogouting()) {//如果在退出流程中，就不能再生了。
                        mInstance = new MsgDbHelper(context);
                    }
                }
            }
        }
        return mInstance;
    }

    @Override
    public boolean isUpgradeVerFit(){
        return false;
    }

    /**
     * Resets the shared instance, so the next getInstance call has to pass the account and logout
     * checks again.
     */
    @Override
    protected void clearInstance() {
        mInstance = null;
        LogUtils.fileLogdln(TAG,"clearInstance--");
    }


    @Override
    public void onCreate(SQLiteDatabase database) {
        LogUtils.fileLogdln(TAG,"onCreate--"+database.getPath());
        database.execSQL(SqlUtil.MESSAGE_SQL_CREATE_TABLE);
        database.execSQL(SqlUtil.CMDMESSAGE_SQL_CREATE_TABLE);
        // The composite key lets one sendingId appear once for each msgKind; for example, (5, 1)
        // and (5, 2) are two separate rows.
        String sendingSql = "CREATE TABLE if not exists sending (" +
                "    sendingId INTEGER," +
                "    msgKind   INTEGER," +
                "    PRIMARY KEY (" +
                "        sendingId," +
                "        msgKind" +
                "    )" +
                ")";
        database.execSQL(sendingSql);

        // Holds one row per conversationId, since that column is the primary key.
        String conversationSql = "CREATE TABLE if not exists conversation (" +
                "    conversationId   VARCHAR(64) PRIMARY KEY," +
                "    conversationType INTEGER," +
                "    draft            VARCHAR," +
                "    lastMsgTimeStamp            INTEGER," +
                "    isTop            BOOLEAN," +
                "    lastMsgAutoId        INTEGER," +
                "    lastReadMsgAutoId    INTEGER" +
                ");";
        database.execSQL(conversationSql);

        String systemMessageSql = "CREATE TABLE if not exists systemMessage (" +
                "    autoId         INTEGER PRIMARY KEY AUTOINCREMENT," +
                "    objectId        VARCHAR," +
                "    objectName      VARCHAR," +
                "    objectAvatar    VARCHAR," +
                "    type           INTEGER," +
                "    des           VARCHAR," +
                "    data           VARCHAR," +
                "    uniqueId       VARCHAR," +
                "    status         INTEGER," +
                "    isRead         INTEGER," +
                "    lastUpdateTime INTEGER" +
                ");";
        database.execSQL(systemMessageSql);

        database.execSQL(SqlUtil.TEMPMESSAGE_SQL_CREATE_TABLE);
    }

}
