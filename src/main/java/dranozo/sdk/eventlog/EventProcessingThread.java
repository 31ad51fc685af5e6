/*
 * Runs a daemon loop that drains GCEventLog's SQLite-backed event table. Each pass deletes rows
 * whose ids were queued in removeIds, then selects rows with an id above startFromId and hands
 * each one to the delegate as a GCEventLog.Event, flagging whether more rows follow. processLock
 * guards the removeIds swap and the query. The thread waits on that lock with no time limit when
 * nothing is pending, and for up to ten seconds after each batch.
 */
package dranozo.sdk.eventlog;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

public class EventProcessingThread extends Thread {
    GCEventLog mEventLog;

    public EventProcessingThread(GCEventLog eventLog) {
        this.mEventLog = eventLog;
        this.setName("ProcessingThread");
        // As a daemon thread it does not keep the process alive.
        this.setDaemon(true);
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void run() {
        while (true) {
            Cursor cursor = null;
            try {
                HashSet<Long> removeIds;
                // The set is swapped under the lock so producers can keep queueing ids while the
                // deletes run outside it.
                synchronized(this.mEventLog.processLock) {
                    removeIds = this.mEventLog.removeIds;
                    this.mEventLog.removeIds = new HashSet<Long>();
                }
                SQLiteDatabase db = this.mEventLog.db.getWritableDatabase();               
                for (long id : removeIds) {
                    GCEventLog.log.debug("Deleting event with id " + id);
                    db.delete("gameclubevents", "id=?", new String[] { Long.toString(id) });
                }                
                synchronized(this.mEventLog.processLock) {
                    GCEventLog.log.debug("Selecting events after id " + this.mEventLog.startFromId);
                    cursor = db.query("gameclubevents",new String[] { "id", "name", "args" },"id>?",new String[] { Long.toString(this.mEventLog.startFromId) },null,null,null);
                    if (cursor.isAfterLast() || this.mEventLog.delegate == null) {
                        // Sleeps until notified, so new events need a notify on processLock. The
                        // continue still passes through finally, which closes this cursor.
                        this.mEventLog.processLock.wait();
                        continue;
                    }
                }
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    // The ID is recorded first, so that a row that fails to parse or to be handled
                    // is passed over, not retried in a loop; it stays stored until confirmed.
                    this.mEventLog.startFromId = id;
                    String name = cursor.getString(1);
                    // Step 1 - Parse out the arguments
                    JSONObject arguments = new JSONObject(cursor.getString(2));
                    Iterator<String> keyIterator = arguments.keys();
                    HashMap<String, Object> args = new HashMap<String, Object>();
                    while (keyIterator.hasNext()) {
                        String key = keyIterator.next();
                        args.put(key, arguments.get(key));
                    }
                    // Step 2 - Build the event
                    GCEventLog.Event event = new GCEventLog.Event(id, name, args);
                    // Step 3 - Notify the delegate
                    GCEventLog.log.debug(String.format("Passing event id %d (%s) to delegate - Event is %s secs old", event.id, event.name, (System.currentTimeMillis() - event.id)/1000.0));
                    // The second argument is true while more rows remain in this batch.
                    this.mEventLog.delegate.onEvent(event,!cursor.isLast());
                }
                synchronized(this.mEventLog.processLock) {
                    // The timed wait lets ids queued without a notify still be deleted within ten
                    // seconds.
                    this.mEventLog.processLock.wait(10000);
                }
            } catch (Exception e) {
                // Any failure, including a JSON parse error or an interrupt, is logged and the
                // loop starts again, so the thread never exits.
                GCEventLog.log.error("Processing thread interrupted!",e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
