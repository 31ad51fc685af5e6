/*
 * Gates play behind a token balance for players who are neither full members nor legacy upgraders.
 * Once an experiment value arrives, a once-per-second tick on the UI thread does three jobs: it
 * counts down the paid-for seconds, offers periodic or new-game token rewards while the icon
 * window is expanded, and opens a use-token or out-of-tokens popup when time runs out. Launch and
 * reward bookkeeping lives in a comma-separated key=value string held by GCState. getState parses
 * that string into a map and saveState writes it back after each claim. The showingReward,
 * showingUseToken and showingEmpty fields stop a second copy of each popup from opening, and the
 * popups' completion callbacks clear them.
 */
package dranozo.sdk;

import android.content.Context;

import dranozo.sdk.ui.popups.PopupActivity;
import dranozo.sdk.ui.popups.scenes.TokenAwardController;
import dranozo.sdk.ui.popups.scenes.TokenEmptyController;
import dranozo.sdk.ui.popups.scenes.TokenRequiredController;
import dranozo.sdk.utilities.JulianDate;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Tokens Class
 * 
 * Handles the token gate: periodic token rewards, new game rewards, and spending
 * tokens for a timed window of access.
 */
public class GCTokens {
    // seconds of access granted per token
    private int tokenTime;
    
    private boolean iconbased = false;

    // state that controls the internal "wait" code
	private boolean showingReward = false;
	/**
	 * Non-null while the matching popup is open. The tick closes it once its condition no longer
	 * holds, and showGate checks it so it does not launch a second one.
	 */
	private TokenRequiredController showingUseToken = null;
	private TokenEmptyController showingEmpty = null;
	
	private int tokensAwarded;
    /**
     * getLastRecharge rounds the current hour down to a multiple of this value, e.g. with 6, hour
     * 14 becomes 12.
     */
    private int rechargeEveryHours;
    /**
     * Holds "daily " for 24, "hourly " for 1, and empty otherwise; the trailing space lets it sit
     * directly before the next word of each message.
     */
    private String rechargeEveryText;
	
    /**
     * Only created when the config enables tokens, so a disabled gate never ticks.
     */
    private Timer _timer;

    public boolean enabled = false;

	GCTokens() {
		setup();
	}

