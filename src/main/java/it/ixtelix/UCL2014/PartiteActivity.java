/*
 * Shows the matches of one championship group as a list, with a title, back and forward arrows
 * that step the shared group index kept in BannerLayout, and an info overlay. viewDidLoad wires
 * the views and buttons and shows the help overlay the first time; viewWillAppear rebuilds the
 * adapter over the data list and fills it through caricaLista, which reads the current group's
 * matches from StaticData and turns each into a map keyed by the adapter's from names. Tapping a
 * row opens DettaglioPartiteActivity with that row's match id. While the info overlay is visible,
 * the arrows, the close button, back and row taps do nothing. The first loaded banner ad moves
 * layout weight from the list to the ad container.
 */
package it.ixtelix.UCL2014;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import it.ixtelix.UCL2014.logic.StaticData;
import it.ixtelix.UCL2014.parser.Match;
import it.ixtelix.UCL2014.parser.Team;
import it.ixtelix.UCL2014.parser.XMLChampionship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

@SuppressLint("NewApi")
public class PartiteActivity extends XCActivity {

	protected ListView lstGirone = null;
	/**
	 * Static banner height in pixels, set in viewDidLoad from the smart banner size and read by
	 * the ad listener in viewDidAppear.
	 */
	private static int heightPixels;

	protected ImageView btnChiudi;
	protected ImageView btnInfoRet;
	protected ImageView btnAvanti;
	protected ImageView btnIndietro;

	protected ImageView tbHome;
	protected ImageView tbGironi;
	protected ImageView tbFinali;

	TextView titolo;

	/**
	 * Rows behind saGirone, one map per match with the keys listed in from; recreated by
	 * viewWillAppear, cleared by caricaLista before refilling and by viewDidUnload.
	 */
	ArrayList<HashMap<String, Object>> data;
	SpecialAdapter saGirone;

	RelativeLayout Bordo;
	RelativeLayout ContenitoreInfo;

	private AdView adView;
	private AdRequest adRequest;

	/**
	 * True until the first ad load has shifted the layout weights; it stops later loads from
	 * taking weight from the list again.
	 */
	boolean viewAd = true;
	ArrayList<Match> matchList;

	@Override
	public void onSignInFailed() {
	}

	@Override
	public void onSignInSucceeded() {
	}

	public PartiteActivity() {
		super(false);
	}

