package dranozo.sdk.ui.onboarding;

import android.view.Gravity;

import androidx.transition.Slide;
import androidx.transition.Transition;

/**
 * Transitions between onboarding scenes.
 */
public class ViewTransitionDefinitions {
    /** Moving forward from one scene to the next: the scenes slide in from the right. */
    public static Transition forward(int fromSceneId, int toSceneId) {
        return new Slide(Gravity.END);
    }
}
