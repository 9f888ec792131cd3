/*
 * Holds one key/value pair of the map table and fills it from a database cursor.
 */
package xyz.belnenix.cloudposlib.db.bean;

import android.database.Cursor;

import xyz.belnenix.cloudposlib.db.DBHelper;

/**
 * One key/value row of tab_map.
 */
public class MapBean {
    public String key;
    public String value;

    public MapBean() {
    }

    public MapBean(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public void cursorToBean(Cursor c) {
        // The cursor must be on a row that holds both DBHelper map columns.
        key = c.getString(c.getColumnIndex(DBHelper.MAP_KEY));
        value = c.getString(c.getColumnIndex(DBHelper.MAP_VALUE));
    }
}
