/*
 * Loads championship data from a local XML file, checks it against a hash embedded in the same
 * file, and only then parses it into groups, matches, knockout rounds, settings and a news
 * message. The constructor calls aggiorna, which can be called again to reload. On a hash match,
 * aggiorna replaces every map before walking the DOM. The analizza methods fill those shared maps,
 * and the getters read them back, sorting keys so matches come out in time order.
 */
package it.ixtelix.UCL2014.parser;

import android.content.Context;

import it.ixtelix.UCL2014.CryptoHashing;
import it.ixtelix.UCL2014.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

public class XMLChampionship extends DefaultHandler {
	
	// liste
	private HashMap<String,Group> _groups;
	/**
	 * Group ids in document order, while _groups gives lookup by id.
	 */
	private ArrayList<String> _groupList;	
	private HashMap<String,Match> _finals;
	private HashMap<String,String> _newsMessage;
	/**
	 * Every group and final match, keyed by a 14-digit yyyyMMddHHmmss timestamp followed by the
	 * match id, so sorting the keys as strings orders matches by time and then by id.
	 */
	private HashMap<String,Match> _matchList;


	/**
	 * Subsets of the finals, chosen by the first letter of the match id (O, Q, S, Z in field
	 * order) and using the same timestamp keys.
	 */
	private HashMap<String,Match> _roundOf16List;
	private HashMap<String,Match> _roundOf08List;
	private HashMap<String,Match> _roundOf04List;
	private HashMap<String,Match> _roundOf02List;
	/**
	 * Stays false unless the settings element says otherwise; aggiorna does not reset it, so a
	 * reload without that element keeps the last value.
	 */
	boolean giocoAbilitato;

	public ArrayList<String> getGroupList() {
		return _groupList;
	}
	
	public Group getGroupById(String gId) {
		return _groups.get(gId);
	}

	public Match getFinalMatchById(String mId) {
		return _finals.get(mId);
	}
	
	

	
	/**
	 * Ids starting with T, O, Q, S or Z are read from the finals map by exact key. Any other id's
	 * first character is used as its group id, and that group's matches are scanned for an id
	 * equal ignoring case: "B3" is looked for in group "B". Returns null when nothing matches.
	 */
	public Match getMatchById(String mId) {
		Match m=null;
		String c1=mId.substring(0, 1);
		if (mId.startsWith("T") || mId.startsWith("O") || mId.startsWith("Q")  || mId.startsWith("S")  || mId.startsWith("Z")) {
			m=getFinalMatchById(mId);
			return m;
		}
		else {
			ArrayList<Match> ml=getGroupById(c1).getMatchs();
			for (int i=0;i<ml.size();i++) {
				if (ml.get(i).getMatchId().equalsIgnoreCase(mId)) {
					m=ml.get(i);
					return m;
				}
			}
		}
		return m;
		
	}
	
	public boolean isGiocoAbilitato() {
		return giocoAbilitato;
	}
	
	/**
	 * Walks the time-sorted keys from the latest backwards and returns the id of the first match
	 * whose first team's goal count is not 999. Returns an empty string when the map is empty or
	 * every match has that value.
	 */
	public String getIdLastMatchPlayed() {
		
		List<String> aKeySorted = new ArrayList<String>(this._matchList.keySet());
		Collections.sort(aKeySorted);
		int i;
		String lastIdMatchPlayed="";
		Match m;
		Team t;
		int count=aKeySorted.size();
		for (i=count-1;i>=0;i--) {
			 m = _matchList.get(aKeySorted.get(i));
			 t=m.getTeamList().get(0);
			 if (t.getGF() != 999) {
				 lastIdMatchPlayed=m.getMatchId();
				 break;
			 }
		}
		return lastIdMatchPlayed;
	}
	
	/**
	 * Returns a new list of all matches in key order, that is by time and then id, so changing the
	 * list does not change the stored map. The four round getters below work the same way on their
	 * own maps.
	 */
	public ArrayList<Match> getMatchList() {
		
		List<String> aKeySorted = new ArrayList<String>(this._matchList.keySet());
		Collections.sort(aKeySorted);
		int i;
		int count=aKeySorted.size();
		ArrayList<Match> matches=new ArrayList<Match>(count);
		for (i=0;i<count;i++)
			matches.add(_matchList.get(aKeySorted.get(i)));
		return matches;
	}
	
	public ArrayList<Match> getRoundOf16List() {
		
		List<String> aKeySorted = new ArrayList<String>(this._roundOf16List.keySet());
		Collections.sort(aKeySorted);
		int i;
		int count=aKeySorted.size();
		ArrayList<Match> matches=new ArrayList<Match>(count);
		for (i=0;i<count;i++)
			matches.add(_roundOf16List.get(aKeySorted.get(i)));
		return matches;
	}
  
