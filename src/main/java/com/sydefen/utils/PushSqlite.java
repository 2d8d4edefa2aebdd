/*
 * Stores push endpoints in a SQLite table with one row per device id, holding IP and port as text.
 * The constructor opens a writable database that later calls share until close(). insertPushInfo
 * deletes any row for the device before inserting, and getAllData reloads every valid row into a
 * caller's list as PushItemInfo objects.
 */
package com.sydefen.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class PushSqlite {
	private PushDBHelper helper = null;
	private SQLiteDatabase db = null;
	
	private static final String PUSH_DB_NAME = "pushInfo.db";
	/**
	 * Raising this makes onUpgrade drop and recreate the table, which loses all stored rows.
	 */
	private static final int SCHEMA_VERSION = 2; 
	
	private static final String PUSH_TABLE_NAME = "pushInfo_table";
	private static final String PUSH_DB_DEV_ID = "dev_id"; 
	private static final String PUSH_DB_PUSH_IP = "push_ip";
	private static final String PUSH_DB_PUSH_PORT = "push_port";
	
	
	public PushSqlite(Context context){
		helper = new PushDBHelper(context);
		db = helper.getWritableDatabase(); 
	}
	
	public void close(){
		if(null != db){
			db.close();
			// Fields are nulled so that a second close() does nothing.
			db = null;
		}
		if(null != helper){
			helper.close();
			helper = null;
		}
	}
	
	
	public void deletePushInfo(String devId){
		String where = PUSH_DB_DEV_ID  + " = ?" ;
		String whereValue[] = { devId };
		// Removes every row with this device id; if there is none, nothing changes.
		db.delete(PUSH_TABLE_NAME, where, whereValue);
	}
	
	public void getAllData(List<PushItemInfo> pushItemInfoList){
		pushItemInfoList.clear();
		// table names cannot be bound as parameters
		Cursor cursor= db.rawQuery("select * from " + PUSH_TABLE_NAME, null);  
		while (cursor.moveToNext())  
		{  
			// Columns are read by position, which matches the order in onCreate: dev_id, push_ip,
			// push_port.
			String devId = cursor.getString(0); 
			String pushIp = cursor.getString(1);
			int pushPort = cursor.getInt(2);
			// Rows with a missing or empty id or IP, or a port below 1, are skipped; e.g. a row
			// with port 0 is left out.
			if(devId != null && !devId.equals("") && pushIp != null && !pushIp.equals("") && pushPort >= 1){
				pushItemInfoList.add(new PushItemInfo(devId, pushIp, pushPort));
			}
		}
		cursor.close();
	}
	
	public void insertPushInfo(String devId, String pushIp, int pushPort){
		
		// Deleting first keeps at most one row per device, so this acts as insert-or-replace.
		this.deletePushInfo(devId);
		ContentValues values = new ContentValues();
		values.put(PUSH_DB_DEV_ID, devId);  
		values.put(PUSH_DB_PUSH_IP, pushIp);  
		// Stored as text to match the column type; getAllData reads it back with getInt.
		values.put(PUSH_DB_PUSH_PORT, String.valueOf(pushPort));  
		
		db.insert(PUSH_TABLE_NAME, null, values);
	}
	
	
	public class PushDBHelper extends SQLiteOpenHelper{
		private Context mContext;
		
		public PushDBHelper(Context context) {  
            super(context, PUSH_DB_NAME, null, SCHEMA_VERSION);  
            mContext = context;
        } 
		
		private void dropTable(SQLiteDatabase db, String tableName){
			db.execSQL("drop table if exists " + tableName);
		}
		
		@Override  
        public void onCreate(SQLiteDatabase db) {  
			String newTableString = "CREATE TABLE IF NOT EXISTS " + PUSH_TABLE_NAME + " (" 
					+ PUSH_DB_DEV_ID + " text, " 
					+ PUSH_DB_PUSH_IP + " text, "
					+ PUSH_DB_PUSH_PORT + " text);"; 
			db.execSQL(newTableString);  
        }  
		
		@Override  
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
			if(oldVersion < newVersion){
				dropTable(db, PUSH_TABLE_NAME);
				this.onCreate(db);
			}
        } 
	}
}
