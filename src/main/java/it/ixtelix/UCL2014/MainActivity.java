/*
 * Runs the home screen. It sets up the game-services client, the menu buttons, the championship
 * download, the interstitial and, on the AdMob path, the single static AdView that other screens
 * borrow through getAdView and attach to their own layouts. When that ad finishes loading, the
 * activity BannerLayout reports as current is told through adViewDidLoad. After a download,
 * onPostExecute refreshes the update date and passes the callback on to the current activity when
 * that is a different screen. The sign-in callbacks and onActivityResult keep
 * GameCenterInterface's availability flag in step with the sign-in state.
 */
package it.ixtelix.UCL2014;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import it.ixtelix.UCL2014.GameCenter.GameCenterInterface;

public class MainActivity extends XCActivity {

    final int RC_RESOLVE = 9001;
    final int RC_UNUSED = 9002;
	/**
	 * Static, so the single banner outlives this activity and can be attached by whichever screen
	 * is showing.
	 */
	private static AdView adView;
	private static AdRequest adRequest; 
	private static boolean adRequestLoaded;
	/**
	 * Static, and reassigned on every viewDidLoad, so it points to the label of the most recently
	 * created home screen.
	 */
	private static TextView DataUpdate = null;
	RelativeLayout Bordo;
	protected HouseLayout houseLayout;
	protected ImageView home_logo;
	protected ImageView fb;
	protected ImageView tw;
	protected ImageView bnqualifiedteams;
	protected ImageView bninstrument;
	protected BannerLayout bl;
	protected ImageView home;
	
	public MainActivity() {
		super(true);
	}

