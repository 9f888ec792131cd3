/*
 * Stores string key/value pairs in the tab_map table through a single shared instance. setMap
 * writes a pair by first trying an insert that checks the key, then running an update by key;
 * getMap reads the value back, deleteMap removes it, and getAllData and clear act on the whole
 * table. Each helper gets its own handle from dbHelper and closes it on its normal path, so no
 * handle stays open between calls. Most helpers catch exceptions and report them as -1 or a
 * partial list.
 */
package xyz.belnenix.cloudposlib.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import xyz.belnenix.cloudposlib.db.DBHelper;
import xyz.belnenix.cloudposlib.db.bean.MapBean;

public class MapTableDao {
    private DBHelper dbHelper;
    private static MapTableDao mapTableDao;

    private MapTableDao(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * Lazy double-checked creation: the first caller's context builds the DBHelper, and contexts
     * passed on later calls are ignored.
     */
    public static MapTableDao getInstance(Context context) {
        if (mapTableDao == null) {
            synchronized (MapTableDao.class) {
                if (mapTableDao == null) {
                    mapTableDao = new MapTableDao(context);
                }
            }
        }
        return mapTableDao;
    }

    /**
     * A null value is stored as "", so a key set to null reads back as "" from getMap, while a key
     * never set reads back as null. addMap returns -1 on each of its paths, so the update by key
     * runs after every insert attempt and writes the value whether or not the key was new.
     */
    public void setMap(String key, String value) {
        if (value == null) {
            value = "";
        }
        MapBean map_bean = new MapBean(key, value);
        if (addMap(map_bean) < 1l) {
            updateMap(map_bean);
        }
    }

    public String getMap(String key) {
        return getMapByKey(key);
    }

    public long deleteMap(String key) {
        return deleteMapBykey(key);
    }


    /**
     * The key count is taken first, and that query opens and closes its own handle before a
     * writable one is fetched here. If the key already exists, the insert is skipped.
     */
    private long addMap(MapBean map_bean) {
        int count = getMapCountWithkey(map_bean.key);
        if (count > 0) {
            return -1;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            if (db.isOpen()) {
                StringBuilder sb = new StringBuilder();
                sb.append("INSERT INTO ").append("tab_map").append("(");
                sb.append("_key").append(",");
                sb.append("_value");
                sb.append(") VALUES (?,?)");
                db.execSQL(sb.toString(), new Object[]{map_bean.key,
                        map_bean.value}
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return -1;
    }

    /**
     * Returns the number of rows whose _key matched, 0 when the key is absent, or -1 if the update
     * threw.
     */
    private long updateMap(MapBean map_bean) {
        long count = -1;
        SQLiteDatabase wDatabase = dbHelper.getWritableDatabase();
        try {
            if (wDatabase.isOpen()) {
                ContentValues cv = new ContentValues();
                cv.put("_key", map_bean.key);
                cv.put("_value", map_bean.value);
                count = wDatabase.update("tab_map", cv, "_key" + " = ?", new String[]{map_bean.key});
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (wDatabase != null) {
                wDatabase.close();
            }
        }
        return count;
    }

    /**
     * Returns the _value of the first matching row, or null when no row matches or the database is
     * not open.
     */
    private String getMapByKey(String key) {
        String value = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            StringBuilder sb = new StringBuilder();
            sb.append("select ").append("_value").append(" from ").append("tab_map");
            sb.append(" where ").append("_key").append("=?");
            Cursor c = db.rawQuery(sb.toString(), new String[]{key});
            if (c.moveToFirst()) {
                value = c.getString(0);
            }
            c.close();
            db.close();
        }
        return value;
    }

    /**
     * Returns 0 when the database is not open or the query throws.
     */
    private int getMapCountWithkey(String key) {
        int count = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor c = null;
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT count(*) FROM ").append("tab_map");
            sb.append(" WHERE ").append("_key").append("=?");
            try {
                c = db.rawQuery(sb.toString(), new String[]{key});
                if (c.moveToNext()) {
                    count = c.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (!c.isClosed()) {
                    c.close();
                }
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return count;
    }

    /**
     * Returns the number of rows removed, 0 for an absent key, or -1 when the delete throws; that
     * exception is not printed.
     */
    private long deleteMapBykey(String key) {
        long count = -1;
        SQLiteDatabase wDatabase = dbHelper.getWritableDatabase();
        try {
            if (wDatabase.isOpen()) {
                count = wDatabase.delete("tab_map",
                        "_key" + " = ?", new String[]{key});
            }
        } catch (Exception e) {
            return -1;
        } finally {
            if (wDatabase != null) {
                wDatabase.close();
            }
        }
        return count;
    }


    /**
     * Each row becomes a new MapBean filled by cursorToBean. If an exception occurs partway,
     * reading stops and the rows read so far are returned.
     */
    public List<MapBean> getAllData() {
        List<MapBean> list = new ArrayList<MapBean>();
        SQLiteDatabase rDatabase = dbHelper.getReadableDatabase();
        if (rDatabase.isOpen()) {
            String sql = "select * from " + "tab_map";
            Cursor cursor = rDatabase.rawQuery(sql, null);
            try {
                while (cursor.moveToNext()) {
                    MapBean map_bean = new MapBean();
                    map_bean.cursorToBean(cursor);
                    list.add(map_bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                if (rDatabase.isOpen()) {
                    rDatabase.close();
                }
            }
        }
        return list;
    }

    /**
     * The DELETE runs through rawQuery on a readable handle. The result is the cursor's row count,
     * or -1 when an exception is caught.
     */
    public long clear() {
        long count = -1;
        Cursor cursor = null;
        SQLiteDatabase rDatabase = dbHelper.getReadableDatabase();
        try {
            if (rDatabase.isOpen()) {
                String sql = "DELETE from " + "tab_map";
                cursor = rDatabase.rawQuery(sql, null);
                count = cursor.getCount();
            }
        } catch (Exception e) {
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (rDatabase != null) {
                rDatabase.close();
            }
        }
        return count;
    }
}
