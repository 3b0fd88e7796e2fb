/*
 * Grades a stored prediction against a match result as a three-character code, then turns that
 * code into points or a coloured drawable. getEsitoPredictionForMatch compares the two teams'
 * goals and winner with the prediction keyed by the match id. The code's first character is S or N
 * for a right or wrong sign, the second W, N or - for the winner, and the third *, H, V or N for
 * exact goals. The other two methods call it and read the code by position, treating the empty
 * string, returned when either goal count is 999, as no result.
 */
package it.ixtelix.UCL2014;

import android.content.Context;
import android.widget.ImageView;

import it.ixtelix.UCL2014.logic.Predictions;
import it.ixtelix.UCL2014.logic.StaticData;
import it.ixtelix.UCL2014.parser.Match;
import it.ixtelix.UCL2014.parser.Prediction;
import it.ixtelix.UCL2014.parser.Team;

import java.util.ArrayList;

public class UtilsStaticData {
	
	public static String getEsitoPredictionForMatch(Match match, Context context) {
		ArrayList<Team> ListaTeam = match.getTeamList();
		
		Team wrkTeam = ListaTeam.get(0);
		int G1 = wrkTeam.getGF();
		String Winner1 = wrkTeam.getWinner();
		
		wrkTeam = ListaTeam.get(1);
		int G2 = wrkTeam.getGF();
		String Winner2 = wrkTeam.getWinner();

		boolean WinnerSignif = true;
		String Esito;
		String Winner;
		String Bonus;
		// The winner counts only if either team has a non-empty winner, and team one takes
		// precedence.
		if (Winner1.equals("") && Winner2.equals("")) {
			WinnerSignif = false;
			Winner = "";
		} else {
			WinnerSignif = true;
			if (!Winner1.equals(""))
				Winner = "1";
			else
				Winner = "2";
		}

		if (G1 == 999 || G2 == 999) {
			Esito = "";
		} else {
			Esito = "N-";
			Bonus = "N";
			
			Predictions pred = StaticData.getPredictions(context);
			Prediction pronostico = pred.getPredictionList().get(match.getMatchId());
			
			// With no prediction stored for the match, the code stays N-N.
			if (pronostico != null) {
				int GP1 = pronostico.getHomeGoal();
				int GP2 = pronostico.getVisitorsGoal();
				String WinnerP = pronostico.getWinner();

				if ((G1 == G2 && GP1 == GP2) || (G1 > G2 && GP1 > GP2)
						|| (G1 < G2 && GP1 < GP2)) {
					Esito = "S-";
					if (WinnerSignif && Winner.equals(WinnerP))
						Esito = "SW";
					if (WinnerSignif && !Winner.equals(WinnerP))
						Esito = "SN";
					if (!WinnerSignif)
						Esito = "S-";

					// Example: a 2-1 result and a 3-1 prediction with no winner give S-; only the
					// visitors' goals match, so the bonus is V and the code is S-V.
					if ((G1 == GP1) && (G2 == GP2))
						Bonus = "*";
					if ((G1 == GP1) && (G2 != GP2))
						Bonus = "H";
					if ((G1 != GP1) && (G2 == GP2))
						Bonus = "V";
				}
			}
			Esito += Bonus;
		}
		
		return Esito;
	}
	
	
	public static int getPointsPredictionForMatch(Match match, Context context) {
		int points = -1;
		String Esito = getEsitoPredictionForMatch(match, context);
		
		if (!Esito.equals("")) {
			String e = Esito.substring(0,1);
			String w = Esito.substring(1,2);
			String b = Esito.substring(2,3);
			
			points = 0;
			if (e.equals("S")) {
				points = Utils.getPuntPredS();
			}
			if (w.equals("W")) {
				points += Utils.getPuntPredW();
			}
			// An exact score (*) earns the goal bonus twice, once per team.
			if (b.equals("H") || b.equals("*")) {
				points += Utils.getPuntPredGolHV();
			}
			if (b.equals("V") || b.equals("*")) {
				points += Utils.getPuntPredGolHV();
			}
		}
		return points;
	}

	/**
	 * The view of the drawable that getImagePredictionForMatchInt picks for the match.
	 */
	public static ImageView getImagePredictionForMatch(Match match, Context context) {
		ImageView returnImage = new ImageView(context);
		returnImage.setImageResource(getImagePredictionForMatchInt(match, context));

		return returnImage;
	}

	/**
	 * The drawable id of the outcome's colour, looked up in the app's package. Like the points
	 * method, a match without a result (empty outcome) keeps the default colour.
	 */
	public static int getImagePredictionForMatchInt(Match match, Context context) {
		String ImageName = "yellow";
		String Esito = getEsitoPredictionForMatch(match, context);
		
		if (!Esito.equals("")) {
			String e = Esito.substring(0,1);
			String w = Esito.substring(1,2);
			String b = Esito.substring(2,3);

			// Green needs the right sign, an exact score and no wrong winner; red is any wrong
			// sign.
			if (e.equals("S") && (w.equals("W") || w.equals("-")) && b.equals("*"))
				ImageName = "green";
			if (e.equals("N"))
				ImageName = "red";
		}

		return context.getResources().getIdentifier(ImageName, "drawable", "it.ixtelix.UCL2014");
	}
}
