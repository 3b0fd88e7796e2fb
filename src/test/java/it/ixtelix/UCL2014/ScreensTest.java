/*
 * Robolectric tests that drive the app's screens through helpers and a `server` field inherited
 * from AppTest. They check what each screen shows from the packaged championship data, and which
 * activity or intent each button or row starts. Each test calls startApp() first or after pure
 * Utils checks, then reaches other screens through tab(), click() and clickRow(). They take each
 * started screen with next() on the activity that started it. The tests share the static
 * StaticData holder, so a test that changes it, as groupScreensOpenEmptyWithoutData does, also
 * sets what later reads return.
 */
package it.ixtelix.UCL2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import it.ixtelix.UCL2014.logic.StaticData;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The screens that show the championship, and moving between them. */
public class ScreensTest extends AppTest {


	/**
	 * Returns the URL extra that page-opening intents carry; getStringExtra gives null when the
	 * intent has no such extra, so a wrong intent fails the equality checks below.
	 */
	static String pageUrl(Intent intent) {
		return intent.getStringExtra("it.ixtelix.UCL2014url");
	}



	@Test
	public void homeOpensWithPackagedDataAndLastUpdate() throws Exception {
		MainActivity main = startApp();
		assertTrue(new File(Utils.getPathXmlDati(main)).exists());
		// The packaged championship has eight groups.
		assertEquals(8, StaticData.getXmlDati().getGroupList().size());
		assertTrue(text(main, R.id.DateUpdate).startsWith(main.getString(R.string.LastUpdate)));
		assertTrue(main.findViewById(R.id.banner_layout).isShown());
		// A normal start with readable data shows no alert dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void groupTableShowsStandingsAndPages() throws Exception {
		GironiActivity gironi = tab(startApp(), R.id.layout_gironi_bordo);
		assertEquals("Group A", text(gironi, R.id.girb_title));
		ListView rows = (ListView) gironi.findViewById(R.id.gir_lst01);
		// One row per team in group A.
		assertEquals(4, rows.getCount());
		HashMap<?, ?> first = (HashMap<?, ?>) rows.getItemAtPosition(0);
		assertEquals("Real Madrid", first.get("name"));
		// assertEquals(16, Object) boxes 16 to an Integer, so this passes only if the row map
		// stores Points as an Integer, not as a String or Long.
		assertEquals(16, first.get("Points"));
		click(gironi, R.id.girb_btnAvanti);
		assertEquals("Group B", text(gironi, R.id.girb_title));
		// Two presses from Group B end on Group A, so Back on the first group stays there instead
		// of wrapping round to the last group.
		click(gironi, R.id.girb_btnIndietro);
		click(gironi, R.id.girb_btnIndietro);
		assertEquals("Group A", text(gironi, R.id.girb_title));
		click(gironi, R.id.gir_btnInfo);
		assertEquals(View.VISIBLE, gironi.findViewById(R.id.ContenitoreInfo).getVisibility());
		click(gironi, R.id.ContenitoreInfo);
		clickRow(gironi, R.id.gir_lst01, "idMatch", "RMA");
		Intent page = shadowOf(gironi).getNextStartedActivity();
		assertEquals(gironi.getString(R.string.RMA_stl), pageUrl(page));
	}

	/** With stored data that does not parse, a new process opens the group screens empty. */
	@Test
	public void groupScreensOpenEmptyWithoutData() throws Exception {
		MainActivity main = startApp();
		// Dropping the closing root tag leaves text that no longer parses; the refresh then
		// fetches it from the test server.
		server.setChampionship(server.getChampionship().replace("</root>", ""));
		click(main, R.id.tb_Refresh);
		settle();
		// Clears the in-memory data so the group screen must load it from the stored copy, which
		// is now broken.
		StaticData.setXmlDati(null); // as in a new process
		GironiActivity gironi = tab(main, R.id.layout_gironi_bordo);
		assertNull(StaticData.getXmlDati());
		assertEquals(0, ((ListView) gironi.findViewById(R.id.gir_lst01)).getCount());
		// With no groups loaded, the button for the next group is disabled.
		assertFalse(gironi.findViewById(R.id.girb_btnAvanti).isEnabled());
		click(gironi, R.id.girb_btnPartite);
		PartiteActivity partite = next(gironi);
		assertEquals(0, ((ListView) partite.findViewById(R.id.par_lst01)).getCount());
	}

