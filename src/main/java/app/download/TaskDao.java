/*
 * Stores download tasks in one SQLite table, with one row per task id. Each method locks on the
 * shared helper, opens the database, runs one replace, query or delete, and closes it again. Calls
 * from task threads and from the manager therefore run one at a time.
 */
package app.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class TaskDao {

	private TaskDatabaseHelper dbHelper;

	protected TaskDao(Context context) {
		dbHelper = TaskDatabaseHelper.getInstance(context);
	}

	/**
	 * replace inserts the row, or overwrites the row that has the same taskId, so saving a task
	 * again updates it. Ids and lengths are stored as text. A null task is ignored.
	 */
	protected void saveTask(DownloadTask task, boolean isFinished) {
		if (task != null) {
			synchronized (dbHelper) {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("taskId", String.valueOf(task.getTaskId()));
				values.put("url", task.getUrl());
				values.put("path", task.getSavePath());
				values.put("totalLen", String.valueOf(task.getTotalSize()));
				values.put("isFinish", isFinished ? 1 : 0);
				db.replace(TaskDatabaseHelper.TABLE_TASKS, null, values);
				db.close();
			}
		}
	}

	/**
	 * Rows are sorted by number even though taskId is text. Example: ids 9 and 10 come back as 9,
	 * 10 rather than 10, 9. The rebuilt tasks have no listener.
	 */
	protected List<DownloadTask> loadTasks(boolean getFinished) {
		List<DownloadTask> list = new ArrayList<DownloadTask>();
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery("select taskId,url,path,totalLen from " 
					+ TaskDatabaseHelper.TABLE_TASKS + " where isFinish=? order by cast(taskId as integer)", 
					new String[] { (getFinished ? "1" : "0") });
			while (cursor.moveToNext()) {
				long taskId = Long.valueOf(cursor.getString(0));
				String url = cursor.getString(1);
				String path = cursor.getString(2);
				long total = Long.valueOf(cursor.getString(3));
				DownloadTask task = new DownloadTask(url, path, taskId, total);
				list.add(task);
			}
			cursor.close();
			db.close();
		}
		return list;
	}

	protected void deleteTask(long taskId) {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.delete(TaskDatabaseHelper.TABLE_TASKS, "taskId=?", 
					new String[]{ String.valueOf(taskId) });
			db.close();
		}
	}
}
