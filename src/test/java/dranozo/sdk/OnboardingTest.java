/*
 * Walks a fresh install through the onboarding screen that the game's start opens, checking which
 * choices close it and what each records in GCState. The first test keeps the billing service the
 * SDK set up and expects both paid choices to leave the screen open until Limited is picked. The
 * second swaps in a service that reports every purchase paid and the sku "game" owned.
 */
package dranozo.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.google.android.play.billing.PlayBillingService;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import dranozo.sdk.ui.onboarding.OnboardingActivity;
import dranozo.sdk.ui.popups.PopupActivity;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    @After
    public void stop() {
        // This runs even after a failed assert, so a failing test still leaves no timer behind.
        GameHost.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newInstallChoosesLimitedAfterUnpaidUnlimitedAndNoEarlierPurchase() throws Exception {
        // Not initialized, no tokens, 100 seconds left and an empty token state: here start must
        // open the onboarding.
        GameHost.prepare(false, 0, 100, "");
        GameHost.start();
        ActivityController<OnboardingActivity> controller = GameHost.startNext(OnboardingActivity.class);
        OnboardingActivity onboarding = controller.get();
        assertEquals("Limited\nIncludes ads and locked content", text(onboarding, R.id.selectLimited));
        assertEquals("Unlimited\nJust pure, uninterrupted fun", text(onboarding, R.id.selectUnlimited));
        assertEquals("I already bought this game", text(onboarding, R.id.gameAlreadyBought));
        onboarding.findViewById(R.id.selectUnlimited).performClick();
        onboarding.findViewById(R.id.gameAlreadyBought).performClick();
        assertFalse(onboarding.isFinishing());
        // Neither paid choice may record membership, a legacy upgrade or initialization.
        assertFalse(GCState.isFullMember() || GCState.isLegacyUpgrade() || GCState.getAppInitialized());

        onboarding.findViewById(R.id.selectLimited).performClick();
        assertTrue(onboarding.isFinishing() && GCState.getAppInitialized());
        controller.pause().stop().destroy();
        DranoZo.iconWindow.performClick();
        // One tick after the icon click must queue the popup, which startNext then asserts.
        GameHost.tick(1);
        GameHost.startNext(PopupActivity.class);
        GameHost.stop();
        // GCState is not prepared again, so it still holds initialized from the Limited choice,
        // and this start must open nothing.
        GameHost.start();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void paidUnlimitedOrAnEarlierPurchaseEndsTheOnboarding() {
        GameHost.prepare(false, 0, 100, "");
        GameHost.start();
        // The service is replaced after start but before the onboarding is built, so the screen's
        // clicks reach it.
        DranoZo.subscriptions = new GCSubscriptions(new PlayBillingService() {
            @Override public String purchase(Activity activity, String sku) { return PAID; }
            @Override public List<String> owned() { return List.of("game"); }
        });
        OnboardingActivity onboarding = GameHost.startNext(OnboardingActivity.class).get();
        onboarding.findViewById(R.id.gameAlreadyBought).performClick();
        assertTrue(onboarding.isFinishing() && GCState.isLegacyUpgrade() && GCState.getAppInitialized());
        // This screen is built without an intent, as a second visit, to try the Unlimited path on
        // its own.
        onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        onboarding.findViewById(R.id.selectUnlimited).performClick();
        assertTrue(onboarding.isFinishing() && GCState.isFullMember());
    }
}
