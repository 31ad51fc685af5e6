package dranozo.sdk;

import android.app.Activity;

import com.google.android.play.billing.PlayBillingService;

/**
 * Purchases and restores through the store. A paid subscription makes the player a full member;
 * an earlier purchase of the game makes the player a legacy upgrade.
 */
public class GCSubscriptions {
    private final PlayBillingService store;

    GCSubscriptions(PlayBillingService store) {
        this.store = store;
    }

    public void purchase(Activity activity, String sku, PurchaseCallback callback) {
        callback.onStart();
        String answer = store.purchase(activity, sku);
        if (PlayBillingService.PAID.equals(answer)) {
            GCState.setFullMember(true);
            callback.onSuccess();
        } else {
            callback.onFailure(sku, answer, "The purchase of " + sku + " was not paid");
        }
    }

    /** True, and the player a legacy upgrade, when the store holds an earlier purchase. */
    public boolean restorePurchase() {
        if (store.owned().isEmpty()) {
            return false;
        }
        GCState.setLegacyUpgrade(true);
        return true;
    }

    public interface PurchaseCallback {
        void onStart();

        void onSuccess();

        void onFailure(String sku, String errorCode, String message);
    }
}
