/*
 * Checks how the event log hands events on: tracked events are stored, passed one by one to a
 * delegate from a worker thread, and deleted only once their id is confirmed. The queue carries
 * each delivery back to the test thread, which waits for it with a timeout.
 */
package dranozo.sdk.eventlog;

import static org.junit.Assert.*;

import android.database.DatabaseUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCEventLogTest {
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    private GCEventLog open() {
        GCEventLog log = new GCEventLog(RuntimeEnvironment.getApplication());
        // Each delivery becomes "name args moreFollow id", with the id last so that id() can cut
        // it off the end.
        log.delegate = (event, moreFollow) -> received.add(event.name + " " + event.args + " " + moreFollow + " " + event.id);
        return log;
    }

    private String next() throws InterruptedException {
        // On timeout poll gives null, which becomes the string "null", so asserts fail with a
        // message rather than a NullPointerException.
        return String.valueOf(received.poll(5, TimeUnit.SECONDS));
    }

    private static long rows(GCEventLog log) {
        // This is the number of rows still stored, that is, events not yet confirmed.
        return DatabaseUtils.queryNumEntries(log.db.getReadableDatabase(), "gameclubevents");
    }

    @Test
    public void trackedEventsReachTheDelegateInOrderAndOnlyConfirmedOnesAreDeleted() throws Exception {
        GCEventLog log = open();
        // held, so that the thread finds all three stored at once
        synchronized (log.processLock) {
            log.track("Level Started", "Level", 3, "Mode", "hard");
            log.track("Token Used");
            log.track("Tokens Claimed", "Reason", "Daily Reward", "Amount", 2);
        }
        String first = next();
        String second = next();
        String third = next();
        assertTrue(first, first.startsWith("Level Started {"));
        // The first two arrive with moreFollow true and the last with false, since all three were
        // waiting together.
        assertTrue(first, first.contains("Level=3") && first.contains("Mode=hard") && first.contains(" true "));
        assertTrue(second, second.startsWith("Token Used {} true "));
        assertTrue(third, third.startsWith("Tokens Claimed {") && third.contains("Amount=2") && third.contains(" false "));

        Thread.sleep(300); // the thread waits again, so that the confirmations wake it
        log.confirm(id(first));
        log.confirm(id(second));
        // This polls at most 150 times at 100 ms, about 15 s, until deletion leaves one row.
        for (int wait = 0; wait < 150 && rows(log) > 1; wait++) {
            Thread.sleep(100);
        }
        assertEquals(1, rows(log));

        // after a restart, the event that was not confirmed is handed on again
        GCEventLog restarted = open();
        restarted.track("App Started");
        assertEquals(id(third), id(next()));
        assertTrue(next().startsWith("App Started {} false "));
    }

    @Test
    public void anEventThatTheDelegateFailsOnDoesNotHoldUpTheNext() throws Exception {
        GCEventLog log = new GCEventLog(RuntimeEnvironment.getApplication());
        // The name is recorded before the throw, so a failing delivery still shows up in the
        // queue.
        log.delegate = (event, moreFollow) -> {
            received.add(event.name);
            throw new IllegalStateException(event.name);
        };
        log.track("Level Failed");
        assertEquals("Level Failed", next());
        log.track("Level Started");
        assertEquals("Level Started", next());
    }

    private static long id(String event) {
        // For example, "Token Used {} true 2" gives 2.
        return Long.parseLong(event.substring(event.lastIndexOf(' ') + 1));
    }
}
