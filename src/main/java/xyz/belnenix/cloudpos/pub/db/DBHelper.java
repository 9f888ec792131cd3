/*
 * Opens the local SQLite message database at schema version 2 and, when the file is first created,
 * builds a single message table. Its column names are the public constants, so other code can use
 * them in queries.
 */
package xyz.belnenix.cloudpos.pub.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{

	private static final String DB_NAME = "msg.db";

	public static final String TAB_NAME = "message";
	public static final String ID = "id";
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String C_TIME = "ctime";
	public static final String START_TIME = "starttime";
	public static final String END_TIME = "endtime";
	public static final String IS_READ = "is_read";
	
	
	public DBHelper(Context context) {
		// Passing null selects the default cursor factory. SQLiteOpenHelper compares the version 2
		// with the stored one to decide between onCreate and onUpgrade.
		super(context, DB_NAME, null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createMsgTab(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	private void createMsgTab(SQLiteDatabase db){
		StringBuilder sb=new StringBuilder();
		// IF NOT EXISTS turns the statement into a no-op when the table already exists. The id
		// column is a text key that cannot be null, so every insert must supply it. The time and
		// read-flag columns get SQLite integer affinity.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TAB_NAME).append("( ")
		.append(ID).append(" VARCHAR").append(" PRIMARY KEY NOT NULL").append(" , ")
		.append(TITLE).append(" VARCHAR").append(" , ")
		.append(CONTENT).append(" TEXT").append(" , ")
		.append(C_TIME).append(" SMALLINT").append(" , ")
		.append(START_TIME).append(" SMALLINT").append(" , ")
		.append(END_TIME).append(" SMALLINT").append(" , ")
		.append(IS_READ).append(" SMALLINT").append(");");
		db.execSQL(sb.toString());
	}
	
	
	
}
