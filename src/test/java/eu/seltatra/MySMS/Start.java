package eu.seltatra.MySMS;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;

import eu.seltatra.MySMS.Helpers.Tools;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.ContactsStore;
import standin.SmsStore;

/**
 * The start, not a test: the host's part around the real MainActivity. It fills the phone's
 * stood-in SMS store and contacts from stubs/sample-sms.txt (or -Dsample=FILE), grants the read
 * permissions as a user tapping Allow would, lets the load finish and prints the list, one line
 * a thread. The tests use its steps too.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        fillPhone(Files.readAllLines(Paths.get(System.getProperty("sample", "stubs/sample-sms.txt"))));
        for (String row : rows(startAllowed())) {
            System.out.println(row);
        }
    }

    /**
     * Registers the stand-ins and fills them from lines "contact|number|name" and
     * "sms|address|yyyy-MM-dd HH:mm|type|body" (type 1 received, 2 sent).
     */
    static void fillPhone(List<String> lines) throws ParseException {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Robolectric.setupContentProvider(SmsStore.class, "sms");
        Robolectric.setupContentProvider(ContactsStore.class, ContactsContract.AUTHORITY);
        for (String line : lines) {
            addToPhone(line);
        }
    }

    static void addToPhone(String line) throws ParseException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String[] fields = line.split("\\|", 5);
        ContentValues values = new ContentValues();
        if (fields[0].equals("contact")) {
            values.put(ContactsContract.PhoneLookup.NUMBER, fields[1]);
            values.put(ContactsContract.PhoneLookup.DISPLAY_NAME, fields[2]);
            resolver.insert(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, values);
        } else if (fields[0].equals("sms")) {
            values.put("address", fields[1]);
            values.put("date", Tools.getSimpleDateFormat().parse(fields[2]).getTime());
            values.put("type", Integer.parseInt(fields[3]));
            values.put("body", fields[4]);
            resolver.insert(Uri.parse("content://sms"), values);
        }
    }

    static MainActivity startAllowed() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * What each row of the thread list shows: name, message count, newest time, newest message.
     */
    static List<String> rows(MainActivity activity) {
        RecyclerView.Adapter<ContactThreadAdapter.MyViewHolder> adapter = activity.recyclerView.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            ContactThreadAdapter.MyViewHolder holder = adapter.createViewHolder(activity.recyclerView, 0);
            adapter.bindViewHolder(holder, i);
            rows.add(holder.tvNameInfo.getText() + " | " + holder.tvMsgCount.getText() + " | "
                    + holder.tvLastMsgTime.getText().toString().replace('\n', ' ') + " | " + holder.tvLastMsg.getText());
        }
        return rows;
    }
}
