/*
 * Reads and writes ChatGroup rows in the "chatGroup" table of the database that UserDbHelper
 * provides. Public methods without an "Op" suffix get a database from the helper, do their work
 * and then call closeDb. The "Op" methods work on a database the caller passes in, and all except
 * the id-array delete leave it open, so a caller can chain several of them. The add-or-update
 * variants insert first and fall back to an update keyed by groupId when the insert returns -1.
 * updateOrAddChatGroup does the reverse: it updates first and inserts only when no row matched.
 * ChatGroup objects become ContentValues through the createContentValue family and come back from
 * cursors through getCursorList and getCursorContent.
 */
package ixvivex.com.kimsdk.storage;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.DatabaseUtils;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.external.personnel.ChatGroup;
import ixvivex.com.kimsdk.utils.LogUtils;

public class ChatGroupTbManager {
	public static final String TAG = "ChatGroupTbManager";
	
	/**
	 * The source of every database this class opens. When it is null, every helper-based method
	 * returns false, null or 0 and writes nothing.
	 */
	private UserDbHelper openHelper ;
	public ChatGroupTbManager(UserDbHelper openHelper){
		this.openHelper = openHelper;
	}
	
	
	/**
	 * Logs and returns false when no helper was supplied, so callers can stop early before
	 * touching a database.
	 */
	private boolean helperIsValide() {
		if (null == openHelper) {
			LogUtils.logi(TAG, "helperIsValide openHelper == null ");
			return false;
		}
		return true;
	}
	
	/**
	 * Inserts the whole list inside one transaction. The result of each insert is not checked, so
	 * true means the loop finished without an exception, not that every row was added.
	 */
	public boolean addChatGroup(List<ChatGroup> chatGroupList){
		if(!helperIsValide()){
			return false;
		}
		SQLiteDatabase writableDb = openHelper.getWritableDb();
		if(null == writableDb){
			return false;
		}
		if(!writableDb.isOpen()){
			return false;
		}
		
		// endTransaction without a prior setTransactionSuccessful rolls back, so an exception
		// partway through the list discards the rows already inserted.
		writableDb.beginTransaction();
		try {
			for (ChatGroup chatGroup : chatGroupList) {
				ContentValues contentValues = createContentValue(chatGroup);
				writableDb.insert("chatGroup", null, contentValues);

			}
			writableDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// Returning from the catch still runs the finally block, so the transaction is ended
			// and the database closed before false reaches the caller.
			return false;
		} finally {
			if (writableDb.isOpen()) {
				writableDb.endTransaction();
			}
			LogUtils.logi(TAG, "addChatGroup chatGroupList.size(): " + chatGroupList.size());
			// Dumps the table after the transaction has ended, so the dump shows committed rows
			// and not rows that were rolled back.
			StoreHelper.printTableAll(writableDb, "chatGroup");
			openHelper.closeDb();
		}
		return true;
	}
	
	//假如存在，更新，否则添加
	public boolean updateOrAddChatGroup(List<ChatGroup> chatGroupList){
		if(!helperIsValide()){
			return false;
		}
		SQLiteDatabase writableDb = openHelper.getWritableDb();
		if(null == writableDb){
			return false;
		}
		if(!writableDb.isOpen()){
			return false;
		}
		
		writableDb.beginTransaction();
		try {
			//0 :更新不存在返回0 才添加
			//如果存在，更新，否则添加
			for (ChatGroup chatGroup : chatGroupList) {
				ContentValues contentValues = createContentValue(chatGroup);
				// update returns the number of matching rows, so a count of 0 means no row with
				// this groupId exists yet. Example: for ids A (already stored) and B (new), A gets
				// count 1 and is updated in place, while B gets 0 and is inserted.
				int update = writableDb.update("chatGroup", contentValues, "groupId=?",
						new String[]{chatGroup.getGroupId()});
				if(update == 0){
					long insert = writableDb.insert("chatGroup", null, contentValues);
					LogUtils.logi(TAG, "updateOrAddChatGroup insert: " + insert);
				}else{
					LogUtils.logi(TAG, "updateOrAddChatGroup update: " + update);
				}
				
			}
			writableDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (writableDb.isOpen()) {
				writableDb.endTransaction();
			}
			LogUtils.logi(TAG, "addChatGroup chatGroupList.size(): " + chatGroupList.size());
			StoreHelper.printTableAll(writableDb, "chatGroup");
			openHelper.closeDb();
		}
		return true;
	}
	
	
	
