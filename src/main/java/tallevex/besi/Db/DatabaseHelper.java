/*
 * Defines the SQLite schema of a local database with one table of member profile fields and one
 * table of chat messages, and publishes the table and column names as constants for code that
 * reads and writes them. SQLiteOpenHelper calls onCreate the first time the database is opened and
 * onUpgrade when the stored version is lower than DATABASE_VERSION. The upgrade path drops both
 * tables and rebuilds them, so every stored row is lost on a version change. The CREATE statements
 * are concatenated from the same constants, so renaming a constant changes both the schema and the
 * name callers use.
 */
package tallevex.besi.Db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Each instance opens the same database file, named by DATABASE_NAME.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    // LogCat tag
    private static final String LOG = "DatabaseHelper";

    // Database Version
    private static final int DATABASE_VERSION = 2;

    // Database Name
    private static final String DATABASE_NAME = "chloee";

    // Table Names
    public static final String TABLE_MEMBER = "member";
    /**
     * Table names are inserted into SQL unquoted, so they must stay valid bare identifiers.
     */
    public static final String TABLE_CHAT = "chat";

    // Common column names
    public static final String COLUMN_ID = "ID";

    // Member Table - column names
    public static final String COLUMN_MEMBER_ID = "MemberID";
    /**
     * In the member table all of these are text except MemberID, Gender, OfficeID, ProvinceID and
     * CityID, which are integers defaulting to 0.
     */
    public static final String COLUMN_NAME = "Name";
    public static final String COLUMN_EMAIL = "Email";
    public static final String COLUMN_USER_NAME = "Username";
    public static final String COLUMN_ACCESSTOKEN = "AccessToken";
    public static final String COLUMN_GENDER = "Gender";
    public static final String COLUMN_GENDER_STRING = "GenderString";
    public static final String COLUMN_PHONE = "Phone";
    public static final String COLUMN_CITY = "City";
    public static final String COLUMN_COUNTRY = "Country";
    public static final String COLUMN_ZIPCODE = "ZipCode";
    public static final String COLUMN_DATEOF_BIRTH = "DateOfBirth";
    public static final String COLUMN_ABOUT = "About";
    public static final String COLUMN_WEBSITE = "Website";
    public static final String COLUMN_PHOTO = "Photo";
    public static final String COLUMN_BBM = "BBM";
    public static final String COLUMN_LINK = "Link";
    public static final String COLUMN_BRANCH_OFFICE = "BranchOffice";
    public static final String COLUMN_LEVEL = "Level";
    public static final String COLUMN_ADDRESS = "Address";
    public static final String COLUMN_PROVINCE = "Province";
    public static final String COLUMN_OFFICE_ID = "OfficeID";
    public static final String COLUMN_PROVINCE_ID = "ProvinceID";
    public static final String COLUMN_CITY_ID = "CityID";

    // Chat Table - column names
    public static final String COLUMN_CHAT_ID = "ID";
    /**
     * Chat columns below: ChatServerID, LocalCode, Mine, FromID and ToID are integers defaulting
     * to 0; the rest are text.
     */
    public static final String COLUMN_CHAT_SERVER_ID = "ChatServerID";
    public static final String COLUMN_CHAT_LOCAL_CODE = "LocalCode";
    public static final String COLUMN_CHAT_MINE = "Mine";
    public static final String COLUMN_CHAT_DATE = "ChatDate";
    public static final String COLUMN_FROM_ID = "FromID";
    public static final String COLUMN_CHAT_NAME = "ChatName";
    /**
     * Holds the same string as COLUMN_USER_NAME; there is no clash because the two columns live in
     * different tables.
     */
    public static final String COLUMN_CHAT_USERNAME = "Username";
    public static final String COLUMN_CHAT_PHOTO = "ChatPhoto";
    public static final String COLUMN_TO_ID = "ToID";
    public static final String COLUMN_MESSAGE = "Message";

    /**
     * ID is an autoincrement primary key. Integer columns default to 0, so a row inserted without
     * them reads back 0; text columns have no default, so they read back null.
     */
    private static final String CREATE_TABLE_MEMBER = "create table "
            + TABLE_MEMBER + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_MEMBER_ID + " integer default 0, "
            + COLUMN_NAME + " text, "
            + COLUMN_EMAIL + " text,"
            + COLUMN_USER_NAME + " text,"
            + COLUMN_ACCESSTOKEN + " text,"
            + COLUMN_GENDER + " integer default 0,"
            + COLUMN_GENDER_STRING + " text,"
            + COLUMN_PHONE + " text,"
            + COLUMN_CITY + " text,"
            + COLUMN_COUNTRY + " text,"
            + COLUMN_ZIPCODE + " text,"
            + COLUMN_DATEOF_BIRTH + " text,"
            + COLUMN_ABOUT + " text,"
            + COLUMN_WEBSITE + " text,"
            + COLUMN_PHOTO + " text,"
            + COLUMN_BBM + " text,"
            + COLUMN_LINK + " text,"
            + COLUMN_BRANCH_OFFICE + " text,"
            + COLUMN_LEVEL + " text,"
            + COLUMN_ADDRESS + " text,"
            + COLUMN_PROVINCE + " text,"
            + COLUMN_OFFICE_ID + " integer default 0,"
            + COLUMN_PROVINCE_ID + " integer default 0,"
            + COLUMN_CITY_ID + " integer default 0)";

    /**
     * The key column uses COLUMN_ID, which holds the same "ID" string as COLUMN_CHAT_ID. ChatDate
     * is text, so sorting on it compares strings, not dates.
     */
    private static final String CREATE_TABLE_CHAT = "create table " + TABLE_CHAT + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_CHAT_SERVER_ID + " integer default 0, "
            + COLUMN_CHAT_LOCAL_CODE + " integer default 0, "
            + COLUMN_CHAT_MINE + " integer default 0, "
            + COLUMN_CHAT_DATE + " text, "
            + COLUMN_FROM_ID + " integer default 0, "
            + COLUMN_CHAT_NAME + " text, "
            + COLUMN_CHAT_USERNAME + " text, "
            + COLUMN_CHAT_PHOTO + " text, "
            + COLUMN_TO_ID + " integer default 0, "
            + COLUMN_MESSAGE + " text)";

    public DatabaseHelper(Context context) {
        // The null factory selects the default cursor. The version passed here decides when
        // onUpgrade runs: an install created at version 1 and opened by this code (version 2) is
        // wiped and rebuilt.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        db.execSQL(CREATE_TABLE_MEMBER);
        // SQLiteOpenHelper runs onCreate inside a transaction, so if the second statement fails,
        // neither table is kept.
        db.execSQL(CREATE_TABLE_CHAT);
    }

    /**
     * The old and new version numbers appear only in the log message; every upgrade takes the same
     * drop-and-recreate path.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        // on upgrade drop older tables
        Log.d(DatabaseHelper.class.getName(), "Upgrading database version from version "
                + oldVersion + " to " + newVersion + ", wich will destroy all old data.");

        // IF EXISTS lets the drop succeed even when a table was never created.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MEMBER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT);

        // create new tables
        onCreate(db);
    }
}
