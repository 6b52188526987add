/*
 * Stores staff records in one SQLite table keyed by full name. onCreate builds the table and
 * onUpgrade rebuilds it from scratch. Each write joins the model's name and surname with a space
 * to form that key. getUser reads a row back by the same key, and isDatabaseFilled reports whether
 * any row exists. addUsers closes the connection it opened, while the read and update methods
 * leave theirs open.
 */
package com.ralrinia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ralrinia.models.AppTodayModel;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops the
     * table and deletes every stored user.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "ralriniaDB";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Users Table - column names
    private static final String KEY_NAME = "name";
    private static final String KEY_MOBILE_NUMBER = "mobile_number";
    private static final String KEY_POSITION_TYPE = "position_type";
    private static final String KEY_TEAM = "team";
    private static final String KEY_SPECIALITY = "speciality";
    private static final String KEY_STAFF_INFORMATION = "staff_information";
    private static final String KEY_WORK_EMAIL = "work_email";
    private static final String KEY_STAFF_PICTURE = "staff_picture";

    // Users Table name
    private static final String TABLE_USERS_LIST = "userLists";

    @Override
    public void onCreate(SQLiteDatabase db) {

        // name is the primary key, so at most one row can exist per full name; every column is
        // declared VARCHAR, which SQLite treats as text affinity.
        String CREATE_USERS_TABLE = "CREATE TABLE " + TABLE_USERS_LIST + "("
                + KEY_NAME + " VARCHAR PRIMARY KEY," + KEY_MOBILE_NUMBER + " VARCHAR,"
                + KEY_POSITION_TYPE + " VARCHAR," + KEY_TEAM + " VARCHAR," + KEY_SPECIALITY + " VARCHAR,"
                + KEY_STAFF_INFORMATION + " VARCHAR," + KEY_WORK_EMAIL + " VARCHAR,"
                + KEY_STAFF_PICTURE + " VARCHAR"+")";
        db.execSQL(CREATE_USERS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS_LIST);
        // Create tables again
        onCreate(db);
    }

    // Adding new user
    public void addUsers(AppTodayModel appTodayModel) {

        SQLiteDatabase db = this.getWritableDatabase();
        // Example: name "Ana" and surname "Ruiz" give the key "Ana Ruiz"; a null surname is
        // concatenated as the text "null", giving "Ana null". updateContact builds its key the
        // same way.
        String fullName = appTodayModel.name + " " + appTodayModel.surname;
        // Null model fields are stored as SQL NULL.
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, fullName); // Name
        values.put(KEY_MOBILE_NUMBER, appTodayModel.mobile_number);
        values.put(KEY_POSITION_TYPE, appTodayModel.position_type);
        values.put(KEY_TEAM, appTodayModel.team);
        values.put(KEY_SPECIALITY, appTodayModel.speciality);
        values.put(KEY_STAFF_INFORMATION, appTodayModel.staff_information);
        values.put(KEY_WORK_EMAIL, appTodayModel.work_email);
        values.put(KEY_STAFF_PICTURE, appTodayModel.staff_picture);

        // Inserting Row
        db.insert(TABLE_USERS_LIST, null, values);
        // A later call reopens the connection through getWritableDatabase. The insert above
        // returns -1 when a row with the same full name already exists; that result is ignored, so
        // a duplicate is dropped without notice.
        db.close(); // Closing database connection
    }

    // check whether db has any rows
    public boolean isDatabaseFilled(){
        boolean isFilled;
        // Loads every row only to count them; the result is true when at least one user is stored
        // and false for an empty table.
        String countQuery = "Select * from "+ TABLE_USERS_LIST;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        if(count > 0){
            isFilled = true;
        }else{
            isFilled = false;
        }
        cursor.close();
        return isFilled;
    }

    // Getting single user
    public AppTodayModel getUser(String name) {
        SQLiteDatabase db = this.getReadableDatabase();

        // name is bound as a selection argument, so it must be the full "name surname" key that
        // addUsers stored; String.valueOf turns a null argument into the text "null".
        Cursor cursor = db.query(TABLE_USERS_LIST, new String[]{KEY_NAME,
                        KEY_MOBILE_NUMBER, KEY_POSITION_TYPE, KEY_TEAM, KEY_SPECIALITY, KEY_STAFF_INFORMATION,
                KEY_WORK_EMAIL,KEY_STAFF_PICTURE}, KEY_NAME + "=?",
                new String[]{String.valueOf(name)}, null, null, null, null);

        // An empty result returns null rather than an empty model.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            // Columns are read by their position in the projection above, so reordering that array
            // changes which field each index fills. Null or empty columns are skipped and leave
            // the model's default value, but the picture column is copied even when empty. The
            // full stored name goes into model.name, and surname is never set.
            AppTodayModel model = new AppTodayModel();
            if(!TextUtils.isEmpty(cursor.getString(0))) {
                model.name = cursor.getString(0);
            }
            if(!TextUtils.isEmpty(cursor.getString(1))) {
                model.mobile_number = cursor.getString(1);
            }
            if(!TextUtils.isEmpty(cursor.getString(2))) {
                model.position_type = cursor.getString(2);
            }
            if(!TextUtils.isEmpty(cursor.getString(3))) {
                model.team = cursor.getString(3);
            }
            if(!TextUtils.isEmpty(cursor.getString(4))) {
                model.speciality = cursor.getString(4);
            }
            if(!TextUtils.isEmpty(cursor.getString(5))) {
                model.staff_information = cursor.getString(5);
            }
            if(!TextUtils.isEmpty(cursor.getString(6))) {
                model.work_email = cursor.getString(6);
            }
            model.staff_picture = cursor.getString(7);
            return model;
        }
        return null;
    }

    // Updating single user
    public int updateContact(AppTodayModel appTodayModel) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The row is matched by the combined name taken from the model, so only a row whose key
        // already equals that name changes. The method returns the number of rows updated, which
        // the primary key limits to 0 or 1.
        String fullName = appTodayModel.name + " " + appTodayModel.surname;
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, fullName); // Name
        values.put(KEY_MOBILE_NUMBER, appTodayModel.mobile_number);
        values.put(KEY_POSITION_TYPE, appTodayModel.position_type);
        values.put(KEY_TEAM, appTodayModel.team);
        values.put(KEY_SPECIALITY, appTodayModel.speciality);
        values.put(KEY_STAFF_INFORMATION, appTodayModel.staff_information);
        values.put(KEY_WORK_EMAIL, appTodayModel.work_email);
        values.put(KEY_STAFF_PICTURE, appTodayModel.staff_picture);

        // updating row
        return db.update(TABLE_USERS_LIST, values, KEY_NAME + " = ?",
                new String[]{fullName});
    }

}
