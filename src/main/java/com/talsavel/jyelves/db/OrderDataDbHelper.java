package com.talsavel.jyelves.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Orders that were paid for and whose clone is still to be made, one row per order.
 */
public class OrderDataDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "orders.db";
    private static final String TABLE = "orders";

    public OrderDataDbHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (orderId TEXT PRIMARY KEY, packageName TEXT NOT NULL, completed INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the order id of an uncompleted order for the package, or null when there is none.
     */
    public String getUnCompleteOrder(String pkg) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT orderId FROM " + TABLE
                + " WHERE packageName = ? AND completed = 0", new String[]{pkg})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public void closeDB() {
        close();
    }

    public static void addUnCompleteOrder(Context context, String orderId, String pkg) {
        OrderDataDbHelper helper = new OrderDataDbHelper(context);
        ContentValues values = new ContentValues();
        values.put("orderId", orderId);
        values.put("packageName", pkg);
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        helper.closeDB();
    }
}
