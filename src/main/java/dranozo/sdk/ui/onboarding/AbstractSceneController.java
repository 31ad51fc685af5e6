/*
 * Wraps one layout as an androidx Scene in the onboarding activity's scene root. The scene's enter
 * action registers this controller with the activity and calls onEnter, and its exit action
 * unregisters it and calls onExit. go() shows the scene with a fade when no earlier scene id is
 * recorded, and otherwise with a forward transition from that id. The static fromSceneId is shared
 * by every controller, so whichever scene was entered or shown last sets where the next transition
 * starts.
 */
package dranozo.sdk.ui.onboarding;

import android.content.res.Resources;
import android.view.View;

import androidx.transition.Fade;
import androidx.transition.Scene;
import androidx.transition.TransitionManager;

import dranozo.sdk.utilities.SoftInputLayoutAdjuster;

public abstract class AbstractSceneController {

    /**
     * Shared by all instances; 0 means no scene has been shown yet, which selects the plain fade
     * in go().
     */
    private static int fromSceneId;

    protected OnboardingActivity onboardingActivity;
    private final Scene scene;
    protected View root;
    private final int sceneId;
    protected SoftInputLayoutAdjuster softInputLayoutAdjuster;

    public AbstractSceneController(OnboardingActivity onboardingActivity) {

        this.onboardingActivity = onboardingActivity;
        this.root = onboardingActivity.getRoot();

        // Called from the constructor, so a subclass's getLayout runs before that subclass's own
        // fields are initialized.
        sceneId = getLayout();
        scene = Scene.getSceneForLayout(onboardingActivity.getSceneRoot(), sceneId, root.getContext());
        scene.setEnterAction(() -> enterScene(sceneId, onboardingActivity));
        scene.setExitAction(() -> exitScene(onboardingActivity));

    }

    private void enterScene(int sceneResId, OnboardingActivity onboardingActivity) {
        fromSceneId = sceneResId;
        onboardingActivity.registerActiveSceneController(this);
        onEnter();
    }

    /**
     * Runs onExit without unregistering from the activity, unlike the scene's exit action.
     */
    public void cleanup() {
        onExit();
    }

    protected Resources getResources() {
        return scene.getSceneRoot().getResources();
    }

    protected void go() {
        // For example, the first go() fades in, and going from layout A to layout B uses
        // forward(A, B).
        if (fromSceneId == 0) {
            TransitionManager.go(scene, new Fade());
        } else {
            TransitionManager.go(scene, ViewTransitionDefinitions.forward(fromSceneId, sceneId));
        }
        // Also set here, not only on enter, so the next go() starts its transition from this
        // scene.
        fromSceneId = sceneId;
    }

    private void exitScene(OnboardingActivity onboardingActivity) {
        onboardingActivity.unregisterActiveSceneController(this);
        onExit();
    }

    /** The scene's layout, inflated into the activity's scene root; its id is the scene's id. */
    protected abstract int getLayout();

    protected abstract void onEnter();

    protected abstract void onExit();

    protected void onBackPressed() {
    }
}
