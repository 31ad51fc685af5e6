/*
 * Drives the SDK the way the game's host would: prepare seeds the persisted GCState, start
 * launches the game activity from a launcher intent, startNext opens whatever activity the SDK
 * queued, tick lets time pass, and tracked reads back the stored event names. Tests call prepare
 * before start and stop after each test, because the token timer and static flags outlive a single
 * test.
 */
package dranozo.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import dranozo.sdk.ui.GCActivity;
import dranozo.sdkunity.DranoZoUnityActivity;

/** Plays Unity's host and Android for the tests. */
public class GameHost {
    public static void prepare(boolean initialized, int tokens, int secondsLeft, String tokenState) {
        // init runs first so that the setters after it write to state bound to the test
        // application.
        GCState.init(RuntimeEnvironment.getApplication());
        GCState.setAppInitialized(initialized);
        GCState.setTokenCount(tokens);
        GCState.setTokenSecondsLeft(secondsLeft);
        GCState.setTokenState(tokenState);
    }

    public static ActivityController<DranoZoUnityActivity> start() {
        return Robolectric.buildActivity(DranoZoUnityActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }

    /** Starts the activity that the SDK asked for, which must be of that class. */
    public static <T extends Activity> ActivityController<T> startNext(Class<T> type) {
        // This consumes the next queued start. If nothing was started, the intent is null and the
        // assert below throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Lets the one-second timer tick for that long. */
    public static void tick(double seconds) throws InterruptedException {
        // java.util.Timer runs on its own thread, so real time must pass. For example, tick(1)
        // sleeps 1100 ms, and the extra 100 ms lets a tick due at one second finish before the
        // looper is idled.
        Thread.sleep((long) (seconds * 1000) + 100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> tracked() {
        List<String> names = new ArrayList<>();
        String path = RuntimeEnvironment.getApplication().getDatabasePath("dranozo_events.db").getPath();
        // The database is opened read-only, so the check cannot change what the SDK stored. An
        // empty table gives an empty list.
        try (Cursor cursor = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)
                .rawQuery("SELECT name FROM gameclubevents", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    /** Stops the timer of a start, so that it does not tick into later tests. */
    public static void stop() {
        // Until a start has run, tokens is null and only the flag is reset.
        if (DranoZo.tokens != null) {
            ((Timer) ReflectionHelpers.getField(DranoZo.tokens, "_timer")).cancel();
        }
        GCActivity.currentlyActive = false;
    }
}
