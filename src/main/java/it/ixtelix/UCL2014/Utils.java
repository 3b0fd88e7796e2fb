package it.ixtelix.UCL2014;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import it.ixtelix.UCL2014.logic.StaticData;
import it.ixtelix.UCL2014.parser.HouseAdsDownloader;
import it.ixtelix.UCL2014.parser.XMLChampionship;
import it.ixtelix.UCL2014.parser.XMLChampionshipDowloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Shared helpers: files and server addresses, the championship download, the prediction points,
 * dates and numbers, and the help, media and error alerts.
 */
public class Utils {

	/** Name of the championship file, both packaged in the assets and stored in internal memory. */
	static final String XML_DATI = "dati.xml";

	/**
	 * Set by setIntertitial and cleared on read by isInterstitialInvocato.
	 */
	private static boolean interstitialInvocato = false;
	private static Random random = new Random();

	/**
	 * Every server address builds on this one setting, which points at the data server of this
	 * machine unless the system property "ucl2014.server" names another.
	 */
	static String getServer() {
		return System.getProperty("ucl2014.server", "https://localhost:8443");
	}

	public static String getUrlXmlDati() {
		return getServer() + "/dati.xml";
	}

	public static String getUrlXmlHA() {
		return getServer() + "/houseads.xml";
	}

	/** Carries a query string already, since "&MID=" is appended to it. */
	public static String getUrlXmlFlags() {
		return getServer() + "/flags.xml?APP=UCL2014";
	}

	/** Carries a query string already, since "&MID=" is appended to it. */
	public static String getUrlGetStat() {
		return getServer() + "/getstat.xml?APP=UCL2014";
	}

	public static String getUrlSubmitStat() {
		return getServer() + "/submitstat";
	}

	/** Seconds a download may take. */
	public static double getDownloadTimeout() {
		return 20;
	}

	public static Locale getLocale() {
		return Locale.getDefault();
	}

	/** The device identifier that the encoded settings keys are built on. */
	public static String getUIID() {
		return Build.SERIAL;
	}

	public static String getBundleDisplayName() {
		return "UCL 2014";
	}

	/** iAd is the iPhone's ad network; on Android the AdMob banner is used. */
	public static boolean getEnableiAd() {
		return false;
	}

	/** Points for the right sign (1, X, 2). */
	public static int getPuntPredS() {
		return 3;
	}

	/** Points for the right winner of a tie that ends level. */
	public static int getPuntPredW() {
		return 2;
	}

	/** Points for each team's goals guessed right. */
	public static int getPuntPredGolHV() {
		return 1;
	}

	/** "F" for knockout matches (ids starting T, O, Q, S or Z), "G" for group matches. */
	public static String getMatchTypeGF(String matchId) {
		// An empty id throws StringIndexOutOfBoundsException here, and so does every method that
		// calls this one.
		return "TOQSZ".indexOf(matchId.charAt(0)) >= 0 ? "F" : "G";
	}

	/** "A" or "R" for the first and return leg of a knockout tie, "-" otherwise. */
	public static String getMatchTypeAR(String matchId) {
		// The last character: "O1R" gives "R". A group id such as "A11" gives "-" whatever its
		// last character is.
		String leg = matchId.substring(matchId.length() - 1);
		if (getMatchTypeGF(matchId).equals("F") && (leg.equals("A") || leg.equals("R")))
			return leg;
		return "-";
	}

	/** Group match ids carry the matchday as second character: A31 counts for matchday 3. */
	public static String getLeaderbordById(String matchId) {
		// Only one character is read, so the matchday can run only from 0 to 9.
		if (getMatchTypeGF(matchId).equals("G"))
			return "leaderboard_high_scores_matchday_" + matchId.charAt(1);
		if (matchId.startsWith("O"))
			return "leaderboard_high_scores_round_of_16";
		if (matchId.startsWith("Q"))
			return "leaderboard_high_scores_quarterfinals";
		// Every other knockout id starting with S, Z or T ends up here.
		return "leaderboard_high_scores_semifinals__final";
	}

	/** Internal memory folder, with the separator at the end. */
	public static String getPath(Context context) {
		return context.getFilesDir().getAbsolutePath() + File.separator;
	}

	public static String getPathXmlDati(Context context) {
		return getPath(context) + XML_DATI;
	}

	public static String getPathXmlHA(Context context) {
		return getPath(context) + "houseads.xml";
	}

	public static String getPathSettings(Context context) {
		return getPath(context) + "settings.dat";
	}

	public static String getPathPredictions(Context context) {
		return getPath(context) + "predictions.dat";
	}

	@SuppressWarnings("unchecked")
	public static HashMap<String, String> hashWithContentsOfFile(String path) throws Exception {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
		try {
			// The cast checks only that the object is a HashMap. Keys or values of another type
			// fail later, in the caller.
			return (HashMap<String, String>) in.readObject();
		} finally {
			// The stream is closed even when readObject throws.
			in.close();
		}
	}

	/** Writes the whole map, null values included, for hashWithContentsOfFile to read back. */
	public static void writeToFile(HashMap<String, String> map, String path) throws Exception {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
		try {
			out.writeObject(map);
		} finally {
			out.close();
		}
	}