	@Test
	public void groupFixturesShowResultsAndHighlights() throws Exception {
		GironiActivity gironi = tab(startApp(), R.id.layout_gironi_bordo);
		click(gironi, R.id.girb_btnPartite);
		PartiteActivity partite = next(gironi);
		click(partite, R.id.ContenitoreInfo);
		ListView rows = (ListView) partite.findViewById(R.id.par_lst01);
		// Group A has four teams that each meet the other three home and away, giving 4 × 3 = 12
		// fixtures.
		assertEquals(12, rows.getCount());
		HashMap<?, ?> a11 = (HashMap<?, ?>) rows.getItemAtPosition(0);
		assertEquals("A11", a11.get("idMatch"));
		assertEquals("1 - 0", a11.get("Risultato"));
		// getChildAt counts visible children, so child 0 is row 0 only while the list is scrolled
		// to the top.
		rows.getChildAt(0).findViewById(R.id.parr_bnMedia).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the dialog must start a view intent whose data is this row's urlMatch.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Uri.parse((String) a11.get("urlMatch")), shadowOf(partite).getNextStartedActivity().getData());
		click(partite, R.id.parb_Layout_btnAvanti);
		assertEquals("Group B", text(partite, R.id.parb_title));
		// Choosing a fixture row makes the group screen, not the fixtures screen, start the
		// details; hence next(gironi) after resuming it.
		clickRow(partite, R.id.par_lst01, "idMatch", "B11");
		resume(gironi);
		DettaglioPartiteActivity details = next(gironi);
		assertEquals("FC Barcelona", text(details, R.id.lblSquadra1));
	}

	@Test
	public void knockoutRoundsScrollToTheLastMatchPlayed() throws Exception {
		FinaliActivity finali = tab(startApp(), R.id.layout_finali_bordo);
		ListView rows = (ListView) finali.findViewById(R.id.fin_lst01);
		// Four round headers plus 16 round-of-16, 8 quarter-final, 4 semi-final and 1 final rows,
		// 33 in all.
		assertEquals(4 + 16 + 8 + 4 + 1, rows.getCount());
		// Row 0 is a header and rows 1 to 16 are round-of-16 matches, so the quarter-final header
		// falls at index 17.
		assertEquals(finali.getString(R.string.Quarter), ((HashMap<?, ?>) rows.getItemAtPosition(17)).get("titleFinali"));
		// 31 - 4 is 27, the row after the semi-final header at 26, which is the first semi-final;
		// its home side is still a placeholder name.
		HashMap<?, ?> s1 = (HashMap<?, ?>) rows.getItemAtPosition(31 - 4);
		assertEquals("Team 1a", s1.get("SquadraCasa"));
		// the last match played, Q4A (row 21), shows below the row before it
		assertEquals(20, rows.getFirstVisiblePosition());
		clickRow(finali, R.id.fin_lst01, "idMatch", "Q4A");
		DettaglioPartiteActivity details = next(finali);
		assertEquals("3", text(details, R.id.lblGolF1));
	}

	@Test
	public void matchDetailsShowTheMatchAndItsPages() throws Exception {
		GiocoActivity gioco = tab(startApp(), R.id.layout_gioco_bordo);
		clickRow(gioco, R.id.gio_lst01, "idMatch", "A11");
		DettaglioPartiteActivity details = next(gioco);
		click(details, R.id.ContenitoreInfo);
		assertEquals("Real Madrid", text(details, R.id.lblSquadra1));
		assertEquals("FC Basel", text(details, R.id.lblSquadra2));
		assertEquals(details.getString(R.string.RMA_st), text(details, R.id.lblStadio));
		assertEquals(Utils.formatMatchDate(StaticData.getXmlDati().getMatchById("A11").getDate()), text(details, R.id.lblData));
		assertTrue(text(details, R.id.txtGol1).length() > 0);
		// Switching to the return leg swaps home and away, so FC Basel becomes team 1.
		click(details, R.id.btnAR);
		assertEquals("FC Basel", text(details, R.id.lblSquadra1));
		click(details, R.id.btnInfoRet);
		assertEquals(View.VISIBLE, details.findViewById(R.id.ContenitoreInfo).getVisibility());
		click(details, R.id.ContenitoreInfo);
		// After the swap, team 1's cup link opens the Basel page, which the group screen starts
		// once resumed.
		click(details, R.id.txtCup1);
		resume(gioco);
		assertEquals(details.getString(R.string.BAS_t), pageUrl(shadowOf(gioco).getNextStartedActivity()));
	}

