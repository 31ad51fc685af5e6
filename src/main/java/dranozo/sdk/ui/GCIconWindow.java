/*
 * Adds a text view over the game's content, pinned to the top right. It keeps the countdown and
 * the token count as ready-made strings and rebuilds its text through show() whenever one of them
 * changes or a tap toggles expansion. While collapsed, only the countdown is shown.
 */
package dranozo.sdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import dranozo.sdk.GCConfig;
import dranozo.sdk.GCState;

/**
 * The icon window over the game's activity, at the top right: the play time left, and the token
 * count while expanded. A tap expands or collapses it.
 */
public class GCIconWindow extends TextView {
    private boolean expanded;
    private String countdown = "";
    private String tokenCount = "";

    public GCIconWindow(Activity activity) {
        super(activity);
        setBackgroundColor(0xCC000000);
        setTextColor(Color.WHITE);
        setPadding(24, 12, 24, 12);
        setOnClickListener(v -> {
            expanded = !expanded;
            // Re-reads the stored count, so the text is current the moment the window expands.
            showTokenCount(GCState.getTokenCount());
        });
        activity.addContentView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isShowingTokenCount() {
        return expanded;
    }

    public void showTokenCount(int count) {
        // Singular only for exactly one: 1 gives "1 token", while 0 and 3 give "0 tokens" and "3
        // tokens".
        tokenCount = count + (count == 1 ? " token" : " tokens");
        show();
    }

    public void setTimerCountdown(int seconds, GCConfig.GatesConfig.Position position) {
        // Minutes, then seconds padded to two digits: 97 becomes 1:37 and 600 becomes 10:00.
        countdown = String.format("%d:%02d", seconds / 60, seconds % 60);
        show();
    }

    private void show() {
        setText(expanded ? countdown + "\n" + tokenCount : countdown);
    }
}
