/*
 * Runs sign-in work end to end: register, login, forgotten password, session renewal, request
 * failures and exit. Screens are started through StartActivity or opened directly, and followed
 * from one to the next with follow(). Verification codes are read from the server's
 * SignInEndpoints area rather than an SMS. The tests share App.sPreferences, which holds the
 * sign-in, and the server's user records. failureOf sends a bare ServiceHelper request and waits
 * for its callback. The system property ihg.server is pointed at a local portal for one case and
 * restored afterwards.
 */
package com.selbevik.ihg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.server.SignInEndpoints;
import com.selbevik.ihg.ui.activity.MainTabActivity;
import com.selbevik.ihg.ui.activity.SingleFragmentActivity;
import com.selbevik.ihg.ui.activity.StartActivity;
import com.selbevik.ihg.ui.fragment.ForgetPsswrodFragment;
import com.selbevik.ihg.ui.fragment.HomeWedeFragment;
import com.selbevik.ihg.ui.fragment.HomeWedeNotLoginFragment;
import com.selbevik.ihg.ui.fragment.LoginFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** Login, register, forgotten password, session renewal and exit (issue 9; the login check of issue 6). */
public class LoginJobTest extends AppTestCase {

	@Test
	public void registerANewMobileWithTheSentCodeAndTheMyTabShowsItSignedIn() {
		// startApp boots the app as on a later run and myTab switches to the centre tab; with no
		// sign-in that tab offers the register and login buttons.
		Activity my = myTab(startApp());
		click(my, R.id.registerBtn);
		SingleFragmentActivity register = follow();
		type(register, R.id.mobileNo, "15012345678");
		click(register, R.id.getValidateCode);
		waitForToast("验证码已发送，请留意手机短信。");
		// The code typed is the one the server generated for this mobile.
		type(register, R.id.validateCode, server.area(SignInEndpoints.class).verifyCode("15012345678"));
		type(register, R.id.regPassword, "abc123");
		click(register, R.id.registerBtn);
		// Registration ends asynchronously, so the test waits on the stored sign-in flag instead
		// of a toast.
		waitUntil("signed in", () -> App.sPreferences.isLoginIn());

		assertEquals("abc123", server.user("15012345678").get("password").getAsString());
		assertEquals(userIdOf("15012345678"), App.sPreferences.getUserId());
		MainTabActivity tabs = follow();
		assertTrue(shown(tabs) instanceof HomeWedeFragment);
		waitForText(tabs, "15012345678");
	}

