/*
 * Wraps one Google Analytics tracker, built from the bundled global tracker config, and sends
 * event, purchase and screen-view hits through it. The constructor enables exception reporting,
 * tags the current user id and then records a "Launch Game" screen. The tracker and the last
 * reported screen name are per-instance state shared by all the methods.
 */
package dranozo.sdk.integrations;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import dranozo.sdk.GCState;
import dranozo.sdk.R;
import dranozo.sdk.utilities.Log;

public class GCGoogleAnalytics {

    private static final Log log = new Log("GCGoogleAnalytics");

    private final Tracker tracker;
    private final GoogleAnalytics googleAnalytics;

    public GCGoogleAnalytics(Context context) {
        log.info("Creating instance");

        googleAnalytics = GoogleAnalytics.getInstance(context);

        tracker = googleAnalytics.newTracker(R.xml.global_tracker);
        tracker.enableExceptionReporting(true);

        // The user id is set before the first screen view, so the "Launch Game" hit already
        // carries it; an empty id skips tagging.
        trackUser(GCState.getUserID());
        trackScreen("Launch Game");

        log.info("Created instance");
    }

    public void logEvent(String category, String action, String value) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(value)
                .build());
    }

    /**
     * Sends one purchase event: a product named after internalCurrency and priced at amount, with
     * currency placed in the "&cu" currency-code field; internalCurrency is also reused as the
     * transaction id.
     */
    public void logRevenue(double amount, String currency, String internalCurrency) {
        Product product = new Product();
        product.setName(internalCurrency);
        product.setPrice(amount);

        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE);
        productAction.setTransactionId(internalCurrency);

        tracker.send(new HitBuilders.EventBuilder()
                .addProduct(product)
                .setProductAction(productAction).set("&cu", currency).setCategory("payment").setAction("purchased").build());
    }

    private String lastScreen;

    /**
     * Only consecutive repeats are dropped: "Menu", "Menu" sends one hit, while "Menu", "Shop",
     * "Menu" sends three. A null name throws NullPointerException.
     */
    public void trackScreen(String screenName) {
        if (screenName.equals(lastScreen))
            return;

        lastScreen = screenName;
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * "&uid" set on the tracker applies to every later hit, and a screen view goes out at once
     * under whatever screen name is current; a null uid throws.
     */
    public void trackUser(String uid) {
        if (uid.equals(""))
            return;

        tracker.set("&uid", uid);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
