/*
 * Stores and reads back the one logged-in member in the member table through a DatabaseHelper.
 * Call open before any query or write, because the database field is set only there; close
 * releases the helper. createMember deletes every existing row before it inserts, so the table
 * holds only the latest member. getLoginMember reads just the first row, turning null text columns
 * into "" and stored 0 ids into null. getValues and getLoginMember map the same fifteen columns,
 * in opposite directions.
 */
package tallevex.besi.Member;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import tallevex.besi.Db.DatabaseHelper;

/**
 * Keeps the logged-in member in the member table; there is at most one row.
 */
public class MemberDataSource {
    private DatabaseHelper dbHelper;
    /**
     * Null until open() runs, and every query and write method dereferences it, so calling any of
     * them before open throws a NullPointerException.
     */
    private SQLiteDatabase database;

    public MemberDataSource(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Opens the database, creating it when it does not exist yet.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public boolean isMemberExist() {
        // queryNumEntries counts all rows of the member table, so this is true for any count above
        // zero, not just for exactly one.
        return DatabaseUtils.queryNumEntries(database, DatabaseHelper.TABLE_MEMBER) > 0;
    }

    /**
     * Stores the member in place of any member stored before.
     */
    public long createMember(Member member) {
        // Clearing the table first keeps the single-row rule. If the insert then fails,
        // SQLiteDatabase.insert returns -1 and the table is left empty rather than holding the old
        // member.
        deleteMember();
        return database.insert(DatabaseHelper.TABLE_MEMBER, null, getValues(member));
    }

    public int updateMember(Member member) {
        // A null where clause updates every row, which under the single-row rule is the stored
        // member. The return value is the number of rows changed, so it is 0 when no member is
        // stored.
        return database.update(DatabaseHelper.TABLE_MEMBER, getValues(member), null, null);
    }

    public void deleteMember() {
        // Null where clause and null arguments, so every row is removed.
        database.delete(DatabaseHelper.TABLE_MEMBER, null, null);
    }

    public Member getLoginMember() {
        // A null column list selects all columns, and the limit "1" returns at most the first row,
        // whatever order the table holds.
        Cursor cursor = database.query(DatabaseHelper.TABLE_MEMBER, null, null, null, null, null, null, "1");
        Member member = null;
        // moveToFirst is false on an empty table, so the method returns null in that case.
        if (cursor.moveToFirst()) {
            member = new Member();
            // Member id and gender are read with getInt directly, so they skip the "" and null
            // conversions the helpers below apply.
            member.setMemberId(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_MEMBER_ID)));
            member.setName(getString(cursor, DatabaseHelper.COLUMN_NAME));
            member.setEmail(getString(cursor, DatabaseHelper.COLUMN_EMAIL));
            member.setAccessToken(getString(cursor, DatabaseHelper.COLUMN_ACCESSTOKEN));
            member.setGender(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_GENDER)));
            member.setPhone(getString(cursor, DatabaseHelper.COLUMN_PHONE));
            member.setBranchOffice(getString(cursor, DatabaseHelper.COLUMN_BRANCH_OFFICE));
            member.setAddress(getString(cursor, DatabaseHelper.COLUMN_ADDRESS));
            member.setProvince(getString(cursor, DatabaseHelper.COLUMN_PROVINCE));
            member.setProvinceId(getId(cursor, DatabaseHelper.COLUMN_PROVINCE_ID));
            member.setCity(getString(cursor, DatabaseHelper.COLUMN_CITY));
            member.setCityId(getId(cursor, DatabaseHelper.COLUMN_CITY_ID));
            member.setZipcode(getString(cursor, DatabaseHelper.COLUMN_ZIPCODE));
            member.setDateOfBirth(getString(cursor, DatabaseHelper.COLUMN_DATEOF_BIRTH));
            member.setPhotoUrl(getString(cursor, DatabaseHelper.COLUMN_PHOTO));
        }
        // Closed on both paths, found or not, before the member (or null) is returned.
        cursor.close();
        return member;
    }

    private static String getString(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndex(column));
        // Null text columns become "", so callers get non-null strings for every text field.
        return value == null ? "" : value;
    }

    /**
     * A stored 0 means no id.
     */
    private static Integer getId(Cursor cursor, String column) {
        int id = cursor.getInt(cursor.getColumnIndex(column));
        // For example, a stored 12 comes back as 12, while a stored 0 comes back as null.
        return id == 0 ? null : id;
    }

    /**
     * Builds the row from every member field using the same column constants getLoginMember reads,
     * so a field added on one side must be added on the other.
     */
    private static ContentValues getValues(Member member) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_MEMBER_ID, member.getMemberId());
        values.put(DatabaseHelper.COLUMN_NAME, member.getName());
        values.put(DatabaseHelper.COLUMN_EMAIL, member.getEmail());
        values.put(DatabaseHelper.COLUMN_ACCESSTOKEN, member.getAccessToken());
        values.put(DatabaseHelper.COLUMN_GENDER, member.getGender());
        values.put(DatabaseHelper.COLUMN_PHONE, member.getPhone());
        values.put(DatabaseHelper.COLUMN_BRANCH_OFFICE, member.getBranchOffice());
        values.put(DatabaseHelper.COLUMN_ADDRESS, member.getAddress());
        values.put(DatabaseHelper.COLUMN_PROVINCE, member.getProvince());
        values.put(DatabaseHelper.COLUMN_PROVINCE_ID, member.getProvinceId());
        values.put(DatabaseHelper.COLUMN_CITY, member.getCity());
        values.put(DatabaseHelper.COLUMN_CITY_ID, member.getCityId());
        values.put(DatabaseHelper.COLUMN_ZIPCODE, member.getZipcode());
        values.put(DatabaseHelper.COLUMN_DATEOF_BIRTH, member.getDateOfBirth());
        values.put(DatabaseHelper.COLUMN_PHOTO, member.getPhotoUrl());
        return values;
    }
}
