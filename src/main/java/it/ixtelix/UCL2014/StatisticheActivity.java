/*
 * Shows the prediction statistics for one match: team names and logos, home/draw/away percentages
 * drawn as animated bars, up to five most-predicted scores and an "Other" remainder. viewDidLoad
 * binds the views, reads the match id from the intent extras and calls CaricaStat, which fills the
 * labels and stores the three bar percentages in fields. StartAnimation then reads those fields to
 * size the bars, so CaricaStat must run before it. The pair runs on first appearance and again in
 * onPostExecute. A banner ad is loaded when Utils.getEnableiAd() is false and destroyed on unload.
 */
package it.ixtelix.UCL2014;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import it.ixtelix.UCL2014.logic.StaticData;
import it.ixtelix.UCL2014.parser.Match;
import it.ixtelix.UCL2014.parser.MatchStatistics;
import it.ixtelix.UCL2014.parser.Team;
import it.ixtelix.UCL2014.parser.XMLStatistics;

import java.util.ArrayList;

/**
 * Screen driven by the XCActivity lifecycle hooks (viewDidLoad, viewDidAppear and so on) rather
 * than by onCreate directly.
 */
public class StatisticheActivity extends XCActivity {
	
	
	RelativeLayout Bordo;
	RelativeLayout Row_perc;
	RelativeLayout bar1,barx,bar2;
    TextView lblSquadraCasa, lblSquadraOspite, lblDate, lblStadio, lblGolCasa, lblGolOspiti;
    ImageView imgSquadraCasa, imgSquadraOspiti,pbar1,pbar2,pbarx;
    Animation animScale;
    Animation animTranslate;
    String matchId;
    Match match;
    /**
     * Sum of the displayed score percentages, reset on each CaricaStat run and passed to GetOther
     * to compute the remainder.
     */
    float percTotR =0;
    /**
     * Bar percentages in the range 0 to 100, written by CaricaStat and read by StartAnimation;
     * they keep their previous values (0 at start) when no statistics are found.
     */
    float percBar1, percBar2 , percBarX;
    TextView sta_per1 , sta_perx , sta_per2, sta_perTot;
    TextView sta_result1 , sta_result2 , sta_result3, sta_result4 , sta_result5 , sta_result6;
    /**
     * perc is scratch space reused for every percentage; percTot holds the home plus draw sum used
     * to derive the away share.
     */
    float perc,percTot;
    protected ImageView btnChiudi; 
	
    
    private AdView adView;
    private AdRequest adRequest;
    
