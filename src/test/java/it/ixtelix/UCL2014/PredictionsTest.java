/*
 * Checks the prediction game end to end: the game list, the prediction screen, the points, the
 * statistics server and the leaderboard scores. Predictions are either written straight to the
 * app's file with store before the app starts, or entered through the screen with tap, submit and
 * accept, which use only controls a user could reach. Match states are set by editing the served
 * championship XML with serve and playQ1R, followed by a refresh or a new start. Points follow the
 * rule used throughout: 3 for the sign, 1 for each team's goals and 2 for the winner of a level
 * tie, so an exact score is worth 5.
 */
package it.ixtelix.UCL2014;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.google.android.gms.games.Games;

import it.ixtelix.UCL2014.GameCenter.GameCenterInterface;
import it.ixtelix.UCL2014.logic.*;
import it.ixtelix.UCL2014.parser.*;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.*;

import org.junit.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The prediction game: its list, predicting, points, statistics and leaderboards. */
public class PredictionsTest extends AppTest {

	/**
	 * Prefix of every leaderboard key; the overall board uses it alone.
	 */
	static final String LB = "leaderboard_high_scores";
	/**
	 * Plus and minus buttons for the home team's goals, then for the visitors'.
	 */
	static final int H_UP = R.id.btnPronPiuTeam1, H_DOWN = R.id.btnPronMenoTeam1;
	static final int V_UP = R.id.btnPronPiuTeam2, V_DOWN = R.id.btnPronMenoTeam2;

	/**
	 * GameCenterInterface's static scoreMap, kept so waitForScores can watch it.
	 */
	static Map<?, ?> handedOver;

	/** The games stand-in and the app's copy of the scores outlive a test: start empty. */
	@Before
	public void clearScores() throws Exception {
		// Both maps are private and outlive a test, so they are reached by reflection; clearing
		// them keeps one test's scores from satisfying another's wait.
		Field best = Games.LeaderboardsApi.class.getDeclaredField("best");
		Field map = GameCenterInterface.class.getDeclaredField("scoreMap");
		best.setAccessible(true);
		map.setAccessible(true);
		((Map<?, ?>) best.get(Games.Leaderboards)).clear();
		handedOver = (Map<?, ?>) map.get(null);
		handedOver.clear();
	}

	@Test
	public void gameListShowsEveryMatchWithPredictionPointsAndColour() throws Exception {
		// Stored before the start, so the list reads them from the file.
		store("A11", 1, 0, ""); // RMA-BAS 1-0: exact, 5
		store("A12", 2, 1, ""); // LIV-LUD 3-2: sign, 3
		store("A21", 1, 0, ""); // LUD-RMA 0-3: wrong, 0
		MainActivity main = startApp();
		waitForScores();
		GiocoActivity game = game(main);
		assertEquals(125, list(game).getAdapter().getCount()); // 96 group and 29 knockout matches
		assertRow(game, "A11", "(1-0)", "5p", R.drawable.green);
		assertRow(game, "A12", "(2-1)", "3p", R.drawable.yellow);
		assertRow(game, "A21", "(1-0)", "0p", R.drawable.red);
		assertRow(game, "A22", "n.p.", "0p", R.drawable.red);
		// Q1R is not played: not predicted and no result to show.
		assertEquals(asList("n.p.", "false"), asList(row(game, "Q1R").get("NP"), row(game, "Q1R").get("viewResult")));
		// 5 + 3 + 0 over the predicted matches; A22 has no prediction and counts 0.
		assertEquals("Points: 8", text(game, R.id.ScoreGame));
		// The leaderboard icon starts the leaderboards view.
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", leaderboards(game).getAction());
	}

