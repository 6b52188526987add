/*
 * Keeps a local SQLite store with two tables, cached calendar events and login credentials. Both
 * tables are created the first time the database is opened. Callers write a whole list of
 * AppTodayModel rows with insertCalenderEvent, clear them with deleteAllEvent and read them back
 * with getAllEvents. Credentials go in through insertLoginCredentials and are matched by getLogin;
 * both hash the password with CommonUtils.hashPassword over the username and password, so the
 * stored value and the lookup value agree. Each write method opens the writable database and
 * closes it when done, while the read methods leave it open.
 */
package com.ralrinia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralrinia.models.AppTodayModel;
import com.ralrinia.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {
	// Database Version    
	private static final int DATABASE_VERSION = 1; 
	// Database Name    
	private static final String DATABASE_NAME = "ralriniaRoster.sqlite";

	// Login table name
	private static final String TABLE_LOGIN = "login_credentials";
	// Calendar events table name
	private static final String TABLE_CALENDER_EVENTS = "calender_events";
	// Table column names
	private static final String KEY_ID = "id";
	/**
	 * Columns of login_credentials besides id. insertLoginCredentials writes the password column
	 * with the hashed value, not the plain text it is given.
	 */
	private static final String USERNAME ="username";
	private static final String PASSWORD = "password";
	private static final String UID = "uid";

	/**
	 * Columns of calender_events. All are TEXT, and each maps one-to-one to an AppTodayModel field
	 * in insertCalenderEvent and getAllEvents.
	 */
	private static final String KEY_NAME="name";
	private static final String KEY_FULL_NAME="full_name";
	private static final String KEY_DATE="date";
	private static final String KEY_LOCATION="location";
	private static final String KEY_STATUS="status";
	private static final String KEY_WEEK_NR="week_nr";
	private static final String KEY_TIME="time";
	private static final String KEY_ACTIVITY="activity";
	private static final String KEY_IS_HEADER="isShowHeader";
	private static final String KEY_SHIFT="shift";
	private static final String KEY_COLOR="color";


	private String TAG =  DatabaseHandler.class.getSimpleName();
	private Context context;

	/**
	 * Opening is lazy: SQLiteOpenHelper runs onCreate or onUpgrade only when getWritableDatabase
	 * is first called, not in this constructor.
	 */
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context=context;
	}

	// Table creation statements

	public static String  CREATE_CALENDER_EVENT= "CREATE  TABLE  IF NOT EXISTS \""+TABLE_CALENDER_EVENTS+"\" " +
			"(\""+KEY_ID+"\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , " +
			"\""+KEY_NAME+"\" TEXT, " +
			"\""+KEY_DATE+"\" TEXT, " +
			"\""+KEY_LOCATION+"\" TEXT," +
			"\""+KEY_STATUS+"\" TEXT, " +
			"\""+KEY_WEEK_NR+"\" TEXT, " +
			"\""+KEY_TIME+"\" TEXT, " +
			"\""+KEY_ACTIVITY+"\" TEXT, " +
			"\""+KEY_FULL_NAME+"\" TEXT, " +
			"\""+KEY_IS_HEADER+"\" TEXT, " +
			"\""+KEY_SHIFT+"\" TEXT, " +
			"\""+KEY_COLOR+"\" TEXT)";

	/**
	 * IF NOT EXISTS turns a repeated run into a no-op. In both tables id is the only unique
	 * column.
	 */
	public static String  CREATE_LOGIN_TABLE= "CREATE  TABLE  IF NOT EXISTS \""+TABLE_LOGIN+"\" (\""+KEY_ID+"\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , " +
			"\""+USERNAME+"\" TEXT, " +
			"\""+PASSWORD+"\" TEXT, \""+UID+"\" TEXT)";


	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_CALENDER_EVENT);
		// onUpgrade drops only the events table and then calls back here. Because this statement
		// skips an existing table, the login table and its rows survive an upgrade.
		db.execSQL(CREATE_LOGIN_TABLE);

	}
	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALENDER_EVENTS);
		// Create tables again
		onCreate(db);
	}
	/**
	 * Storing calendar events in database
	 * */
	public void insertCalenderEvent(List<AppTodayModel> calendeModals) {
		SQLiteDatabase db = this.getWritableDatabase();

		// One ContentValues is reused for every row. Each pass overwrites all eleven keys, so
		// nothing from the previous model carries over.
		ContentValues values = new ContentValues();

		for(AppTodayModel calendarModel : calendeModals){
			values.put(KEY_NAME, calendarModel.name);
			values.put(KEY_DATE, calendarModel.date);
			values.put(KEY_LOCATION, calendarModel.location);
			values.put(KEY_STATUS, calendarModel.status);
			values.put(KEY_WEEK_NR,calendarModel.week_nr);
			values.put(KEY_TIME, calendarModel.time);
			values.put(KEY_FULL_NAME, calendarModel.full_name);
			values.put(KEY_ACTIVITY, calendarModel.activity);
			values.put(KEY_IS_HEADER, calendarModel.isShowHeader);
			values.put(KEY_SHIFT, calendarModel.shift);
			values.put(KEY_COLOR, calendarModel.color);
			// The insert never supplies id, the only unique column, so CONFLICT_REPLACE has
			// nothing to match and each model is appended as a new row. Inserting the same list
			// twice stores it twice unless deleteAllEvent runs in between.
			db.insertWithOnConflict(TABLE_CALENDER_EVENTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
		// The database is closed even when the list is empty. A null list throws at the loop
		// before this line is reached.
		db.close(); // Closing database connection
	}

	public void insertLoginCredentials(LoginCredentials credentials){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(USERNAME, credentials.username);
		// The hash takes both username and password, so getLogin must pass the same pair to
		// produce a matching value.
		values.put(PASSWORD, CommonUtils.hashPassword(credentials.username, credentials.password));
		values.put(UID, credentials.uid);
		// As with events, id is never supplied, so each call adds a row even for a username that
		// is already stored.
		db.insertWithOnConflict(TABLE_LOGIN, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	/**
	 * Deletes all stored calendar events
	 * */
	public void deleteAllEvent() {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Removes every row but leaves the AUTOINCREMENT counter, so new ids continue from the
		// last one used.
		db.execSQL("delete from "+ TABLE_CALENDER_EVENTS);
		db.close(); // Closing database connection
	}


	/**
	 * Returns a new list, which is empty when the table has no rows. Model fields without a
	 * column, such as staff_pic, are not set here.
	 */
	public ArrayList<AppTodayModel> getAllEvents() {
		ArrayList<AppTodayModel> calendeModals= new ArrayList<AppTodayModel>();
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT * FROM " + TABLE_CALENDER_EVENTS ;

		Log.e("Query", "= " + selectQuery);
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				AppTodayModel calendeModal = new AppTodayModel();
				// Columns are looked up by name, so their order in CREATE_CALENDER_EVENT does not
				// matter.
				calendeModal.name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
				calendeModal.full_name = cursor.getString(cursor.getColumnIndex(KEY_FULL_NAME));
				calendeModal.location = cursor.getString(cursor.getColumnIndex(KEY_LOCATION));
				calendeModal.status = cursor.getString(cursor.getColumnIndex(KEY_STATUS));
				calendeModal.activity = cursor.getString(cursor.getColumnIndex(KEY_ACTIVITY));
				calendeModal.date = cursor.getString(cursor.getColumnIndex(KEY_DATE));
				calendeModal.week_nr = cursor.getString(cursor.getColumnIndex(KEY_WEEK_NR));
				calendeModal.time = cursor.getString(cursor.getColumnIndex(KEY_TIME));
				calendeModal.isShowHeader = cursor.getString(cursor.getColumnIndex(KEY_IS_HEADER));
				calendeModal.shift = cursor.getString(cursor.getColumnIndex(KEY_SHIFT));
				calendeModal.color = cursor.getString(cursor.getColumnIndex(KEY_COLOR));
				// Adding event to list
				calendeModals.add(calendeModal);
			} while (cursor.moveToNext());
		}
		return calendeModals;
	}


	/**
	 * Returns null when no row matches. On a match, the returned password is the stored hash, not
	 * the password argument. If several rows match, only the first is read.
	 */
	public LoginCredentials getLogin(String username,String password){

		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT * FROM " + TABLE_LOGIN +" WHERE "+USERNAME+" = ? AND "+PASSWORD+" = ?";
		Log.e("Query", "= " + selectQuery);
		// The password is hashed the same way insertLoginCredentials hashed it, so the query
		// compares hash to hash. String.valueOf turns a null username into the text "null".
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(username), CommonUtils.hashPassword(username, password)});
		LoginCredentials credentials=new LoginCredentials();
		if (cursor.moveToFirst()) {
			credentials.username=cursor.getString(cursor.getColumnIndex(USERNAME));
			credentials.password=cursor.getString(cursor.getColumnIndex(PASSWORD));
			credentials.uid=cursor.getString(cursor.getColumnIndex(UID));
			return credentials;
		}else {
			return null;
		}
	}


	/**
	 * Logs every field of each model, one Log.e call per field.
	 */
	private void getOffLineData(List<AppTodayModel> calendeModals) {
		for(int i=0;i<calendeModals.size();i++) {
			Log.e("Name name", calendeModals.get(i).name);
			Log.e("Name ful name", calendeModals.get(i).full_name);
			Log.e("Name location", calendeModals.get(i).location);
			Log.e("Name status", calendeModals.get(i).status);
			Log.e("Name activity", calendeModals.get(i).activity);
			Log.e("Name date", calendeModals.get(i).date);
			Log.e("Nameweek ", calendeModals.get(i).week_nr);
			Log.e("Name time", calendeModals.get(i).time);
			Log.e("Name shift", calendeModals.get(i).shift);
			Log.e("Name Color", calendeModals.get(i).color);
		}

	}
}
