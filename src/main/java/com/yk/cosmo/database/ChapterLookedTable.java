/*
 * Maps chapter-reading records between ChapterLookedData objects and rows of chapter_looked_table,
 * using the column-name constants as keys in both directions. makeContentValue builds the values
 * for a write, and parseCursor rebuilds an object from the cursor's current row.
 */
package com.yk.cosmo.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.yk.cosmo.data.ChapterLookedData;
import com.yk.cosmo.tools.LogUtil;

/**
 * @description 追漫纪录数据表
 */
public class ChapterLookedTable {
	private static final String TAG = "ChapterLookedTable";
	public static String TABLE_NAME = "chapter_looked_table";
	public static String ID = "id";
	public static String NAME = "name";
	public static String THUMBNAIL = "thumbnail";
	public static String LASTLOOKCHAPTER = "lastlookchapter";
	public static String LOOKDATE = "lookdate";
	public static String EXTRA = "extra";
	
	/**
	 * @description 把ChapterLookedData对象的各字段放入ContentValues
	 * @param data 追番记录所需数据对象
	 * @return 实体数据
	 */
	public static ContentValues makeContentValue(ChapterLookedData data){
		ContentValues contentValue = new ContentValues();
		contentValue.put(ID, data.id);
		contentValue.put(NAME, data.name);
		contentValue.put(LASTLOOKCHAPTER, data.lastLookChapter);
		contentValue.put(LOOKDATE, data.lookDate);
		contentValue.put(EXTRA, data.extra);
		return contentValue;
	}
	/**
	 * @description 把记录中相关数据提出，并返回ChapterLookedData对象
	 * @param cursor 记录的详细信息
	 * @return 记录的ChapterLookedData对象
	 */
	public static ChapterLookedData parseCursor(Cursor cursor){
		// This is logging only; the null check keeps getCount from being called on a null cursor.
		LogUtil.v(TAG, "---cursor = " + cursor);
		if (cursor != null) {
			LogUtil.v(TAG, "---cursor.getcount() = " + cursor.getCount());
		}
		// A null or empty cursor returns null, so callers must check the result before using it.
		if (cursor != null && cursor.getCount() != 0) {
			// Only an unpositioned cursor (position -1) is moved to the first row; otherwise the
			// current row is read, so a caller looping with moveToNext gets each row in turn.
			if (-1 == cursor.getPosition()) {
				cursor.moveToFirst();
			}

			ChapterLookedData data = new ChapterLookedData();
			data.id = cursor.getString(cursor.getColumnIndex(ID));
			data.name = cursor.getString(cursor.getColumnIndex(NAME));
			data.lastLookChapter = cursor.getString(cursor.getColumnIndex(LASTLOOKCHAPTER));
			data.lookDate = cursor.getLong(cursor.getColumnIndex(LOOKDATE));
			data.extra = cursor.getString(cursor.getColumnIndex(EXTRA));	
			LogUtil.v(TAG, "------data.name=" + data.name);
				return data;
		}
		return null;
	}
}
