/*
 * Tests the token flow under Robolectric: each test prepares saved state through GameHost, starts
 * the game and advances time with tick. They cover the icon window countdown, the starting and
 * welcome-back rewards, the recharge notification, the use-token and out-of-tokens popups, the
 * gate answers and the experiment values. GameHost.stop runs after each test, and the helpers
 * reach a popup by ticking once and taking the next started PopupActivity.
 */
package dranozo.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import dranozo.sdk.ui.popups.PopupActivity;

@RunWith(RobolectricTestRunner.class)
public class GCTokensTest {
    /**
     * Marks this game as launched in the token state, as the reward test checks after a claim.
     */
    private static final String LAUNCHED = "launched_dranozo.sdk=yes";
    /**
     * A last daily reward long past, so a daily reward is due; it is appended to the state
     * together with its comma.
     */
    private static final String OLD_REWARD = ",last_daily_reward=2000-01-01 00:00:00";

    @After
    public void stop() {
        GameHost.stop();
    }

    private static String text(ActivityController<PopupActivity> popup, int id) {
        return ((TextView) popup.get().findViewById(id)).getText().toString();
    }

    private static ActivityController<PopupActivity> popup() throws Exception {
        // One tick lets the popup that the state calls for be launched before the next started
        // activity is taken.
        GameHost.tick(1);
        return GameHost.startNext(PopupActivity.class);
    }

    /** Expands the icon window and lets the reward that it offers appear. */
    private static ActivityController<PopupActivity> reward() throws Exception {
        // In these tests, expanding the icon window is what brings up the reward.
        DranoZo.iconWindow.performClick();
        return popup();
    }

    @Test
    public void iconWindowCountsDownCollapsedAndShowsTokensExpanded() throws Exception {
        GameHost.prepare(true, 3, 100, LAUNCHED + OLD_REWARD);
        ActivityController<?> game = GameHost.start();
        // Two ticks take the countdown below 100 but not under 96, which leaves room for timing.
        GameHost.tick(2);
        int left = GCState.getTokenSecondsLeft();
        assertTrue("left " + left, left < 100 && left >= 96);
        // Collapsed, the text is the countdown alone: 97 seconds left shows 1:37.
        assertEquals(String.format("%d:%02d", left / 60, left % 60), DranoZo.iconWindow.getText().toString());

        DranoZo.iconWindow.performClick();
        GameHost.tick(1);
        // While expanded, a tick leaves the seconds left unchanged.
        assertEquals(left, GCState.getTokenSecondsLeft());
        // Expanded, the token count follows the countdown after a line break.
        assertTrue(DranoZo.iconWindow.getText().toString().endsWith("\n3 tokens"));
        DranoZo.iconWindow.performClick();
        assertFalse(DranoZo.iconWindow.isExpanded() || DranoZo.iconWindow.getText().toString().contains("tokens"));
        // in the background, the time stands still
        game.pause();
        // With the game paused no activity is resumed, so a tick leaves the time unchanged.
        GameHost.tick(1);
        assertEquals(left, GCState.getTokenSecondsLeft());
    }

    @Test
    public void newPlayerClaimsStartingRewardAndAnotherGamesPlayerTheNewGameReward() throws Exception {
        // No tokens and an empty token state: a new player.
        GameHost.prepare(true, 0, 100, "");
        GameHost.start();
        ActivityController<PopupActivity> popup = reward();
        assertEquals("Get started with 2 free tokens", text(popup, R.id.subMessage));
        popup.get().findViewById(R.id.claim).performClick();
        assertTrue(popup.get().isFinishing());
        // The claim adds the 2 starting tokens, records the launch and the reward in the token
        // state, and logs the event.
        assertEquals(2, GCState.getTokenCount());
        assertTrue(GCState.getTokenState().contains(LAUNCHED));
        assertTrue(GCState.getTokenState().contains("last_daily_reward="));
        assertTrue(GameHost.tracked().contains("Tokens Claimed"));

        GameHost.stop();
        // A state that marks only another game's launch gets the other-game reward instead.
        GameHost.prepare(true, 0, 100, "launched_com.other.game=yes");
        GameHost.start();
        popup = reward();
        assertEquals("2 tokens for trying another DranoZo game", text(popup, R.id.subMessage));
        popup.get().findViewById(R.id.claim).performClick();
        // Claiming that reward also marks this game as launched.
        assertTrue(GCState.getTokenState().contains(LAUNCHED));
    }

