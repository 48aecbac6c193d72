/*
 * Maps GroupMessageData to and from rows of a group-message table. CosmoDatabase builds its CREATE
 * statement from these column names, replaces rows with the values from makeContentValues, and
 * turns each query row back into an object with parseCursor. CosmoDatabase's group-message methods
 * take the table name from their caller rather than from TABLE_NAME.
 */
package com.yk.cosmo.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.yk.cosmo.data.GroupMessageData;

public class GroupMessageTable {

	   public static String TABLE_NAME = "group_message";
	   public static String IID = "iid";
	   public static String ID = "id";
	   public static String TYPE = "type";
	   public static String TO = "_to";
	   public static String NICKNAME = "nickname";
	   public static String USERID = "userid";
	   public static String TIME = "time";
	   public static String ISNEW = "isnew";
	   public static String CONTENT = "content";
	   public static String DESCRIPTION = "description";
	   public static String EXTEA = "extea";


       public GroupMessageTable() {

       }
       /**
        * iid and extea are not put here, so a REPLACE writes them as null in the new row.
        */
       public static ContentValues makeContentValues(GroupMessageData data) {
           ContentValues contentValues = new ContentValues();
           contentValues.put(ID, data.id);
           contentValues.put(TYPE, data.type);
           contentValues.put(TO, data.to);
           contentValues.put(NICKNAME, data.nickname);
           contentValues.put(USERID, data.userId);
           contentValues.put(TIME, data.time);
           contentValues.put(ISNEW, data.isNew);
           contentValues.put(CONTENT, data.content);
           contentValues.put(DESCRIPTION, data.description);
           return contentValues;
       }

       /**
        * Returns null for a null or empty cursor, and moves a cursor still before its first row to
        * that row. Otherwise it reads only the current row, so callers advance the cursor
        * themselves.
        */
       public static GroupMessageData parseCursor(Cursor cursor) {
           GroupMessageData data = new GroupMessageData();
           if (null == cursor || cursor.getCount() == 0) {
               data = null;
           } else {
               if (cursor.getPosition() == -1) {
                   cursor.moveToFirst();
               }

               data.id = cursor.getString(cursor.getColumnIndex(ID));
               data.type = cursor.getString(cursor.getColumnIndex(TYPE));
               data.to = cursor.getString(cursor.getColumnIndex(TO));
               data.nickname = cursor.getString(cursor.getColumnIndex(NICKNAME));
               data.userId = cursor.getString(cursor.getColumnIndex(USERID));
               data.time = cursor.getString(cursor.getColumnIndex(TIME));
               data.isNew = cursor.getString(cursor.getColumnIndex(ISNEW));
               data.content = cursor.getString(cursor.getColumnIndex(CONTENT));
               data.description = cursor.getString(cursor.getColumnIndex(DESCRIPTION));
           }

           return data;
       }
}
