/*
 * Reads every SMS from the system's sms content provider on a background thread and groups the
 * rows into one ContactThread per thread_id, each with its messages attached. A new group takes
 * its phone number from the first row seen for that thread, and its contact name comes from a
 * separate contacts lookup. While this runs, an indeterminate loading dialog is shown. The
 * finished list goes to the OnSMSToThreadsReady callback on the UI thread.
 */
package eu.seltatra.MySMS.AsyncTasks;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract.PhoneLookup;

import eu.seltatra.MySMS.Models.ContactThread;
import eu.seltatra.MySMS.Models.Message;
import eu.seltatra.MySMS.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class GetSMSToThreadsTask extends AsyncTask<Void, Void, List<ContactThread>> {
    private Context context;
    private OnSMSToThreadsReady onSMSToThreadsReady;
    private ProgressDialog dialog;

    public interface OnSMSToThreadsReady{
        void onSMSToThreadsReady(List<ContactThread> threads);
    }

    public GetSMSToThreadsTask(Context context, OnSMSToThreadsReady onSMSToThreadsReady) {
        this.context = context;
        this.onSMSToThreadsReady = onSMSToThreadsReady;
    }

    @Override
    protected void onPreExecute( ) {
        // The last argument makes the dialog indeterminate, since no progress is published while
        // the rows are read.
        dialog = ProgressDialog.show(context, "",
                context.getResources().getText(R.string.loading), true);
        dialog.show();
    }

    @Override
    protected List<ContactThread> doInBackground(Void... params) {
        String body;
        int type, threadId;
        long date;
        // Keyed by thread_id. Insertion order keeps threads in the order their first row came out
        // of the cursor, and the returned list follows that order.
        LinkedHashMap<Integer, ContactThread> threads = new LinkedHashMap<>();

        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(Uri.parse("content://sms"), null, null, null, null);

        int threadIdCol = c.getColumnIndex("thread_id");
        int typeCol = c.getColumnIndex("type");
        int dateCol = c.getColumnIndex("date");
        int bodyCol = c.getColumnIndex("body");
        int addressCol = c.getColumnIndex("address");

        ArrayList<ContactThread> ans;

        // If the result has no body column or no rows, the loop is skipped and an empty list is
        // returned.
        if (bodyCol >= 0 && c.moveToFirst()) {
            do {
                threadId = c.getInt(threadIdCol);

                ContactThread contactThread = threads.get(threadId);

                // The contact lookup runs once per thread, not once per message, because later
                // rows find the cached thread.
                if (contactThread == null) {
                    String phoneNumber = c.getString(addressCol);
                    String contactName = getContactName(phoneNumber);
                    contactThread = new ContactThread(phoneNumber, contactName);
                    threads.put(threadId, contactThread);
                }

                date = c.getLong(dateCol);
                type = c.getInt(typeCol);
                body = c.getString(bodyCol).trim();

                Message m = new Message(contactThread, date, type, body);
                contactThread.addMessage(m);

            } while (c.moveToNext());
            ans = new ArrayList<>(threads.values());
        } else {
            ans = new ArrayList<>();
        }
        c.close();
        return ans;
    }

    @Override
    protected void onPostExecute(List<ContactThread> contactThreads) {
        dialog.dismiss();
        onSMSToThreadsReady.onSMSToThreadsReady(contactThreads);
    }

    /**
     * Looks up the display name for a number through the contacts phone lookup and takes the first
     * match. It returns null when the query gives no cursor or no row matches.
     */
    private String getContactName(final String phoneNumber) {
        String contactName = null;
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri,
                new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);

        if (cursor == null) {
            return null;
        }

        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor
                    .getColumnIndex(PhoneLookup.DISPLAY_NAME));
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return contactName;
    }
}
