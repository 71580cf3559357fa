/*
 * Reads and writes the local store of dynamics, their content, replies and notices through table
 * managers obtained from DbManager. Multi-table operations open the shared AllOthersDbHelper
 * database and run every step in one transaction. The first step that reports false throws, so
 * nothing is committed, and the database is closed in finally. The other methods hand their work
 * straight to one manager. Reads join dynamic with dynamicContent, turn each row into a
 * DynamicAndContent through getCursorList and getCursorContent, then gather the replies of each
 * dynamic into one DynamicWhole.
 */
package ixvivex.com.kimsdk.external.dynamics;

import com.ixvivex.kuliaobase.db.AllOthersDbHelper;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.storage.DynamicContentTbManager;
import ixvivex.com.kimsdk.storage.DynamicNoticeTbManager;
import ixvivex.com.kimsdk.storage.DynamicReplyTbManager;
import ixvivex.com.kimsdk.storage.DynamicTbManager;
import ixvivex.com.kimsdk.storage.StoreHelper;
import ixvivex.com.kimsdk.utils.LogUtils;

public class DynamicHelper {

    public final static String TAG = "DynamicHelper";

    /**
     * 查询dynamics, 包含动态信息及回复信息
     * @param limitCount 查询的dynamics数量
     * @return 查询到的dynamics信息
     */
    public static DynamicWhole searchDynamicsAllInfo(int limitCount) {

        // The -1 fails the lastDynamicId > 0 test, so there is no id bound and the newest
        // limitCount dynamics are returned.
        return searchDynamicsAllInfo(-1, limitCount);
    }

    /**
     * 查询dynamics, 包含动态信息及回复信息
     * @param lastDynamicId 查询dynamicId小于该值的dynamics, 小于等于0时不限制
     * @param limitCount 查询的dynamics数量
     * @return 查询到的dynamics信息, 出错时为null
     */
    public static DynamicWhole searchDynamicsAllInfo(long lastDynamicId, int limitCount) {

        LogUtils.logi(TAG, "searchDynamicsAllInfo --------------");

        // dbManager only supplies the reply table manager; the database itself comes from the
        // static getAllOthersDbHelper.
        DbManager  dbManager = DbManager.getInstance();

        AllOthersDbHelper sqLiteDbHelper = DbManager.getAllOthersDbHelper();
        // These three early returns give the same null as a failed query, before any cursor
        // exists.
        if (sqLiteDbHelper == null) {
            return null;
        }

        SQLiteDatabase database = sqLiteDbHelper.getReadableDb();
        if (database == null) {
            return null;
        }

        if (!database.isOpen()) {
            return null;
        }

        Cursor c = null;

        DynamicReplyTbManager dynamicReplyTbManager = dbManager.getDynamicReplyTbManager();

        DynamicWhole dynamicWhole = new DynamicWhole();

        List<DynamicAndContent> dynamicList = null;
        List<DynamicReply> repliesJoin = new ArrayList<DynamicReply>();

        try {

            String rawStr;
            String[] stringArgs;
            if (lastDynamicId > 0) {

                // The left join keeps dynamics that have no matching content row; their
                // dynamicContent columns come back NULL.
                rawStr = "select * from dynamic" +
                        " left join dynamicContent on dynamic.contentId=dynamicContent.contentId" +
                        " where dynamic.dynamicId<?" +
                        " order by dynamic.dynamicId desc" +
                        " limit ?";

                // Both values are bound as strings: lastDynamicId 100 and limitCount 20 give
                // {"100", "20"}, which selects at most 20 rows with ids below 100, highest id
                // first.
                stringArgs = new String[] {"" + lastDynamicId, "" + limitCount};
            }
            else {
                rawStr = "select * from dynamic" +
                        " left join dynamicContent on dynamic.contentId=dynamicContent.contentId" +
                        " order by dynamic.dynamicId desc" +
                        " limit ?";

                stringArgs = new String[] {"" + limitCount};
            }

            c = database.rawQuery(rawStr, stringArgs);

            // getCursorList catches its own errors and returns the rows read so far, so a partial
            // list can continue from here. The cursor is closed before the reply lookups start.
            dynamicList = getCursorList(c);
            c.close();

            for (DynamicAndContent dynamicAndContent : dynamicList) {

                // Runs one extra query per dynamic on the same open database; this loop must
                // finish before finally closes it.
                List<DynamicReply> replies = dynamicReplyTbManager.searchReplyByDynamicIdOp(database,
                        dynamicAndContent.getDynamic().getDynamicId());
                if (replies.isEmpty()) {
                    continue;
                }

                // Replies from all dynamics are flattened into one list; each DynamicReply keeps
                // its dynamicId, so callers can regroup them.
                repliesJoin.addAll(replies);
            }

            dynamicWhole.setDynamicList(dynamicList);
            dynamicWhole.setDynamicReplies(repliesJoin);

        } catch (Exception e) {
            // Any failure yields null; finally still closes the database.
            e.printStackTrace();
            return null;
        }
        finally {
            sqLiteDbHelper.closeDb();
        }

        return dynamicWhole;
    }

