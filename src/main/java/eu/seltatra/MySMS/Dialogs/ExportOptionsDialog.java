/*
 * Shows a dialog where the user picks an export format and a destination, and reports both through
 * OnItemsSelected when Done is pressed. The radio groups are bound from the inflated layout before
 * any listener is set. Unless the license helper's yearly subscription flag is on, choosing JSON
 * or HTML is undone back to plain text and a subscription attempt is started.
 */
package eu.seltatra.MySMS.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.seltatra.MySMS.AsyncTasks.ConvertThreadsToStringTask;
import eu.seltatra.MySMS.AsyncTasks.ConvertThreadsToStringTask.Format;
import eu.seltatra.MySMS.Helpers.LicenseHelper;
import eu.seltatra.MySMS.R;

public class ExportOptionsDialog {
    private Activity thisActivity;
    private OnItemsSelected onItemsSelected;
    private LicenseHelper licenseHelper;

    public interface OnItemsSelected{
        /**
         * format is null if no known format button is checked when Done is pressed;
         * fileDestination is true only for the file option.
         */
        void onItemsSelected(ConvertThreadsToStringTask.Format format, boolean fileDestination);
    }

    @BindView(R.id.rg_format)RadioGroup rgFormat;
    @BindView(R.id.rg_destination)RadioGroup rgDestination;

    public ExportOptionsDialog(Activity activity, LicenseHelper licenseHelper, OnItemsSelected onItemsSelected) {
        this.thisActivity = activity;
        this.licenseHelper = licenseHelper;
        this.onItemsSelected = onItemsSelected;
    }

    public void showDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(thisActivity);
        LayoutInflater inflater = thisActivity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_export_options, null);
        dialogBuilder.setView(dialogView);
        // Must run after inflating and before the listeners below, since it fills rgFormat and
        // rgDestination from this view.
        ButterKnife.bind(this, dialogView);

        rgFormat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if(!licenseHelper.yearlySubscriptionEnabled){
                    switch (checkedId){
                        case R.id.rb_format_json:
                        case R.id.rb_format_html:
                            ((RadioButton)rgFormat.findViewById(R.id.rb_format_plain)).setChecked(true);
                            licenseHelper.trySubscribe(thisActivity);
                        break;
                    }
                }
            }
        });

        dialogBuilder.setPositiveButton(thisActivity.getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Format exportFormat = null;
                boolean exportToFile = false;
                if(onItemsSelected != null) {
                    // Reads the checked ids only at click time, so the value reflects any reset
                    // done by the listener above.
                    switch (rgFormat.getCheckedRadioButtonId()) {
                        case R.id.rb_format_plain:
                            exportFormat = Format.Plain;
                            break;
                        case R.id.rb_format_json:
                            exportFormat = Format.JSON;
                            break;
                        case R.id.rb_format_html:
                            exportFormat = Format.HTML;
                            break;
                    }
                    // Any destination id other than the two known options leaves exportToFile
                    // false.
                    switch (rgDestination.getCheckedRadioButtonId()){
                        case R.id.rb_format_file:
                            exportToFile = true;
                            break;
                        case R.id.rb_format_text:
                            exportToFile = false;
                            break;
                    }
                    onItemsSelected.onItemsSelected(exportFormat, exportToFile);
                }
            }
        });

        AlertDialog d = dialogBuilder.create();
        d.show();
    }
}
