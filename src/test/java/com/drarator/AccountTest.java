/*
 * Drives the account screens by typing and clicking: login, registration, password change, the
 * account screen, buying a book and sending feedback. Each step is checked both on the screens and
 * on the server side. Server-side checks go through serverLogin, which sends the app's own login
 * request and parses the answer, so a changed password or balance is read back as "status" or
 * "member_gold". Members are registered the same way, and BookServer.giveGold adds gold between
 * steps.
 */
package com.drarator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import bookserver.BookServer;

import com.drarator.bean.User;
import com.drarator.commons.BookRoomUtil;
import com.drarator.commons.PraseData;
import com.drarator.commons.RequestData;
import com.drarator.ui.BookDetailActivity;
import com.drarator.ui.BookRoomActivity;
import com.drarator.ui.BuyListActivity;
import com.drarator.ui.IndexActivity;
import com.drarator.ui.LoginActivity;
import com.drarator.ui.RegActivity;
import com.drarator.ui.ReregActivity;
import com.drarator.ui.SettingActivity;
import com.drarator.ui.SuggestActivity;
import com.drarator.ui.UserInfoActiivty;
import com.galvimex.muldownloadtest.AppConstants;

import java.util.Map;

import net.evrilio.app.R;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Accounts and purchases, against the book server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends StoreTestBase {

	/** A member made with the app's own request, as RegActivity sends it. */
	private static void register(String name, String password) {
		// The mail is built from the name, so the account screen later shows the name followed by
		// this domain.
		new RequestData().reg("action=api&do=reg", fields("data", name, "member_password", password, "member_mail", name + "@example.org"));
	}

	/** What the server answers to a login, through the app's own request and parser. */
	private static Map<String, String> serverLogin(String name, String password) {
		// In the asserts below, "status" is "1" for an accepted password and "-1" for a refused
		// one.
		return PraseData.login(new RequestData().login("action=api&do=login", fields("data", name, "member_password", password)));
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * The tests take a finished login screen as a successful login; a refused login leaves the
	 * screen open, as the first test shows.
	 */
	private static void logIn(String name, String password) {
		final LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.username, name);
		type(login, R.id.password, password);
		login.findViewById(R.id.submitbut).performClick();
		waitUntil(login::isFinishing);
	}

	@Test
	public void accountMenuLogsInAndShowsTheAccount() {
		register("ada", "pw1");
		IndexActivity index = startIndex();
		// Menu item 1 leads to the login screen when nobody is logged in.
		shadowOf(index).clickMenuItem(1);
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.username, "ada");
		type(login, R.id.password, "wrong");
		login.findViewById(R.id.submitbut).performClick();
		waitForToast("登录失败，请检查用户名和密码是否正确。");
		// "0" in LOGINSTATUS means logged out; a successful registration sets "1".
		assertEquals("0", User.LOGINSTATUS);
		assertFalse(login.isFinishing());

		type(login, R.id.password, "pw1");
		login.findViewById(R.id.submitbut).performClick();
		waitUntil(login::isFinishing);
		UserInfoActiivty info = open(UserInfoActiivty.class);
		assertEquals("ada", text(info, R.id.username));
		assertEquals("ada@example.org", text(info, R.id.email));
		// A newly registered member starts with no gold.
		assertEquals("0", text(info, R.id.gold));
	}

	@Test
	public void registerLogsInANewNameAndRefusesATakenOne() {
		start(LoginActivity.class, null).findViewById(R.id.reg).performClick();
		final RegActivity reg = open(RegActivity.class);
		// The same text goes into the name and both password fields, so the passwords match and
		// the password equals the name.
		for (int id : new int[] { R.id.username, R.id.password, R.id.password2 }) {
			type(reg, id, "bea");
		}
		type(reg, R.id.email, "bea@example.org");
		reg.findViewById(R.id.reg).performClick();
		waitUntil(reg::isFinishing);
		assertEquals("1", User.LOGINSTATUS);
		assertEquals("bea", User.getInstance().getMember_name());
		// The password here is the name itself, as typed above.
		assertEquals("1", serverLogin("bea", "bea").get("status"));

		RegActivity again = start(RegActivity.class, null);
		type(again, R.id.username, "bea");
		type(again, R.id.password, "other");
		type(again, R.id.password2, "other");
		again.findViewById(R.id.reg).performClick();
		// A name already taken gets a failure toast, and the register screen stays open.
		waitForToast("注册失败，请修改注册名重新注册。");
		assertFalse(again.isFinishing());
	}

	/** Fills in the password change form as the user types it, and sends it. */
	private static void submitPasswordChange(ReregActivity rereg, String name, String password, String confirmation) {
		type(rereg, R.id.username, name);
		type(rereg, R.id.password, password);
		type(rereg, R.id.password2, confirmation);
		type(rereg, R.id.email, name + "@example.org");
		rereg.findViewById(R.id.reg).performClick();
	}

	private static void changePassword(String name, String password) {
		final ReregActivity rereg = open(ReregActivity.class);
		submitPasswordChange(rereg, name, password, password);
		waitUntil(rereg::isFinishing);
	}

	@Test
	public void changePasswordFromLoginAndFromTheAccount() {
		register("cy", "old");
		start(LoginActivity.class, null).findViewById(R.id.rereg).performClick();
		ReregActivity mistyped = start(ReregActivity.class, null);
		// The confirmation differs from the password, so the form is refused and the old password
		// still logs in.
		submitPasswordChange(mistyped, "cy", "new", "neu");
		waitForToast("两次输入的密码不一致");
		assertFalse(mistyped.isFinishing());
		assertEquals("1", serverLogin("cy", "old").get("status"));
		changePassword("cy", "new");
		// After the change, the server refuses the old password and accepts the new one.
		assertEquals("-1", serverLogin("cy", "old").get("status"));
		assertEquals("1", serverLogin("cy", "new").get("status"));

		logIn("cy", "new");
		// The same form can also be reached from the account screen; the second change must
		// invalidate the first new password.
		start(UserInfoActiivty.class, null).findViewById(R.id.rereg).performClick();
		changePassword("cy", "third");
		assertEquals("-1", serverLogin("cy", "new").get("status"));
		assertEquals("1", serverLogin("cy", "third").get("status"));
	}

	@Test
	public void accountRefreshesOnReturnOpensItsScreensAndLogsOut() throws Exception {
		register("dee", "pw");
		logIn("dee", "pw");
		UserInfoActiivty info = start(UserInfoActiivty.class, null);
		// The gold is added after the account screen has opened. It shows up only after the screen
		// is left and shown again, so the screen reloads the member on return.
		BookServer.giveGold("dee", 40);
		leaveAndReturn(info);
		waitUntil(() -> "40".equals(User.getInstance().getMember_gold()));

		info.findViewById(R.id.tobuylist).performClick();
		open(BuyListActivity.class);
		// On the account screen, submitbut logs out and closes the screen.
		info.findViewById(R.id.submitbut).performClick();
		assertEquals("0", User.LOGINSTATUS);
		assertTrue(info.isFinishing());
		IndexActivity index = startIndex();
		shadowOf(index).clickMenuItem(1);
		open(LoginActivity.class);

		logIn("dee", "pw");
		UserInfoActiivty again = start(UserInfoActiivty.class, null);
		again.findViewById(R.id.rereg).performClick();
		// The password change button closes the account screen while it opens the form.
		assertTrue(again.isFinishing());
		open(ReregActivity.class);
	}

	@Test
	public void buyAsksToLogInChecksTheBalanceAndDownloadsTheBook() throws Exception {
		BookDetailActivity detail = bookDetail("101");
		detail.findViewById(R.id.buybutton).performClick();
		// In this dialog the negative button is the one that goes ahead, here to the login screen.
		waitForDialog("您还未登录，立即登录？").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		open(LoginActivity.class);

		register("eve", "pw");
		logIn("eve", "pw");
		detail.findViewById(R.id.buybutton).performClick();
		waitForToast("您的余额不足，请充值！");
		// A refused purchase leaves the balance untouched.
		assertEquals("0", serverLogin("eve", "pw").get("member_gold"));

		BookServer.giveGold("eve", 50);
		detail.findViewById(R.id.buybutton).performClick();
		waitForToast("开始下载文件,您可以到书房中进行查看！");
		// 50 given, 20 left: this book costs 30.
		assertEquals("20", serverLogin("eve", "pw").get("member_gold"));
		// Buying writes the book's record, which the bookroom list reads.
		assertEquals("The Lighthouse Keeper", BookRoomUtil.getbooklist().get(0).get("book_name"));
		waitForDownload("a1f3c9.txt");
		String book = read("a1f3c9.txt");
		assertTrue(book.startsWith("Chapter 1.") && book.contains("Chapter 4."));

		file("a1f3c9.txt").delete();
		// With the file gone, buying again asks first, then downloads the book once more without
		// charging; the balance stays 20.
		detail.findViewById(R.id.buybutton).performClick();
		waitForDialog("您已购买过该书，可在您的账户查看已购买列表。").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitForDownload("a1f3c9.txt");
		assertEquals("20", serverLogin("eve", "pw").get("member_gold"));
	}

	@Test
	public void boughtListDownloadsABookAgainForTheBookroom() {
		register("fay", "pw");
		// Buys book 302 straight through the request at price 0, so the buy list has one row
		// without any gold being given.
		new RequestData().getBookDetail("action=api&do=buy", fields("data", "fay", "book_id", "302", "book_price", "0"));
		logIn("fay", "pw");
		start(UserInfoActiivty.class, null).findViewById(R.id.tobuylist).performClick();
		final BuyListActivity buyList = open(BuyListActivity.class);
		final ListView listView = (ListView) buyList.findViewById(R.id.listview);
		waitUntil(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 1);
		listView.getAdapter().getView(0, null, listView).performClick();
		waitForDialog("你要重新下载这本书么？").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitForDownload("a9d3f6.txt");
		assertEquals("txt", BookRoomUtil.getbooklist().get(0).get("book_ext"));

		BookRoomActivity bookroom = start(BookRoomActivity.class, null);
		ListView shelfList = (ListView) bookroom.findViewById(R.id.listview);
		assertEquals(1, shelfList.getAdapter().getCount());
		shelfList.getAdapter().getView(0, null, shelfList).performClick();
		Intent reader = nextStarted();
		assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
		// A txt book opens in FBReader, with its full path passed as BookPath.
		assertEquals("/mnt/sdcard/drarator/a9d3f6.txt", reader.getStringExtra("BookPath"));
	}

	@Test
	public void feedbackIsSentFromTheSettings() {
		IndexActivity index = startIndex();
		// Menu item 2 opens the settings screen.
		shadowOf(index).clickMenuItem(2);
		open(SettingActivity.class).findViewById(R.id.suggest).performClick();
		final SuggestActivity suggest = open(SuggestActivity.class);
		type(suggest, R.id.content, "More history books, please");
		suggest.findViewById(R.id.sure).performClick();
		waitUntil(suggest::isFinishing);
		// The server has received exactly the typed text.
		assertEquals("[More history books, please]", BookServer.feedback.toString());

		SuggestActivity cancelled = start(SuggestActivity.class, null);
		type(cancelled, R.id.content, "never mind");
		cancelled.findViewById(R.id.cancel).performClick();
		assertTrue(cancelled.isFinishing());
		// Cancelling closes the screen and sends nothing, so the server still holds a single
		// entry.
		assertEquals(1, BookServer.feedback.size());
	}
}