    /**
     * Writes a whole batch in one transaction: replies first, then dynamics, then their content.
     * minDynamicId and dynamicRemoteNum are passed unchanged to addDynamicsOp2. Returns true when
     * there is nothing to write, and false when the database is unavailable or any step fails.
     */
    public static boolean addDynamicsAllInfo(long minDynamicId, long dynamicRemoteNum, DynamicWhole dynamicWhole){

        // A null batch, or one whose lists are both null, counts as success, and the database is
        // never opened.
        if (dynamicWhole == null) {
            return true;
        }

        List<DynamicAndContent> dynamicList = dynamicWhole.getDynamicList();
        List<DynamicReply> replies = dynamicWhole.getDynamicReplies();

        if (dynamicList == null && replies == null) {
            return true;
        }

        DbManager  dbManager = DbManager.getInstance();

        AllOthersDbHelper sqLiteDbHelper = DbManager.getAllOthersDbHelper();
        if (sqLiteDbHelper == null) {
            return false;
        }

        SQLiteDatabase db = sqLiteDbHelper.getWritableDb();
        if (db == null) {
            return false;
        }

        if (!db.isOpen()) {
            return false;
        }

        DynamicReplyTbManager dynamicReplyTbManager = dbManager.getDynamicReplyTbManager();
        DynamicTbManager dynamicTbManager = dbManager.getDynamicTbManager();
        DynamicContentTbManager dynamicContentTbManager = dbManager.getDynamicContentTbManager();

        // The first step that returns false throws, which skips setTransactionSuccessful, so
        // endTransaction discards every write made so far.
        db.beginTransaction();
        try {

            // A null or empty reply list skips this step but does not stop the dynamic writes.
            if (replies != null && !replies.isEmpty()) {
                if (!dynamicReplyTbManager.addOrUpdateDynamicReplysOp(db, replies)) {
                    throw new Exception("addDynamicsAllInfo addOrUpdateDynamicReplysOp fail");
                }
            }

            if (dynamicList != null) {

                if (!dynamicTbManager.addDynamicsOp2(db,  minDynamicId, dynamicRemoteNum, dynamicList)) {
                    throw new Exception("addDynamicsAllInfo addDynamicsOp2 fail");
                }

                // Content rows come from the same dynamicList entries, so they are written only
                // when that list is non-null.
                if (!dynamicContentTbManager.addOrUpdateDynamicsContentOp2(db, dynamicList)) {
                    throw new Exception("addDynamicsAllInfo addOrUpdateDynamicsContentOp2 fail");
                }
            }

            db.setTransactionSuccessful();
            // finally runs before the true is returned; it ends the transaction, which commits it,
            // and then closes the database.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // endTransaction is called only while the database is still open.
            if (db.isOpen()) {
                db.endTransaction();
            }

            if (dynamicList != null) {
                LogUtils.logi(TAG, "addOrUpdateDynamicReplys dynamicList size : " + dynamicList.size());
            }

            if (replies != null) {
                LogUtils.logi(TAG, "addOrUpdateDynamicReplys dynamicReplies size: " + replies.size());
            }

            // These table dumps need the open database, so they come before closeDb; they run on
            // both success and failure.
            StoreHelper.printTableAll(db, "dynamic");
            StoreHelper.printTableAll(db, "dynamicContent");
            StoreHelper.printTableAll(db, "dynamicReply");
            sqLiteDbHelper.closeDb();
        }

        // Reached only through the catch block.
        return false;
    }

    /**
     * Hands the dynamic to the table manager; this method makes no database check and opens no
     * transaction.
     */
    public static boolean addDynamic(Dynamic dynamic) {

        DbManager  dbManager = DbManager.getInstance();
        DynamicTbManager dynamicTbManager = dbManager.getDynamicTbManager();

        return dynamicTbManager.addDynamic(dynamic);
    }

