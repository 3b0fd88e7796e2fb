/*
 * Runs as an `AsyncTask`: downloads the house-ad XML off the UI thread, then applies it on the UI
 * thread. Applying it copies the attributes into a `HouseAds` object and into `Settings`, and
 * caches the raw XML where `HouseAds.aggiorna` reads it. When the campaign prog differs from the
 * one stored in `Settings`, it shows the house-ad layout and fetches the image on a separate
 * thread. The static `downloadInCorso` flag is cleared on completion, cancellation or error. This
 * class never sets it true; callers do that through `setDownloadInCorso`.
 */
package it.ixtelix.UCL2014.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import it.ixtelix.UCL2014.R;
import it.ixtelix.UCL2014.Settings;
import it.ixtelix.UCL2014.Utils;
import it.ixtelix.UCL2014.XCActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HouseAdsDownloader extends AsyncTask<String, Integer, String> {
	private HttpURLConnection _downloadConnection;
	private XCActivity activity;
	private String _xmlData;
	private  String _urlImage;
	private HouseAds houseAds;
	boolean active;
	private String _log;
	boolean visibility;
	/**
	 * Static, so it is shared by every downloader instance.
	 */
	private static boolean downloadInCorso = false;

	
	public HouseAdsDownloader(XCActivity act) {
		super();
		activity = act;
	}
	
	@Override
	protected String doInBackground(String... parms) {
		active = true;
		visibility = true;
		try {
			URL url = new URL(Utils.getUrlXmlHA());
			_downloadConnection = (HttpURLConnection)url.openConnection();
			// The `setReadTimeout(15000)` two lines below replaces this value, so reads time out
			// after 15 seconds.
			_downloadConnection.setReadTimeout((int)Utils.getDownloadTimeout() * 1000);
			_downloadConnection.setConnectTimeout(15000);
			_downloadConnection.setReadTimeout(15000);
			_downloadConnection.setRequestProperty("charset", "UTF-8");
			_downloadConnection.setRequestProperty("Content-Type", "text/xml");
			InputStream is = _downloadConnection.getInputStream();
			Reader reader = new InputStreamReader(is);
			char[] buffer = new char[2048];
			StringBuilder sb = new StringBuilder(0);
			int quantiBuffer = reader.read(buffer);
			// `read` returns -1 at end of stream, which ends the loop.
			while (quantiBuffer > 0) {
				sb.append(buffer, 0, quantiBuffer);
				quantiBuffer = reader.read(buffer);
			}
			String _xmlParziale = sb.toString();
			// Skip anything before the start of the XML
			_xmlData = _xmlParziale.substring(_xmlParziale.indexOf('<'));
			reader.close();
			is.close();
			return "OK";
		} catch (SocketTimeoutException e)   {
			_log = e.getLocalizedMessage();
			// Cancelling means `onCancelled` runs instead of `onPostExecute`, and it resets the
			// flags and disconnects.
			cancel(true);
		}  catch(Exception ex) {
			_log = ex.getLocalizedMessage();
			downloadInCorso = false;
			active = false;
			if (_downloadConnection != null)
				_downloadConnection.disconnect();
			cancel(true);
		}
		return _log;
	}
	
	@Override
	protected void onCancelled() {
		downloadInCorso = false;
		active = false;
		if (_downloadConnection != null)
			_downloadConnection.disconnect();
	}
	
	@Override
	protected void onPostExecute(String result) {
		downloadInCorso = false;
		super.onPostExecute(result);
		try {
				// Building `HouseAds` first reloads the previously cached XML into the static
				// fields; the parsers below then overwrite them with the new values.
				houseAds = new HouseAds(activity);
				Document parser = Utils.initWithData(_xmlData);
				String tagName = "ha";
				analizzaRootHa(parser.getElementsByTagName(tagName).item(0));
				// Teams must be parsed before interstitial, because `analizzaRootIn` saves the
				// qualified teams that `analizzaRootTeam` sets.
				tagName = "teams";
				analizzaRootTeam(parser.getElementsByTagName(tagName).item(0));
				tagName = "interstitial";
				analizzaRootIn(parser.getElementsByTagName(tagName).item(0));
				// The XML is cached only after all three elements parse; any exception skips the
				// write and keeps the old cache.
				String path = Utils.getPathXmlHA(activity);
				File f = new File(path);
				if(!f.exists()){
				  f.createNewFile();
				}
				
				FileOutputStream fos = new FileOutputStream(f);
				fos.write(_xmlData.getBytes());
				fos.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void analizzaRootHa(Node root)  throws Exception {
		Element e = ((Element)root);
		houseAds.setProg(e.getAttributeNode("prog").getValue());
		_urlImage =  e.getAttributeNode("urlImg").getValue();
		houseAds.set_urlImg(_urlImage);
		
		Settings sett = new Settings();
		try {
			sett.init(activity);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// A new campaign: load its image and enable the house ad
		if (!houseAds.getProg().equals(sett.getHAProg())) {
			// Posted to the UI thread because downloadImage touches views; the image itself is
			// fetched on a thread of its own.
			activity.runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
				  Log.e("RIFRA", "-- TREAHD IMAGE INIT");
				  try {
					downloadImage(_urlImage);  
				  }catch(Exception ex){
					  Log.e("RIFRA", "-- TREAHD IMAGE EXCEPTION ---- "+ex.toString()+" --- "+ex.getMessage());
				  }
			  } 
			  });
			// `onPostExecute` runs on the UI thread, so `runOnUiThread` ran `downloadImage`
			// immediately. Its `setHAEnabled(false)` therefore came before this `true`.
			sett.setHAEnabled(true);
		}else{
			sett.setHAEnabled(false);
		}
		// `get_prog` reads the static field `setProg` just set, so the new prog is stored. A later
		// download with the same prog takes the else branch.
		sett.setHAProg(HouseAds.get_prog());
		houseAds.set_urlGoogle(e.getAttributeNode("urlGooglePlay").getValue());
		sett.setHAUrlGoogle(houseAds.get_urlGoogle());
	}
	
	/**
	 * Stores the local image path, derived as in `HouseAds.aggiorna`, and makes the house-ad
	 * layout visible at once; the bitmap appears later, when the background thread posts it.
	 */
	private void downloadImage(String path) throws Exception{
		Settings _sett = new Settings();
		_sett.init(activity);
		_sett.setHAEnabled(false);
		URL url = new URL(path);
		String fileName = Utils.getPath(activity);
		fileName = fileName.trim() + url.getFile().toLowerCase();
		File file = new File(fileName);
		File file1 = new File(Utils.getPath(activity) + file.getName());
		HouseAds.set_pathImg(Utils.getPath(activity) + file1.getName());
	
		if (!file1.exists()) {
			file1.createNewFile();
				
		}
		
		Settings sett = new Settings();
		try {
			sett.init(activity);
		} catch (Exception e1) {
			
			e1.printStackTrace();
		}
		activity.findViewById(R.id.HouseAds_layout).setVisibility(View.VISIBLE);
		BitmapFactory.decodeFile(HouseAds.get_pathImg());
		final ImageView image = (ImageView) activity.findViewById(R.id.image_Ads);
		final URL newurl = new URL(path); 
		// The image is always downloaded again from the URL; the local file is only created, never
		// written. The download runs on its own thread, so a slow network does not hold the screen.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = newurl.openConnection().getInputStream();
					final Bitmap myBitmap = BitmapFactory.decodeStream(in);
					in.close();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							image.setImageBitmap(myBitmap);
							image.setEnabled(true);
						}
					});
				} catch (Exception ex) {
					Log.e("RIFRA", "-- TREAHD IMAGE EXCEPTION ---- "+ex.toString()+" --- "+ex.getMessage());
				}
			}
		}).start();
	}
	
	/**
	 * Reads qualified teams from `houseAds`, so `analizzaRootTeam` must already have run for the
	 * value to be current.
	 */
	private void analizzaRootIn(Node root)  throws Exception {
		Element e = ((Element)root);
		houseAds.set_interstitialPerc(e.getAttributeNode("perc").getValue());
		Settings _sett = new Settings();
		_sett.init(activity);
		_sett.setInterstitialPerc(houseAds.get_interstitialPerc());
		_sett.setQualifiedTeams(houseAds.get_qualifiedTeams());
	}
	private void analizzaRootTeam(Node root)  throws Exception {
		Element e = ((Element)root);
		houseAds.set_qualifiedTeams(e.getAttributeNode("qualified").getValue());
	}
	
	private String getNodeContent(Node n) {
		return n.getChildNodes().item(0).getNodeValue();
	}
	
	public String getXmlData() {
		return _xmlData;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getLog() {
		return _log;
	}


	public boolean isVisibility() {
		return visibility;
	}
	
	/**
	 * True only if a caller has set it, since this class only ever clears it.
	 */
	public static boolean isDownloadInCorso() {
		return downloadInCorso;
	}

	public static void setDownloadInCorso(boolean downloadInCorso) {
		HouseAdsDownloader.downloadInCorso = downloadInCorso;
	}

}