	@Override
	protected int viewDidLoad() throws Exception{
		setContentView(R.layout.main);
		GameCenterInterface.init(this);
		Bordo = (RelativeLayout) findViewById(R.id.Bordo);
		///*********************** RIDIMENSIONA ************/
		ResizeView.ScaleDisplay(getApplicationContext(), Bordo);
		/// ****************** LEGGO DATI DA PACKAGE ***************************/
		try{
			Utils.datiFromPackage(this);        	
		} catch(Exception ex){ex.printStackTrace();}
		///********************* ASSEGNA CLICK ON *********/
		home_logo = (ImageView)findViewById(R.id.home_logo);
		
        fb = (ImageView)findViewById(R.id.bnfacebook);
        tw = (ImageView)findViewById(R.id.bntwitter);
        
        bnqualifiedteams = (ImageView)findViewById(R.id.bnqualifiedteams);
        bnqualifiedteams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	startSubActivity(8);
            }
        });
        //se non ci sono dati relativi alle squadre qualificate, disabilita il pulsante
        Settings sett = new Settings();
		try {
			sett.init(this);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        // Without qualified-teams data the button is disabled and drawn at 127 of 255 alpha, about
        // half opacity.
        if (sett.getQualifiedTeams() == null){
        	bnqualifiedteams.setEnabled(false);
        	bnqualifiedteams.setAlpha(127);
        }
        else{
        	bnqualifiedteams.setEnabled(true);
        	bnqualifiedteams.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.bnRate).setOnClickListener((new View.OnClickListener() {
        public void onClick(View v) {
    		String appPackageName = getPackageName();
            try {
                // Opens this app's own store page, using the same market: to web fallback as the
                // house ad.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
      }));
        findViewById(R.id.bnrfappn).setOnClickListener((new View.OnClickListener() {
        	public void onClick(View v) {
        		getPackageName();
        		try {
        			// Opens a store search for the publisher's apps, with a web fallback when no
        			// store app is installed.
        			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Acme Sports Software\"")));
        		} catch (ActivityNotFoundException anfe) {
        			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=Acme+Sports+Software")));
        		}
        	}
        }));
		
		fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	startSubActivity(6);
            }
        });
		
		tw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	startSubActivity(7);
            }
        });

		bl = (BannerLayout)findViewById(R.id.banner_layout);
		
		houseLayout = (HouseLayout)findViewById(R.id.HouseAds_layout);
		
		DataUpdate = (TextView) findViewById(R.id.DateUpdate);
		
		// A true result means a download has started, so the banner shows its downloading state;
		// otherwise the banner is simply refreshed.
		if (!Utils.downloadXmlChampionship(this))
			bl.refresh();
		else
			bl.setInDownload();
		
		updateDate();
		
		Utils.setIntertitial(this);
		// The AdView and its request are built only on the AdMob path; otherwise adView stays as
		// it was, and GironiActivity skips attaching it when it is null.
		if (!Utils.getEnableiAd()) 
		{
			//Generate the AdView.
			adView = new AdView(this);
			adRequest = new AdRequest.Builder().build();
			adRequestLoaded = false;
			adView.setAdListener(new AdListener() {				
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					// Records that an ad is available and lets the screen currently showing react,
					// for example by laying out its ad container.
					adRequestLoaded = true;
					XCActivity xcAttuale = (XCActivity)BannerLayout.getContextAttuale();
					xcAttuale.adViewDidLoad();			
				}
			});
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(getString(R.string.appID));	
			adView.loadAd(adRequest);
			
			
		} 
		return R.layout.main;
	}

	@Override
	protected void viewWillAppear(boolean inBackground) {
		// On a background return without an interstitial already shown, the download and
		// interstitial setup from viewDidLoad run again; a normal return only refreshes the banner
		// and the date label.
		bl.onActivityResult();
		if ((!inBackground) || (Utils.isInterstitialInvocato()))
		{
			bl.refresh();
			updateDate();
		}
    	else
	    	{
    			try
    			{
		    		
		    		if (!Utils.downloadXmlChampionship(this))
		    			bl.refresh();
		    		else
		    			bl.setInDownload();
		    			
	    			Utils.setIntertitial(this);
    			} catch (Exception ex)
    			{
    				ex.printStackTrace();
    			}	    		
    		}
        
    }

	@Override
	protected void viewWillDisappear() {	
	}

	@Override
	protected void viewDidDisappear() {}

	/**
	 * Clears BannerLayout's current layout before asking it for the intent of the numbered screen.
	 */
	private void startSubActivity(int numAct)
    {
		BannerLayout.setBannerLayoutAttuale(null);
		Intent intent = BannerLayout.getIntent(this, numAct);
        startActivity(intent);
    }
	
	@Override
	protected void viewDidAppear() {
		bl.viewDidAppear();
	}

	@Override
	protected boolean viewBackPressed() {
		return true;
	}
	
	@Override
	public void onPostExecute() {
		bl.onPostExecute();
		updateDate();
		XCActivity xcAttuale = (XCActivity)BannerLayout.getContextAttuale();
		// The instanceof check keeps the callback from being forwarded back to a MainActivity,
		// which would re-enter this method.
		if (!(xcAttuale instanceof MainActivity))
			xcAttuale.onPostExecute();
	
	}
	
	@Override
	protected void viewDidUnload() {
		if (adView != null) {
		    adView.destroy();
		  }
	}
	
	public void updateDate()
	{
		// The label shows the last-update text that BannerLayout formats.
		DataUpdate.setText(bl.getsUltimoAgg(this));
	}

	public static AdView getAdView() {
		return adView;
	}

	public static AdRequest getAdRequest() {
		return adRequest;
	}

	public static boolean isAdRequestLoaded() {
		return adRequestLoaded;
	}

	@Override
	protected void adViewDidLoad() {
		
	}
	
	@Override 
	public void onSignInFailed(){
		GameCenterInterface.setGameCenterAvaible(false);
	}
	@Override 
    public void onSignInSucceeded(){
		GameCenterInterface.setGameCenterAvaible(true);
		GameCenterInterface.setBaseGameClient(getApiClient());
	}
	
	@Override
	protected void onActivityResult(int request, int response, Intent data) {
		super.onActivityResult(request, response, data);
		// After any returned activity, game-services availability is set from the current sign-in
		// state.
		if (isSignedIn())
			GameCenterInterface.setGameCenterAvaible(true);
		else
			GameCenterInterface.setGameCenterAvaible(false);
    }

@Override
public void onTimeOutExecute() {
	bl.onPostExecute();
	Utils.errorXmlTimeOut(this);	
}	
	

@Override
public void onMemoryError(int passaggio) {
	// Unlike the other screens, a memory error here closes the home activity itself.
	this.finishActivity();	
}

}
