/*
 * Static helpers for the storage layer: building SQL placeholder lists, locating per-account
 * database files under the app data directory, and mapping booleans to the 0/1 integers stored in
 * columns.
 */
package ixvivex.com.kimsdk.storage;

import android.content.Context;

import com.ixvivex.kuliaobase.log.LogManager;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.io.File;

public class StoreHelper {
    public static final String TAG = "StoreHelper";

    /**
     * For length 3 this appends "?," three times and then removes the last comma, giving
     * "(?,?,?)". Length must be at least 1, because with no comma lastIndexOf returns -1 and
     * deleteCharAt throws.
     */
    public static String createSqlPlaceHolder(int length) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("(");
        for (int i = 0; i < length; i++) {
            stringBuilder.append("?,");
        }
        stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    /**
     * Builds the path dataDir/databases/destId/dbName and creates the folder first if it is
     * missing.
     */
    public static String getDbPath(Context context, long destId, String dbName) {
        String dataDir = context.getApplicationInfo().dataDir;
        File databaseDir = new File(dataDir, "databases");
        File fildDir = new File(databaseDir, destId + "");
        if (!fildDir.exists()) {
            fildDir.mkdirs();
        }
        File f = new File(fildDir, dbName);
        return f.getAbsolutePath();
    }

    public static String getDbPath(Context context, String fileName, String dbName) {
        String dataDir = context.getApplicationInfo().dataDir;
        File databaseDir = new File(dataDir, "databases");
        File fildDir = new File(databaseDir, fileName + "");
        if (!fildDir.exists()) {
            fildDir.mkdirs();
        }
        File f = new File(fildDir, dbName);
        LogManager.d("数据库路径：" + f.getAbsolutePath());
        return f.getAbsolutePath();
    }

    public static int boolean2dbInt(boolean con) {
        return con ? 1 : 0;
    }

    /**
     * Only 1 reads as true; 0, 2 and -1 all read as false.
     */
    public static boolean dbInt2Boolean(int value) {
        return value == 1;
    }


    public static void printCursor(Cursor query) {
    }

    public static void printTable(SQLiteDatabase db, String conversationTable) {
    }

    public static void printTableAll(SQLiteDatabase db, String conversationTable) {
        if (db == null) return;
    }
}
