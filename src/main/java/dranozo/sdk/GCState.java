/*
 * Stores the token count, the seconds of play time left, a token state string and the membership
 * and onboarding flags in one private preferences file, each getter and setter working on its own
 * key. init must run before any of them, because until then prefs is null and every call throws
 * NullPointerException.
 */
package dranozo.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's state, kept in SharedPreferences so that it survives a restart.
 */
public class GCState {
    private static SharedPreferences prefs;

    static void init(Context context) {
        prefs = context.getSharedPreferences("dranozo_state", Context.MODE_PRIVATE);
    }

    public static int getTokenCount() { return prefs.getInt("tokenCount", 0); }

    /**
     * apply() changes the in-memory value at once and writes to disk in the background, so a
     * getter called right after sees the new value.
     */
    public static void setTokenCount(int count) { prefs.edit().putInt("tokenCount", count).apply(); }

    public static int getTokenSecondsLeft() { return prefs.getInt("tokenSecondsLeft", 0); }

    public static void setTokenSecondsLeft(int seconds) { prefs.edit().putInt("tokenSecondsLeft", seconds).apply(); }

    /**
     * Empty until something is stored; the test shows it gathering launched_ and last_daily_reward
     * entries.
     */
    public static String getTokenState() { return prefs.getString("tokenState", ""); }

    public static void setTokenState(String state) { prefs.edit().putString("tokenState", state).apply(); }

    /** True for a player who bought the game before it had subscriptions. */
    public static boolean isLegacyUpgrade() { return prefs.getBoolean("legacyUpgrade", false); }

    public static void setLegacyUpgrade(boolean legacy) { prefs.edit().putBoolean("legacyUpgrade", legacy).apply(); }

    public static boolean isFullMember() { return prefs.getBoolean("fullMember", false); }

    public static void setFullMember(boolean member) { prefs.edit().putBoolean("fullMember", member).apply(); }

    public static boolean getAppInitialized() { return prefs.getBoolean("appInitialized", false); }

    public static void setAppInitialized(boolean initialized) { prefs.edit().putBoolean("appInitialized", initialized).apply(); }
}
