/*
 * Connects an ExportOptionsDialog to its layout. The constructor finds both radio groups by id in
 * the given view and stores them in the dialog's fields, failing if either is missing or of
 * another type, and unbind clears those fields.
 */
package eu.seltatra.MySMS.Dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.seltatra.MySMS.R;

public class ExportOptionsDialog_ViewBinding implements Unbinder {
  private ExportOptionsDialog target;

  @UiThread
  public ExportOptionsDialog_ViewBinding(ExportOptionsDialog target, View source) {
    this.target = target;

    target.rgFormat = Utils.findRequiredViewAsType(source, R.id.rg_format, "field 'rgFormat'", RadioGroup.class);
    target.rgDestination = Utils.findRequiredViewAsType(source, R.id.rg_destination, "field 'rgDestination'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExportOptionsDialog target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rgFormat = null;
    target.rgDestination = null;
  }
}
