/*
 * Lists the qualified team codes stored in Settings, each shown with a name from the string
 * resource named by the code and a flag drawable named f_ plus the lowercased code. viewWillAppear
 * reloads the codes, rebuilds the adapter and fills it through caricaLista. Tapping a team opens
 * WebActivity with a title from the code's string and a url from the code plus _t string. Close
 * and back always finish the screen. The banner ad and the background download follow the same
 * rules as the group screen.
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

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class RFQTeamsActivity extends XCActivity {

	protected ListView lstTeams = null;
	/**
	 * Static smart banner height, set in viewDidLoad and read by the ad listener.
	 */
	private static int heightPixels;

	protected ImageView btnChiudi;

	TextView viewTitle;

	/**
	 * One map per team keyed by the names in from; rebuilt by viewWillAppear and cleared by
	 * viewDidUnload.
	 */
	ArrayList<HashMap<String, Object>> data;
	SpecialAdapter saTeams;

	RelativeLayout Bordo;

	private AdView adView;
	private AdRequest adRequest;

	boolean viewAd = true;
	/**
	 * Team codes from Settings; a null value leaves the list empty.
	 */
	ArrayList<String> list;

	@Override
	public void onSignInFailed() {
	}

	@Override
	public void onSignInSucceeded() {
	}

	public RFQTeamsActivity() {
		super(false);
	}

	@Override
	protected int viewDidLoad() {

		setContentView(R.layout.rfqteams);
		Bordo = (RelativeLayout) findViewById(R.id.Bordo);
		ResizeView.ScaleDisplay(getApplicationContext(), Bordo);

		getIntent().getExtras();

		viewTitle = (TextView) findViewById(R.id.team_title);

		viewTitle.setText(getResources().getString(R.string.QTeams));

		Settings sett = new Settings();

		try {
			sett.init(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		heightPixels = AdSize.SMART_BANNER.getHeightInPixels(this);

		return R.layout.rfqteams;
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

		// Read again on every viewWillAppear, so a reload from onPostExecute picks up changed
		// settings.
		list = sett.getQualifiedTeams();

		data = new ArrayList<HashMap<String, Object>>();

		// idSquadra fills team_lblIdSquadra, the label the row click reads back as the team code.
		String[] from = new String[] { "idSquadra", "imageSquadra",
				"lblSquadra" };
		int[] to = new int[] { R.id.team_lblIdSquadra, R.id.team_imgIcon,
				R.id.team_name };

		saTeams = new SpecialAdapter(getApplicationContext(), data,
				R.layout.rfqteam_row, from, to, this, R.id.imgBack, 320.0f);

		lstTeams = (ListView) findViewById(R.id.team_lst01);
		lstTeams.setAdapter(saTeams);

		caricaLista();

		btnChiudi = (ImageView) findViewById(R.id.team_btnChiudi);

		findViewById(R.id.team_Layout_btnChiudi).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finishActivity();
					}
				});

		lstTeams.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				TextView idSquadraTmp = (TextView) v
						.findViewById(R.id.team_lblIdSquadra);

				Intent intent = new Intent(RFQTeamsActivity.this,
						WebActivity.class);
				String pkg = getPackageName();

				String sq = (String) idSquadraTmp.getText();

				// Each code needs both a string named by the code and one named by the code plus
				// _t; getString(0) throws when getIdentifier finds neither.
				intent.putExtra(
						pkg + "title",
						getResources()
								.getString(
										getResources().getIdentifier(sq,
												"string", getPackageName())));
				// the "<team>_t" string resource holds the team page url
				intent.putExtra(
						pkg + "url",
						getResources().getString(
								getResources().getIdentifier(sq + "_t",
										"string", getPackageName())));

				// Started with the plain startActivity rather than startXCActivity.
				startActivity(intent);

			}

		});

		// The download and interstitial start only when inBackground is true and no interstitial
		// has been invoked yet.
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

						LinearLayout.LayoutParams lpTabella = (LinearLayout.LayoutParams) lstTeams
								.getLayoutParams();
						// The list loses exactly the weight the ad container gains; a 100 px
						// banner in a 1200 px Bordo gives 1920 * 120 / 1200 = 192.
						lpTabella.weight = lpTabella.weight - percBanner;
						lstTeams.setLayoutParams(lpTabella);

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
		// No overlay here, so back always closes the screen.
		finishActivity();

		return false;
	}

	@Override
	public void onPostExecute() {
		// Reloads settings and the team list without starting another download.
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

		// Settings without qualified teams give null: the list stays empty.
		if (list == null)
			return;
		for (int i = 0; i < list.size(); i++) {

			HashMap<String, Object> srMap = new HashMap<String, Object>();

			String t = list.get(i);

			// The name lookup throws if no string is named by the code; a missing flag gives idRes
			// 0, which is stored unchanged.
			String lblSquadra = getResources().getString(
					getResources().getIdentifier(t, "string", getPackageName()));
			int idRes = getResources().getIdentifier("f_" + t.toLowerCase(),
					"drawable", getPackageName());

			srMap.put("idSquadra", t);
			srMap.put("imageSquadra", idRes);
			srMap.put("lblSquadra", lblSquadra);

			data.add(srMap);

			saTeams.notifyDataSetChanged();
			lstTeams.refreshDrawableState();
		}
	}

}
