package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the phone's SMS store (content://sms), which only a phone has: an in-memory SQLite
 * table with the columns the app reads. As on a phone, a new address gets its own thread_id and the
 * newest message comes first.
 */
public class SmsStore extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, date INTEGER, type INTEGER, body TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!values.containsKey("thread_id")) {
            values.put("thread_id", DatabaseUtils.longForQuery(db,
                    "SELECT IFNULL((SELECT thread_id FROM sms WHERE address = ?), (SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms))",
                    new String[]{values.getAsString("address")}));
        }
        return ContentUris.withAppendedId(uri, db.insert("sms", null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("sms", projection, selection, selectionArgs, null, null, sortOrder != null ? sortOrder : "date DESC");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
