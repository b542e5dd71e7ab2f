/*
 * Drives the real MainActivity under Robolectric against a phone filled from sample lines. Each
 * test fills the SMS and contacts providers through Start, starts the activity with read
 * permissions granted, then clicks buttons, rows, drawer items and dialogs. After each click the
 * main looper is idled, so posted billing answers, task results and debounced clicks complete
 * before the assertions run. Billing's record of owned subscriptions is static, so it is reset
 * after every test. Default shared preferences carry the stored email, save location, last save
 * and the developer payload that LicenseHelper compares against.
 */
package eu.seltatra.MySMS;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static eu.seltatra.MySMS.Start.addToPhone;
import static eu.seltatra.MySMS.Start.fillPhone;
import static eu.seltatra.MySMS.Start.rows;
import static eu.seltatra.MySMS.Start.startAllowed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import eu.seltatra.MySMS.AsyncTasks.ConvertThreadsToStringTask;
import eu.seltatra.MySMS.AsyncTasks.ConvertThreadsToStringTask.Format;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Billing;

/**
 * Every test starts from a fresh activity. Start.fillPhone registers the providers and runs async
 * tasks inline, so loads finish once the looper is idled.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Longer than 70 characters, so a row shows only its first 70 characters followed by "...".
     */
    private static final String LONG = "This message runs well past the seventy characters that a row shows of it.";
    /**
     * One contact and two threads: a received and a sent message with the contact's number, and
     * one received message from a number with no contact. Type 1 is received and 2 is sent.
     */
    private static final List<String> PHONE = Arrays.asList(
            "contact|+1555|Ann",
            "sms|+1555|2026-12-01 09:30|1|Hi <b>you</b>",
            "sms|+1555|2026-12-01 09:31|2|Hello\nAnn",
            "sms|+1666|2026-12-02 10:00|1|" + LONG);

    /**
     * Gives each test an empty directory, so an export can be found as the only file there.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void notOwned() {
        // Billing keeps owned payloads in a static map, so without this a subscription marked
        // owned in one test would stay owned in the next.
        Billing.markOwned("yearly_subscription", null);
    }

    private static SharedPreferences prefs() {
        // The same default preferences the app reads, so the tests can seed values and read back
        // what the app stored.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Billing owns the yearly subscription with one developer payload; the app has stored another. */
    private static void own(String billingPayload, String storedPayload) {
        Billing.markOwned("yearly_subscription", billingPayload);
        // Seeds the payload as if an earlier purchase flow had stored it, and LicenseHelper
        // compares the two when billing setup answers.
        prefs().edit().putString(Constants.PREF_DEV_PAY_LOAD, storedPayload).commit();
    }

    private static void idle() {
        // Billing callbacks, task results and click debouncing are all posted to the main looper,
        // so nothing they do is visible until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view) {
        view.performClick();
        // Idling after the click also lets the debouncer re-enable clicks, so the next click in
        // the same test is not ignored.
        idle();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks Save, picks the options' radio buttons and Done. */
    private static void export(MainActivity activity, int... radioButtons) {
        click(activity.findViewById(R.id.btn_save));
        Dialog dialog = latestDialog();
        for (int id : radioButtons) {
            ((RadioButton) dialog.findViewById(id)).setChecked(true);
        }
        // With no radio ids passed, the dialog's default choices stay selected, which share plain
        // text.
        click(((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static Intent chosen(MainActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Fails if the activity started something other than a chooser, then unwraps the intent
        // the chooser offers.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The activity as Android makes it anew after a rotation or a restart of the process. */
    private static MainActivity recreated(MainActivity activity) {
        Bundle state = new Bundle();
        // The old activity stays usable, so a test can still drive both the old and the new one.
        activity.onSaveInstanceState(state);
        return Robolectric.buildActivity(MainActivity.class).setup(state).get();
    }

    private static CheckBox tapRow(MainActivity activity, int position) {
        // Uses the holder the RecyclerView has already bound, so the click goes through the row's
        // real listener.
        View row = activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
        click(row);
        // The checkbox shows whether the tap changed the row's selection.
        return (CheckBox) row.findViewById(R.id.cb_check_box);
    }

    @Test
    public void startShowsVersionLastSaveAndSubscription() throws Exception {
        fillPhone(PHONE);
        MainActivity activity = startAllowed();
        assertEquals("v1.0", ((TextView) activity.navigationView.getHeaderView(0).findViewById(R.id.tv_version)).getText().toString());
        // No save has been recorded yet, and the subscription item shows because nothing is owned.
        assertEquals("Last save: never", activity.navigationView.getMenu().findItem(R.id.nav_last_export).getTitle().toString());
        assertTrue(activity.navigationView.getMenu().findItem(R.id.nav_subscription).isVisible());

        // About one start in four suggests buying: outside 2 to 33 of 60 less than once in a million runs.
        List<android.app.AlertDialog> suggestions = new ArrayList<>();
        // Creates 60 further activities only to count purchase suggestions; the activity under
        // test is left alone.
        for (int start = 0; start < 60; start++) {
            Robolectric.buildActivity(MainActivity.class).create();
            android.app.AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // When a start shows no dialog, the latest dialog is still the one from an earlier
            // start, so the identity check keeps one suggestion from being counted twice.
            if (activity.getString(R.string.suggest_buy_message).equals(shadowOf(latest).getMessage().toString()) && !suggestions.contains(latest)) {
                suggestions.add(latest);
            }
        }
        // At one in four, 60 starts give about 15 suggestions on average.
        assertTrue(suggestions.size() >= 2 && suggestions.size() <= 33);
        android.app.AlertDialog suggestion = suggestions.get(0);
        // Accepting starts a purchase flow, which stores a fresh payload before billing answers,
        // so the preference is set even though the purchase ends unpaid.
        click(suggestion.getButton(DialogInterface.BUTTON_POSITIVE));
        assertNotNull(prefs().getString(Constants.PREF_DEV_PAY_LOAD, null));
    }

    @Test
    public void loadAsksPermissionsThenListsThreadsNewestFirstByContactOrNumber() throws Exception {
        fillPhone(PHONE);
        MainActivity activity = startAllowed();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Both read permissions are requested together, SMS first.
        assertEquals(Arrays.asList(Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS), Arrays.asList(request.requestedPermissions));
        // The thread with the newer message comes first. With no contact, its name is empty and
        // only the number is shown in brackets. The long body is cut to 70 characters, while the
        // contact's short body keeps its newline.
        assertEquals(Arrays.asList(
                " (+1666) | 1 | 2-Dec-26 10:00 | " + LONG.substring(0, 70) + "...",
                "Ann | 2 | 1-Dec-26 09:31 | Hello\nAnn"), rows(activity));
    }

    @Test
    public void refusedPermissionsToastAndShowRetry() throws Exception {
        fillPhone(PHONE);
        // Uses setup directly instead of startAllowed, so the test answers the permission request
        // itself and keeps the controller for pausing and resuming.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One denied permission out of two is enough to show the toast and the retry button.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals("Read SMS permissions denied", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.btnRetry.getVisibility());
        assertEquals(View.GONE, activity.threadContainer.getVisibility());

        // Resuming after the refusal does not ask again; the retry button does.
        controller.pause().resume();
        // The same request object means nothing new was asked for on resume.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        click(activity.btnRetry);
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void emptyStoreShowsRetryAndRetryOrSwipeReloads() throws Exception {
        // An empty list still registers both providers, so queries return no rows instead of
        // failing.
        fillPhone(Collections.<String>emptyList());
        MainActivity activity = startAllowed();
        assertEquals(View.VISIBLE, activity.btnRetry.getVisibility());
        assertEquals(View.GONE, activity.threadContainer.getVisibility());

        // Added after the first load, so only a reload can show it.
        addToPhone("sms|+1777|2026-12-05 10:00|1|new");
        click(activity.btnRetry);
        // Once a load finds threads, the retry button hides again.
        assertEquals(View.GONE, activity.btnRetry.getVisibility());
        assertEquals(1, rows(activity).size());

        addToPhone("sms|+1888|2026-12-05 11:00|1|new");
        // SwipeRefreshLayout exposes no getter for its listener, so the private field is read to
        // fire the refresh a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.swipeRefreshLayout)).onRefresh();
        idle();
        assertEquals(2, rows(activity).size());
        // After a reload the refreshing indicator is off again.
        assertFalse(activity.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void unpaidSelectsAllOrNoneButSingleThreadsAndJsonSpringBackToPurchase() throws Exception {
        fillPhone(PHONE);
        MainActivity activity = startAllowed();
        ContactThreadAdapter adapter = (ContactThreadAdapter) activity.recyclerView.getAdapter();
        // Select all and deselect all work without a subscription; with two threads, select all
        // selects two.
        click(activity.findViewById(R.id.btn_deselect_all));
        assertEquals(0, adapter.getSelectedContactThreads().size());
        click(activity.findViewById(R.id.btn_select_all));
        assertEquals(2, adapter.getSelectedContactThreads().size());

        // Tapping a row without a subscription leaves it checked and still selected, and instead
        // starts a purchase flow, which the stored payload shows.
        assertTrue(tapRow(activity, 0).isChecked());
        assertEquals(2, adapter.getSelectedContactThreads().size());
        String payload = prefs().getString(Constants.PREF_DEV_PAY_LOAD, null);
        assertNotNull(payload);

        click(activity.findViewById(R.id.btn_save));
        RadioButton json = (RadioButton) latestDialog().findViewById(R.id.rb_format_json);
        json.setChecked(true);
        // Choosing JSON without a subscription springs back to plain text and starts another
        // purchase, which replaces the payload stored at the row tap.
        assertFalse(json.isChecked());
        assertTrue(((RadioButton) latestDialog().findViewById(R.id.rb_format_plain)).isChecked());
        assertNotEquals(payload, prefs().getString(Constants.PREF_DEV_PAY_LOAD, null));
        // Every purchase flow in these tests ends unpaid, so the flag stays false.
        assertFalse(activity.licenseHelper.yearlySubscriptionEnabled);
    }

    @Test
    public void ownedSubscriptionHidesItsItemAndUnlocksSingleThreads() throws Exception {
        // Matching payloads make LicenseHelper treat the subscription as owned once setup answers
        // during startAllowed.
        own("payload", "payload");
        fillPhone(PHONE);
        MainActivity activity = startAllowed();
        assertFalse(activity.navigationView.getMenu().findItem(R.id.nav_subscription).isVisible());
        // All threads start selected after a load, so with a subscription the tap unchecks the
        // first row and one of two threads stays selected.
        assertFalse(tapRow(activity, 0).isChecked());
        assertEquals(1, ((ContactThreadAdapter) activity.recyclerView.getAdapter()).getSelectedContactThreads().size());
    }

    @Test
    public void purchaseWithAnotherPayloadStaysUnpaid() throws Exception {
        // A purchase whose payload differs from the stored one is not counted as the app's own.
        own("someone else's", "payload");
        fillPhone(PHONE);
        MainActivity activity = startAllowed();
        assertFalse(activity.licenseHelper.yearlySubscriptionEnabled);
        assertTrue(activity.navigationView.getMenu().findItem(R.id.nav_subscription).isVisible());
    }

    @Test
    public void exportSharesPlainTextToStoredEmailAndRecordsLastSave() throws Exception {
        prefs().edit().putString(Constants.PREF_EMAIL_ADDRESS, "me@example.org").commit();
        fillPhone(PHONE);
        MainActivity activity = startAllowed();
        export(activity);
        Intent share = chosen(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stored address becomes the first recipient of the share.
        assertEquals("me@example.org", share.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Save My SMS", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Each thread starts with name and number, then lists its messages newest first,
        // tab-indented. Sent messages are marked ME and received ones with the contact's name. The
        // body's newline is dropped, and HTML tags are kept as typed.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Ann (+1555): \n\t2026-12-01 09:31 (ME): HelloAnn\n\t2026-12-01 09:30 (Ann): Hi <b>you</b>\n"));
        String lastSave = prefs().getString(Constants.PREF_LAST_SAVE, null);
        // The menu title shows the exact value the export stored.
        assertEquals("Last save: " + lastSave, activity.navigationView.getMenu().findItem(R.id.nav_last_export).getTitle().toString());
    }

    @Test
    public void exportToFileWritesJsonInTheChosenFolderThenSharesIt() throws Exception {
        // Owned, so JSON and saving to a file are allowed.
        own("payload", "payload");
        fillPhone(PHONE);
        MainActivity activity = startAllowed();
        export(activity, R.id.rb_format_json, R.id.rb_format_file);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Saving to a file first asks for write access to storage.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The grant may reach an activity made anew, which no longer holds what it was for.
        recreated(activity).onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
        // The original activity still knows what the grant was for and opens the directory
        // chooser.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(DirectoryChooserActivity.class.getName(), chooser.getComponent().getClassName());
        // The activity is made anew while the chooser is open, and still saves the export.
        activity = recreated(activity);
        // Answers the chooser's request with the temporary folder as the picked directory.
        activity.onActivityResult(Constants.DIRECTORY_SAVE_REQUEST_CODE, DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED,
                new Intent().putExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR, folder.getRoot().getPath()));

        File[] files = folder.getRoot().listFiles();
        // Exactly one file shows that the grant given to the recreated activity wrote nothing.
        assertEquals(1, files.length);
        // The name is the fixed prefix, then the save time to the minute with a dot between hour
        // and minute, then the JSON extension.
        assertTrue(files[0].getName().matches("SaveMySMS \\d{4}-\\d\\d-\\d\\d \\d\\d\\.\\d\\d\\.json"));
        JsonArray threads = new JsonParser().parse(new String(Files.readAllBytes(files[0].toPath()), "UTF-8")).getAsJsonArray();
        // Index 1 is the contact's thread, in the same newest-first order as the list. Its sent
        // message is newer, so it comes before the received one.
        JsonObject ann = threads.get(1).getAsJsonObject();
        assertEquals("Ann", ann.get("user").getAsString());
        assertEquals("SENT", ann.getAsJsonArray("messages").get(0).getAsJsonObject().get("type").getAsString());
        assertEquals("RECEIVED", ann.getAsJsonArray("messages").get(1).getAsJsonObject().get("type").getAsString());

        // After the file is written a dialog offers to share it, and accepting shares the written
        // file itself.
        click(((android.support.v7.app.AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Uri.fromFile(files[0]), chosen(activity).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void plainMarksWhoWroteAndHtmlEscapesMessages() throws Exception {
        fillPhone(PHONE);
        MainActivity activity = startAllowed();
        final List<String> texts = new ArrayList<>();
        for (Format format : new Format[]{Format.Plain, Format.HTML}) {
            // Runs the conversion directly on the threads the list has selected, which after a
            // load is all of them, once for each format.
            new ConvertThreadsToStringTask(activity, format, ((ContactThreadAdapter) activity.recyclerView.getAdapter()).getSelectedContactThreads(),
                    new ConvertThreadsToStringTask.OnThreadsConverted() {
                        @Override
                        public void onThreadsConverted(String text) {
                            texts.add(text);
                        }
                    }).execute();
            // The task's result is posted to the main looper, so the callback only adds its text
            // after idling.
            idle();
        }
        // Without a contact, both the thread heading and the message author show the number.
        assertTrue(texts.get(0).startsWith(" (+1666): \n\t2026-12-02 10:00 (+1666): This"));
        // In HTML, received messages name the sender in brackets and the body's angle brackets are
        // escaped.
        assertTrue(texts.get(1).contains("<td>(Ann)</td><td>Hi &lt;b&gt;you&lt;/b&gt;</td>"));
        // Each thread's heading row holds name, number and message count.
        assertTrue(texts.get(1).contains("<th>Ann</th><th>+1555</th><th>2</th>"));
    }

    @Test
    public void drawerSendsFeedbackStoresTrimmedEmailOpensPrivacyAndSubscribes() throws Exception {
        fillPhone(PHONE);
        MainActivity activity = startAllowed();
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_feedback, 0);
        Intent feedback = chosen(activity);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("feedback@app.example", feedback.getData().getSchemeSpecificPart());

        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_email, 0);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) latestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText("  me@example.org ");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("me@example.org", prefs().getString(Constants.PREF_EMAIL_ADDRESS, null));

        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_privacy, 0);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://legal.example/legal", privacy.getDataString());

        // No purchase has been started in this test yet, so no payload has been stored.
        assertNull(prefs().getString(Constants.PREF_DEV_PAY_LOAD, null));
        // The subscription item starts a purchase flow that stores a payload but, since it ends
        // unpaid, leaves the flag false.
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_subscription, 0);
        idle();
        assertNotNull(prefs().getString(Constants.PREF_DEV_PAY_LOAD, null));
        assertFalse(activity.licenseHelper.yearlySubscriptionEnabled);
    }

    @Test
    public void saveLocationIsChosenInTheDirectoryChooserAndStored() throws Exception {
        File sub = folder.newFolder("exports");
        // A stored save location makes the chooser open in the temporary folder, whose only entry
        // is the new subfolder.
        prefs().edit().putString(Constants.PREF_SAVE_LOC, folder.getRoot().getPath()).commit();
        fillPhone(PHONE);
        MainActivity activity = startAllowed();
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_path, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();

        DirectoryChooserActivity chooser = Robolectric.buildActivity(DirectoryChooserActivity.class, intent).setup().get();
        ListView list = (ListView) chooser.findViewById(net.rdrei.android.dirchooser.R.id.directoryList);
        // The first list entry is that subfolder, and confirming selects it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        click(chooser.findViewById(net.rdrei.android.dirchooser.R.id.btnConfirm));
        assertEquals(DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals(sub.getPath(), result.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR));

        // Delivers the chooser's result to the activity as Android would on return; the activity
        // stores the path and confirms it with a toast.
        shadowOf(activity).receiveResult(intent, shadowOf(chooser).getResultCode(), result);
        assertEquals(sub.getPath(), prefs().getString(Constants.PREF_SAVE_LOC, null));
        assertEquals("Location set to " + sub.getPath(), ShadowToast.getTextOfLatestToast());
    }
}