	/**
	 * Plain insert with no update fallback. It returns false when the insert yields -1, and it
	 * closes the helper database afterwards.
	 */
	public boolean addChatGroup(ChatGroup chatGroup) {
		if (!helperIsValide()) {
			return false;
		}

		SQLiteDatabase writableDb = openHelper.getWritableDb();
		if (null == writableDb) {
			return false;
		}
		if (!writableDb.isOpen()) {
			return false;
		}

		boolean addOrUpdateChatGoupList = addChatGroupOp(writableDb, chatGroup);
		openHelper.closeDb();
		return addOrUpdateChatGoupList;
	}
	
	/**
	 * When the insert fails, this updates through createUpdateContentValue, which rewrites every
	 * column except groupId. The result is true when either step changed a row.
	 */
	public boolean addOrUpdateChatGroupOp(SQLiteDatabase writableDb, ChatGroup chatGroup) {
		
		if (null == writableDb) {
			return false;
		}
		if (!writableDb.isOpen()) {
			return false;
		}
		
		//如果存在，更新，否则添加
		boolean addOrUpdateChatGoupList = addChatGroupOp(writableDb, chatGroup);
		if(!addOrUpdateChatGoupList){
			addOrUpdateChatGoupList = updateChatGroupOp(writableDb, chatGroup);
		}

		return addOrUpdateChatGoupList;
	}
	
	/**
	 * Same as the insert-then-update above, except the fallback uses createUpdateBaseContentValue,
	 * which leaves the stored bg value untouched.
	 */
	public boolean addOrUpdateBaseChatGroupOp(SQLiteDatabase writableDb, ChatGroup chatGroup) {
		
		if (null == writableDb) {
			return false;
		}
		if (!writableDb.isOpen()) {
			return false;
		}

		boolean addOrUpdateChatGoupList = addChatGroupOp(writableDb, chatGroup);
		if(!addOrUpdateChatGoupList){
			addOrUpdateChatGoupList = updatBaseeChatGroupOp(writableDb, chatGroup);
		}

		return addOrUpdateChatGoupList;
	}
	
	/**
	 * insert returns the new row id, or -1 on failure, and this method maps that value to true or
	 * false.
	 */
	public boolean addChatGroupOp(SQLiteDatabase writableDb, ChatGroup chatGroup){
		if (null == writableDb) {
			return false;
		}
		if (!writableDb.isOpen()) {
			return false;
		}
		ContentValues contentValues = createContentValue(chatGroup);
		long insert = writableDb.insert("chatGroup", null, contentValues);
		LogUtils.logi(TAG, "addChatGroupOp insert: " + insert);
		if (insert != -1) {
			return true;
		}
		return false ;
	}
	
