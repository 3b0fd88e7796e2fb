package it.ixtelix.UCL2014;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.example.games.basegameutils.BaseGameActivity;

import java.util.ArrayList;

/**
 * Base activity mapping Android lifecycle callbacks to view* hooks and keeping a shared static
 * stack of Intents for navigation between sub-activities.
 */
public abstract class XCActivity extends BaseGameActivity {

	/**
	 * Values for passaggio, the lifecycle step passed to onMemoryError when an error dialog is
	 * confirmed.
	 */
	public static int PASSAGGIO_CREAZIONE = 1;
	public static int PASSAGGIO_PAUSE = 2;
	public static int PASSAGGIO_RESUME = 3;
	public static int PASSAGGIO_WINDOW_FOCUS = 4;
	
	/**
	 * -1 means the navigation stack is empty; otherwise it indexes the top Intent in stackActvity.
	 */
	private static int stackPosition = -1;
	/**
	 * false until a resume has completed; viewWillAppear receives true only on resumes after the
	 * first.
	 */
	private static boolean inBackground = false;

	private static boolean inChiusura = false;
	private static ArrayList<Intent> stackActvity = new ArrayList<Intent>();
	private boolean isMain = false;
	private int actId;
	private int passaggio = 0;
	
	public XCActivity(boolean bShowFeedback) {
		super(bShowFeedback);
	}
	/**
	 * Method executed only at the creation of the activity
	 * 
	 * @return : id of the activity
	 */
	protected abstract int viewDidLoad() throws Exception;

	/**
	 * Method called both at creation and after that
	 * 
	 * @param isInResume
	 * 
	 */
	protected abstract void viewWillAppear(boolean isInResume)throws Exception;

	/** Called after the activity is displayed */
	protected abstract void viewDidAppear();

	/** Called before the activity is out of the screen */
	protected abstract void viewWillDisappear();

	protected abstract void viewDidDisappear();

	/** Called when the back button is pressed */
	protected abstract boolean viewBackPressed();

	/** Called when activity is going to be destroyed */
	protected abstract void viewDidUnload();
	
	
	protected abstract void adViewDidLoad();

	public abstract void onPostExecute();

	public abstract void onTimeOutExecute();

