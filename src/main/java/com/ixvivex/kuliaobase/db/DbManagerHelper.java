/*
 * Builds per-account database file paths and checks whether an account number is set. The open
 * helper and AllOthersDbHelper.getInstance both rely on that check.
 */
package com.ixvivex.kuliaobase.db;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixvivex.kuliaobase.base.Account;
import com.ixvivex.kuliaobase.log.LogManager;

import java.io.File;

/**
 * 数据库帮助类
 */
public class DbManagerHelper {

	public static final String TAG = DbManagerHelper.class.getSimpleName();

	/**
	 * 拿到sqlite数据库文件路径：dataDir/databases/账号/库名，账号目录不存在时创建
	 * */
	static String getDbPath(Context ctx, final String loca_act_no, final String dbFileName) {

		final String ctxPath = ctx.getApplicationInfo().dataDir;
		File dbDir = new File(ctxPath, "databases");
		dbDir = new File(dbDir, loca_act_no);
		// Example: account 1001 and user.db give dataDir/databases/1001/user.db. The account
		// folder is made first so the database file can be created inside it.
		if (!dbDir.exists()) {
			dbDir.mkdirs();
		}

		return new File(dbDir, dbFileName).getAbsolutePath();
	}


	/**
	 * 用户actNo是否合法
	 * @return true：合法
	 */
	public static boolean isProperActNo() {
		String actNo = Account.getAccountProxy().getActNo();
		// True for both null and an empty string.
		if (TextUtils.isEmpty(actNo)) {
			LogManager.d(TAG, "isProperActNo--actNo==null ");
			LogManager.dbLog().file(Log.INFO,TAG,"isProperActNo--actNo==null ");
			return false;
		}
		LogManager.d(TAG, "isProperActNo--actNo: " + actNo);
		LogManager.dbLog().file(Log.INFO,TAG,"isProperActNo--actNo: " + actNo);
		return true;

	}
}
