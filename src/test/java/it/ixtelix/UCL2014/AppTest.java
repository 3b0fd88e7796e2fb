package it.ixtelix.UCL2014;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import it.ixtelix.UCL2014.logic.StaticData;
import it.ixtelix.UCL2014.parser.HouseAdsDownloader;
import it.ixtelix.UCL2014.parser.XMLChampionshipDowloader;
import it.ixtelix.UCL2014.server.DataServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the server stand-in and the app from its launcher for each test, and clears the app's
 * static state that a new process would not have.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected DataServer server;

	@Before
	public void startServer() throws Exception {
		// Fields are found by name through reflection, so renaming one of them makes every test
		// fail here with NoSuchFieldException.
		setStatic(BannerLayout.class, "activityAttuale", 1);
		setStatic(BannerLayout.class, "activityFutura", 0);
		setStatic(BannerLayout.class, "nGirone", 0);
		setStatic(XCActivity.class, "stackPosition", -1);
		setStatic(XCActivity.class, "inBackground", false);
		setStatic(XCActivity.class, "stackActvity", new ArrayList<Intent>());
		setStatic(FinaliActivity.class, "scrollToNextMatch", true);
		setStatic(GiocoActivity.class, "scrollToNextMatch", true);
		setStatic(StaticData.class, "scorePronostici", -1);
		StaticData.setXmlDati(null);
		StaticData.setPredictions(null);
		// A test that ended while a download was running would otherwise leave the flag set, and
		// the next test's downloads would be refused.
		XMLChampionshipDowloader.setDownloadInCorso(false);
		HouseAdsDownloader.setDownloadInCorso(false);
		server = DataServer.start(0);
	}

	@After
	public void stopServer() {
		// Dropping the controllers stops activities of one test from being reached by resume in
		// the next.
		controllers.clear();
		server.stop();
	}

	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		// Needed for private fields. Passing null as the target only works for static fields.
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper until the condition holds, while background tasks go on. */
	static void waitFor(BooleanSupplier condition) throws Exception {
		// 400 rounds of 50 ms, about 20 seconds plus the idle time, before it gives up.
		for (int i = 0; i < 400; i++) {
			// Runs the work that background threads have posted to the main looper, so the
			// condition can see its results.
			idle();
			if (condition.getAsBoolean())
				return;
			// The sleep gives background threads time to run.
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Waits until no championship or house-ads download is running. */
	static void settle() throws Exception {
		waitFor(() -> !XMLChampionshipDowloader.isDownloadInCorso() && !HouseAdsDownloader.isDownloadInCorso());
	}

	private static HashMap<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	/** Opens the launcher activity and waits for its first downloads. */
	static MainActivity startApp() throws Exception {
		// setup runs the activity up to resumed and visible. Window focus is then given as a real
		// start would give it.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
		// Kept so that resume can drive this activity's lifecycle later.
		controllers.put(controller.get(), controller);
		settle();
		assertOpened(controller.get());
		return controller.get();
	}

	/** Opens the activity the given one asked for, as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		// Takes the intent off the shadow's queue. If no activity was started, it is null and the
		// next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// Built from the same intent, so its extras reach the new activity.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true);
		controllers.put(controller.get(), controller);
		idle();
		assertOpened(controller.get());
		return controller.get();
	}

	/** XCActivity shows its "out of memory" alert for any failure in the lifecycle. */
	static void assertOpened(Activity activity) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Only a showing alert counts. An older dismissed one is ignored.
		if (alert != null && alert.isShowing())
			assertNotEquals(activity.getString(R.string.OutOfMemoryErrorTitle), shadowOf(alert).getTitle().toString());
	}

	/** Brings the activity back to the front, as when the one above it closes. */
	static void resume(Activity activity) {
		// Pause and then resume is what the activity below gets when the one above it closes.
		controllers.get(activity).pause().resume();
		idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the list row whose data holds the given value under the given key. */
	static void clickRow(Activity activity, int listId, String key, String value) {
		ListView list = (ListView) activity.findViewById(listId);
		for (int i = 0; i < list.getCount(); i++)
			if (value.equals(((HashMap<?, ?>) list.getItemAtPosition(i)).get(key))) {
				// Scrolling first makes sure the row has a child view. getChildAt counts from the
				// first visible row, so row 12 with row 10 first visible is child 2.
				list.setSelection(i);
				idle();
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
				idle();
				return;
			}
		throw new AssertionError(value + " not listed");
	}

	/** Opens a screen of the tab bar from the home screen and closes its help. */
	static <T extends Activity> T tab(MainActivity main, int tabId) throws Exception {
		click(main, tabId);
		T activity = next(main);
		// Clicking the help overlay closes it.
		click(activity, R.id.ContenitoreInfo);
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Every text the screen shows. */
	static List<String> texts(View view) {
		List<String> all = new ArrayList<String>();
		// A width of 0 means the view was never laid out, so its texts are not on screen.
		if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0)
			return all;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			all.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return all;
	}
}
