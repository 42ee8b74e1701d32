/*
 * Keeps the saved recordings in a SQLite table behind one shared helper. getInstance builds the
 * helper lazily on the application context, and every later call returns that same object.
 * addRecording inserts a name and path, and getRecordings reads all rows back as RecordingModel
 * objects ordered by id. delete removes a row by id and reports whether anything was removed.
 */
package utills;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import fenrono.mindset.R;

/**
 * Stores the saved recordings (id, name, file path) in one table.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static DBHelper instance;

    /**
     * Synchronized so two threads cannot both see null and create two helpers; the application
     * context keeps the helper from holding on to an Activity.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DBHelper(Context context) {
        // Database file "mindset.db" at schema version 1; onCreate runs only when the file does
        // not exist yet.
        super(context, "mindset.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE recordings (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addRecording(String name, String path) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("path", path);
        getWritableDatabase().insert("recordings", null, values);
    }

    public ArrayList<RecordingModel> getRecordings() {
        ArrayList<RecordingModel> list = new ArrayList<>();
        // Null columns selects all columns in table order, so indexes 0, 1 and 2 below are id,
        // name and path; ordering by the AUTOINCREMENT id gives insertion order.
        Cursor c = getReadableDatabase().query("recordings", null, null, null, null, null, "id");
        while (c.moveToNext()) {
            // Every recording gets the same thumbnail drawable; it is not stored in the table.
            list.add(new RecordingModel(c.getInt(0), c.getString(1), c.getString(2), R.drawable.bg_my_ffirmations));
        }
        c.close();
        return list;
    }

    /**
     * Returns true only when a row was deleted.
     */
    public boolean delete(int id) {
        // The id is bound as an argument; deleting an id that is already gone affects 0 rows and
        // returns false.
        return getWritableDatabase().delete("recordings", "id = ?", new String[]{String.valueOf(id)}) > 0;
    }
}
