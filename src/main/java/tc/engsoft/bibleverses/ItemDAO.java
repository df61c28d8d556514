/*
 * Reads verse rows and tag rows from a SQLite database into Item and ItemTag objects. Each list
 * method runs a query over the named table, turns every cursor row into an object through
 * getRecord or getRecordTag, and closes the cursor before returning. Those two mappers read
 * columns by position, so the table's column order must match them. The database handle comes from
 * MyDBHelper.getDatabase and is one static connection, so every instance shares it, and close() on
 * any of them closes it for all.
 */
package tc.engsoft.bibleverses;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 聖經金句資料表
 * 宣告欄位與訂義 CRUD 相關方法
 */

public class ItemDAO {

    /**
     * 聖經金句資料表名稱
     */
    public static final String DATA_TABLE_NAME = "data";

    /**
     * 聖經金句資料表欄位名稱
     */
    public static final String ID_COLUMN = "id";

    /**
     * 聖經金句資料表欄位名稱
     */
    public static final String TAG_COLUMN = "tag";

    /**
     * 聖經金句資料表 row 數
     */
    public static final int DATA_NUM_ROW = 401;

    /**
     * 聖經金句資料表最新版本
     */
    public static final int DATA_LATEST_VER = 1;

    /**
     * Tag 表 row 數 
     */
    public static final int TAG_NUM_ROW = 30;

    //資料庫物件
    private SQLiteDatabase db;

    /**
     * 建構子，一般的應用都不需要修改
     *
     * @param context context
     */
    public ItemDAO(Context context) {
        // The handle is shared through MyDBHelper's static field, and a new one is opened only if
        // the cached one is null or closed.
        db = MyDBHelper.getDatabase(context);
    }

    /**
     * 關閉資料庫，一般的應用都不需要修改
     */
    public void close() {
        // This closes the shared connection, and other instances built earlier keep a field that
        // points at the closed handle.
        db.close();
    }


    /**
     * Returns the fixed DATA_NUM_ROW for the data table and 0 for any other name, the tag table
     * included, without counting rows; a null name throws NullPointerException.
     */
    public int getDataNumRow(String TABLNAME) {

        int num = 0;

        if (TABLNAME.equals(DATA_TABLE_NAME))
            num = DATA_NUM_ROW;

        return num;
    }
    /**
     * 執行SQL
     *
     */
    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    /**
     * 讀取所有 Item 記錄
     */
    public List<Item> getAll(String TABLNAME) {
        List<Item> result = new ArrayList<>();
        // Null columns select every column in table order, and getRecord relies on that order.
        Cursor cursor = db.query(
                TABLNAME, null, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            result.add(getRecord(TABLNAME, cursor));
        }

        cursor.close();
        return result;
    }

    /**
     * getAllByTag 讀取所有 Item 記錄以tag 查詢
     */
    public List<Item> getAllByTag(String TABLNAME, String tag) {

        List<Item> result = new ArrayList<>();
        // Tags are stored wrapped in angle brackets, so tag "3" becomes the pattern "%<3>%", which
        // matches "<1><3>" but not "<13>".
        String where = TAG_COLUMN + " LIKE ?";
        String[] whereArgs = new String[]{"%<" + tag + ">%"};
        Cursor cursor = db.query(
                TABLNAME, null, where, whereArgs, null, null, null, null);

        while (cursor.moveToNext()) {
            result.add(getRecord(TABLNAME, cursor));
        }

        cursor.close();
        return result;
    }

    /**
     * getAllTag 讀取所有 Tag記錄
     */
    public List<ItemTag> getAllTag(String TABLNAME) {
        List<ItemTag> result = new ArrayList<>();
        Cursor cursor = db.query(
                TABLNAME, null, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            result.add(getRecordTag(TABLNAME, cursor));
        }

        cursor.close();
        return result;
    }


    /**
     * 取得指定編號的資料物件
     */
    public Item get(String TABLNAME, long id) {
        // The id is a long, so joining it in gives text such as "id=5".
        String where = ID_COLUMN + "=" + id;

        // 執行查詢
        Cursor cursor = db.query(
                TABLNAME, null, where, null, null, null, null, null);

        // This stays null when no row matches, so callers must check for null; when several rows
        // match, only the first is used.
        Item item = null;

        // 如果有查詢結果
        if (cursor.moveToFirst()) {
            // 讀取包含所有欄位的物件
            item = getRecord(TABLNAME, cursor);
        }

        // 關閉 Cursor (釋放資源)
        cursor.close();

        return item;
    }

    /**
     * 把 Cursor 目前的資料包裝為物件
     */
    public Item getRecord(String TABLNAME, Cursor cursor) {
        // 準備回傳結果用的物件
        Item result = new Item();
        // Columns 0 through 14 are read by index, so the table needs at least 15 columns in this
        // order; TABLNAME is not used.
        result.setId(cursor.getLong(0));
        result.setTag(cursor.getString(1));
        result.setSentence_zh(cursor.getString(2));
        result.setSource_zh(cursor.getString(3));
        result.setSentence_cn(cursor.getString(4));
        result.setSource_cn(cursor.getString(5));
        result.setSentence_en_kjv(cursor.getString(6));
        result.setSentence_en_niv(cursor.getString(7));
        result.setSource_en(cursor.getString(8));
        result.setSentence_jp(cursor.getString(9));
        result.setSource_jp(cursor.getString(10));
        result.setSentence_ko(cursor.getString(11));
        result.setSource_ko(cursor.getString(12));
        result.setSentence_fr(cursor.getString(13));
        result.setSource_fr(cursor.getString(14));


        return result;
    }

    // 把 Cursor 目前的資料包裝為物件
    public ItemTag getRecordTag(String TABLNAME, Cursor cursor) {
        // 準備回傳結果用的物件
        ItemTag tagresult = new ItemTag();
        // The tag table is mapped by position in the same way: id, then six language columns.
        tagresult.setId(cursor.getLong(0));
        tagresult.setZh(cursor.getString(1));
        tagresult.setCn(cursor.getString(2));
        tagresult.setEn(cursor.getString(3));
        tagresult.setJp(cursor.getString(4));
        tagresult.setKo(cursor.getString(5));
        tagresult.setFr(cursor.getString(6));


        return tagresult;
    }



}