	@Test
	public void predictionIsSavedCountedAndUpdated() throws Exception {
		GiocoActivity game = game(startApp());
		DettaglioPartiteActivity d = open(game, "Q1R");
		// A new prediction starts at 0-0 with both minus buttons disabled, since goals cannot go
		// below 0.
		assertEquals(asList("0", "0"), goals(d));
		assertFalse(d.findViewById(H_DOWN).isEnabled());
		assertFalse(d.findViewById(V_DOWN).isEnabled());
		// Up, up, down gives 1-0.
		tap(d, H_UP, H_UP, H_DOWN);
		assertEquals(asList("1", "0"), goals(d));
		tap(d, H_DOWN);
		// Back at 0 the home minus button is disabled again.
		assertFalse(d.findViewById(H_DOWN).isEnabled());
		tap(d, H_UP);
		// Holds the statistics upload to show that accepting does not wait for it.
		server.hold("/submitstat");
		accept(d); // the screen answers while the statistics are still on their way
		assertEquals(0, server.submitted());
		server.release();
		waitFor(() -> server.submitted() == 1);
		// An empty winner leaves a trailing space.
		assertEquals("1-0 ", saved("Q1R"));
		// One prediction, all of it on sign 1, top result "10" with no second result.
		assertEquals("1 predictions, 1000/0/0, 10", stats(d, "Q1R"));

		click(d, R.id.btnChiudi);
		resume(game);
		d = open(game, "Q1R");
		assertEquals(asList("1", "0"), goals(d));
		// From 1-0, down, up, up gives 0-2.
		tap(d, H_DOWN, V_UP, V_UP);
		accept(d);
		waitFor(() -> server.submitted() == 2);
		assertEquals("0-2 ", saved("Q1R"));
		// Still one prediction: the new one from the same phone replaced the old, now all on sign
		// 2 with top result "02".
		assertEquals("1 predictions, 0/0/1000, 02", stats(d, "Q1R"));
	}

	@Test
	public void levelTieNeedsWinnerPick() throws Exception {
		GiocoActivity game = game(startApp());
		DettaglioPartiteActivity d = open(game, "Q2R"); // first leg JUV-ATH 0-0
		assertEquals(asList("0", "0"), goals(d));
		// A 0-0 first leg and a 0-0 prediction leave the tie level, so the submit is refused until
		// a winner is picked.
		AlertDialog refused = submit(d, R.string.PredErrorMess);
		assertEquals(d.getString(R.string.PredErrorTitle), shadowOf(refused).getTitle().toString());
		ok(refused);
		// Refused means nothing held in memory and nothing written.
		assertNull(StaticData.getPredictions(d).getPredictionList().get("Q2R"));
		assertNull(saved("Q2R"));
		tap(d, R.id.btnPronWin1);
		accept(d);
		assertEquals("0-0 1", saved("Q2R"));
		click(d, R.id.btnChiudi);
		resume(game);
		// The list row shows the picked winner.
		assertEquals("1", row(game, "Q2R").get("winnerBall"));

		d = open(game, "Q1R"); // first leg RMA-PSG 2-1: PSG-RMA 2-1 levels it
		// From 0-0, up, up and visitors up gives 2-1.
		tap(d, H_UP, H_UP, V_UP);
		// 2-1 in the first leg and 1-2 for RMA now make 3-3, so again a winner is needed.
		ok(submit(d, R.string.PredErrorMess));
		tap(d, R.id.btnPronWin2);
		accept(d);
		assertEquals("2-1 2", saved("Q1R"));
	}

	@Test
	public void startedMatchCannotBePredicted() throws Exception {
		// Kick-off an hour ago, with the match not played.
		serve("Q1R", gmt(-60));
		DettaglioPartiteActivity d = open(game(startApp()), "Q1R");
		for (int id : new int[] { H_UP, V_UP, R.id.btnPronSubmit })
			assertFalse(d.findViewById(id).isShown() && d.findViewById(id).isEnabled());
		assertEquals(d.getString(R.string.n_p_), text(d, R.id.lblTit));
		assertNull(saved("Q1R"));
	}

	@Test
	public void playedMatchShowsPredictionPoints() throws Exception {
		GiocoActivity game = game(startApp());
		DettaglioPartiteActivity d = open(game, "Q1R");
		tap(d, H_UP, H_UP);
		accept(d); // PSG-RMA 2-0
		click(d, R.id.btnChiudi);
		resume(game);
		// Served result 2-1 against the predicted 2-0.
		playQ1R();
		click(game, R.id.tb_Refresh);
		settle();
		assertEquals("2 - 1", row(game, "Q1R").get("Risultato"));
		// 3 for the sign plus 1 for PSG's 2 goals gives 4, yellow since not every part is right.
		assertRow(game, "Q1R", "(2-0)", "4p", R.drawable.yellow);

		d = open(game, "Q1R");
		// A played match shows the points table instead of the prediction controls.
		assertTrue(d.findViewById(R.id.viewPredRes).isShown());
		assertFalse(d.findViewById(R.id.viewPredSub).isShown());
		// sign 3, PSG's goals 1, RMA's goals 0, winner not picked 0, total 4
		assertEquals(asList("3", "1", "0", "0", "4"),
				texts(d, R.id.lblTabP1, R.id.lblTabP2, R.id.lblTabP3, R.id.lblTabP4, R.id.lblTabP5));
		// The total shown matches what UtilsStaticData computes directly.
		assertEquals("" + UtilsStaticData.getPointsPredictionForMatch(match("Q1R"), d), text(d, R.id.lblTabP5));
		int g = R.drawable.green, r = R.drawable.red;
		// Green for the parts earned and red for the rest, following the same 3, 1, 0, 0.
		assertEquals(asList(g, g, r, r),
				asList(image(d, R.id.imgTabI1), image(d, R.id.imgTabI2), image(d, R.id.imgTabI3), image(d, R.id.imgTabI4)));
	}

