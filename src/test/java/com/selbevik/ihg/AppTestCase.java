package com.selbevik.ihg;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevik.ihg.server.BackendServer;
import com.selbevik.ihg.ui.activity.SingleFragmentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests: the backend stand-in runs for each test class and ServiceHelper is
 * pointed at it; screens are opened the way the app opens them and the main looper is idled
 * until what a test waits for shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/** The seed's user (stubs/server/.../seed.json). */
	protected static final String MOBILE = "13800138000";
	protected static final String PASSWORD = "123456";

	protected static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new BackendServer();
		server.start();
		System.setProperty("ihg.server", server.rootUrl());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Stores the seed user's sign-in as a successful login does; the stand-in forgets the device's
	 * earlier sign-in, so the app's first request logs in again as this user (ServiceHelper.reLogin).
	 */
	protected static void signIn() {
		server.expireSessions();
		App.sPreferences.setUserName(MOBILE);
		App.sPreferences.setPsw(PASSWORD);
		App.sPreferences.setUserId(server.user(MOBILE).get("id").getAsString());
		App.sPreferences.setName(server.user(MOBILE).get("name").getAsString());
		App.sPreferences.setLoginIn(true);
	}

	/** Opens a screen as CommUtil.openSingleFragmentActivity does. */
	protected static SingleFragmentActivity open(Class<?> fragment) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity.class);
		intent.putExtra("fragment", fragment);
		intent.putExtra("finish_activity", true);
		return Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
	}

	/** Starts the activity that the app last asked to start, or fails. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null) {
			fail("no activity was started");
		}
		try {
			Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
			return Robolectric.buildActivity(type, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs the main looper, its clock going on by frames so that views lay out, until the condition
	 * holds (requests answer on background threads).
	 */
	protected static void waitUntil(String what, Callable<Boolean> condition) {
		long deadline = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				if (System.currentTimeMillis() > deadline) {
					fail("timed out waiting for " + what);
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
	}

	/** Waits until the screen shows the text. */
	protected static void waitForText(final Activity activity, final String text) {
		waitUntil("\"" + text + "\" on screen, which shows:\n" + textOf(activity), new Callable<Boolean>() {
			public Boolean call() {
				return textOf(activity).contains(text);
			}
		});
	}

	/** Waits until a toast with the text shows. */
	protected static void waitForToast(final String text) {
		waitUntil("toast \"" + text + "\"", new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The text of every shown TextView (buttons and fields too), one per line. */
	protected static String textOf(Activity activity) {
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}

	/** Types into a field of the screen. */
	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Clicks a view of the screen and lets the main looper run. */
	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
