/*
 * Opens one WCDB database per account and database name, encrypted with the account's database
 * password and stored in a folder named after the signed-in account number. onUpgrade replays the
 * table list that DDLManager holds for that name, while subclasses supply onCreate and a singleton
 * that clearInstance resets. The two getters return null when no account is signed in or the
 * handle is not open; otherwise they attach the trace callback and remember the handle for
 * close().
 */
package com.ixvivex.kuliaobase.db;

import android.content.Context;
import android.util.Log;

import com.ixvivex.kuliaobase.base.Account;
import com.ixvivex.kuliaobase.log.LogManager;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

public abstract class AbstractDbManager extends SQLiteOpenHelper {

    public static final String TAG = AbstractDbManager.class.getSimpleName();
    /**
     * The file path is built from this same value, so a helper keeps using its folder after an
     * account switch until close() drops the singleton and a new instance is built.
     */
    protected String currentDbNo;  //创建时所属的账号
    /**
     * Last handle handed out by dbSetting, kept so close() can end a transaction on it.
     */
    private SQLiteDatabase db;
    protected WcdbSQLiteTrace wcdbSQLiteTrace;
    private String dbName;

    /**
     * @param version db版本号，从1开始
     */
    protected AbstractDbManager(Context context, String dbName, int version) {
        // The name argument is the absolute per-account path from getDbPath, and the password
        // string is turned into bytes with the platform default charset.
        super(context,
                DbManagerHelper.getDbPath(context, Account.getAccountProxy().getActNo(), dbName),
                Account.getAccountProxy().getDbPassword().getBytes(),
                null,
                version, null);
        LogManager.dbLog().file(Log.INFO, TAG, "AbstractDbManager: "+dbName + "   ---"+this.toString());
        wcdbSQLiteTrace = new WcdbSQLiteTrace();
        currentDbNo = Account.getAccountProxy().getActNo();
        this.dbName = dbName;
    }

    /**
     * 数据库被使用时，自动回调，不需要手动调用
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // DDLManager is keyed by the dbName given to the constructor, such as "user.db". Its
        // statements are "if not exists", so an upgrade creates only the tables that are missing.
        DDLManager.getInstance().execDDL(db, dbName);
    }


    public abstract boolean isUpgradeVerFit();

    protected abstract void clearInstance();

    /**
     * 拿到可写的 {@link SQLiteDatabase} 对象，有可能返回null
     * @return
     */
    public SQLiteDatabase getWritableDb() {
        if (!DbManagerHelper.isProperActNo())
            return null;

        // On first open this can run onCreate for a new file, or onUpgrade when the stored version
        // is lower than the one given to the constructor.
        SQLiteDatabase sql = getWritableDatabase();
        LogManager.dbLog().file(TAG,"getWritableDb--"+this.toString());
        return dbSetting(sql);
    }

    /**
     * 拿到可读的 {@link SQLiteDatabase} 对象，有可能返回null
     * @return
     */
    public SQLiteDatabase getReadableDb() {
        if (!DbManagerHelper.isProperActNo())
            return null;
        SQLiteDatabase sql = getReadableDatabase();
        LogManager.dbLog().file(TAG, "getReadableDb--" + this.toString());
        return dbSetting(sql);
    }

    private SQLiteDatabase dbSetting(SQLiteDatabase db) {
        logDbPath();
        if(db != null && db.isOpen()){
            db.setTraceCallback(wcdbSQLiteTrace);
        }

        if(db != null && db.isOpen()){
            this.db = db;
            return db;
        }
        return null;
    }

    public void closeDb(){
    }

    @Override
    public void close() {
        LogManager.d(TAG, "close " + getDatabaseName());
        LogManager.dbLog().file(Log.INFO, TAG, "close " + getDatabaseName());
        if(db!=null && db.isOpen()){
            try {
                // Any exception here, such as one for having no open transaction, is swallowed so
                // the singleton is still cleared and the helper closed.
                db.endTransaction();
            } catch (Exception e) {
            }
        }
        db = null;
        clearInstance();

        super.close();

    }

    protected void logDbPath() {
        LogManager.d(TAG, "logDbPath--dbName: " + getDatabaseName());
        LogManager.dbLog().file(Log.INFO, TAG, "logDbPath--dbName: " + getDatabaseName());
    }

}