	public ArrayList<Match> getRoundOf08List() {
		
		List<String> aKeySorted = new ArrayList<String>(this._roundOf08List.keySet());
		Collections.sort(aKeySorted);
		int i;
		int count=aKeySorted.size();
		ArrayList<Match> matches=new ArrayList<Match>(count);
		for (i=0;i<count;i++)
			matches.add(_roundOf08List.get(aKeySorted.get(i)));
		return matches;
	}

	public ArrayList<Match> getRoundOf04List() {
		
		List<String> aKeySorted = new ArrayList<String>(this._roundOf04List.keySet());
		Collections.sort(aKeySorted);
		int i;
		int count=aKeySorted.size();
		ArrayList<Match> matches=new ArrayList<Match>(count);
		for (i=0;i<count;i++)
			matches.add(_roundOf04List.get(aKeySorted.get(i)));
		return matches;
	}

	public ArrayList<Match> getRoundOf02List() {
		
		List<String> aKeySorted = new ArrayList<String>(this._roundOf02List.keySet());
		Collections.sort(aKeySorted);
		int i;
		int count=aKeySorted.size();
		ArrayList<Match> matches=new ArrayList<Match>(count);
		for (i=0;i<count;i++)
			matches.add(_roundOf02List.get(aKeySorted.get(i)));
		return matches;
	}

	/**
	 * Picks the text for the device language, upper-cased so that "it" matches "IT"; any other
	 * language uses the plain Text entry. Returns null if that key was never stored.
	 */
	public String getNewsMessageText() {
		String mess="";
		String l=Utils.getLocale().getLanguage().toUpperCase(Utils.getLocale());
		if (l.equals("IT"))
			mess=_newsMessage.get("TextIt");
		else if (l.equals("DE"))
			mess=_newsMessage.get("TextDe");
		else if (l.equals("FR"))
			mess=_newsMessage.get("TextFr");
		else if (l.equals("ES"))
			mess=_newsMessage.get("TextEs");
		else
			mess=_newsMessage.get("Text");
		
		
		return mess;
	}

	/**
	 * Loads straight away, so a missing or unreadable file makes construction throw.
	 */
	public XMLChampionship(Context context) throws Exception  {
		aggiorna(context);
	}

	/**
	 * Reads the whole file into a string and closes the stream, then rebuilds state only when the
	 * embedded hash matches. On a mismatch the maps are left as they were, which on first
	 * construction means null.
	 */
	public void aggiorna(Context context) throws Exception  {

		String xmlPath=Utils.getPathXmlDati(context);
		File xmlFile = new File(xmlPath);
		FileInputStream in=new FileInputStream(xmlFile);
		String xmlString = Utils.stringWithContentsOfFile(in);
		in.close();
		if (xmlString != null) {
			String hashRead="";
			// The hash is computed over the text with the hash value cut out but the tags kept:
			// "<r><hash>AB</hash></r>" is hashed as "<r><hash></hash></r>", so the stored value
			// must be produced the same way.
			int strHash = xmlString.indexOf("<hash>");
			if (strHash >= 0) {
				int endHash = xmlString.indexOf("</hash>");
				// The hash text sits between "<hash>" and "</hash>"; 6 is the length of
				// "<hash>".
				// Without "</hash>" hashRead stays empty and will not match.
				if (endHash >= 0) {
					hashRead=xmlString.substring(strHash+6,endHash);
					xmlString = xmlString.substring(0,strHash + 6)+xmlString.substring(endHash);
				}
			}
			// The computed digest is upper-cased before the comparison, so the stored hash must be
			// in upper case to match.
			String hashCalc=CryptoHashing.sha512HexHash(xmlString.getBytes("UTF-8")).toUpperCase(Utils.getLocale());
			if (hashRead.equals(hashCalc)) {
				Document parser=Utils.initWithData(xmlString);	    
				// Recreated before parsing so a reload never mixes old and new matches.
				_groupList=new ArrayList<String>();
				_groups=new HashMap<String, Group>();
				_finals=new HashMap<String, Match>();
				_matchList=new HashMap<String, Match>();
				_roundOf16List=new HashMap<String, Match>();
				_roundOf08List=new HashMap<String, Match>();
				_roundOf04List=new HashMap<String, Match>();
				_roundOf02List=new HashMap<String, Match>();
				_newsMessage=new HashMap<String, String>();
				Node root=parser.getElementsByTagName("root").item(0);
				analizzaRoot(root);
			}

		}
		
	}

