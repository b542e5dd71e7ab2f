/*
 * Shows SMS conversations in a list and exports the selected ones, either shared as plain text or
 * written to a file in a chosen directory. Each load goes through checkReadSMSPermissions, which
 * runs its callback at once or parks it in the onPermissionGranted field until
 * onRequestPermissionsResult answers; the callback starts GetSMSToThreadsTask and shows either the
 * list or the retry button. Exports go from the save button through ExportOptionsDialog and
 * ConvertThreadsToStringTask, then either straight to a share chooser or to saveTextToFile.
 * saveTextToFile checks write permission, parks the text and format in fields and opens the
 * directory chooser, and onActivityResult writes the file and clears them. The read and write
 * checks share one callback field, so a request made while another is unanswered replaces the
 * first callback.
 */
package eu.seltatra.MySMS;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import eu.seltatra.MySMS.AsyncTasks.ConvertThreadsToStringTask;
import eu.seltatra.MySMS.AsyncTasks.GetSMSToThreadsTask;
import eu.seltatra.MySMS.Dialogs.ExportOptionsDialog;
import eu.seltatra.MySMS.Helpers.Tools;
import eu.seltatra.MySMS.Models.ContactThread;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

/**
 * Acts as its own drawer listener; setupNavigationDrawer registers it and fills the drawer's
 * version header and last-export title.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    private final static String TAG = MainActivity.class.getSimpleName();

    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rv_threads)
    RecyclerView recyclerView;
    @BindView(R.id.btn_retry)
    Button btnRetry;
    @BindView(R.id.rl_thread_container)
    RelativeLayout threadContainer;
    @BindView(R.id.nav_view)
    NavigationView navigationView;

    /**
     * Holds the most recent load, which onDestroy cancels; each load replaces it with a new task.
     */
    private GetSMSToThreadsTask getSMSToThreadsTask;
    /**
     * Set only when a load returns at least one thread, and replaced by a new adapter on every
     * such load.
     */
    private ContactThreadAdapter adapter;
    private ConvertThreadsToStringTask convertThreadsToStringTask;

    /**
     * Single pending callback for whichever permission request was made last; a granted result
     * runs it and then sets it to null.
     */
    private OnPermissionGranted onPermissionGranted;
    /**
     * Set when the read request is refused, so onResume stops asking; retry clears it.
     */
    private boolean readPermissionsDenied;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Restores an export parked by saveTextToFile, so onActivityResult can still write it
        // after the activity is recreated.
        if (savedInstanceState != null) {
            saveText = savedInstanceState.getString("saveText");
            saveFormat = (ConvertThreadsToStringTask.Format) savedInstanceState.getSerializable("saveFormat");
        }
        // Must follow setContentView because the bound views come from that layout, and must come
        // before any use of those fields below.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        // The toggle links the toolbar's home button to the drawer; syncState makes its icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        setupNavigationDrawer();
        // Pull-to-refresh reruns the same permission-checked load that onResume uses.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchAndDisplaySMSList();
            }
        });


        // Without the yearly subscription, the purchase prompt appears about one time in four:
        // nextInt(4) returns 0 to 3 evenly and only 2 shows it. onCreate runs again when the
        // activity is recreated, so each recreation rolls again.
        if(!licenseHelper.yearlySubscriptionEnabled)
        {
            Random rand = new Random();

            if(rand.nextInt(4) == 2)
            {
                suggestBuyDialog();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate as well, so this covers the first load and every return to the
        // activity. After the read permissions are refused only the retry button asks again.
        if (!readPermissionsDenied) {
            fetchAndDisplaySMSList();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the load that is still running when the activity goes away.
        if (getSMSToThreadsTask != null) {
            getSMSToThreadsTask.cancel(true);
        }
        super.onDestroy();
    }

    private String saveText;
    private ConvertThreadsToStringTask.Format saveFormat;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pending export outlives a rotation or a new process while the chooser is open.
        outState.putString("saveText", saveText);
        outState.putSerializable("saveFormat", saveFormat);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // DIRECTORY_SAVE_REQUEST_CODE comes from saveTextToFile and writes the pending export.
        // DIRECTORY_SELECT_REQUEST_CODE comes from the drawer's path item and only stores the
        // default save location.
        if(requestCode == Constants.DIRECTORY_SAVE_REQUEST_CODE)
        {
            if(resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
                // The chooser returns this extra only with RESULT_CODE_DIR_SELECTED; any other
                // result skips the write and leaves the parked text and format in place.
                String selectedDirectory = data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR);

                // The name is the prefix, the current time as formatted by Tools, and the
                // extension for the chosen format. Colons are then swapped for dots, so a time
                // part such as 14:05 becomes 14.05.
                String fileName = "SaveMySMS " + Tools.getSimpleDateFormat().format(Calendar.getInstance().getTime()) + "." + Tools.getFileExtensionFor(saveFormat);
                fileName = fileName.replace(":", ".");
                // Final because the share listener below reads it after this method has returned.
                final File file = new File(selectedDirectory, fileName);
                FileOutputStream stream = null;
                try {
                    stream = new FileOutputStream(file);
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    stream.write(saveText.getBytes());
                    // Reached only when the write did not throw; an exception skips this dialog
                    // and shows a toast instead.
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.share_file_ques))
                            .setMessage("Saved at " + selectedDirectory + "/" + fileName)
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                    shareIntent.setType("file/*");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                    shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString(Constants.PREF_EMAIL_ADDRESS, "")});
                                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                                    startActivity(Intent.createChooser(shareIntent, "Share image using"));
                                }
                            })
                            .setNegativeButton(getString(R.string.no), null)
                            .show();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Saving failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Saving failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
                } finally {
                    // The finally block clears the parked export after both success and failure,
                    // so the export is never written a second time.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    saveFormat = null;
                    saveText = null;
                }

            }
        }
        else if(requestCode == Constants.DIRECTORY_SELECT_REQUEST_CODE)
        {
            // Only stores the path, which later choosers use as their initial directory; no file
            // is written here.
            if(resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
                String selectedDirectory = data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR);
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                editor.putString(Constants.PREF_SAVE_LOC, selectedDirectory);
                // commit writes the preference synchronously before the toast is shown.
                editor.commit();
                Toast.makeText(this, "Location set to " + selectedDirectory, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == Constants.MULTIPLE_PERMISSION_REQUEST_CODE) {
            // MULTIPLE_PERMISSION_REQUEST_CODE is issued only by checkReadSMSPermissions for
            // READ_SMS then READ_CONTACTS, so both results must be present and granted. On denial
            // the list is replaced by the retry button and the stored callback stays set until the
            // next request overwrites it.
            if(grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
            {
                // An activity made anew while the prompt was shown holds no callback.
                if (onPermissionGranted != null) {
                    onPermissionGranted.onPermissionGranted();
                }
                onPermissionGranted = null;
            }
            else
            {
                Toast.makeText(this, "Read SMS permissions denied", Toast.LENGTH_SHORT).show();
                // The permission prompt pauses and then resumes the activity, so without this flag
                // onResume would ask again every time the prompt closes.
                readPermissionsDenied = true;
                // Needed for pull-to-refresh, whose gesture starts the spinner itself; the
                // callback that would stop it never runs after a denial.
                swipeRefreshLayout.setRefreshing(false);
                btnRetry.setVisibility(View.VISIBLE);
                threadContainer.setVisibility(View.GONE);
            }
        }
        else if(requestCode == Constants.WRITE_EXTERNAL_PERMISSION_REQUEST_CODE) {
            // A single result is expected because checkWritePermissions asks for one permission.
            // On denial only a toast appears, and the export is not started.
            if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // An activity made anew while the prompt was shown holds no callback.
                if (onPermissionGranted != null) {
                    onPermissionGranted.onPermissionGranted();
                }
                onPermissionGranted = null;
            }
            else
            {
                Toast.makeText(this, "Write External permission denied", Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            // Other request codes are left to BaseActivity.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onLicenseHelperConstructed(boolean success) {
        // The subscribe item is hidden only when the helper reports success and the yearly
        // subscription is on; in every other case it stays visible.
        if(success)
        {
            if(licenseHelper.yearlySubscriptionEnabled) {
                navigationView.getMenu().findItem(R.id.nav_subscription).setVisible(false);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        switch (item.getItemId()) {
            case R.id.nav_feedback:
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto","feedback@app.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "MySMS Feedback");
                startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
                break;
            case R.id.nav_email:
                AlertDialog.Builder alert = new AlertDialog.Builder(this);

                alert.setMessage(getString(R.string.set_email_address));
                // Set an EditText view to get user input
                final EditText editText = new EditText(this);
                editText.setPadding(100,50,100,50);
                // Prefilled with the stored address so the user edits it rather than retyping it.
                editText.setText(PreferenceManager.getDefaultSharedPreferences(this).getString(Constants.PREF_EMAIL_ADDRESS, ""));
                alert.setView(editText);

                // Only Done saves. The trimmed text is stored even when it is blank, and later
                // shares use it as the EXTRA_EMAIL recipient.
                alert.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = editText.getText().toString().trim();
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                        editor.putString(Constants.PREF_EMAIL_ADDRESS, value);
                        editor.commit();
                    }
                });

                alert.show();
                break;
            case R.id.nav_privacy:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://legal.example/legal"));
                startActivity(browserIntent);
                break;
            case R.id.nav_subscription:
                licenseHelper.trySubscribe(this);
                break;
            case R.id.nav_path:
                // Sends DIRECTORY_SELECT_REQUEST_CODE, so the chooser's result only updates the
                // stored default location.
                Intent chooserIntent = new Intent(this, DirectoryChooserActivity.class);
                final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                        .newDirectoryName(getResources().getString(R.string.app_name))
                        .initialDirectory(PreferenceManager.getDefaultSharedPreferences(this).getString(Constants.PREF_SAVE_LOC, ""))
                        .build();
                chooserIntent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, config);
                this.startActivityForResult(chooserIntent, Constants.DIRECTORY_SELECT_REQUEST_CODE);
                break;
        }

        drawerLayout.closeDrawer(GravityCompat.START);
        // Returning false leaves the tapped item unhighlighted in the drawer.
        return false;
    }

    /**
     * Runs from onCreate and again after every export, so the last-export title always shows the
     * latest stored time. If the package lookup fails, the version header keeps its layout text.
     */
    private void setupNavigationDrawer() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            ((TextView)navigationView.getHeaderView(0).findViewById(R.id.tv_version)).setText("v" + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().findItem(R.id.nav_last_export).setTitle(getString(R.string.last_save) + ": " + PreferenceManager.getDefaultSharedPreferences(this).getString(Constants.PREF_LAST_SAVE, getString(R.string.never)));

    }

    // UI Logic

    private void fetchAndDisplaySMSList() {
        // The spinner is turned on only once permission is held, and the task's callback turns it
        // off again.
        checkReadSMSPermissions(new OnPermissionGranted() {
            @Override
            public void onPermissionGranted() {
                swipeRefreshLayout.setRefreshing(true);
                getSMSToThreadsTask = new GetSMSToThreadsTask(MainActivity.this, new GetSMSToThreadsTask.OnSMSToThreadsReady() {
                    @Override
                    public void onSMSToThreadsReady(List<ContactThread> contactThreads) {
                        swipeRefreshLayout.setRefreshing(false);
                        // A null or empty result is treated like a failure: the list is hidden and
                        // the retry button is shown.
                        if (contactThreads != null && !contactThreads.isEmpty()) {
                            btnRetry.setVisibility(View.GONE);
                            threadContainer.setVisibility(View.VISIBLE);
                            // A new adapter and layout manager are created on every load,
                            // replacing the previous adapter and whatever state it held.
                            adapter = new ContactThreadAdapter(MainActivity.this, licenseHelper, contactThreads);
                            recyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                            recyclerView.setAdapter(adapter);
                        } else {
                            btnRetry.setVisibility(View.VISIBLE);
                            threadContainer.setVisibility(View.GONE);
                        }
                    }
                });
                getSMSToThreadsTask.execute();
            }
        });
    }

    private interface OnPermissionGranted {
        void onPermissionGranted();
    }

    /**
     * Runtime permissions exist only from API 23. Below that, or when both permissions are already
     * held, the callback runs at once on the calling thread. Otherwise it is stored and runs
     * later, and only when both permissions are granted.
     */
    private void checkReadSMSPermissions(OnPermissionGranted onPermissionGranted) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this,  Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                this.onPermissionGranted = onPermissionGranted;
                String[] permissions = new String[] {Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS};
                requestPermissions(permissions, Constants.MULTIPLE_PERMISSION_REQUEST_CODE);
            } else {
                onPermissionGranted.onPermissionGranted();
            }
        } else {
            onPermissionGranted.onPermissionGranted();
        }
    }

    /**
     * Uses WRITE_EXTERNAL_PERMISSION_REQUEST_CODE and, unlike the read check, leaves the list
     * views untouched on denial.
     */
    private void checkWritePermissions(OnPermissionGranted onPermissionGranted) {
        if (Build.VERSION.SDK_INT >= 23) {
            // Follows the same steps as the read check but asks for a single permission under its
            // own request code.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                this.onPermissionGranted = onPermissionGranted;
                String[] permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermissions(permissions, Constants.WRITE_EXTERNAL_PERMISSION_REQUEST_CODE);
            } else {
                onPermissionGranted.onPermissionGranted();
            }
        } else {
            onPermissionGranted.onPermissionGranted();
        }
    }

    /**
     * Called when the user chose file export and also when sharing as text threw. In both cases
     * the text reaches disk only through the chooser's result.
     */
    private void saveTextToFile(final ConvertThreadsToStringTask.Format exportFormat, final String text) {
        checkWritePermissions(new OnPermissionGranted() {
            @Override
            public void onPermissionGranted() {
                // The text and format are parked in fields because the directory chooser answers
                // later through onActivityResult with DIRECTORY_SAVE_REQUEST_CODE. There they are
                // consumed and cleared.
                saveFormat = exportFormat;
                saveText = text;
                Intent chooserIntent = new Intent(MainActivity.this, DirectoryChooserActivity.class);
                final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                        .newDirectoryName(getResources().getString(R.string.app_name))
                        .initialDirectory(PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString(Constants.PREF_SAVE_LOC, ""))
                        .build();
                chooserIntent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, config);
                // Sends DIRECTORY_SAVE_REQUEST_CODE instead of the drawer's code, so the result
                // writes the file and does not change the stored location.
                MainActivity.this.startActivityForResult(chooserIntent, Constants.DIRECTORY_SAVE_REQUEST_CODE);
            }
        });
    }

    private void suggestBuyDialog() {
        // Only the buy button does anything; cancel simply closes the dialog.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder
            .setTitle(R.string.suggest_buy_title)
            .setMessage(R.string.suggest_buy_message)
            .setPositiveButton(R.string.buy_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    licenseHelper.launchPurchaseFlow(MainActivity.this);
                }
            })
            .setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    // UI Event Logic

    @OnClick(R.id.btn_retry)
    public void retry() {
        // Clears the denial flag so later resumes load again, then asks at once; another refusal
        // sets the flag and shows the button again.
        btnRetry.setVisibility(View.GONE);
        readPermissionsDenied = false;
        fetchAndDisplaySMSList();
    }

    @OnClick(R.id.btn_select_all)
    public void selectAll() {
        // Acts on the adapter from the latest load, which is set only when that load returned
        // threads.
        adapter.selectAll();
    }

    @OnClick(R.id.btn_deselect_all)
    public void selectNone() {
        adapter.deselectAll();
    }

    @OnClick(R.id.btn_save)
    public void saveSMSClick() {
        // The selection is read when the user confirms in the dialog, not when the button is
        // pressed, so changes made while the dialog is open are included.
        ExportOptionsDialog exportDialog = new ExportOptionsDialog(this, licenseHelper, new ExportOptionsDialog.OnItemsSelected() {

            @Override
            public void onItemsSelected(final ConvertThreadsToStringTask.Format exportFormat, final boolean exportToFile) {
                // The task receives the format and the selected threads and hands the finished
                // text to onThreadsConverted.
                convertThreadsToStringTask = new ConvertThreadsToStringTask(MainActivity.this, exportFormat, adapter.getSelectedContactThreads(),
                        new ConvertThreadsToStringTask.OnThreadsConverted() {
                    @Override
                    public void onThreadsConverted(String text) {
                        if(!exportToFile)
                        {
                            // Share as plain text
                            try {
                                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString(Constants.PREF_EMAIL_ADDRESS, "")});
                                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
                            } catch (Exception e) { // Text is too long to share; fall back to saving a file.
                                Toast.makeText(MainActivity.this, getResources().getString(R.string.text_too_long), Toast.LENGTH_LONG).show();

                                saveTextToFile(exportFormat, text);
                            }
                        }
                        else
                        {
                            saveTextToFile(exportFormat, text);
                        }
                        // The time is recorded once conversion finishes, before the share or file
                        // write completes or is cancelled. The drawer is then rebuilt so its title
                        // shows that time.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                        editor.putString(Constants.PREF_LAST_SAVE, Tools.getSimpleDateFormat().format(new Date()));
                        editor.commit();
                        setupNavigationDrawer();
                    }
                });
                convertThreadsToStringTask.execute();
            }
        });
        exportDialog.showDialog();
    }
}
