package it.ixtelix.UCL2014;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

import java.net.HttpURLConnection;

/**
 * JavaScript is enabled on purpose for the loaded pages.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends XCActivity {
	private WebView webView;
	private static int heightPixels;
	RelativeLayout Bordo;
	protected ImageView btnChiudi;
	boolean viewAd = true;
	TextView webTitle;


	public WebActivity() {
		super(false);
	}

	/**
	 * Reads the title and URL from extras keyed by package name plus "title"/"url"; a missing
	 * extras bundle makes b null and this throws.
	 */
	@Override
	protected int viewDidLoad() {
		// Method executed only at the creation of the activity
		setContentView(R.layout.web);
		// Orientation is locked to portrait here, yet onConfigurationChanged still handles
		// landscape sizes.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Re-size Bordo Layout
		Bordo = (RelativeLayout) findViewById(R.id.Bordo);
		ResizeView.ScaleDisplay(getApplicationContext(), Bordo);

		// "Mettere in secondo piano" cookies contenuti nei siti che caricano pubblicità
		CookieSyncManager.createInstance(getBaseContext());
		// webView impostata in finestra
		webView = (WebView) findViewById(R.id.webview);
		webView.setWebChromeClient(new WebChromeClient());

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);

		// Recupero dati passati in input
		Bundle b = getIntent().getExtras();

		final String url;

		String title = b.getString(getPackageName() + "title");
		url = b.getString(getPackageName() + "url");

		// Set link per pulsante "Chiudi"
		btnChiudi = (ImageView) findViewById(R.id.web_btnClose);
		webTitle = (TextView) findViewById(R.id.web_title);

		// "Mettere in secondo piano" cookies contenuti nei siti che caricano
		// pubblicità
		webView.setWebViewClient(new WebViewClient() {
			// Passes the field webView to super rather than the view argument; both are the same
			// WebView here.
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(webView, url);
				CookieSyncManager.getInstance().sync();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				// Only a 404 error closes the activity; other load errors leave the page open.
				if (errorCode == HttpURLConnection.HTTP_NOT_FOUND)
					finish();
			}
		});

		// Must run after webTitle and the WebViewClient are set, or setText fails and the
		// error/finish hooks are not yet installed.
		openURL(title, url);
		// Listener per pulsante "Chiudi"
		findViewById(R.id.web_Layout_btnClose).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finishActivity();
					}
				});

		// Stored statically, so every instance shares the last measured smart banner height.
		heightPixels = AdSize.SMART_BANNER.getHeightInPixels(this);
		
		// Any failure reading the advertising setting is only logged and the page stays open.
		try {
			Settings sett = new Settings();
			sett.init(this);
			boolean abilitaPubblicita = sett.getAdvertising(this);
			if (abilitaPubblicita) {
				Utils.getEnableiAd();
			}
		} catch (Exception e){
             e.printStackTrace();
		}

		// The returned layout id becomes this activity's actId.
		return R.layout.web;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Controlla se lo schermo è in modalità portrait o landscape
		int widthDp = getResources().getDisplayMetrics().widthPixels;
		int heightDp = getResources().getDisplayMetrics().heightPixels;
		if (widthDp > heightDp) {
			// Re-size Bordo Layout
			ResizeView.ScaleDisplayWidth(getApplicationContext(), Bordo);

		} else {
			// Re-size Bordo Layout
			ResizeView.ScaleDisplay(getApplicationContext(), Bordo);

		}
		Bordo.invalidate();
	}

	@Override
	public void onPostExecute() {
	}

	@Override
	public void onTimeOutExecute() {
	}

	private void openURL(String title, String url) {
		webTitle.setText(title);
		webView.loadUrl(url);
		webView.requestFocus();
	}

	/** Called before the activity is displayed */
	protected void viewWillAppear(boolean isInResume) {
		// Method called both at creation and after that
		if (isInResume) {
			Utils.setIntertitial(this);
		}
	
	}

	@Override
	/** Called after the activity is displayed */
	protected void viewDidAppear() {
		Utils.getEnableiAd();
	}

	/** Called before the activity is out of the screen */
	protected void viewWillDisappear() {
	}

	protected void viewDidDisappear() {
	}
	


	@Override
	protected boolean viewBackPressed() {
		finishActivity();
		return false;
	}
	
	@Override
	public void onMemoryError(int step) {
		finishActivity();		
	}

	@Override
	protected void viewDidUnload() {
	}
	
	@Override
	protected void adViewDidLoad() {
	}

	@Override
	public void onSignInFailed() {
		
	}

	@Override
	public void onSignInSucceeded() {
		
	}
}