    public static boolean deleteDynamic(long dynamicId) {

        DbManager  dbManager = DbManager.getInstance();
        DynamicTbManager dynamicTbManager = dbManager.getDynamicTbManager();

        return  dynamicTbManager.deleteDynamic(dynamicId);
    }

    /**
     * Inserts the dynamic row and then its content row in one transaction; if either step fails,
     * neither row is committed.
     */
    public static boolean addDynamicAndContent(DynamicAndContent dynamicAndContent) {

        DbManager  dbManager = DbManager.getInstance();
        AllOthersDbHelper sqLiteDbHelper = DbManager.getAllOthersDbHelper();
        if (sqLiteDbHelper == null) {
            return false;
        }

        SQLiteDatabase db = sqLiteDbHelper.getWritableDb();
        if (db == null) {
            return false;
        }

        if (!db.isOpen()) {
            return false;
        }

        DynamicTbManager dynamicTbManager = dbManager.getDynamicTbManager();
        DynamicContentTbManager dynamicContentTbManager = dbManager.getDynamicContentTbManager();

        db.beginTransaction();

        try {

            if (!dynamicTbManager.addDynamicOp2(db, dynamicAndContent)) {
                throw new Exception("addDynamicAndContent addDynamicOp2 fail");
            }

            if (!dynamicContentTbManager.addOrUpdateDynamicContentOp2(db, dynamicAndContent)) {
                throw new Exception("addDynamicAndContent dynamicContentOp2 fail");
            }

            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (db.isOpen()) {
                db.endTransaction();
            }
            sqLiteDbHelper.closeDb();
        }

        return false;
    }

    /**
     * contentId is passed in separately and not read from the dynamic row; both deletes must
     * succeed for either one to be committed.
     */
    public static boolean deleteDynamicAndContent(long dynamicId, long contentId) {

        DbManager  dbManager = DbManager.getInstance();

        AllOthersDbHelper sqLiteDbHelper = DbManager.getAllOthersDbHelper();
        if (sqLiteDbHelper == null) {
            return false;
        }

        SQLiteDatabase db = sqLiteDbHelper.getWritableDb();
        if (db == null) {
            return false;
        }

        if (!db.isOpen()) {
            return false;
        }

        DynamicTbManager dynamicTbManager = dbManager.getDynamicTbManager();
        DynamicContentTbManager dynamicContentTbManager = dbManager.getDynamicContentTbManager();

        db.beginTransaction();

        try {

            if (!dynamicTbManager.deleteDynamicOp(db, dynamicId)) {
                throw new Exception("deleteDynamicAndContent deleteDynamicOp fail");
            }

            if (!dynamicContentTbManager.deleteDynamicContentOp(db, contentId)) {
                throw new Exception("deleteDynamicAndContent deleteDynamicContentOp fail");
            }

            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (db.isOpen()) {
                db.endTransaction();
            }
            sqLiteDbHelper.closeDb();
        }

        return false;
    }

    /**
     * Hands a single reply to the reply table manager; this method opens no transaction.
     */
    public static boolean addOrUpdateDynamicReply(DynamicReply dynamicReply) {

        DbManager  dbManager = DbManager.getInstance();
        DynamicReplyTbManager dynamicReplyTbManager = dbManager.getDynamicReplyTbManager();

        return dynamicReplyTbManager.addDynamicReply(dynamicReply);
    }

    public static boolean deleteDynamicReply(long replyId) {

        DbManager  dbManager = DbManager.getInstance();
        DynamicReplyTbManager dynamicReplyTbManager = dbManager.getDynamicReplyTbManager();

        return  dynamicReplyTbManager.deleteDynamicReply(replyId);
    }

    /**
     * The unread count comes from the notice table, not from the reply table.
     */
    public static long searchDynamicReplyUnreadNum() {

        DbManager  dbManager = DbManager.getInstance();
        DynamicNoticeTbManager dynamicNoticeTbManager = dbManager.getDynamicNoticeTbManager();

        return dynamicNoticeTbManager.searchDynamicNoticeUnreadNum();
    }

    public static boolean setAllDynamicNoticeRead() {

        DbManager  dbManager = DbManager.getInstance();
        DynamicNoticeTbManager dynamicNoticeTbManager = dbManager.getDynamicNoticeTbManager();
        return  dynamicNoticeTbManager.setAllDynamicNoticeRead();
    }

