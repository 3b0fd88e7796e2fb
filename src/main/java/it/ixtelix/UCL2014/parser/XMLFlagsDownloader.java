/*
 * Fetches the flags XML over HTTPS on an AsyncTask worker thread, for all matches or narrowed to
 * one through an MID query parameter. XMLFlags starts it, waits on its result and then reads
 * getXmlData.
 */
package it.ixtelix.UCL2014.parser;

import android.os.AsyncTask;

import it.ixtelix.UCL2014.Utils;
import it.ixtelix.UCL2014.XCActivity;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class XMLFlagsDownloader extends AsyncTask<String, Integer, String> {

	private XCActivity activity;
	private String _log;
	private String _xmlData;
	boolean active;
	private HttpsURLConnection _downloadConnection;
	/**
	 * Set before execute(); when it is not null it is appended after '&' as the MID parameter.
	 */
	public String MatchId = null;
	
	public XMLFlagsDownloader(XCActivity act){
		activity=act;
	}
	
	@Override
	protected String doInBackground(String... parms) {
		active = true;
		String returnValue;
		try {
			String urlS = Utils.getUrlXmlFlags();
			if (MatchId!=null) {
				urlS += "&MID="+MatchId;
			}
			URL url = new URL(urlS);
			_downloadConnection = (HttpsURLConnection) url.openConnection( );
			// The read timeout comes from the configured download timeout in seconds, while the
			// connect timeout is fixed at 15 s.
			_downloadConnection.setReadTimeout( (int) Utils.getDownloadTimeout() * 1000  );
			_downloadConnection.setConnectTimeout(15000);
			InputStream is = _downloadConnection.getInputStream();
			// Decoded as UTF-8, and the whole reply is kept as is, with nothing trimmed before the
			// first '<'.
			Reader reader = new InputStreamReader(is, "UTF-8");
		    char quantiBuffer[] = new char[2048];
		    StringBuilder sb = new StringBuilder();
		    int quanti = reader.read(quantiBuffer);
		    while (quanti > 0) {
		      sb.append(quantiBuffer, 0, quanti);
		      quanti=reader.read(quantiBuffer);
		    }
	        _xmlData = sb.toString();
	        reader.close();
	        is.close();
	        returnValue = "OK";
		}
		catch (Exception ex) {
			// cancella la download per errore
			_log = ex.getLocalizedMessage();
			// On failure the result is the exception message, possibly null, and _xmlData stays
			// null; no cancel is requested, so onPostExecute still runs.
			active = false;
			if (_downloadConnection != null)
				_downloadConnection.disconnect();
			returnValue = _log;
		}
		return returnValue;

	}
	

	@Override
	protected void onPostExecute(String result) {

		super.onPostExecute(result);
		// Clears active on the UI thread after either outcome.
		active=false;
		
	}
	
	public String getXmlData() {
		return _xmlData;
	}
	
	public boolean isActive() {
		return active;
	}
	public String getLog() {
		return _log;
	}
	
}
