/*
 * Shows the out-of-tokens message and ends through close(), so onDismissed runs once whether the
 * button or outside code closes it.
 */
package dranozo.sdk.ui.popups.scenes;

import android.view.View;
import android.widget.TextView;

import dranozo.sdk.DranoZo;
import dranozo.sdk.R;
import dranozo.sdk.ui.popups.PopupActivity;

/**
 * Says that no tokens are left; its button, or close(), closes it and runs onDismissed once.
 */
public class TokenEmptyController extends PopupActivity.Controller {
    private final Runnable onDismissed;

    public TokenEmptyController(Runnable onDismissed) {
        this.onDismissed = onDismissed;
    }

    @Override protected View createView(PopupActivity activity) {
        // The message gets whole minutes to the next recharge, truncated: 150 seconds shows as 2.
        View view = activity.getLayoutInflater().inflate(R.layout.gc_popup_token_empty, null);
        ((TextView) view.findViewById(R.id.message)).setText(
                activity.getString(R.string.gc_tokens_empty, DranoZo.tokens.getSecondsToNextRecharge() / 60));
        view.findViewById(R.id.ok).setOnClickListener(v -> close());
        return view;
    }

    /**
     * Public so the popup can be ended from outside; if that happens before it appears,
     * PopupActivity finishes it on creation.
     */
    public void close() {
        if (end()) {
            onDismissed.run();
        }
    }
}