	/**
	 * Field-by-field variant. createContentValue fills bg with an empty string, so a row inserted
	 * here has no background set.
	 */
	public boolean addChatGroupOp(SQLiteDatabase writableDb, String groupId, String groupName,
			String groupAvatarUrl, int valide, int receiveMode) {
		
		if (null == writableDb) {
			return false;
		}
		if (!writableDb.isOpen()) {
			return false;
		}
		
		ContentValues contentValues = createContentValue(groupId,groupName,groupAvatarUrl,valide,receiveMode);
		long insert = writableDb.insert("chatGroup", null, contentValues);
		LogUtils.logi(TAG, "addChatGroupOp222 insert: " + insert);
		if (insert != -1) {
			return true;
		}
		return false ;
	}
	
	
	/**
	 * Builds its values with the same createContentValue overload, so a successful update also
	 * writes groupId again and resets bg to an empty string.
	 */
	public boolean updateChatGroupOp(SQLiteDatabase writableDb, String groupId, String groupName,
			String groupAvatarUrl, int valide, int receiveMode) {
		
		if (null == writableDb) {
			return false;
		}
		if (!writableDb.isOpen()) {
			return false;
		}
		ContentValues contentValues = createContentValue(groupId,groupName,groupAvatarUrl,valide,receiveMode);
		long updateCount = writableDb.update("chatGroup", contentValues, "groupId=?",
				new String[] { groupId });
		LogUtils.logi(TAG, "updateChatGroupOp update: " + updateCount);
		if (updateCount > 0) {
			return true;
		}
		return false ;
	}
	
	/**
	 * Uses the field-by-field insert and update above, so whichever step succeeds leaves bg as an
	 * empty string.
	 */
	public boolean addOrUpdateChatGroupOp(SQLiteDatabase writableDb, String groupId, String groupName,
			String groupAvatarUrl, int valide,int receiveMode) {
		
		if (null == writableDb) {
			return false;
		}
		if (!writableDb.isOpen()) {
			return false;
		}
		
		//如果存在，更新，否则添加
		boolean addOrUpdateChatGoupList = addChatGroupOp(writableDb, groupId, groupName, groupAvatarUrl, valide,receiveMode);
		if(!addOrUpdateChatGoupList){
			addOrUpdateChatGoupList = updateChatGroupOp(writableDb, groupId, groupName, groupAvatarUrl, valide,receiveMode);
		}
		return addOrUpdateChatGoupList;
	}
	
	/**
	 * Query limited to one row. Returns null when the helper or database is unusable or when no
	 * row has this groupId.
	 */
	public ChatGroup searchChatGroup(String groupId){
		if(!helperIsValide()){
			return null;
		}
		SQLiteDatabase readableDb = openHelper.getReadableDb();
		if(null == readableDb){
			return null;
		}
		if(!readableDb.isOpen()){
			return null;
		}
		
		Cursor query = readableDb.query("chatGroup", null, "groupId=?", new String[]{groupId}, 
				null, null, null, "1");
		// The cursor is read in full here, before it is closed and before the database is
		// released.
		List<ChatGroup> cursorList = getCursorList(query);
		LogUtils.logi(TAG, "searchChatGroup groupId:" + groupId);
		StoreHelper.printCursor(query);
		query.close();
		openHelper.closeDb();
		
		if(null == cursorList || cursorList.isEmpty()){
			return null;
		}
		return cursorList.get(0);
	}
	
	/**
	 * Returns only rows with valide = 1. The list is empty when there are none, and null means the
	 * helper or database was unusable.
	 */
	public List<ChatGroup> getAllValideChatGroup(){
		if(!helperIsValide()){
			return null;
		}
		SQLiteDatabase readableDb = openHelper.getReadableDb();
		if(null == readableDb){
			return null;
		}
		if(!readableDb.isOpen()){
			return null;
		}
		
		Cursor query = readableDb.query("chatGroup", null, "valide=?", 
				new String[]{"1"}, null, null, null, null);
		List<ChatGroup> cursorList = getCursorList(query);
		LogUtils.logi(TAG, "getAllValideChatGroup ");
		StoreHelper.printCursor(query);
		query.close();
		openHelper.closeDb();
		return cursorList;
	}
	
