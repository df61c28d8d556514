/*
 * Holds one static writable SQLite connection to "mydb", created lazily and reopened whenever the
 * cached one is null or closed. onCreate and onUpgrade make no changes, so no tables are created
 * or migrated here.
 */
package tc.engsoft.bibleverses;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 資料庫Helper
 */
public class MyDBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "mydb";
    public static final int VERSION = 1;

    private static SQLiteDatabase database;

    public MyDBHelper(Context context, String name,
                      SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * 取得資料庫
     */
    public static SQLiteDatabase getDatabase(Context context) {
        // A closed handle is replaced rather than reused, so close() in ItemDAO does not stop
        // later callers from getting a working connection.
        if (database == null || !database.isOpen()) {
            database = new MyDBHelper(
                    context, DATABASE_NAME, null, VERSION).getWritableDatabase();
        }

        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
