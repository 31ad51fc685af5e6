package com.google.android.play.billing;

import android.app.Activity;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play's billing service, which is not rebuilt here: every purchase is
 * answered unpaid, and the account owns nothing.
 */
public class PlayBillingService {
    public static final String PAID = "PAID";

    /** Asks the store to sell sku; answers PAID or why it was not paid. */
    public String purchase(Activity activity, String sku) {
        return "NOT_PAID";
    }

    /** The skus that the account bought earlier. */
    public List<String> owned() {
        return Collections.emptyList();
    }
}