	/**
	 * Projects only the groupId column, which is the one column getCursorList(query, "groupId")
	 * reads. The caller owns readableDb, so it is not closed here.
	 */
	public List<String> getAllValideChatGroupIdsOp(SQLiteDatabase readableDb){
		if(!helperIsValide()){
			return null;
		}
		if(null == readableDb){
			return null;
		}
		if(!readableDb.isOpen()){
			return null;
		}
		
		Cursor query = readableDb.query("chatGroup", new String[]{"groupId"}, "valide=?", 
				new String[]{"1"}, null, null, null, null);
		List<String> cursorList = getCursorList(query, "groupId");
		LogUtils.logi(TAG, "getAllValideChatGroupIds:  " + cursorList.size());
		StoreHelper.printCursor(query);
		query.close();
		return cursorList;
	}
	
	/**
	 * Counts rows with valide = 1 without loading them. A result of 0 can mean either no matching
	 * rows or an unusable helper or database.
	 */
	public long getAllValideChatGroupCount(){
		if(!helperIsValide()){
			return 0;
		}
		SQLiteDatabase readableDb = openHelper.getReadableDb();
		if(null == readableDb){
			return 0;
		}
		if(!readableDb.isOpen()){
			return 0;
		}
		
		long queryNumEntries = DatabaseUtils.queryNumEntries(readableDb, "chatGroup", "valide=?",
				new String[]{"1"});
		openHelper.closeDb();
		return queryNumEntries;
	}
	
	
	/**
	 * Returns true whenever the database was open, even if count is 0 because no row matched.
	 */
	public boolean deleteChatGroup(String groupId){
		if(!helperIsValide()){
			return false;
		}
		SQLiteDatabase writableDb = openHelper.getWritableDb();
		if(null == writableDb){
			return false;
		}
		if(!writableDb.isOpen()){
			return false;
		}
		int count = writableDb.delete("chatGroup", "groupId=?", new String[]{groupId});
		StoreHelper.printTableAll(writableDb, "chatGroup");
		LogUtils.logi(TAG, "deleteChatGroup delete: " + count);
		openHelper.closeDb();
		return true;
	}


	/**
	 * Same delete as deleteChatGroup, but it leaves the caller's database open.
	 */
	public boolean deleteChatGroupOp(SQLiteDatabase writableDb, String groupId){
		if(null == writableDb){
			return false;
		}
		if(!writableDb.isOpen()){
			return false;
		}
		int count = writableDb.delete("chatGroup", "groupId=?", new String[]{groupId});
		LogUtils.logi(TAG, "deleteChatGroupOp delete: " + count);
		return true;
	}
	
	/**
	 * A null or empty ids array counts as success before any check runs. This method also calls
	 * closeDb after deleting, although the database was passed in by the caller.
	 */
	public boolean deleteChatGroupOp(SQLiteDatabase writableDb, String[] ids){
		if(ids == null || ids.length==0){
			return true;
		}
		if(!helperIsValide()){
			return false;
		}
		if(null == writableDb){
			return false;
		}
		if(!writableDb.isOpen()){
			return false;
		}
		// The condition gets createSqlPlaceHolder(ids.length) appended and ids is passed as the
		// bind arguments, so the placeholder count must equal the array length.
		String condition = "groupId in " + StoreHelper.createSqlPlaceHolder(ids.length);
		int count = writableDb.delete("chatGroup", condition, ids);
		LogUtils.fileLogd(TAG, "deleteChatGroupssOp delete: " + count);
		openHelper.closeDb();
		return true;
	}


	/**
	 * Wrapper that opens the helper database, runs the ChatGroup update below and then closes the
	 * database.
	 */
	public boolean updateChatGroup(ChatGroup chatGroup){
		if(!helperIsValide()){
			return false;
		}
		SQLiteDatabase writableDb = openHelper.getWritableDb();
		if(null == writableDb){
			return false;
		}
		if(!writableDb.isOpen()){
			return false;
		}
		boolean updateChatGroupOp = updateChatGroupOp(writableDb, chatGroup);
		openHelper.closeDb();
		return updateChatGroupOp;
	}
	