    @Test
    public void rechargeNotificationIsClearedByTheWelcomeBackRewardThatComesOnce() throws Exception {
        GameHost.prepare(true, 1, 100, LAUNCHED + OLD_REWARD);
        GameHost.start();
        Application app = RuntimeEnvironment.getApplication();
        // Scheduled for the next recharge; the alarm's time must match it within two seconds.
        DranoZo.tokens.scheduleDailyRewardNotification();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long due = System.currentTimeMillis() + DranoZo.tokens.getSecondsToNextRecharge() * 1000L;
        assertEquals(due, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime, 2000);
        // Sending the alarm's broadcast by hand runs GCBroadcastReceiver, which posts the
        // notification.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        GameHost.tick(0);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Your daily tokens are ready", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.logomark, shown.getSmallIcon().getResId());

        ActivityController<PopupActivity> popup = reward();
        // Bringing up the welcome-back reward clears the recharge notification.
        assertEquals(0, shadowOf(notifications).size());
        assertEquals("welcome back", text(popup, R.id.tokenMessage));
        popup.get().findViewById(R.id.claim).performClick();
        popup.pause().stop().destroy();
        // 1 stored token plus the reward gives 3.
        assertEquals(3, GCState.getTokenCount());
        GameHost.tick(1);
        // No popup starts after another tick, so the reward comes only once.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void atZeroTheUseTokenPopupSpendsATokenOnlyOnYes() throws Exception {
        // No play time left but 2 tokens, so the first popup asks to use one.
        GameHost.prepare(true, 2, 0, LAUNCHED);
        GameHost.start();
        ActivityController<PopupActivity> popup = popup();
        // 300 seconds per token show as 5:00.
        assertEquals("Use 1 of your 2 tokens for 5:00 of play time?", text(popup, R.id.message));
        popup.get().findViewById(R.id.noThanks).performClick();
        popup.pause().stop().destroy();
        // Declining keeps both tokens.
        assertEquals(2, GCState.getTokenCount());

        popup().get().findViewById(R.id.useToken).performClick();
        assertEquals(1, GCState.getTokenCount());
        // Accepting takes one token and sets 300 seconds of play.
        assertEquals(300, GCState.getTokenSecondsLeft());
        assertTrue(GameHost.tracked().contains("Token Used"));
    }

    @Test
    public void popupsCloseThemselvesOnceAMembershipMakesThemNeedless() throws Exception {
        // No tokens and no time, so the out-of-tokens popup comes.
        GameHost.prepare(true, 0, 0, LAUNCHED);
        GameHost.start();
        ActivityController<PopupActivity> empty = popup();
        assertTrue(text(empty, R.id.message).startsWith("You are out of tokens."));
        GCState.setFullMember(true);
        GameHost.tick(1);
        // Becoming a full member makes the popup end itself within a tick.
        assertTrue(empty.get().isFinishing());
        empty.pause().stop().destroy();

        GCState.setFullMember(false);
        GCState.setTokenCount(1);
        ActivityController<PopupActivity> useToken = popup();
        // A legacy upgrade likewise closes the use-token popup, without spending the token.
        GCState.setLegacyUpgrade(true);
        GameHost.tick(1);
        assertTrue(useToken.get().isFinishing());
        assertEquals(1, GCState.getTokenCount());
    }

    @Test
    public void showGatePassesMembersAndTimeLeftAtOnceAndOtherwiseAnswersAfterThePopup() throws Exception {
        GameHost.prepare(true, 0, 100, LAUNCHED);
        GameHost.start();
        Boolean[] passed = new Boolean[3];
        // With 100 seconds left, the gate passes at once.
        DranoZo.tokens.showGate("", answer -> passed[0] = answer);
        GCState.setTokenSecondsLeft(0);
        GCState.setFullMember(true);
        // No time left but a member, so it passes at once.
        DranoZo.tokens.showGate("", answer -> passed[1] = answer);
        GCState.setFullMember(false);
        DranoZo.tokens.showGate("", answer -> passed[2] = answer);
        // The third gate, with neither, waits for the popup, so its answer is still null.
        assertArrayEquals(new Boolean[] {true, true, null}, passed);
        GameHost.startNext(PopupActivity.class).get().findViewById(R.id.ok).performClick();
        // Dismissing the out-of-tokens popup answers false.
        assertEquals(false, passed[2]);
    }

    @Test
    public void experimentsSetTokensAndRechargeAndCheatModeShortensThem() throws Exception {
        GameHost.prepare(true, 0, 100, "");
        GameHost.start();
        long now = System.currentTimeMillis() / 1000;
        // By default tokens recharge at each UTC day boundary: the wait is 86400 minus the seconds
        // into the day, so at 3600 seconds past midnight it is 82800.
        assertEquals(86400 - now % 86400, DranoZo.tokens.getSecondsToNextRecharge(), 1);
        GameHost.stop();
        // With these values the reward is 1 token, a token buys 300 seconds, and recharges come
        // every 6 hours, 21600 seconds.
        GCExperiments.values.setProperty("RechargeTokens", "1,x");
        GCExperiments.values.setProperty("RechargeEveryHours", "6");
        // setup runs again so that the changed values take effect.
        DranoZo.tokens.setup();
        assertEquals(300, DranoZo.tokens.getSecondsPerToken());
        assertEquals(6 * 3600 - now % (6 * 3600), DranoZo.tokens.getSecondsToNextRecharge(), 1);
        ActivityController<PopupActivity> popup = reward();
        assertEquals("your reward", text(popup, R.id.tokenMessage));
        assertEquals("Get started with 1 free token", text(popup, R.id.subMessage));

        // Making the app debuggable turns on cheat mode: 30 seconds per token and a recharge
        // period of 180 seconds.
        DranoZo.getActivity().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals(30, DranoZo.tokens.getSecondsPerToken());
        now = System.currentTimeMillis() / 1000;
        assertEquals(180 - now % 180, DranoZo.tokens.getSecondsToNextRecharge(), 1);

        GameHost.stop();
        // With the Tokens value [control], setup leaves the tokens disabled.
        GCExperiments.values.setProperty("Tokens", "[control]");
        DranoZo.tokens.setup();
        assertFalse(DranoZo.tokens.enabled);
    }
}