	@Test
	public void registerRefusesAnEmptyMobileAKnownMobileAndAWrongCode() {
		// The static flag must be set before the screen is opened so LoginFragment shows its
		// register form.
		LoginFragment.setIsRegister(true);
		SingleFragmentActivity register = open(LoginFragment.class);
		click(register, R.id.getValidateCode);
		waitForToast("请输入手机号码。");
		// MOBILE is the seed user's number, so asking for a code must be refused as already
		// registered.
		type(register, R.id.mobileNo, MOBILE);
		click(register, R.id.getValidateCode);
		waitForToast("该手机号码已注册");

		type(register, R.id.mobileNo, "15087654321");
		click(register, R.id.getValidateCode);
		waitForToast("验证码已发送，请留意手机短信。");
		String code = server.area(SignInEndpoints.class).verifyCode("15087654321");
		// Only the first digit is changed, which guarantees a different code: "1234" becomes
		// "2234" and "5678" becomes "1678".
		type(register, R.id.validateCode, code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1));
		type(register, R.id.regPassword, "abc123");
		click(register, R.id.registerBtn);
		waitForToast("验证码错误");
		// A refused registration must neither create the user on the server nor sign in locally.
		assertNull(server.user("15087654321"));
		assertFalse(App.sPreferences.isLoginIn());
	}

	/** Issue 6: the login screen opened from the not-signed-in centre. */
	@Test
	public void wrongPasswordIsRefusedWithTheServersMessageAndTheRightOneShowsTheUser() {
		Activity my = myTab(startApp());
		click(my, R.id.loginBtn);
		SingleFragmentActivity login = follow();
		type(login, R.id.userName, MOBILE);
		// A password other than PASSWORD; the toast expected is the server's own message passed
		// through.
		type(login, R.id.password, "654321");
		click(login, R.id.loginBtn);
		waitForToast("密码错误");
		assertFalse(App.sPreferences.isLoginIn());

		type(login, R.id.password, PASSWORD);
		click(login, R.id.loginBtn);
		waitUntil("signed in", () -> App.sPreferences.isLoginIn());
		assertEquals(userIdOf(MOBILE), App.sPreferences.getUserId());
		MainTabActivity tabs = follow();
		// The seed user's name and the 500 both arrive with the profile request, so they are
		// waited for before the mobile is checked.
		waitForText(tabs, "张三");
		waitForText(tabs, "500");
		assertTrue(textOf(tabs).contains(MOBILE));
	}

	@Test
	public void forgottenPasswordSetsANewOneThatSignsIn() {
		Activity my = myTab(startApp());
		click(my, R.id.loginBtn);
		SingleFragmentActivity login = follow();
		click(login, R.id.forgetPasswordBtn);
		SingleFragmentActivity forget = follow();
		// The forgotten-password screen is hosted in the same kind of activity as login, so its
		// fragment is checked.
		assertTrue(fragmentOf(forget) instanceof ForgetPsswrodFragment);

		type(forget, R.id.mobileNo, "13900139000");
		click(forget, R.id.getValidateCode);
		waitForToast("验证码已发送，请留意手机短信。");
		type(forget, R.id.validateCode, server.area(SignInEndpoints.class).verifyCode("13900139000"));
		type(forget, R.id.regPassword, "new-pass");
		type(forget, R.id.password, "new-pass");
		click(forget, R.id.ghekcValidaCodeBtn);
		// In the seed data, user id "2" belongs to 13900139000. After the new password is set the
		// screen signs in with it, which switches the stored user id.
		waitUntil("signed in as 李四", () -> "2".equals(App.sPreferences.getUserId()));

		assertEquals("new-pass", server.user("13900139000").get("password").getAsString());
		assertTrue(App.sPreferences.isLoginIn());
		assertEquals("李四", App.sPreferences.getName());
		assertTrue(follow() instanceof MainTabActivity);
		// each of its requests (code, check, new password, login) showed a progress dialog
		assertEquals(4, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count());
	}

	@Test
	public void aStaleSessionIsRenewedWithTheStoredUserAndTheScreenStillGetsItsData() {
		signIn();
		// A stale local name, so the later assertion proves that the renewed session's profile
		// overwrote it.
		App.sPreferences.setName("旧名字");
		// The server forgets all sessions; the request must sign in again with the mobile and
		// password stored by signIn.
		server.expireSessions();
		MainTabActivity tabs = startApp();
		myTab(tabs);
		waitForText(tabs, "500");
		assertEquals("张三", App.sPreferences.getName());
		waitForText(tabs, "张三");
	}

	/**
	 * A request always ends in its callback: when a needed sign-in can't be renewed (no stored user,
	 * or a password changed elsewhere) and when the answer is no JSON (a network's login page).
	 */
	@Test
	public void aRequestThatCantGetItsAnswerFailsInsteadOfWaiting() throws Exception {
		server.expireSessions();
		// Before any signIn nothing is stored to renew with, so the request fails with the
		// server's message instead of waiting.
		assertEquals("需要登录", failureOf(ServiceHelper.GET_MY_PROFILE));

		signIn();
		// The stored password no longer matches the server's, so renewal fails with the
		// wrong-password message.
		App.sPreferences.setPsw("654321");
		assertEquals("密码错误", failureOf(ServiceHelper.GET_MY_PROFILE));

		// Port 0 lets the system pick a free port; every path answers 200 with an HTML page
		// instead of JSON.
		HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		portal.createContext("/", exchange -> {
			byte[] page = "<html>请先登录网络</html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		portal.start();
		// Points the base URL the app reads from this property at the portal. The finally restores
		// the test server's root URL so later tests don't reach a stopped server.
		System.setProperty("ihg.server", "http://127.0.0.1:" + portal.getAddress().getPort() + "/rest/");
		try {
			// A 200 answer that cannot be parsed must still end in onFailure, with the parse
			// exception named in the message.
			assertTrue(failureOf(ServiceHelper.GET_ABOUT).contains("JsonSyntaxException"));
		} finally {
			System.setProperty("ihg.server", server.rootUrl());
			portal.stop(0);
		}
	}

	@Test
	public void exitClearsTheSignInOpensTheLoginScreenAndTheMyTabShowsTheNotSignedInCentre() {
		signIn();
		Activity my = myTab(startApp());
		letRequestsEnd(); // else the centre's renewal of the sign-in may land after the exit
		click(my, R.id.btnSetting);
		SingleFragmentActivity setting = follow();
		click(setting, R.id.exit);
		// Exit asks for confirmation in a dialog. The sign-out is checked right after the confirm
		// click, with no wait.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertFalse(App.sPreferences.isLoginIn());
		// Sign-out leaves the user id and password as empty strings rather than null.
		assertEquals("", App.sPreferences.getUserId());
		assertEquals("", App.sPreferences.getPsw());

		SingleFragmentActivity login = follow();
		assertTrue(fragmentOf(login) instanceof LoginFragment);
		// Going back from the login screen lands on the tabs, whose centre tab now shows the
		// not-signed-in fragment.
		click(login, R.id.btnBack);
		MainTabActivity tabs = follow();
		assertTrue(shown(tabs) instanceof HomeWedeNotLoginFragment);
	}

	/** Sends a request with no parameters of its own and returns the message of its failure. */
	private static String failureOf(String uri) {
		// A one-element array lets the anonymous callback hand back its result; null means the
		// request hasn't ended yet.
		final String[] failure = new String[1];
		// A freshly built activity serves as the request's context; the empty map adds no
		// parameters of its own.
		ServiceHelper.send(Robolectric.buildActivity(Activity.class).setup().get(), uri, new HashMap<String, String>(), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A marker rather than null, so a request that wrongly succeeds ends the wait and
				// fails the caller's comparison with a readable value.
				failure[0] = "succeeded";
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				failure[0] = msg;
			}
		});
		waitUntil("the request to end", () -> failure[0] != null);
		return failure[0];
	}

	/** The app's start on a later run: StartActivity, then the tabs. */
	private static MainTabActivity startApp() {
		// Set before StartActivity runs; the follow() after it expects the tabs to be the next
		// screen started.
		App.sPreferences.setShowGuidPage(true);
		Robolectric.buildActivity(StartActivity.class).setup();
		return follow();
	}

	/** Switches to the "my" tab and returns its activity. */
	private static Activity myTab(MainTabActivity tabs) {
		// Index 4 is the centre tab, the same index shown() asserts. Idling the main looper lets
		// the tab's activity come up before it is read.
		tabs.setCurrentTab(4);
		shadowOf(Looper.getMainLooper()).idle();
		return tabs.getCurrentActivity();
	}

	/** The screen of the tabs' current tab. */
	private static Fragment shown(MainTabActivity tabs) {
		// shown() reads the current activity, so it first checks that the tabs are still on the
		// centre tab.
		assertEquals(4, tabs.getTabHost().getCurrentTab());
		return fragmentOf((SingleFragmentActivity) tabs.getCurrentActivity());
	}
}
