/*
 * Drives the app end to end against the local data server to check championship refreshes,
 * house-ad campaigns and the qualified-teams list. Each test starts the launcher, edits the XML
 * the server returns with string replacements, then starts a download by the refresh button, a
 * resume or a new start, and waits for it with settle or waitFor before reading the screens, the
 * stored files and StaticData. The row constants come in pairs: swapping one for its partner in
 * the served text changes one result. Settings are read back from the stored file the way the app
 * reads them.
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
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.ixtelix.UCL2014.logic.StaticData;
import it.ixtelix.UCL2014.parser.XMLChampionshipDowloader;
import it.ixtelix.UCL2014.server.DataServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Championship refresh, house ads and qualified teams, and their rules. */
public class DownloadsTest extends AppTest {

	/**
	 * RMA's group row after five wins and a draw: 5 × 3 + 1 = 16 points, 15 goals for and 3
	 * against.
	 */
	static final String RMA_ROW = "Id=\"RMA\" Giocate=\"6\" Vinte=\"5\" Nulle=\"1\" Perse=\"0\" GolF=\"15\" GolS=\"3\"";
	/**
	 * One win turned into a draw: 4 × 3 + 2 = 14 points, with one more goal against, 4.
	 */
	static final String RMA_ROW_DRAW = "Id=\"RMA\" Giocate=\"6\" Vinte=\"4\" Nulle=\"2\" Perse=\"0\" GolF=\"15\" GolS=\"4\"";
	/**
	 * Only the opening of BAS's tag in match A11, up to part of its YC value, so the replace
	 * matches whatever follows; GolF 0 is BAS's goals.
	 */
	static final String A11_BAS = "<squadraP Id=\"BAS\" GolF=\"0\" Winner=\"\" goNext=\"\" Pos=\"2\" Marcatori=\"\" YC=\"J. Pereyra 14'";
	/**
	 * The same tag with one BAS goal and its scorer, turning A11 from 1-0 into 1-1.
	 */
	static final String A11_BAS_GOAL = "<squadraP Id=\"BAS\" GolF=\"1\" Winner=\"\" goNext=\"\" Pos=\"2\" Marcatori=\"J. Pereyra 88'\" YC=\"J. Pereyra 14'";

	/**
	 * Reads the stored settings afresh, as the app does, so a check sees what was last written to
	 * the file.
	 */
	static Settings settings(Activity activity) throws Exception {
		Settings s = new Settings();
		s.init(activity);
		return s;
	}

	/**
	 * The house-ads XML from DataServer.HOUSEADS_FILE as text, so a test can edit it and pass it
	 * to setHouseAds.
	 */
	static String houseAds() throws Exception {
		return new String(Files.readAllBytes(Paths.get(DataServer.HOUSEADS_FILE)), "UTF-8");
	}

	/** Texts of the list row at the given position. */
	static java.util.List<String> row(ListView list, int position) {
		// getChildAt counts only the views laid out, so the list position is shifted by the first
		// visible position.
		return texts(list.getChildAt(position - list.getFirstVisiblePosition()));
	}

	/**
	 * The expected home date label: the LastUpdate text, a space and the time in
	 * Date.toLocaleString form, which follows the default locale.
	 */
	static String dateText(Activity activity, long time) {
		return activity.getString(R.string.LastUpdate) + " " + new Date(time).toLocaleString();
	}


	/**
	 * Leaves the help overlay open; callers that need the screen click ContenitoreInfo themselves.
	 */
	static GironiActivity openGroups(MainActivity main) throws Exception {
		click(main, R.id.layout_gironi_bordo);
		GironiActivity groups = next(main);
		return groups;
	}

	// ------------------------------------------------------------------ championship refresh

