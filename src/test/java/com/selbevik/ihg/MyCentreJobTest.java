/*
 * Tests the "my" centre: its entries, the user name, the head image upload and the delivery
 * addresses, each compared with what the test server holds. The address tests build on openList,
 * saveNewAddress, openRow and waitForFinish, and read the server's rows through MyEndpoints.
 * Several screens take their item from static setters set by the screen before, so one test clears
 * those statics to show each screen copes without them. Native graphics mode gives real bitmaps
 * and real text layout, which the head-image and title-button checks measure.
 */
package com.selbevik.ihg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selbevik.ihg.entity.AddressObject;
import com.selbevik.ihg.server.MyEndpoints;
import com.selbevik.ihg.ui.activity.SingleFragmentActivity;
import com.selbevik.ihg.ui.fragment.HomeWedeFragment;
import com.selbevik.ihg.ui.fragment.HomeWedeNotLoginFragment;
import com.selbevik.ihg.ui.fragment.LoginFragment;
import com.selbevik.ihg.ui.fragment.WeDeAboutFragment;
import com.selbevik.ihg.ui.fragment.WeDeAccountFragment;
import com.selbevik.ihg.ui.fragment.WeDeAddresssDetailFragment;
import com.selbevik.ihg.ui.fragment.WeDeAddresssFragment;
import com.selbevik.ihg.ui.fragment.WeDeCanCashBalanceFragment;
import com.selbevik.ihg.ui.fragment.WeDeCanCashCoinFragment;
import com.selbevik.ihg.ui.fragment.WeDeCashWithdrawRecordDetailFragment;
import com.selbevik.ihg.ui.fragment.WeDeCoinRecordDetailFragment;
import com.selbevik.ihg.ui.fragment.WeDeCommentDetailFragment;
import com.selbevik.ihg.ui.fragment.WeDeCoinRecordsFragment;
import com.selbevik.ihg.ui.fragment.WeDeCommonQuestionsFragment;
import com.selbevik.ihg.ui.fragment.WeDeConsumeOrdersFragment;
import com.selbevik.ihg.ui.fragment.WeDeContactServiceFragment;
import com.selbevik.ihg.ui.fragment.WeDeCooperationFragment;
import com.selbevik.ihg.ui.fragment.WeDeMianDanCashNumberFragment;
import com.selbevik.ihg.ui.fragment.WeDeMianDanQueueCashFragment;
import com.selbevik.ihg.ui.fragment.WeDeMianDanQueueRecordsFragment;
import com.selbevik.ihg.ui.fragment.WeDeMianDanRecordsFragment;
import com.selbevik.ihg.ui.fragment.WeDeOrdersFragment;
import com.selbevik.ihg.ui.fragment.WeDePeddingCommentAddFragment;
import com.selbevik.ihg.ui.fragment.WeDeProfileFragment;
import com.selbevik.ihg.ui.fragment.WeDeRechargeCenterFragment;
import com.selbevik.ihg.ui.fragment.WeDeResponceCommentFragment;
import com.selbevik.ihg.ui.fragment.WeDeSettingFragment;
import com.selbevik.ihg.ui.fragment.WeDeShareFragment;
import com.selbevik.ihg.ui.fragment.WeDeYunGouRecordDetailFragment;
import com.selbevik.ihg.ui.fragment.WeDeYunGouRecordsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

