/*
 * Converts a "viewpointid:attitude" string into a ContentValues row, and reads the attitude column
 * back from a query cursor.
 */
package com.yk.cosmo.database;

import android.content.ContentValues;
import android.database.Cursor;

public class UserViewpointTable {

    public static final String VIEWPOINTID = "viewpointid";

    public static final String ATTITUDE = "attitude";

    public String viewpointid;

    public static String TABLE_NAME = "USERVIEWPOINT_";
    //用于扩展
    public static String EXTEA = "extra";

    public String attitude;
    public String extra;

    /**
     * The input is split on ":" and both columns are filled only when exactly two parts result.
     * For example, "42:like" gives viewpointid=42 and attitude=like, while "42" or "a:b:c" returns
     * an empty ContentValues.
     */
    public static ContentValues makeContentValue(String str) {

        String[] params = str.split(":");

        ContentValues values = new ContentValues();
        if (params.length == 2) {
            values.put(VIEWPOINTID, params[0]);
            values.put(ATTITUDE, params[1]);
        }

        return values;
    }

    public static String parseCursor(Cursor cursor) {
        String result = null;
        if (cursor != null && cursor.getCount() != 0) {
            // A cursor still before its first row (position -1) is moved to the first row;
            // otherwise the row at its current position is read.
            if (-1 == cursor.getPosition()) {
                cursor.moveToFirst();
            }
            result = cursor.getString(cursor.getColumnIndex(ATTITUDE));
        }
        return result;
    }
}