	/**
	 * Applies any caller-built ContentValues, such as those from the createUpdate…CV builders, to
	 * the row with this groupId.
	 */
	public boolean updateChatGroup(String groupId, ContentValues updateContent){
		if(!helperIsValide()){
			return false;
		}
		SQLiteDatabase writableDb = openHelper.getWritableDb();
		if(null == writableDb){
			return false;
		}
		if(!writableDb.isOpen()){
			return false;
		}
		boolean updateFriendOp = updateChatGroupOp(writableDb, groupId, updateContent);
		openHelper.closeDb();
		return updateFriendOp;
	}

	/**
	 * Writes every column except groupId and returns false when no row with that groupId exists.
	 */
	private boolean updateChatGroupOp(SQLiteDatabase writableDb, ChatGroup chatGroup){
		if(null == writableDb){
			return false;
		}
		if(!writableDb.isOpen()){
			return false;
		}
		int update = writableDb.update("chatGroup", createUpdateContentValue(chatGroup), "groupId=?",
				new String[]{chatGroup.getGroupId()});
		LogUtils.logi(TAG, "updateChatGroup update: " + update);
		if(update > 0){
			return true;
		}
		return false;
	}
	
	/**
	 * Like updateChatGroupOp, but it writes only name, avatar, receive mode and valide, so bg
	 * keeps its stored value.
	 */
	private boolean updatBaseeChatGroupOp(SQLiteDatabase writableDb, ChatGroup chatGroup){
		if(null == writableDb){
			return false;
		}
		if(!writableDb.isOpen()){
			return false;
		}
		int update = writableDb.update("chatGroup", createUpdateBaseContentValue(chatGroup), "groupId=?",
				new String[]{chatGroup.getGroupId()});
		LogUtils.logi(TAG, "updateChatGroup update: " + update);
		if(update > 0){
			return true;
		}
		return false;
	}
	
	/**
	 * Updates exactly the columns present in updateContent. A groupId with no stored row yields
	 * false.
	 */
	public boolean updateChatGroupOp(SQLiteDatabase writableDb, String groupId, ContentValues updateContent){
		if(null == writableDb){
			return false;
		}
		if(!writableDb.isOpen()){
			return false;
		}
		int update = writableDb.update("chatGroup", updateContent, "groupId=?",
				new String[]{groupId});
		LogUtils.logi(TAG, "updateChatGroup update: " + update);
		if(update > 0){
			return true;
		}
		return false;
	}
	
	/**
	 * These are the columns that updatBaseeChatGroupOp overwrites. groupId is left out because it
	 * is the match key, and bg is left out so it is preserved.
	 */
	private ContentValues createUpdateBaseContentValue(ChatGroup chatGroup){
		ContentValues contentValues = new ContentValues();
		contentValues.put("groupName", chatGroup.getGroupName());
		contentValues.put("groupAvatarUrl", chatGroup.getGroupAvatarUrl());
		contentValues.put("receiveMode", chatGroup.getReceiveMode());
		contentValues.put("valide", chatGroup.getValide());
		return contentValues;
	}
	
	/**
	 * The same set as the base values plus bg, used when the whole group record is replaced.
	 */
	private ContentValues createUpdateContentValue(ChatGroup chatGroup){
		ContentValues contentValues = new ContentValues();
		contentValues.put("groupName", chatGroup.getGroupName());
		contentValues.put("groupAvatarUrl", chatGroup.getGroupAvatarUrl());
		contentValues.put("valide", chatGroup.getValide());
		
		contentValues.put("receiveMode", chatGroup.getReceiveMode());
		contentValues.put("bg", chatGroup.getBg());
		return contentValues;
	}
	
	/**
	 * Returns values only, with no database access. The result is meant to be passed to
	 * updateChatGroup(String, ContentValues).
	 */
	public ContentValues createUpdateBaseInfo(String groupName, String groupAvatarUrl){
		ContentValues contentValues = new ContentValues();
		contentValues.put("groupName", groupName);
		contentValues.put("groupAvatarUrl", groupAvatarUrl);
		return contentValues;
		
	}
	
