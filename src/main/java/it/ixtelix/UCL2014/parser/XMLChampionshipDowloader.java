/*
 * Downloads the championship XML over HTTPS on an AsyncTask worker thread and keeps the body from
 * its first '<' onward. On the UI thread it then saves the body to internal storage and builds or
 * refreshes the shared XMLChampionship held in StaticData. A success calls the activity's
 * onPostExecute and then score(), which on a plain thread totals the points of each predicted
 * match and sends them to Google Play Games leaderboards. A timeout or error cancels the task, so
 * onCancelled runs in place of onPostExecute and calls the activity's onTimeOutExecute. The static
 * downloadInCorso flag is cleared in both onPostExecute and onCancelled.
 */
package it.ixtelix.UCL2014.parser;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.games.Games;

import it.ixtelix.UCL2014.GameCenter.GameCenterInterface;
import it.ixtelix.UCL2014.R;
import it.ixtelix.UCL2014.Utils;
import it.ixtelix.UCL2014.UtilsStaticData;
import it.ixtelix.UCL2014.XCActivity;
import it.ixtelix.UCL2014.logic.Predictions;
import it.ixtelix.UCL2014.logic.StaticData;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public class XMLChampionshipDowloader extends AsyncTask<String, Integer, String> {

	/**
	 * Localized message of the last exception caught; getLog returns it, and it may be null.
	 */
	private String _log;
	private String _xmlData;
	/**
	 * True while the work runs; each end path in this class clears it, whether success, timeout or
	 * error.
	 */
	boolean active;
	/**
	 * Set true at start and cleared only after the downloaded data is stored without error, so a
	 * failed store leaves it true.
	 */
	boolean visibility;
	/**
	 * Kept as a field so onCancelled can disconnect the same connection the worker opened.
	 */
	private HttpsURLConnection _downloadConnection;
	private XCActivity activity;
	/**
	 * Static, so one value is shared by every instance; code here only sets it to false, while
	 * setDownloadInCorso lets callers set it either way.
	 */
	private static boolean downloadInCorso=false;
	
	public XMLChampionshipDowloader(XCActivity act){
		activity=act;
	}
	
	/**
	 * Runs on the worker thread and returns "OK" on success; on failure it returns the exception's
	 * message, which may be null, after requesting cancellation.
	 */
	@Override
	protected String doInBackground(String... parms) {

		String returnValue;
		active = true;
		visibility = true;
		try {
			URL url = new URL(Utils.getUrlXmlDati());
			_downloadConnection = (HttpsURLConnection) url.openConnection( );
			_downloadConnection.setReadTimeout( (int) Utils.getDownloadTimeout() * 1000  );
			_downloadConnection.setConnectTimeout(15000);
			_downloadConnection.setReadTimeout(15000);
			_downloadConnection.setRequestProperty ("charset", "UTF-8");
			_downloadConnection.setRequestProperty("Content-Type", "text/xml");
			// If the URL or openConnection throws, the field stays null and is not disconnected.
			InputStream is = _downloadConnection.getInputStream();
			// No charset is given here, so the reply is decoded with the platform default; the
			// request headers set above do not affect decoding.
			Reader reader = new InputStreamReader(is);
			char quantiBuffer[] = new char[2048];
			StringBuilder sb = new StringBuilder(0);
		    // Reads in 2048-char chunks until read returns -1 at end of stream; a 5000-char reply
		    // takes reads of 2048, 2048 and 904.
		    int quanti = reader.read(quantiBuffer);
		    while (quanti > 0) {
		    	sb.append(quantiBuffer, 0, quanti);
		       quanti=reader.read(quantiBuffer);
		    }
		    String _xmlParziale=sb.toString();
		    //tolgo eventuali caratteri iniziali prima del primo '<'
		    _xmlData = _xmlParziale.substring(_xmlParziale.indexOf('<'));
	        reader.close();
	        is.close();
	        return "OK";
		}
		catch (SocketTimeoutException e){
			// cancella la download per time out
			_log = e.getLocalizedMessage();
			// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute once this
			// method returns, and that callback clears the flags and disconnects.
			cancel(true);
			returnValue = _log;
		}
		catch (Exception ex) {
			// cancella la download per errore
			_log = ex.getLocalizedMessage();
			downloadInCorso = false;
			active = false;
			if (_downloadConnection != null)
				_downloadConnection.disconnect();
			// onCancelled then notifies the activity on the UI thread.
			cancel(true);
			returnValue = _log;
		}
		return returnValue;

	}
	
	/**
	 * Callbacks and the score() thread read this field when they run, so a change here reaches
	 * them.
	 */
	public void setActivity(XCActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onCancelled() {
		downloadInCorso=false;
		active = false;
		if (_downloadConnection != null)
			_downloadConnection.disconnect();
		activity.onTimeOutExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		downloadInCorso = false;
		super.onPostExecute(result);
		try {
			// If writing the file or building the data throws, the catch below leaves visibility
			// set and tells the activity of the failure instead of calling onPostExecute.
			if (_xmlData.trim().length()>0) { 

					//scrivo xml nella memoria interna
					Utils.writeToFile(_xmlData, activity);
					
					//creo la memoria statica dei dati per i Thread
					if (StaticData.getXmlDati() == null) {
						XMLChampionship xmlDati = new XMLChampionship(activity);
						StaticData.setXmlDati(xmlDati);
					} else {
						StaticData.aggiornaXmlDati(activity);
					}
			}
			// A blank body skips storing but still reaches this point, reports success and calls
			// score(), which then works on whatever StaticData already holds.
			visibility=false;
			active=false;
			activity.onPostExecute();
			// Starts the leaderboard update only after the activity has been told of success.
			score();
		}
		catch(Exception ex){
			_log = ex.getLocalizedMessage();
			active = false;
			activity.onTimeOutExecute();
		}
	}
	
	public String getXmlData() {
		return _xmlData;
	}
	
	public boolean isActive() {
		return active;
	}
	public String getLog() {
		return _log;
	}
	public boolean isVisibility() {
		return visibility;
	}
	
	public static boolean isDownloadInCorso() {
		return downloadInCorso;
	}

	public static void setDownloadInCorso(boolean downloadInCorso) {
		XMLChampionshipDowloader.downloadInCorso = downloadInCorso;
	}

	
	/**
	 * cattura tutti i pronostici effettuati sulla partite in modo da comunicarli a google play game service
	 */
	public void score() {
		
		Thread background = new Thread(new Runnable() {	
		    public void run() {	
		    	Log.e("RIFRA", "-------------------- TREAHD INIT");
		    	try {
					// Total over all counted matches plus one counter per leaderboard; a counter
					// with no counted match stays 0 and is still submitted as 0.
					int points=0;
					int points01=0;	int points02=0;	int points03=0;	int points04=0;	int points05=0;	int points06=0;
					int pointsO=0; //ottavi

					int pointsQ=0;  //quarti

					int pointsF=0;  //final

					XMLChampionship dati = StaticData.getXmlDati();
					Predictions pred = StaticData.getPredictions(activity);

					if (dati != null) {
						String baseLeaderboardId = Utils.class.getPackage().getName();
						if (baseLeaderboardId.startsWith("it.ixtelix.")) {
							baseLeaderboardId.substring(12); 
						}
						ArrayList<Match> matchList = dati.getMatchList();
						// Example: a predicted matchday-2 match worth 3 points and a quarterfinal
						// worth 5 give points 8, points02 3 and pointsQ 5.
						for (int i=0; i<matchList.size(); i++) {
							Prediction pronostico;
							HashMap<String, Prediction> lstPred = pred.getPredictionList();
							pronostico = lstPred.get(matchList.get(i).getMatchId());
							int pointsPronostico = UtilsStaticData.getPointsPredictionForMatch(matchList.get(i), activity);
							// Only matches with a stored prediction and a non-negative score
							// count; the rest add nothing and are not marked as posted.
							if (pronostico != null && pointsPronostico>=0) {
								//leaderboard totale
								points+= pointsPronostico;

								//***  FASE A GIRONI ***//
								if (Utils.getLeaderbordById(matchList.get(i).getMatchId()).equals("leaderboard_high_scores_matchday_1")) {
									points01+= pointsPronostico;    Log.e("RIFRA", "-------------------- leaderboard_lead01 -- " + points01);
								} else
								if (Utils.getLeaderbordById(matchList.get(i).getMatchId()).equals("leaderboard_high_scores_matchday_2")) {
									points02+= pointsPronostico;	Log.e("RIFRA", "-------------------- leaderboard_lead02 -- " + points02);
								} else
								if (Utils.getLeaderbordById(matchList.get(i).getMatchId()).equals("leaderboard_high_scores_matchday_3")) {
									points03+= pointsPronostico;	Log.e("RIFRA", "-------------------- leaderboard_lead03 -- " + points03);
								} else
								if (Utils.getLeaderbordById(matchList.get(i).getMatchId()).equals("leaderboard_high_scores_matchday_4")) {
									points04+= pointsPronostico;	Log.e("RIFRA", "-------------------- leaderboard_lead03 -- " + points04);
								} else
								if (Utils.getLeaderbordById(matchList.get(i).getMatchId()).equals("leaderboard_high_scores_matchday_5")) {
									points05+= pointsPronostico;	Log.e("RIFRA", "-------------------- leaderboard_lead03 -- " + points05);
								} else
								if (Utils.getLeaderbordById(matchList.get(i).getMatchId()).equals("leaderboard_high_scores_matchday_6")) {
									points06+= pointsPronostico;	Log.e("RIFRA", "-------------------- leaderboard_lead03 -- " + points06);
								} else


								//***  FASE AD ELIMINAZIONE DIRETTA ***//
								if (Utils.getLeaderbordById(matchList.get(i).getMatchId()).equals("leaderboard_high_scores_round_of_16")) {
									pointsO+= pointsPronostico;	    Log.e("RIFRA", "-------------------- leaderboard_leadO -- " + pointsO);
								} else
								if (Utils.getLeaderbordById(matchList.get(i).getMatchId()).equals("leaderboard_high_scores_quarterfinals")) {
									pointsQ+= pointsPronostico;	    Log.e("RIFRA", "-------------------- leaderboard_leadQ -- " + pointsQ);
								} else
								if (Utils.getLeaderbordById(matchList.get(i).getMatchId()).equals("leaderboard_high_scores_semifinals__final")) {
									pointsF+= pointsPronostico;	    Log.e("RIFRA", "-------------------- leaderboard_leadF -- " + pointsF);
								}


								
								// Marks each counted match as posted before any score is actually
								// submitted.
								pred.setPredictionPostedForMatch(matchList.get(i), true);
							}					
						}
						
						
						//salvo gli high score nella variabile statica
						StaticData.setHighScorePronostici(points);

						// Submits ten scores, the total first, each to the leaderboard ID read
						// from string resources, using the client held by GameCenterInterface.
						Log.e("RIFRA", "-------------------- *** invio dati a game center *** ----------------------");
						Games.Leaderboards.submitScore(GameCenterInterface.getBaseGameClient(), activity.getResources().getString(R.string.leaderboard_high_scores), points);
						Games.Leaderboards.submitScore(GameCenterInterface.getBaseGameClient(), activity.getResources().getString(R.string.leaderboard_high_scores_matchday_1), points01);
						Games.Leaderboards.submitScore(GameCenterInterface.getBaseGameClient(), activity.getResources().getString(R.string.leaderboard_high_scores_matchday_2), points02);
						Games.Leaderboards.submitScore(GameCenterInterface.getBaseGameClient(), activity.getResources().getString(R.string.leaderboard_high_scores_matchday_3), points03);
						Games.Leaderboards.submitScore(GameCenterInterface.getBaseGameClient(), activity.getResources().getString(R.string.leaderboard_high_scores_matchday_4), points04);
						Games.Leaderboards.submitScore(GameCenterInterface.getBaseGameClient(), activity.getResources().getString(R.string.leaderboard_high_scores_matchday_5), points05);
						Games.Leaderboards.submitScore(GameCenterInterface.getBaseGameClient(), activity.getResources().getString(R.string.leaderboard_high_scores_matchday_6), points06);
						Games.Leaderboards.submitScore(GameCenterInterface.getBaseGameClient(), activity.getResources().getString(R.string.leaderboard_high_scores_round_of_16), pointsO);
						Games.Leaderboards.submitScore(GameCenterInterface.getBaseGameClient(), activity.getResources().getString(R.string.leaderboard_high_scores_quarterfinals), pointsQ);
						Games.Leaderboards.submitScore(GameCenterInterface.getBaseGameClient(), activity.getResources().getString(R.string.leaderboard_high_scores_semifinals__final), pointsF);

						Log.e("RIFRA", "-------------------- *** salvo dati nella variabile statica *** ----------------------");
						// Also records each of the ten scores with its leaderboard ID in
						// GameCenterInterface, in the same order.
						GameCenterInterface.setGameCenterScore(points, activity.getResources().getString(R.string.leaderboard_high_scores));
						GameCenterInterface.setGameCenterScore(points01, activity.getResources().getString(R.string.leaderboard_high_scores_matchday_1));
						GameCenterInterface.setGameCenterScore(points02, activity.getResources().getString(R.string.leaderboard_high_scores_matchday_2));
						GameCenterInterface.setGameCenterScore(points03, activity.getResources().getString(R.string.leaderboard_high_scores_matchday_3));
						GameCenterInterface.setGameCenterScore(points04, activity.getResources().getString(R.string.leaderboard_high_scores_matchday_4));
						GameCenterInterface.setGameCenterScore(points05, activity.getResources().getString(R.string.leaderboard_high_scores_matchday_5));
						GameCenterInterface.setGameCenterScore(points06, activity.getResources().getString(R.string.leaderboard_high_scores_matchday_6));
						GameCenterInterface.setGameCenterScore(pointsO, activity.getResources().getString(R.string.leaderboard_high_scores_round_of_16));
						GameCenterInterface.setGameCenterScore(pointsQ, activity.getResources().getString(R.string.leaderboard_high_scores_quarterfinals));
						GameCenterInterface.setGameCenterScore(pointsF, activity.getResources().getString(R.string.leaderboard_high_scores_semifinals__final));
					}
					
				} catch (Exception e1) {
					// Any exception ends the run: it is only logged, the submissions and stores
					// after it are skipped, and posted marks already set stay.
					Log.e("RIFRA", "-- TREAHD EXCEPTION ---- "+e1.toString() + " --- "+e1.getMessage());
					Log.v("Thread", e1.toString());
				}
		    } }) ;
		    background.start();
	}

}
