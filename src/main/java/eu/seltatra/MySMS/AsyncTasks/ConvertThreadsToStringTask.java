/*
 * Builds one export string from a list of contact threads on a background thread, in plain text,
 * JSON or HTML as chosen by the Format passed in. onPreExecute shows a non-cancelable horizontal
 * progress dialog. doInBackground walks the threads and reports each one's list index, and
 * onProgressUpdate turns that index into a percentage. onPostExecute closes the dialog and hands
 * the finished string to the OnThreadsConverted callback on the UI thread. The thread list is read
 * in the background and again for progress, so it should not change while the task runs.
 */
package eu.seltatra.MySMS.AsyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;

import eu.seltatra.MySMS.Helpers.Tools;
import eu.seltatra.MySMS.Models.ContactThread;
import eu.seltatra.MySMS.Models.Message;
import eu.seltatra.MySMS.R;

import java.util.Calendar;
import java.util.List;

public class ConvertThreadsToStringTask extends AsyncTask<Void, Integer, String>{
    private Context context;
    private OnThreadsConverted onThreadsConverted;
    private Format format;
    private ProgressDialog dialog;
    private List<ContactThread> threads;

    /**
     * Selects the branch in doInBackground; each constant produces a different whole document from
     * the same thread list.
     */
    public enum Format{
        Plain,
        JSON,
        HTML
    }

    public ConvertThreadsToStringTask(Context context, Format format, List<ContactThread> threads, OnThreadsConverted onThreadsConverted) {
        this.context = context;
        this.format = format;
        this.threads = threads;
        this.onThreadsConverted = onThreadsConverted;
    }

    @Override
    protected void onPreExecute( ) {
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getResources().getText(R.string.loading));
        dialog.setIndeterminate(false);
        dialog.setMax(100);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        // Stays null only if no case matches, which cannot happen for a non-null format because
        // all three constants have a case.
        String ans = null;
        switch (format){
            case Plain:
                // Plain output is each thread's own text form followed by a newline, in list
                // order.
                ans = "";
                for (ContactThread ct: threads) {
                    ans += ct.toTextString() + "\n";
                    // Progress is the thread's index, not a count: with 4 threads the dialog reads
                    // 0, 25, 50 and 75 percent as each one finishes.
                    publishProgress(threads.indexOf(ct));
                }
                break;
            case JSON:
                for (ContactThread ct:threads) {
                    // Called on every thread before the single Gson pass below, so any state it
                    // sets on the threads is in place when the list is serialized.
                    ct.generateJsonMessages();
                    publishProgress(threads.indexOf(ct));
                }
                Gson gson = new Gson();
                ans = gson.toJson(threads);
                break;
            case HTML:
                StringBuilder htmlBuilder = new StringBuilder();
                htmlBuilder.append("<html><head>");
                htmlBuilder.append("<title>Save My SMS</title>");
                htmlBuilder.append("<style>" +
                        "table {" +
                        "font-family: arial, sans-serif;" +
                        " border-collapse: collapse;" +
                        " width: 100%;" +
                        "}" +
                        "td, th {" +
                        "border: 1px solid #dddddd;" +
                        "text-align: left;" +
                        "padding: 8px;" +
                        "}" +
                        "tr:nth-child(even) {" +
                        "background-color: #dddddd;" +
                        "}</style>");
                htmlBuilder.append("<script src=\"https://ajax.googleapis.com/ajax/libs/jquery/3.2.1/jquery.min.js\"></script>");
                htmlBuilder.append("</head><body>");
                htmlBuilder.append("<h2>" +
                        "<a target=\"_blank\" href=\"https://play.google.com/store/apps/details?id=eu.seltatra.MySMS\">SaveMySMS</a> " +
                        Tools.getSimpleDateFormat().format(Calendar.getInstance().getTime()) + "</h2>");
                // Each thread becomes its own table whose header row holds contact name, number
                // and message count, and whose body lists one row per message.
                for (ContactThread ct:threads) {
                    htmlBuilder.append("<table>");
                    htmlBuilder.append("<thead style=\"background: whitesmoke;\"><tr>");
                    // contact and message texts are escaped so they cannot inject markup or scripts
                    htmlBuilder.append("<th>" + TextUtils.htmlEncode(String.valueOf(ct.getUser())) + "</th>");
                    htmlBuilder.append("<th>" + TextUtils.htmlEncode(String.valueOf(ct.getNumber())) + "</th>");
                    htmlBuilder.append("<th>" + ct.getMessages().size() + "</th>");
                    htmlBuilder.append("</tr></thead>");
                    htmlBuilder.append("<tbody>");
                    for (Message m: ct.getMessages()) {
                        htmlBuilder.append("<tr>");
                        htmlBuilder.append("<td>" + m.getFormattedTimeStamp() + "</td>");
                        htmlBuilder.append("<td>" + TextUtils.htmlEncode(String.valueOf(m.getMessageFrom())) + "</td>");
                        htmlBuilder.append("<td>" + TextUtils.htmlEncode(String.valueOf(m.getMessage())) + "</td>");
                        htmlBuilder.append("</tr>");
                    }
                    htmlBuilder.append("</tbody>");
                    htmlBuilder.append("</table></br>");
                    publishProgress(threads.indexOf(ct));
                }
                // jQuery, loaded in the head, makes a click on any header cell show or hide that
                // table's body. The each loop toggles every body once per header cell, and with
                // three cells per table that odd count leaves all bodies hidden when the page
                // opens.
                htmlBuilder.append("<script>" +
                        "$(\"thead\").find(\"th\").on(\"click\", function() {" +
                        "$(this).closest(\"table\").find(\"tbody\").toggle();" +
                        "});" +
                        "$(\"thead\").find(\"th\").each(function( index ) {" +
                        "$(this).closest(\"table\").find(\"tbody\").toggle();" +
                        "});" +
                        "</script>");
                htmlBuilder.append("</body></html>");
                ans = htmlBuilder.toString();
                break;
        }
        return ans;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Scales the index to the dialog's range of 0 to 100. The float division keeps fractions,
        // so index 1 of 3 gives 33.3, which is truncated to 33.
        dialog.setProgress((int) (((float)progress[0] / threads.size()) * 100));
    }

    @Override
    protected void onPostExecute(String text) {
        // The dialog is dismissed before the callback, so the receiver runs with no progress
        // dialog still showing.
        dialog.dismiss();
        this.onThreadsConverted.onThreadsConverted(text);
    }

    /**
     * Receives the converted string on the UI thread once conversion ends.
     */
    public interface OnThreadsConverted{
        void onThreadsConverted(String text);
    }
}
