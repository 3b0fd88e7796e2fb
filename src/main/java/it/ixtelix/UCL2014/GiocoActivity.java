/*
 * Shows the championship's match list as a prediction game, where each row pairs the two teams
 * with the final score or a localized note, the user's predicted score and the points it earned.
 * viewDidLoad wires the help overlay, the leaderboard button and the one-time help. viewWillAppear
 * rebuilds the adapter, fills it through caricaLista and insertRow from the match data held in
 * StaticData, then scrolls to the last played match with PosizioneAuto. When returning from
 * background it may start a championship download, and onPostExecute rebuilds the rows and the
 * scroll position. The single AdView owned by MainActivity is attached on appear and detached on
 * disappear.
 */
package it.ixtelix.UCL2014;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.Games;

import it.ixtelix.UCL2014.GameCenter.GameCenterInterface;
import it.ixtelix.UCL2014.logic.Predictions;
import it.ixtelix.UCL2014.logic.StaticData;
import it.ixtelix.UCL2014.parser.Match;
import it.ixtelix.UCL2014.parser.Prediction;
import it.ixtelix.UCL2014.parser.Team;
import it.ixtelix.UCL2014.parser.XMLChampionship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class GiocoActivity extends XCActivity 
{
	protected Button game;

	protected ListView lstGioco = null;
	protected ImageView btnInfoRet;
	/**
	 * Row maps for the adapter, one per match, keyed by the names in the from array of
	 * viewWillAppear and rebuilt by caricaLista.
	 */
	ArrayList<HashMap<String, Object>> data;
	/**
	 * Matches in display order; row index i in data corresponds to lista index i, which
	 * PosizioneAuto relies on to pick the selection.
	 */
	ArrayList<Match> lista;
	SpecialAdapter saGioco;
	/**
	 * Cleared after the first adViewDidLoad, so the banner weights are adjusted at most once per
	 * instance.
	 */
	boolean viewAd = true;
	private AdView adView;
	private AdRequest adRequest;
	protected BannerLayout bl;
	/**
	 * Smart banner height for this device, read later by adViewDidLoad to size the ad area.
	 */
	private static int heightPixels;
	/**
	 * Static, so once one appearance clears scrollToNextMatch it stays false for every later
	 * instance in the same process.
	 */
	private static boolean scrollToNextMatch=true,_isHelpAuto=false;//per visualizzare in automatico al centro schermo la prossima partita o il precedente
	RelativeLayout Bordo,ContenitoreInfo;

	public GiocoActivity() 
	{
		super(false);
	}

	/** Called when the activity is first created. */
	@Override
	protected int viewDidLoad() 
	{

		setContentView(R.layout.gioco);
		Bordo = (RelativeLayout)findViewById(R.id.Bordo);
		ContenitoreInfo = (RelativeLayout)findViewById(R.id.ContenitoreInfo);
		ResizeView.ScaleDisplay(getApplicationContext(), Bordo);
		btnInfoRet = (ImageView)findViewById(R.id.gio_btnInfo);
		btnInfoRet.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				ViewInfo();

			}
		});
		// Tapping the help overlay hides it and jumps back to the last played match; while it is
		// visible, isInfo makes row taps do nothing.
		ContenitoreInfo.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				ContenitoreInfo.setVisibility(View.GONE);
				PosizioneAuto(true);
			}
		});

		bl = (BannerLayout)findViewById(R.id.banner_layout);

		//game center
		findViewById(R.id.imgGameCenter).setOnClickListener(new View.OnClickListener() 
		{

			public void onClick(View v) 
			{
				// When the game service is unavailable the tap does nothing; otherwise the
				// leaderboard list opens with REQUEST_LEADERBOARD as the request code.
				if(GameCenterInterface.isGameCenterAvaible())
				{// call game center
					startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(GameCenterInterface.getBaseGameClient()), REQUEST_LEADERBOARD);
					PosizioneAuto(true);
				}
			}

		});
		Settings sett = new Settings();
		// An init failure is only logged and loading continues.
		try 
		{
			sett.init(this);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		try 
		{
			// ViewSeven is a one-shot help flag: while it is set the help overlay is shown and the
			// flag is stored as false, so later loads skip it; exceptions here are swallowed.
			if (sett.getVisuHelp("ViewSeven")) 
			{
				ViewInfo();
				sett.setVisuHelp("ViewSeven", false, this);

			}
		} 
		catch (Exception e) 
		{

		}
		//banner

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		heightPixels = AdSize.SMART_BANNER.getHeightInPixels(this);

		_isHelpAuto=false;
		if (sett.getVisuHelp("ViewSeven")) 
		{
			ViewInfo();
			try 
			{
				sett.setVisuHelp("ViewSeven", false, this);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}

		// Returns the same layout id that was set as content.
		return R.layout.gioco;
	}

	@Override
	protected void viewWillAppear(boolean inBackground) 
	{
		bl.refresh();
		
		Settings sett = new Settings();
		try 
		{
			sett.init(this);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// A fresh list and adapter are created on every appearance, so rows from a previous
		// appearance are dropped.
		data = new ArrayList<HashMap<String, Object>>();

		// Mappo i dati di srMap in quelli di xmlrowgioco
		String from[] = 
			{
				"imageCasa", "imageOspite", "Date", "Risultato", "SquadraCasa", "SquadraOspite", "idMatch", "color", "NP", "Score", "imgScore", "winnerBall", "viewResult"
			};

		// Each id here receives the value stored under the from key at the same position; for
		// example the idMatch value from insertRow fills gior_lblMatchId.
		int to[] = 
			{
				R.id.gior_imgSquadraCasa, R.id.gior_imgSquadraOspite, R.id.gior_lblDate, R.id.gior_lblRisultato, R.id.gior_lblSquadraCasa, R.id.gior_lblSquadraOspite, R.id.gior_lblMatchId, R.id.lblColor, R.id.gior_lblNP, R.id.gior_ScoreMatch, R.id.gior_imgScore, R.id.gior_winnerBall, R.id.gior_viewResult
			};
		saGioco = new SpecialAdapter(this, data, R.layout.gioco_row, from, to, this, R.id.imgBack, 240);

		// Creo l'oggetto ListView
		lstGioco = (ListView) findViewById(R.id.gio_lst01);

		lstGioco.setAdapter(saGioco);

		try 
		{
			if(sett.getPersonalization(this))
			{
				//Ho abilitato la modifica, recupero il codice dell'immagine di sfondo
				sett.getBackImgCode().equals("DFT");
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		// caricaLista needs data, saGioco and lstGioco, which are assigned just above.
		caricaLista();

		// Azione
		lstGioco.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{							
				if(!isInfo())
				{
					// The match id is read back from the row's own gior_lblMatchId label, which
					// the adapter filled from idMatch.
					TextView idMatchTmp = (TextView)v.findViewById(R.id.gior_lblMatchId);

					Intent intent = new Intent(GiocoActivity.this, DettaglioPartiteActivity.class);
					String pkg = getPackageName();
					// The extra key is prefixed with the package name, so the detail screen has to
					// read the same prefixed key.
					intent.putExtra(pkg + "matchId", idMatchTmp.getText().toString());
					startXCActivity(intent, true, -1);
				}
			}

		});

		PosizioneAuto(true);

		// A background return starts a championship data download only when the interstitial has
		// not been invoked yet; otherwise the banner is just refreshed.
		if(inBackground && !Utils.isInterstitialInvocato())
		{
			try 
			{
				Utils.downloadXmlChampionship(this);
				bl.setInDownload();
				Utils.setIntertitial(this);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else
		{
			bl.refresh();
		}
		//codice per AdMob
		if (!inBackground) 
		{			
			// The ad is attached only when Utils.getEnableiAd is false and MainActivity has a
			// view; any failure while adding it is logged.
			if(!Utils.getEnableiAd() && MainActivity.getAdView() != null)
			{
				try 
				{
					RelativeLayout layoutAdView = (RelativeLayout) findViewById(R.id.Layout_adView);
					layoutAdView.addView(MainActivity.getAdView());

					adViewDidLoad();
				}
				catch (Exception e)
				{
					Log.e("RIFRA","--- AdView ----"+e.getMessage()+" ---- "+e.toString());
				}
			}
			bl.viewDidAppear();
			// Scrolls once more on the first foreground appearance, then clears the static flag
			// for later instances.
			if (scrollToNextMatch && !_isHelpAuto) 
			{
				PosizioneAuto(true);
				scrollToNextMatch = false;
			}
		}
	}

	@Override
	protected void viewDidAppear() 
	{

	}

	@Override
	protected void viewWillDisappear() 
	{
		// Detaches the shared AdView so another screen can add it; an Android view that still has
		// a parent cannot be added to a second layout.
		RelativeLayout layoutAdView = (RelativeLayout) findViewById(R.id.Layout_adView);
		layoutAdView.removeView(MainActivity.getAdView());
	}

	@Override
	protected void viewDidDisappear() 
	{
	}

	@Override
	protected boolean viewBackPressed() 
	{
		bl.startSubActivity(1);
		return false;
	}

	@Override
	public void onPostExecute() 
	{
		bl.onPostExecute();
		caricaLista();
		// The activity that the banner layout records as current is notified too, except a
		// GiocoActivity, so this method is not entered again for this screen.
		XCActivity xcAttuale = (XCActivity)BannerLayout.getContextAttuale();
		if(!(xcAttuale instanceof GiocoActivity))
			xcAttuale.onPostExecute();
		PosizioneAuto(true);
	}

	@Override
	protected void viewDidUnload()
	{
		// cancello la Ad se esiste
		if (adView != null)
		{
			// The ad is released only when one was assigned; clearing data drops the row maps.
			adView.destroy();
		}
		if (data != null)
		{
			data.clear();
		}

		
	}

	@Override
	protected void adViewDidLoad()
	{
		// viewAd is cleared even when no ad request has loaded yet, so a later load will not
		// resize the layout.
		if (viewAd)
		{
			if (MainActivity.isAdRequestLoaded())
			{

				RelativeLayout Bordo = (RelativeLayout)findViewById(R.id.Bordo);
				RelativeLayout.LayoutParams BordoLayoutParms = (RelativeLayout.LayoutParams)Bordo.getLayoutParams();
				// Ad weight is the banner height plus 20 percent, scaled to a 1920-unit height by
				// the border height; for example a 100 px banner and a 1920 px border give 1920 *
				// 120 / 1920 = 120.
				int percBanner = (int)((1920*(heightPixels+(0.2f*heightPixels)))/BordoLayoutParms.height);

				ListView lvTabella = (ListView)findViewById(R.id.gio_lst01);
				LinearLayout.LayoutParams lpTabella = (android.widget.LinearLayout.LayoutParams)lvTabella.getLayoutParams();
				// The list's weight drops by percBanner, and the ad area's weight is set to the
				// same value below.
				lpTabella.weight -= percBanner;
				lvTabella.setLayoutParams(lpTabella);

				RelativeLayout layoutAdView = (RelativeLayout) findViewById(R.id.Layout_adView);
				LinearLayout.LayoutParams lpLayoutAdView = (android.widget.LinearLayout.LayoutParams)layoutAdView.getLayoutParams();
				lpLayoutAdView.weight = percBanner;

				layoutAdView.setLayoutParams(lpLayoutAdView);
				
				Utils.getEnableiAd();
			}
			viewAd = false;
		}
	}

	@Override
	public void onSignInFailed() {

	}

	@Override
	public void onSignInSucceeded() {

	}
	// Fine Metodi Astratti Relativi al GameCenter

	private int REQUEST_LEADERBOARD = 5001;

	private void caricaLista() 
	{

		lista = StaticData.getXmlDati().getMatchList();
		TextView score = (TextView)findViewById(R.id.ScoreGame);

		// A negative high score is shown as an ellipsis instead of a number.
		if (StaticData.getHighScorePronostici() >= 0)
		{
			score.setText(getResources().getString(R.string.Points) + " " + StaticData.getHighScorePronostici());
		}
		else
		{
			score.setText(getResources().getString(R.string.Points) + " ...");
		}
		data.clear();

		// One row per match in lista order, each built by insertRow with section 0.
		for (int i = 0; i < lista.size(); i++)
		{
			HashMap<String, Object> srMap = new HashMap();
			insertRow(srMap,0, i);
			data.add(srMap);
		}
		// The adapter must be notified because data is changed in place rather than replaced.
		saGioco.notifyDataSetChanged();
		lstGioco.refreshDrawableState();
	}

	//inserisco riga
	private void insertRow(HashMap<String, Object> srMap, int indexPathSection, int indexPathRow)
	{
		// Callers pass section 0, the only value that selects a match from lista.
		srMap.clear();
		Match dati = null;
		switch (indexPathSection)
		{
		case 0:
			dati = lista.get(indexPathRow);
			break;
		}

		ArrayList<Team> ListaTeam = dati.getTeamList();
		String Id1 = "";
		String Id2 = "";
		// Placeholder names use the 1-based row number, so row index 2 gives TEAM 3a and TEAM 3b
		// until a team id is known.
		int n = indexPathRow + 1;
		String SquadraName = getResources().getString(R.string.TEAM) + " " + n + "a";
		int idResImage = getResources().getIdentifier("team", "drawable", getPackageName());
		String GolF1 = "";
		// A team with a non-empty id replaces the placeholder with the string resource named by
		// that id and the drawable f_ plus the lowercase id, so id ABC uses f_abc.
		if (!ListaTeam.isEmpty() && !ListaTeam.get(0).getTeamId().equals(""))
		{
			Team WrkTeam = ListaTeam.get(0);
			int idRes = getResources().getIdentifier(WrkTeam.getTeamId(), "string", getPackageName());
			Id1 = WrkTeam.getTeamId();
			SquadraName = getResources().getString(idRes);
			GolF1 = WrkTeam.getGF() + "";
			idResImage = getResources().getIdentifier("f_" + WrkTeam.getTeamId().toLowerCase(), "drawable", getPackageName());
		}
		srMap.put("imageCasa", idResImage);
		srMap.put("SquadraCasa", SquadraName);

		SquadraName = getResources().getString(R.string.TEAM) + " " + n + "b";
		idResImage = getResources().getIdentifier("team", "drawable", getPackageName());
		String GolF2 = "";
		if (!ListaTeam.isEmpty() && !ListaTeam.get(1).getTeamId().equals(""))
		{
			Team WrkTeam = ListaTeam.get(1);
			Id2 = WrkTeam.getTeamId();
			int idRes = getResources().getIdentifier(WrkTeam.getTeamId(), "string", getPackageName());
			SquadraName = getResources().getString(idRes);
			GolF2 = WrkTeam.getGF() + "";
			idResImage = getResources().getIdentifier("f_" + WrkTeam.getTeamId().toLowerCase(), "drawable", getPackageName());
		}
		srMap.put("imageOspite", idResImage);
		srMap.put("SquadraOspite", SquadraName);

		// When neither goal value is 999 the score is shown in black, for example goals 2 and 1
		// give 2, the divider, then 1; otherwise the note or the divider alone is shown.
		if (!GolF1.equals("999") && !GolF2.equals("999"))
		{
			srMap.put("Risultato", GolF1 + " " + getResources().getString(R.string.divisorio) + " " + GolF2);
			srMap.put("color", "#000000");
		}
		else
		{
			// The note language is chosen from the default locale's country code, and any other
			// country falls back to getNote.
			String locale = Locale.getDefault().getCountry();
			String lblNote="";
			if (locale.equals("IT"))
			{
				lblNote = dati.getNoteIt();
			}
			else if (locale.equals("DE"))
			{
				lblNote = dati.getNoteDe();
			}
			else if (locale.equals("ES"))
			{
				lblNote = dati.getNoteEs();
			}
			else if (locale.equals("FR"))
			{
				lblNote = dati.getNoteFr();
			}
			else
			{	
				lblNote = dati.getNote();
			}
			String note = lblNote;
			// The note is cut at the first occurrence of this marker, keeping only the text before
			// it.
			int iP = note.indexOf("Â§");
			if (iP >= 0)
			{
				note = note.substring(0, iP);
			}

			if (!note.equals(""))
			{
				srMap.put("Risultato", note);
				srMap.put("color", "#FF5300");
			}
			else
			{
				srMap.put("Risultato", getResources().getString(R.string.divisorio));
				srMap.put("color", "#000000");
			}
		}
		// Defaults for rows with no prediction or no final result: n.p., 0 points and the red
		// image.
		String lblRisuPronostico = "n.p.";
		String lblPronPunt = "0p";
		String winnerBall = "";
		int imgPronEsit = getResources().getIdentifier("red", "drawable", getPackageName());
		Predictions listaPronostici = StaticData.getPredictions(this);
		// Predictions are looked up by match id; a missing entry keeps the n.p. label and an empty
		// winnerBall.
		Prediction Pronostico = listaPronostici.getPredictionList().get(dati.getMatchId());
		if (Pronostico != null)
		{
			// A prediction of home 2 and visitors 1 gives (2-1); winnerBall is set only when the
			// winner is 1 or 2.
			lblRisuPronostico = "(" + Pronostico.getHomeGoal() + "-" + Pronostico.getVisitorsGoal() + ")";
			if(Pronostico.getWinner().equals("1"))
				winnerBall="1";
			if(Pronostico.getWinner().equals("2"))
				winnerBall="2";
		}

		// Points and the outcome image are computed only when both teams are known and neither
		// goal value is 999; viewResult tells the row whether to show them.
		if (!Id1.equals("") && !Id2.equals("") && !GolF1.equals("999") && !GolF2.equals("999"))
		{
			String sPoints = Utils.numToStringWithSeparator(UtilsStaticData.getPointsPredictionForMatch(dati,this), 0);
			lblPronPunt = sPoints + "p";

			imgPronEsit = UtilsStaticData.getImagePredictionForMatchInt(dati,this);
			srMap.put("viewResult","true");
		}
		else
		{
			srMap.put("viewResult","false");
		}
		srMap.put("NP",lblRisuPronostico);
		srMap.put("Score", lblPronPunt);
		srMap.put("imgScore", imgPronEsit);
		srMap.put("winnerBall", winnerBall);
		srMap.put("Date", Utils.formatMatchDate(dati.getDate()));
		srMap.put("idMatch", dati.getMatchId());
	}

	/**
	 * Selects row 0, or with automatica the row of the match whose id equals getIdLastMatchPlayed;
	 * nothing happens while the game is not enabled.
	 */
	private void PosizioneAuto(boolean automatica)
	{
		XMLChampionship xmlDati = StaticData.getXmlDati();
		if (xmlDati.isGiocoAbilitato())
		{
			int posRow = 0;
			if (automatica)
			{
				String idLastMatchPlayed = xmlDati.getIdLastMatchPlayed();
				// An empty last-played id, or no match with that id, leaves posRow at 0.
				if (!idLastMatchPlayed.equals(""))
				{
					for(Match tmpMatch : lista)
					{
						if(tmpMatch.getMatchId().equals(idLastMatchPlayed))
							posRow = lista.indexOf(tmpMatch);
					}
				}
			}

			lstGioco.setSelection(posRow);

		}
	}

	private boolean isInfo() 
	{
		return (ContenitoreInfo.getVisibility() == View.VISIBLE) ? true : false;
	}
	public void ViewInfo()
	{
		Utils.viewInfo(true,this,ContenitoreInfo,(LinearLayout)findViewById(R.id.layout_info),lstGioco,getPackageName(),"infogioco");
	}

	@Override
	public void onTimeOutExecute()
	{
		// On timeout the banner leaves its download state and the timeout error is shown, while
		// the list keeps its previous rows.
		bl.onPostExecute();
		Utils.errorXmlTimeOut(this);
	}

	@Override
	public void onMemoryError(int passaggio)
	{
		// Any memory error, whatever the passaggio value, sends the user to the home screen.
		BannerLayout.startHomeActivity(this);
	}
}