/** Issue 16: the "my" centre, the user name, the head image and the delivery addresses. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCentreJobTest extends AppTestCase {

	@Test
	public void twoAddressesAddedOneEditedTheOtherDeletedLeaveTheEditedOne() {
		signIn();
		String userId = App.sPreferences.getUserId();
		// Counting the seed rows first keeps the later size checks independent of how many
		// addresses the seed gives this user.
		int before = addresses(userId).size();
		saveNewAddress("收件人甲", "13711112222", "天河路1号");
		saveNewAddress("收件人乙", "13733334444", "北京路2号");
		assertEquals(before + 2, addresses(userId).size());

		// openRow already checks the receiver; the mobile shows the detail got the whole row, not
		// just its name.
		SingleFragmentActivity edit = openRow("收件人甲");
		assertEquals("13711112222", textOf(edit, R.id.mobileNo));
		type(edit, R.id.name, "收件人丙");
		// The title bar's right button saves; waitForFinish waits for the screen to close, then
		// checks the save toast.
		click(edit, R.id.btnRight);
		waitForFinish(edit, "保存成功");

		SingleFragmentActivity delete = openRow("收件人乙");
		click(delete, R.id.deleteAddress);
		TextView yes = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cancle); // the dialog's left button
		// The text is checked so the click lands on the confirming button, whatever its id is
		// called.
		assertEquals("确定", yes.getText().toString());
		yes.performClick();
		waitForFinish(delete, "删除成功");

		List<JsonObject> held = addresses(userId);
		assertEquals(before + 1, held.size());
		// Both added rows came after the seed rows, and deleting the second leaves the edited
		// first one last. For example, 1 seed row becomes 3 after the adds, then 2 after the
		// delete, and index 1 is the edited address.
		JsonObject kept = held.get(held.size() - 1);
		assertEquals("收件人丙", kept.get("receiver").getAsString());
		assertEquals("13711112222", kept.get("mobile").getAsString());
		SingleFragmentActivity addressList = openList();
		waitForText(addressList, "收件人丙");
		String list = textOf(addressList);
		// The whole list text is passed as the message, so a failure shows what the screen listed.
		assertTrue(list, list.contains("收件人丙") && list.contains("天河路1号"));
		assertFalse(list, list.contains("收件人甲") || list.contains("收件人乙"));
	}

	@Test
	public void anAddressPickedForAnOrderGoesBackToIt() {
		signIn();
		saveNewAddress("收件人丁", "13777778888", "江南西路4号");
		final AddressObject[] picked = new AddressObject[1];
		// While a listener is set, a row click hands the address back and closes the list instead
		// of opening the detail, as the last two assertions check.
		WeDeAddresssFragment.setOnSelectedListener(new WeDeAddresssFragment.OnSelectedListener() {
			public void onSelected(AddressObject addressObject) {
				picked[0] = addressObject;
			}
		});
		SingleFragmentActivity list = openList();
		waitForText(list, "收件人丁");
		ListView rows = (ListView) list.findViewById(R.id.listView);
		int last = rows.getAdapter().getCount() - 1;
		// The new address is the last row. ListView children are only the visible rows, so the
		// child index is the position minus the first visible position; for example, position 7
		// with row 3 at the top is child 4.
		rows.performItemClick(rows.getChildAt(last - rows.getFirstVisiblePosition()), last, last);
		assertEquals("江南西路4号", picked[0].getAddress());
		assertTrue(list.isFinishing());
		// No activity was started, so the pick didn't go on to the detail screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void anAddressWithoutReceiverIsRefused() {
		signIn();
		int before = addresses(App.sPreferences.getUserId()).size();
		SingleFragmentActivity list = openList();
		click(list, R.id.addAddressBtn);
		SingleFragmentActivity detail = follow();
		type(detail, R.id.mobileNo, "13755556666");
		type(detail, R.id.address, "海珠路3号");
		click(detail, R.id.btnRight);
		waitForToast("请输入收件人姓名");
		// A refused save keeps the detail open and adds no row on the server.
		assertFalse(detail.isFinishing());
		assertEquals(before, addresses(App.sPreferences.getUserId()).size());
	}

	@Test
	public void aNewUserNameShowsInTheCentre() {
		signIn();
		SingleFragmentActivity centre = open(HomeWedeFragment.class);
		waitForText(centre, "500");
		click(centre, R.id.myProfileLayout);
		SingleFragmentActivity account = follow();
		assertEquals("500", textOf(account, R.id.goinBalance));
		click(account, R.id.userNameLayout);
		SingleFragmentActivity profile = follow();
		assertTrue(fragmentOf(profile) instanceof WeDeProfileFragment);

		// An empty name is refused before any save, so the server keeps the seed name.
		type(profile, R.id.userName, "");
		click(profile, R.id.btnRight);
		waitForToast("请输入用户姓名");
		assertEquals("张三", server.user(MOBILE).get("name").getAsString());

		type(profile, R.id.userName, "赵六");
		click(profile, R.id.btnRight);
		waitForToast("保存用户名成功！");
		assertTrue(profile.isFinishing());
		assertEquals("赵六", server.user(MOBILE).get("name").getAsString());
		// A freshly opened centre must show the name saved on the server.
		waitForText(open(HomeWedeFragment.class), "赵六");
	}

	@Test
	public void aHeadImageFromThePickerIsUploadedAndComesBack() throws Exception {
		signIn();
		SingleFragmentActivity account = open(WeDeAccountFragment.class);
		Intent crop = pickToCrop(account);
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The crop answers with a 64-pixel square bitmap in its "data" extra, filled with an
		// opaque colour.
		Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3366cc);
		shadowOf(account).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitForToast("上传成功");
		// After the upload the picker popup must be gone, and the account icon must show the same
		// 64-pixel-wide bitmap.
		assertFalse(picker.isShowing());
		assertEquals(64, ((BitmapDrawable) ((ImageView) account.findViewById(R.id.icon)).getDrawable()).getBitmap().getWidth());

		String url = server.user(MOBILE).get("headerImgUrl").getAsString();
		// The stored file is fetched over HTTP from the URL the server saved on the user.
		InputStream in = new URL(url).openStream();
		byte[] stored = in.readAllBytes();
		in.close();
		// The bytes are masked with 0xff to compare them as 0–255. 0xFF 0xD8 opens every JPEG, so
		// the ARGB bitmap was uploaded encoded as JPEG.
		assertTrue(stored.length > 2 && (stored[0] & 0xff) == 0xff && (stored[1] & 0xff) == 0xd8); // a JPEG

		final ImageView icon = (ImageView) open(HomeWedeFragment.class).findViewById(R.id.icon);
		// The centre loads the head image from its URL asynchronously, so the test waits until the
		// icon holds a bitmap.
		waitUntil("the head image in the centre", new Callable<Boolean>() {
			public Boolean call() {
				return icon.getDrawable() instanceof BitmapDrawable;
			}
		});
		assertEquals(64, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aCropAnswerWithoutAnImageUploadsNothing() {
		signIn();
		SingleFragmentActivity account = open(WeDeAccountFragment.class);
		shadowOf(account).receiveResult(pickToCrop(account), Activity.RESULT_OK,
				new Intent().putExtra("rect", new Rect(0, 0, 64, 64)));
		// After all pending requests end, headerImgUrl must still be empty, and the account screen
		// must stay open.
		letRequestsEnd();
		assertEquals("", server.user(MOBILE).get("headerImgUrl").getAsString());
		assertFalse(account.isFinishing());
	}

	/** Clicks the head image, picks 相册 in its menu and answers the gallery: returns the crop's request. */
	private static Intent pickToCrop(SingleFragmentActivity account) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(account, R.id.changeIconLayout);
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// phoneTv is the album entry of the popup menu.
		picker.getContentView().findViewById(R.id.phoneTv).performClick();
		// The album choice starts a GET_CONTENT request for a result. Answering it with an image
		// URI makes the screen start the crop, whose request is returned for the caller to answer.
		Intent gallery = shadowOf(account).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(account).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		return shadowOf(account).getNextStartedActivityForResult().intent;
	}

	/**
	 * A restarted process has lost the item that the screens before hand on in statics: the screens
	 * that need it close, the queue records show without their luck positions.
	 */
	@Test
	public void screensStartedAgainWithoutTheItemHandedToThemCloseOrDoWithout() {
		signIn();
		// Clearing each static setter's item leaves these screens in the state they would be in
		// after a process restart.
		WeDeAddresssDetailFragment.setAddressObject(null);
		WeDePeddingCommentAddFragment.setDealHistoryDetailObject(null);
		WeDeCommentDetailFragment.setXiaoFeiOrderConfirmObject(null);
		WeDeCashWithdrawRecordDetailFragment.setCashTiXianListObject(null);
		WeDeCoinRecordDetailFragment.setCoinHistoryListObject(null);
		WeDeYunGouRecordDetailFragment.setChouJiangRecordListObject(null);
		WeDeMianDanCashNumberFragment.setLingQianSummaryObject(null);
		WeDeMianDanQueueCashFragment.setLingQianSummaryObject(null);
		for (Class<?> screen : new Class<?>[] { WeDeAddresssDetailFragment.class, WeDePeddingCommentAddFragment.class,
				WeDeCommentDetailFragment.class, WeDeCashWithdrawRecordDetailFragment.class,
				WeDeCoinRecordDetailFragment.class, WeDeYunGouRecordDetailFragment.class,
				WeDeMianDanCashNumberFragment.class, WeDeMianDanQueueCashFragment.class }) {
			SingleFragmentActivity opened = open(screen);
			// Idling lets each screen run its start and close itself before isFinishing is read;
			// the class name labels which one failed.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(screen.getSimpleName(), opened.isFinishing());
		}
		WeDeMianDanRecordsFragment.setLingQianMyProfile(null);
		WeDeMianDanQueueRecordsFragment.setLingQianMyProfile(null);
		// Without the profile statics the record lists still load. Two rows are awaited: the
		// header and the one waiting record in the seed.
		waitForRows((ListView) open(WeDeMianDanRecordsFragment.class).findViewById(R.id.listView), 1 + 1); // header, 1 waiting
		waitForRows((ListView) open(WeDeMianDanQueueRecordsFragment.class).findViewById(R.id.listView), 1 + 1);
	}

	@Test
	public void theCentreEntriesOpenTheirScreensSignedInAndOut() {
		signIn();
		// ids and screens are parallel: the i-th click must start the i-th fragment. The
		// obligation and huangou entries both open the consume orders screen.
		assertOpens(open(HomeWedeFragment.class), new int[] { R.id.btnSetting, R.id.myProfileLayout, R.id.orderLayout,
				R.id.obligationLayout, R.id.huangouLayout, R.id.yunGuoLayout, R.id.coinLayout, R.id.coinRecordLayout,
				R.id.buyCoinBtn, R.id.mianDanLayout, R.id.cooperationLayout, R.id.feebackLayout, R.id.questionLayout,
				R.id.servicePhoneLayout, R.id.shareLayout, R.id.aboutLayout }, WeDeSettingFragment.class,
				WeDeAccountFragment.class, WeDeOrdersFragment.class, WeDeConsumeOrdersFragment.class,
				WeDeConsumeOrdersFragment.class, WeDeYunGouRecordsFragment.class, WeDeCanCashCoinFragment.class,
				WeDeCoinRecordsFragment.class, WeDeRechargeCenterFragment.class, WeDeCanCashBalanceFragment.class,
				WeDeCooperationFragment.class, WeDeResponceCommentFragment.class, WeDeCommonQuestionsFragment.class,
				WeDeContactServiceFragment.class, WeDeShareFragment.class, WeDeAboutFragment.class);
		// Only the flag is cleared, so the not-signed-in centre opens with the rest of the sign-in
		// still stored.
		App.sPreferences.setLoginIn(false);
		// The login and register buttons both open LoginFragment.
		assertOpens(open(HomeWedeNotLoginFragment.class), new int[] { R.id.btnSetting, R.id.loginBtn, R.id.registerBtn,
				R.id.feebackLayout, R.id.questionLayout, R.id.aboutLayout, R.id.servicePhoneLayout,
				R.id.cooperationLayout }, WeDeSettingFragment.class, LoginFragment.class, LoginFragment.class,
				WeDeResponceCommentFragment.class, WeDeCommonQuestionsFragment.class, WeDeAboutFragment.class,
				WeDeContactServiceFragment.class, WeDeCooperationFragment.class);
	}

	@Test
	public void theTitleBarButtonsShowTheirWordsWholeOnOneLine() {
		signIn();
		assertWhole(open(HomeWedeFragment.class), "设置", R.id.btnSetting);
		assertWhole(open(WeDeResponceCommentFragment.class), "+", R.id.btnRight);
		assertWhole(open(WeDeProfileFragment.class), "保存", R.id.btnRight);
	}

	/**
	 * Idling first gives the button its measured width and text Layout. The word must fit on one
	 * line inside the width minus both total paddings; for example, a 60-pixel button with 8
	 * pixels each side leaves 44 pixels of room.
	 */
	private static void assertWhole(SingleFragmentActivity screen, String word, int id) {
		TextView button = (TextView) screen.findViewById(id);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(word, button.getText().toString());
		assertEquals(word, 1, button.getLayout().getLineCount());
		float room = button.getWidth() - button.getTotalPaddingLeft() - button.getTotalPaddingRight();
		assertTrue(word + " in " + room, button.getLayout().getLineWidth(0) <= room);
	}

	/** Clicking each view of the centre starts a screen showing the fragment at the same place. */
	private static void assertOpens(SingleFragmentActivity centre, int[] ids, Class<?>... screens) {
		for (int i = 0; i < ids.length; i++) {
			click(centre, ids[i]);
			// getNextStartedActivity takes the next queued intent, so each click is checked
			// against its own. Null means the click started nothing, reported by the view's
			// resource name.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertNotNull(centre.getResources().getResourceEntryName(ids[i]), next);
			// The started screen names its fragment class in the "fragment" extra.
			assertEquals(screens[i], next.getSerializableExtra("fragment"));
		}
	}

	private static List<JsonObject> addresses(String userId) {
		// Reads the user's rows of the server's addresses table directly, bypassing the app.
		return server.area(MyEndpoints.class).rowsOf("addresses", userId);
	}

	/** The address list, once its rows (or its empty answer) have come. */
	private static SingleFragmentActivity openList() {
		final SingleFragmentActivity list = open(WeDeAddresssFragment.class);
		waitUntil("the address list", new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is set once the answer comes, even when it has no rows, so an empty
				// list still ends the wait.
				return ((ListView) list.findViewById(R.id.listView)).getAdapter() != null;
			}
		});
		return list;
	}

	/** Adds an address through the list's add button and the detail screen. */
	private static void saveNewAddress(String receiver, String mobile, String address) {
		// A fresh list is opened for each address.
		click(openList(), R.id.addAddressBtn);
		SingleFragmentActivity detail = follow();
		// A new address's detail hides the delete button, which tells adding apart from editing.
		assertEquals(View.GONE, detail.findViewById(R.id.deleteAddress).getVisibility());
		type(detail, R.id.name, receiver);
		type(detail, R.id.mobileNo, mobile);
		type(detail, R.id.address, address);
		click(detail, R.id.btnRight);
		waitForFinish(detail, "保存成功");
	}

	/** Waits until the screen closes itself (toasts repeat, so they can't tell) and checks its toast. */
	private static void waitForFinish(final Activity screen, String toast) {
		waitUntil(toast, new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		// The latest toast is read once the screen has closed, so it is the one from this save or
		// delete.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Clicks the list row of the receiver and follows to the detail screen it opens. */
	private static SingleFragmentActivity openRow(String receiver) {
		// clickRow picks the list row showing this receiver; the detail it opens must show the
		// same receiver.
		clickRow(openList(), R.id.listView, receiver);
		SingleFragmentActivity detail = follow();
		assertEquals(receiver, textOf(detail, R.id.name));
		return detail;
	}
}
