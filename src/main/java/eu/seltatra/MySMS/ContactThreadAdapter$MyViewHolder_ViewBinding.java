/*
 * Wires the five views of a contact thread row into a ContactThreadAdapter.MyViewHolder by
 * resource id and clears them again on unbind. It is created through ButterKnife.bind in the
 * holder's constructor, once per holder. unbind works only once: the target is nulled first, so a
 * second call throws.
 */
package eu.seltatra.MySMS;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ContactThreadAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private ContactThreadAdapter.MyViewHolder target;

  @UiThread
  public ContactThreadAdapter$MyViewHolder_ViewBinding(ContactThreadAdapter.MyViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the row layout or the view is not of the given
    // class; the quoted field name goes into that error message.
    target.cbCheckBox = Utils.findRequiredViewAsType(source, R.id.cb_check_box, "field 'cbCheckBox'", CheckBox.class);
    target.tvNameInfo = Utils.findRequiredViewAsType(source, R.id.tv_name_info, "field 'tvNameInfo'", TextView.class);
    target.tvMsgCount = Utils.findRequiredViewAsType(source, R.id.tv_msg_count, "field 'tvMsgCount'", TextView.class);
    target.tvLastMsgTime = Utils.findRequiredViewAsType(source, R.id.tv_last_msg_time, "field 'tvLastMsgTime'", TextView.class);
    target.tvLastMsg = Utils.findRequiredViewAsType(source, R.id.tv_last_msg, "field 'tvLastMsg'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactThreadAdapter.MyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbCheckBox = null;
    target.tvNameInfo = null;
    target.tvMsgCount = null;
    target.tvLastMsgTime = null;
    target.tvLastMsg = null;
  }
}
