/*
 * Checks how the game activity ties into the SDK. Start registers the game, enables tokens and
 * adds the icon window to the content view, while a second launcher copy that is not the task root
 * closes itself. The player pauses and resumes with the game and the SDK screens, differently when
 * the icon window is collapsed or expanded.
 */
package dranozo.sdkunity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import dranozo.sdk.DranoZo;
import dranozo.sdk.GameHost;
import dranozo.sdk.ui.onboarding.OnboardingActivity;

@RunWith(RobolectricTestRunner.class)
public class DranoZoUnityActivityTest {
    @After
    public void stop() {
        GameHost.stop();
    }

    private static UnityPlayer player(DranoZoUnityActivity activity) {
        // The player is the first child of the content view, where the player activity puts it.
        return (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void startSetsUpTheSdkAndALauncherCopyThatIsNotTheTaskRootFinishes() {
        GameHost.prepare(false, 0, 0, "");
        DranoZoUnityActivity game = GameHost.start().get();
        assertSame(game, DranoZo.getActivity());
        assertTrue(DranoZo.tokens.enabled && DranoZo.isActive());
        assertSame(DranoZo.iconWindow.getParent(), game.findViewById(android.R.id.content));
        // GCState was prepared as not initialized, so start must have queued the onboarding.
        GameHost.startNext(OnboardingActivity.class);

        ActivityController<DranoZoUnityActivity> copy = Robolectric.buildActivity(DranoZoUnityActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // This is set before create, because the copy is already finishing once create returns.
        shadowOf(copy.get()).setIsTaskRoot(false);
        copy.create();
        assertTrue(copy.get().isFinishing());
        assertSame(game, DranoZo.getActivity());
    }

    @Test
    public void unityPlayerPausesAndResumesWithTheGameAndTheSdkScreens() {
        GameHost.prepare(false, 0, 100, "");
        ActivityController<DranoZoUnityActivity> game = GameHost.start();
        UnityPlayer player = player(game.get());
        assertFalse(player.isPaused());

        // collapsed, the game pauses behind a DranoZo screen and until it is in front again
        game.pause();
        ActivityController<OnboardingActivity> screen = GameHost.startNext(OnboardingActivity.class);
        assertTrue(player.isPaused());
        screen.pause();
        assertTrue(player.isPaused());
        // While collapsed, only the game's own resume brings the player back.
        game.resume();
        assertFalse(player.isPaused());

        // expanded, the game runs on behind a DranoZo screen
        DranoZo.iconWindow.performClick();
        game.pause();
        assertTrue(player.isPaused());
        screen.resume();
        assertFalse(player.isPaused());
        // With the screen resumed, the game leaving the front no longer pauses the player.
        game.resume().pause();
        assertFalse(player.isPaused());
        // the screen goes while the game is not in front: the game pauses
        screen.pause();
        assertTrue(player.isPaused());
    }
}
