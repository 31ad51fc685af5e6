/*
 * Checks that a scene controller is told when it enters and leaves, and gets back presses only
 * while it is the activity's current scene. The two subclasses differ only in layout id, so the
 * shared list shows which one each call came from.
 */
package dranozo.sdk.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import dranozo.sdk.R;

@RunWith(RobolectricTestRunner.class)
public class AbstractSceneControllerTest {
    /**
     * The list is static so the nested controllers can write to it. It is never cleared, so its
     * exact contents hold only while this one test appends to it.
     */
    private static final List<String> calls = new ArrayList<>();

    static class First extends AbstractSceneController {
        First(OnboardingActivity activity) { super(activity); }
        @Override protected int getLayout() { return R.layout.gc_popup_token_empty; }
        @Override protected void onEnter() { calls.add("enter " + getLayout()); }
        @Override protected void onExit() { calls.add("exit " + getLayout()); }
        @Override protected void onBackPressed() { calls.add("back " + getLayout()); }
    }

    static class Second extends First {
        Second(OnboardingActivity activity) { super(activity); }
        @Override protected int getLayout() { return R.layout.gc_popup_token_required; }
    }

    @Test
    public void enteringRegistersWithTheActivityAndExitingUnregisters() {
        ActivityController<OnboardingActivity> controller = Robolectric.buildActivity(OnboardingActivity.class).setup();
        new First(controller.get()).go();
        // This runs anything go queued on the main looper before the back press.
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().onBackPressed();
        new Second(controller.get()).go();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        int first = R.layout.gc_popup_token_empty;
        int second = R.layout.gc_popup_token_required;
        // "back first" appears once because First stops getting back presses once Second enters.
        // "exit first" comes from Second's go, and "exit second" comes from destroying the
        // activity.
        assertEquals(List.of("enter " + first, "back " + first, "exit " + first,
                "enter " + second, "back " + second, "exit " + second), calls);
    }
}
