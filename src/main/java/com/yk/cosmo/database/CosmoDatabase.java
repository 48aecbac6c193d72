/*
 * Stores the app's local SQLite data: a fixed user table and a reading-history table built by the
 * inner SQLiteOpenHelper, plus group-message, read-marker and user-viewpoint tables that callers
 * create on demand under names they choose. getInstance builds the single instance, and its
 * constructor puts the helper into a static field. Every method, including the static create
 * methods, goes through that helper, so an instance must be constructed before any of them runs.
 * Most writes and queries that throw IllegalStateException fetch the database again from the
 * helper and repeat the call once. Converting rows to and from data objects is left to the table
 * classes' makeContentValue(s) and parseCursor methods.
 */
package com.yk.cosmo.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.yk.cosmo.data.ChapterLookedData;
import com.yk.cosmo.data.GroupMessageData;
import com.yk.cosmo.data.IsReadedData;
import com.yk.cosmo.data.UserData;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CosmoDatabase {

    private static final String TAG = "CosmoDatabase";

    /**
     * Created lazily by getInstance and returned on every later call.
     */
    private static CosmoDatabase instance = null;
    /**
     * Shared by all instances and static methods; each run of the constructor replaces it.
     */
    private static DatabaseHelper databaseHelper = null;

    /**
     * Schema version handed to the helper; SQLiteOpenHelper compares it with the stored version
     * and calls onUpgrade with the old value on existing installs.
     */
    private static int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "mhb_database";

    /**
     * Creates the two fixed tables on a new install, and adds the reading-history table when an
     * install older than version 2 is opened.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * uid is the primary key, so a replace with an existing uid overwrites that user instead
         * of adding a second row.
         */
        private final String CREATE_USER_TABLE = "CREATE TABLE " + UserTable.TABLE_NAME + "("
                + UserTable.UID + " CHAR(255) \tPRIMARY KEY\t\t,"
                + UserTable.UNAME + " CHAR(255)\t\t\t\t\t,"
                + UserTable.UTHUMBNAIL + " CHAR(255)\t\t\t\t\t,"
                + UserTable.UFROM + " CHAR(255)\t\t\t\t\t,"
                + UserTable.USKEY + " CHAR(255)\t\t\t\t\t,"
                + UserTable.ACCOUNT + " CHAR(255)\t\t\t\t\t,"
                + UserTable.SIGNATURE + " CHAR(255)\t\t\t\t\t,"
                + UserTable.SHAREDCOMMENTS + " CHAR(255)\t\t\t\t\t,"
                + UserTable.SHAREDFAVORITES + " CHAR(255)\t\t\t\t\t,"
                + UserTable.UTIME + " CHAR(255)\t\t\t\t\t"
                + ");"
                ;
        
        /**
         * Reading-history rows are keyed by id; lookdate is INTEGER, so ordering by it in
         * queryChapterLookedDatas is numeric.
         */
        private final String CREATE_CHAPTERLOOKED_TABLE = "CREATE TABLE " + ChapterLookedTable.TABLE_NAME + "("
                + ChapterLookedTable.ID + " CHAR(255) \tPRIMARY KEY\t\t,"
                + ChapterLookedTable.NAME + " CHAR(255)\t\t\t\t\t,"
                + ChapterLookedTable.THUMBNAIL + " CHAR(255)\t\t\t\t\t,"
                + ChapterLookedTable.LASTLOOKCHAPTER + " CHAR(255)\t\t\t\t\t,"
                + ChapterLookedTable.LOOKDATE + " INTEGER\t\t\t\t\t,"
                + ChapterLookedTable.EXTRA + " CHAR(1000)"
                + ");"
                ;

        /**
         * Runs only when the database file does not exist yet; it builds both fixed tables at the
         * current version, so onUpgrade is not called for that install.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_USER_TABLE);
            db.execSQL(CREATE_CHAPTERLOOKED_TABLE);

            LogUtil.v(TAG, "---------database oncreate version=" + DATABASE_VERSION);
        }

        /**
         * Asks for zero rows (LIMIT 0) so only the column names come back; returns true if
         * columnName is among them, and false otherwise or when the query throws, for example
         * because the table is absent.
         */
        private boolean checkColumnExist1(SQLiteDatabase db, String tableName, String columnName) {
            boolean result = false;
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
                if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                    return true;
                }
                result = false;
            } catch (Exception e) {
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            return result;
        }
        
		/**
		 * 判断某张表是否存在
		 * 
		 * @param tabName 表名
		 */
		public static boolean tabbleIsExist(SQLiteDatabase db, String tabName) {
			boolean result = false;
			if (tabName == null) {
				return false;
			}
			Cursor cursor = null;
			try {
				// Counts sqlite_master entries of type table with this name, bound as a parameter;
				// the result is true only when the count is above 0, and false for a null name, no
				// match, or any exception.
				String sql = "select count(*) from sqlite_master where type ='table' and name = ? ";
				Log.v("sql", "----表是否存在-sql=" + sql);
				cursor = db.rawQuery(sql, new String[] { tabName });
				if (cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						result = true;
					}
				}

			} catch (Exception e) {
			}
			return result;
		}

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Example: an install at version 1 opened with version 2 arrives here with oldVersion
            // 1, so the reading-history table is created and the existing user table is left
            // alone; any oldVersion of 2 or more skips it.
            if (oldVersion <= 1) {
                db.execSQL(CREATE_CHAPTERLOOKED_TABLE);
            }

            LogUtil.v(TAG, "---------database onUpgrade version=" + DATABASE_VERSION);
        }

        /**
         * The shorter constructors fill in DATABASE_VERSION and a null cursor factory and all end
         * at the four-argument constructor.
         */
        public DatabaseHelper(Context context, String name) {
            this(context, name, DATABASE_VERSION);
        }

        public DatabaseHelper(Context context, String name, int version) {
            this(context, name, null, version);
        }


        @Override
        public synchronized void close() {
            super.close();
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }
    }


    /**
     * Synchronized, so concurrent first calls create only one instance; later calls ignore their
     * context.
     */
    public static synchronized CosmoDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new CosmoDatabase(context);
        }
        return instance;
    }

    /**
     * Stores a new helper in the static field that other instances and the static methods also
     * use; the database file is opened only on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    public CosmoDatabase(Context context) {
        databaseHelper = new DatabaseHelper(context, DATABASE_NAME);
    }

    
     /**
      * Creates a group-message table under the caller's name if it is absent; the brackets quote
      * the name as an identifier. The primary key (time, id) means a replace overwrites only a row
      * with both the same time and the same id.
      */
     public static void createGroupMsgTable(String tablename) {
    	 
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        String CREATE_GROUPMSG_TABLE1 = "CREATE TABLE IF NOT EXISTS [" + tablename + "] ("
                + GroupMessageTable.IID + " CHAR(255) ,"
                + GroupMessageTable.ID + " CHAR(255) NOT NULL,"
                + GroupMessageTable.TYPE + " CHAR(255) ,"
        		+ GroupMessageTable.TO + " CHAR(255) ,"
                + GroupMessageTable.NICKNAME + " CHAR(255) ,"
        		+ GroupMessageTable.USERID + " CHAR(255) ,"
                + GroupMessageTable.TIME + " CHAR(255) ,"
                + GroupMessageTable.ISNEW + " CHAR(255) ,"
                + GroupMessageTable.CONTENT + " CHAR(255) ,"
                + GroupMessageTable.DESCRIPTION + " CHAR(255) ,"   
                + GroupMessageTable.EXTEA + " VARCHAR(1000) "
                + ",PRIMARY KEY("+GroupMessageTable.TIME+","+GroupMessageTable.ID+")"
                + ");"
                ;

        db.execSQL(CREATE_GROUPMSG_TABLE1);
    }
     
     /**
      * Returns all rows newest first by time. time has text affinity, so values compare as
      * strings: in this descending order '9' comes before '10'.
      */
     public ArrayList<GroupMessageData> queryGroupMsgList(String tablename) {

         ArrayList<GroupMessageData> datas = new ArrayList<GroupMessageData>();

         SQLiteDatabase mDb = databaseHelper.getReadableDatabase();
         String selection = "SELECT * FROM [" + tablename+"] order by "+GroupMessageTable.TIME+" desc";

         Cursor cursor = null;
         try {
             cursor = mDb.rawQuery(selection, null);
         } catch (IllegalStateException e) {
             cursor = databaseHelper.getReadableDatabase().rawQuery(selection, null);
         }

         // On an empty table moveToFirst fails and parseCursor sees getCount 0 and returns null,
         // so nothing is added; moveToNext then ends the loop and the result is an empty list.
         if (null != cursor) {
             cursor.moveToFirst();
             do {
                 GroupMessageData data = GroupMessageTable.parseCursor(cursor);
                 if (null != data) {
                     datas.add(data);
                 }

             } while (cursor.moveToNext());

             cursor.close();
         }

         return datas;
     }
     
     /**
      * Writes each message with REPLACE, so an existing row with the same (time, id) is deleted
      * and the new one is inserted. A null or empty list does nothing.
      */
     public void replaceGroupMsgList(List<GroupMessageData> datas,String tablename) {
         if (null == datas || datas.size() == 0) {
             return;
         }
         SQLiteDatabase db = databaseHelper.getWritableDatabase();
         for (GroupMessageData groupMessageData : datas) {
             try {
                 db.replace("[" + tablename + "]", null, GroupMessageTable.makeContentValues(groupMessageData));
             } catch (IllegalStateException e) {
                 db = databaseHelper.getWritableDatabase();
                 db.replace("[" + tablename + "]", null, GroupMessageTable.makeContentValues(groupMessageData));
             }
         }
     }
     
     /**
      * Matches on id alone, so every row with that id is removed whatever its time; the id is
      * bound as an argument. Returns true once either attempt finishes, and exceptions other than
      * IllegalStateException propagate.
      */
     public boolean deleteGroupMsg(String tablename,String id) {
         boolean isDelete = false;
         SQLiteDatabase db = databaseHelper.getWritableDatabase();
         StringBuilder whereArgs = new StringBuilder();
         whereArgs.append(GroupMessageTable.ID).append(" = ")
                 .append("?");
 

         String sql = "DELETE FROM [" +tablename+"] WHERE "
                 +whereArgs.toString()+ "  "
                 ;
         try {
            
             LogUtil.d("database", sql);
             db.execSQL(sql, new Object[] { id });
             isDelete = true;
         } catch (IllegalStateException e) {
             db = databaseHelper.getWritableDatabase();
             db.execSQL(sql, new Object[] { id });
             isDelete = true;
             
         }
         
         return isDelete;
     }
     
     public boolean deleteGroupMsg(String tablename) {
    
    	 // Stays true whenever execSQL returns, because nothing ever sets it to false; the table
    	 // is emptied but kept.
    	 boolean isDelete = true;
    	 
         SQLiteDatabase db = databaseHelper.getWritableDatabase();
      
         String sql = "DELETE FROM [" +tablename + "]";
         try {
            
             LogUtil.d("database", sql);
             db.execSQL(sql);
         } catch (IllegalStateException e) {
             db = databaseHelper.getWritableDatabase();
             db.execSQL(sql);
             
         }
         
         return isDelete;
     }
     
     public static void createISREADED(String tablename) {
    	 
         SQLiteDatabase db = databaseHelper.getWritableDatabase();

         // Read-marker table keyed by (id, time); its iid column takes its name from
         // GroupMessageTable.
         String CREATE_GROUPMSG_TABLE1 = "CREATE TABLE IF NOT EXISTS [" + tablename + "] ("
                 +GroupMessageTable.IID + " CHAR(255) ,"
                 + IsReadedTable.ID + " CHAR(255) NOT NULL , "
                 + IsReadedTable.TYPE + " CHAR(255) , "
                 + IsReadedTable.TIME + " VARCHAR(1000) , "
                 + IsReadedTable.EXTEA + " VARCHAR(1000) , "
                 +IsReadedTable.EXTEA2 + " VARCHAR(1000) , PRIMARY KEY("+IsReadedTable.ID+","+IsReadedTable.TIME+"));"
                 ;

         db.execSQL(CREATE_GROUPMSG_TABLE1);
     }
     
     /**
      * Returns rows newest first by time, compared as text, and gives an empty list on an empty
      * table for the same reason as queryGroupMsgList.
      */
     public ArrayList<IsReadedData> queryIsReadedList(String tablename) {

         ArrayList<IsReadedData> datas = new ArrayList<IsReadedData>();

         SQLiteDatabase mDb = databaseHelper.getReadableDatabase();
         String selection = "SELECT * FROM [" + tablename+"] order by "+IsReadedTable.TIME+" desc";

         Cursor cursor = null;
         try {
             cursor = mDb.rawQuery(selection, null);
         } catch (IllegalStateException e) {
             cursor = databaseHelper.getReadableDatabase().rawQuery(selection, null);
         }

         if (null != cursor) {
             cursor.moveToFirst();
             do {
            	 IsReadedData data = IsReadedTable.parseCursor(cursor);
                 if (null != data) {
                     datas.add(data);
                 }
             } while (cursor.moveToNext());
             cursor.close();
         }

         return datas;
     }
     /**
      * Upserts each marker by (id, time); a null or empty list is ignored.
      */
     public void replaceIsReadedList(List<IsReadedData> datas,String tablename) {
         if (null == datas || datas.size() == 0) {
             return;
         }
         SQLiteDatabase db = databaseHelper.getWritableDatabase();
         for (IsReadedData data : datas) {
             try {
                 db.replace("[" + tablename + "]", null, IsReadedTable.makeContentValues(data));
             } catch (IllegalStateException e) {
                 db = databaseHelper.getWritableDatabase();
                 db.replace("[" + tablename + "]", null, IsReadedTable.makeContentValues(data));
             }
         }
     }
     
     /**
      * Single-row form of replaceIsReadedList; a null marker is ignored.
      */
     public void replaceIsReaded(IsReadedData data,String tablename) {
         if (null == data) {
             return;
         }
         SQLiteDatabase db = databaseHelper.getWritableDatabase();
         try {
             db.replace("[" + tablename + "]", null, IsReadedTable.makeContentValues(data));
         } catch (IllegalStateException e) {
             db = databaseHelper.getWritableDatabase();
             db.replace("[" + tablename + "]", null, IsReadedTable.makeContentValues(data));
         }
     }
     
     /**
      * Deletes every marker with this id across all times, and returns true once either attempt
      * completes.
      */
     public boolean deleteIsReaded(String tablename,String id) {
         boolean isDelete = false;
         SQLiteDatabase db = databaseHelper.getWritableDatabase();

         String sql = "DELETE FROM [" +tablename+"] WHERE "
                 +IsReadedTable.ID+ " = " + "?  "
                 ;
         try {
            
             LogUtil.d("database", sql);
             db.execSQL(sql, new Object[] { id });
             isDelete = true;
         } catch (IllegalStateException e) {
             db = databaseHelper.getWritableDatabase();
             db.execSQL(sql, new Object[] { id });
             isDelete = true;
             
         }
         
         return isDelete;
     }
     
     public boolean deleteIsRead(String tablename) {
    
    	 // Always returned as true when execSQL does not throw.
    	 boolean isDelete = true;
    	 
         SQLiteDatabase db = databaseHelper.getWritableDatabase();
      
         String sql = "DELETE FROM [" +tablename + "]";
         try {
            
             LogUtil.d("database", sql);
             db.execSQL(sql);
         } catch (IllegalStateException e) {
             db = databaseHelper.getWritableDatabase();
             db.execSQL(sql);
             
         }
         
         return isDelete;
     }

    /**
     * Upserts one user keyed by uid; a null user is ignored.
     */
    public void replace(UserData userData) {
        if (null == userData) {
            return;
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            db.replace(UserTable.TABLE_NAME, null, UserTable.makeContentValue(userData));
        } catch (IllegalStateException e) {
            db = databaseHelper.getWritableDatabase();
            db.replace(UserTable.TABLE_NAME, null, UserTable.makeContentValue(userData));
        }
    }

    /**
     * userData must not be null, and unlike the other writes this one has no retry on
     * IllegalStateException.
     */
    public void delete(UserData userData) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String sql = "DELETE FROM " + UserTable.TABLE_NAME + " WHERE " + UserTable.UID + "=?";
        
        db.execSQL(sql, new Object[] { userData.uid });
        
    }

    public UserData queryUserByUserID(String user_id) {
        SQLiteDatabase mDb = databaseHelper.getReadableDatabase();
        String selection = "SELECT * FROM " + UserTable.TABLE_NAME + " WHERE " + UserTable.UID + "=?";
        // String.valueOf maps a null id to the text "null", so a null user_id searches for the uid
        // "null".
        String[] selectionArgs = new String[] { String.valueOf(user_id) };
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(selection, selectionArgs);
        } catch (IllegalStateException e) {
            cursor = databaseHelper.getReadableDatabase().rawQuery(selection, selectionArgs);
        }

        // Stays null when no row matches, because parseCursor returns null for an empty cursor;
        // otherwise it holds the single row, since uid is unique.
        UserData userData = null;
        if (null != cursor) {
            cursor.moveToFirst();
            userData = UserTable.parseCursor(cursor);
            cursor.close();
        }

        return userData;
    }
    
    /**
     * Returns every stored user in the order SQLite yields them; an empty table gives an empty
     * list.
     */
    public  ArrayList<UserData> queryAllUser() {
        ArrayList<UserData> userList = new ArrayList<UserData>();

        SQLiteDatabase mDb = databaseHelper.getReadableDatabase();
        String selection = "SELECT * FROM " + UserTable.TABLE_NAME;

        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(selection, null);
        } catch (IllegalStateException e) {
            cursor = databaseHelper.getReadableDatabase().rawQuery(selection, null);
        }

        if (null != cursor) {
            cursor.moveToFirst();
            do {
                UserData userData = UserTable.parseCursor(cursor);
                if (null != userData) {
                    userList.add(userData);
                }

            } while (cursor.moveToNext());

            cursor.close();
        }

        return userList;
    }
    
    
    /**
     * Upserts a reading-history entry keyed by its id; a null entry is ignored.
     */
    public void replace(ChapterLookedData data) {
        if (null == data) {
            return;
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            db.replace(ChapterLookedTable.TABLE_NAME, null, ChapterLookedTable.makeContentValue(data));
        } catch (IllegalStateException e) {
            db = databaseHelper.getWritableDatabase();
            db.replace(ChapterLookedTable.TABLE_NAME, null, ChapterLookedTable.makeContentValue(data));
        }
    }
    
    /**
     * Returns reading-history entries with the largest lookdate first; an empty table gives an
     * empty list.
     */
    public List<ChapterLookedData> queryChapterLookedDatas( ) {
        List<ChapterLookedData> datas = new ArrayList<ChapterLookedData>();
        SQLiteDatabase mDb = databaseHelper.getReadableDatabase();

        String selection = "SELECT * FROM " + ChapterLookedTable.TABLE_NAME
        		+" order by "+ChapterLookedTable.LOOKDATE +" desc";
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(selection, null);
        } catch (IllegalStateException e) {
            cursor = databaseHelper.getReadableDatabase().rawQuery(selection, null);
        }
        if (null != cursor) {
            cursor.moveToFirst();
            do {
                ChapterLookedData data = ChapterLookedTable.parseCursor(cursor);
                if (null != data) {
                	datas.add(data);
                }
            } while (cursor.moveToNext());
            cursor.close();
        }
        return datas;
    }

     /**
      * 创建用户观点表
      * @param tablename 表名
      */
     public static void createUserViewpointTable(String tablename) {
    	 
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        // viewpointid is the primary key, so each viewpoint is stored once and a replace rewrites
        // its attitude.
        String CREATE_USERVIEWPOINT_TABLE = "CREATE TABLE IF NOT EXISTS [" + tablename + "] ("
                +"viewpointid\tCHAR(255) "
                +",attitude\tCHAR(255) \t"
                +",PRIMARY KEY(viewpointid)"
                + ");"
                ;

        db.execSQL(CREATE_USERVIEWPOINT_TABLE);
    }

     public void replaceUserViewpointList(String userViewpoints,String tableNmae) {
         if (StringUtil.isEmpty(userViewpoints)) {
             return;
         }
         
         SQLiteDatabase db = databaseHelper.getWritableDatabase();
         
         // Example: "12,34" becomes rows for "12" and "34"; String.split also drops trailing empty
         // pieces, so "12,34," gives the same two rows.
         String[] arr = userViewpoints.split(",");
         
         for (String key : arr) {
             try {
                 db.replace("[" + tableNmae + "]", null, UserViewpointTable.makeContentValue(key));
             } catch (IllegalStateException e) {
                 db = databaseHelper.getWritableDatabase();
                 db.replace("[" + tableNmae + "]", null, UserViewpointTable.makeContentValue(key));
             }
         }
     }
     
     public String queryIsUserViewpoint(String tableName,String topicId) {
    
         SQLiteDatabase mDb = databaseHelper.getReadableDatabase();
       
         String selection = "SELECT * FROM [" + tableName
                 +"] WHERE viewpointid=?";
         String[] selectionArgs = new String[] { String.valueOf(topicId) };
         LogUtil.v(TAG, "-----search is  user attitudes = "+selection);

         Cursor cursor = null;
         try {
             cursor = mDb.rawQuery(selection, selectionArgs);
         } catch (IllegalStateException e) {
             cursor = databaseHelper.getReadableDatabase().rawQuery(selection, selectionArgs);
         }

         // Returned unchanged when the cursor is null; otherwise it is replaced by
         // UserViewpointTable.parseCursor's result for the first row whose viewpointid equals
         // topicId.
         String attitudes = "";
         if (null != cursor ) {
             
             cursor.moveToFirst();
             attitudes = UserViewpointTable.parseCursor(cursor);
             cursor.close();
         }

         return attitudes;
     }
}
