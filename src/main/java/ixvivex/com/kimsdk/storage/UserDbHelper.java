/*
 * Owns the per-user "user.db" database (version 1) as a process-wide singleton built on
 * AbstractDbManager. getInstance creates it lazily under a class lock, but only while
 * DbManagerHelper.isProperActNo() holds and no logout is in progress, so callers can get null.
 * onCreate lays down the friend, friend group, stranger, chat group and group member tables.
 * clearInstance drops the singleton so the next getInstance call builds a fresh one.
 */
package ixvivex.com.kimsdk.storage;

import android.content.Context;

import com.ixvivex.kuliaobase.db.AbstractDbManager;
import com.ixvivex.kuliaobase.db.DbManagerHelper;
import com.tencent.wcdb.database.SQLiteDatabase;

import ixvivex.com.kimsdk.utils.ImStoreParamUtils;
import ixvivex.com.kimsdk.utils.LogUtils;

public class UserDbHelper extends AbstractDbManager {
    public static final String TAG = "UserDbHelper";
    /**
     * Declared volatile so that the unlocked null check in getInstance sees a fully built instance
     * published by another thread.
     */
    private static volatile UserDbHelper mInstance = null;

    protected UserDbHelper(Context context) {
        super(context, "user.db", 1);
    }

    public static UserDbHelper getInstance(Context context) {
        if (null == mInstance) {
            //多线程同步访问
            synchronized (UserDbHelper.class) {
                // Checked again inside the lock so that two threads racing past the first check
                // create only one helper; once an instance exists it is returned without
                // rechecking the login state.
                if (null == mInstance && DbManagerHelper.isProperActNo() && !ImStoreParamUtils.isIsLogouting()) {
                    mInstance = new UserDbHelper(context);
                }
            }
        }
        return mInstance;
    }

    @Override
    public boolean isUpgradeVerFit() {
        return false;
    }

    @Override
    public void onCreate(SQLiteDatabase onCreateDb) {
        LogUtils.fileLogdln(TAG, "onCreate--");
        onCreateDb.execSQL("CREATE TABLE if not exists friends (    imUserId          INTEGER PRIMARY KEY,    imUserNo          VARCHAR(32),    nickname          VARCHAR(64),    avatarUrl         VARCHAR(512),    md5Info           VARCHAR(8),    signature         VARCHAR(50),    markName          VARCHAR(64),    bg          VARCHAR(512),    friendGroupNo     INTEGER,    receiveMode      INTEGER,    blacklist         INTEGER,    dontSeeHim        INTEGER);");
        onCreateDb.execSQL("CREATE TABLE if not exists friendGroup (    friendGroupNo   INTEGER PRIMARY KEY,    friendGroupName  VARCHAR(16),    friendGroupIndex INTEGER);");
        onCreateDb.execSQL("CREATE TABLE if not exists stranger (    imUserId          INTEGER PRIMARY KEY,    imUserNo          VARCHAR(32),    nickname          VARCHAR(64),    avatarUrl         VARCHAR(512),    bg         VARCHAR(512),    receiveMode      INTEGER,    md5Info           VARCHAR(8));");

        onCreateDb.execSQL("CREATE TABLE if not exists chatGroup (    groupId        VARCHAR(16)    PRIMARY KEY,    valide      INTEGER,    receiveMode      INTEGER,    groupName      VARCHAR(32),    bg      VARCHAR(512),    groupAvatarUrl VARCHAR(512));");
        // The composite key allows one row per member per group; the same memberImId may appear
        // under many groups.
        onCreateDb.execSQL("CREATE TABLE if not exists chatGroupMember (    groupId    VARCHAR(16),    memberImId INTEGER,    remarkName VARCHAR(64),    role       VARCHAR(8),    joinTime   INTEGER,    PRIMARY KEY (        groupId,        memberImId    ));");
    }

    @Override
    protected void clearInstance() {
        mInstance = null;
        LogUtils.fileLogdln(TAG, "clearInstance--");
    }

}
