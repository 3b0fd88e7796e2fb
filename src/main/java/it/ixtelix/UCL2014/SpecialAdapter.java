/*
 * Extends SimpleAdapter so that, after the normal binding of map values into a row, getView
 * restyles the row from text that the binding placed in hidden labels: a result colour, a media
 * URL, a score flag, a winner number and a section title. It alternates translucent backgrounds by
 * position. It sets each row's height as a fraction of a container view in the host activity,
 * found by the id given to the constructor. Each branch sets visibility in both directions,
 * because list rows are recycled and would otherwise keep the previous row's state.
 */
package it.ixtelix.UCL2014;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SpecialAdapter extends SimpleAdapter {
	
	/**
	 * Picked by position parity: even rows get 0x99DEDEDE, odd rows 0x99FFFFFF.
	 */
	private int[] colors = new int[] { 0x99DEDEDE, 0x99FFFFFF };
	private Activity activity;

    /**
     * Id of the RelativeLayout in activity whose height scales every non-header row.
     */
    private int idContenitore;
    /**
     * Row height per 1920 units of container height; see the scaling in getView.
     */
    private float percent;
    private Context context;

	public SpecialAdapter(Context context, ArrayList<HashMap<String, Object>> items, int resource,
	String[] from, int[] to, Activity act, int id, float percent) {
	   super(context, items, resource, from, to);
	   activity = act;
       idContenitore = id;
       this.percent = percent;
       this.context = context;
	}
	
	    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	   // SimpleAdapter inflates or reuses the row and fills its labels before the hidden values
	   // are read below.
	   View view = super.getView(position, convertView, parent);

	   int colorPos = position % colors.length;
	   view.setBackgroundColor(colors[colorPos]);
	    
	   TextView color = (TextView) view.findViewById(R.id.lblColor);
	   TextView risultato = (TextView)view.findViewById(R.id.parr_lblRisultato);
	   // Tries the match layout's result label first and then the round layout's, so one adapter
	   // serves both row layouts.
	   if (risultato == null)
	        risultato = (TextView)view.findViewById(R.id.gior_lblRisultato);
	                                               
       // Whenever a result label exists, lblColor must also exist and hold a string that
       // Color.parseColor accepts, such as #FF5300; either branch applies that colour.
       if (risultato != null && color.getText().equals( "#FF5300"))
       {
           risultato.setTextColor(Color.parseColor((String)color.getText()));
       }
       else if (risultato != null)
       {
           risultato.setTextColor(Color.parseColor((String)color.getText()));
       }
        
       ImageView parr_bnMedia = (ImageView)view.findViewById(R.id.parr_bnMedia);
       TextView lblUrlMedia = (TextView)view.findViewById(R.id.lblUrlMedia);

       // A non-empty URL shows the media button, and a click opens the URL through
       // Utils.alertMedia. Layouts that contain lblUrlMedia must also contain parr_bnMedia.
       if (lblUrlMedia != null)
       {
           String urlMatch = (String)lblUrlMedia.getText();
           if(! urlMatch.equals(""))
           {
               parr_bnMedia.setVisibility(View.VISIBLE);
               parr_bnMedia.setOnClickListener(new View.OnClickListener()
               {
                   @Override
                   public void onClick(View v) {
                       Utils.alertMedia(v.getContext(), urlMatch, "Highlights");
                   }
               });
           }
           else
                parr_bnMedia.setVisibility(View.GONE);
       }
       else if (parr_bnMedia != null)
           parr_bnMedia.setVisibility(View.GONE);



       TextView viewResult = (TextView)view.findViewById(R.id.gior_viewResult);
       // The text true shows the score image and score; any other text hides both.
       if (viewResult != null)
       {
           String result = (String)viewResult.getText();
           if (result.equals("true"))
           {
               view.findViewById(R.id.gior_imgScore).setVisibility(View.VISIBLE);
               view.findViewById(R.id.gior_ScoreMatch).setVisibility(View.VISIBLE);
           }
           else
           {
               view.findViewById(R.id.gior_imgScore).setVisibility(View.GONE);
               view.findViewById(R.id.gior_ScoreMatch).setVisibility(View.GONE);
           }

       }

       TextView winnerBall = (TextView)view.findViewById(R.id.gior_winnerBall);
       // A value of 1 or 2 shows only that side's winner marker; any other value hides both.
       if (winnerBall != null)
       {
           String winner = (String)winnerBall.getText();
           if (winner.equals("1"))
           {
               view.findViewById(R.id.gior_winner1).setVisibility(View.VISIBLE);
               view.findViewById(R.id.gior_winner2).setVisibility(View.GONE);


           }
           else if (winner.equals("2"))
           {
               view.findViewById(R.id.gior_winner2).setVisibility(View.VISIBLE);
               view.findViewById(R.id.gior_winner1).setVisibility(View.GONE);
           }
           else
            {
               view.findViewById(R.id.gior_winner1).setVisibility(View.GONE);
               view.findViewById(R.id.gior_winner2).setVisibility(View.GONE);
           }

       }


       AbsListView.LayoutParams lp = (AbsListView.LayoutParams)view.getLayoutParams();
       TextView title = (TextView)view.findViewById(R.id.finr_title);
       // A non-empty finr_title turns the row into a section header: the title is copied to the
       // visible title label, the normal content is hidden, and the stripe colour is replaced.
       if (title != null)
       {
           TextView titleRow = (TextView)view.findViewById(R.id.finr_title_row);
           LinearLayout Layout_center = (LinearLayout)view.findViewById(R.id.tb);
           LinearLayout Layout_title = (LinearLayout)view.findViewById(R.id.Layout_title);

           titleRow.setText(title.getText());
           if (!title.getText().equals(""))
           {
               Layout_center.setVisibility(View.GONE);
               Layout_title.setVisibility(View.VISIBLE);
               view.setBackgroundColor(Color.parseColor("#54FFFFFF"));

               // The header row takes the height of its title.
               lp.height = AbsListView.LayoutParams.WRAP_CONTENT;
               view.setLayoutParams(lp);
           }
           else
           {
               Layout_center.setVisibility(View.VISIBLE);
               Layout_title.setVisibility(View.GONE);

               // Scales the row to the container: with a 960-pixel container and percent 200,
               // 960*200/1920 gives 100 pixels. A container that has not been laid out yet reports
               // height 0, which makes the row 0 pixels tall.
               lp.height =(int)(screenHeight(context)*percent/1920);
               view.setLayoutParams(lp);
           }
       }
         else
       {
           // Layouts without a title label always use the scaled height.
           lp.height =(int)(screenHeight(context)*percent/1920);
           view.setLayoutParams(lp);
       }

	    return view;
	}
	
	
	/**
	 * Returns the current pixel height of the container view in the stored activity, not the
	 * height of the screen.
	 */
	public int screenHeight(Context c)
    {
        RelativeLayout contenitore = (RelativeLayout)activity.findViewById(idContenitore);
        return contenitore.getHeight();
    }

}
