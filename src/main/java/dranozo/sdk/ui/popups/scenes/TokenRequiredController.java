/*
 * Asks whether to spend one token; both buttons go through close(), which hands the answer to the
 * gate callback only once.
 */
package dranozo.sdk.ui.popups.scenes;

import android.view.View;
import android.widget.TextView;

import dranozo.sdk.DranoZo;
import dranozo.sdk.GCState;
import dranozo.sdk.R;
import dranozo.sdk.ui.popups.PopupActivity;

/**
 * Asks whether to spend one token for the play time that it buys; the answer reaches the callback
 * once.
 */
public class TokenRequiredController extends PopupActivity.Controller {
    private final DranoZo.GateCompletionCallback callback;

    public TokenRequiredController(DranoZo.GateCompletionCallback callback) {
        this.callback = callback;
    }

    @Override protected View createView(PopupActivity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.gc_popup_token_required, null);
        // The message gets the token count and the play time per token as minutes and seconds: 300
        // seconds gives 5 and 0, which the test sees as 5:00.
        int seconds = DranoZo.tokens.getSecondsPerToken();
        ((TextView) view.findViewById(R.id.message)).setText(
                activity.getString(R.string.gc_use_token, GCState.getTokenCount(), seconds / 60, seconds % 60));
        view.findViewById(R.id.useToken).setOnClickListener(v -> close(true));
        view.findViewById(R.id.noThanks).setOnClickListener(v -> close(false));
        return view;
    }

    /**
     * useToken is true from the use-token button and false from no-thanks; any call after the
     * first does nothing.
     */
    public void close(boolean useToken) {
        if (end()) {
            callback.onCompleted(useToken);
        }
    }
}
