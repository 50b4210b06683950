/*
 * Runs the account and profile jobs by clicking real views, typing into fields and following each
 * started intent with next, which asserts the target class. Outcomes are checked in three places:
 * the static AppSession fields, the backend's store and request log, and what the screens show as
 * toasts, alert dialogs or visible text. Shared state comes from the base class's reset before
 * each test, with u1 on 13800000000 and password 123456, so the tests do not depend on each
 * other's order. Codes for SMS steps are read from Backend.smsCode only after awaitCodeSent or
 * awaitCodeReply shows the backend issued one.
 */
package com.elrera.haguang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrera.backend.Backend;
import com.elrera.frame.AppSession;
import com.elrera.frame.activity.LoginActivity;
import com.elrera.frame.activity.RegisterActivity;
import com.elrera.frame.util.PreferencesUtil;
import com.elrera.haguang.activity.MainActivity;
import com.elrera.haguang.activity.P03GetPassword;
import com.elrera.haguang.activity.P10Detail;
import com.elrera.haguang.activity.P23PrefileActivity;
import com.elrera.haguang.activity.P23UpdataNameActivity;
import com.elrera.haguang.activity.P24UpdataPhotoActivity;
import com.elrera.haguang.activity.P25UpdataEmailActivity;
import com.elrera.haguang.activity.P39Xieyi;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * Account and profile jobs, driven through the app's screens against the backend replacement:
 * log in, remember, auto-login, register, reset password, third-party log in, log out, the
 * personal centre and the profile screens.
 */
public class AccountTest extends AppTest {

	// ---- the jobs

	@Test
	public void logInFromThePersonalCentreRemembersTheAccount() {
		// With nobody logged in, the centre's textView_exit opens LoginActivity rather than
		// logging out.
		Activity centre = startTab(startApp(), "iHome4");
		click(centre, R.id.textView_exit);
		LoginActivity login = next(centre, LoginActivity.class);
		// Passing true ticks checktxt, so this account is stored for the next login screen.
		logIn(login, "13800000000", "123456", true);
		assertEquals("u1", AppSession.USER_ID);
		assertEquals("1", AppSession.USER_TYPE);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// A successful login finishes the screen as well as setting the session.
		assertTrue(login.isFinishing());

		// A fresh login screen must come prefilled with both fields and the ticked checkbox.
		LoginActivity again = start(LoginActivity.class, null);
		assertEquals("13800000000", text(again, R.id.login_et_userName));
		assertEquals("123456", text(again, R.id.login_et_passWord));
		assertTrue(((CheckBox) again.findViewById(R.id.login_cb_remember)).isChecked());
	}

	@Test
	public void homePageLogsInWithTheRememberedAccount() {
		// The agent account is remembered by email; then the session and request log are cleared
		// so only the home tab's own login counts.
		logIn(start(LoginActivity.class, null), "agent@example.com", "123456", true);
		AppSession.USER_ID = "";
		AppSession.USER_TYPE = "";
		Backend.requests.clear();
		startTab(startApp(), "iHome1");
		// The home tab logs in on its own with the remembered account; the logged path proves it
		// asked the backend and did not keep an old session.
		await(() -> "u2".equals(AppSession.USER_ID));
		assertEquals("2", AppSession.USER_TYPE);
		assertTrue(Backend.requests.contains("/login_if.do"));
	}

	@Test
	public void registerWithAnSmsCodeAndReadTheAgreement() {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.iv_right);
		RegisterActivity register = next(login, RegisterActivity.class);
		// The agreement screen's text arrives from the backend, so awaitText waits for it rather
		// than asserting at once.
		click(register, R.id.regist_xieyi);
		awaitText(next(register, P39Xieyi.class), "一、用户注册后方可下单。");

