package dranozo.sdk.ui;

import android.app.Activity;

/**
 * Base of the SDK's own screens. currentlyActive is true while one of them is resumed; the game
 * sets onResumeBackground and onPauseBackground to follow them.
 */
public class GCActivity extends Activity {
    public static boolean currentlyActive;
    public static Runnable onResumeBackground;
    public static Runnable onPauseBackground;

    @Override protected void onResume() {
        super.onResume();
        currentlyActive = true;
        if (onResumeBackground != null) {
            onResumeBackground.run();
        }
    }

    @Override protected void onPause() {
        super.onPause();
        currentlyActive = false;
        if (onPauseBackground != null) {
            onPauseBackground.run();
        }
    }
}
