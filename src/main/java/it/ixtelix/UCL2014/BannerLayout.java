/*
 * Provides the banner tab bar shared by the app's screens. It inflates the banner layout,
 * highlights the tab of the screen being shown, turns tab taps into screen changes, and swaps the
 * refresh button for a progress bar while the championship XML download runs. Navigation state
 * lives in static fields, so every banner instance sees the same current and pending screen codes.
 * From home, a tab starts the target screen directly. From any other screen, the target is stored
 * and the screen is finished, and onActivityResult later replays the stored target through
 * startSubActivity.
 */
package it.ixtelix.UCL2014;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import it.ixtelix.UCL2014.parser.XMLChampionshipDowloader;

import java.io.File;
import java.util.Date;

public class BannerLayout extends LinearLayout implements View.OnClickListener {

	private View bannerView;
	private Context context;
	/**
	 * Context of the most recently constructed banner, overwritten by each constructor call and
	 * exposed through getContextAttuale.
	 */
	private static Context contextAttuale;
	// le tab bar
	protected ImageView tbHome;
	protected ImageView tbGironi;
	protected ImageView tbFinali;
	protected ImageView tbGioco;
	public ImageView tbRefresh;
	public ProgressBar refresh;
	// indice dell'activity attualmente mostrata (1 = home)
	private static int activityAttuale = 1;
	// banner attualmente in uso
	private static BannerLayout bannerLayoutAttuale = null;

	// memorizza l'indice dell'activity che dovrà essere attivata
	// al ritorno dall'activity attualmente in alto nella pila
	private static int activityFutura = 0;

	public boolean wasPaused = false;
	/**
	 * Last label built by getsUltimoAgg; it is static, so all banners share it, and it is cleared
	 * at the start of each call.
	 */
	private static String sUltimoAgg = "";

	/**
	 * Static counter changed only by incrementaNGirone and decrementaNGirone, with no bounds
	 * check, so it can go below zero.
	 */
	private static int nGirone = 0;

	/**
	 * Runs for each screen that includes the banner. Because activityAttuale is static, the tab
	 * highlighted here reflects the value startSubActivity set before starting this screen. The
	 * context must be an Activity, since startSubActivity and viewDidAppear cast it.
	 */
	public BannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		contextAttuale = context;

		bannerView = LayoutInflater.from(context).inflate(R.layout.banner, null, false);
		addView(bannerView);

