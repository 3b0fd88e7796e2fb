package it.ixtelix.UCL2014;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): opens the launcher activity with the server stand-in running, waits
 * for its first downloads and the house ad's image, writes target/screen.png and prints the texts
 * the screen shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		MainActivity main = startApp();
		ImageView ad = (ImageView) main.findViewById(R.id.image_Ads);
		// The house ad's image comes on a thread of its own.
		if (main.findViewById(R.id.HouseAds_layout).getVisibility() == View.VISIBLE)
			waitFor(() -> ad.getDrawable() instanceof BitmapDrawable);
		View screen = main.getWindow().getDecorView();
		// NATIVE graphics mode makes draw produce real pixels. The bitmap takes the laid-out size
		// of the decor view.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		// PNG is lossless, so the quality of 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen texts: " + texts(screen));
	}
}