	@Test
	public void webPagesOpenAndClose() throws Exception {
		MainActivity main = startApp();
		click(main, R.id.bnfacebook);
		WebActivity web = next(main);
		assertEquals(main.getString(R.string.facebook_T), text(web, R.id.web_title));
		// The web view must have loaded the URL resource that pairs with the title shown.
		assertEquals(main.getString(R.string.facebook_U), shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		click(web, R.id.web_Layout_btnClose);
		assertTrue(web.isFinishing());
	}

	@Test
	public void rateAndOtherAppsFallBackToTheWebStore() throws Exception {
		MainActivity main = startApp();
		click(main, R.id.bnRate);
		// Robolectric does not check by default that an intent resolves, so the store link is
		// recorded as started.
		assertEquals("market://details?id=it.ixtelix.UCL2014", shadowOf(main).getNextStartedActivity().getDataString());
		// From here, starting an intent that no activity resolves throws, which makes the app take
		// its fallback path.
		shadowOf(main.getApplication()).checkActivities(true);
		String web = "http://play.google.com/store/apps/developer?id=Acme+Sports+Software";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Only this exact web-store intent now resolves, so the second button must fall back to
		// it.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		click(main, R.id.bnrfappn);
		assertEquals(web, shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void tabBarCloseAndBackFollowTheNavigationStack() throws Exception {
		MainActivity main = startApp();
		GironiActivity gironi = tab(main, R.id.layout_gironi_bordo);
		// Switching tabs finishes the current tab screen; main then starts the finals screen.
		click(gironi, R.id.layout_finali_bordo);
		assertTrue(gironi.isFinishing());
		resume(main);
		FinaliActivity finali = next(main);
		finali.onBackPressed();
		assertTrue(finali.isFinishing());
		resume(main);
		// Back from a tab screen leaves main with nothing further queued.
		assertNull(shadowOf(main).getNextStartedActivity());
		gironi = tab(main, R.id.layout_gironi_bordo);
		click(gironi, R.id.girb_btnPartite);
		PartiteActivity partite = next(gironi);
		click(partite, R.id.ContenitoreInfo);
		clickRow(partite, R.id.par_lst01, "idMatch", "A12");
		// A fixture row click finishes the fixtures screen before the details open.
		assertTrue(partite.isFinishing());
		resume(gironi);
		DettaglioPartiteActivity details = next(gironi);
		click(details, R.id.ContenitoreInfo);
		click(details, R.id.btnChiudi);
		resume(gironi);
		// Closing the details makes the group screen start the fixtures screen again.
		partite = next(gironi);
		click(partite, R.id.parb_Layout_btnChiudi);
		resume(gironi);
		assertNull(shadowOf(gironi).getNextStartedActivity());
	}

	@Test
	public void idConventions() throws Exception {
		// A group id such as A11 gives G, and the final Z1 gives F.
		assertEquals("G", Utils.getMatchTypeGF("A11"));
		assertEquals("F", Utils.getMatchTypeGF("Z1"));
		assertEquals("-", Utils.getMatchTypeAR("A42"));
		// Only an id ending in R counts as a return leg; A42 and Z1 give "-".
		assertEquals("R", Utils.getMatchTypeAR("Q2R"));
		assertEquals("-", Utils.getMatchTypeAR("Z1"));
		assertEquals("leaderboard_high_scores_matchday_4", Utils.getLeaderbordById("H42"));
		assertEquals("leaderboard_high_scores_round_of_16", Utils.getLeaderbordById("O3R"));
		assertEquals("leaderboard_high_scores_semifinals__final", Utils.getLeaderbordById("Z1"));
		startApp();
		// The packaged data marks quarter-final Q4A as the last match played, the same match the
		// knockout list scrolls to.
		assertEquals("Q4A", StaticData.getXmlDati().getIdLastMatchPlayed());
	}
}
