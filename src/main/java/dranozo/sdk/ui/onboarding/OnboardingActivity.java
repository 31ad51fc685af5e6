/*
 * Runs the first-run screens by starting a HowToPlayController with itself as host and callback,
 * and passes back presses and cleanup to whichever scene controller registered last. Each choice
 * the player makes ends the activity through finishOnboarding, which stores the initialized flag
 * so DranoZo.setup does not open it again. The already-bought choice ends it only when the store
 * restores a purchase.
 */
package dranozo.sdk.ui.onboarding;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import dranozo.sdk.DranoZo;
import dranozo.sdk.GCState;
import dranozo.sdk.R;
import dranozo.sdk.ui.GCActivity;
import dranozo.sdk.ui.onboarding.scenes.HowToPlayController;

/**
 * The first-run onboarding: shows how to play and ends, with the app initialized, once the player
 * has chosen a way to play.
 */
public class OnboardingActivity extends GCActivity implements HowToPlayController.Callback {
    private AbstractSceneController activeSceneController;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gc_onboarding);
        new HowToPlayController(this, this).go();
    }

    public View getRoot() {
        return findViewById(R.id.onboardingRoot);
    }

    public ViewGroup getSceneRoot() {
        return findViewById(R.id.sceneRoot);
    }

    public void registerActiveSceneController(AbstractSceneController controller) {
        activeSceneController = controller;
    }

    public void unregisterActiveSceneController(AbstractSceneController controller) {
        // Only the current controller clears the slot, so a scene that unregisters after its
        // successor has registered does not drop the newer one.
        if (activeSceneController == controller) {
            activeSceneController = null;
        }
    }

    /**
     * Not calling super keeps back from closing the onboarding; with no scene registered, back
     * does nothing.
     */
    @Override public void onBackPressed() {
        if (activeSceneController != null) {
            activeSceneController.onBackPressed();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (activeSceneController != null) {
            activeSceneController.cleanup();
        }
    }

    @Override public void selectedUnlimited() {
        finishOnboarding();
    }

    @Override public void selectedLimited() {
        finishOnboarding();
    }

    @Override public void alreadyBought() {
        // With no earlier purchase in the store, the player stays here to choose again.
        if (DranoZo.getSubscriptions().restorePurchase()) {
            finishOnboarding();
        }
    }

    private void finishOnboarding() {
        // Stored before finish so that the next DranoZo.setup finds the app initialized.
        GCState.setAppInitialized(true);
        finish();
    }
}