	@Test
	public void statisticsShowSharesAndMostPredictedResults() throws Exception {
		GiocoActivity game = game(startApp());
		StatisticheActivity st = statistics(game, open(game, "Q4R"));
		// No predictions yet: every share 0.0 % and the result lines empty.
		assertEquals(asList("FC Porto", "FC Barcelona", "0.0 %", "0.0 %", "0.0 %", "", ""), texts(st, R.id.sta_lblSquadraCasa,
				R.id.sta_lblSquadraOspite, R.id.sta_per1, R.id.sta_perx, R.id.sta_per2, R.id.sta_result1, R.id.sta_result6));
		click(st, R.id.sta_layout_btnClose);
		resume(game);
		// Closing the statistics makes the game screen open the match again, and next picks that
		// screen up.
		DettaglioPartiteActivity d = next(game);

		// four phones: 2-1, 2-1, 1-1, 1-0; the two results of equal share both show
		tap(d, H_UP, H_UP, V_UP);
		accept(d);
		// newPhone keeps the screen's 2-1, so the second phone submits 2-1 too.
		newPhone(d);
		accept(d);
		newPhone(d);
		tap(d, H_DOWN);
		accept(d);
		newPhone(d);
		tap(d, V_DOWN);
		accept(d);
		waitFor(() -> server.submitted() == 4);

		st = statistics(game, d);
		// Sign 1 has three of four, 75 %; X one of four, 25 %; result 2-1 two of four, 50 %, 1-1
		// and 1-0 25 % each; the sixth line stays empty.
		assertEquals(asList("75.0 %", "25.0 %", "0.0 %", "2 - 1 ( 50.0%)", "1 - 1 ( 25.0%)", "1 - 0 ( 25.0%)", ""),
				texts(st, R.id.sta_per1, R.id.sta_perx, R.id.sta_per2, R.id.sta_result1, R.id.sta_result2,
						R.id.sta_result3, R.id.sta_result6));
		idleFor(2000); // the bars grow to their shares
		// bar1 ends at 22 plus three quarters of the row width; bar2 stays at 22.
		assertEquals(asList(22 + st.findViewById(R.id.Row_perc).getWidth() * 3 / 4, 22),
				asList(st.findViewById(R.id.bar1).getWidth(), st.findViewById(R.id.bar2).getWidth()));
		click(st, R.id.sta_layout_btnClose);
		resume(game);
		click(next(game), R.id.btnChiudi);
		resume(game);

		// the final with one team still to come
		String xml = server.getChampionship();
		// Finds Z1's block and puts RMA in its first empty Id, so the other team is still unknown.
		int z = xml.indexOf("<finale Id=\"Z1\"");
		server.setChampionship(xml.substring(0, z) + xml.substring(z).replaceFirst("Id=\"\"", "Id=\"RMA\""));
		click(game, R.id.tb_Refresh);
		settle();
		st = statistics(game, open(game, "Z1"));
		// The statistics still open, showing RMA and a 0.0 % share.
		assertEquals(asList("Real Madrid", "0.0 %"), texts(st, R.id.sta_lblSquadraCasa, R.id.sta_per1));
	}

