package dranozo.sdk.ui.popups;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

import dranozo.sdk.ui.GCActivity;

/**
 * A popup over the game. Launch hands it a controller, which gives it its view and ends it.
 */
public class PopupActivity extends GCActivity {
    private static final HashMap<Integer, Controller> launched = new HashMap<>();
    private static int lastId;

    public static void Launch(Activity activity, Controller controller) {
        launched.put(++lastId, controller);
        activity.startActivity(new Intent(activity, PopupActivity.class).putExtra("controller", lastId));
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Controller controller = launched.remove(getIntent().getIntExtra("controller", 0));
        if (controller == null || controller.ended) {
            finish();
            return;
        }
        controller.activity = this;
        setContentView(controller.createView(this));
    }

    /** A popup waits for its answer: back does not dismiss it. */
    @Override public void onBackPressed() {
    }

    public abstract static class Controller {
        private PopupActivity activity;
        private boolean ended;

        protected abstract View createView(PopupActivity activity);

        /** Ends the popup, now or as soon as it appears; true only the first time. */
        protected boolean end() {
            if (activity != null) {
                activity.finish();
            }
            boolean first = !ended;
            ended = true;
            return first;
        }
    }
}
