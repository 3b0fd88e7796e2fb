/*
 * Shows the standings table of one championship group and lets the user step from group to group.
 * viewDidLoad builds the screen, shrinks the table to make room for an ad banner when advertising
 * is on, and shows the help panel on the first visit. viewWillAppear rebuilds the adapter and
 * fills it through caricaTabella from the parsed championship in StaticData, using the group index
 * kept statically in BannerLayout. The arrow buttons move that shared index and reload the table,
 * and the matches button opens PartiteActivity for the same index. When a download finishes,
 * onPostExecute reloads the table and passes the callback on to the activity BannerLayout reports
 * as current.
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

import com.google.android.gms.ads.AdSize;

import it.ixtelix.UCL2014.logic.StaticData;
import it.ixtelix.UCL2014.parser.StandingRow;
import it.ixtelix.UCL2014.parser.XMLChampionship;

import java.util.ArrayList;
import java.util.HashMap;

public class GironiActivity extends XCActivity implements View.OnClickListener {
	
	protected ListView lstClassifica = null;
	SpecialAdapter saClassifica;
    ArrayList<HashMap<String, Object>> data;
	protected BannerLayout bl;
    TextView titolo;
    int nGironi;
	ArrayList<StandingRow> teamList;
	protected ImageView btnIndietro;
	protected ImageView btnAvanti;
	protected ImageView btnPartite;
	protected ImageView btnInfoRet;
	RelativeLayout ContenitoreInfo;
	RelativeLayout Bordo;
	protected Button btnChiudi;
	protected ImageView back_logo;
	/**
	 * Passed as the last argument of startXCActivity when the matches screen is opened; nothing in
	 * this class assigns it, so it keeps its default of 0.
	 */
	int return_nGirone;
	public GironiActivity() {
		super(false);
	}

	@Override
	protected int viewDidLoad() {
		setContentView(R.layout.gironi);
		
		Bordo = (RelativeLayout) findViewById(R.id.Bordo);
		ContenitoreInfo = (RelativeLayout) findViewById(R.id.ContenitoreInfo); 
		ResizeView.ScaleDisplay(getApplicationContext(), Bordo);
		btnIndietro = (ImageView)findViewById(R.id.girb_btnIndietro);
		btnAvanti = (ImageView)findViewById(R.id.girb_btnAvanti);
		btnPartite = (ImageView)findViewById(R.id.girb_btnPartite);
		btnInfoRet = (ImageView)findViewById(R.id.gir_btnInfo);
		
        titolo = (TextView)findViewById(R.id.girb_title);
	
		findViewById(R.id.girb_btnIndietro).setOnClickListener(this);
		findViewById(R.id.girb_btnAvanti).setOnClickListener(this);
		findViewById(R.id.girb_btnPartite).setOnClickListener(this);
		findViewById(R.id.gir_btnInfo).setOnClickListener(this);
		ContenitoreInfo.setOnClickListener(this);
		bl = (BannerLayout)findViewById(R.id.banner_layout);
		
		/************* Settings **************************/
		Settings sett = new Settings();
		try {
			sett.init(this);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		/****************** RIDIMENSIONA LISTA PER FARE SPAZIO ALLA PUBBLICITA *****************/
		DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
		// Failures while resizing are only printed, so the table keeps its layout weights and the
		// screen still opens.
		try
		{
			if (sett.getAdvertising(this))
			{
				int heightPixels = AdSize.SMART_BANNER.getHeightInPixels(this);
				/// calcola layout del Bordo
				RelativeLayout.LayoutParams bordoLayoutParms = (RelativeLayout.LayoutParams)Bordo.getLayoutParams();
				/// altezza banner piu % 20
				float coeff = heightPixels + (heightPixels * 0.2f);
				/// ridimensiona valore su 1920
				int percBanner = (int)((coeff * 1920.0f) / bordoLayoutParms.height);			
				
				LinearLayout lvTabella = (LinearLayout)findViewById(R.id.fin_lst02);
				LinearLayout.LayoutParams lpTabella = (LinearLayout.LayoutParams)lvTabella.getLayoutParams();
				// The weight taken from the table is given to the ad container below, so the
				// sum of the two weights stays the same and only the split between them moves.
				lpTabella.weight -= percBanner;
				lvTabella.setLayoutParams(lpTabella);
				RelativeLayout layoutAdView = (RelativeLayout)findViewById(R.id.Layout_adView);
				LinearLayout.LayoutParams lpLayoutAdView = (LinearLayout.LayoutParams)layoutAdView.getLayoutParams();				
				lpLayoutAdView.weight = percBanner;
				layoutAdView.setLayoutParams(lpLayoutAdView);
				Utils.getEnableiAd();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			// The help panel opens only while the "ViewSecond" flag is set; clearing it right
			// after means later visits skip it. Any exception here is swallowed silently.
			if (sett.getVisuHelp("ViewSecond"))
			{
				ViewInfo();
				sett.setVisuHelp("ViewSecond", false, this);
			}
		} catch (Exception e) {
		}
		
		return R.layout.gironi;
	}

	@Override
	protected void viewWillAppear(boolean inBackground) {
		bl.refresh();
		
		/************* Settings **************************/
		Settings sett = new Settings();
		try {
			sett.init(this);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		/****************** CARICA DATI DA STANDINGS ************/
	    data = new ArrayList<HashMap<String, Object>>();
		// Keys and view ids pair by position, 11 of each: "image" goes to the logo view, "idMatch"
		// to the hidden match-id label, "color" to the colour label, and so on.
		String[] from = new String[] {"image", "name" , "Points", "mPlayed", "mWon", "mDrawn", "mLost", "GF", "GA", "idMatch", "color"};
	    int[] to = new int[] {R.id.girr_imgLogo, R.id.girr_lblSquadra, R.id.girr_lblPunti, R.id.girr_lblnGiocate, R.id.girr_lblnVinte, R.id.girr_lblnNulle, R.id.girr_lblnPerse, 
	    								R.id.girr_lblnGolF, R.id.girr_lblnGolS, R.id.girr_lblMatchId, R.id.lblColor};  
	    saClassifica = new SpecialAdapter(getApplicationContext(), data, R.layout.gironi_row,
	    		from, to, this, R.id.imgBack, 216.0f);
	    lstClassifica = (ListView)findViewById(R.id.gir_lst01);
	    lstClassifica.setAdapter(saClassifica);
		
		XMLChampionship xmlDati = StaticData.getXmlDati();
		// Without parsed championship data the group navigation is disabled and caricaTabella()
		// leaves the table empty.
		if (xmlDati == null)
		{
			btnAvanti.setEnabled(false);
			btnIndietro.setEnabled(false);
		}
		caricaTabella();		
		
        // The hidden label holds the team id put there by caricaTabella. A web page opens only
        // when a string resource named "<id>_stl" exists; that string becomes the URL and the
        // string named "<id>" becomes the title, both under package-prefixed extra keys.
        lstClassifica.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	TextView idMatchTmp = (TextView)v.findViewById(R.id.girr_lblMatchId);
            	Intent intent = new Intent(GironiActivity.this, WebActivity.class);
            	String pkg = getPackageName();
            	String sq = (String)idMatchTmp.getText();
            	int idRes = getResources().getIdentifier(sq + "_stl", "string", getPackageName());
            	if (idRes > 0)
            	{
            		intent.putExtra( pkg + "title", getResources().getString(getResources().getIdentifier(sq, "string", getPackageName())));
                	intent.putExtra( pkg + "url", getResources().getString(getResources().getIdentifier(sq + "_stl", "string", getPackageName())));
                	GironiActivity.this.startActivity(intent);
            	}
            	 
            }
        });
        
        
    	// A normal foreground return only refreshes the banner. Coming back from the background
    	// without an interstitial already shown downloads the championship, marks the banner as
    	// downloading and requests an interstitial.
    	if ((!inBackground) || (Utils.isInterstitialInvocato()))
    		bl.refresh();
    	else
	    	{
	    		try
	    		{
		    		Utils.downloadXmlChampionship(this);
		    		bl.setInDownload();
		    		Utils.setIntertitial(this);
	    		} catch (Exception e)
	    		{
	    			e.printStackTrace();
	    		}
	    		
    		}    	
		// When the AdMob path is active and MainActivity has created the shared AdView, that view
		// is attached to this screen's ad container. viewWillDisappear detaches it again, because
		// an Android view can have only one parent and the next screen must be able to add it.
		if (!Utils.getEnableiAd())
    	{
    		if (MainActivity.getAdView() != null)
    		{
    			try{
    				RelativeLayout layoutAdView = (RelativeLayout)findViewById(R.id.Layout_adView);
    	    		layoutAdView.addView(MainActivity.getAdView());
    	    		adViewDidLoad();    	
    			} catch(Exception e)
    			{
    				Log.e("ACME", "--- AdView ----" + e.getMessage() + " ---- " + e.toString());
    			}
    	    		
    		}
    	}
	}

	@Override
	protected void viewDidAppear() {
		bl.viewDidAppear();
	}

	@Override
	protected void viewWillDisappear() {
		// Detaching here frees the shared AdView so another activity can add it to its own layout.
		RelativeLayout layoutAdView = (RelativeLayout)findViewById(R.id.Layout_adView);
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
	protected void viewDidUnload() {
		// Releases the table rows; the adapter is rebuilt on the next viewWillAppear anyway.
		if (data != null){
        	data.clear();
        }
		
	}
	
	/**
	 * Fills the table for the group at BannerLayout's current index. The index selects a group id
	 * from getGroupList, and that group's standing supplies the rows in list order. The method
	 * returns untouched when no championship was parsed.
	 */
	private void caricaTabella()
	{
		if (StaticData.getXmlDati() == null)
			return;
		String girone = StaticData.getXmlDati().getGroupList().get(BannerLayout.getNGirone());
		teamList = StaticData.getXmlDati().getGroupById(girone).getStanding();
    	// imposta tabella a vuota
		data.clear();
		String Girone = "";
		titolo.setText("");
		// Indexes 0 to 7 map to the letters A to H. Any other index leaves the letter empty, so
		// the title is the Group string followed only by a space.
		switch (BannerLayout.getNGirone())
		{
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
		String textTitle = this.getResources().getString(R.string.Group) + " " + Girone;
		titolo.setText(textTitle);
		for (int i = 0; i < teamList.size(); i++)
		{
			StandingRow sr = teamList.get(i);
			HashMap<String, Object> srMap = new HashMap<String, Object>();
	    	/// prepara dati per tabella 
			int idRes = getResources().getIdentifier("f_" + sr.getTeamId().toLowerCase(), "drawable", getPackageName());
			if (idRes == 0)
				idRes = getResources().getIdentifier("team", "drawable", getPackageName());
			srMap.put("image", idRes);
			
			
			// The display name is the string resource named by the unchanged team id; when there
			// is none, the raw id itself is shown.
			idRes = getResources().getIdentifier(sr.getTeamId(), "string", getPackageName());
			String squadraName = "";
			if (idRes == 0)
				squadraName = sr.getTeamId();
			else
				squadraName =  getResources().getString(idRes);
			
			srMap.put("name", squadraName);
			// Points are computed here rather than read from the feed, at 3 per win and 1 per
			// draw: 4 wins and 1 draw give 13.
			srMap.put("Points", sr.getMWon() * 3 + sr.getMDrawn());
			srMap.put("mPlayed", sr.getMPlayed());
			srMap.put("mWon", sr.getMWon());
			srMap.put("mDrawn", sr.getMDrawn());
			srMap.put("mLost", sr.getMLost());
			srMap.put("GF", sr.getGF());
			srMap.put("GA", sr.getGA());
			// Stored so the item click handler can read the team id back from the row's hidden
			// label.
			srMap.put("idMatch", sr.getTeamId());
			srMap.put("color", "#000000");
			
			data.add(srMap);
		}
		// Required after refilling the shared list in place; without it the ListView keeps showing
		// the previous group.
		saClassifica.notifyDataSetChanged();
		
	}
	
	@Override
	public void onPostExecute() {
		bl.onPostExecute();
		caricaTabella();
		// The instanceof check keeps the callback from being forwarded to a GironiActivity, which
		// would re-enter this method.
		XCActivity xcAttuale = (XCActivity)BannerLayout.getContextAttuale();
		if (!(xcAttuale instanceof GironiActivity))
			xcAttuale.onPostExecute();
	}
	
	@Override
	public void onSignInFailed() {
		
	}
	
    @Override
    public void onSignInSucceeded()
    {

    }

    @Override
    public void onTimeOutExecute() {
		// Ends the banner's download state the same way a completed download does, then reports
		// the timeout through Utils.
		bl.onPostExecute();
		Utils.errorXmlTimeOut(this);
    }    

	private boolean isInfo()
	{
		return ContenitoreInfo.getVisibility() == android.view.View.VISIBLE;
	}

	public void ViewInfo()
	{
		Utils.viewInfo(true, this, ContenitoreInfo, (LinearLayout) findViewById(R.id.layout_info), lstClassifica, getPackageName(), "infogironi");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.girb_btnIndietro ) {
			if (isInfo())
			{}
			else
			{
				if (BannerLayout.getNGirone() > 0){ 
					BannerLayout.decrementaNGirone();
				caricaTabella();
				}
			}
		
		} else if (id == R.id.girb_btnAvanti) {
			if (isInfo())
			{}
			else
			{
				// The forward step stops at the last group: with 8 groups the index can reach at
				// most 7. If no data was parsed, viewWillAppear has already disabled this button.
				if (BannerLayout.getNGirone() < StaticData.getXmlDati().getGroupList().size() - 1)
				{ 
					BannerLayout.incrementaNGirone();
					caricaTabella();
				}
			}
		} else if (id == R.id.girb_btnPartite) {
			if (isInfo())
			{}
			else
			{
	        	Intent intent = new Intent(this, PartiteActivity.class);
	           	String pkg = getPackageName();
	           	// The current group index travels under the package-prefixed key "nGirone".
	           	intent.putExtra(pkg+"nGirone", BannerLayout.getNGirone());
	           	startXCActivity(intent, true, return_nGirone);
			}
		} else if (id == R.id.gir_btnInfo) {
			ViewInfo();	
		} else if (id == R.id.ContenitoreInfo) {
			ContenitoreInfo.setVisibility(View.GONE);
		}
	
	}

	@Override
	protected void adViewDidLoad() {
		
	}
	
	@Override
	public void onMemoryError(int passaggio) {
		// Any memory error sends the user back to the home screen; the passaggio value is not
		// used.
		BannerLayout.startHomeActivity(this);
	}	
}
