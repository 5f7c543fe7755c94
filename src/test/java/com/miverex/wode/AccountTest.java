/*
 * Exercises account flows end to end through the app's screens: resetting a forgotten password
 * with an SMS code, changing the phone number in settings, and logging out. Each test registers a
 * member, drives screens with clicks and typing, follows each screen start through nextStarted,
 * and checks the outcome by signing in again, on the server or in stored preferences.
 */
package com.miverex.wode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.miverex.AppTestBase;
import com.miverex.MainActivity;
import com.miverex.R;
import com.miverex.activity.Login_Activity;
import com.miverex.activity.Password_Activity;
import com.miverex.activity.PhoneCode_Activity;
import com.miverex.application.MyApplication;
import com.miverex.utils.Constants;
import com.miverex.utils.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends AppTestBase {

	@Test
	public void resetPasswordWithSmsCode() {
		member("13700000001", "secret1", "3", "孙八");
		Login_Activity login = open(Login_Activity.class, new Intent());
		click(login, R.id.tv_wangjimima);
		PhoneCode_Activity phoneCode = open(PhoneCode_Activity.class, nextStarted("the phone screen"));
		type(phoneCode, R.id.edt_phone, "13700000001");
		click(phoneCode, R.id.tv_getcode);
		String first = server.lastSmsCode("13700000001");
		// The code held before the tap is kept so the wait ends only once a different code has
		// been issued for the number.
		waitFor("a new SMS code", () -> !server.lastSmsCode("13700000001").equals(first));
		type(phoneCode, R.id.edt_phonecode, server.lastSmsCode("13700000001"));
		click(phoneCode, R.id.tv_next);
		Password_Activity password = open(Password_Activity.class, nextStarted("the password screen"));
		type(password, R.id.edt_password_one, "new&secret");
		type(password, R.id.edt_password_two, "new&secret");
		click(password, R.id.tv_next);
		waitFor("the success dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_sure) != null);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_sure).performClick());
		// Confirming the dialog leads back to the login screen.
		assertEquals(Login_Activity.class.getName(), nextStarted("login").getComponent().getClassName());

		// Signing in with the new password shows the reset reached the server.
		signIn("13700000001", "new&secret");
	}

	@Test
	public void changePhoneInSettings() {
		member("13700000002", "secret2", "3", "周九");
		signIn("13700000002", "secret2");
		Wode_SheZhi_Activity settings = open(Wode_SheZhi_Activity.class, new Intent());
		click(settings, R.id.rl_xiugaishoujihao);
		ModifyPhone_Activity modify = open(ModifyPhone_Activity.class, nextStarted("the phone change screen"));
		type(modify, R.id.edt_phone, "13700000003");
		click(modify, R.id.tv_getcode);
		waitFor("the SMS code", () -> server.lastSmsCode("13700000003") != null);
		type(modify, R.id.edt_phonecode, server.lastSmsCode("13700000003"));
		click(modify, R.id.tv_next);
		waitFor("the phone stored", () -> "13700000003".equals(SPUtils.get(RuntimeEnvironment.getApplication(), Constants.Phone, "")));
		// The server accepts the new phone together with the unchanged password.
		assertTrue(post("/member/signin", "phone=13700000003&password=secret2").contains("\"status\":1"));
	}

	@Test
	public void logoutClosesMainAndShowsLogin() {
		member("13700000004", "secret4", "3", "吴十");
		signIn("13700000004", "secret4");
		// The main screen is opened first so the logout has one to close.
		MainActivity main = open(MainActivity.class, new Intent());
		Wode_SheZhi_Activity settings = open(Wode_SheZhi_Activity.class, new Intent());
		click(settings, R.id.tv_tuichu);
		waitFor("the main screen closed", main::isFinishing);
		assertEquals(Login_Activity.class.getName(), nextStarted("login").getComponent().getClassName());
		assertNull(MyApplication.getInstance().cookie);
		// The default "x" differs from the expected value, so this passes only when an empty
		// cookie name is read back.
		assertEquals("", SPUtils.get(RuntimeEnvironment.getApplication(), Constants.Cookie_Name, "x"));
	}
}
