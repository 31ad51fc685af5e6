/*
 * Launches the game activity as a launcher would, with Robolectric's log sent to standard output.
 * For five seconds it then starts every activity the app queued, printing each class name, and
 * lets the clock and main looper run.
 */
package dranozo.sdkunity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's host for a few seconds and prints the log; not part of the test run:
 * mvn -B -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(DranoZoUnityActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).create().start().resume();
        for (int second = 0; second < 5; second++) {
            Intent next;
            // Each pass drains the whole queue, including starts made by activities built in this
            // same loop.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                System.out.println("Host starts " + next.getComponent().getClassName());
                // asSubclass throws if the queued class is not an Activity.
                Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            }
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
