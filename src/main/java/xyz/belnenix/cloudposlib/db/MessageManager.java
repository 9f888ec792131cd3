/*
 * Stores and queries beacon messages in DBHelper's tab_beacon, keyed by the triple uuid, major and
 * minor. Each method opens the database through the manager's DBHelper, runs one statement or
 * query, and closes the database in finally. SQL errors are caught, so failures show up only as
 * defaults such as an empty list, 0 or null. The single-bean addMessages is an upsert built from
 * the time lookup and updateMessage. The count, paging and shop-name queries see only rows whose
 * ishandle is 1, and isread is stored as 1 or 0 and mapped back to a boolean on read.
 */
package xyz.belnenix.cloudposlib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import xyz.belnenix.cloudposlib.db.bean.BeaconBean;

public class MessageManager {
    private DBHelper dbHelper;

    public MessageManager(Context mContext) {
        // Each MessageManager builds its own DBHelper, so several managers mean several helpers on
        // the same file.
        dbHelper = new DBHelper(mContext);
    }

    /**
     * 向数据库添加消息
     *
     * @param msgList
     */
    public void addMessages(List<BeaconBean> msgList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // If the database could not be opened, nothing is written and the caller gets no signal.
        if (!db.isOpen())
            return;
        try {
            // Rows are inserted one statement at a time with no transaction. Because the catch
            // sits outside the loop, an SQLException midway keeps the beans already stored and
            // skips the rest.
            for (BeaconBean bean : msgList) {
                StringBuffer sqlMsg = new StringBuffer();
                // 组建SQL语句的条件
                sqlMsg.append("INSERT INTO ").append(DBHelper.TAB_BEACON);
                sqlMsg.append("(");
                sqlMsg.append(DBHelper.BEACON_UUID).append(",");
                sqlMsg.append(DBHelper.BEACON_MAJOR).append(",");
                sqlMsg.append(DBHelper.BEACON_MINOR).append(",");
                sqlMsg.append(DBHelper.SHOPNAME).append(",");
                sqlMsg.append(DBHelper.LISTPIC).append(",");
                sqlMsg.append(DBHelper.ISREAD).append(",");
                sqlMsg.append(DBHelper.TIME);
                sqlMsg.append(") VALUES (?,?,?,?,?,?,?)");

                // ishandle is not in the column list, so these rows keep NULL there and match none
                // of the ishandle=1 queries below. No duplicate check is made, unlike in the
                // single-bean overload.
                db.execSQL(sqlMsg.toString(), new Object[]{bean.getUuid(), bean.getMajor(), bean.getMinor(),
                        bean.getShopname(), bean.getListpic(), bean.isread() ? 1 : 0, bean.getTime()});
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            if (db.isOpen())
                db.close();
        }
    }

    /**
     * Inserts the beacon as a new unread row when no stored time is found for its uuid, major and
     * minor; otherwise it overwrites the existing row through updateMessage.
     */
    public void addMessages(BeaconBean beacon) {
        // Existence is judged by the stored time, and the lookup returns 0 both for a missing row
        // and on error. Only a positive time leads to updateMessage; otherwise a new row is
        // inserted. The lookup closes the database before the insert reopens it.
        if (0 >= getMessages(beacon.getUuid(), beacon.getMajor(), beacon.getMinor())) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (!db.isOpen())
                return;
            try {
                StringBuffer sqlMsg = new StringBuffer();
                // 组建SQL语句的条件
                sqlMsg.append("INSERT INTO ").append(DBHelper.TAB_BEACON);
                sqlMsg.append("(");
                sqlMsg.append(DBHelper.BEACON_UUID).append(",");
                sqlMsg.append(DBHelper.BEACON_MAJOR).append(",");
                sqlMsg.append(DBHelper.BEACON_MINOR).append(",");
                sqlMsg.append(DBHelper.SHOPNAME).append(",");
                sqlMsg.append(DBHelper.LISTPIC).append(",");
                sqlMsg.append(DBHelper.ISREAD).append(",");
                sqlMsg.append(DBHelper.TIME).append(",");
                sqlMsg.append(DBHelper.ISHANDLE);
                sqlMsg.append(") VALUES (?,?,?,?,?,?,?,?)");

                // New rows always start unread (isread 0), whatever the bean's own read flag says;
                // ishandle comes from the bean.
                db.execSQL(sqlMsg.toString(), new Object[]{beacon.getUuid(), beacon.getMajor(), beacon.getMinor(),
                        beacon.getShopname(), beacon.getListpic(), 0, beacon.getTime(), beacon.getIshandle()});
            } catch (SQLException ex) {
                ex.printStackTrace();
            } finally {
                if (db.isOpen())
                    db.close();
            }
        } else {
            updateMessage(beacon);
        }

    }

