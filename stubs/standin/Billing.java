package standin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play billing, which only a phone with the Play Store has. It answers on the
 * main looper: billing is available, nothing is owned, and every purchase flow ends unpaid. Only a
 * test's own call to markOwned makes a subscription owned.
 */
public class Billing {
    public interface OnSetupFinished {
        void onSetupFinished(boolean available);
    }

    public interface OnPurchaseFinished {
        void onPurchaseFinished(boolean purchased, String developerPayload);
    }

    private static final Map<String, String> ownedPayloads = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    /**
     * For tests only: marks the subscription owned, bought with the given developer payload, or
     * not owned when the payload is null.
     */
    public static void markOwned(String sku, String developerPayload) {
        ownedPayloads.put(sku, developerPayload);
    }

    public void startSetup(final OnSetupFinished listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                listener.onSetupFinished(true);
            }
        });
    }

    /**
     * The developer payload that the owned subscription was bought with, or null when it is not owned.
     */
    public String getOwnedPayload(String sku) {
        return connected ? ownedPayloads.get(sku) : null;
    }

    public void launchPurchaseFlow(Activity activity, String sku, String developerPayload, final OnPurchaseFinished listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(false, null);
            }
        });
    }

    public void dispose() {
        connected = false;
    }
}
