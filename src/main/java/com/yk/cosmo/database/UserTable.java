/*
 * Holds the column names of the user table that CosmoDatabase creates, and converts between
 * UserData and its rows. makeContentValue builds the values for CosmoDatabase.replace, and
 * parseCursor rebuilds a UserData from one query row.
 */
package com.yk.cosmo.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.yk.cosmo.data.UserData;

public class UserTable {

    public static String TABLE_NAME = "USER";
    public static String UID = "uid";
    public static String UNAME = "uname";
    public static String UTHUMBNAIL = "uthumbnail";
    public static String UFROM = "ufrom";
    public static String UTIME = "utime";
    public static String USKEY = "skey";
    public static String ACCOUNT = "account";
    public static String SIGNATURE = "signature";
    public static String SHAREDFAVORITES = "sharedFavorites";
    public static String SHAREDCOMMENTS = "sharedComments";

    

    public UserTable() {

    }

    /**
     * Puts all ten columns, including the uid key, so a REPLACE rewrites the whole stored user.
     */
    public static ContentValues makeContentValue(UserData userData) {
        ContentValues contentValue = new ContentValues();
        contentValue.put(UID, userData.uid);
        contentValue.put(UNAME, userData.uname);
        contentValue.put(UTHUMBNAIL, userData.uthumbnail);
        contentValue.put(UFROM, userData.ufrom);
        contentValue.put(UTIME, userData.utime);
        contentValue.put(USKEY, userData.uskey);
        contentValue.put(ACCOUNT, userData.uAccount);
        contentValue.put(SIGNATURE, userData.uSignature);
        contentValue.put(SHAREDCOMMENTS, userData.sharedcomments);
        contentValue.put(SHAREDFAVORITES, userData.sharedfavorites);
        
        return contentValue;
    }

    /**
     * Creates a UserData only when the cursor has rows; a null or empty cursor gives null, which
     * queryUserByUserID returns for an unknown uid. A cursor still before its first row is moved
     * to that row, and otherwise the current row is read.
     */
    public static UserData parseCursor(Cursor cursor) {

        UserData userData = null;
        if (null == cursor || cursor.getCount() == 0) {
            userData = null;
        } else {
            if (-1 == cursor.getPosition()) {
                cursor.moveToFirst();
            }
            userData = new UserData();
            userData.uid = cursor.getString(cursor.getColumnIndex(UID));
            userData.uname = cursor.getString(cursor.getColumnIndex(UNAME));
            userData.uthumbnail = cursor.getString(cursor.getColumnIndex(UTHUMBNAIL));
            userData.ufrom = cursor.getString(cursor.getColumnIndex(UFROM));
            userData.utime = cursor.getString(cursor.getColumnIndex(UTIME));
            userData.uskey = cursor.getString(cursor.getColumnIndex(USKEY));
            userData.uAccount = cursor.getString(cursor.getColumnIndex(ACCOUNT));
            userData.uSignature = cursor.getString(cursor.getColumnIndex(SIGNATURE));
            
            userData.sharedcomments = cursor.getString(cursor.getColumnIndex(SHAREDCOMMENTS));
            userData.sharedfavorites = cursor.getString(cursor.getColumnIndex(SHAREDFAVORITES));

        }
        return userData;
    }
}
