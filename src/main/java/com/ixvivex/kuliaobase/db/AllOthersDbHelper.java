/*
 * Keeps one helper for the current account's dynamics.db, built only while an account number is
 * set, so getInstance returns null otherwise.
 */
package com.ixvivex.kuliaobase.db;

import android.content.Context;

import com.ixvivex.kuliaobase.log.LogManager;
import com.tencent.wcdb.database.SQLiteDatabase;

public class AllOthersDbHelper extends AbstractDbManager {

	private static volatile AllOthersDbHelper mInstance;
	
	protected AllOthersDbHelper(Context context) {
		super(context, SqlUtil.OTHERS_ALL_DB_NAME, SqlUtil.DYNAMICS_DB_VERSIONE);
	}

	public static AllOthersDbHelper getInstance(Context ctx) {
		if (mInstance == null) {
			synchronized (AllOthersDbHelper.class) {
				// The account check sits inside the lock and a refusal leaves the field null, so a
				// later call made after sign-in still builds the instance.
				if (mInstance == null && DbManagerHelper.isProperActNo()) {
					mInstance = new AllOthersDbHelper(ctx);
				}
			}
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogManager.d(TAG, "onCreate--");
		LogManager.dbLog().file(TAG, "onCreate----");

		// Runs only for a file with no stored version; an existing file goes through onUpgrade
		// instead.
		db.execSQL(SqlUtil.DYNAMIC_SQL_CREATE_TABLE);
		db.execSQL(SqlUtil.DYNAMIC_CONTENT_SQL_CREATE_TABLE);
		db.execSQL(SqlUtil.DYNAMIC_REPLY_SQL_CREATE_TABLE);
		db.execSQL(SqlUtil.DYNAMIC_NOTICE_SQL_CREATE_TABLE);
		db.execSQL(SqlUtil.HEALTHY_SHOES_SQL_CREATE_TABLE);
	}

	@Override
	protected void clearInstance() {
		mInstance = null;
		LogManager.d(TAG, "clearInstance");
		LogManager.dbLog().file(TAG, "clearInstance--");
	}

	@Override
	public boolean isUpgradeVerFit() {
		// Not read by onUpgrade, which looks up the DDL by the database file name.
		return false;
	}
}
