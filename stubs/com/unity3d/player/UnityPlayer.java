package com.unity3d.player;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for Unity's player, which is not rebuilt here: a plain green view that only knows
 * whether the game is paused.
 */
public class UnityPlayer extends View {
    private boolean paused;

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(0xFF2E7D32);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }
}
