/*
 * Opens the download database, which has a single tasks table that is created on first use. The
 * create and drop statements are built from TABLE_NAMES by index. resetDatabase drops and
 * recreates every table in one synchronized call. Upgrades do nothing, so the schema stays as it
 * was first created.
 */
package app.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TaskDatabaseHelper extends SQLiteOpenHelper {

	private static volatile TaskDatabaseHelper instance;

	private static final String DB_NAME = "dlmng.db";
	private static final int DB_VERSION = 1;
	
	protected static final String TABLE_TASKS = "tbTasks";
	
	public static final String TABLE_NAMES[] = {
			TABLE_TASKS
	};

	private TaskDatabaseHelper(Context ctx) {
		super(ctx, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Double-checked lazy singleton on a volatile field. Only the first context is used.
	 */
	protected static TaskDatabaseHelper getInstance(Context ctx) {
		if (instance == null) {
			synchronized (TaskDatabaseHelper.class) {
				if (instance == null) {
					instance = new TaskDatabaseHelper(ctx);
				}
			}
		}
		return instance;
	}
	
	private void dropTables(SQLiteDatabase db) {
		for (String sql : buildDropStatements()) {
			db.execSQL(sql);
		}
	}

	private String[] buildDropStatements() {
		final int size = TABLE_NAMES.length;
		final String statements[] = new String[size];
		for (int i = 0; i < size; i++) {
			// Every table must exist when resetDatabase runs, since DROP TABLE is used here
			// without IF EXISTS.
			statements[i] = "DROP TABLE " + TABLE_NAMES[i];
		}
		return statements;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {

	}

	/**
	 * Entry 0 is the tasks table, the only name in TABLE_NAMES. taskId and totalLen are text
	 * columns, which is why the reader casts taskId when sorting.
	 */
	private String[] buildCreateStatements() {
		final String[] statements = new String[TABLE_NAMES.length];
		// Create tables
		statements[0] = "create table if not exists " + TABLE_TASKS 
				+ "(taskId varchar(24) primary key not null,"
				+ "url text not null,"
				+ "path text not null,"
				+ "totalLen varchar(24),"
				+ "isFinish integer default 0)";
		return statements;
	}

	private void createTables(SQLiteDatabase db) {
		for (String sql : buildCreateStatements()) {
			db.execSQL(sql);
		}
	}
	
	protected synchronized void resetDatabase() {
		SQLiteDatabase db = getWritableDatabase();
		dropTables(db);
		createTables(db);
		db.close();
	}
}
