/*
 * Holds, in static fields for the whole process, the championship data, the predictions and high
 * scores. `getPredictions` creates and initialises `Predictions` on first use. If `init` throws,
 * it returns null and the next call tries again.
 */
package it.ixtelix.UCL2014.logic;

import android.content.Context;

import it.ixtelix.UCL2014.parser.XMLChampionship;

import java.util.HashMap;

public class StaticData {
	public static XMLChampionship xmlDati = null;
	public static Predictions pronostici = null;
	/**
	 * Starts at -1 until `setHighScorePronostici` is called.
	 */
	static Integer scorePronostici = -1;
	static HashMap<String, Integer> scorePronParz = null;
	
	public static XMLChampionship getXmlDati() {
		return xmlDati;
	}

	public static void setXmlDati(XMLChampionship xmlD) {
		xmlDati = xmlD;
	}
	
	/**
	 * `setXmlDati` must have stored an instance first, or this throws `NullPointerException`.
	 */
	public static void aggiornaXmlDati(Context context) throws Exception {
		xmlDati.aggiorna(context);
	}
	
	public static Integer getHighScorePronostici() {
		return scorePronostici;
	}
	public static void setHighScorePronostici(Integer points) {
		scorePronostici = points;
	}

	/**
	 * Call only after `setHighScorePronosticiParz` has run at least once, because that setter
	 * creates the map; an unknown leaderboard reads null.
	 */
	public static Integer getHighScorePronosticiParz(String leaderboard) {
		return scorePronParz.get(leaderboard);
	}
	public static void setHighScorePronosticiParz(Integer points, String leaderboard) {
		if (scorePronParz == null) {
			scorePronParz = new HashMap<String, Integer>();
		}
		scorePronParz.put(leaderboard, points);
	}

	
	public static void setPredictions(Predictions p_pronostici) {
		pronostici = p_pronostici;
	}
	
	public static Predictions getPredictions(Context context) {
		if (pronostici == null) {
			pronostici = new Predictions();
			try {
				pronostici.init(context);
			} catch (Exception e) {
				pronostici = null;
			}
		}
		return pronostici;
	}

}