	@Test
	public void leaderboardsGetPointsPerMatchdayAndRound() throws Exception {
		// A12's 3-0 on 3-2 earns the sign and the home goals, A21's 1-3 on 0-3 the sign and the
		// visitors' goals, A31's 0-0 on 1-1 the sign only.
		store("A11", 1, 0, ""); // matchday 1: 5
		store("A12", 3, 0, ""); // matchday 1: 4
		store("A21", 1, 3, ""); // matchday 2: 4
		store("A31", 0, 0, ""); // matchday 3: 3
		store("A41", 2, 0, ""); // matchday 4: 0
		store("O1R", 3, 1, ""); // round of 16: 5
		store("Q1A", 1, 0, ""); // quarter-finals: 3
		store("Q1R", 2, 0, ""); // not played yet
		MainActivity main = startApp();
		waitForScores();
		GiocoActivity game = game(main);
		assertEquals("Points: 24", text(game, R.id.ScoreGame));
		Intent boards = leaderboards(game);
		// The leading "|" makes the first key LB itself, the overall board.
		String[] ids = ("|_matchday_1|_matchday_2|_matchday_3|_matchday_4|_matchday_5|_matchday_6"
				+ "|_round_of_16|_quarterfinals|_semifinals__final").split("\\|");
		// Overall 5 + 4 + 4 + 3 + 0 + 5 + 3 = 24; matchday 1 is 5 + 4 = 9; matchdays 5 and 6 and
		// the semi-finals have nothing.
		long[] points = { 24, 9, 4, 3, 0, 0, 0, 5, 3, 0 };
		for (int i = 0; i < ids.length; i++)
			assertEquals(LB + ids[i], points[i], boards.getLongExtra(LB + ids[i], -1));

		playQ1R(); // 4 more
		// Empties the score maps again so waitForScores waits for this download's scores, not
		// those already handed over.
		clearScores();
		click(game, R.id.tb_Refresh);
		settle();
		waitForScores();
		boards = leaderboards(game);
		// Q1R's 2-0 on 2-1 adds 4: 28 overall and 3 + 4 = 7 in the quarter-finals.
		assertEquals(asList(28L, 7L), asList(boards.getLongExtra(LB, -1), boards.getLongExtra(LB + "_quarterfinals", -1)));
	}

	// Rule: the prediction file's hash
	@Test
	public void changedPredictionFileIsDiscarded() throws Exception {
		store("Q1R", 2, 0, "");
		store("Q2R", 0, 0, "1");
		Predictions p = file();
		// Both stored predictions read back with the file accepted.
		assertFalse(p.isHack());
		assertEquals(2, p.getPredictionList().size());

		// Keys and values in the file are encoded with CodeString; the key is the encoded match
		// id.
		String path = Utils.getPathPredictions(app()), key = new CodeString("Q1R").Encode();
		HashMap<String, String> file = Utils.hashWithContentsOfFile(path);
		String value = new CodeString(file.get(key)).Decode();
		// Changes the stored home goals from 2 to 5 in the decoded text and encodes it again,
		// leaving the rest of the file as it was.
		file.put(key, new CodeString(value.replace("-2-0-", "-5-0-")).Encode());
		Utils.writeToFile(file, path);
		p.init(app());
		assertTrue(p.isHack());
		// The whole list is dropped, not only the changed entry.
		assertTrue(p.getPredictionList().isEmpty());
	}

	// Rule: the points of sign, goals and winner
	@Test
	public void pointsForSignGoalsAndWinner() throws Exception {
		// Loads the championship from the packaged file without starting an activity.
		Utils.datiFromPackage(app());
		assertPoints("A11", 1, 0, "", "S-*", 5, R.drawable.green); // RMA-BAS 1-0
		// 3-0 on 3-2: sign 3 and home goals 1.
		assertPoints("A12", 3, 0, "", "S-H", 4, R.drawable.yellow); // LIV-LUD 3-2
		assertPoints("A21", 1, 3, "", "S-V", 4, R.drawable.yellow); // LUD-RMA 0-3
		assertPoints("A31", 0, 0, "", "S-N", 3, R.drawable.yellow); // RMA-LIV 1-1
		assertPoints("A22", 3, 1, "", "N-N", 0, R.drawable.red); // BAS-LIV 1-3
		assertPoints("O1R", 3, 1, "", "S-*", 5, R.drawable.green); // RMA-BVB 3-1, no winner needed
		// 1-1 on 1-1 with the right winner gives 3 + 1 + 1 + 2 = 7, and the second character
		// becomes W.
		assertPoints("O3R", 1, 1, "2", "SW*", 7, R.drawable.green); // LEV-JUV 1-1, JUV through on penalties
		// A wrong winner gives 5 and yellow, so green needs every part right.
		assertPoints("O3R", 1, 1, "1", "SN*", 5, R.drawable.yellow);
		// -1 marks no result yet, shown in yellow.
		assertEquals(-1, UtilsStaticData.getPointsPredictionForMatch(match("Q1R"), app())); // no result yet
		assertEquals(R.drawable.yellow, UtilsStaticData.getImagePredictionForMatchInt(match("Q1R"), app()));
		ImageView a11 = UtilsStaticData.getImagePredictionForMatch(match("A11"), app());
		assertEquals(R.drawable.green, shadowOf(a11.getDrawable()).getCreatedFromResId());
	}

