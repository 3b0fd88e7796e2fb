/*
 * Keeps game-services state in static fields: an availability flag, the Google API client, the
 * activity used to launch intents, and one score per category. `init` must be called with an
 * activity before `displayLeaderboard`, which reads that activity's resources and starts the
 * leaderboard intent with whatever client `setBaseGameClient` last stored. Scores are held only in
 * a local map that `getGameCenterScore` reads back.
 */
package it.ixtelix.UCL2014.GameCenter;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import it.ixtelix.UCL2014.R;

import java.util.HashMap;

public class GameCenterInterface {
	
	private static boolean gameCenterAvaible = false;
	private static GoogleApiClient baseGameClient = null;
	private static Activity activity;
	/**
	 * One score per category; setting a category again replaces its earlier value.
	 */
	private static HashMap<String, Integer> scoreMap = new HashMap<String, Integer>();

	public static void init(Activity act) {
		activity = act;
	}
	
	public static boolean isGameCenterAvaible() {
		return gameCenterAvaible;
	}

	public static void setGameCenterAvaible(boolean gameCenterAvaible) {
		GameCenterInterface.gameCenterAvaible = gameCenterAvaible;
	}

	public static void setBaseGameClient(GoogleApiClient gc) {
		Log.e("RIFRA", "-------------------- SETTING BASEGAMECLIENT");
		baseGameClient = gc;
	}

	public static GoogleApiClient getBaseGameClient() {
		Log.e("RIFRA", "-------------------- SEARCHING BASEGAMECLIENT");
		return baseGameClient;
	}

	public void authenticateLocalUser() { }

	public void reportScore(int score, String category) {
		if (!isGameCenterAvaible()) {
			return;
		}
	}
	
	public static void setGameCenterScore(int score, String category) {
		Log.e("RIFRA", "------- setGameCenterScore -- " + score + " --- category -----" + category);
		// Since `put` already replaces the value for an existing key, the removal does not change
		// the result: the map ends up holding only the latest score for the category.
		if (scoreMap.get(category) != null) {
			scoreMap.remove(category);
		}
		scoreMap.put(category, score);
	}

	/**
	 * A category for which no score was ever set reads 0.
	 */
	public static int getGameCenterScore(String category) {
		Integer score = scoreMap.get(category);
		return score == null ? 0 : score;
	}

	/**
	 * The leaderboard intent is started only while game services are flagged available.
	 */
	public static void displayLeaderboard() {
		Log.e("RIFRA", "-------------------- SUBMITTING SCORE 01");
		if (isGameCenterAvaible()) {
			Log.e("RIFRA", "-------------------- SUBMITTING SCORE 02");
			// Uses the activity passed to `init` and the client last passed to
			// `setBaseGameClient`; without a prior `init` the activity is null and this line
			// throws a `NullPointerException`.
			activity.startActivity(Games.Leaderboards.getLeaderboardIntent(getBaseGameClient(), activity.getResources().getString(R.string.leaderboard_high_scores)));
		}
		Log.e("RIFRA", "-------------------- SUBMITTING SCORE 03");
	}
	
}
