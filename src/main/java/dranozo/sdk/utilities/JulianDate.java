/*
 * Converts between Julian dates and UTC calendar fields through epoch milliseconds, with the
 * Julian date of the Unix epoch as the offset.
 */
package dranozo.sdk.utilities;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Julian dates: days since noon UTC on 1 January 4713 BC.
 */
public class JulianDate {
    private static final double UNIX_EPOCH = 2440587.5;
    private static final double MILLIS_PER_DAY = 86400000.0;

    public static double now() {
        // Millisecond 0 gives 2440587.5; half a day later, at 43200000 ms, it gives 2440588.0.
        return System.currentTimeMillis() / MILLIS_PER_DAY + UNIX_EPOCH;
    }

    /** {year, month (1-12), day, hour, minute, second} in UTC, into out or a new array when null. */
    public static int[] decodeJD(double jd, int[] out) {
        if (out == null) {
            out = new int[6];
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Rounded to the nearest millisecond, so a tiny floating-point error cannot push a time
        // back across a second.
        calendar.setTimeInMillis(Math.round((jd - UNIX_EPOCH) * MILLIS_PER_DAY));
        out[0] = calendar.get(Calendar.YEAR);
        out[1] = calendar.get(Calendar.MONTH) + 1;
        out[2] = calendar.get(Calendar.DAY_OF_MONTH);
        out[3] = calendar.get(Calendar.HOUR_OF_DAY);
        out[4] = calendar.get(Calendar.MINUTE);
        out[5] = calendar.get(Calendar.SECOND);
        return out;
    }

    public static double encodeJD(int[] date) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Clearing zeroes the milliseconds, so the result is exact to the second.
        calendar.clear();
        // Calendar months run 0 to 11, hence the minus one; out-of-range fields roll over because
        // the calendar is lenient.
        calendar.set(date[0], date[1] - 1, date[2], date[3], date[4], date[5]);
        return calendar.getTimeInMillis() / MILLIS_PER_DAY + UNIX_EPOCH;
    }
}
