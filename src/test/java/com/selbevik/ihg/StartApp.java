package com.selbevik.ihg;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selbevik.ihg.ui.activity.MainTabActivity;
import com.selbevik.ihg.ui.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README: mvn -q test -Dtest=StartApp): the backend stand-in, then the app from its
 * launcher activity as on a first run (the guide, then the tabs); prints what the home tab shows
 * and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		// StartActivity does not show the guide itself; the guide is the next activity it starts,
		// which follow() returns.
		Robolectric.buildActivity(StartActivity.class).setup();
		Activity guide = follow();
		screenshot(guide, "target/guide.png");
		ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
		// Moves to the guide's last page before tapping enter, as a user paging through would.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		click(guide, R.id.enterBtn);

		MainTabActivity tabs = follow();
		// Waits for a home-tab entry that comes from the server, so the printout and screenshot
		// show the filled tab.
		waitForText(tabs, "购物中心");
		System.out.println("---- the home tab shows:\n" + textOf(tabs));
		screenshot(tabs, "target/start.png");
	}

	/**
	 * Draws the decor view as it is laid out. A width or height of 0 makes createBitmap throw.
	 * Without native graphics mode the picture holds no real pixels.
	 */
	private static void screenshot(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target folder must already exist, or this throws FileNotFoundException.
		FileOutputStream out = new FileOutputStream(new File(path));
		// PNG is lossless, so the quality of 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("---- screenshot: " + path);
	}
}
