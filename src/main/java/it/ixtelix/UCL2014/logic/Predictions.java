/*
 * Keeps the user's match predictions in a map keyed by match id and stores them in a file of
 * encoded key/value pairs. Each prediction becomes a dash-separated string. `saveToFile` encodes
 * every key and value with `CodeString` and adds an entry under the encoded key "HASH". That entry
 * is an uppercase SHA-512 hex of all plain strings, sorted case-insensitively and concatenated.
 * `init` must run first: it creates the map, loads the file if present and recomputes the same
 * hash; on a mismatch it sets the hack flag and drops everything loaded. Adding a prediction or
 * changing its posted state rewrites the whole file.
 */
package it.ixtelix.UCL2014.logic;

import android.content.Context;

import it.ixtelix.UCL2014.CodeString;
import it.ixtelix.UCL2014.CryptoHashing;
import it.ixtelix.UCL2014.Utils;
import it.ixtelix.UCL2014.parser.Match;
import it.ixtelix.UCL2014.parser.Prediction;
import it.ixtelix.UCL2014.parser.XMLFlags;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class Predictions {
	HashMap<String, Prediction> _predictionList;
	String _file;
	boolean _isHack;
	URL _url;
	
	/**
	 * Reads the six fields `createStringFromPrediction` writes, in order: match id, date as 14
	 * digits yyyyMMddHHmmss, home goals, visitor goals, winner, posted flag. No field may contain
	 * '-'. With fewer than six tokens this throws `ArrayIndexOutOfBoundsException`, and a
	 * non-numeric goal count throws `NumberFormatException`.
	 */
	private Prediction createPredictionFromString(String string) throws Exception
	{
		String[] tok = string.split("-");
		int i = 0;
		String matchId = tok[i++];
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Utils.getLocale());
		Date date = df.parse(tok[i++]);

		int homeGoal = Integer.parseInt(tok[i++]);
		int visitorsGoal = Integer.parseInt(tok[i++]);
		String winner = tok[i++];
		
		String strIsPosted = tok[i++];
		boolean isPosted = false;
		// Only exactly "Y" counts as posted; any other text, including "y", reads as not posted.
		if (strIsPosted.equals("Y")) {
			isPosted = true;
		}
		
		Prediction p = new Prediction();
		p.initWithMatchId(matchId, date, homeGoal, visitorsGoal, winner, isPosted);
		return p;
	}
	
	private String createStringFromPrediction(Prediction prediction)
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Utils.getLocale());
		String d = df.format(prediction.getPredictionDate());
		String strIsPosted = "N";
		if (prediction.isPosted()) {
			strIsPosted = "Y";
		}
		return prediction.getMatchId() + "-" + d + "-" + prediction.getHomeGoal() + "-" + prediction.getVisitorsGoal() + "-" + prediction.getWinner() + "-" + strIsPosted;
	}

	/**
	 * The hash is taken over the plain strings, not the encoded ones. `init` must repeat the exact
	 * steps (same sort, same locale upper-casing, same `getBytes` charset) or every saved file
	 * will fail its check.
	 */
	public void saveToFile() throws Exception {
		HashMap<String, String> tmp = new HashMap<String, String>();
		
		ArrayList<String> aVal = new ArrayList<String>();
		String key;
		for (Iterator<String> iter = _predictionList.keySet().iterator(); iter.hasNext(); ) {
		    key = iter.next();
		    String val = createStringFromPrediction(_predictionList.get(key));
			String k = new CodeString(key).Encode();
			String v = new CodeString(val).Encode();
			tmp.put(k, v);
			
			aVal.add(val);
		}
		
		// Sorting makes the concatenation independent of `HashMap` iteration order, so save and
		// load produce the same string for the same predictions.
		Collections.sort(aVal, new SortIgnoreCase());
		String strToHash = "";
		for (int i = 0; i < aVal.size(); i++) {
			strToHash += aVal.get(i);
		}
		String kHash = new CodeString("HASH").Encode();
		String cntrHash = CryptoHashing.sha512HexHash(strToHash.getBytes()).toUpperCase(Utils.getLocale());
		tmp.put(kHash, cntrHash);

		Utils.writeToFile(tmp, _file);
	}
	
	public void init(Context context) throws Exception {
		_predictionList = new HashMap<String,Prediction>();
		_file = Utils.getPathPredictions(context);

		HashMap<String, String> tmp = null;
		File fileManager = new File(_file);
		// With no file the list stays empty and `_isHack` keeps its default false.
		if (fileManager.exists()) {
			tmp = Utils.hashWithContentsOfFile(_file);
		}
		
		if (tmp != null)
		{	
			String cntrlHash = "";
			ArrayList<String> aVal = new ArrayList<String>();
			
			Iterator<String> iterator = tmp.keySet().iterator();
			while (iterator.hasNext()) {
				String k = iterator.next(); 
				String key = new CodeString(k).Decode();
				// The hash entry is recognised only after its key is decoded, so it never becomes
				// a prediction.
				if (key.equals("HASH")) {
					cntrlHash = tmp.get(k);
					continue;
				}
		        String value = tmp.get(k);
				String val = new CodeString(value).Decode();
				// A malformed value throws out of `init` before any hash check;
				// `StaticData.getPredictions` then leaves its instance null.
				Prediction p = createPredictionFromString(val);
				_predictionList.put(key, p);
				
				aVal.add(val);
		    }
			
			Collections.sort(aVal, new SortIgnoreCase());
			String strToHash = "";
			for (int i = 0; i < aVal.size(); i++) {
				strToHash += aVal.get(i);
			}
			String strHash = CryptoHashing.sha512HexHash(strToHash.getBytes()).toUpperCase(Utils.getLocale());
			
			// A stored hash that doesn't match the content means the file was tampered with
			if (strHash.equals(cntrlHash)) {
				_isHack = false;
				return;
			} else {
				// A file with no HASH entry compares against the empty string and also lands here.
				// The loaded predictions are dropped, but the file is not rewritten until the next
				// save.
				_isHack = true;
				_predictionList = new HashMap<String,Prediction>();
				return;
			}
			
		}

	}
	
	/**
	 * Stores the prediction only while `XMLFlags` reports the match open, replacing any earlier
	 * prediction for the same match id, and saves right away. For a closed match it returns false
	 * and nothing is written.
	 */
	public boolean addPredictionForMatch(Match match, int hGoal, int vGoal, String winner, boolean isPosted, Context context) throws Exception {
		boolean added = false;

		XMLFlags xmlFlags = new XMLFlags(match, context);
		added = xmlFlags.checkIfMatchIsOpen(match);
		if (added)
		{
			Prediction p = new Prediction();
			p.initWithMatchId(match.getMatchId(), hGoal, vGoal, winner, isPosted); 
			_predictionList.put(p.getMatchId(), p);
			saveToFile();
		}
		return added;
	}
	
	public boolean setPredictionPostedForMatch(Match match, boolean isPosted) throws Exception {
		boolean updated = false;
	
		// Changes the stored `Prediction` object in place; the `put` re-inserts that same object.
		// It returns false when the match has no prediction.
		Prediction p = _predictionList.get(match.getMatchId());
		if (p != null)
		{
			p.setIsPosted(isPosted);
			_predictionList.put(p.getMatchId(), p);
			saveToFile();
			updated = true;
		}
		return updated;
	}
	
	/**
	 * Returns the live map; a caller's changes reach the file only on the next `saveToFile`.
	 */
	public HashMap<String,Prediction> getPredictionList()
	{
		return _predictionList;
	}
	
	public boolean isHack()
	{
		return _isHack;
	}
	
	/**
	 * Compares strings after upper-casing them with the app locale. It is used only to order the
	 * strings for the hash.
	 */
	public class SortIgnoreCase implements Comparator<String> {
	    @Override
	    public int compare(String c1, String c2) {
	    	return c1.toUpperCase(Utils.getLocale()).compareTo(c2.toUpperCase(Utils.getLocale()));
	    } 
	}
	
}