		type(register, R.id.register_et_userName, "13700000000");
		// getVer asks the backend to issue a code; the code is read back from Backend.smsCode, so
		// no real SMS is needed.
		click(register, R.id.getVer);
		awaitCodeSent("13700000000");
		type(register, R.id.register_et_verify, Backend.smsCode("13700000000"));
		type(register, R.id.register_et_password, "abc123");
		type(register, R.id.register_et_password2, "abc123");
		// Ticks the agreement box, without which the submit is refused before any request (see the
		// register refusal test).
		click(register, R.id.regist_check_txt);
		click(register, R.id.register_btn_submit);
		// The positive button of the success alert is what leads on to MainActivity.
		AlertDialog done = awaitAlert("恭喜注册成功");
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		next(register, MainActivity.class);
		// The new account is looked up by phone; the session must hold its id, and the password is
		// stored as typed.
		JSONObject user = Backend.store().userBy("13700000000");
		assertEquals(user.getString("id"), AppSession.USER_ID);
		assertEquals("abc123", user.getString("password"));
	}

	@Test
	public void resetThePasswordThenLogInWithTheNewOne() {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.getPasswordText);
		P03GetPassword reset = next(login, P03GetPassword.class);
		type(reset, R.id.register_et_userName, "13800000000");
		click(reset, R.id.getVer);
		awaitCodeSent("13800000000");
		type(reset, R.id.register_et_verify, Backend.smsCode("13800000000"));
		type(reset, R.id.register_et_password, "654321");
		type(reset, R.id.register_et_password2, "654321");
		click(reset, R.id.register_btn_submit);
		awaitAlert("恭喜您密码重置成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The reset screen hands back to LoginActivity, where only the new password gets in.
		logIn(next(reset, LoginActivity.class), "13800000000", "654321", false);
		assertEquals("u1", AppSession.USER_ID);
	}

	@Test
	public void thirdPartyLogInWithQqWeChatAndWeibo() {
		// Each case holds the button's id name, the expected "third" field and the expected
		// nickname.
		String[][] cases = { { "qq_login", "3:qq-local-1", "QQ用户" }, { "weixin_login", "3:wx-local-1", "微信用户" },
				{ "weibo_login", "4:sina-local-1", "微博用户" } };
		for (String[] c : cases) {
			AppSession.USER_ID = "";
			LoginActivity login = start(LoginActivity.class, null);
			// The button id is resolved by name, so the three cases can share one loop.
			click(login, login.getResources().getIdentifier(c[0], "id", login.getPackageName()));
			// Sign-in finishes asynchronously; the non-empty session is the sign of its end, and
			// next then requires MainActivity.
			await(() -> !AppSession.USER_ID.equals(""));
			next(login, MainActivity.class);
			JSONObject user = Backend.store().get("users", AppSession.USER_ID);
			assertEquals(c[1], user.getString("third"));
			assertEquals(c[2], user.getString("nickname"));
			// Each third-party account is of user type "3".
			assertEquals("3", AppSession.USER_TYPE);
		}
		// Exactly three registration requests means each sign-in registered once.
		assertEquals(3, Collections.frequency(Backend.requests, "/register_third_if.do"));

		UMSocialService.cancelNext = true; // the user cancels WeChat's sign-in: the loading dialog goes
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.weixin_login);
		// The cancel ends in a toast, and the latest dialog must no longer be showing.
		assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void logOutThenGatedRowsOpenLogin() {
		loggedIn("u2", "2");
		Activity centre = startTab(startApp(), "iHome4");
		// While logged in, the same view reads as logout; clicking it clears the session and hides
		// the rebates row.
		assertEquals("注销", text(centre, R.id.textView_exit));
		click(centre, R.id.textView_exit);
		assertEquals("", AppSession.USER_ID);
		assertEquals(View.GONE, centre.findViewById(R.id.relativeLayout_rebates).getVisibility());
		assertEquals("登录", text(centre, R.id.textView_exit));
		// Each gated row must now open LoginActivity; next takes the intent each click started, so
		// every row is checked on its own.
		for (int row : new int[] { R.id.relativeLayout_prefile, R.id.relativeLayout_myorder, R.id.relativeLayout_myfavorites,
				R.id.relativeLayout_myshare, R.id.relativeLayout_shipping_address, R.id.relativeLayout_qa }) {
			click(centre, row);
			next(centre, LoginActivity.class);
		}
	}

	@Test
	public void personalCentreShowsNameAndHeadImage() {
		loggedIn("u1", "1");
		Activity centre = startTab(startApp(), "iHome4");
		awaitText(centre, "小哈");
		// The session's image URL must be the store's image for u1, and the head view gets a
		// BitmapDrawable once that image has loaded.
		assertEquals(Backend.store().img("u1"), AppSession.USER_IMAGEURL);
		await(() -> ((ImageView) centre.findViewById(R.id.circularImage_head)).getDrawable() instanceof BitmapDrawable);
		// u1 is of type "1", whose centre hides the rebates row.
		assertEquals(View.GONE, centre.findViewById(R.id.relativeLayout_rebates).getVisibility());
	}

	@Test
	public void rebateSwitchDecidesWhetherAnAgentSeesRebates() {
		loggedIn("u2", "2");
		Activity centre = startTab(startApp(), "iHome4");
		// u2 has no nickname, so the centre shows the placeholder text instead.
		awaitText(centre, "您还未设置昵称");
		assertEquals(View.VISIBLE, centre.findViewById(R.id.relativeLayout_rebates).getVisibility());
		tap(centre.findViewById(R.id.wiperSwitch1));
		// The default passed is the opposite of the expected value, so the assert passes only if
		// the switch wrote the preference.
		assertTrue(PreferencesUtil.getBooleanPreferences(centre, "rebate", false));
		// detail starts a new P10Detail each time, so it reads the preference as it stands at
		// start-up.
		assertEquals(View.VISIBLE, detail().findViewById(R.id.p10_fanli_title).getVisibility());
		tap(centre.findViewById(R.id.wiperSwitch1));
		assertFalse(PreferencesUtil.getBooleanPreferences(centre, "rebate", true));
		assertEquals(View.GONE, detail().findViewById(R.id.p10_fanli_title).getVisibility());
	}

	@Test
	public void changeTheProfileAndThePersonalCentreShowsIt() throws Exception {
		loggedIn("u1", "1");
		TabActivity main = startApp();
		Activity centre = startTab(main, "iHome4");
		awaitText(centre, "小哈");
		click(centre, R.id.relativeLayout_prefile);
		P23PrefileActivity profile = next(centre, P23PrefileActivity.class);
		// The profile screen has loaded once the stored email shows.
		awaitText(profile, "user@example.com");

		click(profile, R.id.p23_name_layout);
		P23UpdataNameActivity name = next(profile, P23UpdataNameActivity.class);
		type(name, R.id.editText_name, "大哈");
		click(name, R.id.button_updata);
		// Each edit screen finishes after a successful save, so finishing is the sign the change
		// was stored.
		await(() -> name.isFinishing());

		click(profile, R.id.p23_phone_layout);
		P24UpdataPhotoActivity phone = next(profile, P24UpdataPhotoActivity.class);
		type(phone, R.id.editText_photo, "13600000000");
		click(phone, R.id.button_code);
		// The phone screen shows no toast for a sent code, so only the issued code is awaited.
		awaitCodeReply("13600000000");
		type(phone, R.id.editText_code, Backend.smsCode("13600000000"));
		click(phone, R.id.button_updata);
		await(() -> phone.isFinishing());

		click(profile, R.id.p23_email_layout);
		P25UpdataEmailActivity email = next(profile, P25UpdataEmailActivity.class);
		// The email screen reuses the editText_photo id for its field.
		type(email, R.id.editText_photo, "new@example.com");
		click(email, R.id.button_updata);
		await(() -> email.isFinishing());

		click(profile, R.id.p23_sex_layout);
		// Picks the list item at position 1 in the sex dialog; the store ends with sex "2", as
		// asserted below.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		awaitText(profile, "女");

		click(profile, R.id.p23_head_layout);
		// Changing the head image starts an activity for a result; the test answers it with a 4x4
		// PNG written to the cache and passed as a file Uri.
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		File png = new File(profile.getCacheDir(), "head.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// The upload is done when the session's image URL no longer equals u1's old image.
		await(() -> !AppSession.USER_IMAGEURL.equals(Backend.store().img("u1")));

		JSONObject user = Backend.store().get("users", "u1");
		assertEquals("大哈", user.getString("nickname"));
		assertEquals("13600000000", user.getString("phone"));
		assertEquals("new@example.com", user.getString("email"));
		assertEquals("2", user.getString("sex"));
		// The session must point at the store's image for the new head value.
		assertEquals(Backend.store().img(user.getString("head")), AppSession.USER_IMAGEURL);
		awaitText(startTab(main, "iHome4"), "大哈");
	}

	// ---- rules and error paths

	@Test
	public void logInRefusesBadFieldsBeforeAnyRequestAndShowsTheBackendsRefusal() {
		LoginActivity login = start(LoginActivity.class, null);
		// Each case holds the name, the password and the alert expected: empty phone, empty
		// password, and a phone number that is too short.
		String[][] cases = { { "", "123456", "请输入手机号" }, { "13800000000", "", "请输入密码" }, { "12345", "123456", "手机号格式错误" } };
		for (String[] c : cases) {
			type(login, R.id.login_et_userName, c[0]);
			type(login, R.id.login_et_passWord, c[1]);
			click(login, R.id.login_btn_submit);
			assertEquals(c[2], alertMsg());
		}
		// All three are refused on the device, before any login request.
		assertFalse(Backend.requests.contains("/login_if.do"));

		type(login, R.id.login_et_userName, "13800000000");
		type(login, R.id.login_et_passWord, "000000");
		click(login, R.id.login_btn_submit);
		// A wrong password gets the backend's refusal as a toast, and the screen stays open with
		// an empty session.
		await(() -> "用户名或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(login.isFinishing());
		assertEquals("", AppSession.USER_ID);

		// a remembered account is forgotten when the next log-in (by email) leaves "remember" off
		click(login, R.id.checktxt);
		logIn(login, "13800000000", "123456", false);
		LoginActivity again = start(LoginActivity.class, null);
		// The new screen opens with the box already ticked, so this click turns remember off.
		click(again, R.id.checktxt);
		// The upper-case email still logs in as u1, so the backend matches the account without
		// regard to case.
		logIn(again, "USER@example.com", "123456", false);
		assertEquals("u1", AppSession.USER_ID);
		assertEquals("", text(start(LoginActivity.class, null), R.id.login_et_userName));
	}

	@Test
	public void registerRefusesTakenAccountsMismatchesUncheckedAgreementAndWrongCodes() {
		RegisterActivity register = start(RegisterActivity.class, null);
		// Asking for a code for a taken account brings an alert, and no code is issued.
		type(register, R.id.register_et_userName, "user@example.com");
		click(register, R.id.getVer);
		await(() -> "该账号已注册".equals(alertMsg()));
		assertEquals(null, Backend.smsCode("user@example.com"));

		type(register, R.id.register_et_userName, "13700000000");
		type(register, R.id.register_et_verify, "111111");
		type(register, R.id.register_et_password, "abc123");
		// The mismatch and the unticked agreement are both refused by alerts before any register
		// request.
		type(register, R.id.register_et_password2, "abc124");
		click(register, R.id.register_btn_submit);
		assertEquals("两次密码输入不一致", alertMsg());
		type(register, R.id.register_et_password2, "abc123");
		click(register, R.id.register_btn_submit);
		assertEquals("请阅读并勾选用户协议", alertMsg());
		assertFalse(Backend.requests.contains("/register_if.do"));

		click(register, R.id.getVer);
		awaitCodeSent("13700000000");
		// Picks a code sure to differ from the issued one, so the backend must answer with a code
		// error.
		type(register, R.id.register_et_verify, Backend.smsCode("13700000000").equals("111111") ? "222222" : "111111");
		click(register, R.id.regist_check_txt);
		click(register, R.id.register_btn_submit);
		await(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// The refused registration creates no account and leaves the session empty.
		assertEquals(null, Backend.store().userBy("13700000000"));
		assertEquals("", AppSession.USER_ID);
	}

	@Test
	public void resetRefusesUnknownAccountsAndWrongCodes() {
		P03GetPassword reset = start(P03GetPassword.class, null);
		type(reset, R.id.register_et_userName, "13711111111");
		// An unregistered number gets the backend's toast instead of a code.
		click(reset, R.id.getVer);
		await(() -> "该账号未注册".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

		type(reset, R.id.register_et_userName, "13800000000");
		// No code was issued for this number, so "000000" is refused and the stored password stays
		// "123456".
		type(reset, R.id.register_et_verify, "000000");
		type(reset, R.id.register_et_password, "654321");
		type(reset, R.id.register_et_password2, "654321");
		click(reset, R.id.register_btn_submit);
		await(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals("123456", Backend.store().get("users", "u1").getString("password"));
	}

	@Test
	public void profileScreensRefuseBadInputAndWrongCodes() {
		loggedIn("u1", "1");
		P23UpdataNameActivity name = start(P23UpdataNameActivity.class, null);
		click(name, R.id.button_updata);
		assertEquals("请输入昵称！", alertMsg());
		// A run of 51 x characters, which must fail the nickname length check.
		type(name, R.id.editText_name, new String(new char[51]).replace('\0', 'x'));
		click(name, R.id.button_updata);
		assertEquals("昵称不能超过25个汉字！", alertMsg());

		P25UpdataEmailActivity email = start(P25UpdataEmailActivity.class, null);
		click(email, R.id.button_updata);
		assertEquals("邮箱不能够为空！", alertMsg());
		// An address without "@" fails the email format check.
		type(email, R.id.editText_photo, "new.example.com");
		click(email, R.id.button_updata);
		assertEquals("邮箱格式不正确！请输入正确的邮箱", alertMsg());

		P24UpdataPhotoActivity phone = start(P24UpdataPhotoActivity.class, null);
		// A seven-digit number is refused on the device, so no send request is logged.
		type(phone, R.id.editText_photo, "1380000");
		click(phone, R.id.button_code);
		assertEquals("手机号码不正确，请重新输入！", alertMsg());
		assertFalse(Backend.requests.contains("/sendmsg_if.do"));
		// The backend fails to send to this number, which the screen reports with a toast.
		type(phone, R.id.editText_photo, "13900000000");
		click(phone, R.id.button_code);
		await(() -> "验证码发送失败！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		type(phone, R.id.editText_photo, "13600000000");
		click(phone, R.id.button_code);
		awaitCodeReply("13600000000");
		// With the code field empty, the save is refused on the device and neither change request
		// is sent.
		click(phone, R.id.button_updata);
		assertEquals("验证码不正确，请重新输入！", alertMsg());
		assertFalse(Backend.requests.contains("/modify_nickname_if.do") || Backend.requests.contains("/change_phonemail_if.do"));
		// the server checks the code: a wrong one changes nothing
		type(phone, R.id.editText_code, "x");
		click(phone, R.id.button_updata);
		await(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// After the code error the stored phone is still u1's old number.
		assertEquals("13800000000", Backend.store().get("users", "u1").getString("phone"));
	}

	// ---- helpers

	private static void logIn(LoginActivity login, String name, String password, boolean remember) {
		// click on checktxt toggles, so remember = true assumes the box starts unticked.
		type(login, R.id.login_et_userName, name);
		type(login, R.id.login_et_passWord, password);
		if (remember) {
			click(login, R.id.checktxt);
		}
		click(login, R.id.login_btn_submit);
		// Waits for the screen to finish; a refused login makes await fail after its time limit.
		await(() -> login.isFinishing());
	}

	/** Waits for the code issued to {@code to} and for the register or reset screen to say it was sent. */
	private static void awaitCodeSent(String to) {
		// Both the issued code and the toast are required, so the code is known and the screen has
		// handled the reply.
		await(() -> Backend.smsCode(to) != null && "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the code issued to {@code to} (the phone screen is not told it). */
	private static void awaitCodeReply(String to) {
		await(() -> Backend.smsCode(to) != null);
	}

	/**
	 * Reads a field's or label's current text as a String.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static AlertDialog awaitAlert(String message) {
		// Before any alert has been shown the latest alert is null, so that is checked before its
		// message is read.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The text of DialogUtil.AlertMsg's dialog shown last. */
	private static String alertMsg() {
		// Returns null when no dialog has been shown, else the err_msg text of the custom dialog
		// shown last.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null ? null : ((TextView) dialog.findViewById(R.id.err_msg)).getText().toString();
	}

	/**
	 * DOWN and UP at (5, 5) in the view's own coordinates, 50 ms apart, make a tap; idle then runs
	 * what the view posted.
	 */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
	}

	private static Activity detail() {
		// Starts a new detail screen with proId "p1" on each call, so it reflects the current
		// preference.
		return start(P10Detail.class, new Intent().putExtra("proId", "p1"));
	}
}