	// Rule: the match flags
	@Test
	public void flagsTellOpenMatches() throws Exception {
		serve("Q2R", gmt(-60));
		MainActivity main = startApp();
		// Flags for every match at once.
		XMLFlags all = new XMLFlags(main);
		assertTrue(all.checkIfMatchIsOpen(match("Q1R")));
		assertTrue(all.checkIfMatchIsOpen(match("Q4R")));
		// Q1A counts as closed, being played.
		assertFalse(all.checkIfMatchIsOpen(match("Q1A"))); // played
		assertFalse(all.checkIfMatchIsOpen(match("Q2R"))); // kicked off an hour ago
		assertTrue(new XMLFlags(match("Q3R"), main).checkIfMatchIsOpen(match("Q3R")));
		// Flags asked for Q3R only know nothing of Q4R and report it closed.
		assertFalse(new XMLFlags(match("Q3R"), main).checkIfMatchIsOpen(match("Q4R"))); // asked for Q3R only
		server.stop();
		// With no server the flags cannot be read and the match counts as closed.
		assertFalse(new XMLFlags(match("Q3R"), main).checkIfMatchIsOpen(match("Q3R")));
	}

	// helpers

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static Match match(String id) {
		return StaticData.getXmlDati().getMatchById(id);
	}

	/** The predictions file read as the app reads it when it starts. */
	static Predictions file() throws Exception {
		Predictions p = new Predictions();
		p.init(app());
		return p;
	}

	/** Stores a prediction in the app's file as the app saves it. */
	static void store(String id, int home, int visitors, String winner) throws Exception {
		// Reads the current file first, so successive calls add up.
		Predictions p = file();
		Prediction pr = new Prediction();
		pr.initWithMatchId(id, home, visitors, winner, false);
		p.getPredictionList().put(id, pr);
		p.saveToFile();
	}

	/** "home-visitors winner" of the match's prediction read back from the file, or null. */
	static String saved(String id) throws Exception {
		Predictions p = file();
		assertFalse(p.isHack());
		Prediction x = p.getPredictionList().get(id);
		// For example "0-0 1" for a 0-0 with the first team picked.
		return x == null ? null : x.getHomeGoal() + "-" + x.getVisitorsGoal() + " " + x.getWinner();
	}

	/** The server's statistics of a match as the app reads them: count, shares 1/X/2, top result. */
	static String stats(XCActivity a, String id) throws Exception {
		XMLStatistics x = new XMLStatistics();
		x.initWithMatch(match(id), a);
		MatchStatistics s = x.getStatList().get(id);
		// The casts truncate the shares.
		return s.getNumberOfPredictions() + " predictions, " + (int) s.getPercent1() + "/" + (int) s.getPercentX() + "/"
				+ (int) s.getPercent2() + ", " + s.getResult1() + s.getResult2();
	}

	/** Stores the prediction, then checks what UtilsStaticData makes of it. */
	static void assertPoints(String id, int home, int visitors, String winner, String outcome, int points, int colour)
			throws Exception {
		store(id, home, visitors, winner);
		// Clears the predictions held in StaticData, as at a fresh start, before UtilsStaticData
		// reads them.
		StaticData.setPredictions(null);
		assertEquals(id, outcome, UtilsStaticData.getEsitoPredictionForMatch(match(id), app()));
		assertEquals(id, points, UtilsStaticData.getPointsPredictionForMatch(match(id), app()));
		assertEquals(id, colour, UtilsStaticData.getImagePredictionForMatchInt(match(id), app()));
	}

	/** Serves the championship with the match's kick-off at date and, if given, its teams' results. */
	void serve(String id, String date, String... result) {
		String xml = server.getChampionship();
		// s is the start of the match's finale block and e its closing tag; every edit stays
		// between them.
		int s = xml.indexOf("<finale Id=\"" + id + "\""), e = xml.indexOf("</finale>", s);
		String block = xml.substring(s, e).replaceFirst("Data=\"[^\"]*\"", "Data=\"" + date + "\"");
		for (String r : result)
			block = block.replaceFirst("GolF=\"999\" Winner=\"\"", r);
		server.setChampionship(xml.substring(0, s) + block + xml.substring(e));
	}

