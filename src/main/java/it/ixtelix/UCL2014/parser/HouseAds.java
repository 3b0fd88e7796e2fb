/*
 * Loads the house-ad settings from a locally cached XML file into static fields, so every instance
 * and the static getters share one set of values. The `Context` constructor calls `aggiorna`,
 * which reads the `ha`, `interstitial` and `teams` elements and derives a local image path from
 * the image URL. The other constructor only overwrites the static fields with its arguments.
 * `isEnabled` reads stored `Settings` rather than these fields.
 */
package it.ixtelix.UCL2014.parser;

import android.content.Context;

import it.ixtelix.UCL2014.Settings;
import it.ixtelix.UCL2014.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HouseAds {
	/**
	 * The fields are static, so instance setters such as `setProg` also change what every other
	 * instance and `get_prog` see.
	 */
	private  static String _prog;
	private static String _urlImg;
	private static String _pathImg;
	private static String _urlGoogle;
	private static String _interstitialPerc;
	private static String _qualifiedTeams;
	private static boolean _error;
	
	public HouseAds(String prog, String urlImg, String urlGoogle, String interstitialPerc, String qualifiedTeams, boolean error, String pathImg) {
		super();
		_prog = prog;
		_urlImg = urlImg;
		_pathImg = pathImg;
		_urlGoogle = urlGoogle;
		_interstitialPerc = interstitialPerc;
		_qualifiedTeams = qualifiedTeams;
		_error = error;
	}
	
	public  static String get_prog() {
		return _prog;
	}

	public static void set_prog(String _prog) {
		HouseAds._prog = _prog;
	}
	public static void set_pathImg(String _pathImg) {
		HouseAds._pathImg = _pathImg;
	}

	public String getProg() {
		return _prog;
	}
	public void setProg(String _prog) {
		this._prog = _prog;
	}

	public String get_urlImg() {
		return _urlImg;
	}

	public void set_urlImg(String _urlImg) {
		this._urlImg = _urlImg;
	}

	public String get_urlGoogle() {
		return _urlGoogle;
	}

	public void set_urlGoogle(String _urlGoogle) {
		this._urlGoogle = _urlGoogle;
	}

	public String get_interstitialPerc() {
		return _interstitialPerc;
	}

	public void set_interstitialPerc(String _interstitialPerc) {
		this._interstitialPerc = _interstitialPerc;
	}

	public String get_qualifiedTeams() {
		return _qualifiedTeams;
	}

	public void set_qualifiedTeams(String _qualifiedTeams) {
		this._qualifiedTeams = _qualifiedTeams;
	}

	public boolean is_error() {
		return _error;
	}

	public void set_error(boolean _error) {
		this._error = _error;
	}



	/**
	 * True only when the stored flag is on, a campaign prog has been stored, and `getAdvertising`
	 * returns false.
	 */
	public boolean isEnabled(Context con) throws Exception {
		Settings sett = new Settings();
		sett.init(con);
		return (sett.getHAEnabled() && (sett.getHAProg() != null) && (!sett.getAdvertising(con)));
	}

	public int getDownloadTimeout() {
		return 20;
	}
	
	/**
	 * Gives a fixed file name under the app's files directory, unrelated to the `_pathImg` that
	 * `aggiorna` derives.
	 */
	public String getPathImgHA(Context context){
		return context.getFilesDir().getAbsolutePath()+File.separator+"houseadsimg.png";
	}
	
	public HouseAds(Context context) throws Exception {
		aggiorna(context);
	}
	
	public void aggiorna(Context context) throws Exception {
		
		String xmlPath = Utils.getPathXmlHA(context);
		File xmlFile = new File(xmlPath);
		// Without the cached file nothing changes, and the fields keep whatever an earlier parse
		// or constructor set.
		if(xmlFile.exists()){
			FileInputStream in = new FileInputStream(xmlFile);
			String xmlString = Utils.stringWithContentsOfFile(in);
			if (xmlString != null) {
				Document parser = Utils.initWithData(xmlString);
				// Fields are cleared before parsing. If an element or attribute is missing, a
				// parser throws and the fields stay part filled, with the rest null.
				_error = false;
				_interstitialPerc = null;
				_prog = null;
				_qualifiedTeams = null;
				_urlImg = null;
				_urlGoogle = null;
				_pathImg = null;
				String tagName = "ha";
				analizzaRootHa(parser.getElementsByTagName(tagName).item(0));
				tagName = "interstitial";
				analizzaRootIn(parser.getElementsByTagName(tagName).item(0));
				tagName = "teams";
				analizzaRootTeam(parser.getElementsByTagName(tagName).item(0));
				URL url = new URL(_urlImg);
				String fileName = Utils.getPath(context);
				fileName = fileName.trim() + url.getFile().toLowerCase();
				File file = new File(fileName);
				_pathImg = Utils.getPath(context) + file.getName();
				// The new instance is not kept; its constructor only stores the same values again
				// into the static fields, with `_error` false.
				new HouseAds(_prog, _urlImg, _urlGoogle, _interstitialPerc, _qualifiedTeams, false, _pathImg);
				in.close();
			}
		}
		
	}
	
	/**
	 * Each attribute must exist. `getAttributeNode` returns null for a missing one, and the
	 * `getValue` call then throws.
	 */
	private void analizzaRootHa(Node root)  throws Exception {
		Element e = ((Element)root);
		_prog =  e.getAttributeNode("prog").getValue();
		_urlImg =  e.getAttributeNode("urlImg").getValue();
		_urlGoogle =  e.getAttributeNode("urlGooglePlay").getValue();
	}

	private void analizzaRootIn(Node root)  throws Exception {
		Element e = ((Element)root);
		_interstitialPerc =  e.getAttributeNode("perc").getValue();
	}
	private void analizzaRootTeam(Node root)  throws Exception {
		Element e = ((Element)root);
		_qualifiedTeams =  e.getAttributeNode("qualified").getValue();
	}
	
	public static String get_pathImg() {
		return _pathImg;
	}
	
}
