/*
 * Converts IsReadedData into ContentValues for CosmoDatabase's replace calls and reads one row
 * back with parseCursor, using the column names that createISREADED also uses.
 */
package com.yk.cosmo.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.yk.cosmo.data.IsReadedData;

public class IsReadedTable {

	   public static String TABLE_NAME = "ISREADEDTABLE";
	   public static String IID = "iid";
	   public static String ID = "id";
	   public static String TYPE = "type";
	   public static String TIME = "time";
	   public static String EXTEA = "extea";
	   public static String EXTEA2 = "extea2";


   
    /**
     * Returns null for a null or empty cursor, moves a cursor still before its first row to that
     * row, and otherwise reads only the current row.
     */
    public static IsReadedData parseCursor(Cursor cursor) {
        IsReadedData data = new IsReadedData();
        if (null == cursor || cursor.getCount() == 0) {
            data = null;
        } else {
            if (cursor.getPosition() == -1) {
                cursor.moveToFirst();
            }
            data.id = cursor.getString(cursor.getColumnIndex(ID));
            data.type = cursor.getString(cursor.getColumnIndex(TYPE));
            data.time = cursor.getString(cursor.getColumnIndex(TIME));
            data.extea = cursor.getString(cursor.getColumnIndex(EXTEA));
            data.extea2 = cursor.getString(cursor.getColumnIndex(EXTEA2));
        }

        return data;
    }
    
    /**
     * iid is not put here, so a REPLACE stores it as null.
     */
    public static ContentValues makeContentValues(IsReadedData data) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ID, data.id);
        contentValues.put(TYPE, data.type);
        contentValues.put(TIME, data.time);
        contentValues.put(EXTEA, data.extea);
        contentValues.put(EXTEA2, data.extea2);
        return contentValues;
    }
}
