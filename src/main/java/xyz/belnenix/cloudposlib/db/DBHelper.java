/*
 * Defines and opens the SQLite file info.db at schema version 4 with two tables: tab_map for
 * key/value pairs and tab_beacon for beacon messages. onCreate builds both tables. onUpgrade
 * rebuilds only tab_beacon, and only when BaseApplication reports app type 3. The column-name
 * constants are shared with MessageManager, which also calls createBeaconTab to reset its table.
 */
package xyz.belnenix.cloudposlib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import xyz.belnenix.cloudposlib.bases.BaseApplication;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * 数据库名称
     */
    private final static String DB_NAME = "info.db";

    public final static String TAB_MAP = "tab_map", TAB_BEACON = "tab_beacon";

    /**
     * tab_map表
     */
    public final static String MAP_KEY = "_key";
    public final static String MAP_VALUE = "_value";

    /**
     * tab_beacon表
     */
    public final static String BEACON_UUID = "beacon_uuid";
    public final static String BEACON_MAJOR = "beacon_major";
    public final static String BEACON_MINOR = "beacon_minor";
    public final static String SHOPNAME = "shopname";
    public final static String LISTPIC = "listpic";
    public final static String ISREAD = "isread";
    public final static String TIME = "time";
    public final static String ISHANDLE = "ishandle";

    public DBHelper(Context context) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade on devices holding an
        // older file.
        super(context, DB_NAME, null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createMapTab(db);
        createBeaconTab(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For any other app type the upgrade changes no tables, though the stored version still
        // moves to 4.
        if (BaseApplication.getAppType() == 3) {
            upDataTable(db);
        }
    }

    /**
     * 更新表
     *
     * @param db
     */
    private void upDataTable(SQLiteDatabase db) {
        // Dropping the table loses every stored beacon message; tab_map is left as it was.
        db.execSQL("DROP TABLE IF EXISTS " + TAB_BEACON);//删除旧表
        createBeaconTab(db);//创建新表

    }

    /**
     * tab_map表
     *
     * @param db
     */
    private void createMapTab(SQLiteDatabase db) {
        StringBuffer sbTabUser = new StringBuffer();
        sbTabUser.append("CREATE TABLE IF NOT EXISTS ");
        sbTabUser.append(TAB_MAP);
        // The schema puts no UNIQUE constraint on _key, so keeping one row per key is up to the
        // code that writes rows.
        sbTabUser.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sbTabUser.append(MAP_KEY);
        sbTabUser.append(" VARCHAR, ");
        sbTabUser.append(MAP_VALUE);
        sbTabUser.append(" VARCHAR);");
        db.execSQL(sbTabUser.toString());
    }

    /**
     * 创建 信息表
     *
     * @param db
     */
    public void createBeaconTab(SQLiteDatabase db) {
        StringBuffer beaconTab = new StringBuffer();
        beaconTab.append("CREATE TABLE IF NOT EXISTS ");
        beaconTab.append(TAB_BEACON);
        beaconTab.append("(");
        beaconTab.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        beaconTab.append(BEACON_UUID).append(" VARCHAR").append(" , ");
        beaconTab.append(BEACON_MAJOR).append(" VARCHAR").append(" , ");
        beaconTab.append(BEACON_MINOR).append(" VARCHAR").append(" , ");
        beaconTab.append(SHOPNAME).append(" TEXT").append(" , ");
        beaconTab.append(LISTPIC).append(" VARCHAR").append(" , ");
        beaconTab.append(ISREAD).append(" INTEGER").append(" , ");
        // MessageManager reads time by position 7, counting _id as 0, so adding or reordering
        // columns before it changes what that lookup returns. The type name Long matches none of
        // SQLite's affinity keywords, so this column gets NUMERIC affinity.
        beaconTab.append(TIME).append(" Long").append(" , ");
        beaconTab.append(ISHANDLE).append(" INTEGER);");
        db.execSQL(beaconTab.toString());
    }

}
