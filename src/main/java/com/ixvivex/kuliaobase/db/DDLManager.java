/*
 * Maps each database file name to the ordered CREATE statements for its tables, filled once when
 * the class loads and shared through one eager instance. AbstractDbManager.onUpgrade passes its
 * database and file name to execDDL, which runs that name's statements in list order, while getDDL
 * only returns the list. A name with no entry makes both return null and leaves the database
 * untouched.
 */
package com.ixvivex.kuliaobase.db;

import com.ixvivex.kuliaobase.db.model.TableModel;
import com.ixvivex.kuliaobase.log.LogManager;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DDLManager {

    private static final DDLManager instance = new DDLManager();

    /**
     * Keys are file names such as SqlUtil.USER_DB_NAME, and each list keeps the order in which its
     * tables are created. The map is written only while the constructor runs.
     */
    private Map<String, List<TableModel>> mapDDL;


    private DDLManager() {
        load();
    }

    /**
     * 加载DDL
     */
    private void load() {
        mapDDL = new HashMap<>();
        loadUserDb();
        loadMsgDb();
        loadDynamicDb();
    }

    private void loadUserDb() {
        List<TableModel> list = new ArrayList<>();
        list.add(new TableModel(SqlUtil.USER_FRIEND_TABLE_NAME, SqlUtil.FRIEND_SQL_CREATE_TABLE));
        list.add(new TableModel(SqlUtil.FRIEND_GROUP_TABLE_NAME, SqlUtil.FRIEND_GROUP_SQL_CREATE_TABLE));
        list.add(new TableModel(SqlUtil.STRANGER_FRIEND_TABLE_NAME, SqlUtil.STRANGER_SQL_CREATE_TABLE));
        list.add(new TableModel(SqlUtil.CHAT_GROUP_TABLE_NAME, SqlUtil.CHAT_GROUP_SQL_CREATE_TABLE));
        list.add(new TableModel(SqlUtil.CHAT_GROUP_MEMBER_TABLE_NAME, SqlUtil.CHAT_GROUP_MEMBER_SQL_CREATE_TABLE));

        mapDDL.put(SqlUtil.USER_DB_NAME, list);
    }

    private void loadMsgDb() {
        List<TableModel> list = new ArrayList<>();
        list.add(new TableModel(SqlUtil.MESSAGE_TABLE_NAME, SqlUtil.MESSAGE_SQL_CREATE_TABLE));
        list.add(new TableModel(SqlUtil.CMDMESSAGE_TABLE_NAME, SqlUtil.CMDMESSAGE_SQL_CREATE_TABLE));
        list.add(new TableModel(SqlUtil.SEND_TABLE_NAME, SqlUtil.SEND_SQL_CREATE_TABLE));
        list.add(new TableModel(SqlUtil.RECENT_TABLE_NAME, SqlUtil.RECENT_SQL_CREATE_TABLE));
        list.add(new TableModel(SqlUtil.SYSTEM_MSG_TABLE_NAME, SqlUtil.SYSTEM_MSG_SQL_CREATE_TABLE));
        list.add(new TableModel(SqlUtil.TEMPMESSAGE_TABLE_NAME, SqlUtil.TEMPMESSAGE_SQL_CREATE_TABLE));

        mapDDL.put(SqlUtil.MSG_DB_NAME, list);
    }

    private void loadDynamicDb(){
        List<TableModel> list = new ArrayList<>();
        // dynamic references dynamicContent, which comes after it in the list; SQLite accepts a
        // reference to a table that does not exist yet when a table is created.
        list.add(new TableModel(SqlUtil.DYNAMIC_TABLE_NAME, SqlUtil.DYNAMIC_SQL_CREATE_TABLE));
        list.add(new TableModel(SqlUtil.DYNAMIC_CONTENT_TABLE_NAME, SqlUtil.DYNAMIC_CONTENT_SQL_CREATE_TABLE));
        list.add(new TableModel(SqlUtil.DYNAMIC_REPLY_TABLE_NAME, SqlUtil.DYNAMIC_REPLY_SQL_CREATE_TABLE));
        list.add(new TableModel(SqlUtil.DYNAMIC_NOTICE_TABLE_NAME, SqlUtil.DYNAMIC_NOTICE_SQL_CREATE_TABLE));

        mapDDL.put(SqlUtil.OTHERS_ALL_DB_NAME, list);
    }

    public static DDLManager getInstance() {
        return instance;
    }


    /**
     * 获取DDL
     *
     * @param sqlName 库名
     * @return
     */
    public List<TableModel> getDDL(String sqlName) {
        if (!mapDDL.containsKey(sqlName)) {
            return null;
        }
        // The stored list itself is returned, so a caller that changes it also changes what later
        // execDDL calls run.
        return mapDDL.get(sqlName);
    }

    /**
     * 执行DDL
     *
     * @param sqlName 库名
     */
    public List<TableModel> execDDL(SQLiteDatabase db, String sqlName) {
        LogManager.IMSDKLog().file("DDLManager-- execDDL--sqlName:"+sqlName);

        // An unknown name returns before any SQL runs, though the first log line has already been
        // written.
        if (!mapDDL.containsKey(sqlName)) {
            return null;
        }

        LogManager.IMSDKLog().file("DDLManager-- execDDL--sqlName2:"+sqlName);

        List<TableModel> listDDL = mapDDL.get(sqlName);
        LogManager.IMSDKLog().file("DDLManager-- execDDL--listDDL:"+listDDL);
        // A statement that fails throws out of the loop, so the statements after it are not run
        // and nothing is returned.
        for (TableModel item : listDDL) {
            db.execSQL(item.getDdlSQL());
            LogManager.IMSDKLog().file("DDLManager-- execDDL--"+item);
        }
        return listDDL;
    }

}
