package dranozo.sdk.eventlog;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Map;

import dranozo.sdk.utilities.Log;

/**
 * Tracked events are stored until the delegate, which the processing thread hands them to,
 * confirms them.
 */
public class GCEventLog {
    static final Log log = new Log("GCEventLog");

    final Object processLock = new Object();
    HashSet<Long> removeIds = new HashSet<Long>();
    long startFromId;
    final SQLiteOpenHelper db;
    private long lastId;

    /** Set by the SDK's caller to receive the events. */
    public volatile Delegate delegate;

    public GCEventLog(Context context) {
        db = new SQLiteOpenHelper(context, "dranozo_events.db", null, 1) {
            @Override public void onCreate(SQLiteDatabase database) {
                database.execSQL("CREATE TABLE gameclubevents (id INTEGER PRIMARY KEY, name TEXT NOT NULL, args TEXT NOT NULL)");
            }

            @Override public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            }
        };
        // Opened here, so that a database that does not open fails the setup.
        db.getWritableDatabase();
        new EventProcessingThread(this).start();
    }

    /** Stores an event whose arguments are the pairs key1, value1, key2, value2, ... */
    public void track(String name, Object... keysAndValues) {
        try {
            JSONObject args = new JSONObject();
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                args.put(keysAndValues[i].toString(), keysAndValues[i + 1]);
            }
            ContentValues row = new ContentValues();
            row.put("name", name);
            row.put("args", args.toString());
            synchronized (processLock) {
                // The id is the time of tracking, kept increasing within one millisecond.
                lastId = Math.max(System.currentTimeMillis(), lastId + 1);
                row.put("id", lastId);
                db.getWritableDatabase().insert("gameclubevents", null, row);
                processLock.notifyAll();
            }
        } catch (JSONException e) {
            log.error("Could not track " + name, e);
        }
    }

    /** The delegate confirms an event that it has handled, so that it is deleted. */
    public void confirm(long id) {
        synchronized (processLock) {
            removeIds.add(id);
            processLock.notifyAll();
        }
    }

    public interface Delegate {
        void onEvent(Event event, boolean moreFollow);
    }

    public static class Event {
        public final long id;
        public final String name;
        public final Map<String, Object> args;

        Event(long id, String name, Map<String, Object> args) {
            this.id = id;
            this.name = name;
            this.args = args;
        }
    }
}
