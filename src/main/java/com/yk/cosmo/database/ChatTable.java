/*
 * Converts chat records between ChatData objects and chat table rows, keyed by the column-name
 * constants. makeContentValue builds the values for a write, and parseCursor reads the cursor's
 * current row back into a ChatData.
 */
package com.yk.cosmo.database;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * @description 用于向跟聊天相关的数据表返回ContentValues对象
 */
public class ChatTable {
	public static String tablename;
	public static String TABLE_NAME = "chat_";
	public static String IID = "iid";
	public static String MYID = "myid";
	public static String MYNICKNAME = "mynickname";
	public static String MYAVATAR = "myavatar";
	public static String MYSYSTEM = "mysystem";
	public static String TAID = "taid";
	public static String TANICKNAME = "tanickname";
	public static String TAAVATAR = "taavatar";
	public static String TASYSTEM = "tasystem";
	
	public static String USERID = "userid";
	public static String MESSAGE = "message";
	public static String TIME = "time";
	public static String EXTEA = "extra";

	/**
	 * @description 把ChatData对象的各参数赋值给ContentValues
	 * @param chatData ChatData对象
	 * @return 自定义的ContentValues对象
	 */
	public static ContentValues makeContentValue(ChatData chatData){
		// The participant columns and the message columns are written, but iid is not put.
		// parseCursor still reads the IID column, so that value has to come from the table rather
		// than from these values.
		ContentValues contentValues = new ContentValues();
		
		contentValues.put(MYID, chatData.myId);
		contentValues.put(MYNICKNAME, chatData.myNickname);
		contentValues.put(MYAVATAR, chatData.myAvatar);
		contentValues.put(MYSYSTEM, chatData.mySystem);
		
		contentValues.put(TAID, chatData.taId);
		contentValues.put(TANICKNAME, chatData.taNickname);
		contentValues.put(TAAVATAR, chatData.taAvatar);
		contentValues.put(TASYSTEM, chatData.taSystem);
		
		contentValues.put(USERID, chatData.userId);
		contentValues.put(MESSAGE, chatData.message);
		contentValues.put(TIME, chatData.time);
		return contentValues;
	}
	/**
	 * @description 把Cursor中的各字段赋值给ChatData对象
	 * @param cursor 游标cursor
	 * @return 自定义的ChatData的对象
	 */
	public static ChatData parseCursor(Cursor cursor) {
			
		// A null or empty cursor yields null rather than an empty ChatData.
		if (cursor != null && cursor.getCount() !=0) {
			// The cursor is moved to the first row only while it is still before it (position -1).
			// Any other position is kept, so repeated calls after moveToNext read successive rows.
			if(-1 == cursor.getPosition()){
				cursor.moveToFirst();
			}
			ChatData chatData = new ChatData();
			
			// Every column read here must exist in the cursor's projection, because the index from
			// getColumnIndex is used directly.
			chatData.iid = cursor.getInt(cursor.getColumnIndex(IID));
			chatData.myId = cursor.getString(cursor.getColumnIndex(MYID));
			chatData.myNickname = cursor.getString(cursor.getColumnIndex(MYNICKNAME));
			chatData.myAvatar = cursor.getString(cursor.getColumnIndex(MYAVATAR));
			chatData.mySystem = cursor.getString(cursor.getColumnIndex(MYSYSTEM));
			
			chatData.taId = cursor.getString(cursor.getColumnIndex(TAID));
			chatData.taNickname = cursor.getString(cursor.getColumnIndex(TANICKNAME));
			chatData.taAvatar = cursor.getString(cursor.getColumnIndex(TAAVATAR));
			chatData.taSystem = cursor.getString(cursor.getColumnIndex(TASYSTEM));
			
			chatData.userId = cursor.getString(cursor.getColumnIndex(USERID));
			chatData.message = cursor.getString(cursor.getColumnIndex(MESSAGE));
			chatData.time = cursor.getLong(cursor.getColumnIndex(TIME));
			
			return chatData;
		}
		return null;
	}
	
}
