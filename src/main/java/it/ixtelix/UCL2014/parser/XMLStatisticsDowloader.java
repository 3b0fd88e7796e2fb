/*
 * Downloads statistics XML over HTTPS on a background thread and keeps the text for callers to
 * fetch later. doInBackground builds the URL from Utils, reads the whole response into _xmlData,
 * and returns "OK" or the exception message, which is also stored in _log. A static active flag is
 * set while a download runs and cleared on success, failure and onPostExecute. setMatchId should
 * be called before execute, because the match id is read at the start of the download.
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

public class XMLStatisticsDowloader extends AsyncTask<String, Integer, String> {

	private XCActivity activity ;
	/**
	 * Static, so one flag is shared by every downloader instance, and setActive changes it for all
	 * of them.
	 */
	private static boolean active ;
	private String _xmlData ;
	private HttpsURLConnection _downloadConnection ;
	private String _log ;
	private String MatchId ;
	
	public XMLStatisticsDowloader(XCActivity act) {
		this.activity = act ;
	}
	@Override
	protected String doInBackground(String... params) {
		
		String output = null;
        active = true ;

        try {
        	
        	String url = Utils.getUrlGetStat() ;
        	
        	// A blank id leaves the base URL as it is; an id of "42" appends "&MID=42".
        	if ( getMatchId().trim().length() != 0 )
        		url = url.trim() + "&MID=" + getMatchId()  ;
        			
            URL currentURL = new URL(url);
            _downloadConnection = (HttpsURLConnection) currentURL.openConnection();
            // The timeout from Utils is in seconds and is converted to milliseconds, while the
            // connect timeout is fixed at 15 seconds.
            _downloadConnection.setReadTimeout((int) Utils.getDownloadTimeout() * 1000);
            _downloadConnection.setConnectTimeout(15000);
            _downloadConnection.setRequestMethod("GET");
            _downloadConnection.setDoInput(true);

            // Starts the query
        	
            InputStream stream = _downloadConnection.getInputStream();
            Reader reader = new InputStreamReader(stream,"UTF-8");
            
            int sizeOfChunk = 2048 ;
            char[] chunk = new char[sizeOfChunk];
            
            StringBuilder builder = new StringBuilder();
            
            int resultBufferSize;

            resultBufferSize = reader.read(chunk);

            // read returns -1 at end of stream, which ends the loop.
            while (resultBufferSize > 0) {
            	builder.append(chunk, 0, resultBufferSize);
            	resultBufferSize = reader.read(chunk);
            }

            this._xmlData = builder.toString();
            
            active = false ;
        
            reader.close();
            stream.close();
            
            output = "OK" ;

        }
        catch (Exception e)
        {
           // Any failure ends here, including a null match id; its message becomes both the log
           // and the task result.
           this._log = e.getLocalizedMessage() ;
           output = this._log ;
           active = false ;
           if (_downloadConnection != null)
               _downloadConnection.disconnect();
        }

        return output;
	}
	

	@Override
 	protected void onPostExecute(String result) {
 		super.onPostExecute(result);
 		
 		// Clears the flag on the UI thread after the result is delivered.
 		active = false ;
	}
	
	
    public void setActive(boolean active) {
    	XMLStatisticsDowloader.active = active ;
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
    
    public String getMatchId() {
    	
    	return MatchId ;
	}
    
    public void setMatchId(String mId) {
    	MatchId = mId ;
	}	
    
}