    /**
     * Upserts the notice, then adds or deletes the matching reply, all in one transaction. Both
     * arguments must be non-null, because finally calls toString() on each of them, even in the
     * delete branch.
     */
    public static boolean addDynamicNoticeAndReply(DynamicNotice dynamicNotice, DynamicReply dynamicReply) {

        DbManager  dbManager = DbManager.getInstance();

        AllOthersDbHelper sqLiteDbHelper = DbManager.getAllOthersDbHelper();
        if (sqLiteDbHelper == null) {
            return false;
        }

        SQLiteDatabase db = sqLiteDbHelper.getWritableDb();
        if (db == null) {
            return false;
        }

        if (!db.isOpen()) {
            return false;
        }

        DynamicReplyTbManager dynamicReplyTbManager = dbManager.getDynamicReplyTbManager();
        DynamicNoticeTbManager dynamicNoticeTbManager = dbManager.getDynamicNoticeTbManager();

        db.beginTransaction();

        try {

            if (!dynamicNoticeTbManager.addOrUpdateDynamicNoticeOp(db, dynamicNotice)) {
                throw new Exception("addDynamicNoticeAndReply addOrUpdateDynamicNoticeOp fail");
            }

            // 根据消息操作类型, 进行回复表数据添加/删除
            if (dynamicNotice.getOpType() == DynamicNotice.OPTYPE_ADD) {

                if (!dynamicReplyTbManager.addOrUpdateDynamicReplyOp(db, dynamicReply)) {
                    throw new Exception("addDynamicNoticeAndReply addOrUpdateDynamicReplyOp fail");
                }
            }
            else {
                // Any opType other than OPTYPE_ADD, including OPTYPE_DELETE, deletes the reply
                // whose id equals the notice id; dynamicReply is not used in this branch.
                if (!dynamicReplyTbManager.deleteDynamicReplyOp(db, dynamicNotice.getNoticeId())) {
                    throw new Exception("addDynamicNoticeAndReply deleteDynamicReplyOp fail");
                }
            }

            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (db.isOpen()) {
                db.endTransaction();
            }

            // These lines are logged on both success and failure.
            LogUtils.fileLoge(TAG, "addOrUpdateDynamicReplys dynamicNotice: " + dynamicNotice.toString());
            LogUtils.fileLoge(TAG, "addOrUpdateDynamicReplys dynamicReply: " + dynamicReply.toString());

            StoreHelper.printTableAll(db, "dynamicReply");
            StoreHelper.printTableAll(db, "dynamicNotice");
            sqLiteDbHelper.closeDb();
        }

        return false;
    }

    /**
     * Reads from the cursor's current position to the end. An exception stops the loop, but the
     * rows read before it are still returned.
     */
    private static List<DynamicAndContent> getCursorList(Cursor c) {

        List<DynamicAndContent> list = new ArrayList<DynamicAndContent>();

        try {
            while (c.moveToNext()) {

                // moveToNext has just returned true, so the cursor holds at least one row and this
                // call never takes the null branch.
                DynamicAndContent dynamicAndContent = getCursorContent(c);

                LogUtils.logi(TAG, "getCursorList DynamicAndContent: " + dynamicAndContent);

                list.add(dynamicAndContent);
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }

        return  list;
    }

    private static DynamicAndContent getCursorContent(Cursor c) {

        if (c.getCount() == 0) {
            return null;
        }

        // Columns are found by name in the joined "select *" row.
        long dynamicId = c.getLong(c.getColumnIndex("dynamicId"));
        String actNo = c.getString(c.getColumnIndex("actNo"));
        // dynamicTime is stored as epoch milliseconds.
        Date dynamicTime = new Date(c.getLong(c.getColumnIndex("dynamicTime")));
        String dynamicType = c.getString(c.getColumnIndex("dynamicType"));
        int valide = c.getInt(c.getColumnIndex("valide"));
        long contentId = c.getLong(c.getColumnIndex("contentId"));

        String authorActNo = c.getString(c.getColumnIndex("authorActNo"));
        String authorNickName = c.getString(c.getColumnIndex("authorNickName"));
        String contentType = c.getString(c.getColumnIndex("contentType"));
        String content = c.getString(c.getColumnIndex("content"));
        String refUrl = c.getString(c.getColumnIndex("refUrl"));

        Dynamic dynamic = new Dynamic(dynamicId, actNo, dynamicTime, dynamicType, valide, contentId);
        // Both objects get the contentId read from this row, which links the pair.
        DynamicContent dynamicContent = new DynamicContent(contentId, authorActNo, authorNickName, contentType, content, refUrl);

        return new DynamicAndContent(dynamic, dynamicContent);
    }
}