    /**
     * 根据uuid、major、minor删除信息
     *
     * @param beacon
     */
    public void deleteMsgByID(BeaconBean beacon) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen())
            return;
        try {
            StringBuffer sqlMsg = new StringBuffer();
            // 组建SQL语句的条件
            sqlMsg.append("DELETE FROM ").append(DBHelper.TAB_BEACON);
            sqlMsg.append(" WHERE ");
            sqlMsg.append(DBHelper.BEACON_UUID).append(" =? and ");
            sqlMsg.append(DBHelper.BEACON_MAJOR).append("=? and ");
            sqlMsg.append(DBHelper.BEACON_MINOR).append("=?");
            // Values are bound as parameters, so quotes in them need no escaping; every row
            // matching the triple is removed, not just one.
            db.execSQL(sqlMsg.toString(), new Object[]{beacon.getUuid(), beacon.getMajor(), beacon.getMinor()});

        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            if (db.isOpen())
                db.close();
        }

    }

    /**
     * 更新信息，并将其设为未读
     *
     * @param beacon
     */
    public void updateMessage(BeaconBean beacon) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen())
            return;
        try {
            StringBuffer sqlMsg = new StringBuffer();
            // 组建SQL语句的条件
            sqlMsg.append("UPDATE ").append(DBHelper.TAB_BEACON);
            sqlMsg.append(" SET ");

            sqlMsg.append(DBHelper.SHOPNAME).append("=?,");
            sqlMsg.append(DBHelper.LISTPIC).append("=?,");
            sqlMsg.append(DBHelper.ISREAD).append("=?,");
            sqlMsg.append(DBHelper.TIME).append("=?,");
            sqlMsg.append(DBHelper.ISHANDLE).append("=?");

            sqlMsg.append(" WHERE ");
            sqlMsg.append(DBHelper.BEACON_UUID).append(" =? and ");
            sqlMsg.append(DBHelper.BEACON_MAJOR).append("=? and ");
            sqlMsg.append(DBHelper.BEACON_MINOR).append("=?");

            // isread is forced back to 0, so a message that was seen shows as unread again after
            // an update. Arguments follow the five SET columns first, then the three WHERE
            // columns.
            db.execSQL(sqlMsg.toString(), new Object[]{beacon.getShopname(), beacon.getListpic(), 0,
                    beacon.getTime(), beacon.getIshandle(),
                    beacon.getUuid(), beacon.getMajor(), beacon.getMinor()});
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            if (db.isOpen())
                db.close();
        }
    }

    /**
     * Stamps the beacon's row with the current time and marks it unhandled.
     *
     * @param beacon
     */
    public void markUnhandled(BeaconBean beacon) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen())
            return;
        try {
            StringBuffer sqlMsg = new StringBuffer();
            // 组建SQL语句的条件
            sqlMsg.append("UPDATE ").append(DBHelper.TAB_BEACON);
            sqlMsg.append(" SET ");

            sqlMsg.append(DBHelper.TIME).append("=?,");
            sqlMsg.append(DBHelper.ISHANDLE).append("=?");

            sqlMsg.append(" WHERE ");
            sqlMsg.append(DBHelper.BEACON_UUID).append(" =? and ");
            sqlMsg.append(DBHelper.BEACON_MAJOR).append("=? and ");
            sqlMsg.append(DBHelper.BEACON_MINOR).append("=?");

            // The time written is the device clock at the moment of the call, not the bean's time,
            // and ishandle 0 takes the row out of every ishandle=1 query.
            db.execSQL(sqlMsg.toString(), new Object[]{System.currentTimeMillis(), 0,
                    beacon.getUuid(), beacon.getMajor(), beacon.getMinor()});
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            if (db.isOpen())
                db.close();
        }
    }

    /**
     * 更新信息isread消息已读
     *
     * @param beacon
     */
    public void updateIsread(BeaconBean beacon) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen())
            return;
        try {
            StringBuffer sqlMsg = new StringBuffer();
            // 组建SQL语句的条件
            sqlMsg.append("UPDATE ").append(DBHelper.TAB_BEACON);
            sqlMsg.append(" SET ");
            sqlMsg.append(DBHelper.ISREAD).append("=? WHERE ");
            sqlMsg.append(DBHelper.BEACON_UUID).append("=? and ");
            sqlMsg.append(DBHelper.BEACON_MAJOR).append("=? and ");
            sqlMsg.append(DBHelper.BEACON_MINOR).append("=?");
            // Only isread changes; if no row matches, the UPDATE affects nothing and raises no
            // error.
            db.execSQL(sqlMsg.toString(), new Object[]{1, beacon.getUuid(), beacon.getMajor(), beacon.getMinor()});
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            if (db.isOpen())
                db.close();
        }
    }

    /***
     * 返回List<BeaconBean>
     *
     * @return
     */
    public List<BeaconBean> getMessages() {
        // Starts empty and is returned as it stands when the database is closed or the query fails
        // partway, so callers get whatever rows were read before the error.
        List<BeaconBean> msgList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen())
            return msgList;
        Cursor cursor = null;
        try {
            // Reads every row whatever its ishandle value, and fills only uuid, major, minor,
            // shopname, listpic, isread and time; ishandle is not read into the bean.
            cursor = db.rawQuery("SELECT * FROM " + DBHelper.TAB_BEACON, null);
            while (cursor.moveToNext()) {
                BeaconBean mb = new BeaconBean();

                mb.setUuid(cursor.getString(cursor.getColumnIndex(DBHelper.BEACON_UUID)));
                mb.setMajor(cursor.getString(cursor.getColumnIndex(DBHelper.BEACON_MAJOR)));
                mb.setMinor(cursor.getString(cursor.getColumnIndex(DBHelper.BEACON_MINOR)));
                mb.setShopname(cursor.getString(cursor.getColumnIndex(DBHelper.SHOPNAME)));
                mb.setListpic(cursor.getString(cursor.getColumnIndex(DBHelper.LISTPIC)));
                // Only the stored value 1 maps to true.
                mb.setIsread(cursor.getInt(cursor.getColumnIndex(DBHelper.ISREAD)) == 1);
                mb.setTime(cursor.getLong(cursor.getColumnIndex(DBHelper.TIME)));

                msgList.add(mb);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db.isOpen())
                db.close();
        }
        return msgList;
    }

    /**
     * 获取指定信息的时间，不存在时返回0
     *
     * @param uuid
     * @param major
     * @param minor
     * @return
     */
    public long getMessages(String uuid, String major, String minor) {
        // Also stays 0 when the database is closed or the query throws.
        long time = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen())
            return time;
        Cursor cursor = null;
        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT * FROM ").append(DBHelper.TAB_BEACON).append(" WHERE ");
            buffer.append(DBHelper.BEACON_UUID).append("=?").append(" and ");
            buffer.append(DBHelper.BEACON_MAJOR).append("=?").append(" and ");
            buffer.append(DBHelper.BEACON_MINOR).append("=?");
            cursor = db.rawQuery(buffer.toString(), new String[]{uuid, major, minor});
            // If several rows share the triple, only the first one returned is read.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // 第7列为time
                time = cursor.getLong(7);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db.isOpen())
                db.close();
        }
        return time;
    }

    /**
     * 获取未读信息条数
     *
     * @return
     */
    public long getMsgCounts() {
        long count = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen())
            return count;
        Cursor cursor = null;
        try {
            // Counts unread rows among those with ishandle 1. SQLite applies the columns' INTEGER
            // affinity to the bound text "0" and "1", so they compare as numbers.
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + DBHelper.TAB_BEACON + " WHERE isread=? and ishandle=?",
                    new String[]{"0", 1 + ""});
            // COUNT(*) always yields exactly one row, so moveToFirst needs no check here.
            cursor.moveToFirst();
            count = cursor.getLong(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db.isOpen())
                db.close();
        }
        return count;
    }

    /**
     * 获取所有信息条数
     *
     * @return
     */
    public long getAllMsgCounts() {
        long count = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen())
            return count;
        Cursor cursor = null;
        try {
            // Counts every row whose ishandle is 1, read or not; rows set to 0 by markUnhandled,
            // or left NULL by the list overload, are excluded.
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + DBHelper.TAB_BEACON + " WHERE ishandle=?",
                    new String[]{String.valueOf(1)});
            cursor.moveToFirst();
            count = cursor.getLong(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db.isOpen())
                db.close();
        }
        return count;
    }

    /**
     * 分页查询
     *
     * @param cpage  当前页
     * @param prnums 显示条数
     * @return
     */
    public List<BeaconBean> getMessages(long cpage, long prnums) {
        List<BeaconBean> msgList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen())
            return msgList;
        Cursor cursor = null;
        try {
            // cpage is bound directly as the LIMIT offset, so it counts rows to skip: cpage 20
            // with prnums 10 returns the 21st to 30th matching rows.
            cursor = db.rawQuery("SELECT * FROM " + DBHelper.TAB_BEACON + " WHERE ishandle=? LIMIT ?, ?",
                    new String[]{String.valueOf(1), String.valueOf(cpage), String.valueOf(prnums)});
            while (cursor.moveToNext()) {
                BeaconBean mb = new BeaconBean();

                mb.setUuid(cursor.getString(cursor.getColumnIndex(DBHelper.BEACON_UUID)));
                mb.setMajor(cursor.getString(cursor.getColumnIndex(DBHelper.BEACON_MAJOR)));
                mb.setMinor(cursor.getString(cursor.getColumnIndex(DBHelper.BEACON_MINOR)));
                mb.setShopname(cursor.getString(cursor.getColumnIndex(DBHelper.SHOPNAME)));
                mb.setListpic(cursor.getString(cursor.getColumnIndex(DBHelper.LISTPIC)));
                mb.setIsread(cursor.getInt(cursor.getColumnIndex(DBHelper.ISREAD)) == 1);
                mb.setTime(cursor.getLong(cursor.getColumnIndex(DBHelper.TIME)));

                msgList.add(mb);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db.isOpen())
                db.close();
        }

        return msgList;
    }

    /**
     * getShopName
     *
     * @return
     */
    public String getShopName() {
        String name = null;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen())
            return name;
        Cursor cursor = null;
        try {
            // _id DESC puts the most recently inserted row with ishandle 1 first, and its shopname
            // is returned; the result is null when no row has ishandle 1.
            cursor = db.rawQuery("SELECT * FROM " + DBHelper.TAB_BEACON + " WHERE ishandle=? ORDER BY _id DESC",
                    new String[]{"1"});
            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex(DBHelper.SHOPNAME));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db.isOpen())
                db.close();
        }
        return name;
    }

    /**
     * 清除所有信息
     */
    public void clearMsgs() {
        // Dropping the table and recreating it through DBHelper.createBeaconTab empties it in one
        // step. Any exception is swallowed without a log, and the database is still closed.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            if (db.isOpen()) {
                String sql = "DROP TABLE IF EXISTS " + DBHelper.TAB_BEACON;
                db.execSQL(sql);
                dbHelper.createBeaconTab(db);
            }
        } catch (Exception ex) {
            return;
        } finally {
            if (db != null)
                db.close();
        }
    }
}
