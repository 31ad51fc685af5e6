package dranozo.sdk;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Experiment values. The experiment server is not here: the values come from res/raw/experiments,
 * read at setup.
 */
public class GCExperiments {
    static Properties values;
    private static final List<Runnable> waiting = new ArrayList<>();

    static void load(Context context) throws IOException {
        Properties read = new Properties();
        try (InputStream in = context.getResources().openRawResource(R.raw.experiments)) {
            read.load(in);
        }
        values = read;
        for (Runnable callback : waiting) {
            callback.run();
        }
        waiting.clear();
    }

    public static String get(String name, String defaultValue) {
        return values == null ? defaultValue : values.getProperty(name, defaultValue);
    }

    /** Calls back with the value once the values are read, at once where they already are. */
    public static void waitFor(String name, String defaultValue, Callback callback) {
        if (values != null) {
            callback.onValue(get(name, defaultValue));
        } else {
            waiting.add(() -> callback.onValue(get(name, defaultValue)));
        }
    }

    public interface Callback {
        void onValue(String value);
    }
}