		try {
			//se non esiste, copia dati.xml nel pathInterno; 
			Utils.datiFromPackage(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// questo serve a non far andare in errore l'editor grafico XML
		if (!this.isInEditMode()) {
			tbHome = (ImageView) findViewById(R.id.tb_Home);

			refresh = (ProgressBar) findViewById(R.id.tb_RefreshProgressBar);
			tbRefresh = (ImageView) findViewById(R.id.tb_Refresh);
			tbRefresh.setOnClickListener(this);

			//seleziona di default il bottone della home
			tbHome.setImageResource(R.drawable.tb_home_s);

			View vHome = findViewById(R.id.layout_home_bordo);
			vHome.setOnClickListener(this);

			tbGironi = (ImageView) findViewById(R.id.tb_Gironi);
			View vGironi = findViewById(R.id.layout_gironi_bordo);
			vGironi.setOnClickListener(this);

			tbFinali = (ImageView) findViewById(R.id.tb_Finali);
			View vFinali = findViewById(R.id.layout_finali_bordo);
			vFinali.setOnClickListener(this);

			tbGioco = (ImageView) findViewById(R.id.tb_Gioco);
			View vGioco = findViewById(R.id.layout_gioco_bordo);
			vGioco.setOnClickListener(this);

			// All four tabs are reset to the unselected image here, replacing the home highlight
			// set above, so only the branch below decides the highlight; codes without a tab, such
			// as 6, 7 or 8, leave none highlighted.
			tbHome.setImageResource(R.drawable.tb_home);
			tbGironi.setImageResource(R.drawable.tb_gironi);
			tbFinali.setImageResource(R.drawable.tb_finali);
			tbGioco.setImageResource(R.drawable.tb_gioco);

			// evidenzia il bottone dell'activity attuale
			if (activityAttuale == 1) {
				tbHome.setImageResource(R.drawable.tb_home_s);
			} else {
				if (activityAttuale == 2) {
					tbGironi.setImageResource(R.drawable.tb_gironi_s);
				} else {
					if (activityAttuale == 4) {
						// Finali
						tbFinali.setImageResource(R.drawable.tb_finali_s);
					} else {
						if (activityAttuale == 5) {
							// Gioco
							tbGioco.setImageResource(R.drawable.tb_gioco_s);
						}
					}
				}
			}

		}
	}

	/**
	 * Sizes the progress bar as a square: the Bordo height in the host Activity is scaled by the
	 * refresh slot's weight over 1920 and then by 0.7. For example, height 200 and weight 240 give
	 * 200 × 0.125 × 0.7 = 17.5, truncated to 17 pixels. It reads LayoutParams.height, so the
	 * result is only meaningful when Bordo has an explicit pixel height.
	 */
	public void viewDidAppear() {
		RelativeLayout bordo = (RelativeLayout) ((Activity) this.context).findViewById(R.id.Bordo);

		RelativeLayout.LayoutParams bordoLayoutParms = (RelativeLayout.LayoutParams) bordo.getLayoutParams();
		int heightBordo = bordoLayoutParms.height;

		LinearLayout refreshBordo = (LinearLayout) BannerLayout.this.findViewById(R.id.layout_refresh_bordo);
		LinearLayout.LayoutParams lpRefreshBordo = (LinearLayout.LayoutParams) refreshBordo.getLayoutParams();

		// calcola l'altezza percentuale del progressbar per farlo piu' piccolo
		int heightProgressBar = (int) (heightBordo * (lpRefreshBordo.weight / 1920f) * 0.7f);

		LinearLayout.LayoutParams lpRefresh = (LinearLayout.LayoutParams) refresh.getLayoutParams();
		lpRefresh.height = heightProgressBar;
		lpRefresh.width = heightProgressBar;

		refresh.setLayoutParams(lpRefresh);

	}

	/**
	 * Restores the refresh button after a download ends, reversing the swap made in onClick.
	 */
	public void onPostExecute() {
		refresh.setVisibility(View.GONE);
		tbRefresh.setVisibility(View.VISIBLE);
	}

	// semplice metodo che lancia una activity in base al numero dell'id fornito
	public void startSubActivity(int numAct) {
		Log.e("RIFRA", "StartSubActivity --- numAct=" + numAct + ", activityAttuale=" + activityAttuale + ", activityFutura=" + activityFutura);

		Activity activity = (Activity) context;

		// Code 0 means no pending target, and tapping the tab of the current screen does nothing.
		if ((numAct != 0) && (activityAttuale != numAct)) {

			// se l'attivita attuale è l'activity HOME mi muovo con startActivity
			// se no faccio finishActivity e setto l'act che sara la futura
			if (activityAttuale == 1) {
				Intent intent = BannerLayout.getIntent(context, numAct);

				if (intent != null) {
					// activityAttuale is updated before startActivity so that the banner built by
					// the new screen's constructor highlights the right tab.
					activityAttuale = numAct;
					activity.startActivity(intent);
				}

			}
			else {
				// Non-home screens are not stacked. The target is parked in activityFutura and
				// activityAttuale is set back to home, then this screen is finished, leaving
				// onActivityResult to start the target. The context must be an XCActivity here.
				activityFutura = numAct;
				activityAttuale = 1;
				XCActivity act = (XCActivity) context;
				act.finishActivity();
			}
		}

	}

	/**
	 * Torna alla home chiudendo l'activity corrente.
	 * 
	 * @param context
	 */
	public static void startHomeActivity(Context context) {

		Activity activity = (Activity) context;

		// se l'attivita attuale è la HOME non faccio niente
		// se no faccio finishActivity e setto l'act che sara la futura
		if (activityAttuale == 1) {
			Log.e("RIFRA", "StartHomeActivity (finish) --- activityAttuale=" + activityAttuale + ", activityFutura=" + activityFutura);

		}
		else {
			// Using 1 rather than 0 means that when onActivityResult replays it, startSubActivity
			// sees numAct equal to activityAttuale and starts nothing, leaving the user on home.
			activityFutura = 1;
			activityAttuale = 1;
			XCActivity act = (XCActivity) context;
			act.finishActivity();
			Log.e("RIFRA", "StartHomeActivity (finish) --- activityAttuale=" + activityAttuale + ", activityFutura=" + activityFutura);
		}
	}

	/**
	 * Records this banner as the static current one, readable through getBannerLayoutAttuale. It
	 * then matches the button and progress bar to the downloader's in-progress flag, so a screen
	 * coming back to the front still shows a running download.
	 */
	public void refresh() {
		BannerLayout.bannerLayoutAttuale = BannerLayout.this;

		boolean isInDowload = XMLChampionshipDowloader.isDownloadInCorso();
		
		if( isInDowload ){		
			refresh.setVisibility(View.VISIBLE);
			tbRefresh.setVisibility(View.GONE);
		} else {
			refresh.setVisibility(View.GONE);
			tbRefresh.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Only records this banner as current; visibility is left untouched.
	 */
	public void setInDownload() {
		BannerLayout.bannerLayoutAttuale = BannerLayout.this;

	}

	public static BannerLayout getBannerLayoutAttuale() {
		return bannerLayoutAttuale;
	}

	public static void setBannerLayoutAttuale(BannerLayout bannerLayoutAttuale) {
		BannerLayout.bannerLayoutAttuale = bannerLayoutAttuale;
	}

	public static int getNGirone() {
		return nGirone;
	}

	public static void incrementaNGirone() {
		BannerLayout.nGirone++;
	}

	public static void decrementaNGirone() {
		BannerLayout.nGirone--;
	}

	public static Context getContextAttuale() {
		return contextAttuale;
	}

	/**
	 * Builds the last-update label from the modification time of the data XML file and also stores
	 * it in sUltimoAgg. File.lastModified returns 0 for a missing file, which yields the epoch
	 * date.
	 */
	public String getsUltimoAgg( Context context ) {
		String xmlPath = null;
		try {
			 xmlPath = Utils.getPathXmlDati(context);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		File xmlFile = new File(xmlPath);
		
		Date d = new Date( xmlFile.lastModified() );
		BannerLayout.sUltimoAgg = "";

		if (d != null) {
			BannerLayout.sUltimoAgg = getResources().getString(R.string.LastUpdate) + " " + d.toLocaleString();
		}

		return BannerLayout.sUltimoAgg;
	}

	/**
	 * Maps a screen code to an Intent: 1 home, 2 Gironi, 4 Finali, 5 Gioco, 6 and 7 the web screen
	 * with the facebook or twitter title and URL, and 8 RFQTeams. Returns null when the code is
	 * the current screen.
	 */
	public static Intent getIntent(Context context, int nInten) {

		Intent intentReturn = null;

		if (nInten == activityAttuale) {
			return null;
		}
		else {

			// la activity
			Class<?> actcls = null;
			// eventuale titolo della activity
			String actTitle = null;
			// eventuale url per facebook/twitter
			String actUrl = null;

			switch (nInten) {
			case 1:
				actcls = MainActivity.class;
				break;
			case 2:
				actcls = GironiActivity.class;
				break;
			case 4:
				actcls = FinaliActivity.class;
				break;
			case 5:
				actcls = GiocoActivity.class;
				break;
			case 6:
				actcls = WebActivity.class;
				// The title and URL strings are looked up by resource name at run time through
				// getIdentifier.
				actTitle = context.getResources().getString(context.getResources().getIdentifier("facebook_T", "string", context.getPackageName()));
				actUrl = context.getResources().getString(context.getResources().getIdentifier("facebook_U", "string", context.getPackageName()));
				break;
			case 7:
				actcls = WebActivity.class;
				actTitle = context.getResources().getString(context.getResources().getIdentifier("twitter_T", "string", context.getPackageName()));
				actUrl = context.getResources().getString(context.getResources().getIdentifier("twitter_U", "string", context.getPackageName()));
				break;

			case 8:
				actcls = RFQTeamsActivity.class;
				break;
			}

			intentReturn = new Intent(context, actcls);

			// Extras are keyed by the package name plus "title" or "url", so a package p gives the
			// keys "ptitle" and "purl"; only codes 6 and 7 set them.
			if ((actTitle != null) && (actUrl != null)) {
				String activityPackage = context.getPackageName();
				intentReturn.putExtra(activityPackage + "title", actTitle);
				intentReturn.putExtra(activityPackage + "url", actUrl);
			}
			// NEW_TASK allows starting from a non-Activity context, and CLEAR_TOP removes screens
			// above an existing instance of the target.
			intentReturn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentReturn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			return intentReturn;
		}
	}

	// lancia l'activity memorizzata come futura
	public void onActivityResult() {

		// Replays the target parked by startSubActivity or startHomeActivity. activityAttuale is
		// already 1 at this point, so the direct-start branch is taken.
		startSubActivity(activityFutura);
	}

	@Override
	public void onClick(View v) {
		int idClicker = v.getId();
		if (idClicker == R.id.tb_Refresh) {

			// The progress bar is shown and reset only when Utils.downloadXmlChampionship returns
			// true; otherwise the button stays visible.
			if(Utils.downloadXmlChampionship(context)){
				refresh.setVisibility(View.VISIBLE);
				tbRefresh.setVisibility(View.GONE);
				refresh.setProgress(0);
			} 

		} else if( idClicker == R.id.layout_home_bordo){
			// These tab codes match the cases in getIntent and the highlight checks in the
			// constructor; code 3 is not used.
			this.startSubActivity(1);
		} else if( idClicker == R.id.layout_gironi_bordo){
			this.startSubActivity(2);
		} else if( idClicker == R.id.layout_finali_bordo){
			this.startSubActivity(4);
		} else if( idClicker == R.id.layout_gioco_bordo){
			this.startSubActivity(5);
		}


	}

}
