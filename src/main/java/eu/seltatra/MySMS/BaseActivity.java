/*
 * Gives each subclassed activity a LicenseHelper, built in onCreate with the activity passed both
 * as first argument and as OnLicenseHelperConstructed listener, and released in onDestroy;
 * subclasses must implement the billing-availability callback.
 */
package eu.seltatra.MySMS;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import eu.seltatra.MySMS.Helpers.LicenseHelper;

public abstract class BaseActivity extends AppCompatActivity implements LicenseHelper.OnLicenseHelperConstructed {
  protected LicenseHelper licenseHelper;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.licenseHelper = new LicenseHelper(this, this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    this.licenseHelper.onDestroy(this);
  }

  @Override
  public abstract void onLicenseHelperConstructed(boolean billingAvailable);
}
