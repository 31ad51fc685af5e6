/*
 * Hosts the Unity game and starts the DranoZo SDK, keeping the Unity player paused or running as
 * DranoZo activities come and go. onCreate installs two static GCActivity callbacks that act on
 * this activity's player; onResume and onPause keep _isActive current for the pause callback.
 */
package dranozo.sdkunity;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import dranozo.sdk.GCException;
import dranozo.sdk.DranoZo;
import dranozo.sdk.ui.GCActivity;
import dranozo.sdk.utilities.Log;

public class DranoZoUnityActivity extends UnityPlayerActivity {

  private static final Log log = new Log("DranoZoUnityActivity");
  private boolean _isActive;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A launcher intent reaching a non-root instance finishes it instead of starting a second
    // game.
    if (!isTaskRoot()) {
      Intent intent = getIntent();
      if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intent.getAction())) {
        log.debug("Main Activity is not the root.  Finishing Main Activity instead of launching.");

        finish();
        return;
      }
    }

    try {
      // Setup failure is only logged, so the activity still runs.
      DranoZo.setup(this, null);
    } catch (GCException ex) {
      log.error("DranoZo init failed with " + ex);
    }

    // Resumes Unity under the same condition onPause uses to keep it running.
    GCActivity.onResumeBackground = () -> {
      if (!DranoZo.tokens.enabled || DranoZo.iconWindow.isExpanded()) {
        mUnityPlayer.resume();
        onWindowFocusChanged(true);
      }
    };

    // Pauses only while this activity is not resumed, so leaving the foreground here does not stop
    // the game.
    GCActivity.onPauseBackground = () -> {
      if (!_isActive) {
        mUnityPlayer.pause();
        onWindowFocusChanged(false);
      }
    };
  }

  @Override protected void onPause() {
    super.onPause();

    // Pausing while a DranoZo activity is in front keeps the game running whenever tokens are
    // disabled or the icon window is expanded; every other case pauses the Unity player.
    if (GCActivity.currentlyActive && (!DranoZo.tokens.enabled || DranoZo.iconWindow.isExpanded())) {
      mUnityPlayer.resume();
    } else {
      mUnityPlayer.pause();
    }
    _isActive = false;
  }

  @Override protected void onResume() {
    super.onResume();
    _isActive = true;
  }
}
