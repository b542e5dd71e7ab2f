/*
 * Shows one row per ContactThread in a RecyclerView: the name or number, the message count, the
 * time and shortened text of the first message, and a checkbox that tracks selection. Selection
 * starts with every thread, can be reset by selectAll or deselectAll, and is read back through
 * getSelectedContactThreads. A checkbox change is kept only while the LicenseHelper's
 * yearlySubscriptionEnabled flag is set; otherwise it is reverted and a subscription is offered
 * through the activity.
 */
package eu.seltatra.MySMS;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.seltatra.MySMS.Helpers.LicenseHelper;
import eu.seltatra.MySMS.Models.ContactThread;
import eu.seltatra.MySMS.Models.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ContactThreadAdapter extends RecyclerView.Adapter<ContactThreadAdapter.MyViewHolder> {

  private Activity activity;
  private LicenseHelper licenseHelper;
  private List<ContactThread> contactThreads;
  /**
   * Holds the checked threads, matched with contains and remove, so selection depends on
   * ContactThread's equals.
   */
  private List<ContactThread> selectedContactThreads;

  public ContactThreadAdapter(Activity activity, LicenseHelper licenseHelper, List<ContactThread> contactThreads) {
    this.activity = activity;
    this.licenseHelper = licenseHelper;
    this.contactThreads = contactThreads;
    // copy, so deselecting does not remove threads from the shown list
    this.selectedContactThreads = new ArrayList<>(contactThreads);
  }

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.view_contact_thread_item, parent, false);

    return new MyViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(final MyViewHolder holder, int position) {
    final ContactThread contactThread = contactThreads.get(position);

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        holder.cbCheckBox.toggle();
      }
    });

    // Drops the listener left from this holder's previous binding, so setting the checked state
    // below cannot add or remove the earlier row's thread.
    holder.cbCheckBox.setOnCheckedChangeListener(null);
    if (selectedContactThreads.contains(contactThread)) {
      holder.cbCheckBox.setChecked(true);
    } else {
      holder.cbCheckBox.setChecked(false);
    }

    holder.cbCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Without the subscription, the toggle is undone and a purchase is offered, so the
        // selection list does not change.
        if (!licenseHelper.yearlySubscriptionEnabled) {
          buttonView.setChecked(!isChecked);
          licenseHelper.trySubscribe(activity);

        } else if  (isChecked) {
          selectedContactThreads.add(contactThread);

        } else {
          selectedContactThreads.remove(contactThread);
        }
      }
    });

    // With no user name stored, the number is shown in parentheses after a space, e.g. " (12345)".
    holder.tvNameInfo.setText(contactThread.getUser() != null ? contactThread.getUser() : " (" + contactThread.getNumber() + ")");
    holder.tvMsgCount.setText("" + contactThread.getMessages().size());
    // Element 0 is the message summarised here, so every thread needs at least one message or get
    // throws; the pattern puts the date and the time on separate lines.
    holder.tvLastMsgTime.setText(new SimpleDateFormat("d-MMM-yy'\n'HH:mm").format(contactThread.getMessages().get(0).getTimeStamp()));

    String lastMsg = contactThread.getMessages().get(0).getMessage();
    int letterLimit = 70;
    // E.g. a 100-character text becomes its first 70 characters plus "...", 73 characters in all.
    if (lastMsg.length() > letterLimit) {
      lastMsg = lastMsg.substring(0, letterLimit) + "...";
    }

    holder.tvLastMsg.setText(lastMsg);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemCount() {
    return contactThreads.size();
  }

  public List<ContactThread> getSelectedContactThreads() { return selectedContactThreads; }

  public void selectAll() {
    // Both reset methods replace the list rather than clear it, so a list obtained earlier from
    // getSelectedContactThreads stops following later changes.
    this.selectedContactThreads = new ArrayList<>(this.contactThreads);
    notifyDataSetChanged();
  }

  public void deselectAll() {
    this.selectedContactThreads = new ArrayList<>();
    notifyDataSetChanged();
  }

  public class MyViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.cb_check_box) CheckBox cbCheckBox;
    @BindView(R.id.tv_name_info) TextView tvNameInfo;
    @BindView(R.id.tv_msg_count) TextView tvMsgCount;
    @BindView(R.id.tv_last_msg_time) TextView tvLastMsgTime;
    @BindView(R.id.tv_last_msg) TextView tvLastMsg;

    public MyViewHolder(View view) {
      super(view);
      ButterKnife.bind(this, itemView);
    }
  }
}
