/*
 * Keeps the app's persistent options in one string-to-string map that is loaded from the settings
 * file and rewritten in full by every setter. init must run before any other method, because all
 * of them read or write _settings, which is null until then. Plain entries such as BackImgCode or
 * QualifiedTeams are stored under literal keys. The advertising, personalization, notification, HA
 * and statistics entries use a key built from Utils.getUIID() and passed through
 * CodeString.Encode, and their values are encoded the same way and decoded on read. Flag getters
 * test only the last three characters of the decoded value.
 */
package it.ixtelix.UCL2014;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Settings {
	
	static String _noAdvertisingID = "it.ixtelix.UCL2014.NoAdvertising";
	static String _personalizationID = "it.ixtelix.UCL2014.Personalization";
	
	
	
	/**
	 * Path recorded by init; setters that take no Context write the map back to this path.
	 */
	String _settingsFile;
	/**
	 * In-memory copy of every entry and the only store the getters read; null before init.
	 */
	HashMap<String, String> _settings;
	
	
	/**
	 * Loads the existing file, or starts an empty map when the file does not exist yet, so a first
	 * run sees every getter's default.
	 */
	public void init(Context cntx) throws Exception
	{
		_settingsFile = Utils.getPathSettings(cntx);
		_settings = null;
		File f = new File(_settingsFile);
		if(f.exists())
			_settings = Utils.hashWithContentsOfFile(_settingsFile);
		else
			_settings = new HashMap<String, String>();
	}
	
	/**
	 * Returns true only while no Help_ entry exists for the view; once setVisuHelp stores any
	 * value, YES or NO alike, this returns false.
	 */
	public boolean getVisuHelp(String idView)
	{
		String key = "Help_" + idView;
		String help = _settings.get(key);
		return help == null;
	}
	
	
	/**
	 * Stores YES or NO under Help_ plus the view id, then rewrites the whole map to the path
	 * derived from the Context.
	 */
	public void setVisuHelp(String idView, boolean valVisuHelp, Context cntx) throws Exception
	{
		String key = "Help_" + idView;
		String value;
		if(valVisuHelp)
			value = "YES";
		else
			value = "NO";
		_settings.put(key, value);
        Utils.writeToFile(_settings, Utils.getPathSettings(cntx));
        return;
	}
	
	
	/**
	 * Returns the decoded value stored under the encoded per-identifier key, or NO when nothing is
	 * stored; unlike the flag getters it writes no default.
	 */
	public String getProductIdStatistiche()
	{
		String identifier = Utils.getUIID();
		String key = identifier + "_ProductIdStatistiche";
		CodeString ck = new CodeString(key);
		String key_K = ck.Encode();
		
		
		String value_K = _settings.get(key_K);
        
		String s;
		if(value_K == null)
			s = "NO";
		else
		{
			CodeString cv = new CodeString(value_K);
			s = cv.Decode();
		}
		return s;
	}

	/**
	 * Encodes both the key and the raw value, so getProductIdStatistiche gets this exact string
	 * back after decoding.
	 */
	public void setProductIdStatistiche(String value, Context cntx) throws Exception
	{
		String identifier = Utils.getUIID();
		String key = identifier + "_ProductIdStatistiche";
		CodeString ck = new CodeString(key);
		String key_K = ck.Encode();
		
		CodeString cv = new CodeString(value);
		String value_K = cv.Encode();
		
		
		_settings.put(key_K, value_K);

        Utils.writeToFile(_settings, Utils.getPathSettings(cntx));
        
        return;
	}

	
	/**
	 * On a missing entry it stores and returns the default true, so the first read also writes the
	 * file. A decoded value shorter than three characters counts as true; otherwise only a YES
	 * ending is true. For example, H plus the identifier plus NO ends in the identifier's last
	 * character followed by NO, which fails the test and gives false.
	 */
	public boolean getAdvertising(Context cntx) throws Exception
	{
		String identifier = Utils.getUIID();
		String key = identifier + "_Advertising";
		CodeString ck = new CodeString(key);
		String key_K = ck.Encode();
		
		
		String value_K = _settings.get(key_K);
        
		boolean res = true;
		if(value_K == null)
			setAdvertising(true, cntx);
		else
		{
			CodeString cv = new CodeString(value_K);
			String value = cv.Decode();
			
			if(value.length() < 3)
				return true;
			if(!value.substring(value.length() - 3, value.length()).equals("YES"))
				return false;
		}
		return res;
	}

	
	/**
	 * The H and identifier prefix keeps the decoded value at least three characters long, so
	 * getAdvertising always reaches its suffix test.
	 */
	public void setAdvertising(boolean value, Context cntx) throws Exception
	{
		String identifier = Utils.getUIID();
		String key = identifier + "_Advertising";
		CodeString ck = new CodeString(key);
		String key_K = ck.Encode();
		
		
		String valueWithId;
		if(value)
			valueWithId = "H" + identifier + "YES";
		else
			valueWithId = "H" + identifier + "NO";
		
		CodeString cv = new CodeString(valueWithId);
		String value_K = cv.Encode();
		
		
		_settings.put(key_K, value_K);

        Utils.writeToFile(_settings, Utils.getPathSettings(cntx));
        
        return;
	}
	
	
	/**
	 * Uses the same read rule and stored default as getAdvertising, applied to the Personalization
	 * entry.
	 */
	public boolean getPersonalization(Context cntx) throws Exception
	{
		String identifier = Utils.getUIID();
		String key = identifier + "_Personalization";
		CodeString ck = new CodeString(key);
		String key_K = ck.Encode();
		
		
		String value_K = _settings.get(key_K);
		boolean res = true;
		if(value_K == null)
			setPersonalization(true, cntx);
		else
		{
			CodeString cv = new CodeString(value_K);
			String value = cv.Decode();
			
			if(value.length() < 3)
				return true;
			if(!value.substring(value.length() - 3, value.length()).equals("YES"))
				return false;
		}
		return res;
	}
	
	
	public void setPersonalization(boolean value, Context cntx) throws Exception
	{
		String identifier = Utils.getUIID();
		String key = identifier + "_Personalization";
		CodeString ck = new CodeString(key);
		String key_K = ck.Encode();
		
		
		String valueWithId;
		if(value)
			valueWithId = "H" + identifier + "YES";
		else
			valueWithId = "H" + identifier + "NO";
		
		CodeString cv = new CodeString(valueWithId);
		String value_K = cv.Encode();

		_settings.put(key_K, value_K);

        Utils.writeToFile(_settings, Utils.getPathSettings(cntx));
        
        return;
	}

	
	
	/**
	 * Uses the same read rule and stored default as getAdvertising for this entry.
	 */
	public boolean getLocalNotificationAbilitate(Context cntx) throws Exception
	{
		String identifier = Utils.getUIID();
		String key = identifier + "_LocalNotificationAbilitate";
		CodeString ck = new CodeString(key);
		String key_K = ck.Encode();
		
		
		String value_K = _settings.get(key_K);
		
		boolean res = true;
		if(value_K == null)
			setLocalNotificationAbilitate(true, cntx);
		else
		{
			CodeString cv = new CodeString(value_K);
			String value = cv.Decode();
			
			if(value.length() < 3)
				return true;
			if(!value.substring(value.length() - 3, value.length()).equals("YES"))
				return false;
		}
		return res;
	}

	
	public void setLocalNotificationAbilitate(boolean value, Context cntx) throws Exception
	{
		String identifier = Utils.getUIID();
		String key = identifier + "_LocalNotificationAbilitate";
		CodeString ck = new CodeString(key);
		String key_K = ck.Encode();
		
		
		
		String valueWithId;
		if(value)
			valueWithId = "H" + identifier + "YES";
		else
			valueWithId = "H" + identifier + "NO";
		
		CodeString cv = new CodeString(valueWithId);
		String value_K = cv.Encode();
		
		_settings.put(key_K, value_K);

        Utils.writeToFile(_settings, Utils.getPathSettings(cntx));
        
        return;
	}
	
	/**
	 * A missing entry stores DFT and returns it, so later reads find the saved value.
	 */
	public String getBackImgCode() throws Exception
	{
		String key = "BackImgCode";
		String bic = _settings.get(key);
		
		if(bic == null)
		{
			setBackImgCode("DFT");
			bic = "DFT";
		}
		
		return bic;
	}
	
	public void setBackImgCode(String Value) throws Exception
	{
		_settings.put("BackImgCode", Value);
        Utils.writeToFile(_settings, _settingsFile);
	}

	
	
	/**
	 * Unlike the other flags, a missing entry counts as true without being written. Only a decoded
	 * value ending in NOO, not NO, gives false. The length check keeps substring in range for
	 * short values.
	 */
	public boolean getHAEnabled()
	{
		String identifier = Utils.getUIID();
		String key = "#" + identifier + "_HAEnabled";
		CodeString ck = new CodeString(key);
		String key_K = ck.Encode();
		
		
		boolean res = true;
		String value_K = _settings.get(key_K);
        
		if(value_K != null)
		{
			CodeString cv = new CodeString(value_K);
			String value = cv.Decode();
			
			if(value.length() >= 3 && value.substring(value.length() - 3, value.length()).equals("NOO"))
				res = false;
		}

		return res;
	}

	
	/**
	 * False is written as NOO so that it matches the three-character suffix that getHAEnabled
	 * tests.
	 */
	public void setHAEnabled(boolean Value) throws Exception
	{
		String identifier = Utils.getUIID();
		String key = "#" + identifier + "_HAEnabled";
		CodeString ck = new CodeString(key);
		String key_K = ck.Encode();
		
		
		String valueWithId;
		if(Value)
			valueWithId = "H" + identifier + "YES";
		else
			valueWithId = "H" + identifier + "NOO";
		
		CodeString cv = new CodeString(valueWithId);
		String value_K = cv.Encode();

		
		_settings.put(key_K, value_K);

        Utils.writeToFile(_settings, _settingsFile);
        
        return;
	}

	
	/**
	 * Returns the raw stored string, or null when none has been saved.
	 */
	public String getHAProg()
	{
		String key = "HAProg";
		return _settings.get(key);
	}
	
	
	public void setHAProg(String Value) throws Exception
	{	
		_settings.put("HAProg", Value);
        Utils.writeToFile(_settings, _settingsFile);
	}
	
	
	public String getHAUrlItunes()
	{
		String key = "HAUrlItunes";
		return _settings.get(key);
	}
	
	
	public void setHAUrlGoogle(String Value) throws Exception
	{
		_settings.put("HAUrlGoogle", Value);
        Utils.writeToFile(_settings, _settingsFile);
	}
	
	
	public String getHAUltProgVis()
	{
		String key = "HAUltProgVis";
		return _settings.get(key);
	}	

	public void setHAUltProgVis(String Value) throws Exception
	{
		_settings.put("HAUltProgVis", Value);
        Utils.writeToFile(_settings, _settingsFile);
	}	

	
	/**
	 * Absent or empty entries give 0; any other value is trimmed and parsed, so "30 " gives 30,
	 * while non-numeric text throws NumberFormatException.
	 */
	public int getInterstitialPerc()
	{
		String key = "GADInterstitialPerc";
		String res = _settings.get(key);
		return (res == null || res.equals(""))? 0: Integer.parseInt(res.trim());
	}

	
	
	public void setInterstitialPerc(String Value) throws Exception
	{
		_settings.put("GADInterstitialPerc", Value);
        Utils.writeToFile(_settings, _settingsFile);
	}
	

	
	/**
	 * Splits the stored string on hyphens, so "A-B-C" becomes [A, B, C]. Returns null, not an
	 * empty list, when the entry is absent or empty; String.split drops trailing empty pieces.
	 */
	public ArrayList<String> getQualifiedTeams()
	{
		String key = "QualifiedTeams";
		String qTeams = _settings.get(key);
		if(qTeams == null || qTeams.equals(""))
			return null;
		String[] resA = qTeams.split("-");
		return new ArrayList<String>(Arrays.asList(resA));
	}
	
	
	public void setQualifiedTeams(String Value) throws Exception
	{
		_settings.put("QualifiedTeams", Value);
        Utils.writeToFile(_settings, _settingsFile);
	}
	

}
