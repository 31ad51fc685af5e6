/*
 * Builds the reward popup's view from the message, sub-message and amount it was given, and ends
 * the popup when the claim button is tapped.
 */
package dranozo.sdk.ui.popups.scenes;

import android.view.View;
import android.widget.TextView;

import dranozo.sdk.R;
import dranozo.sdk.ui.popups.PopupActivity;

/**
 * Offers a token reward; its button claims it (onComplete runs once) and closes the popup.
 */
public class TokenAwardController extends PopupActivity.Controller {
    public enum Usage {
        Daily,
        NewGame
    }

    private final String tokenMessage;
    private final String subMessage;
    private final int amount;
    private final Runnable onComplete;

    public TokenAwardController(Usage usage, String tokenMessage, String subMessage, String rewards, int amount, Runnable onComplete) {
        this.tokenMessage = tokenMessage;
        this.subMessage = subMessage;
        this.amount = amount;
        this.onComplete = onComplete;
    }

    @Override protected View createView(PopupActivity activity) {
        // Inflated without a parent and used as the popup's whole content view; an amount of 2
        // shows as "+2".
        View view = activity.getLayoutInflater().inflate(R.layout.gc_popup_token_award, null);
        ((TextView) view.findViewById(R.id.tokenMessage)).setText(tokenMessage);
        ((TextView) view.findViewById(R.id.subMessage)).setText(subMessage);
        ((TextView) view.findViewById(R.id.amount)).setText("+" + amount);
        view.findViewById(R.id.claim).setOnClickListener(v -> {
            // end() is true only the first time, so onComplete runs once however often claim is
            // tapped.
            if (end()) {
                onComplete.run();
            }
        });
        return view;
    }
}
