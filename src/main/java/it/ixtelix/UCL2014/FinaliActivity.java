/*
 * Shows the knockout stage of a championship as one scrolling list: for each of four rounds (round
 * of 16, quarter-finals, semi-finals, final) a title row is followed by one row per match. Each
 * row is a HashMap built from the round lists held by StaticData's parsed data and bound to the
 * row layout by SpecialAdapter. viewDidLoad sets up the layout, the info overlay and first-run
 * help. viewWillAppear builds the adapter, fills the rows through caricaLista and insertRow, wires
 * row clicks to the match detail screen, and scrolls to the last played match through
 * PosizioneAuto. onPostExecute rebuilds the rows, and adViewDidLoad shifts layout weight from the
 * list to the shared banner.
 */
package it.ixtelix.UCL2014;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class FinaliActivity extends XCActivity {

	protected ListView lstFinali = null;
	/**
	 * Backing rows for saFinali; each map uses the keys listed in viewWillAppear's from array, and
	 * title rows carry a non-empty "titleFinali".
	 */
	ArrayList<HashMap<String, Object>> data;										
	SpecialAdapter saFinali;  
	/**
	 * Round lists are refreshed only by caricaLista; insertRow and PosizioneAuto read them, so
	 * caricaLista must run before either.
	 */
	ArrayList<Match> listaO;
	ArrayList<Match> listaQ;
	ArrayList<Match> listaS;
	ArrayList<Match> listaF;
	protected BannerLayout bl;

	/**
	 * Smart banner height in pixels, set in viewDidLoad and read by adViewDidLoad.
	 */
	private static int heightPixels;
	// AdMob
	private AdView adView;
	private AdRequest adRequest;
	/**
	 * Cleared after the first adViewDidLoad call, whether or not an ad was loaded, so the weight
	 * change is tried at most once per instance.
	 */
	boolean viewAd = true;

	public FinaliActivity() {
		super(false);
	}

	/**
	 * Static, so the one-time scroll in viewWillAppear happens only on the first appearance while
	 * the class stays loaded, not once per instance.
	 */
	private static boolean scrollToNextMatch = true;
	private static boolean _isHelpAuto = false;

	RelativeLayout Bordo;
	RelativeLayout ContenitoreInfo;

	@Override
	protected int viewDidLoad() {
		setContentView(R.layout.finali);
		Bordo = (RelativeLayout) findViewById(R.id.Bordo);
		ContenitoreInfo = (RelativeLayout) findViewById(R.id.ContenitoreInfo);
		ResizeView.ScaleDisplay(this.getApplicationContext(), Bordo);
		btnInfoRet = (ImageView) findViewById(R.id.fin_btnInfo);
		btnInfoRet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ViewInfo();
			}
		});
		// Tapping the overlay hides it and scrolls back to the last played match.
		ContenitoreInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ContenitoreInfo.setVisibility(android.view.View.GONE);
				PosizioneAuto(true);
			}
		});

		bl = (BannerLayout) findViewById(R.id.banner_layout);
		
		Settings sett = new Settings();		
		try {
			sett.init(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try { 
	    	// The "ViewFourth" flag shows the help once and is then cleared; any failure here is
	    	// swallowed.
	    	if (sett.getVisuHelp("ViewFourth"))    		
	    	{    			    			    		
		    	ViewInfo();   		    	
		    	sett.setVisuHelp("ViewFourth", false, this);    			    	
	    	}
	    }
	    catch (Exception e)
	    {	    	
	    }

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		// Stored here because adViewDidLoad needs it to size the banner area.
		heightPixels = AdSize.SMART_BANNER.getHeightInPixels(this);

		_isHelpAuto = false;
		if (sett.getVisuHelp("ViewFourth")) {
			ViewInfo();
			try {
				sett.setVisuHelp("ViewFourth", false, this);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}

		return R.layout.finali;
	}

	@Override
	protected void viewWillAppear(boolean inBackground) {
		// Refresh Banner Layout
		bl.refresh();

		Settings sett = new Settings();		

		try {
			sett.init(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A fresh list and adapter are built on every appearance, so rows never carry over between
		// appearances.
		data = new ArrayList<HashMap<String, Object>>();

		// Keys and view ids pair by position: "imageCasa" fills finr_imgSquadraCasa, "titleFinali"
		// fills finr_title, and so on.
		String[] from = { "imageCasa","imageOspite","Date","Risultato","SquadraCasa","SquadraOspite","idMatch","color","titleFinali"};
		int[] to = { R.id.finr_imgSquadraCasa, R.id.finr_imgSquadraOspite, R.id.finr_lblDate, R.id.finr_lblRisultato, R.id.finr_lblSquadraCasa, R.id.finr_lblSquadraOspite, R.id.finr_lblMatchId, R.id.lblColor, R.id.finr_title};

		saFinali = new SpecialAdapter(getApplicationContext(), data, R.layout.finali_row, from, to, this, R.id.imgBack, 240);
		lstFinali = (ListView) findViewById(R.id.fin_lst01);
		lstFinali.setAdapter(saFinali);

		try {
			if (sett.getPersonalization(this))
				sett.getBackImgCode().equals("DFT");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Must precede PosizioneAuto, which walks the round lists this call loads.
		this.caricaLista();

		lstFinali.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {				
				// Clicks are ignored while the info overlay is visible.
				if (!isInfo())
				{
					TextView title = (TextView) v.findViewById(R.id.finr_title);
					// Only match rows have an empty title, so title rows never open the detail
					// screen; the id comes from the hidden label bound to "idMatch", passed under
					// a key prefixed with the package name.
					if (((String)title.getText()).equals("")){
						TextView idMatchTmp = (TextView) v.findViewById(R.id.finr_lblMatchId);
						Intent intent = new Intent(FinaliActivity.this, DettaglioPartiteActivity.class);
						String pkg = getPackageName();
						intent.putExtra(pkg + "matchId",  idMatchTmp.getText().toString());
						startXCActivity(intent, true, -1);
					}		
				}
			}
		});    

		PosizioneAuto(true);

		// A download is started only when appearing in the background and no interstitial has been
		// invoked; otherwise the banner is just refreshed.
		if (inBackground && (!Utils.isInterstitialInvocato())){
			try {
				Utils.downloadXmlChampionship(this);
				bl.setInDownload();
				Utils.setIntertitial(this);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}	 else {
			bl.refresh();
		}	

		if (!inBackground){    	
			// The AdView is owned by MainActivity and shared; Android lets a view have only one
			// parent, which is why viewWillDisappear removes it again.
			if ((Utils.getEnableiAd() == false) && (MainActivity.getAdView()!= null)) {    		
				try {
					RelativeLayout layoutAdView = (RelativeLayout)this.findViewById(R.id.Layout_adView);
					layoutAdView.addView(MainActivity.getAdView());   
					adViewDidLoad();
				} catch (Exception ex){
					Log.e("RIFRA","--- AdView ----" + ex.getMessage() + " ---- " + ex.toString());
				}     		  
			}    	

			bl.viewDidAppear();
			if (scrollToNextMatch && !_isHelpAuto){
				PosizioneAuto(true);
				scrollToNextMatch = false;
			}
		}

	}

	@Override
	protected void viewDidAppear() {
		
	}

	@Override
	protected void viewWillDisappear() {
		RelativeLayout layoutAdView = (RelativeLayout)this.findViewById(R.id.Layout_adView);
		layoutAdView.removeView(MainActivity.getAdView());
	}

	@Override
	protected void viewDidDisappear() {

	}

	@Override
	protected boolean viewBackPressed() {
		bl.startSubActivity(1);
		return false;
	}

	@Override
	public void onSignInFailed() {

	}

	@Override
	public void onSignInSucceeded() {

	}

	@Override
	public void onPostExecute() {
		bl.onPostExecute();
		caricaLista();
		// When the current context is another XCActivity, the result is forwarded to it as well;
		// for this activity nothing more is done.
		XCActivity xcAttuale = (XCActivity) BannerLayout.getContextAttuale();
		if ((xcAttuale instanceof FinaliActivity)) {

		} else {
			xcAttuale.onPostExecute();
		}
		PosizioneAuto(true);
	}

	@Override
	public void onTimeOutExecute() {
		bl.onPostExecute();
		Utils.errorXmlTimeOut(this);
	}

	@Override
	protected void viewDidUnload() {
		if (data!=null){
			data.clear();
		}
	}


	/**
	 * Produces size+1 rows per round, title first. With 8, 4, 2 and 1 matches the rows are: 0
	 * title, 1-8 round of 16, 9 title, 10-13 quarters, 14 title, 15-16 semis, 17 title, 18 final.
	 * An empty round still gets its title row.
	 */
	private void caricaLista(){

		int i;
		listaO = StaticData.getXmlDati().getRoundOf16List();
		listaQ = StaticData.getXmlDati().getRoundOf08List();
		listaS = StaticData.getXmlDati().getRoundOf04List();
		listaF = StaticData.getXmlDati().getRoundOf02List();

		
		data.clear();
	
		for (i=0; i < (listaO.size()+1); i++){
			HashMap<String, Object> srMap = new HashMap<String, Object>();
			if (i>=1){
				// insertRow clears the map, so the title key is written after it.
				insertRow(srMap, 0, i-1);
				srMap.put("titleFinali", "");

			}else{          			 
				srMap.put("titleFinali", this.getResources().getString(R.string.RoundOf16));
				srMap.put("color", "#000000");	
			}    		
			data.add(srMap);
		}

		for (i=0; i < (listaQ.size()+1); i++){
			HashMap<String, Object> srMap = new HashMap<String, Object>();
			if (i>=1){
				insertRow(srMap, 1, i-1);
				srMap.put("titleFinali", "");
			}else{          			 
				srMap.put("titleFinali", this.getResources().getString(R.string.Quarter));
				srMap.put("color", "#000000");	
			}    		
			data.add(srMap);
		}

		for (i=0; i < (listaS.size()+1); i++){
			HashMap<String, Object> srMap = new HashMap<String, Object>();
			if (i>=1){
				insertRow(srMap, 2, i-1);
				srMap.put("titleFinali", "");
			}else{          			 
				srMap.put("titleFinali", this.getResources().getString(R.string.Semifinal));
				srMap.put("color", "#000000");	
			}    		
			data.add(srMap);
		}

		for (i=0; i < (listaF.size()+1); i++){
			HashMap<String, Object> srMap = new HashMap<String, Object>();
			if (i>=1){
				insertRow(srMap, 3, i-1);
				srMap.put("titleFinali", "");
			}else{          			 
				srMap.put("titleFinali", this.getResources().getString(R.string.Final));
				srMap.put("color", "#000000");	
			}    		
			data.add(srMap);
		}

		saFinali.notifyDataSetChanged();
		lstFinali.refreshDrawableState();

	}

	/**
	 * nP is the number of ties in the round; rows past the first nP are the second legs, whose
	 * placeholder labels swap "a" and "b". Example in the round of 16 with row 9: n = 9 % 8 + 1 =
	 * 2 and 10 > 8, so home reads "TEAM 2b" and away "TEAM 2a". Only sections 0-3 are passed by
	 * caricaLista.
	 */
	private void insertRow(HashMap<String, Object> srMap, int indexPathSection, int indexPathRow){
		
		srMap.clear();

		int nP;
		Match dati = null;

		switch (indexPathSection) {
		case 0:
			dati = listaO.get(indexPathRow);
			nP = 8;
			break;
		case 1:
			dati = listaQ.get(indexPathRow);
			nP = 4;
			break;        		 
		case 2:
			dati = listaS.get(indexPathRow);
			nP = 2;
			break;     
		case 3:
			dati = listaF.get(indexPathRow);
			nP = 1;
			break;  

		default:
			nP = 0;
			break;
		}

		srMap.put("titleFinali", "");

		ArrayList<Team> ListaTeam = dati.getTeamList();			

		String AB;
		String BA;
		int n = (indexPathRow % nP)+1;
		AB = "a";
		BA = "b";
		if ((indexPathRow + 1) > nP){
			AB = "b";
			BA = "a";    			
		}

		String SquadraName = this.getResources().getString(R.string.TEAM) + " " + n + AB;
		// The generic "team" drawable and placeholder name stay unless the team id is non-empty;
		// then the name comes from the string resource named by the id and the flag from "f_" plus
		// the lower-cased id.
		int idResImage = getResources().getIdentifier("team", "drawable",
				getPackageName());   
		String GolF1 = "";
		if(!ListaTeam.isEmpty()) { 
			if (!ListaTeam.get(0).getTeamId().equals("")){
				Team WrkTeam = ListaTeam.get(0);
				int idRes = this.getResources().getIdentifier(WrkTeam.getTeamId(), "string",
						this.getPackageName());
				SquadraName = this.getResources().getString(idRes);
				GolF1 = "" + WrkTeam.getGF();
				idResImage = getResources().getIdentifier("f_" + WrkTeam.getTeamId().toLowerCase(Utils.getLocale()), "drawable",
						getPackageName());   		         	   
			}
		}

		srMap.put("imageCasa",idResImage);
		srMap.put("SquadraCasa",SquadraName);

		SquadraName = this.getResources().getString(R.string.TEAM) + " " + n + BA;
		idResImage = getResources().getIdentifier("team", "drawable",
				getPackageName()); 
		String GolF2 = "";
		if(!ListaTeam.isEmpty()) { 
			// Assumes a non-empty team list holds both teams, the away side at index 1.
			if (!ListaTeam.get(1).getTeamId().equals("")){
				Team WrkTeam = ListaTeam.get(1);
				int idRes = this.getResources().getIdentifier(WrkTeam.getTeamId(), "string",
						this.getPackageName());
				SquadraName = this.getResources().getString(idRes);
				GolF2 = "" + WrkTeam.getGF();
				idResImage = getResources().getIdentifier("f_" + WrkTeam.getTeamId().toLowerCase(), "drawable",
						getPackageName());   		         	   
			}
		}	

		srMap.put("imageOspite",idResImage);
		srMap.put("SquadraOspite",SquadraName);

		// A goal value of 999 means a note replaces the score; the note is chosen by the default
		// locale's country (IT, DE, ES, FR, else the generic note).
		if (GolF1.equals("999") || GolF2.equals("999")){
			String locale = Locale.getDefault().getCountry();
			String lblNote;
			if (locale.equals("IT")) 
				lblNote = dati.getNoteIt();
			else if (locale.equals("DE")) 
				lblNote = dati.getNoteDe();
			else if (locale.equals("ES")) 
				lblNote = dati.getNoteEs();    
			else if (locale.equals("FR")) 
				lblNote = dati.getNoteFr();            		 
			else
				lblNote = dati.getNote();    		    		

			String note = lblNote;

			note.replace("\u00c2\u00a7","\n");
			// Only the text before the first marker sequence is shown.
			int iP = note.indexOf("\u00c2\u00a7");
			if (iP>=0)
				note = note.substring(0,iP);

			// A non-empty note is shown in orange; otherwise just the divider appears.
			if (!note.equals("")){
				srMap.put("Risultato", note);
				srMap.put("color", "#FF5300");
			}else{
				srMap.put("Risultato", this.getResources().getString(R.string.divisorio));
				srMap.put("color", "#000000");	
			}
		}else{
			// Normal case, e.g. goals 2 and 1 give "2 <divider> 1" in black.
			srMap.put("Risultato",GolF1 + " " + this.getResources().getString(R.string.divisorio) + " " + GolF2);
			srMap.put("color", "#000000");
		}			
		srMap.put("Date",Utils.formatMatchDate(dati.getDate()));
		srMap.put("idMatch",dati.getMatchId()); 
	}

	/**
	 * Does nothing unless the game is enabled and automatica is true. The search covers all four
	 * rounds, so a later round's match with the same id wins. An empty last-played id skips the
	 * search and selects row 0.
	 */
	private void PosizioneAuto(boolean automatica){

		XMLChampionship xmlDati = StaticData.getXmlDati();

		if (xmlDati.isGiocoAbilitato()){

			int posSec = 0;
			int posRow = 0;

			if (automatica){
				String idLastMatchPlayed = xmlDati.getIdLastMatchPlayed();

				if (!idLastMatchPlayed.equals("")){

					for (Match tmpMatch : listaO) {
						if (tmpMatch.getMatchId().equals(idLastMatchPlayed)){
							posRow = listaO.indexOf(tmpMatch);
							posSec = 0;
						}	
					}

					for (Match tmpMatch : listaQ) {
						if (tmpMatch.getMatchId().equals(idLastMatchPlayed)){
							// Counted from the start of the whole list: the earlier rounds'
							// matches come before it.
							posRow = listaO.size() + listaQ.indexOf(tmpMatch);
							posSec = 1;
						}	
					}

					for (Match tmpMatch : listaS) {
						if (tmpMatch.getMatchId().equals(idLastMatchPlayed)){
							posRow = listaO.size() + listaQ.size() + listaS.indexOf(tmpMatch);
							posSec = 2;
						}	
					}

					for (Match tmpMatch : listaF) {
						if (tmpMatch.getMatchId().equals(idLastMatchPlayed)){
						posRow = listaO.size() + listaQ.size() + listaS.size() + listaF.indexOf(tmpMatch);
						posSec = 3;
					}	
				}

				}			

				// The selection index adds the match's place among all matches to the section
				// number, which allows for one title row per preceding section.
				lstFinali.setSelection(posRow+posSec);
			}

		}
	}

	protected ImageView btnInfoRet;

	private boolean isInfo()
	{
		// Used to block row clicks while the overlay is open.
		return this.ContenitoreInfo.getVisibility()==android.view.View.VISIBLE;
	}

	public void ViewInfo()
	{
		// Hands the overlay, its inner layout, the list and the "infofinali" key to
		// Utils.viewInfo.
		Utils.viewInfo(true, this, this.ContenitoreInfo,(LinearLayout)this.findViewById(R.id.layout_info), this.lstFinali, this.getPackageName(), "infofinali");        
	}

	@Override
	protected void adViewDidLoad() {
		if (viewAd){
			if (MainActivity.isAdRequestLoaded()){  	
				RelativeLayout bordo = (RelativeLayout)this.findViewById(R.id.Bordo);
				RelativeLayout.LayoutParams bordoLayoutParms = (RelativeLayout.LayoutParams) bordo.getLayoutParams();    				
				// Banner height plus 20%, scaled to the 1920-unit layout height
				int percBanner = (int) (1920 * (heightPixels + (0.20f * heightPixels)) / bordoLayoutParms.height);

				ListView lvTabella = (ListView)this.findViewById(R.id.fin_lst01);
				LinearLayout.LayoutParams lpTabella = (LinearLayout.LayoutParams) lvTabella.getLayoutParams();
				// The banner's weight is taken from the list so the total weight of the two stays
				// the same.
				lpTabella.weight = lpTabella.weight - percBanner;
				lvTabella.setLayoutParams(lpTabella);

				RelativeLayout layoutAdView = (RelativeLayout)this.findViewById(R.id.Layout_adView);
				LinearLayout.LayoutParams lpLayoutAdView = (LinearLayout.LayoutParams) layoutAdView.getLayoutParams();
				lpLayoutAdView.weight = percBanner;
				layoutAdView.setLayoutParams(lpLayoutAdView);          

				Utils.getEnableiAd();
			}
			viewAd = false;	    		  
		}     
		
	}

	@Override
	public void onMemoryError(int passaggio) {
		// On a memory error the app returns to the home activity through BannerLayout.
		BannerLayout.startHomeActivity(this);
	}
}
