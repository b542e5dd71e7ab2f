/*
 * Tracks whether the yearly subscription is paid for. The constructor starts billing setup, and
 * when billing answers it compares the owned purchase's developer payload with the one stored in
 * default shared preferences, then tells the caller whether billing is available. trySubscribe and
 * launchPurchaseFlow store a fresh random payload before each purchase, so only a purchase from
 * the latest launch can match. This class sets yearlySubscriptionEnabled only inside billing
 * callbacks, so it reads false until setup has answered.
 */
package eu.seltatra.MySMS.Helpers;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.Toast;

import eu.seltatra.MySMS.Constants;
import eu.seltatra.MySMS.R;

import java.util.UUID;

import standin.Billing;

/**
 * Connects to billing and tells whether the yearly subscription is owned: only when billing
 * reports it with the developer payload that this app stored when it launched the purchase.
 */
public class LicenseHelper {
    private static final String SKU_YEARLY_SUBSCRIPTION = "yearly_subscription";

    public interface OnLicenseHelperConstructed {
        void onLicenseHelperConstructed(boolean billingAvailable);
    }

    /**
     * Starts false and is set true only when billing reports a purchase whose payload equals the
     * stored one; nothing in this class sets it back to false.
     */
    public boolean yearlySubscriptionEnabled;
    /**
     * Remembers the setup answer so trySubscribe can show a toast instead of starting a purchase
     * that billing cannot handle.
     */
    private boolean billingAvailable;
    private final Billing billing = new Billing();

    /**
     * Billing answers after the activity's onCreate has returned, so the callback may use its views.
     */
    public LicenseHelper(final Activity activity, final OnLicenseHelperConstructed onLicenseHelperConstructed) {
        billing.startSetup(new Billing.OnSetupFinished() {
            @Override
            public void onSetupFinished(boolean available) {
                billingAvailable = available;
                if (available) {
                    // A null payload means the subscription is not owned, and isOwnPayload turns
                    // that into false.
                    yearlySubscriptionEnabled = isOwnPayload(activity, billing.getOwnedPayload(SKU_YEARLY_SUBSCRIPTION));
                }
                // Runs after the flag is set, so the callback can read yearlySubscriptionEnabled,
                // for example to hide a subscription menu item.
                onLicenseHelperConstructed.onLicenseHelperConstructed(available);
            }
        });
    }

    public void trySubscribe(Activity activity) {
        if (billingAvailable) {
            launchPurchaseFlow(activity);
        } else {
            Toast.makeText(activity, R.string.billing_unavailable, Toast.LENGTH_LONG).show();
        }
    }

    public void launchPurchaseFlow(final Activity activity) {
        // A new random UUID per launch replaces the previous payload, so a purchase made with an
        // older payload no longer counts as own.
        String payload = UUID.randomUUID().toString();
        // commit writes synchronously, so the payload is stored before billing can call back and
        // isOwnPayload reads it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(Constants.PREF_DEV_PAY_LOAD, payload).commit();
        billing.launchPurchaseFlow(activity, SKU_YEARLY_SUBSCRIPTION, payload, new Billing.OnPurchaseFinished() {
            @Override
            public void onPurchaseFinished(boolean purchased, String developerPayload) {
                // Both checks are needed: an unpaid flow ends with purchased false, and a paid one
                // counts only when it carries the payload just stored.
                if (purchased && isOwnPayload(activity, developerPayload)) {
                    yearlySubscriptionEnabled = true;
                }
            }
        });
    }

    public void onDestroy(Activity activity) {
        billing.dispose();
    }

    private static boolean isOwnPayload(Context context, String developerPayload) {
        // Also false when no payload was ever stored, because a non-null payload never equals
        // null.
        return developerPayload != null
                && developerPayload.equals(PreferenceManager.getDefaultSharedPreferences(context).getString(Constants.PREF_DEV_PAY_LOAD, null));
    }
}