    /**
     * The "[control]" value disables the gate, and any other value enables it. With the default
     * "2,5", each reward gives 2 tokens and each token buys 5 * 60 = 300 seconds.
     */
    private void applyConfig(String config) {
        this.enabled = !"[control]".equals(config);
        this.iconbased = "IconBased".equals(config);

        String amounts = GCExperiments.get("RechargeTokens", "2,5");
        String[] split = amounts.split(",");
        this.tokensAwarded = tryParseInt(split[0], 2);
        // A missing or unparsable second field falls back to 5 minutes, e.g. "3" gives 3 tokens
        // and 300 seconds per token.
        this.tokenTime = tryParseInt( split.length > 1 ? split[1] : "5", 5 ) * 60;
        int hours = tryParseInt(GCExperiments.get("RechargeEveryHours", "24"), 24);
        rechargeEveryHours = hours;
        rechargeEveryText = hours == 24 ? "daily " : hours == 1 ? "hourly " : "";

        if (enabled) {
            _timer = new Timer();
            _timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // The tick is moved onto the activity's UI thread because it opens popups and
                    // updates the icon window, which Android allows only from that thread.
                    DranoZo.getActivity().runOnUiThread(() -> GCTokens.this.timerOneSecond());
                }
            }, 0, 1000);
        }
    }

	/**
	 * Any parse failure, including null or blank input, yields the given default instead of
	 * throwing.
	 */
	private int tryParseInt( String number, int defaultValue ) {
		try {
			return Integer.parseInt(number);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	private void timerOneSecond() {
		if (!DranoZo.isActive()) {
			return;
		}
		// count tokens in the icon
		if (DranoZo.iconWindow.isShowingTokenCount()) {
			DranoZo.iconWindow.showTokenCount(GCState.getTokenCount());
		}
		// close popups that no longer apply
		if (this.showingEmpty != null) {
			// The out-of-tokens popup is closed once the player has time, tokens or a membership.
			if (GCState.getTokenSecondsLeft() > 0 || (GCState.getTokenCount() > 0) || GCState.isLegacyUpgrade() || GCState.isFullMember()) {
				this.showingEmpty.close();
			}
		}
		if (this.showingUseToken != null) {
			// The use-token popup is closed with a "no" answer once time is running, the balance
			// is gone or the player is a member.
			if (GCState.getTokenSecondsLeft() > 0 || (GCState.getTokenCount() == 0) || GCState.isLegacyUpgrade() || GCState.isFullMember()) {
				this.showingUseToken.close(false);
			}
		}
		// don't show anything over other visible UI
		if (DranoZo.hasUiVisible()) {
			return;
		}
		// members don't need tokens
		if (GCState.isLegacyUpgrade() || GCState.isFullMember()) {
			return;
		}
		// wait until the app is initialized
		if (!GCState.getAppInitialized()) {
			return;
		}
		// don't prompt endlessly
		if (this.showingReward) {
			return;
		}
		// Rewards are only offered while the icon is expanded. The countdown only runs while it is
		// collapsed, so expanded time does not use up paid seconds.
		if (DranoZo.iconWindow.isExpanded()) {
			// get parsed state for evaluation
			HashMap<String, String> tokenState = this.getState();

			// make one that identifies this copy of the application
			Context context = DranoZo.getActivity().getApplicationContext();
			// The key is per package, so each DranoZo game records its own first launch in the
			// shared token state.
			String launchedKey = "launched_" + context.getPackageName();


			int[] lastRecharge = this.getLastRecharge();
			// Names the current recharge period. With a 6-hour interval, any moment from 12:00 to
			// 17:59 gives the same string ending "12:00:00", so a new reward appears only after it
			// stops matching last_daily_reward.
			String lastAward = String.format("%04d-%02d-%02d %02d:%02d:%02d", lastRecharge[0], lastRecharge[1], lastRecharge[2], lastRecharge[3], lastRecharge[4], lastRecharge[5]);

			// not launched? must be new (to this app) and granted
			if (tokenState.get(launchedKey) == null) {
				// If no game has a "launched_" key, the player is new to DranoZo and gets the
				// starting reward. If another game has one, this counts as a new-game reward.
				boolean isNewPlayer = true;
				for (String key : tokenState.keySet()) {
					if (key.startsWith("launched_")) {
						isNewPlayer = false;
						break;
					}
				}
				if (isNewPlayer) {
					this.showRewardView(
						TokenAwardController.Usage.Daily,
						"your " + this.rechargeEveryText + "reward",
						"Get started with " + this.tokensAwarded + " free " + (this.tokensAwarded == 1 ? "token" : "tokens"),
						"",
						this.tokensAwarded,
						(saving) -> claimDailyReward(launchedKey, lastAward, saving)
					 );
				} else {
					this.showRewardView(
						TokenAwardController.Usage.NewGame,
						"you got " + (this.tokensAwarded == 1 ? "a token" : "tokens"),
						this.tokensAwarded + (this.tokensAwarded == 1 ? " token" : " tokens") + " for trying another DranoZo game",
						"",
						this.tokensAwarded,
						(saving) -> claimNewGameReward(launchedKey, saving)
					 );
				}
			} else if (!lastAward.equals(tokenState.get("last_daily_reward"))) {
				// Removes any pending reward notification before showing the reward it announced.
				GCBroadcastReceiver.clearNotification(DranoZo.getActivity(), GCBroadcastReceiver.NotificationChannelId.DailyTokens);
				this.showRewardView(
					TokenAwardController.Usage.Daily,
					"welcome back",
					"Your " + this.rechargeEveryText + "free " + (this.tokensAwarded == 1 ? "token" : "tokens"),
					"",
					this.tokensAwarded,
					(saving) -> recordDailyReward(lastAward, saving)
				);
			}
		} else {
			// Each tick spends one second of bought time.
			int tokenSecondsLeft = GCState.getTokenSecondsLeft();
			if (tokenSecondsLeft > 0) {
				GCState.setTokenSecondsLeft(tokenSecondsLeft - 1);
			} else {
				if (!this.showingReward) {
					// Time is up: the gate is shown from the tick, and its pass or fail answer is
					// thrown away.
					this.showGate("", answer -> ignore(answer));
				}
			}
		}
		// Refreshed on every tick that passes the guards above, including after a reward has been
		// offered.
		DranoZo.iconWindow.setTimerCountdown(GCState.getTokenSecondsLeft(), GCConfig.GatesConfig.Position.top_right);
	}

	/**
	 * Does nothing while a reward popup is already open. Tokens are granted and state is saved
	 * only when the popup completes, and the state is read again at that point, not taken from the
	 * map read when the popup was shown.
	 */
	private void showRewardView(TokenAwardController.Usage usage, String tokenMessage, String subMessage, String rewards, int amount, StateUpdater forUpdate) {
		if (this.showingReward) {
			return;
		}
		this.showingReward = true;
		PopupActivity.Launch(DranoZo.getActivity(), new TokenAwardController(usage, tokenMessage, subMessage, rewards, amount, () -> {
			// grant the awarded tokens
			GCState.setTokenCount(GCState.getTokenCount() + amount);
			// this tells us message is hidden
			this.showingReward = false;
			// get the state, update it, perform any operations that need to be done completion-wise, then save it
			HashMap<String, String> saving = this.getState();
			// Each reward kind writes its own keys into the fresh map before the map is stored.
			forUpdate.update(saving);
			this.saveState(saving);
		}));
	}

	private void recordDailyReward(String lastAward, HashMap<String, String> state) {
		DranoZo.events().track("Tokens Claimed", "Reason", "Daily Reward", "Amount", tokensAwarded);
		// Marks the current period as claimed, so the welcome-back reward waits for the next
		// period.
		state.put("last_daily_reward", lastAward);
	}

	/**
	 * Sets both the per-game launch key and the period marker, so the first reward also counts as
	 * this period's periodic reward.
	 */
	private void claimDailyReward(String launchedKey, String lastAward, HashMap<String, String> state) {
		DranoZo.events().track("Tokens Claimed", "Reason", "Daily Reward", "Amount", tokensAwarded);
		state.put(launchedKey, "yes");
		state.put("last_daily_reward", lastAward);
	}

	private void claimNewGameReward(String launchedKey, HashMap<String, String> state) {
		DranoZo.events().track("Tokens Claimed", "Reason", "New Game", "Amount", tokensAwarded);
		// Only the launch key is set, so the next periodic reward is still judged by
		// last_daily_reward alone.
		state.put(launchedKey, "yes");
	}

	/**
	 * Entries that do not split into exactly one key and one value are dropped. An empty stored
	 * string gives an empty map, which is what marks a brand-new player.
	 */
	private HashMap<String, String> getState() {
		HashMap<String, String> out = new HashMap<String, String>();
		String[] pairs = GCState.getTokenState().split(",");
		for (String pair : pairs) {
			String[] parts = pair.split("=");
			if (parts.length == 2) {
				out.put(parts[0], parts[1]);
			}
		}
		return out;
	}

	/**
	 * Produces "key=value" pairs joined by commas in map order. Order does not matter, because
	 * getState reads the pairs back into a map.
	 */
	private void saveState(HashMap<String, String> map) {
		StringBuffer store = new StringBuffer();
		for (Map.Entry<String, String> item : map.entrySet()) {
			if (store.length() > 0) {
				store.append(',');
			}
			store.append(item.getKey());
			store.append('=');
			store.append(item.getValue());
		}
		GCState.setTokenState(store.toString());
	}

	/**
	 * Checks run in this order: membership or remaining time passes at once, then a positive
	 * balance offers to spend a token, and otherwise the out-of-tokens popup opens. If a popup of
	 * the chosen kind is already open, the callback is never called for this request.
	 */
	public void showGate(String introMessage, DranoZo.GateCompletionCallback callback) {
		boolean isMember = GCState.isFullMember();
		boolean isLegacy = GCState.isLegacyUpgrade();
		int timeLeft = GCState.getTokenSecondsLeft();
		int tokenCount = GCState.getTokenCount();
		// members and players with time left pass straight through
		if (isLegacy || isMember || timeLeft > 0) {
			callback.onCompleted(true);
			return;
		}
		if (tokenCount > 0) {
			if (this.showingUseToken == null) {
				this.showingUseToken = new TokenRequiredController((answer) -> onUseTokenResult(callback, answer));
				PopupActivity.Launch(DranoZo.getActivity(), this.showingUseToken);
			}
		} else {
			// don't show this popup more than once
			if (this.showingEmpty == null) {
				this.showingEmpty = new TokenEmptyController(() -> onEmptyDismissed(callback));
				PopupActivity.Launch(DranoZo.getActivity(), this.showingEmpty);
			}
		}
	}
	/**
	 * Receives gate answers from tick-driven gates, where the result needs no handling.
	 */
	private static void ignore( boolean ignore ) {

	}
	/**
	 * The balance is checked again because it can change while the popup is open. Bought time is
	 * added to any seconds still left.
	 */
	private void onUseTokenResult(DranoZo.GateCompletionCallback callback, boolean use) {
		this.showingUseToken = null;
		if (use && GCState.getTokenCount() > 0) {
			DranoZo.events().track("Token Used");
			GCState.setTokenCount(GCState.getTokenCount() - 1);
			GCState.setTokenSecondsLeft(GCState.getTokenSecondsLeft() + getSecondsPerToken());
			callback.onCompleted(true);
		} else {
			callback.onCompleted(false);
		}
	}

	private void onEmptyDismissed(DranoZo.GateCompletionCallback callback) {
		this.showingEmpty = null;
		// Passes only if time or membership was gained while the popup was open.
		callback.onCompleted(GCState.getTokenSecondsLeft() > 0 || GCState.isFullMember() || GCState.isLegacyUpgrade());
	}

	/**
	 * Returns the start of the current recharge period, in the order the reward-stamp format uses:
	 * year, month, day, hour, minute, second. In cheat mode the window is 3 minutes, e.g. minute
	 * 47 becomes 45.
	 */
	public int[] getLastRecharge() {
		int[] out = JulianDate.decodeJD(JulianDate.now(), null);
		if (DranoZo.isCheatMode()) {
			out[5] = 0;
			out[4] = (out[4] / 3) * 3; // 3 minute window
		} else {
			out[5] = 0;
			out[4] = 0;
			out[3] = (out[3] / rechargeEveryHours) * rechargeEveryHours; // round down to the recharge interval
		}
		return out;
	}
	
	public int getSecondsPerToken() {
		// Cheat mode shortens each token to 30 seconds.
		return DranoZo.isCheatMode() ? 30 : this.tokenTime;
	}

	public int getSecondsToNextRecharge() {
		// Julian dates count days, so the interval is added in days: hours / 24, or 1/480 of a day
		// (3 minutes) in cheat mode. Then now is subtracted and the result is scaled by 86400. For
		// example, 0.25 day into a 24-hour period gives (1 - 0.25) * 86400 = 64800 seconds.
		return (int) Math.round((JulianDate.encodeJD(this.getLastRecharge()) + (DranoZo.isCheatMode() ? 1.0 / 480.0 : this.rechargeEveryHours/24.0) - JulianDate.now()) * 86400);
	}

	public void scheduleDailyRewardNotification() {
		String message = "Your " + this.rechargeEveryText + (this.tokensAwarded == 1 ? "token is" : "tokens are") + " ready";
		String summary = "Claim your " + this.rechargeEveryText + "reward";
		// The delay is passed in milliseconds, which is why the seconds value is multiplied by
		// 1000.
		GCBroadcastReceiver.scheduleNotification(
			DranoZo.getActivity(),
			GCBroadcastReceiver.NotificationChannelId.DailyTokens,
			message,
			summary,
			R.drawable.logomark,
			this.getSecondsToNextRecharge() * 1000
		);
	}
	
	/**
	 * applyConfig only runs when GCExperiments delivers the Tokens value, so the gate stays
	 * disabled, with no timer, until then.
	 */
	public void setup() {
		GCExperiments.waitFor("Tokens", "[control]", enabledConfig->{
			applyConfig(enabledConfig);
		});
	}

	/**
	 * Lets each reward kind add its own keys to the freshly read state before it is saved.
	 */
	private interface StateUpdater {
		void update(HashMap<String, String> state);
	}
}
