/*
 * Keeps system messages in the SQLite table "message" through DBHelper. Each public method opens
 * its own database handle and closes it in finally, so no connection stays open between calls.
 * Time fields are stored as epoch milliseconds: getTimestamp turns "yyyy-MM-dd HH:mm:ss" strings
 * into millis on write, and getStrTime turns them back on read. The read flag is stored as 1 or 0.
 */
package xyz.belnenix.cloudpos.pub.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import xyz.belnenix.cloudpos.pub.beans.MsgBean;

/**
 * 系统消息信息表管理类
 */
public class MessageManager {

	/**
	 * Created once per manager. Every call asks it for a fresh database handle.
	 */
	private DBHelper dbHelper;

	public MessageManager(Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * 添加消息
	 * @param msgs
	 */
	public void addMessages(List<MsgBean> msgs){
		SQLiteDatabase sdb = dbHelper.getWritableDatabase();
		if (sdb.isOpen()) {

			try {
				// Rows are inserted one by one with no transaction; an SQLException on one row is
				// logged and the loop goes on with the next row.
				for (MsgBean mb : msgs) {

					StringBuilder sb = new StringBuilder();
					sb.append("INSERT INTO ").append("message");
					sb.append("(");

					sb.append("id").append(",");
					sb.append("title").append(",");
					sb.append("content").append(",");

					sb.append("ctime").append(",");
					sb.append("starttime").append(",");
					sb.append("endtime").append(",");
					sb.append("is_read");

					sb.append(") VALUES (?,?,?,?,?,?,?)");

					try {
					// Values are bound as parameters in the same order as the column list. A time
					// string that fails to parse goes in as 0.
					sdb.execSQL(sb.toString(),
							new Object[] {
									mb.getId(),
									mb.getTitle(),
									mb.getContent(),
									getTimestamp(mb.getCtime()),
									getTimestamp(mb.getStarttime()),
									getTimestamp(mb.getEndtime()),
									(mb.isRead()==true ? 1 : 0)
							});
					} catch(SQLException e) {
						e.printStackTrace();
					}
				}
			} catch(SQLException e) {
				e.printStackTrace();
			} finally {
				// Closes the handle even after an error, because the next call opens a new one.
				if (sdb.isOpen()) {
					sdb.close();
				}
			}

		}
	}

	/**
	 * 删除消息，暂时无用，预留
	 */
	public void deleteMessage() {
		SQLiteDatabase sdb = dbHelper.getWritableDatabase();
		if (sdb.isOpen()) {

		}
	}

	/**
	 * 修改消息
	 */
	public void updateMessage(MsgBean mb) {
		SQLiteDatabase sdb = dbHelper.getWritableDatabase();
		if (sdb.isOpen()) {
			try {
				StringBuilder sb = new StringBuilder();

				sb.append("UPDATE ").append("message").append(" SET ");
				sb.append("title").append("=?,");
				sb.append("content").append("=?,");
				sb.append("ctime").append("=?,");
				sb.append("starttime").append("=?,");
				sb.append("endtime").append("=?,");
				sb.append("is_read").append("=? WHERE ");
				// id is the last bound value, matching the WHERE placeholder. If no row has that
				// id, nothing changes and no error is raised.
				sb.append("id").append(" = ? ;");


				sdb.execSQL(sb.toString(), new Object[]{
						mb.getTitle(),
						mb.getContent(),
						getTimestamp(mb.getCtime()),
						getTimestamp(mb.getStarttime()),
						getTimestamp(mb.getEndtime()),
						(mb.isRead()==true ? 1 : 0),

						mb.getId()
				});
			} catch(SQLException e) {
				e.printStackTrace();
			} finally {
				if (sdb.isOpen()) {
					sdb.close();
				}
			}
		}
	}

	/**
	 * 获取消息列表
	 * @return
	 */
	public List<MsgBean> getMessages() {
		List<MsgBean> msgs = new ArrayList<MsgBean>();

		SQLiteDatabase sdb = dbHelper.getReadableDatabase();
		if (sdb.isOpen()) {
			Cursor c = null;
			try {
				// Reads every row with no ORDER BY, so the list comes back in whatever order
				// SQLite returns.
				c = sdb.rawQuery("SELECT * FROM message", null);
				while (c.moveToNext()) {
					MsgBean mb = new MsgBean();

					mb.setId(c.getString(c.getColumnIndex("id")));
					mb.setTitle(c.getString(c.getColumnIndex("title")));
					mb.setContent(c.getString(c.getColumnIndex("content")));
					// A stored 0 reads back as the epoch in the default time zone. For example, in
					// UTC+8 it becomes "1970-01-01 08:00:00".
					mb.setCtime(getStrTime(c.getLong(c.getColumnIndex("ctime"))));
					mb.setStarttime(getStrTime(c.getLong(c.getColumnIndex("starttime"))));
					mb.setEndtime(getStrTime(c.getLong(c.getColumnIndex("endtime"))));
					mb.setRead(c.getInt(c.getColumnIndex("is_read"))==1);

					msgs.add(mb);
				}
			}catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null && !c.isClosed()) {
					c.close();
				}
				if( sdb.isOpen()) {
					sdb.close();
				}
			}
		}

		return msgs;
	}


	/**
	 * 清空消息，暂无用，预留
	 */
	public void clearMsgs() {
	}

	/**
	 * Returns 0 when the string is null or doesn't match the pattern, because the parse exception
	 * is swallowed. For example, "12:00" yields 0.
	 */
	public long getTimestamp(String timeStr) {
		// A new formatter is built on each call, so no formatter is shared between threads.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		long time = 0;

		try {
			Calendar ca = Calendar.getInstance();
			ca.setTime(format.parse(timeStr));
			time = ca.getTimeInMillis();
		} catch (Exception e) {

		}

		return time;
	}

	/**
	 * The inverse of getTimestamp in the default time zone. Seconds are kept and milliseconds are
	 * dropped.
	 */
	public String getStrTime(long time) {
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(time);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return sdf.format(ca.getTime());
	}
}
