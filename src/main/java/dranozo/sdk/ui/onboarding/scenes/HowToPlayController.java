/*
 * Onboarding scene where the player picks how to play: a limited mode, a paid unlimited
 * subscription, or a game already bought. onEnter finds the three buttons under root, labels them
 * and wires each one to the Callback. The limited and already-bought buttons report on a plain
 * click. The unlimited button reports only after a successful subscription purchase. The button
 * fields stay null until onEnter runs.
 */
package dranozo.sdk.ui.onboarding.scenes;

import android.view.View;
import android.widget.Button;

import dranozo.sdk.GCSubscriptions;
import dranozo.sdk.DranoZo;
import dranozo.sdk.R;
import dranozo.sdk.ui.GCButton;
import dranozo.sdk.ui.onboarding.AbstractSceneController;
import dranozo.sdk.ui.onboarding.OnboardingActivity;

public class HowToPlayController extends AbstractSceneController {

    private Button selectGameAlreadyBought;
    private GCButton selectUnlimited;
    private GCButton selectLimited;

    /**
     * Receives the player's choice; it is stored from the constructor without a null check.
     */
    private Callback callback;

    @Override
    protected int getLayout() {
        return R.layout.gc_onboarding_decide_way_of_play;
    }

    public HowToPlayController(OnboardingActivity onboardingActivity, Callback callback) {
        super(onboardingActivity);
        this.callback = callback;
    }

    @Override
    protected void onEnter() {
        // The buttons must be looked up first, because setButtonTexts and the listener wiring
        // below dereference them.
        selectLimited = root.findViewById(R.id.selectLimited);
        selectUnlimited = root.findViewById(R.id.selectUnlimited);
        selectGameAlreadyBought = root.findViewById(R.id.gameAlreadyBought);

        setButtonTexts();

        selectLimited.setOnClickListener(this::selectLimitedClicked);

        selectGameAlreadyBought.setOnClickListener(this::alreadyBoughtClicked);


        selectUnlimited.startReflections(1000);

        // No click listener is set on this button; the choice arrives only through onSuccess, so a
        // failed or started purchase reports nothing and the player can still pick another option.
        selectUnlimited
                .makeSubscriptionButton(
                        "Unlimited",
                        "Unlimited",
                        onboardingActivity,
                        DranoZo.getSubscriptions(),
                        false,
                        new GCSubscriptions.PurchaseCallback() {
                            @Override
                            public void onSuccess() {
                                callback.selectedUnlimited();
                            }

                            @Override
                            public void onFailure(String sku, String errorCode, String message) {

                            }

                            @Override
                            public void onStart() {

                            }
                        });
    }

    /**
     * Limited is reported immediately, with no purchase step.
     */
    private void selectLimitedClicked(View v) {
        callback.selectedLimited();
    }

    private void alreadyBoughtClicked(View view) {
        callback.alreadyBought();
    }


    @Override
    protected void onExit() {

    }

    /**
     * Runs before makeSubscriptionButton in onEnter, so the unlimited label is set first.
     */
    private void setButtonTexts() {
        selectLimited.setButtonText("Limited", "Includes ads and locked content", false);
        selectUnlimited.setButtonText("Unlimited", "Just pure, uninterrupted fun", false);
    }

    /**
     * Each method reports one choice. selectedUnlimited fires from purchase success; the other two
     * fire from button clicks.
     */
    public interface Callback {
        void selectedUnlimited();

        void selectedLimited();

        void alreadyBought();
    }


}
