/*
 * Shows one match, chosen by the id passed in the intent extras. It fills both team columns with
 * name, flag, goals, cards, cup mark and stadium. Depending on whether the prediction game is on
 * and the match is still open, it then shows either the row for entering a prediction or the row
 * that scores a saved prediction. viewDidLoad binds the views and looks the match up once.
 * viewWillAppear rebuilds the whole screen from dettMatch and the stored predictions, and runs
 * again after a leg switch, a refused submit or a stats return. upDown and setChecks edit the
 * picked score, which lives in the two goal labels, and the picked winner in _winner;
 * submitPronostico reads them back, stores them and reports the change over HTTP on a background
 * thread.
 */
package it.ixtelix.UCL2014;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import it.ixtelix.UCL2014.logic.Predictions;
import it.ixtelix.UCL2014.logic.StaticData;
import it.ixtelix.UCL2014.parser.Match;
import it.ixtelix.UCL2014.parser.Prediction;
import it.ixtelix.UCL2014.parser.Team;
import it.ixtelix.UCL2014.parser.XMLFlags;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DettaglioPartiteActivity extends XCActivity implements View.OnClickListener
{
	// DECLARE CONTROL
	RelativeLayout Bordo;
	protected ImageView btnInfoRet;
	protected ImageView btnChiudi;
	protected ImageView btnStatistiche;
	ImageView btnPronMenoTeam1;
	ImageView btnPronPiuTeam1;
	ImageView btnPronMenoTeam2;
	ImageView btnPronPiuTeam2;
	ImageView btnPronWin1;
	ImageView btnPronWin2;
	ImageView imgPronWin1;
	ImageView imgPronWin2;
	TextView lblPronGol1;
	TextView lblPronGol2;
	TextView lblSq1;
	TextView lblSq2;
	TableRow viewPredSub;
	TableRow viewPredRes;
	LinearLayout predRes;
	protected ImageView btnYR;
	protected ImageView btnAR;
	ImageView btnPronSubmit;
	/**
	 * Toggled only by exYRC and reset to false on every viewWillAppear, so a redraw always starts
	 * with the cards view marked as closed.
	 */
	boolean isViewYRCVisible;
	ImageView media;
	ImageView imgTabI1;
	ImageView imgTabI2;
	ImageView imgTabI3;
	ImageView imgTabI4;
	ImageView imgTabI5;
	/**
	 * Winner pick for final-phase matches: "" for none, "1" for the home side, "2" for the
	 * visitors; read by setChecks to draw the check images and by submitPronostico when storing.
	 */
	String _winner;

	/**
	 * Static, so the value is shared by every instance of this activity; only
	 * ResultsViewControllerDismissed writes it.
	 */
	static boolean viewStatAuto = false;
	TextView lblStadio;
	ImageView stadio;
	/**
	 * Holds a string-resource name built as team id plus "_stl"; the stadium click uses it as the
	 * URL key and drops its last character to get the "_st" title key.
	 */
	String stadioString;

	/**
	 * Stays "" when the home slot has no team id; the flag click listener is only attached when it
	 * is non-empty, and the same id is shown in the prediction and results rows.
	 */
	String idSquadra1;
	String idSquadra2;

	RelativeLayout ContenitoreInfo;

	TextView lblSquadraCasa;
	TextView lblSquadraOspite;
	LinearLayout imgSquadraCasa;
	LinearLayout imgSquadraOspiti;
	TextView lblPred;
	TextView lblTabT1;
	TextView lblTabT2;
	TextView lblTabT3;
	TextView lblTabT4;
	TextView lblTabT5;
	TextView lblTit;
	TextView lblNote;
	TextView lblDate;
	TextView lblRisultato;
	ImageView imgprAM;
	ImageView imgprAP;
	ImageView imgprBM;
	ImageView imgprBP;
	TextView lblpunti1;
	TextView lblpunti2;
	TextView lblpunti3;
	TextView lblpunti4;
	TextView lblpunti5;
	TextView lblGolF1;
	TextView lblGolF2;
	TextView lblYC1;
	TextView lblYC2;
	TextView lblgol1;
	TextView lblgol2;
	TextView lblRC1;
	TextView lblRC2;
	TextView txtCup1;
	TextView txtCup2;

	ImageView imgsubmit;

	TextView lblsqA;
	TextView lblsqB;
	TextView lblprA;
	TextView lblprB;

	TextView lbltitlePredRes;
	TextView lbltitlepredSub;
	TextView lbltitle;
	TextView lbltitle1;
	TextView lbltitle2;
	TextView lbltitle3;
	TextView lbltitle4;
	TextView lbltitle5;

	TextView lblTabP1;
	TextView lblTabP2;
	TextView lblTabP3;
	TextView lblTabP4;
	TextView lblTabP5;
	
	/**
	 * Suffix appended to the "infodettaglio" help resource: "_o" while the entry row is visible,
	 * "_c" otherwise, and "" when the game is disabled.
	 */
	String _bgHelp;
	
	// LOGICA DI PRESENTAZIONE
	Match dettMatch;
	/**
	 * Starts as "" and is refreshed from the match on each viewWillAppear; the media button is
	 * only enabled and listened to when it is non-empty.
	 */
	String urlMatch = "";
	/**
	 * True when the match type is "F" and the leg type is anything but "A"; it turns on the winner
	 * pick, the extra winner line in the results table and the check images.
	 */
	boolean faseFinale;
	/**
	 * Cleared when the entry row is shown but the match can no longer be edited; decides whether
	 * the plus, minus and submit buttons come back to life.
	 */
	boolean _buttonEnabled;
	ContactsContract.Data receivedData;
	XMLFlags _xmlFlags;
	/**
	 * Kept in step with dettMatch by SwitchAR, because the stats button passes this id rather than
	 * reading it from dettMatch.
	 */
	String matchId;
	Float _btnPronWinAlphaSave;

	// ADS
	private AdView adView;
	private AdRequest adRequest;

	public DettaglioPartiteActivity()
	{
		super(false);
	}

	// DICHIARAZIONI DI CLASSE PER LA VISUALIZZAZIONE DI YC E RC
	RelativeLayout YC;

	/**
	 * Binds the layout and controls, reads the match id and looks up the match once; the screen
	 * content itself is filled later by viewWillAppear. The return value is the layout id just
	 * set.
	 */
	@Override
	protected int viewDidLoad()
	{
		setContentView(R.layout.dettaglio_partite);
		
		this.Bordo = (RelativeLayout) findViewById(R.id.Bordo);
		// The root container is scaled to the device display before any child view is read.
		ResizeView.ScaleDisplay(super.getApplicationContext(), Bordo);

		// LAYOUT PER LA VISUALIZZAZIONE DI YC E RC
		YC = (RelativeLayout) findViewById(R.id.ContenitoreYR);

		// YC is bound just above, before inizializzaVariabiliVideo runs, because that method
		// attaches a click listener to it and would fail on a null field.
		Bundle b = getIntent().getExtras();
		// The extra's key is the package name followed by "matchId", the same scheme the stats
		// button uses when it starts StatisticheActivity.
		matchId = b.getString(getPackageName() + "matchId");
				
		// Inizializzazione dei controlli
		inizializzaVariabiliVideo();
		
		// Registered after inizializzaVariabiliVideo, since btnPronSubmit is only assigned inside
		// that method.
		btnPronSubmit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				try
				{
					// Any failure in the submit, such as a goal label that does not parse as a
					// number, is only printed and the screen is left as it was.
					submitPronostico();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		// dettMatch is the model every later step reads; if the id has no match, viewWillAppear
		// fails at its first use and its catch leaves the screen unfilled.
		dettMatch = StaticData.getXmlDati().getMatchById(matchId);

		// DICHIARO L'OGGETTO SETTINGS
		Settings sett = new Settings();
		try
		{
			// A failed init is only printed; the same Settings object is still asked about
			// advertising below.
			sett.init(this);
		}
		catch (Exception e2)
		{
			e2.printStackTrace();
		}
		
		
		// DISPLAY AD
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);

		try
		{			
			// VERIFICO SE DEVO ATTIVARE GLI ADS
			if (sett.getAdvertising(this))
			{
				Utils.getEnableiAd();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Returns the same layout id passed to setContentView above.
		return R.layout.dettaglio_partite;
	}

	/**
	 * Rebuilds the whole screen from dettMatch. It fills the titles and both teams, decides
	 * whether the match is open, picks the entry or results row, and sets every button state. The
	 * work runs inside one try, so an exception part-way, for example a missing stadium string,
	 * leaves the rest of the screen as it was. With inBackground true, and before any interstitial
	 * has been shown, it also downloads the championship XML and sets up the interstitial.
	 */
	@Override
	protected void viewWillAppear(boolean inBackground)
	{
		try
		{
			// Statistics start disabled and are turned back on only once the home slot turns out
			// to hold a real team id.
			btnStatistiche.setEnabled(false);
			
			Settings sett = new Settings();
			sett.init(this);
			String sCoppa = "\uE131";

			// RECUPERO MATCHTYPE
			String matchTypeGF = Utils.getMatchTypeGF(dettMatch.getMatchId());
			String matchTypeAR = Utils.getMatchTypeAR(dettMatch.getMatchId());
			// Example: type "F" with leg "R" gives true; type "F" with leg "A" gives false; any
			// type other than "F" gives false.
			if (matchTypeGF.equals("F") && !matchTypeAR.equals("A"))
				faseFinale = true;
			else
				faseFinale = false;
			
			isViewYRCVisible = false; 

			// 999 marks a team with no goals recorded; both stay 999 when the team list is empty
			// or a slot has no team id, and later tests treat 999-999 as "no result yet".
			int Gol1 = 999;
			int Gol2 = 999;

			// DISATTIVO LE STATISTICHE SE IL GIOCO NON E' ATTIVO
			if (!StaticData.getXmlDati().isGiocoAbilitato())
			{
				btnStatistiche.setEnabled(false);
				btnStatistiche.setVisibility(View.GONE);
			}

			ArrayList<Team> ListaTeam = dettMatch.getTeamList();
			Team wrkTeam = null;

			String title = "";
			// The first character of the match id picks the round title; any other character is
			// shown as a group letter, so an id starting with "C" gives the group string followed
			// by " C".
			String prefixId = dettMatch.getMatchId().substring(0, 1);
			if (prefixId.equals("O"))
				title = getResources().getString(R.string.RoundOf16);
			else if (prefixId.equals("Q"))
				title = getResources().getString(R.string.Quarter);
			else if (prefixId.equals("S"))
				title = getResources().getString(R.string.Semifinal);
			else if(prefixId.equals("Z"))
				title = getResources().getString(R.string.Final);
			else
				title = getResources().getString(R.string.Group) + " " + prefixId;
			lbltitle.setText(title);
			lblDate.setText(Utils.formatMatchDate(dettMatch.getDate()));

			// visualizzo le note del match nella lingua corretta
			String locale = Locale.getDefault().getCountry();
			if (locale.equals("IT"))
				lblNote.setText(dettMatch.getNoteIt());
			else if (locale.equals("DE"))
				lblNote.setText(dettMatch.getNoteDe());
			else if (locale.equals("ES"))
				lblNote.setText(dettMatch.getNoteEs());
			else if (locale.equals("FR"))
				lblNote.setText(dettMatch.getNoteFr());
			else
				lblNote.setText(dettMatch.getNote());

			// PRELEVO LE INFO SULLA SQUADRA DI CASA
			if (!ListaTeam.isEmpty())
			{
				// Index 0 is treated as the home team and index 1, further down, as the visitors.
				wrkTeam = ListaTeam.get(0);
				if (wrkTeam != null)
				{
					if (!wrkTeam.getTeamId().equals(""))
					{
						Gol1 = wrkTeam.getGF();
						btnStatistiche.setEnabled(true);
					}
				}
			}

			String ImageName = "";

			// Placeholder name used when the slot has no team id or no matching string resource.
			int idRes = getResources().getIdentifier("TEAM", "string", getPackageName());
			String SquadraName;
			
			String matchTypeARforName = Utils.getMatchTypeAR(dettMatch.getMatchId());
			// Leg types "A" and "-" label the home placeholder with 1; any other type labels it
			// with 2, and the visitor block below uses the opposite number, so the pair reads 1/2
			// or 2/1.
			if (matchTypeARforName.equals("A") || matchTypeARforName.equals("-") ){
				SquadraName = getResources().getString(idRes) + " " + 1;
			}
			else
			{
				SquadraName = getResources().getString(idRes) + " " + 2;
			}
			idSquadra1 = "";

			if (wrkTeam != null)
			{
				if (!wrkTeam.getTeamId().equals(""))
				{
					// getIdentifier returns 0 when no string resource has the team id as its name,
					// in which case the placeholder name is kept and the generic flag is used.
					idRes = getResources().getIdentifier(wrkTeam.getTeamId(), "string", getPackageName());
					Gol1 = wrkTeam.getGF();
					if (idRes > 0)
					{
						SquadraName = getResources().getString(idRes);
						ImageName = "f_" + wrkTeam.getTeamId();
					}

					idSquadra1 = wrkTeam.getTeamId();

					// PRESENTAZIONE DELLO STADIO
					stadioString = wrkTeam.getTeamId() + "_stl";
					// getString with an identifier of 0 throws, so a team without an "_st"
					// resource ends this method at the catch and the rest of the screen is not
					// filled.
					lblStadio.setText(getResources().getString(getResources().getIdentifier(wrkTeam.getTeamId() + "_st", "string", getPackageName())));
					stadio.setOnClickListener(this);

				}
			}

			lblSquadraCasa.setText(SquadraName);

			// RECUPERO L'ID DELL'IMMAGINE
			if (ImageName.equals("") == false)
				idRes = getResources().getIdentifier(ImageName.toLowerCase(), "drawable", getPackageName());
			else
				idRes = getResources().getIdentifier("team", "drawable", getPackageName());
			// Flag drawables are looked up as "f_" plus the lower-cased team id, falling back to
			// the "team" drawable.
			txtCup1.setBackgroundResource(idRes);
			if(!idSquadra1.equals(""))
				txtCup1.setOnClickListener(this);

			boolean PartitaGiocata = false;
			// Only a first guess; each team block below overwrites PartitaGiocata, so the
			// visitor's goals decide its final value.
			if (wrkTeam != null)
			{
				if (wrkTeam.getGF() != 999)
					PartitaGiocata = true;
			}
			
			String sYC1 = "";
			String sYC2 = "";
			String sRC1 = "";
			String sRC2 = "";

			if (wrkTeam != null)
			{
				String str;
				str = wrkTeam.getGoalList();
				
				// Goal and card lists arrive with § separators and are shown one entry per line.
				str = str.replace("\u00A7",  "\n");
				lblgol1.setText(str);
				sYC1 = wrkTeam.getYCardList();
				sYC1 = sYC1.replace("\u00A7", "\n");
				lblYC1.setText(sYC1);
				sRC1 = wrkTeam.getRCardList();
				sRC1 = sRC1.replace("\u00A7", "\n");
				lblRC1.setText(sRC1);
				// A non-empty go-next value puts the sCoppa character on that team's flag.
				if (wrkTeam.getGoNext().equals("") == false)
					txtCup1.setText(sCoppa);
				else
					txtCup1.setText("");
				
				if (wrkTeam.getGF() == 999)
				{
					lblGolF1.setText("");
					PartitaGiocata = false;
				}
				else
				{
					lblGolF1.setText(Integer.toString(wrkTeam.getGF()));
					PartitaGiocata = true;
				}

			}
			
			// Fills the stadium from the home team's id when the label is still empty.
			if (lblStadio.getText().equals("") == true && !idSquadra1.equals(""))
			{
				String st = getResources().getString(getResources().getIdentifier(idSquadra1 + "_st", "string", getPackageName()));
				lblStadio.setText(st);
			}
			
			// PRELEVO LE INFO SULLA SQUADRA DI OSPITE
			if (!ListaTeam.isEmpty())
			{
				// Once the list is non-empty it must hold at least two teams; a list with one
				// entry throws here and ends the redraw at the catch.
				wrkTeam = ListaTeam.get(1);
				if (wrkTeam != null)
				{
					if (!wrkTeam.getTeamId().equals(""))
					{
						Gol2 = wrkTeam.getGF();
					}
				}
			}

			ImageName = "";
			idSquadra2 = "";
			String matchTypeARforName2 = Utils.getMatchTypeAR(dettMatch.getMatchId());
			// The opposite test to the home block, so the two placeholder numbers never match each
			// other.
			if (!matchTypeARforName2.equals("A") && !matchTypeARforName2.equals("-"))
			{
				idRes = getResources().getIdentifier("TEAM", "string", getPackageName());
				SquadraName = getResources().getString(idRes) + " " + 1;
			}
			else
			{
				idRes = getResources().getIdentifier("TEAM", "string", getPackageName());
				SquadraName = getResources().getString(idRes) + " " + 2;
			}

			if (wrkTeam != null)
			{
				if (!wrkTeam.getTeamId().equals(""))
				{
					idRes = getResources().getIdentifier(wrkTeam.getTeamId(), "string", getPackageName());
					idSquadra2 = wrkTeam.getTeamId();
					
					if (idRes > 0)
					{
						SquadraName = getResources().getString(idRes);
						ImageName = "f_" + wrkTeam.getTeamId();
					}
				}
			}
			lblSquadraOspite.setText(SquadraName);

			if (ImageName.equals("") == false)
				idRes = getResources().getIdentifier(ImageName.toLowerCase(), "drawable", getPackageName());
			else
				idRes = getResources().getIdentifier("team", "drawable", getPackageName());
			txtCup2.setBackgroundResource(idRes);
			if(!idSquadra2.equals(""))
				txtCup2.setOnClickListener(this);

			if (wrkTeam != null)
			{
				String str;
				str = wrkTeam.getGoalList();
				str = str.replace("\u00A7", "\n");
				lblgol2.setText(str);
				sYC2 = wrkTeam.getYCardList();
				sYC2 = sYC2.replace("\u00A7", "\n");
				lblYC2.setText(sYC2);
				sRC2 = wrkTeam.getRCardList();
				sRC2 = sRC2.replace("\u00A7", "\n");
				lblRC2.setText(sRC2);
				if (wrkTeam.getGoNext().equals("") == false)
					txtCup2.setText(sCoppa);
				else
					txtCup2.setText("");
				if (wrkTeam.getGF() == 999)
				{
					lblGolF2.setText("");
					PartitaGiocata = false;
				}
				else
				{
					lblGolF2.setText(Integer.toString(wrkTeam.getGF()));
					PartitaGiocata = true;
				}

			}

			// CONVERTO I SEPARATORI § IN INVIO
			String str = (String) lblNote.getText();
			lblNote.setText(str.replace("\u00A7", "\n"));
			
			// RECUPERO I RIFERIMENTI DEI MEDIA DEL MATCH
			urlMatch = dettMatch.getMedia();
			// A null or empty media reference hides and disables the media button; otherwise the
			// button gets this activity as its click listener.
			if ((urlMatch == null) || (urlMatch.equals("")))
			{
				media.setVisibility(View.GONE);
				media.setEnabled(false);
			}
			else
			{
				media.setVisibility(View.VISIBLE);
				media.setEnabled(true);
				media.setOnClickListener(this);
			}
			
			// The help overlay appears on the first visit only, since the flag is cleared straight
			// after it is shown.
			if (sett.getVisuHelp("ViewFifth"))
			{
				ViewInfo();
				
				sett.setVisuHelp("ViewFifth",false, this);
			}
			
			// PRESENTAZIONE DEI CONTROLLI PER L'INSERIMENTO DEL PRONOSTICO
			Predictions pred = StaticData.getPredictions(this);
			HashMap<String, Prediction> pl = pred.getPredictionList();
			Prediction Pronostico = null;
			if (pl != null)
				Pronostico = pl.get(dettMatch.getMatchId());

			if(StaticData.getXmlDati().isGiocoAbilitato())
			{
				// CALCOLO LA DIFFERENZA IN MINUTI TRA LA DATA ATTUALE E LA DATA DELLA PARTITA
				Date dateCurrent = new Date();
				Date dateMatch = dettMatch.getDate();
				// Minutes until kickoff, truncated toward zero: a kickoff 4 minutes 59 seconds
				// away gives 4, and the value is negative once the match has started.
				int diffMin = (int) ((dateMatch.getTime() - dateCurrent
						.getTime()) / (60 * 1000));
				
				// IL MATCH E' SVOLTO O STA PER INIZIARE: NON E' PIU' APERTO
				if ((lblGolF1.getText().equals("")==false &&  lblGolF2.getText().equals("")==false) || diffMin <= 5)
				{
					dettMatch.setMatchFlag(false);
					dettMatch.setMatchFlagOK(false);
				}
				else
				{
					// VERIFICO DAI MATCH-FLAGS SE IL MATCH E' APERTO
					_xmlFlags = new XMLFlags(dettMatch,this);
					
					if(_xmlFlags == null)
					{
						dettMatch.setMatchFlag(false);
						dettMatch.setMatchFlagOK(false);
					}
					else
					{
						// Otherwise the open state comes from the match flags, and flagOK true
						// records that the answer came from them.
						dettMatch.setMatchFlag(_xmlFlags.checkIfMatchIsOpen(dettMatch));
						dettMatch.setMatchFlagOK(true);
					}
				}
				
				boolean predLockedFinalReturn = false;
				// For the return leg of a final-phase pairing, predictions stay locked until the
				// other leg has a result; the other leg is found through getMatchIdAR and both of
				// its teams must still read 999.
				if (Utils.getMatchTypeGF(dettMatch.getMatchId()).equals("F") && Utils.getMatchTypeAR(dettMatch.getMatchId()).equals("R"))
				{
					Match m = StaticData.getXmlDati().getMatchById(dettMatch.getMatchIdAR());
					Team t1 = m.getTeamList().get(0);
					Team t2 = m.getTeamList().get(1);
					if (t1.getGF() == 999 && t2.getGF() == 999)
					{
						dettMatch.setMatchFlag(false);
						predLockedFinalReturn = true;
					}
				}

				_buttonEnabled = true;
				// An open match shows the entry row and dims the cards button to half alpha (127
				// of 255).
				if (dettMatch.isOpen() == true)
				{
					btnYR.setEnabled(false);
					btnYR.setAlpha(127);
					viewPredSub.setVisibility(View.VISIBLE);
					viewPredRes.setVisibility(View.GONE);
				}
				else
				{
					btnYR.setEnabled(true);
					btnYR.setAlpha(255);
					// For a closed match the cards button is only usable when at least one of the
					// four card lists has an entry.
					if(sYC1.equals("") && sYC2.equals("") && sRC1.equals("") && sRC2.equals("")){
						btnYR.setEnabled(false);
						btnYR.setAlpha(127);
					}
					else{
						btnYR.setEnabled(true);
						btnYR.setAlpha(255);
					}
					
					if (dettMatch.isFlagOK() == true)
					{
						// L'INFORMAZIONE SULLA APERTURA DEL MATCH E' STATA RECUPERATA
						if (Gol1 == 999 && Gol2 == 999)
						{
							// PROCESSO UN PRONOSTICO
							viewPredSub.setVisibility(View.VISIBLE);
							viewPredRes.setVisibility(View.GONE);
							_buttonEnabled = false;
						}
						else
						{
							// MOSTRO I RISULTATI DI UN PRONOSTICO
							viewPredSub.setVisibility(View.GONE);
							viewPredRes.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						// NON HO INFO SULL'APERTURA E CONTROLLO DALL'OROLOGIO
						Date dateCurrent2 = new Date();
						Date dateMatch2 = dettMatch.getDate();
						// Whole hours since kickoff: 1 hour 59 minutes gives 1 and keeps the
						// locked entry row, while 2 hours or more switches to the results row.
						int diff = (int) ((dateCurrent2.getTime() - dateMatch2
								.getTime()) / (3600 * 1000));
						if (diff >= 2)
						{
							// MOSTRO I RISULTATI DI UN PRONOSTICO
							viewPredRes.setVisibility(View.VISIBLE);
							viewPredSub.setVisibility(View.GONE);
						}
						else
						{
							// PROCESSO UN PRONOSTICO
							viewPredSub.setVisibility(View.VISIBLE);
							viewPredRes.setVisibility(View.GONE);
							_buttonEnabled = false;
						}
					}
				}
				 
				// Every entry control is first disabled and dimmed, then the blocks below turn on
				// only what the current state allows.
				if (viewPredSub.getVisibility() !=View.GONE)
				{
					btnPronMenoTeam1.setEnabled(false);
					btnPronMenoTeam1.setAlpha(127);
					btnPronPiuTeam1.setEnabled(false);
					btnPronPiuTeam1.setAlpha(127);

					btnPronMenoTeam2.setEnabled(false);
					btnPronMenoTeam2.setAlpha(127);
					btnPronPiuTeam2.setEnabled(false);
					btnPronPiuTeam2.setAlpha(127);
					

					btnPronWin1.setVisibility(View.GONE);
					btnPronWin1.setEnabled(false);
					btnPronWin1.setAlpha(127);

					btnPronWin2.setVisibility(View.GONE);
					btnPronWin2.setEnabled(false);
					btnPronWin2.setAlpha(127);
					
					viewPredSub.setEnabled(false);
					btnPronSubmit.setEnabled(false);
					
					btnPronSubmit.setVisibility(View.VISIBLE);

					lblTit.setText(getString(R.string.YouBet));
					lblPronGol1.setText("");
					lblPronGol2.setText("");
					_winner = "";

					lblPronGol1.setVisibility(View.VISIBLE);
					lblPronGol2.setVisibility(View.VISIBLE);
					lblSq1.setText(idSquadra1);
					lblSq2.setText(idSquadra2);

					// A stored prediction is shown as saved; without one, an open match starts at
					// 0-0 and a closed one shows "-" in both labels.
					if (Pronostico != null)
					{
						// VISUALIZZO IL PRONOSTICO
						lblPronGol1.setText("" + Pronostico.getHomeGoal());
						lblPronGol2.setText("" + Pronostico.getVisitorsGoal());
						_winner = Pronostico.getWinner();
						setChecks();
					}
					else
					{
						if (dettMatch.isOpen() == true)
						{
							// PRONOSTICO DI DEFAULT
							lblPronGol1.setText("0");
							lblPronGol2.setText("0");
							_winner = "";
							setChecks();
						}
						else
						{
							lblPronGol1.setText("-");
							lblPronGol2.setText("-");
						}
					}
					
					// Abilito la scelta o perche' non ho inserito un pronostico e il match e' ancora "vivo"
					// Oppure ho gia' inserito un pronostico con il vincitore
					if (faseFinale)
					{
						// With no prediction yet, the winner pick is offered only when the default
						// 0-0 already needs one, for example a level score in a final whose id
						// starts with "Z".
						if (dettMatch.isOpen() == true && Pronostico == null && isCheckWinnerEnabledWithGol1(0, 0))
						{
							// POSSO PRONOSTICARE W O L
							btnPronWin1.setVisibility(View.VISIBLE);
							btnPronWin1.setEnabled(true);
							btnPronWin2.setVisibility(View.VISIBLE);
							btnPronWin2.setEnabled(true);
						}
						else if ((Pronostico != null) && (Pronostico.getWinner().equals("") == false))
						{
							// IL PRONOSTICO HA IL VINCITORE IMPOSTATO
							btnPronWin1.setVisibility(View.VISIBLE);
							btnPronWin1.setEnabled(true);
							btnPronWin2.setVisibility(View.VISIBLE);
							btnPronWin2.setEnabled(true);
						}
					}
					if (faseFinale)
					{
						// Once the match is closed and has goals, only the winner button that was
						// picked stays visible.
						if (dettMatch.isOpen() == false && lblgol1.getText().equals("") == false)
						{
							if (Pronostico != null)
							{
								if (Pronostico.getWinner().equals("1"))
								{
									btnPronWin2.setVisibility(View.GONE);
									btnPronWin2.setEnabled(false);
								}
								if (Pronostico.getWinner().equals("2"))
								{
									btnPronWin1.setVisibility(View.GONE);
									btnPronWin1.setEnabled(false);
								}	
							}
						}
					}
											
					// Minus buttons start enabled only above zero, so the default 0-0 keeps both
					// dimmed; the plus buttons and submit are always enabled in this branch.
					if (_buttonEnabled == true)
					{
						// IL MATCH E' APERTO
						if (Pronostico != null && Pronostico.getHomeGoal() > 0)
						{
							btnPronMenoTeam1.setEnabled(true);
							btnPronMenoTeam1.setAlpha(255);
						}
						else
						{
							btnPronMenoTeam1.setEnabled(false);
							btnPronMenoTeam1.setAlpha(127);
						}
						btnPronMenoTeam1.setVisibility(View.VISIBLE);
						
						btnPronPiuTeam1.setAlpha(255);
						btnPronPiuTeam1.setEnabled(true);
						btnPronPiuTeam1.setVisibility(View.VISIBLE);

						if (Pronostico != null && Pronostico.getVisitorsGoal() > 0)
						{
							btnPronMenoTeam2.setEnabled(true);
							btnPronMenoTeam2.setAlpha(255);
						}
						else
						{
							btnPronMenoTeam2.setEnabled(false);
							btnPronMenoTeam2.setAlpha(127);
						}
						btnPronMenoTeam2.setVisibility(View.VISIBLE);

						btnPronPiuTeam2.setAlpha(255);
						btnPronPiuTeam2.setEnabled(true);
						btnPronPiuTeam2.setVisibility(View.VISIBLE);

						btnPronSubmit.setEnabled(true);
						btnPronSubmit.setVisibility(View.VISIBLE);
					}
					else
					{
						// IL MATCH E' CHIUSO

						if (predLockedFinalReturn)
						{
							// Closed-row title: the locked-return-leg message takes precedence,
							// then "no prediction" or the user's saved pick.
							lblTit.setText(getString(R.string.PredLockedFinalReturn));
						}
						else
						{
							if (Pronostico == null)
							{
								lblTit.setText(getString(R.string.n_p_));
							}
							else
							{
								lblTit.setText(getString(R.string.YourBet));
							}
						}
					}
				}

				// PRESENTAZIONE DEI CONTROLLI IN LETTURA
				if (viewPredRes.getVisibility()!=View.GONE)
				{
					// SETTO I COLORI LETTI DALLE RISORSE
					int imgOK = R.drawable.green;
					int imgKO = R.drawable.red;
					
					// The final-phase background has the extra winner line, which is why the
					// fourth column is only made visible in that phase.
					if (faseFinale)
						viewPredRes.setBackgroundResource(R.drawable.table_w);
					else
						viewPredRes.setBackgroundResource(R.drawable.table);

					viewPredRes.setVisibility(View.VISIBLE);

					lblPred.setText(getString(R.string.n_p_));
					lblTabT1.setText(getString(R.string.X12));
					lblTabT2.setText(getString(R.string.PredGolH) +" "+ idSquadra1);
					lblTabT3.setText(getString(R.string.PredGolV) +" "+ idSquadra2);
					if(faseFinale){
						lblTabT4.setText(getString(R.string.PredWinner));
						lblTabT4.setVisibility(View.VISIBLE);
					}
					else{
						lblTabT4.setText("");
						lblTabT4.setVisibility(View.INVISIBLE);
					}
					lblTabT5.setText(R.string.PredTot);
					
					lblTabP1.setText("0");
					lblTabP2.setText("0");
					lblTabP3.setText("0");
					if(faseFinale){
						lblTabP4.setText("0");
						lblTabP4.setVisibility(View.VISIBLE);
					}
					else{
						lblTabP4.setText("");
						lblTabP4.setVisibility(View.GONE);
					}
					lblTabP5.setText("0");
					imgTabI1.setImageResource(imgKO);
					imgTabI2.setImageResource(imgKO);
					imgTabI3.setImageResource(imgKO);
					if(faseFinale){
						imgTabI4.setImageResource(imgKO);
						imgTabI4.setVisibility(View.VISIBLE);
					}
					else
						imgTabI4.setVisibility(View.GONE);
					
					if (dettMatch.isOpen() == false)
					{
						// IL MATCH E' STATO GIOCATO, POSSO MOSTRARE IL RISULTATO REALE
						if (PartitaGiocata && Pronostico!=null)
						{
							// Posso valutare il pronostico
							String Esito = UtilsStaticData.getEsitoPredictionForMatch(dettMatch, this);
							// The outcome string must be at least three characters: the first is
							// 'S' when the 1X2 sign was right, the second carries the winner
							// result and the third the goal result.
							String e = Esito.substring(0, 1);
							String w = Esito.substring(1, 2);
							String b = Esito.substring(2, 3);
							String s1 = "";
							String s2 = "";
							
							// Marks the picked winner with the sCoppa character; for example
							// winner "2" puts it in front of the visitor id, so the line reads
							// home id, score, then the marked visitor id.
							if (Pronostico.getWinner().equals(""))
							{
								s1 = idSquadra1;
								s2 = idSquadra2;
							}
							if (Pronostico.getWinner().equals("1"))
							{
								s1 = idSquadra1 + sCoppa;
								s2 = idSquadra2;
							}
							if (Pronostico.getWinner().equals("2"))
							{
								s1 = idSquadra1;
								s2 = sCoppa + idSquadra2;
							}


							lblPred.setText(s1+" "+Pronostico.getHomeGoal() + "-" + Pronostico.getVisitorsGoal()+" "+s2);
							
							if (e.equals("S"))
							{
								lblTabP1.setText("" + Utils.getPuntPredS());
								imgTabI1.setImageResource(imgOK);
							}
							else
							{
								lblTabP1.setText("0");
								imgTabI1.setImageResource(imgKO);
							}

							// 'H' means the home goals were right, 'V' the visitor goals, and '*'
							// both, so '*' lights both goal cells.
							if (b.equals("H") || b.equals("*"))							
							{
								lblTabP2.setText("" + Utils.getPuntPredGolHV());
								imgTabI2.setImageResource(imgOK);
							}
							else
							{
								lblTabP2.setText("0");
								imgTabI2.setImageResource(imgKO);
							}

							if (b.equals("V") || b.equals("*"))
							{
								lblTabP3.setText("" + Utils.getPuntPredGolHV());
								imgTabI3.setImageResource(imgOK);
							}
							else
							{
								lblTabP3.setText("0");
								imgTabI3.setImageResource(imgKO);
							}
							
							if(faseFinale){
								lblTabP4.setVisibility(View.VISIBLE);
								imgTabI4.setVisibility(View.VISIBLE);
								// 'W' awards the winner points, '-' hides the winner image because
								// no winner applied, and any other value scores it as wrong.
								if (w.equals("W") )							
								{
									// SETTO IMPOSTAZIONI OK PERCHE' HO AZZECCATO X-W
									lblTabP4.setText("" + Utils.getPuntPredW());
									imgTabI4.setImageResource(imgOK);
								}
								else if (!w.equals("-"))
								{
									// SETTO IMPOSTAZIONI KO PERCHE' HO SBAGLIATO X-W
									lblTabP4.setText("0");
									imgTabI4.setImageResource(imgKO);
								}
								else
								{
									// SETTO INVISIBILITA'
									imgTabI4.setVisibility(View.GONE);
								}
							}
							else
							{
								lblTabP4.setVisibility(View.GONE);
								imgTabI4.setVisibility(View.GONE);
							}
							
							// The total comes from the shared scoring helper, not from adding up
							// the cells above.
							lblTabP5.setText(""+UtilsStaticData.getPointsPredictionForMatch(dettMatch, this));

						}
					}
					
				}
			}

			// PRESENTAZIONE DEL MESSAGGIO D'AIUTO PER L'UTENTE
			if (sett.getVisuHelp("ViewFifth"))
			{
				ViewInfo();
				sett.setVisuHelp("ViewFifth",false, this);
			}
			
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		
		// Runs outside the try above, so a failed redraw still lets the download and interstitial
		// go ahead.
		if (inBackground == true && Utils.isInterstitialInvocato() == false)
		{
			try {
				Utils.downloadXmlChampionship(this);
				Utils.setIntertitial(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The banner is loaded only when getEnableiAd reports false.
	 */
	@Override
	protected void viewDidAppear()
	{
		if (Utils.getEnableiAd()==false)
		{		
			adView = (AdView)this.findViewById(R.id.AdView);
		    adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}

	@Override
	public void onPostExecute() {}

	@Override
	public void onMemoryError(int passaggio) {
		// On a memory error the activity closes itself.
		this.finishActivity();
	}
	
	@Override
	public void onTimeOutExecute() {}

	@Override
	protected void viewWillDisappear() {}

	@Override
	protected void viewDidDisappear() {}

	@Override
	protected boolean viewBackPressed()
	{
		// Back closes the activity unless the help overlay is showing; it returns false in both
		// cases.
		if (isInfo() == false)
		{
			this.finishActivity();
		}
		return false;
	}

	@Override
	protected void adViewDidLoad() {}

	@Override
	protected void viewDidUnload()
	{
		// adView is only set when a banner was loaded, hence the null test.
		if(adView != null)
			adView.destroy();
	}

	/**
	 * Binds every control once and registers this activity as the click listener for the fixed
	 * buttons. The media button, the stadium image and the two flags get their listeners later in
	 * viewWillAppear, only when they have something to open.
	 */
	private void inizializzaVariabiliVideo()
	{
		lblSquadraCasa = (TextView) findViewById(R.id.lblSquadra1);
		lblSquadraOspite = (TextView) findViewById(R.id.lblSquadra2);
		lblDate = (TextView) findViewById(R.id.lblData);
		lblStadio = (TextView) findViewById(R.id.lblStadio);
		lblYC1 = (TextView) findViewById(R.id.txtYC1);
		lblYC2 = (TextView) findViewById(R.id.txtYC2);
		lblRC1 = (TextView) findViewById(R.id.txtRC1);
		lblRC2 = (TextView) findViewById(R.id.txtRC2);
		lblNote = (TextView) findViewById(R.id.lblNote);
		lblgol1 = (TextView) findViewById(R.id.txtGol1);
		lblgol2 = (TextView) findViewById(R.id.txtGol2);
		lbltitle = (TextView) findViewById(R.id.titolo);

		ContenitoreInfo = (RelativeLayout) findViewById(R.id.ContenitoreInfo);

		viewPredSub = (TableRow) findViewById(R.id.viewPredSub);
		viewPredRes = (TableRow) findViewById(R.id.viewPredRes);
		btnPronMenoTeam1 = (ImageView) findViewById(R.id.btnPronMenoTeam1);
		btnPronPiuTeam1 = (ImageView) findViewById(R.id.btnPronPiuTeam1);
		btnPronMenoTeam2 = (ImageView) findViewById(R.id.btnPronMenoTeam2);
		btnPronPiuTeam2 = (ImageView) findViewById(R.id.btnPronPiuTeam2);

		btnPronWin1 = (ImageView) findViewById(R.id.btnPronWin1);
		btnPronWin2 = (ImageView) findViewById(R.id.btnPronWin2);

		lblPronGol1 = (TextView) findViewById(R.id.lblPronGol1);
		lblPronGol2 = (TextView) findViewById(R.id.lblPronGol2);
		lblSq1 = (TextView) findViewById(R.id.lblSq1);
		lblSq2 = (TextView) findViewById(R.id.lblSq2);

		btnPronSubmit = (ImageView) findViewById(R.id.btnPronSubmit);

		lblTit = (TextView) findViewById(R.id.lblTit);

		lblPred = (TextView) findViewById(R.id.lblPred);
		lblTabT1 = (TextView) findViewById(R.id.lblTabT1);
		lblTabT2 = (TextView) findViewById(R.id.lblTabT2);
		lblTabT3 = (TextView) findViewById(R.id.lblTabT3);
		lblTabT4 = (TextView) findViewById(R.id.lblTabT4);
		lblTabT5 = (TextView) findViewById(R.id.lblTabT5);

		imgTabI1 = (ImageView) findViewById(R.id.imgTabI1);
		imgTabI2 = (ImageView) findViewById(R.id.imgTabI2);
		imgTabI3 = (ImageView) findViewById(R.id.imgTabI3);
		imgTabI4 = (ImageView) findViewById(R.id.imgTabI4);

		lblTabP1 = (TextView) findViewById(R.id.lblTabP1);
		lblTabP2 = (TextView) findViewById(R.id.lblTabP2);
		lblTabP3 = (TextView) findViewById(R.id.lblTabP3);
		lblTabP4 = (TextView) findViewById(R.id.lblTabP4);
		lblTabP5 = (TextView) findViewById(R.id.lblTabP5);

		lblGolF1 = (TextView) findViewById(R.id.lblGolF1);
		lblGolF2 = (TextView) findViewById(R.id.lblGolF2);

		txtCup1 = (TextView) findViewById(R.id.txtCup1);
		txtCup2 = (TextView) findViewById(R.id.txtCup2);

		stadio = (ImageView) findViewById(R.id.Layout_Stadio);

		// CONTROLLI DEI BUTTON

		btnStatistiche = (ImageView) findViewById(R.id.btnStats);

		btnYR = (ImageView) findViewById(R.id.btnYR);

		btnInfoRet = (ImageView) findViewById(R.id.btnInfoRet);

		findViewById(R.id.btnChiudi).setOnClickListener(this);
		findViewById(R.id.btnStats).setOnClickListener(this);
		media = (ImageView) findViewById(R.id.btnMedia);
		findViewById(R.id.btnAR).setOnClickListener(this);

		findViewById(R.id.btnPronPiuTeam1).setOnClickListener(this);
		findViewById(R.id.btnPronMenoTeam1).setOnClickListener(this);
		findViewById(R.id.btnPronMenoTeam2).setOnClickListener(this);
		findViewById(R.id.btnPronPiuTeam2).setOnClickListener(this);
		btnPronWin1.setOnClickListener(this);
		btnPronWin2.setOnClickListener(this);
		btnYR.setOnClickListener(this);
		YC.setOnClickListener(this);     
		findViewById(R.id.btnInfoRet).setOnClickListener(this);
		ContenitoreInfo.setOnClickListener(this);
	}

	/**
	 * Draws the winner check images only in the final phase: "" turns both off, and "1" or "2"
	 * turns on that side and off the other. Any other value leaves both images as they were.
	 */
	private void setChecks()
	{
		if (faseFinale)
		{
			int imgOff = R.drawable.chk_off;
			int imgOn = R.drawable.chk_on;

			if (_winner.equals(""))
			{
				btnPronWin1.setImageResource(imgOff);
				btnPronWin2.setImageResource(imgOff);
			}
			if (_winner.equals("1"))
			{
				btnPronWin1.setImageResource(imgOn);
				btnPronWin2.setImageResource(imgOff);
			}
			if (_winner.equals("2"))
			{
				btnPronWin1.setImageResource(imgOff);
				btnPronWin2.setImageResource(imgOn);
			}			
		}
	}

	/**
	 * Reports a prediction change as a compact query string. Each score is coded as two
	 * characters, with any goal count above 5 written as "O", together with its 1/X/2 sign: new
	 * 6-2 gives "O2" with sign "1", and 1-1 gives "11" with "X". A first prediction is sent as "I"
	 * with the new result; a change is sent as "U" followed by the new and then the old result.
	 */
	private void SubmitStatistiche(boolean PredictionExist, int GolHP,
			int GolVP, int GolHN, int GolVN)
	{
		String RisultatoP;
		String RisultatoN;
		String SegnoP;
		String SegnoN;
		String IdMatch = dettMatch.getMatchId();

		if (PredictionExist)
		{
			String sGolHP;
			String sGolVP;
			if (GolHP <= 5)
				sGolHP = "" + GolHP;
			else
				sGolHP = "O";
			if (GolVP <= 5)
				sGolVP = "" + GolVP;
			else
				sGolVP = "O";

			RisultatoP = sGolHP + sGolVP;
			if (GolHP > GolVP)
				SegnoP = "1";
			else if (GolHP < GolVP)
				SegnoP = "2";
			else
				SegnoP = "X";
		}
		else
		{
			RisultatoP = "";
			SegnoP = "";
		}
		String sGolHN;
		String sGolVN;
		if (GolHN <= 5)
			sGolHN = "" + GolHN;
		else
			sGolHN = "O";
		if (GolVN <= 5)
			sGolVN = "" + GolVN;
		else
			sGolVN = "O";
		RisultatoN = sGolHN + sGolVN;

		if (GolHN > GolVN)
			SegnoN = "1";
		else if (GolHN < GolVN)
			SegnoN = "2";
		else
			SegnoN = "X";

		// With no earlier prediction RisultatoP is "", which never equals a two-character result,
		// so a first prediction is always reported; a change from 7-1 to 6-1 codes as "O1" both
		// times and sends nothing.
		if (RisultatoN.equals(RisultatoP) == false)
		{
			// PREPARATORI PER LA COSTRUZIONE DELLA QUERY
			String bundle = Utils.class.getPackage().getName();
			// Drops the 11-character "it.ixtelix." prefix, so only the rest of the package name
			// goes into the query.
			if (bundle.startsWith("it.ixtelix."))
				bundle = bundle.substring(11);
			String sQRY;

			if (PredictionExist == false)
			{
				sQRY = bundle + "-" + IdMatch + "-I-" + SegnoN + "-" + RisultatoN;
			}
			else
			{
				sQRY = bundle + "-" + IdMatch + "-U-" + SegnoN + "-" + RisultatoN + "-" + SegnoP + "-" + RisultatoP;
			}

			// The query is encoded with CodeString before it is placed in the QRY parameter of the
			// statistics URL.
			CodeString c = new CodeString(sQRY);
			String sQRY_K = c.Encode();
			final String sURL = Utils.getUrlSubmitStat() + "?QRY=" + sQRY_K;
			
			// The request runs on its own thread, so a slow network does not hold the screen.
			new Thread(new Runnable()
			{
				public void run()
				{
					DefaultHttpClient client = new DefaultHttpClient();
					try
					{
						HttpGet request = new HttpGet(sURL);
						client.execute(request);

					}
					catch (ClientProtocolException e)
					{
						Log.d("HTTPCLIENT", e.getLocalizedMessage());
					}
					catch (IOException e)
					{
						Log.d("HTTPCLIENT", e.getLocalizedMessage());
					}
					// The connection manager is shut down after success or after either logged
					// exception.
					client.getConnectionManager().shutdown();
				}
			}).start();
		}
	}

	/**
	 * Redraws the screen only when the flag passed in is true; a false value changes nothing.
	 */
	public void ResultsViewControllerDismissed(boolean p_viewStatAuto) throws Exception
	{
		if(p_viewStatAuto)
		{
			this.viewStatAuto = p_viewStatAuto;
			viewWillAppear(false);
		}
	}

	/**
	 * Decides whether a predicted score needs a winner pick. In a final whose id starts with "Z",
	 * any level score does. Otherwise it looks up the other leg and returns true only when that
	 * leg has been played and the predicted score equals its home and visitor goals in the same
	 * order. For example, the other leg ended 2-1 and the pick is 2-1.
	 */
	private boolean isCheckWinnerEnabledWithGol1(int gol1, int gol2)
	{
		if (dettMatch.getMatchId().startsWith("Z"))
		{
			// SE E' STATA INSERITA UNA PARITA' LA F-W E F-L DIVENTA ATTIVA
			if (gol1 == gol2)
				return true;
			else
				return false;
		}
		
		int m1_gol1 = 999;
		int m1_gol2 = 999;
		// When the other leg is missing, both goals stay 999 and the method returns false.
		Match wrkMatch = StaticData.getXmlDati().getMatchById(dettMatch.getMatchIdAR());
		if(wrkMatch != null)
		{
			Team wrkTeam = wrkMatch.getTeamList().get(0);
			m1_gol1 = wrkTeam.getGF();
			Team wrkTeam1 = wrkMatch.getTeamList().get(1);
			m1_gol2 = wrkTeam1.getGF();
		}

		// SE IL MATCH DI ANDATA NON E' STATO GIOCATO LA X-W E X-L NON E' ATTIVA;
		// LO DIVENTA SE IL PRONOSTICO RIPETE IL RISULTATO DELL'ANDATA
		if (m1_gol1 == 999 || m1_gol2 == 999)
				return false;
		else if (m1_gol1 == gol1 && m1_gol2 == gol2)
			return true;
		else
			return false;
	}

	/**
	 * Shows the help overlay; its resource name depends on the game being enabled and on which
	 * prediction row is visible, so it must run after viewWillAppear has set that visibility.
	 */
	public void ViewInfo()
	{
		_bgHelp = "";
		if (StaticData.getXmlDati().isGiocoAbilitato())
		{
			if (viewPredSub.getVisibility() != View.GONE)
				_bgHelp = "_o";
			else
				_bgHelp = "_c";
		}

		Utils.viewInfo(false, this, ContenitoreInfo, null, null, getPackageName(), "infodettaglio"+_bgHelp);		
	}

	/**
	 * True while the help overlay is on screen; most click handlers and back are ignored in that
	 * state.
	 */
	private boolean isInfo()
	{
		if (ContenitoreInfo.getVisibility() == View.VISIBLE)
			return true;
		else
			return false;

	}

	/**
	 * Checks the flags again at the moment of submitting. A match that has closed meanwhile only
	 * gets a redraw, which switches it to the locked state. For an open match it parses the two
	 * goal labels, demands a winner when the score needs one, stores the prediction and reports
	 * the change.
	 */
	public void submitPronostico() throws Exception
	{
		_xmlFlags = new XMLFlags(dettMatch,this);
		if (_xmlFlags.checkIfMatchIsOpen(dettMatch) == false)
		{
			viewWillAppear(false);
		}
		else
		{
			// The labels only hold digits while the match is open; the "-" shown for a closed
			// match would throw here and be caught by the submit listener.
			int nGol1 = Integer.parseInt(lblPronGol1.getText().toString());
			int nGol2 = Integer.parseInt(lblPronGol2.getText().toString());
			
			boolean insPrediction = true;
			// Example: a final with a 1-1 pick and no winner chosen shows the error dialog and
			// stores nothing.
			if (faseFinale && isCheckWinnerEnabledWithGol1(nGol1, nGol2))
			{
				if (_winner.equals(""))
				{
					// PROVO A SUBMITTARE UN PRONOSTICO CON WINNER NON SETTATO
					AlertDialog.Builder adb = new AlertDialog.Builder(this);
					adb.setTitle(R.string.PredErrorTitle);
					adb.setMessage(R.string.PredErrorMess);
					adb.setPositiveButton("Ok", null);
					adb.show();
					insPrediction = false;
				}
			}
			if (insPrediction)
			{
				Predictions pred = StaticData.getPredictions(this);
				HashMap<String,Prediction> pl = pred.getPredictionList();
				Prediction pronostico = null;
				if(pl != null)
					pronostico = pl.get(dettMatch.getMatchId());
				
				int _GolHomeP;
				int _GolVisP;
				boolean _EsistePronostico;
				if (pronostico != null)
				{
					_GolHomeP = pronostico.getHomeGoal();
					_GolVisP = pronostico.getVisitorsGoal();
					_EsistePronostico = true;
				}
				else
				{
					_GolHomeP = 0;
					_GolVisP = 0;
					_EsistePronostico = false;
				}
				
				// The previous prediction is read before this call replaces it, so the statistics
				// below compare the old result with the new one.
				pred.addPredictionForMatch(dettMatch, nGol1, nGol2, _winner,false,this);
				SubmitStatistiche(_EsistePronostico, _GolHomeP, _GolVisP, nGol1, nGol2);
				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setTitle(Utils.getBundleDisplayName());
				adb.setMessage(R.string.PredOKMess);
				adb.setPositiveButton("Ok", null);
				adb.show();
				
			}
			
		}	
	}


	public void ReturnInfo()
	{
		if (_bgHelp.equals("O") && _btnPronWinAlphaSave.floatValue() == 0.0)
		{
			btnPronWin1.setEnabled(false);
			btnPronWin1.setAlpha(0);
			btnPronWin2.setEnabled(false);
			btnPronWin2.setAlpha(0);
		}
		if (_bgHelp.equals("C"))
		{
		}
	}

	/**
	 * Alternates between showYRC and closeYRC, keeping isViewYRCVisible in step.
	 */
	public void exYRC()
	{
		if (!isViewYRCVisible)
		{
			showYRC();
			this.isViewYRCVisible = true;
		}
		else
		{
			closeYRC();
			this.isViewYRCVisible = false;
		}
	}

	public void showYRC()
	{
	}

	public void closeYRC()
	{
	}

	public void ViewStatistics()
	{
	}

	/**
	 * Moves the screen to the other leg of the pairing, updating both dettMatch and matchId before
	 * the redraw so the stats button opens the new leg.
	 */
	public void SwitchAR() throws Exception
	{
		dettMatch = StaticData.getXmlDati().getMatchById(dettMatch.getMatchIdAR());
		matchId = dettMatch.getMatchId();
		viewWillAppear(false);
	}

	/**
	 * Handles every registered view except submit. While the help overlay is visible, close,
	 * stats, leg switch and cards are ignored; the help button and a tap on the overlay always
	 * work. The stadium and flag taps open WebActivity with a title and a URL taken from string
	 * resources.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnChiudi:
				if (isInfo() == false)
				{
					this.finishActivity();
				}
				break;
				
			case R.id.btnStats:
				if (isInfo() == false)
				{
					ViewStatistics();
					Intent intent = new Intent(this, StatisticheActivity.class);
					String pkg = getPackageName();
					intent.putExtra(pkg + "matchId", matchId);
					this.startXCActivity(intent, false, -1);
				}
				break;
			case R.id.btnAR:
				if (isInfo() == false)
				{
					try
					{
						SwitchAR();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				break;
			case R.id.btnYR:
				if (isInfo() == false)
				{
					YC.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.ContenitoreYR:
				if (isInfo() == false)
				{
					YC.setVisibility(View.GONE);
				}
				break;
			case R.id.btnInfoRet:
				ViewInfo();
				break;
			case R.id.ContenitoreInfo:
				ContenitoreInfo.setVisibility(View.GONE);
				break;
			case R.id.Layout_Stadio:
				// ACCEDO ALLA PAGINA WEB RELATIVA ALLO STADIO DOVE SI SVOLGE IL MATCH
				Intent intent = new Intent(this, WebActivity.class);
				String pkg = getPackageName();
				// The title key is stadioString without its last character: "abc_stl" gives
				// "abc_st" for the title, while "abc_stl" itself holds the URL.
				intent.putExtra(pkg + "title", getResources().getString(getResources().getIdentifier(stadioString.substring(0, stadioString.length() - 1), "string", getPackageName())));
				intent.putExtra(pkg + "url", getResources().getString(getResources().getIdentifier(stadioString, "string", getPackageName())));
				this.startXCActivity(intent, false, -1);
				break;
			case R.id.txtCup1:
				// ACCEDO ALLA PAGINA WEB RELATIVA ALLA TEAM DI INTERESSE
				Log.e("MATCHDETAIL","idSquadra1="+idSquadra1);
				Intent intent1 = new Intent(this, WebActivity.class);
				String pkg1 = getPackageName();
				// The title is the team's name resource and the URL the resource named team id
				// plus "_t"; a missing resource throws here.
				intent1.putExtra(pkg1 + "title", getResources().getString(getResources().getIdentifier(idSquadra1, "string", getPackageName())));
				intent1.putExtra(pkg1 + "url", getResources().getString(getResources().getIdentifier(idSquadra1 + "_t", "string", getPackageName())));
				this.startXCActivity(intent1, false, -1);
				break;
			case R.id.txtCup2:
				// ACCEDO ALLA PAGINA WEB RELATIVA ALLA TEAM DI INTERESSE
				Intent intent2 = new Intent(this, WebActivity.class);
				String pkg2 = getPackageName();
				intent2.putExtra(pkg2 + "title", getResources().getString(getResources().getIdentifier(idSquadra2, "string", getPackageName())));
				intent2.putExtra(pkg2 + "url", getResources().getString(getResources().getIdentifier(idSquadra2 + "_t", "string", getPackageName())));
				this.startXCActivity(intent2, false, -1);
				break;
			case R.id.btnPronMenoTeam1:
			case R.id.btnPronPiuTeam1:
			case R.id.btnPronMenoTeam2:
			case R.id.btnPronPiuTeam2:
			case R.id.btnPronWin1:
			case R.id.btnPronWin2:
				// All six picker buttons share upDown, which branches on the view id.
				upDown(v.getId());
				break;
			case R.id.btnMedia:
				submitMedia();
				break;
			default:
				break;
		}
	}

	@Override
	public void onSignInSucceeded() {}

	@Override
	public void onSignInFailed() {}

	void submitMedia()
	{
		if (!urlMatch.equals("") || urlMatch != null)
		{
			// Opens the highlights for the stored media reference through Utils.alertMedia.
			Utils.alertMedia(this,urlMatch,"Highlights");
		}
	}

	/**
	 * Reads the current pick from the two labels, treating anything that is not a number, such as
	 * "-", as 0. It then applies one button press. The minus buttons disable themselves on
	 * reaching 0 and the plus buttons on reaching 20, so a label moves within 0..20: pressing plus
	 * at 19 shows 20 and dims plus. The winner buttons only change _winner while the match is
	 * open.
	 */
	void upDown(int wrkButtonTag)
	{
		String nGolSA = lblPronGol1.getText().toString();
		String nGolSB = lblPronGol2.getText().toString();
		int nGolA = 0;
		try
		{
			nGolA = Integer.valueOf(nGolSA);
		}
		catch (Exception e)
		{
		}
		int nGolB = 0;
		try
		{
			nGolB = Integer.valueOf(nGolSB);
		}
		catch (Exception e)
		{
		}

		if (wrkButtonTag == R.id.btnPronMenoTeam1)
		{
			btnPronPiuTeam1.setEnabled(true);
			btnPronPiuTeam1.setAlpha(255);
				
			nGolA = nGolA - 1;
			lblPronGol1.setText("" + nGolA);
			if (nGolA == 0)
			{
				btnPronMenoTeam1.setEnabled(false);
				btnPronMenoTeam1.setAlpha(127);
			}
		}
		else if (wrkButtonTag == R.id.btnPronPiuTeam1)
		{
			btnPronMenoTeam1.setEnabled(true);
			btnPronMenoTeam1.setAlpha(255);
			
			nGolA = nGolA + 1;
			lblPronGol1.setText("" + nGolA);
			if (nGolA == 20)
			{
				btnPronPiuTeam1.setEnabled(false);
				btnPronPiuTeam1.setAlpha(127);
			}
		}
		else if (wrkButtonTag == R.id.btnPronMenoTeam2)
		{
			btnPronPiuTeam2.setEnabled(true);
			btnPronPiuTeam2.setAlpha(255);
				
			nGolB = nGolB - 1;
			lblPronGol2.setText("" + nGolB);
			if (nGolB == 0)
			{
				btnPronMenoTeam2.setEnabled(false);
				btnPronMenoTeam2.setAlpha(127);
			}
		}
		else if (wrkButtonTag == R.id.btnPronPiuTeam2)
		{
			btnPronMenoTeam2.setEnabled(true);
			btnPronMenoTeam2.setAlpha(255);
			
			nGolB = nGolB + 1;
			lblPronGol2.setText("" + nGolB);
			if (nGolB == 20)
			{
				btnPronPiuTeam2.setEnabled(false);
				btnPronPiuTeam2.setAlpha(127);
			}
		}
		else if (wrkButtonTag == R.id.btnPronWin1)
		{
			// IMPOSTO IL VINCITORE SOLO A MATCH APERTO
			if (dettMatch.isOpen())
				_winner = "1";
			setChecks();
		}
		else if (wrkButtonTag == R.id.btnPronWin2)
		{
			// IMPOSTO IL VINCITORE SOLO A MATCH APERTO
			if (dettMatch.isOpen())
				_winner = "2";
			setChecks();
		}
		// A score that leaves the tie level needs the winner pick that submit asks for
		if (faseFinale && isCheckWinnerEnabledWithGol1(nGolA, nGolB))
		{
			btnPronWin1.setVisibility(View.VISIBLE);
			btnPronWin1.setEnabled(true);
			btnPronWin2.setVisibility(View.VISIBLE);
			btnPronWin2.setEnabled(true);
		}
	}
}
