/*
 * Wraps one writable SQLite database, opened in the constructor, with a single message table made
 * when the file is first created. Synchronous insert, update, find and clear work through DBInfo
 * objects, which give the table name and column values and are filled from query rows.
 * rawQueryAsync runs a query on a new thread and hands the cursor back on the constructing thread
 * through the Handler.
 */
package se.jalvadex.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class DB {
	public static String _DB_NAME = "mistako.db";
	private static int _DB_VERSION = 1;
	private Context _context;
	private SQLiteDatabase sqdb;
	private DBHelper helper;
	private Handler handler;
	private DBListener dbListener;
	
	public DB(Context context) {
		_context = context;
		// The no-argument Handler binds to the Looper of the constructing thread, so DB must be
		// built on a thread with a Looper, and listener callbacks run there.
		handler = new Handler();
		helper = new DBHelper(_context, _DB_NAME, null, _DB_VERSION);
		// Opening here runs DBHelper.onCreate the first time the database file is created.
		sqdb = helper.getWritableDatabase();
	}
	
	/**
	 * Only drops references; the connection is not closed here, and later calls that reach sqdb or
	 * helper throw NullPointerException.
	 */
	public void clear(){
		_context=null;
		sqdb = null;
		helper = null;
		handler = null;
		dbListener=null;
	}
	
	public void setDBListener(DBListener _dbListener) {
		dbListener = _dbListener;
	}
	
	public void open() {
		sqdb = helper.getWritableDatabase();
	}
	
	public void close() {
		sqdb.close();
	}
	
	public SQLiteDatabase getSqliteDB() {
		return sqdb;
	}
	
	public interface DBListener{
		public abstract void onDataFetchedSucessfully(int queryIdentifier, Cursor c);

	}
	
	
	/**
	 * Each call starts a new thread. The cursor is handed to the listener and never closed here.
	 * If no listener is set, the cursor is closed.
	 */
	public void rawQueryAsync(final int queryIdentifier,final String sql, final String[] selectionArgs) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				final Cursor c = sqdb.rawQuery(sql, selectionArgs);
				handler.post(new Runnable() {
					public void run() {
						// The listener is read when the callback runs on the Handler's thread, not
						// when the query started.
						if(dbListener !=null)
							dbListener.onDataFetchedSucessfully(queryIdentifier, c);
						else
							c.close();
					}
				});
			}
        };
        
        thread.start();
	}
	
	
	
	class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			createTables(db);
			
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
		
		private void createTables(SQLiteDatabase db) {
			try{
				db.execSQL("PRAGMA foreign_keys=ON;");
				
				// Enum constant names become column names, giving create table if not exists
				// `message` (`_id` integer primary key autoincrement, `Text` varchar(255), `Date`
				// varchar(25)).
				String messageTableCreator = " create table if not exists `"+Table.Name.Message+"` (`"+Table.Message._id+"` integer primary key autoincrement, " +
						"`"+Table.Message.Text+"` varchar(255), " +
						"`"+Table.Message.Date+"` varchar(25))" ;
					
		    	db.execSQL(messageTableCreator);				
				
				insertAnyInitialRecords(db);		
		    }catch (Exception e){
		    	e.printStackTrace();
		    }
			
		}
		
		private void insertAnyInitialRecords(SQLiteDatabase db) {
			
		}
		
	}


	
	public static class Table {
		public static class Name {
			public static final String Message = "message";
		}
		
		public static enum Message {
			_id, Text, Date 
		}
		
	}

	public void clear(DBInfo dbInfo, String where) {
		// where is raw SQL appended as is; null deletes every row, and "_id=3" on the message
		// table runs delete from message where _id=3.
		getSqliteDB().execSQL("delete from " + dbInfo.getTable() + (where == null ? "" : " where " + where));
	}

	public void insert(DBInfo dbInfo) {
		ContentValues cValues = new ContentValues();
		
		HashMap<String, String> cols = dbInfo.getColumnValuesMap();	
		Set<String> keys = cols.keySet();
		for(String key : keys.toArray(new String[0])) {
			String value = cols.get(key);
			cValues.put(key, value);
		}

		getSqliteDB().insert(dbInfo.getTable(), null, cValues);
	}

	public void update(DBInfo dbInfo, String where, String[] whereArgs) {
		ContentValues cValues = new ContentValues();

		HashMap<String, String> cols = dbInfo.getColumnValuesMap();	
		Set<String> keys = cols.keySet();
		for(String key : keys.toArray(new String[0])) {
			String value = cols.get(key);
			cValues.put(key, value);
		}

		// whereArgs bind the ? placeholders in where; a null where updates every row.
		getSqliteDB().update(dbInfo.getTable(), cValues, where, whereArgs);
	}

	public ArrayList<DBInfo> find(DBInfo dbInfo, String query, String[] args) {
		ArrayList<DBInfo> rt_dbInfo = new ArrayList<DBInfo>();

		Cursor cursor = getSqliteDB().rawQuery(query, args);

		// An empty result skips the loop and returns an empty list.
		if(cursor.moveToFirst()) {
			while(!cursor.isAfterLast()) {
				// Each row's object is cloned from the previous row's object, so a field the query
				// does not return keeps the earlier row's value, or the template's for the first
				// row.
				dbInfo = dbInfo.clone();
				for(String col : cursor.getColumnNames()) {
					dbInfo.mapValueOf(col, cursor.getString(cursor.getColumnIndex(col)));
				}
				cursor.moveToNext();

				rt_dbInfo.add(dbInfo);
			}
		}      

		cursor.close();

		return rt_dbInfo;
	}
	
	public ArrayList<DBInfo> find(DBInfo dbInfo, String where, String[] whereArgs, String order) {
		// order follows one space, so it must carry its own keyword: where "_id > ?" and order
		// "order by Date" give select * from message where _id > ? order by Date.
		String query = "select * from " + dbInfo.getTable() + (where == null ? "" : " where " + where) + (order == null ? "" : " " + order);
		return find(dbInfo, query, whereArgs);
	}
}