	@Test
	public void refreshRedrawsTheGroupTableAndTheHomeDate() throws Exception {
		MainActivity main = startApp();
		File stored = new File(Utils.getPathXmlDati(main));
		// Backdates the stored championship file by a day so that a later rewrite gives a clearly
		// newer modification time.
		long old = stored.lastModified() - 24 * 3600 * 1000L;
		stored.setLastModified(old);
		GironiActivity groups = openGroups(main);
		click(groups, R.id.ContenitoreInfo);
		groups.onBackPressed();
		resume(main);
		// The home date follows the stored file's modification time, here still the backdated one.
		assertEquals(dateText(main, old), text(main, R.id.DateUpdate));

		// From now on the server returns the table with RMA at 14 points and A11 at 1-1.
		server.setChampionship(server.getChampionship().replace(RMA_ROW, RMA_ROW_DRAW).replace(A11_BAS, A11_BAS_GOAL));
		groups = openGroups(main);
		ListView table = (ListView) groups.findViewById(R.id.gir_lst01);
		// Before the refresh the screen still shows the old figures: 16 points, 5 won, 1 drawn, 3
		// against.
		assertTrue(row(table, 0).containsAll(Arrays.asList("Real Madrid", "16", "5", "1", "3")));
		groups.findViewById(R.id.tb_Refresh).performClick();
		// performClick without idle, so the download is still running when the button gives way to
		// the progress bar.
		assertEquals(View.VISIBLE, groups.findViewById(R.id.tb_RefreshProgressBar).getVisibility());
		assertEquals(View.GONE, groups.findViewById(R.id.tb_Refresh).getVisibility());
		settle();
		assertEquals(View.GONE, groups.findViewById(R.id.tb_RefreshProgressBar).getVisibility());
		assertEquals(View.VISIBLE, groups.findViewById(R.id.tb_Refresh).getVisibility());
		// The refreshed table shows 14 points, 4 won, 2 drawn; a failure message carries the row's
		// texts.
		assertTrue(row(table, 0).toString(), row(table, 0).containsAll(Arrays.asList("Real Madrid", "14", "4", "2")));
		click(groups, R.id.girb_btnPartite);
		ListView fixtures = (ListView) next(groups).findViewById(R.id.par_lst01);
		// The fixtures list opened from the same screen reads the refreshed data too.
		assertTrue(row(fixtures, 0).toString(), row(fixtures, 0).containsAll(Arrays.asList("Real Madrid", "1 - 1", "FC Basel")));

		groups.onBackPressed();
		resume(main);
		// The refresh rewrote the stored file, which is now newer than the backdated time and
		// drives the home date.
		assertTrue(stored.lastModified() > old);
		assertEquals(dateText(main, stored.lastModified()), text(main, R.id.DateUpdate));
		// No alert was raised anywhere along the way.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void returnFromBackgroundDownloadsAgain() throws Exception {
		MainActivity main = startApp();
		server.setChampionship(server.getChampionship().replace(A11_BAS, A11_BAS_GOAL));
		// Bringing the home screen back to the front is enough to start a download: after settle
		// A11's second team, BAS, has 1 goal.
		resume(main);
		settle();
		assertEquals(1, StaticData.getXmlDati().getMatchById("A11").getTeamList().get(1).getGF());

		GironiActivity groups = openGroups(main);
		click(groups, R.id.ContenitoreInfo);
		server.setChampionship(server.getChampionship().replace(RMA_ROW, RMA_ROW_DRAW));
		// Resuming another screen also downloads, and redraws the group table with 14 points.
		resume(groups);
		settle();
		ListView table = (ListView) groups.findViewById(R.id.gir_lst01);
		assertTrue(row(table, 0).containsAll(Arrays.asList("Real Madrid", "14", "4", "2")));
	}