	@Override
	protected int viewDidLoad() {

		setContentView(R.layout.partite);

		Bordo = (RelativeLayout) findViewById(R.id.Bordo);
		ContenitoreInfo = (RelativeLayout) findViewById(R.id.ContenitoreInfo);

		// Fits Bordo into the centered 2:3 display area; the ad listener later divides by the
		// height set here.
		ResizeView.ScaleDisplay(getApplicationContext(), Bordo);

		getIntent().getExtras();

		titolo = (TextView) findViewById(R.id.parb_title);

		btnIndietro = (ImageView) findViewById(R.id.parb_btnIndietro);
		btnAvanti = (ImageView) findViewById(R.id.parb_btnAvanti);

		btnInfoRet = (ImageView) findViewById(R.id.par_btnInfo);

		findViewById(R.id.parb_Layout_btnIndietro).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Steps back only when the overlay is hidden and the index is above 0, so
						// the index never goes negative.
						if (!isInfo()) {
							if (BannerLayout.getNGirone() > 0) {

								BannerLayout.decrementaNGirone();

								caricaLista();
							}
						}
					}
				});

		findViewById(R.id.parb_Layout_btnAvanti).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isInfo()) {
							// The last valid index is the group count minus one, which keeps the
							// get in caricaLista within range.
							if (BannerLayout.getNGirone() < StaticData
									.getXmlDati().getGroupList().size() - 1) {
								BannerLayout.incrementaNGirone();

								caricaLista();
							}
						}
					}
				});

		btnInfoRet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewInfo();
			}
		});

		// Hiding the overlay re-enables every action guarded by isInfo, which reads this
		// visibility.
		ContenitoreInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ContenitoreInfo.setVisibility(View.GONE);

			}
		});

		XMLChampionship xmlDati = StaticData.getXmlDati();

		Settings sett = new Settings();

		try {
			sett.init(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With no championship data the arrow images are disabled and the title is blank;
		// caricaLista returns early on the same condition.
		if (xmlDati == null) {
			btnAvanti.setEnabled(false);
			btnIndietro.setEnabled(false);
			titolo.setText("");
		}

		// The help overlay opens on its own only while the ViewThird flag is set; the flag is then
		// cleared so later launches skip it.
		if (sett.getVisuHelp("ViewThird")) {
			ViewInfo();

			try {
				sett.setVisuHelp("ViewThird", false, this);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		heightPixels = AdSize.SMART_BANNER.getHeightInPixels(this);

		return R.layout.partite;
	}

	@Override
	protected void viewWillAppear(boolean inBackground) {

		Settings sett = new Settings();

		try {
			sett.init(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (sett.getPersonalization(this)) {
				sett.getBackImgCode().equals("DFT");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A new list on every call, including the reload from onPostExecute, so the adapter built
		// below starts from empty rows.
		data = new ArrayList<HashMap<String, Object>>();

		// from and to pair by position: for example, idMatch fills parr_lblMatchId, which the row
		// click reads back.
		String[] from = new String[] { "imageCasa", "imageOspite", "Date",
				"Risultato", "SquadraCasa", "SquadraOspite", "idMatch",
				"color", "urlMatch" };
		int[] to = new int[] { R.id.parr_imgSquadraCasa,
				R.id.parr_imgSquadraOspite, R.id.parr_lblDate,
				R.id.parr_lblRisultato, R.id.parr_lblSquadraCasa,
				R.id.parr_lblSquadraOspite, R.id.parr_lblMatchId,
				R.id.lblColor, R.id.lblUrlMedia };

		saGirone = new SpecialAdapter(this, data, R.layout.partite_row, from,
				to, this, R.id.imgBack, 240.0f);

		lstGirone = (ListView) findViewById(R.id.par_lst01);
		lstGirone.setAdapter(saGirone);

		// Must run after saGirone and lstGirone are assigned, because caricaLista notifies them.
		caricaLista();

		btnChiudi = (ImageView) findViewById(R.id.parb_btnChiudi);

		findViewById(R.id.parb_Layout_btnChiudi).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isInfo())
							finishActivity();
					}
				});

		lstGirone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				if (!isInfo()) {
					// The id comes from the row label filled from the idMatch key and is passed
					// under the package name plus matchId.
					TextView idMatchTmp = (TextView) v
							.findViewById(R.id.parr_lblMatchId);

					Intent intent = new Intent(PartiteActivity.this,
							DettaglioPartiteActivity.class);
					String pkg = getPackageName();
					intent.putExtra(pkg + "matchId",
							idMatchTmp.getText().toString());

					startXCActivity(intent, true, -1);

				}

			}

		});

		// Only a visible-path call with inBackground true starts the championship download and the
		// interstitial, and only if no interstitial has been invoked; onPostExecute passes false,
		// so a reload does not start them again.
		if (inBackground) {

			try {
				if (!Utils.isInterstitialInvocato()) {

					Utils.downloadXmlChampionship(this);
					Utils.setIntertitial(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	protected void adViewDidLoad() {

	}

	@Override
	protected void viewWillDisappear() {

	}

	@Override
	protected void viewDidDisappear() {

	}

	@Override
	protected void viewDidAppear() {
		// The banner is requested only when getEnableiAd is false.
		if (!Utils.getEnableiAd()) {
			adView = (AdView) findViewById(R.id.AdView);
			adRequest = new AdRequest.Builder().build();
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					if (viewAd) {
						RelativeLayout.LayoutParams bordoLayoutParms = (RelativeLayout.LayoutParams) Bordo
								.getLayoutParams();

						// banner height plus a 20% margin, scaled to a 1920-unit layout weight
						int percBanner = (int) (1920 * (heightPixels + 0.2f
								* heightPixels) / bordoLayoutParms.height);

						LinearLayout.LayoutParams lpTabella = (LinearLayout.LayoutParams) lstGirone
								.getLayoutParams();
						// The list gives up exactly the weight the ad container receives; for
						// example a 100 px banner in a 1200 px Bordo gives 1920 * 120 / 1200 =
						// 192.
						lpTabella.weight = lpTabella.weight - percBanner;
						lstGirone.setLayoutParams(lpTabella);

						RelativeLayout layoutAdView = (RelativeLayout) findViewById(R.id.Layout_adView);

						LinearLayout.LayoutParams lpLayoutAdView = (LinearLayout.LayoutParams) layoutAdView
								.getLayoutParams();
						lpLayoutAdView.weight = percBanner;
						layoutAdView.setLayoutParams(lpLayoutAdView);

						viewAd = false;
					}
				}

			});

			adView.loadAd(adRequest);
		}
	}

	@Override
	protected boolean viewBackPressed() {
		// Back is ignored while the overlay is shown, otherwise the screen closes.
		if (!isInfo()) {
			finishActivity();
		}
		return false;
	}

	@Override
	public void onPostExecute() {
		// Rebuilds the list from the current data without starting another download.
		viewWillAppear(false);

	}

	@Override
	public void onTimeOutExecute() {

	}

	@Override
	public void onMemoryError(int passaggio) {
		finishActivity();

	}

	@Override
	protected void viewDidUnload() {
		if (adView != null) {
			adView.destroy();
		}
		data.clear();
	}

	private void caricaLista() {

		// Without championship data the list stays empty.
		if (StaticData.getXmlDati() == null)
			return;
		// The group name is taken by the shared index, which the arrow handlers keep between 0 and
		// the group count minus one.
		String girone = StaticData.getXmlDati().getGroupList()
				.get(BannerLayout.getNGirone());
		matchList = StaticData.getXmlDati().getGroupById(girone).getMatchs();

		data.clear();

		String Girone = "";

		titolo.setText("");

		// Indexes 0 to 7 map to the letters A to H; any other index leaves the letter empty, so
		// the title is the Group string followed by a space.
		switch (BannerLayout.getNGirone()) {
		case 0:
			Girone = "A";
			break;
		case 1:
			Girone = "B";
			break;
		case 2:
			Girone = "C";
			break;
		case 3:
			Girone = "D";
			break;
		case 4:
			Girone = "E";
			break;
		case 5:
			Girone = "F";
			break;
		case 6:
			Girone = "G";
			break;
		case 7:
			Girone = "H";
			break;
		default:
			break;
		}
		String textTitle = getResources().getString(R.string.Group) + " "
				+ Girone;

		titolo.setText(textTitle);

		for (int i = 0; i < matchList.size(); i++) {

			HashMap<String, Object> srMap = new HashMap<String, Object>();

			// Each match needs at least two teams: index 0 is home and index 1 is away.
			ArrayList<Team> team = matchList.get(i).getTeamList();
			Team teamCasa = team.get(0);
			Team teamOspite = team.get(1);
			// Placeholder names cycle every six matches; from the seventh match on (i >= 6) the
			// a and b suffixes swap between home and away.
			int num = (i % 6) + 1;
			String AB = "a";
			String BA = "b";
			// For example i = 7 gives num 2, with suffix b for the home team and a for the away
			// team.
			if (i >= 6) {
				AB = "b";
				BA = "a";
			}
			Match match = matchList.get(i);
			Team WrkTeam = team.get(0);
			String SquadraName = getResources().getString(R.string.TEAM) + " "
					+ num + AB;
			String GolF1 = "";
			int idRes;
			// An empty team id keeps the placeholder name, an empty goal string and the generic
			// team drawable; otherwise the name, goals and flag come from that team.
			if (!WrkTeam.getTeamId().equals("")) {

				idRes = getResources().getIdentifier(teamCasa.getTeamId(),
						"string", getPackageName());
				// getIdentifier returns 0 when no string is named by the team id, so the
				// placeholder name stays.
				if (idRes > 0)
					SquadraName = getResources().getString(idRes);
				GolF1 = WrkTeam.getGF() + "";
				idRes = getResources().getIdentifier(
						"f_" + teamCasa.getTeamId().toLowerCase(), "drawable",
						getPackageName());
				// Flags are looked up as f_ plus the lowercased team id.
				if (idRes == 0) { // non ci sta la bandiera lo logo predefinito
					idRes = getResources().getIdentifier("team", "drawable",
							getPackageName());
				}

			} else {
				idRes = getResources().getIdentifier("team", "drawable",
						getPackageName());

			}
			srMap.put("imageCasa", idRes);
			srMap.put("SquadraCasa", SquadraName);

			WrkTeam = team.get(1);
			SquadraName = getResources().getString(R.string.TEAM) + " " + num
					+ BA;
			String GolF2 = "";
			// Same rules as the home side, applied to the away team with the BA suffix.
			if (!WrkTeam.getTeamId().equals("")) {

				idRes = getResources().getIdentifier(teamOspite.getTeamId(),
						"string", getPackageName());
				if (idRes > 0)
					SquadraName = getResources().getString(idRes);
				GolF2 = WrkTeam.getGF() + "";
				idRes = getResources()
						.getIdentifier("f_" + teamOspite.getTeamId()
								.toLowerCase(), "drawable", getPackageName());
				if (idRes == 0) { // non ci sta la bandiera lo logo predefinito
					idRes = getResources().getIdentifier("team", "drawable",
							getPackageName());
				}

			} else {
				idRes = getResources().getIdentifier("team", "drawable",
						getPackageName());

			}
			srMap.put("imageOspite", idRes);
			srMap.put("SquadraOspite", SquadraName);

			num += 1;

			// 999 goals marks a match without a result; show the localized note instead
			if (GolF1.equals("999") || GolF2.equals("999")) {

				String lblNote;
				// The note language follows the device country: IT, DE, ES and FR pick their own
				// note, and any other country uses the default note.
				String locale = Locale.getDefault().getCountry();
				if (locale.equals("IT")) {
					lblNote = match.getNoteIt();
				} else if (locale.equals("DE")) {
					lblNote = match.getNoteDe();
				} else if (locale.equals("ES")) {
					lblNote = match.getNoteEs();
				} else if (locale.equals("FR")) {
					lblNote = match.getNoteFr();
				} else {
					lblNote = match.getNote();
				}

				String note = lblNote;

				note.replace("§", "\n");
				// Only the text before the first § is kept, so a note of a§b shows as a.
				int iP = note.indexOf("§");

				if (iP >= 0) {
					note = note.substring(0, iP);
				}

				// A non-empty note is shown in its highlight color; an empty one falls back to the
				// plain divider in black.
				if (!note.equals("")) {
					srMap.put("Risultato", note);
					srMap.put("color", "#FF5300");
				} else {
					srMap.put("Risultato",
							getResources().getString(R.string.divisorio));
					srMap.put("color", "#000000");
				}
			} else { // poni separatore

				// A played match shows as home goals, divider, away goals; a side with an empty
				// team id contributes an empty string.
				srMap.put("Risultato", GolF1 + " "
						+ getResources().getString(R.string.divisorio) + " "
						+ GolF2);
				srMap.put("color", "#000000");

			}

			String date = Utils.formatMatchDate(matchList.get(i).getDate());
			srMap.put("Date", date);

			srMap.put("idMatch", matchList.get(i).getMatchId());

			String urlMedia = matchList.get(i).getMedia();

			// A null or empty media url is stored as an empty string, so the row never receives
			// null.
			if (urlMedia == null || urlMedia.equals("")) {
				srMap.put("urlMatch", "");
			} else {

				srMap.put("urlMatch", urlMedia);

			}

			data.add(srMap);

			saGirone.notifyDataSetChanged();
			lstGirone.refreshDrawableState();
		}
	}

	/**
	 * The overlay's visibility is the only state that gates navigation and taps.
	 */
	private boolean isInfo() {
		return ContenitoreInfo.getVisibility() == View.VISIBLE;
	}

	/**
	 * Shows the overlay for the infopartite content through Utils, passing the list as a view it
	 * works with.
	 */
	public void ViewInfo() {
		Utils.viewInfo(false, this, ContenitoreInfo, null, lstGirone,
				getPackageName(), "infopartite");
	}

}