	/** Stores the championship text in internal memory. */
	public static void writeToFile(String xmlData, Context context) throws Exception {
		FileOutputStream out = new FileOutputStream(getPathXmlDati(context));
		try {
			// The text is written as UTF-8 because stringWithContentsOfFile reads it back as
			// UTF-8, whatever the platform default is.
			out.write(xmlData.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public static String stringWithContentsOfFile(InputStream in) throws Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		// read returns -1 at the end of the stream. With a non-empty buffer it never returns 0.
		for (int n = in.read(chunk); n > 0; n = in.read(chunk))
			buffer.write(chunk, 0, n);
		// Decoding once at the end keeps multibyte characters that are split across two chunks
		// intact.
		return buffer.toString("UTF-8");
	}

	public static Document initWithData(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * Copies the packaged championship file to internal memory when it is not there yet, and loads
	 * the shared championship data when there is none, since every screen reads it.
	 */
	public static void datiFromPackage(Context context) throws Exception {
		// The copy happens only when no file is stored, so a downloaded championship is never
		// replaced by the packaged one.
		if (!new File(getPathXmlDati(context)).exists()) {
			InputStream in = context.getAssets().open(XML_DATI);
			try {
				writeToFile(stringWithContentsOfFile(in), context);
			} finally {
				in.close();
			}
		}
		// Loaded once per process. Later calls keep whatever StaticData already holds.
		if (StaticData.getXmlDati() == null)
			StaticData.setXmlDati(new XMLChampionship(context));
	}

	/**
	 * Starts the championship download for the given activity; returns false, starting none, while
	 * another is running.
	 */
	public static boolean downloadXmlChampionship(Context context) {
		if (XMLChampionshipDowloader.isDownloadInCorso())
			return false;
		// The flag is set before the task starts, so a call that comes in between is already
		// refused. Nothing in this method clears it.
		XMLChampionshipDowloader.setDownloadInCorso(true);
		// The context must be an XCActivity, or this cast throws ClassCastException.
		new XMLChampionshipDowloader((XCActivity) context).execute();
		return true;
	}

	public static void errorXmlTimeOut(Context context) {
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle(R.string.ErrorXmlTitle);
		adb.setMessage(R.string.ErrorXmlMess);
		// A null listener makes the button just dismiss the dialog.
		adb.setPositiveButton("Ok", null);
		adb.show();
	}

	/**
	 * Starts the house-ads download and shows an interstitial in as many calls out of a hundred as
	 * the stored interstitial share says.
	 */
	public static void setIntertitial(XCActivity activity) {
		// House ads use the same rule: at most one download at a time.
		if (!HouseAdsDownloader.isDownloadInCorso()) {
			HouseAdsDownloader.setDownloadInCorso(true);
			new HouseAdsDownloader(activity).execute();
		}
		Settings sett = new Settings();
		try {
			sett.init(activity);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// nextInt(100) gives 0 to 99. A share of 0 never shows the ad, 100 always does, and 30
		// shows it in about 30 calls out of 100.
		if (random.nextInt(100) < sett.getInterstitialPerc()) {
			InterstitialAd interstitial = new InterstitialAd(activity);
			interstitial.setAdUnitId(activity.getString(R.string.appID));
			interstitial.loadAd(new AdRequest.Builder().build());
			interstitial.show();
			interstitialInvocato = true;
		}
	}

	/**
	 * Whether an interstitial was shown since the last call: the return from it must neither
	 * download again nor show another.
	 */
	public static boolean isInterstitialInvocato() {
		// Reading clears the flag, so a second call returns false until the next interstitial.
		boolean invocato = interstitialInvocato;
		interstitialInvocato = false;
		return invocato;
	}

	public static String formatMatchDate(Date date) {
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, getLocale()).format(date);
	}

	/** A result of the statistics, home and away goals with "O" for more than 5: "O2" gives ">5 - 2". */
	public static String formatResult(String result) {
		// Needs at least two characters. Only the letter O is replaced, so "1O" gives "1 - >5".
		return (result.charAt(0) + " - " + result.charAt(1)).replace("O", ">5");
	}

	public static String numToStringWithSeparator(double number, int decimals) {
		NumberFormat nf = NumberFormat.getNumberInstance(getLocale());
		// Minimum and maximum are equal, so with 2 decimals 3 gives "3.00", and 1234.5 gives
		// "1.234,50" in an Italian locale.
		nf.setMinimumFractionDigits(decimals);
		nf.setMaximumFractionDigits(decimals);
		return nf.format(number);
	}

	/**
	 * Shows the help overlay with the help image named imageName, drawn in layoutInfo where the
	 * screen has one (withLayoutInfo) and over the whole overlay otherwise.
	 */
	public static void viewInfo(boolean withLayoutInfo, Activity activity, RelativeLayout contenitoreInfo, LinearLayout layoutInfo, ListView list, String packageName, String imageName) {
		// getIdentifier returns 0 when there is no such drawable, and a background of 0 removes
		// the background.
		int idRes = activity.getResources().getIdentifier(imageName, "drawable", packageName);
		// A null layoutInfo falls back to the container even when withLayoutInfo is set.
		if (withLayoutInfo && layoutInfo != null)
			layoutInfo.setBackgroundResource(idRes);
		else
			contenitoreInfo.setBackgroundResource(idRes);
		// The overlay is shown in both cases.
		contenitoreInfo.setVisibility(View.VISIBLE);
	}

	/** Asks before opening the video link of a match. */
	public static void alertMedia(final Context context, final String url, String title) {
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle(title);
		adb.setMessage(R.string.MediaMess);
		adb.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// If no app can open the URL, startActivity throws ActivityNotFoundException.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		adb.setNegativeButton(R.string.No, null);
		adb.show();
	}
}