    public StatisticheActivity() {
		super(false);

	}

    
	  /**
	   * Returns the layout id it has just set as the content view.
	   */
	  protected int viewDidLoad() {
		    
			setContentView(R.layout.statistiche);
			
			Bordo = (RelativeLayout) findViewById(R.id.Bordo);
			
			ResizeView.ScaleDisplay(getApplicationContext(), Bordo);
			
	          
	          Bundle b = this.getIntent().getExtras();
	          // The extra's key is the package name followed by "matchId", so the caller must
	          // build the same key; if the intent has no extras, b is null and getString throws
	          // NullPointerException.
	          matchId = b.getString(this.getPackageName()+"matchId");
	          
	          Row_perc = (RelativeLayout)findViewById(R.id.Row_perc);
	  		  bar1 = (RelativeLayout)findViewById(R.id.bar1);
	  		  bar2 = (RelativeLayout)findViewById(R.id.bar2);
	  		  barx = (RelativeLayout)findViewById(R.id.barx);
	
	  		  
	  		  	lblSquadraCasa = (TextView) findViewById(R.id.sta_lblSquadraCasa);
	  		    lblSquadraOspite = (TextView) findViewById(R.id.sta_lblSquadraOspite);
	  		    imgSquadraCasa = (ImageView) findViewById(R.id.sta_imgSquadraCasa);
	  		    imgSquadraOspiti = (ImageView) findViewById(R.id.sta_imgSquadraOspite);
	  		    	  		    	  		   
	  		  sta_per1 = (TextView)findViewById(R.id.sta_per1);
	  		  sta_per2 = (TextView)findViewById(R.id.sta_per2);
	  		  sta_perx = (TextView)findViewById(R.id.sta_perx);
	  		  sta_perTot = (TextView)findViewById(R.id.sta_perTot);
	  		  
	  		  sta_result1  = (TextView)findViewById(R.id.sta_result1);
	  		  sta_result2  = (TextView)findViewById(R.id.sta_result2);
	  		  sta_result3  = (TextView)findViewById(R.id.sta_result3);
	  		  sta_result4  = (TextView)findViewById(R.id.sta_result4);
	  		  sta_result5  = (TextView)findViewById(R.id.sta_result5);
	  		  sta_result6  = (TextView)findViewById(R.id.sta_result6);
	  		  
	  		  btnChiudi = (ImageView)findViewById(R.id.sta_btnClose);
	  		  // The listener sits on the enclosing layout, not on btnChiudi, so a tap anywhere in
	  		  // that area closes the screen.
	  		  findViewById(R.id.sta_layout_btnClose).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { 
	
	  			  finishActivity ();
	  			  
	  		  }});
	  		  
	  		  // Runs last because it writes into every view bound above.
	  		  CaricaStat();
	  		  
			return R.layout.statistiche;
	  }
	  
	  protected void adViewDidLoad() {}
	  
	    protected void viewDidAppear() {
	    	
	    	if(!Utils.getEnableiAd()){
				adView = (AdView) this.findViewById(R.id.AdView);
	    		adRequest = new AdRequest.Builder().build();
	    		adView.loadAd(adRequest);
	    	}
	    	
	    	// Bar widths come from Row_perc's measured size, which is 0 before a layout pass; in
	    	// that case every bar would animate to a width of just 22.
	    	StartAnimation();
	    	
	    }
	     
	    protected void viewWillAppear(boolean inBackground) {
	    	// Refreshes the championship data and sets up the interstitial only when coming back
	    	// from the background and no interstitial has been shown yet; any failure is printed
	    	// and ignored.
	    	if(inBackground && Utils.isInterstitialInvocato() ==false){
	    		
	    		try {
	            	Utils.downloadXmlChampionship(this);
	            	Utils.setIntertitial(this);
	           	}catch (Exception e) {
	           		e.printStackTrace();
	           	}
	    		
	    	}
	    	
	    }
	    
	    
	    /**
	     * Called when background loading finishes, so the statistics and their bars are rebuilt
	     * from the fresh data.
	     */
	    public void onPostExecute(){
	    	CaricaStat();
	    	StartAnimation();
	    }
	     
	    protected void viewWillDisappear() {}
	     
	    protected void viewDidDisappear() {}
	     
	    /**
	     * Closes the screen itself and returns false.
	     */
	    protected boolean viewBackPressed() {
	    	finishActivity();
	    	return false;
	    }
	 
	    protected void viewDidUnload() {
	    	
	    	if(adView != null)
	    		adView.destroy();
	    	
	    	
	    }


	    public void onSignInFailed() {
	      }

	      public void onSignInSucceeded() {
	      }

	      public void onTimeOutExecute() {
	      }

	      /**
	       * Any memory error closes the screen, whatever the value of passaggio.
	       */
	      public void onMemoryError(int passaggio) {
	    	  finishActivity();
		  }
		  
		  
	    
	    /**
	     * Each bar grows from 22 to 22 plus its share of Row_perc's width, keeping Row_perc's
	     * height; for a width of 400 and percBar1 of 45.5 the target is 400 * 45.5 / 100 + 22 =
	     * 204.
	     */
	    private void StartAnimation() {       
	        
	        float fromXDelta = 22;
	        float fromYDelta = Row_perc.getHeight();
	        float toXDelta = (Row_perc.getWidth() * percBar1 / 100) + 22;
	        float toYDelta = Row_perc.getHeight();

	        bar1.startAnimation(new ResizeAnimation(bar1 , fromXDelta, fromYDelta, toXDelta, toYDelta));
	        
	        fromXDelta = 22;
	        fromYDelta = Row_perc.getHeight();
	        toXDelta = (Row_perc.getWidth() * percBarX / 100) + 22;
	        toYDelta = Row_perc.getHeight();
	        barx.startAnimation(new ResizeAnimation(barx , fromXDelta, fromYDelta, toXDelta, toYDelta));
	        
	        fromXDelta = 22;
	        fromYDelta = Row_perc.getHeight();
	        toXDelta = (Row_perc.getWidth() * percBar2 / 100) + 22;
	        toYDelta = Row_perc.getHeight();
	        bar2.startAnimation(new ResizeAnimation(bar2 , fromXDelta, fromYDelta, toXDelta, toYDelta));
	        	        
	        
	    }
	    
	    @SuppressLint("NewApi")
		private void CaricaStat()
	    {
	    	
	      // Assumes the match exists and its team list has at least two entries, home at index 0
	      // and away at index 1.
	      match = StaticData.getXmlDati().getMatchById(this.matchId);
	      ArrayList<Team> ListaTeam = match.getTeamList();
	      Team wrkTeam = ListaTeam.get(0);
	      
	      //Carico il Logo della Squadra di Casa.
	      if ( wrkTeam != null && !wrkTeam.getTeamId().equals("")){
	    	  //Devo cambiare il cod ID del Team con l'effettivo nome della squadra
	    	  int idRes = getResources().getIdentifier(wrkTeam.getTeamId(),"string",getPackageName());   
	    	  // The team id is used as a string resource name for the display name, and "f_" plus
	    	  // the lowercase id names the logo drawable; id "ABC" gives string "ABC" and drawable
	    	  // "f_abc".
	    	  String SquadraName = getResources().getString(idRes);
	    	  idRes = getResources().getIdentifier("f_" + wrkTeam.getTeamId().toLowerCase(),"drawable",getPackageName());
              imgSquadraCasa.setImageResource(idRes);
              lblSquadraCasa.setText(SquadraName);
	      }
	      // An empty away team id leaves that label and logo as they were.
	      wrkTeam = ListaTeam.get(1);
          
          //Carico il Logo della Squadra Ospite.
          if ( wrkTeam != null && !wrkTeam.getTeamId().equals("")){
        	  int idRes = getResources().getIdentifier(wrkTeam.getTeamId(),"string",getPackageName());   
        	  String SquadraName = getResources().getString(idRes);
        	  idRes = getResources().getIdentifier("f_" + wrkTeam.getTeamId().toLowerCase(),"drawable",getPackageName());
              imgSquadraOspiti.setImageResource(idRes);
              lblSquadraOspite.setText(SquadraName);
          }
	      
          // Every label is cleared first, so a reload with no statistics or with fewer results
          // shows no values left over from the previous run.
          sta_perTot.setText("");
          //sono Percentuali.
          sta_per1.setText("");
          sta_per2.setText("");
          sta_perx.setText("");
          sta_result1.setText("");
          sta_result2.setText("");
          sta_result3.setText("");
          sta_result4.setText("");
          sta_result5.setText("");
          sta_result6.setText("");
          
          XMLStatistics statList = new XMLStatistics();

          try {
               // A failure is only printed; statList may then hold no entry for this match,
               // statMatch is null and all labels stay blank.
               statList.initWithMatch(match, this);
          }
          catch (Exception e) {
        	  e.printStackTrace();
          }
          
          MatchStatistics statMatch = statList.getStatList().get(match.getMatchId());
        
          if (statMatch != null)
          {
        	  // The "based on" total appears only above 1000 predictions, with the "%@"
        	  // placeholder in the resource replaced by the count.
        	  if (statMatch.getNumberOfPredictions() > 1000)
              {
            	  String strTot = getResources().getString(R.string.BasedOn);
            	  sta_perTot.setText(strTot.replace("%@", "" + statMatch.getNumberOfPredictions())); 
              }
              
              ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 0);
              animation.setDuration(30000);
              
              // Percentages arrive in tenths and are clamped to 0..100; a getPercent1 of 455
              // becomes 45.5.
              percTot = 0f;
                            
              //"Barre delle percentuali
              perc = (statMatch.getPercent1()) / 10.0f;
              
              if (perc < 0)
                  perc = 0;

              if (perc > 100)
                  perc = 100;

              percTot += perc;
              
              //Setto il % 
              percBar1 = perc;
              
              sta_per1.setText(Utils.numToStringWithSeparator(perc, 1) + " %");

              
              perc = (statMatch.getPercentX()) / 10.0f;
              
              if (perc < 0)
                  perc = 0;

              if (perc > 100)
                  perc = 100;
              
              percTot += perc;
              
              percBarX = perc;
              sta_perx.setText(Utils.numToStringWithSeparator(perc, 1) + " %");
              
              // The away share is not read but derived as the remainder; home 45.5 and draw 27.0
              // give 27.5, and with no predictions it is 0.
              if (statMatch.getNumberOfPredictions() > 0)
                  perc = 100 - percTot;
              else
                  perc = 0.0f;
              
              
              percBar2 = perc;
              sta_per2.setText(Utils.numToStringWithSeparator(perc, 1) + " %");
              //Fine Barre

              ///Carico Risultati
              boolean isOtherDone = false;
              // Results are filled in order and the first empty one stops the chain; if results 1
              // to 3 are set and 4 is empty, rows 4, 5 and 6 stay blank and no "Other" line is
              // shown.
              percTotR = 0f;
              //Carico il primo
              if (!statMatch.getResult1().equals(""))
              {
            	  perc = (statMatch.getPercentResult1()) / 10.0f;
            	  percTotR += perc;
            	  sta_result1.setText(Utils.formatResult(statMatch.getResult1()) + " ( " + Utils.numToStringWithSeparator(perc, 1) + "%)");
              } 
              else
              {
            	  sta_result1.setText("");
              	  isOtherDone = true;
              }

              //Carico il secondo
              if (!isOtherDone)
              {
            	  if (!statMatch.getResult2().equals(""))
            	  {
            		  perc = (statMatch.getPercentResult2()) / 10.0f;
            		  percTotR += perc;
            		  sta_result2.setText(Utils.formatResult(statMatch.getResult2()) + " ( " + Utils.numToStringWithSeparator(perc, 1) + "%)");
            	  } 
            	  else
            	  {
            		  sta_result2.setText("");
            		  isOtherDone = true;
            	  }
              	}
              
            //Carico il terzo
              if (!isOtherDone)
              {
            	  if (!statMatch.getResult3().equals(""))
            	  {
            		  perc = (statMatch.getPercentResult3()) / 10.0f;
            		  percTotR += perc;
            		  sta_result3.setText(Utils.formatResult(statMatch.getResult3()) + " ( " + Utils.numToStringWithSeparator(perc, 1)  + "%)");
            	  } 
            	  else
            	  {
            		  sta_result3.setText("");
            		  isOtherDone = true;
            	  }
              	}
              	//Carico il quarto
              	if (!isOtherDone)
              	{
              		if (!statMatch.getResult4().equals(""))
              		{
              			perc = (statMatch.getPercentResult4()) / 10.0f;
              			percTotR += perc;
              			// Results 4 and 5 are formatted with two decimals, against one for results
              			// 1 to 3.
              			sta_result4.setText(Utils.formatResult(statMatch.getResult4()) + " ( " + Utils.numToStringWithSeparator(perc, 2) + "%)");
              		} 
              		else
              		{
              			sta_result4.setText("");
              			isOtherDone = true;
              		}
              	}
              
            //Carico il quinto
              	if (!isOtherDone)
              	{
              		if (!statMatch.getResult5().equals(""))
              		{
              			perc = (statMatch.getPercentResult5()) / 10.0f;
              			percTotR += perc;
              			sta_result5.setText(Utils.formatResult(statMatch.getResult5()) + " ( " + Utils.numToStringWithSeparator(perc, 2) + "%)");
              		} 
              		else
              		{
              			sta_result5.setText("");
              			isOtherDone = true;
              		}
              	}
              	//Carico l'altro
              	if (!isOtherDone)
              		sta_result6.setText(GetOther(statMatch.getNumberOfPredictions(), percTotR));

          }

	  

	}
	    
	    /**
	     * Returns the share of predictions outside the five listed scores: for scores totalling
	     * 12.0 + 10.5 + 9.0 + 8.0 + 7.5 = 47.0 it returns "Other ( 53.0 % )". It returns an empty
	     * string when there are no predictions or when the remainder is 0 or less.
	     */
	    private String GetOther(int numPred,float percTotR)
	    {
	    	String str = "";
	    	 float perc;

	        if (numPred > 0)
	            perc = 100 - percTotR;
	        else
	            perc = 0.0f;

	        if (perc > 0)
	        {
	            str = "Other ( " + Utils.numToStringWithSeparator(perc, 1) + " % )";
	        }

	        return str;
	    }

}