	/**
	 * Single-column builder. The queries in this class treat valide = 1 as a valid group.
	 */
	public ContentValues createUpdateValideCV(int valide){
		ContentValues contentValues = new ContentValues();
		contentValues.put("valide", valide);
		return contentValues;
		
	}
	
	
	public ContentValues createUpdateReceiveModeCV(int receiveMode){
		ContentValues contentValues = new ContentValues();
		contentValues.put("receiveMode", receiveMode);
		return contentValues;
		
	}
	
	
	
	public ContentValues createUpdateBgCV(String bg){
		ContentValues contentValues = new ContentValues();
		contentValues.put("bg", bg);
		return contentValues;
		
	}
	
	
	
	/**
	 * Reads each remaining row into the list. An exception is printed and swallowed, so the caller
	 * may get a partial list instead of an error.
	 */
	private List<ChatGroup> getCursorList(Cursor query){
		List<ChatGroup> chatGroupListrList = new ArrayList<>();
		try {
			while (query.moveToNext()) {
				ChatGroup cursorContent = getCursorContent(query);
				chatGroupListrList.add(cursorContent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return chatGroupListrList;
	}
	
	/**
	 * Same loop as above, collecting a single string column per row.
	 */
	private List<String> getCursorList(Cursor query, String columnName){
		List<String> stringList = new ArrayList<>();
		try {
			while (query.moveToNext()) {
				String cursorContent = getCursorContent(query, columnName);
				stringList.add(cursorContent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringList;
	}
	
	

	private ChatGroup getCursorContent(Cursor query) {
		// A cursor with no rows yields null instead of reading columns.
		if(query.getCount() == 0){
			return null;
		}

		// Each column is looked up by name, so the query must include all six columns, which a
		// null projection does.
		String groupId = query.getString(query.getColumnIndex("groupId"));
		String groupName = query.getString(query.getColumnIndex("groupName"));
		String groupAvatarUrl = query.getString(query.getColumnIndex("groupAvatarUrl"));
		int valide = query.getInt(query.getColumnIndex("valide"));
		int receiveMode = query.getInt(query.getColumnIndex("receiveMode"));
		String bg = query.getString(query.getColumnIndex("bg"));
		
		ChatGroup chatGroup = new ChatGroup(groupId, groupName, groupAvatarUrl, valide,
				receiveMode, bg);
		return chatGroup;
	}
	
	
	/**
	 * columnName must be part of the query's projection for getColumnIndex to find it.
	 */
	private String getCursorContent(Cursor query, String columnName){
		if(query.getCount() == 0){
			return null;
		}
		return query.getString(query.getColumnIndex(columnName));
	}
	

	
	
	/**
	 * Full row including groupId, used for inserts and for updateOrAddChatGroup, where groupId is
	 * written back with the same value it was matched on.
	 */
	private ContentValues createContentValue(ChatGroup chatGroup){
		ContentValues contentValues = new ContentValues();
		contentValues.put("groupId", chatGroup.getGroupId());
		contentValues.put("groupName", chatGroup.getGroupName());
		contentValues.put("groupAvatarUrl", chatGroup.getGroupAvatarUrl());
		contentValues.put("valide", chatGroup.getValide());
		contentValues.put("receiveMode", chatGroup.getReceiveMode());
		contentValues.put("bg", chatGroup.getBg());
		return contentValues;
	}
	
	/**
	 * bg is always an empty string here, so both the insert and the update paths built on this
	 * overload clear the background.
	 */
	private ContentValues createContentValue(String groupId, String groupName, String groupAvatarUrl, int valide,int receiveMode){
		ContentValues contentValues = new ContentValues();
		contentValues.put("groupId", groupId);
		contentValues.put("groupName", groupName);
		contentValues.put("groupAvatarUrl", groupAvatarUrl);
		contentValues.put("valide", valide);
		contentValues.put("receiveMode", receiveMode);
		contentValues.put("bg", "");
		return contentValues;
	}
}
