/*
 * Binds MainActivity's layout: the constructor looks up seven views into the activity's fields and
 * attaches debounced click listeners to the retry, select-all, deselect-all and save buttons, each
 * of which calls one activity method. The retry button is both a field and a click target, so it
 * is looked up once and then cast. unbind undoes both halves, nulling the activity's fields and
 * removing the listeners, and may run only once. The four button views are kept here so their
 * listeners can be removed later, even for buttons the activity has no field for.
 */
package eu.seltatra.MySMS;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Fills MainActivity's views and wires its four buttons. Each lookup throws if the layout lacks
 * the id or the view has another type.
 */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses this to tell whether the binding is still
   * live.
   */
  private MainActivity target;

  /**
   * Held only so unbind can detach the listener; the activity's own btnRetry field is nulled
   * separately.
   */
  private View viewBtnRetry;
  /**
   * The select, deselect and save buttons have no activity field, so these references are the only
   * way to reach them at unbind.
   */
  private View viewBtnSelectAll;
  private View viewBtnDeselectAll;
  private View viewBtnSave;

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_threads, "field 'recyclerView'", RecyclerView.class);
    // One lookup serves both the field and the click listener, so the view is fetched untyped and
    // then cast, and the message names both uses if it is missing.
    view = Utils.findRequiredView(source, R.id.btn_retry, "field 'btnRetry' and method 'retry'");
    target.btnRetry = Utils.castView(view, R.id.btn_retry, "field 'btnRetry'", Button.class);
    viewBtnRetry = view;
    // After a click, DebouncingOnClickListener ignores further clicks on any bound view until the
    // main thread runs the re-enable it posts, so a fast double tap calls retry once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.retry();
      }
    });
    target.threadContainer = Utils.findRequiredViewAsType(source, R.id.rl_thread_container, "field 'threadContainer'", RelativeLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
    // Only a listener is bound here, and the message names just the method, since the activity
    // keeps no field for this button.
    view = Utils.findRequiredView(source, R.id.btn_select_all, "method 'selectAll'");
    viewBtnSelectAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_deselect_all, "method 'selectNone'");
    viewBtnDeselectAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectNone();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save, "method 'saveSMSClick'");
    viewBtnSave = view;
    // Save opens the export flow in the activity; debouncing keeps a double tap from starting two
    // exports.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveSMSClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Unbinding twice throws, because the target is cleared on the first call.
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so a second call fails at the check above instead of touching
    // views that are already null.
    this.target = null;

    // After this the activity's view fields are null, so activity code that runs after unbind must
    // not use them.
    target.drawerLayout = null;
    target.toolbar = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.btnRetry = null;
    target.threadContainer = null;
    target.navigationView = null;

    // The anonymous listeners capture the target, so removing them stops the views from keeping
    // the activity reachable.
    viewBtnRetry.setOnClickListener(null);
    viewBtnRetry = null;
    viewBtnSelectAll.setOnClickListener(null);
    viewBtnSelectAll = null;
    viewBtnDeselectAll.setOnClickListener(null);
    viewBtnDeselectAll = null;
    viewBtnSave.setOnClickListener(null);
    viewBtnSave = null;
  }
}
