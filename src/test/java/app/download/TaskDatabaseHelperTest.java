/*
 * Opens the task database through the helper's singleton under Robolectric and checks that
 * sqlite_master lists exactly one table named TABLE_TASKS. getWritableDatabase makes the helper
 * create its schema first.
 */
package app.download;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskDatabaseHelperTest {

    @Test
    public void createsTheTaskTable() {
        SQLiteDatabase db = TaskDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        try (Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name=?", new String[]{TaskDatabaseHelper.TABLE_TASKS})) {
            assertEquals(1, c.getCount());
        }
    }
}