	@Override
	/** Metodo eseguito solo al momento della creazione dell'activity */
	protected void onCreate(Bundle savedInstanceState) {
		
		passaggio = PASSAGGIO_CREAZIONE;
		
		try {
			super.onCreate(savedInstanceState);
			actId = viewDidLoad();
			// Only reached if viewDidLoad succeeds; on a caught error actId stays 0.
			inBackground = false;
		} catch (OutOfMemoryError e) {
			outOfMemoryAlert("onCreate");
		} catch (RuntimeException e) {
			RuntimeExceptionAlert("onCreate");			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Method called when the application is put in the background */
	@Override
	/** Metodo chiamato quando l'applicazione viene messa in background */
	protected void onPause() {
		
		passaggio = PASSAGGIO_PAUSE;
		
		try {
			super.onPause();
			viewWillDisappear();
		} catch (OutOfMemoryError e) {
			outOfMemoryAlert("onPause");
		} catch (RuntimeException e) {
			RuntimeExceptionAlert("onPause");
		}
		
	}
	

	/** Method called when the application is restored in foreground */
	@Override
	/** Metodo chiamato quando l'applicazione viene riprisitinata in foreground */
	protected void onResume() {
		
		// Called outside the try so a failure in super is not turned into an alert.
		super.onResume();
		
		passaggio = PASSAGGIO_RESUME;
		
		try {
			reloadLastActivity();
			viewWillAppear(inBackground);
			// Set after viewWillAppear, so the first resume after create or back passes false.
			inBackground = true;
		} catch (OutOfMemoryError e) {
			outOfMemoryAlert("onResume");
		} catch (RuntimeException e) {
			RuntimeExceptionAlert("onResume");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	

	@Override
	/** Method called when focus changes */
	/** Metodo chiamato al cambio di focus */
	public void onWindowFocusChanged(boolean hasFocus) {
		
		passaggio = PASSAGGIO_WINDOW_FOCUS;
		
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			try {
				viewDidAppear();
			} catch (OutOfMemoryError e) {
				outOfMemoryAlert("onWindowFocusChanged");
			} catch (RuntimeException e) {
				RuntimeExceptionAlert("onWindowFocusChanged");
			}
		} else {
			try {
				viewDidDisappear();
			} catch (OutOfMemoryError e) {
				outOfMemoryAlert("onWindowFocusChanged");
			} catch (RuntimeException e) {
				RuntimeExceptionAlert("onWindowFocusChanged");
			}
		}
		
	}

	@Override
	/** Method called when the back button is pressed. */
	/** Metodo chiamato quando si preme il tasto back. */
	public void onBackPressed() {
		boolean superOnBackPressed = viewBackPressed();
		
		// Cleared so the next resume of the main activity reloads the stack top.
		inBackground = false;

		if (superOnBackPressed)
			super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		viewDidUnload();
		System.gc();
	}

	/**
	 * Starts an activity
	 * 
	 * @param intent
	 *            : intent for the start of the activity
	 * @param isMain
	 *            : is the activity called from a main activity or from a
	 *            subactivity
	 * @param forResult
	 *            : request code, or -1 to start without a result
	 */
	public void startXCActivity(Intent intent, boolean isMain, int forResult) {
		
		this.isMain = isMain;

		inChiusura = false;

		// Only the first push actually starts the activity. Later pushes just add the Intent and
		// finish this one, so the main activity's onResume launches it through reloadLastActivity.
		if (stackPosition == -1) { // se inizia stack
			stackPosition++;
			stackActvity.add(intent);
			if (forResult == -1)  
				startActivity(intent);
			else 
				startActivityForResult(intent, forResult);
			
		} else { // se non siamo all'inizio dello stack
			stackPosition++;
			stackActvity.add(intent);
			inBackground = false;
			finish();
		}
	}

	private void reloadLastActivity() {
		
		// Runs only in the main activity, when the stack is not empty and the resume follows a
		// create, back or finishActivity.
		if (!(inBackground) && stackPosition != -1 && this.isMain == true) {
			
			// After finishActivity the top entry is popped and the one below relaunched; popping
			// the last entry leaves the stack empty at -1 and launches nothing.
			if (inChiusura) {				
				stackActvity.remove(stackPosition);
				stackPosition--;
				if (stackPosition > -1){
					Intent intent = stackActvity.get(stackPosition);
					startActivity(intent);				
				}
			} else {
				Intent intent = stackActvity.get(stackPosition);
				startActivity(intent);
			}
			inChiusura = false;
			
		}
	}

	/**
	 * Get the activity id
	 * 
	 * @return : id of the activity
	 */
	public int getActId() {
		return actId;
	}

	/**
	 * Starts a new activity
	 * 
	 * @param intent
	 *            : intent for the activity start
	 */
	public void startActivityIntent(Intent intent) {

		startActivity(intent);

	}

	/** Closure of the view */
	public void finishActivity() {
		finish();
		inBackground = false;
		inChiusura = true;
	}

	public abstract void onMemoryError(int step);
	
	private void outOfMemoryAlert(String method){
		
		Log.e("RIFRA", "outOfMemoryAlert --- "+method);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
 
		// set title
		alertDialogBuilder.setTitle(R.string.OutOfMemoryErrorTitle);
		alertDialogBuilder.setMessage(R.string.OutOfMemoryErrorMess);
 
		final int fPassaggio = passaggio;
		
		alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				onMemoryError(fPassaggio);
			}
		});
		
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
 
		// show it
		alertDialog.show();
		
	}
	
	/**
	 * Uses the same out-of-memory title and message and reports the current lifecycle step to
	 * onMemoryError.
	 */
	private void RuntimeExceptionAlert(String method){
	
		Log.e("RIFRA", "RuntimeExceptionAlert --- "+method);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
 
		// set title
		alertDialogBuilder.setTitle(R.string.OutOfMemoryErrorTitle);
		alertDialogBuilder.setMessage(R.string.OutOfMemoryErrorMess);
 
		final int fPassaggio = passaggio;
		
		alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				onMemoryError(fPassaggio);
			}
		});
		
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
 
		// show it
		alertDialog.show();
		
	}
}
