/*
 * A custom layout that inflates the house-ad panel, hides it at creation and handles its clicks.
 * The close button hides the panel, and the image opens the store page of the app id supplied by
 * HouseAds, falling back to the web store when no store app handles the link.
 */
package it.ixtelix.UCL2014;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import it.ixtelix.UCL2014.parser.HouseAds;

public class HouseLayout extends RelativeLayout implements View.OnClickListener{
	
	private View bannerView;
	private Context context;
	HouseAds houseAds;	
	public boolean wasPaused = false;
	protected ImageView btnClose_Ads;
	protected ImageView image_Ads;
	
	public HouseLayout(Context context, AttributeSet attrs) throws Exception
	{
		super(context, attrs);
		this.context = context;
		bannerView = LayoutInflater.from(context).inflate(R.layout.house, null, false);
		addView(bannerView);
		try
        {
                Utils.datiFromPackage(context);
        } catch (Exception e) {
                e.printStackTrace();
        }
		
		// In the layout editor only the inflated view is shown; the ad data, the settings and the
		// click listeners are set up only on a device.
		if (!isInEditMode())
		{
			houseAds = new HouseAds(context);			
			btnClose_Ads = (ImageView)findViewById(R.id.btnClose_Ads);
			btnClose_Ads.setOnClickListener(this);
			setOnClickListener(this);
			/************* Settings **************************/
			Settings sett = new Settings();
			try {
				sett.init(context);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			image_Ads = (ImageView)findViewById(R.id.image_Ads);
			image_Ads.setOnClickListener(this);
			// The panel starts hidden whenever the view is built.
			findViewById(R.id.HouseAds_layout).setVisibility(View.GONE);
		}
	}
	

	public void viewDidAppear()
	{
		RelativeLayout Bordo = (RelativeLayout) ((Activity)context).findViewById(R.id.Bordo);
		LayoutParams layoutParams = (LayoutParams) Bordo.getLayoutParams();
	}
	
	public void onPostExecute()	{	}

	@Override
	public void onClick(View v) {
		int idClicker = v.getId();		
		if (idClicker == R.id.btnClose_Ads)
		{
			findViewById(R.id.HouseAds_layout).setVisibility(View.GONE);
		} else if (idClicker == R.id.image_Ads)
		{
			// The value from HouseAds is used as the package id in the store URL.
			String appPackageName = houseAds.get_urlGoogle();
		    try {
		        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		    } catch (ActivityNotFoundException anfe) {
		    	context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
		    }			

		}
		
	}
	
}