	@Test
	public void failedOrUnverifiedDataKeepsTheOldData() throws Exception {
		MainActivity main = startApp();
		GironiActivity groups = openGroups(main);
		click(groups, R.id.ContenitoreInfo);
		ListView table = (ListView) groups.findViewById(R.id.gir_lst01);
		// Data that does not parse is not taken in, and the screen says so.
		server.setChampionship(server.getChampionship().replace("</root>", ""));
		click(groups, R.id.tb_Refresh);
		settle();
		// An XML with its closing root tag cut off gets the ErrorXmlTitle alert, and the table
		// keeps 16 points.
		AlertDialog broken = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.ErrorXmlTitle), shadowOf(broken).getTitle().toString());
		assertTrue(row(table, 0).containsAll(Arrays.asList("Real Madrid", "16")));
		// With the server stopped the next download fails on the connection; its alert comes
		// later, hence waitFor on a dialog other than the previous one.
		server.stop();
		click(groups, R.id.tb_Refresh);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != broken);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.ErrorXmlTitle), shadowOf(alert).getTitle().toString());
		assertTrue(alert.isShowing());
		// The progress bar is hidden again after the failure.
		assertEquals(View.GONE, groups.findViewById(R.id.tb_RefreshProgressBar).getVisibility());
		assertTrue(row(table, 0).containsAll(Arrays.asList("Real Madrid", "16")));
		// The failure frees the download slot: the button starts another one.
		groups.findViewById(R.id.tb_Refresh).performClick();
		assertEquals(View.VISIBLE, groups.findViewById(R.id.tb_RefreshProgressBar).getVisibility());
		// The server is still down, so this attempt ends with a fresh alert too.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != alert);

		// A stored text whose hash does not match is not taken in.
		String text = new String(Files.readAllBytes(Paths.get(Utils.getPathXmlDati(main))), "UTF-8");
		// Writes the 14-point row into the stored text directly, with no download.
		Utils.writeToFile(text.replace(RMA_ROW, RMA_ROW_DRAW), main);
		StaticData.aggiornaXmlDati(main);
		// Still 5 wins, the figure before the edit; taking in the edited text would give 4.
		assertEquals(5, StaticData.getXmlDati().getGroupById("A").getStanding().get(0).getMWon());
	}

	// ------------------------------------------------------------------ house ads

	@Test
	public void newCampaignShowsOnceAndLinksToTheStore() throws Exception {
		// Holds the image request, so the test can see the panel shown before its image arrives.
		server.hold("/houseads.png");
		MainActivity main = startApp();
		Settings s = settings(main);
		// The first campaign is stored at start: campaign number "1", enabled, interstitial share
		// 0.
		assertEquals("1", s.getHAProg());
		assertTrue(s.getHAEnabled());
		assertEquals(0, s.getInterstitialPerc());
		View ad = main.findViewById(R.id.HouseAds_layout);
		assertEquals(View.VISIBLE, ad.getVisibility());
		ImageView image = (ImageView) main.findViewById(R.id.image_Ads);
		assertFalse(image.getDrawable() instanceof BitmapDrawable); // the screen does not wait for the image
		server.release();
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		// Once released, the image loads into the panel as a bitmap 300 pixels wide.
		assertEquals(300, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		image.performClick();
		// Tapping the image starts an ACTION_VIEW intent on the app's store page.
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=it.ixtelix.sample", store.getDataString());
		click(main, R.id.btnClose_Ads);
		assertEquals(View.GONE, ad.getVisibility());

		// A second start with the same campaign keeps the panel hidden and stores it as disabled,
		// so a campaign shows once.
		MainActivity again = startApp();
		assertEquals(View.GONE, again.findViewById(R.id.HouseAds_layout).getVisibility());
		assertFalse(settings(again).getHAEnabled());
	}

	@Test
	public void interstitialShareAppliesFromTheNextStart() throws Exception {
		// A served share of 100 means every start with that share stored draws an interstitial.
		server.setHouseAds(houseAds().replace("perc=\"0\"", "perc=\"100\""));
		MainActivity main = startApp();
		assertEquals(100, settings(main).getInterstitialPerc());
		// This start stored the new share but showed no interstitial; the share applies from the
		// next start.
		assertFalse(Utils.isInterstitialInvocato());
		startApp();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The flag clears itself on reading, so the second read is false.
		assertTrue(Utils.isInterstitialInvocato());
		assertFalse(Utils.isInterstitialInvocato());
	}

	// ------------------------------------------------------------------ qualified teams

	/** Also the rule that the stored teams are those of this download, not of the one before. */
	@Test
	public void qualifiedTeamsButtonOpensTheLatestServedTeams() throws Exception {
		MainActivity first = startApp();
		// With the served file unchanged the button stays disabled.
		assertFalse(first.findViewById(R.id.bnqualifiedteams).isEnabled());
		// replaceFirst changes only the first qualified attribute, to the two ids BAR and ATH.
		server.setHouseAds(houseAds().replaceFirst("qualified=\"[^\"]*\"", "qualified=\"BAR-ATH\""));
		MainActivity main = startApp();
		assertTrue(main.findViewById(R.id.bnqualifiedteams).isEnabled());

		click(main, R.id.bnqualifiedteams);
		RFQTeamsActivity teams = next(main);
		ListView list = (ListView) teams.findViewById(R.id.team_lst01);
		// Two ids give two rows, in the order served.
		assertEquals(2, list.getAdapter().getCount());
		View bar = list.getChildAt(0);
		assertEquals("FC Barcelona", ((TextView) bar.findViewById(R.id.team_name)).getText().toString());
		ImageView flag = (ImageView) bar.findViewById(R.id.team_imgIcon);
		assertEquals(R.drawable.f_bar, shadowOf(flag.getDrawable()).getCreatedFromResId());

		list.performItemClick(list.getChildAt(1), 1, 1);
		// Tapping the second row starts WebActivity with the team's name and page address as
		// extras keyed by the package name plus "title" and "url".
		Intent page = shadowOf(teams).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("Athletic Bilbao", page.getStringExtra(main.getPackageName() + "title"));
		assertEquals(main.getString(R.string.ATH_t), page.getStringExtra(main.getPackageName() + "url"));

		// Teams cleared by a later download leave the list, still open from the home screen, empty.
		server.setHouseAds(houseAds().replaceFirst("qualified=\"[^\"]*\"", "qualified=\"\""));
		resume(main);
		settle();
		// An empty attribute is stored as null, not as an empty text.
		assertNull(settings(main).getQualifiedTeams());
		click(main, R.id.bnqualifiedteams);
		teams = next(main);
		// The button still opens the screen, and the list is empty.
		assertEquals(0, ((ListView) teams.findViewById(R.id.team_lst01)).getAdapter().getCount());
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void oneChampionshipDownloadAtATime() throws Exception {
		MainActivity main = startApp();
		assertTrue(Utils.downloadXmlChampionship(main));
		// A second call while the first download runs is refused; once settled the slot is free
		// again.
		assertFalse(Utils.downloadXmlChampionship(main));
		settle();
		assertTrue(Utils.downloadXmlChampionship(main));
		settle();
	}

	@Test
	public void storedSettingsKeepNullValues() throws Exception {
		MainActivity main = startApp();
		String path = Utils.getPathSettings(main);
		HashMap<String, String> map = Utils.hashWithContentsOfFile(path);
		// A key with a null value must survive the write and the read.
		map.put("Empty", null);
		Utils.writeToFile(map, path);
		HashMap<String, String> back = Utils.hashWithContentsOfFile(path);
		assertTrue(back.containsKey("Empty"));
		assertNull(back.get("Empty"));
		assertEquals(map, back);
		// The rewritten file is still read as settings, campaign number "1" included.
		assertEquals("1", settings(main).getHAProg());
	}
}
