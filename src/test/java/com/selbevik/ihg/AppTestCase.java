package com.selbevik.ihg;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jingchen.pulltorefresh.pullableview.Pullable;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selbevik.ihg.entity.Shop;
import com.selbevik.ihg.entity.YunItemListObject;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.server.BackendServer;
import com.selbevik.ihg.server.OrderEndpoints;
import com.selbevik.ihg.ui.activity.SingleFragmentActivity;
import com.selbevik.ihg.ui.fragment.ShopDetailFragment;
import com.selbevik.ihg.ui.fragment.YunGuoItemDetailFragment;
import com.selbevik.ihg.ui.fragment.YunGuoOrderConfirmFragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests: the backend stand-in runs for each test class and ServiceHelper is
 * pointed at it; screens are opened the way the app opens them and the main looper is idled
 * until what a test waits for shows. Every wait should wait for the very thing a test then
 * asserts (or acts on): requests answer on background threads, in any order.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/** The seed's user (stubs/server/.../seed.json). */
	protected static final String MOBILE = "13800138000";
	/**
	 * The password matching MOBILE in the seed; signIn() uses the pair.
	 */
	protected static final String PASSWORD = "123456";

	/**
	 * One server for all tests of a class. State one test leaves stays for the later tests, and
	 * JUnit fixes no order between them.
	 */
	protected static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new BackendServer();
		server.start();
		// Carries the server's root URL to the app's code.
		System.setProperty("ihg.server", server.rootUrl());
	}

	/**
	 * A shop centre's draw item hands its area code on in statics that only the detail and confirm
	 * screens' onDestroy drop, and tests leave screens open: each test starts without a centre's
	 * area, as a fresh process does.
	 */
	@Before
	public void noCentresArea() {
		YunGuoItemDetailFragment.setAreaCode(null);
		YunGuoOrderConfirmFragment.setAreaCode(null);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Lets the requests still under way end: their answers would otherwise reach the next test
	 * (the main looper outlives a test) and, say, sign it in.
	 */
	@After
	public void letRequestsEnd() {
		waitUntil("requests to end", new Callable<Boolean>() {
			public Boolean call() {
				// Idle only once no request thread is left.
				if (requestsRunning()) {
					return false;
				}
				// The idle may run callbacks that start further requests, such as a re-login and
				// its retry, so the check repeats afterwards.
				shadowOf(Looper.getMainLooper()).idle();
				return !requestsRunning();
			}
		});
	}

	/** A request of the xUtils stand-in runs on a thread of its own named after it. */
	private static boolean requestsRunning() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("HttpUtils ")) {
				return true;
			}
		}
		return false;
	}

	/** Stores the seed user's sign-in (see signInAs). */
	protected static void signIn() {
		signInAs(MOBILE, PASSWORD);
	}

	/**
	 * Stores a seed user's sign-in as a successful login does; the stand-in forgets the device's
	 * earlier sign-in, so the app's first request logs in again as this user (ServiceHelper.reLogin).
	 */
	protected static void signInAs(String mobile, String password) {
		server.expireSessions();
		App.sPreferences.setUserName(mobile);
		App.sPreferences.setPsw(password);
		App.sPreferences.setUserId(userIdOf(mobile));
		App.sPreferences.setName(server.user(mobile).get("name").getAsString());
		App.sPreferences.setLoginIn(true);
	}

	/** A seed user's id on the stand-in. */
	protected static String userIdOf(String mobile) {
		return server.user(mobile).get("id").getAsString();
	}

	/** A seed user's coin balance on the stand-in. */
	protected static int coinsOf(String mobile) {
		return server.user(mobile).get("coinBalance").getAsInt();
	}

	/** A shop's goods screen, from the shop's goods list (the shop handed on as the home list does). */
	protected static SingleFragmentActivity goodsScreen(String shopId, String goods) {
		ShopDetailFragment.setShop(new Shop(shopId));
		clickRow(open(ShopDetailFragment.class), R.id.listView, goods);
		SingleFragmentActivity item = follow();
		// Waits for the goods' name so the screen has its data before anything clicks it.
		waitForText(item, goods);
		return item;
	}

	/** A shop's goods' order confirm screen, reached by 立即购买 on its goods screen. */
	protected static SingleFragmentActivity confirmScreenFor(String shopId, String goods) {
		click(goodsScreen(shopId, goods), R.id.buyBtn);
		return follow();
	}

	/** Submits the order confirm screen and follows on to the payment screen. */
	protected static SingleFragmentActivity placeOrder(SingleFragmentActivity confirm) {
		click(confirm, R.id.submitOrderBtn);
		click(waitForDialog("下单成功"), R.id.cancle); // 确定: on to the payment
		SingleFragmentActivity pay = follow();
		waitForText(pay, "订单编号：");
		return pay;
	}

	/** Pays from the cash balance once the payment screen shows it ("余额50.0元"); the caller waits for the answer. */
	protected static void payByCash(SingleFragmentActivity pay, String balance) {
		waitForText(pay, balance);
		click(pay, R.id.cashBalancePay);
		click(pay, R.id.submitPayBtn);
	}

	/** A seed user's latest deal on the stand-in. */
	protected static JsonObject lastDeal(String mobile) {
		List<JsonObject> deals = server.area(OrderEndpoints.class).rowsOf("deals", userIdOf(mobile));
		// Throws IndexOutOfBoundsException when the user has no deals.
		return deals.get(deals.size() - 1);
	}

	/** Opens an item's detail as the lucky-user row does: an item of that id only. */
	protected static SingleFragmentActivity openDetail(String itemId) {
		YunGuoItemDetailFragment.setYunItemListObject(new YunItemListObject(itemId));
		return open(YunGuoItemDetailFragment.class);
	}


	/**
	 * From the detail screen: joins, asks for the shares on the confirm screen once it holds the
	 * coin balance from the server, and confirms; the caller waits for the answer it asserts.
	 */
	protected static void buy(SingleFragmentActivity detail, int shares) {
		click(detail, R.id.submitYunguoBtn);
		SingleFragmentActivity confirm = followWhenStarted();
		// Assumes MOBILE is the signed-in user, because the awaited text is that user's balance.
		waitForText(confirm, coinsOf(MOBILE) + "金币");
		type(confirm, R.id.buyNumber, String.valueOf(shares));
		click(confirm, R.id.submitYunguoBtn);
		// The confirm dialog's button is found by its text, not by an id.
		clickButton(waitForDialog("是否参加0购").getWindow().getDecorView(), "确定");
	}

	/** Opens a screen as CommUtil.openSingleFragmentActivity does. */
	protected static SingleFragmentActivity open(Class<?> fragment) {
		return openController(fragment).get();
	}

	/** Opens a screen as open() does, keeping its lifecycle at hand (to leave and come back). */
	protected static ActivityController<SingleFragmentActivity> openController(Class<?> fragment) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity.class);
		intent.putExtra("fragment", fragment);
		intent.putExtra("finish_activity", true);
		// setup() takes the activity through create, start, resume and visible.
		return Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup();
	}

	/** Starts the activity that the app last asked to start, or fails. */
	protected static <T extends Activity> T follow() {
		return AppTestCase.<T>followController().get();
	}

	/** Starts the activity that the app last asked to start, keeping its lifecycle at hand, or fails. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> ActivityController<T> followController() {
		// Takes the intent off the queue, so each started activity can be followed only once.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null) {
			fail("no activity was started");
		}
		try {
			// Works only for explicit intents; an implicit one has no component and fails here.
			Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
			return Robolectric.buildActivity(type, next).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the app asks to start an activity (on an answer), then starts it. */
	protected static <T extends Activity> T followWhenStarted() {
		waitUntil("an activity to start", new Callable<Boolean>() {
			public Boolean call() {
				// Peeks without taking, so follow() still finds the intent.
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		return follow();
	}

	/** The fragment a screen shows in its fragment container. */
	protected static Fragment fragmentOf(SingleFragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	/**
	 * Runs the main looper, its clock going on by frames so that views lay out, until the condition
	 * holds (requests answer on background threads).
	 */
	protected static void waitUntil(String what, Callable<Boolean> condition) {
		// Real time of 15 s, not looper time.
		long deadline = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				// The looper's clock moves on by 20 ms per step so frames and delayed posts run.
				// At least one step runs even when the condition already holds.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				// Checked after the condition, so a condition that comes true on the last step
				// still passes.
				if (System.currentTimeMillis() > deadline) {
					fail("timed out waiting for " + what);
				}
				// Real sleep gives the request threads time to post their answers.
				Thread.sleep(10);
			}
		} catch (Exception e) {
			// fail() throws an AssertionError, which is not an Exception, so it passes through
			// with its own message. Only the condition's exceptions and interrupts are wrapped.
			throw new AssertionError(what, e);
		}
	}

	/** Waits until the screen shows the text. */
	protected static void waitForText(final Activity activity, final String text) {
		// The screen's text in this message is taken once, before waiting, so it shows the screen
		// at the start rather than at the timeout.
		waitUntil("\"" + text + "\" on screen, which shows:\n" + textOf(activity), new Callable<Boolean>() {
			public Boolean call() {
				return textOf(activity).contains(text);
			}
		});
	}

	/** Waits until the screen no longer shows the text. */
	protected static void waitForTextGone(final Activity activity, final String text) {
		waitUntil("\"" + text + "\" gone", new Callable<Boolean>() {
			public Boolean call() {
				return !textOf(activity).contains(text);
			}
		});
	}

	/** Waits until a TextView of the screen shows exactly the text. */
	protected static void waitForViewText(final Activity activity, final int id, final String text) {
		waitUntil("\"" + text + "\" in view " + id, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(textOf(activity, id));
			}
		});
	}

	/** Waits until a toast with the text shows. */
	protected static void waitForToast(final String text) {
		waitUntil("toast \"" + text + "\"", new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast counts; a match followed by another toast is missed.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Waits until a WebView of the screen was given a page holding the text, as HTML with a base
	 * URL: that way a '%' or '#' in it is not read as an escape or the page's end.
	 */
	protected static void waitForPage(Activity activity, int id, final String text) {
		final ShadowWebView page = shadowOf((WebView) activity.findViewById(id));
		waitUntil("a page with \"" + text + "\"", new Callable<Boolean>() {
			public Boolean call() {
				// Only the last loadDataWithBaseURL counts; loadUrl and loadData leave this null.
				return page.getLastLoadDataWithBaseURL() != null && page.getLastLoadDataWithBaseURL().data.contains(text);
			}
		});
	}

	/** Waits until the latest dialog shows, holding the text, and returns it. */
	protected static Dialog waitForDialog(final String text) {
		waitUntil("a dialog \"" + text + "\"", new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				// Only the latest dialog is searched, not earlier ones still open.
				return dialog != null && dialog.isShowing() && textOf(dialog.getWindow().getDecorView()).contains(text);
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/** The text of every shown TextView of the screen (buttons and fields too), one per line. */
	protected static String textOf(Activity activity) {
		return textOf(activity.getWindow().getDecorView());
	}

	/** The text of every shown TextView in the view (a dialog's, a list row), one per line. */
	protected static String textOf(View view) {
		StringBuilder text = new StringBuilder();
		collect(view, text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		// A view that is not VISIBLE is skipped with all its children, even children that are
		// VISIBLE themselves.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews add no line. Lines come in depth-first view order.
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

	/** The text of a TextView of the screen. */
	protected static String textOf(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Types into a field of the screen. */
	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Clicks a view of the screen and lets the main looper run. */
	protected static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	/** Clicks a view of the screen's fragment (base_layout's title bar may hold the same id, as mSearchBtn). */
	protected static void clickInFragment(Activity activity, int id) {
		// Searching inside the container finds the fragment's view, not a title-bar view with the
		// same id.
		click(activity.findViewById(R.id.fragmentContainer).findViewById(id));
	}

	/** Clicks a view of the dialog and lets the main looper run. */
	protected static void click(Dialog dialog, int id) {
		click(dialog.findViewById(id));
	}

	/** Clicks the Button with the text inside the view (say a dialog's decor view), or fails. */
	protected static void clickButton(View root, String text) {
		View button = buttonWithText(root, text);
		if (button == null) {
			fail("no button \"" + text + "\" in:\n" + textOf(root));
		}
		click(button);
	}

	private static View buttonWithText(View view, String text) {
		// contentEquals, because getText() is a CharSequence. The match must be exact, and the
		// first one found depth-first wins.
		if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = buttonWithText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits until a list of the screen's fragment shows a row with the text, then clicks the row. */
	protected static void clickRow(Activity activity, int listId, String text) {
		clickRow((AbsListView) activity.findViewById(R.id.fragmentContainer).findViewById(listId), text);
	}

	/** Waits until the list shows a row with the text, then clicks the row. */
	protected static void clickRow(final AbsListView list, final String text) {
		// An array, so the anonymous Callable can hand the found row back.
		final View[] row = new View[1];
		waitUntil("row \"" + text + "\"", new Callable<Boolean>() {
			public Boolean call() {
				// Only rows laid out now are searched, not adapter items scrolled off screen.
				for (int i = 0; i < list.getChildCount(); i++) {
					if (textOf(list.getChildAt(i)).contains(text)) {
						row[0] = list.getChildAt(i);
						return true;
					}
				}
				return false;
			}
		});
		// A child's index is not its adapter position once the list scrolls or has headers.
		int position = list.getPositionForView(row[0]);
		list.performItemClick(row[0], position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(View view) {
		view.performClick();
		// idle() runs only what is due now. Answers from the server need a waitUntil.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends the signed-in user's request to the stand-in the given number of times, one after the
	 * other, through ServiceHelper as the screens do (the fields in name, value pairs): the many
	 * rows that a list's second page needs.
	 */
	protected static void sendTimes(int times, String endpoint, String... fields) {
		for (int i = 0; i < times; i++) {
			HashMap<String, String> params = new HashMap<String, String>();
			// Needs a signed-in user in the preferences.
			params.put("userId", App.sPreferences.getUserId());
			// Fields come in name, value pairs; an odd count throws
			// ArrayIndexOutOfBoundsException.
			for (int f = 0; f < fields.length; f += 2) {
				params.put(fields[f], fields[f + 1]);
			}
			// Null means no answer yet. "" marks success, and a message marks failure.
			final String[] answer = new String[1];
			ServiceHelper.send(RuntimeEnvironment.getApplication(), ServiceHelper.SERVER_ROOT + endpoint, params,
					new RequestCallBack<String>() {
						public void onSuccess(ResponseInfo<String> responseInfo) {
							answer[0] = "";
						}

						public void onFailure(HttpException error, String msg) {
							answer[0] = msg;
						}
					});
			// Each request is awaited before the next, so rows are made in the order sent.
			waitUntil(endpoint + " answered", new Callable<Boolean>() {
				public Boolean call() {
					return answer[0] != null;
				}
			});
			// A failure whose message is null leaves the answer at null, and the wait times out
			// instead.
			if (!answer[0].isEmpty()) {
				fail(endpoint + ": " + answer[0]);
			}
		}
	}

	/** Waits until the list's adapter holds exactly that many items (its header views counted). */
	protected static void waitForRows(final ListView list, final int count) {
		waitUntil(count + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// With headers, getAdapter() wraps the list's adapter, so the header views are
				// counted.
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
	}

	/**
	 * Scrolls the pull-to-refresh layout's content to its end, then drags a finger up over the
	 * layout, far enough to ask for more.
	 */
	protected static void pullUp(Activity activity, int layoutId) {
		View layout = activity.findViewById(layoutId);
		final View content = ((ViewGroup) layout).getChildAt(0);
		if (content instanceof ListView) {
			((ListView) content).setSelection(((ListView) content).getCount() - 1);
		} else {
			content.scrollTo(0, ((ViewGroup) content).getChildAt(0).getHeight());
		}
		waitUntil("the content's end", new Callable<Boolean>() {
			public Boolean call() {
				// The content must implement Pullable, or the cast throws.
				return ((Pullable) content).canPullUp();
			}
		});
		// Gesture: down at 80% of the height, ten moves 40 px apart every 10 ms, and up 400 px
		// above the start at 120 ms.
		long t = SystemClock.uptimeMillis();
		float x = layout.getWidth() / 2f;
		float y = layout.getHeight() * 0.8f;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 400, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
