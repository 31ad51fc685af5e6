/*
 * Keeps the SDK's shared objects in static fields, filled in once by setup, which must run before
 * any other method here. setup opens the player state first, then reads experiments and opens the
 * event log, counts resumed activities through lifecycle callbacks, and creates the icon window,
 * subscriptions and tokens. The accessors return these fields, and isActive combines the stored
 * activity with the resumed count.
 */
package dranozo.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.google.android.play.billing.PlayBillingService;

import dranozo.sdk.eventlog.GCEventLog;
import dranozo.sdk.ui.GCActivity;
import dranozo.sdk.ui.GCIconWindow;
import dranozo.sdk.ui.onboarding.OnboardingActivity;
import dranozo.sdk.utilities.Log;

/**
 * The SDK's entry point, set up by the game's activity.
 */
public class DranoZo {
    private static final Log log = new Log("DranoZo");

    public static GCTokens tokens;
    public static GCIconWindow iconWindow;

    private static Activity activity;
    private static GCEventLog eventLog;
    static GCSubscriptions subscriptions;
    /**
     * Resumed minus paused activities across the whole application, kept by the callbacks
     * registered in setup; above zero means some activity of the app is in front.
     */
    private static int resumedActivities;

    public static void setup(Activity activity, GCConfig config) throws GCException {
        log.info("Setting up DranoZo SDK build " + SdkConstants.buildNumber);
        DranoZo.activity = activity;
        // Runs first and outside the try, so the preferences are ready for the onboarding check at
        // the end; a failure here is not wrapped in GCException.
        GCState.init(activity);
        try {
            GCExperiments.load(activity);
            eventLog = new GCEventLog(activity);
        } catch (Exception e) {
            // A failure reading experiments or opening the event database reaches the caller as
            // one checked GCException, and the fields set after this point stay unset.
            throw new GCException("DranoZo setup failed", e);
        }
        resumedActivities = 0;
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity resumed) { resumedActivities++; }
            @Override public void onActivityPaused(Activity paused) { resumedActivities--; }
            @Override public void onActivityCreated(Activity created, Bundle state) { }
            @Override public void onActivityStarted(Activity started) { }
            @Override public void onActivityStopped(Activity stopped) { }
            @Override public void onActivitySaveInstanceState(Activity saved, Bundle state) { }
            @Override public void onActivityDestroyed(Activity destroyed) { }
        });
        iconWindow = new GCIconWindow(activity);
        subscriptions = new GCSubscriptions(new PlayBillingService());
        tokens = new GCTokens();
        // Only a first run, before OnboardingActivity has stored the initialized flag, opens the
        // onboarding; later setups go straight to the game.
        if (!GCState.getAppInitialized()) {
            log.info("Starting the onboarding");
            activity.startActivity(new Intent(activity, OnboardingActivity.class));
        }
    }

    public static Activity getActivity() {
        return activity;
    }

    /** Set up, with one of the app's activities (the game or a DranoZo screen) in front. */
    public static boolean isActive() {
        return activity != null && resumedActivities > 0;
    }

    /** A DranoZo screen is in front. */
    public static boolean hasUiVisible() {
        return GCActivity.currentlyActive;
    }

    /** A debuggable app has short recharge windows and tokens, so they can be tried. */
    public static boolean isCheatMode() {
        // Reads the flags of the stored activity, so it needs setup to have run; the test shows a
        // debuggable app getting 30 seconds per token.
        return (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static GCEventLog events() {
        return eventLog;
    }

    public static GCSubscriptions getSubscriptions() {
        return subscriptions;
    }

    /**
     * The test shows showGate answering true at once for a full member or while play time is left,
     * and otherwise only once the popup closes.
     */
    public interface GateCompletionCallback {
        void onCompleted(boolean passed);
    }
}