	/**
	 * Dispatches on the names of direct children; text nodes and unknown elements are ignored, and
	 * each finale child becomes one knockout match.
	 */
	private void analizzaRoot(Node root) throws Exception {
		NodeList figli=root.getChildNodes();
		for(int i=0;i<figli.getLength();i++){
			Node figlio=figli.item(i);
			if (figlio.getNodeName().equals("gironi"))
				analizzaGironi(figlio);
			else if (figlio.getNodeName().equals("finale"))
				analizzaFinale(figlio);
			else if (figlio.getNodeName().equals("settings"))
				analizzaSettings(figlio);
			else if (figlio.getNodeName().equals("news"))
				analizzaNews(figlio);
		}
	}


	/**
	 * Each girone is stored twice: under its group id in _groups, and by its Id attribute in
	 * _groupList, which keeps document order.
	 */
	private void analizzaGironi(Node nodo) throws Exception {
		NodeList figli=nodo.getChildNodes();
		for(int i=0;i<figli.getLength();i++){
			Node figlio=figli.item(i);
			if (figlio.getNodeName().equals("girone")) {
				Group _girone;
				_girone=analizzaGirone(figlio);
				_groups.put(_girone.getGroupId(), _girone);
				_groupList.add(getAttribute(figlio, "Id"));
			}

		}
	}


	/**
	 * Fills one Group from its children: squadra elements become standings rows, and partita
	 * elements become matches added both to the group and to _matchList.
	 */
	private Group analizzaGirone(Node nodo) throws Exception {
		Group _group;
		String gId=getAttribute(nodo, "Id");
		if (gId == null) return null;
		_group=new Group(gId);
		NodeList figli=nodo.getChildNodes();
		for(int i=0;i<figli.getLength();i++){
			Node figlio=figli.item(i);
			if (figlio.getNodeName().equals("squadra")) {
				//	<squadra Id="ESP" Giocate="0" Vinte="0" Nulle="0" Perse="0" GolF="0" GolS="0" Pos="0" Pen="0"/>
				String teamId=getAttribute(figlio, "Id");
				int mPlayed=getIntAttribute(figlio, "Giocate");
				int mWon=getIntAttribute(figlio, "Vinte");
				int mDrawn=getIntAttribute(figlio, "Nulle");
				int mLost=getIntAttribute(figlio, "Perse");
				int gF=getIntAttribute(figlio, "GolF");
				int gA=getIntAttribute(figlio, "GolS");
				int pos=getIntAttribute(figlio, "Pos");
				int pen = getIntAttribute(figlio, "Pen");

				StandingRow sr=new StandingRow(teamId,mPlayed,mWon,mDrawn,mLost,gF,gA,pos,pen);
				_group.addStandingRow(sr);

			}
			if (figlio.getNodeName().equals("partita")) { 
				String matchId=getAttribute(figlio, "Id");
				String matchIdAR=getAttribute(figlio, "IdAR");
				String d=getAttribute(figlio, "Data");
				// Dates are read as GMT in the pattern's form; a missing Data attribute gives an
				// empty string, and the parse then throws, which ends the whole load.
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z",Utils.getLocale());
				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				Date data=sdf.parse(d);
				String stadium=getAttribute(figlio, "Stadio");
				String referee=getAttribute(figlio, "Arbitro");
				String note=getAttribute(figlio, "Note");
				String noteIt=getAttribute(figlio, "NoteIt");
				String noteDe=getAttribute(figlio, "NoteDe");
				String noteEs=getAttribute(figlio, "NoteEs");
				String noteFr=getAttribute(figlio, "NoteFr");
				String media=getAttribute(figlio, "Media");
				Match _match=new Match(matchId,matchIdAR,data,stadium,referee,note,noteIt,noteDe,noteEs,noteFr,media);
				analizzaSquadreP(figlio, _match);
				_group.addMatch(_match);
				// The key is formatted in the default time zone rather than GMT, but every key
				// uses the same zone, so their order still follows time.
				SimpleDateFormat sdf1=new SimpleDateFormat("yyyyMMddHHmmss",Utils.getLocale());
				d = sdf1.format(_match.getDate());
				_matchList.put(d+_match.getMatchId(),_match);
			}
		}


		return _group;
	}


	/**
	 * Adds a Team for every squadraP child. Match keys teams by Pos, so a missing Pos becomes 0,
	 * and two teams with the same Pos leave only the last one.
	 */
	private void analizzaSquadreP(Node nodo, Match _match) throws Exception{
		NodeList figli=nodo.getChildNodes();
		for(int i=0;i<figli.getLength();i++){
			Node figlio=figli.item(i);
			if (figlio.getNodeName().equals("squadraP")) {
				//   <squadraP Id="ITA" GolF="0" Winner="N"/>
				String teamId=getAttribute(figlio, "Id");
				int gF=getIntAttribute(figlio, "GolF");
				String winner=getAttribute(figlio, "Winner");
				String goNext=getAttribute(figlio, "goNext");
				int pos=getIntAttribute(figlio, "Pos");
				String gList=getAttribute(figlio, "Marcatori");
				String yList=getAttribute(figlio, "YC");
				String rList=getAttribute(figlio, "RC");

				Team t=new Team(teamId,gF,winner,goNext,pos,gList,yList,rList);
				_match.addTeam(t);
			}

		}

	}