	/** Q1R played three days ago: PSG-RMA 2-1, PSG through. */
	void playQ1R() {
		// Winner "S" goes on the first team listed, PSG, the one through.
		serve("Q1R", gmt(-3 * 24 * 60), "GolF=\"2\" Winner=\"S\"", "GolF=\"1\" Winner=\"\"");
	}

	static String gmt(long minutesFromNow) {
		// gmt(-60) is an hour ago, written in GMT with the literal suffix.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(System.currentTimeMillis() + minutesFromNow * 60000));
	}

	/** Waits for the download's scoring thread to hand its last score to GameCenterInterface. */
	static void waitForScores() throws Exception {
		waitFor(() -> handedOver.containsKey(LB + "_semifinals__final"));
	}

	/** Another phone: no predictions stored. */
	static void newPhone(Activity a) {
		// The file must exist to be deleted, so a phone with no stored file fails here.
		assertTrue(new File(Utils.getPathPredictions(a)).delete());
		StaticData.setPredictions(null);
	}

	static GiocoActivity game(MainActivity main) throws Exception {
		return tab(main, R.id.layout_gioco_bordo);
	}

	static Intent leaderboards(GiocoActivity game) {
		// The icon starts the leaderboards view from the game screen; its intent is returned.
		tap(game, R.id.imgGameCenter);
		return shadowOf(game).getNextStartedActivity();
	}

	static StatisticheActivity statistics(GiocoActivity game, DettaglioPartiteActivity d) throws Exception {
		tap(d, R.id.btnStats);
		// The statistics screen is started from the game screen, so the game is resumed and asked
		// for it.
		resume(game);
		return next(game);
	}

	static void closeHelp(Activity a) {
		// Help shows only on some openings, so it is closed only when visible.
		if (a.findViewById(R.id.ContenitoreInfo).getVisibility() == View.VISIBLE)
			click(a, R.id.ContenitoreInfo);
	}

	static ListView list(GiocoActivity game) {
		return game.findViewById(R.id.gio_lst01);
	}

	static int position(GiocoActivity game, String id) {
		// Linear search of the adapter by each row's idMatch value.
		for (int i = 0; i < list(game).getAdapter().getCount(); i++)
			if (id.equals(((Map<?, ?>) list(game).getAdapter().getItem(i)).get("idMatch")))
				return i;
		throw new AssertionError("no row " + id);
	}

	static Map<?, ?> row(GiocoActivity game, String id) {
		return (Map<?, ?>) list(game).getAdapter().getItem(position(game, id));
	}

	static void assertRow(GiocoActivity game, String id, String prediction, String points, int colour) {
		Map<?, ?> row = row(game, id);
		assertEquals(id, asList(prediction, points, colour), asList(row.get("NP"), row.get("Score"), row.get("imgScore")));
	}

	static DettaglioPartiteActivity open(GiocoActivity game, String id) throws Exception {
		clickRow(game, R.id.gio_lst01, "idMatch", id);
		DettaglioPartiteActivity d = next(game);
		closeHelp(d);
		return d;
	}

	/** Clicks the user can make: on controls shown and enabled. */
	static void tap(Activity a, int... ids) {
		for (int id : ids) {
			View v = a.findViewById(id);
			// The message names the control by its resource entry name.
			assertTrue(a.getResources().getResourceEntryName(id) + " usable", v.isShown() && v.isEnabled());
			click(a, id);
		}
	}


	static List<String> texts(Activity a, int... ids) {
		List<String> all = new ArrayList<String>();
		for (int id : ids)
			all.add(text(a, id));
		return all;
	}

	static List<String> goals(DettaglioPartiteActivity d) {
		return texts(d, R.id.lblPronGol1, R.id.lblPronGol2);
	}

	static int image(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Submits; the new dialog must carry the message. */
	static AlertDialog submit(DettaglioPartiteActivity d, int message) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tap(d, R.id.btnPronSubmit);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A new dialog must have appeared, and it must be showing.
		assertNotSame(before, dialog);
		assertTrue(dialog.isShowing());
		assertEquals(d.getString(message), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	/** Submits a prediction that the app accepts. */
	static void accept(DettaglioPartiteActivity d) {
		ok(submit(d, R.string.PredOKMess));
	}

	static void idleFor(long ms) {
		// Moves the main looper's clock forward so timed work, such as the bars' growth, runs.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	static void ok(AlertDialog dialog) {
		// Presses the positive button, then runs what it posts.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}
}
