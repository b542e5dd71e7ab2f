package standin;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the phone's contacts phone lookup (PhoneLookup.CONTENT_FILTER_URI/number), which
 * only a phone has: an in-memory SQLite table of numbers and display names, matched exactly. It
 * extends SmsStore only for its empty getType, delete and update.
 */
public class ContactsStore extends SmsStore {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (number TEXT, display_name TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        db.insert("contacts", null, values);
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("contacts", projection, "number = ?", new String[]{uri.getLastPathSegment()}, null, null, null);
    }
}