	/**
	 * Builds a match the same way a group match is built, then files it in _finals by id, in
	 * _matchList by timestamp key, and in at most one round map chosen by the id's first letter;
	 * an id starting with T goes only into the first two.
	 */
	void analizzaFinale(Node nodo) throws Exception {

		String matchId=getAttribute(nodo, "Id");
		String matchIdAR=getAttribute(nodo, "IdAR");
		String d=getAttribute(nodo, "Data");
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z",Utils.getLocale());
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date data=sdf.parse(d);
		String stadium=getAttribute(nodo, "Stadio");
		String referee=getAttribute(nodo, "Arbitro");
		String note=getAttribute(nodo, "Note");
		String noteIt=getAttribute(nodo, "NoteIt");
		String noteDe=getAttribute(nodo, "NoteDe");
		String noteEs=getAttribute(nodo, "NoteEs");
		String noteFr=getAttribute(nodo, "NoteFr");
		String media=getAttribute(nodo, "Media");
		Match _match=new Match(matchId,matchIdAR,data,stadium,referee,note,noteIt,noteDe,noteEs,noteFr,media);
		analizzaSquadreP(nodo, _match);
		_finals.put(_match.getMatchId(),_match);
		SimpleDateFormat sdf1=new SimpleDateFormat("yyyyMMddHHmmss",Utils.getLocale());
		d = sdf1.format(_match.getDate());
		_matchList.put(d+_match.getMatchId(),_match);
		if (_match.getMatchId().startsWith("O")) _roundOf16List.put(d+_match.getMatchId(),_match);
		if (_match.getMatchId().startsWith("Q")) _roundOf08List.put(d+_match.getMatchId(),_match);
		if (_match.getMatchId().startsWith("S")) _roundOf04List.put(d+_match.getMatchId(),_match);
		if (_match.getMatchId().startsWith("Z")) _roundOf02List.put(d+_match.getMatchId(),_match);

	}

	/**
	 * Only the first giocoAbilitato child counts; Value "S" enables it, and any other value,
	 * including a missing one, disables it.
	 */
	private void analizzaSettings(Node nodo) throws Exception {
		
		NodeList figli=nodo.getChildNodes();
		for(int i=0;i<figli.getLength();i++){
			Node figlio=figli.item(i);
			if (figlio.getNodeName().equals("giocoAbilitato"))  { 
				// <giocoAbilitato Value="S"/> 
				String value1=getAttribute(figlio, "Value");
				if (value1.equals("S"))
					giocoAbilitato=true;
				else
					giocoAbilitato=false;
				break;
			}
		}

	}
	
	private void analizzaNews(Node nodo) throws Exception {
		
		NodeList figli=nodo.getChildNodes();
		for(int i=0;i<figli.getLength();i++){
			Node figlio=figli.item(i);
			// Stops at the first newsMessage child and stores all five texts, with empty strings
			// for absent attributes.
			if (figlio.getNodeName().equals("newsMessage"))  { 
				String value=getAttribute(nodo, "Text");
				_newsMessage.put("Text",value);
				value=getAttribute(nodo, "TextIt");
				_newsMessage.put("TextIt",value);
				value=getAttribute(nodo, "TextDe");
				_newsMessage.put("TextDe",value);
				value=getAttribute(nodo, "TextFr");
				_newsMessage.put("TextFr",value);
				value=getAttribute(nodo, "TextEs");
				_newsMessage.put("TextEs",value);
				break;
			}
		}
	}

	/**
	 * Returns 0 both when the attribute is absent and when its text is not a valid int, so a 0
	 * from here cannot be told apart from a real zero.
	 */
	private Integer getIntAttribute(Node nodo,String nome) {
		Integer r=0;
		Node itemAttr=nodo.getAttributes().getNamedItem(nome);
		if(itemAttr==null) {
			return r;
		}
		r=0;
		try {
			r=Integer.parseInt(itemAttr.getNodeValue());

		} catch (Exception e) {
			r=0;
		}
		return r;
	}


	/**
	 * Returns an empty string for an absent attribute, so callers get "" rather than null.
	 */
	private String getAttribute(Node nodo,String nome){
		String r;
		Node itemAttr=nodo.getAttributes().getNamedItem(nome);

		if(itemAttr==null)
			r="";
		else
			r=itemAttr.getNodeValue();
		return r;
	}
}
