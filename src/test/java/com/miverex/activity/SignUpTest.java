/*
 * Walks the sign-up chain one screen at a time: phone and SMS code, password and invite code,
 * personal info, the summary, then back to login. Each activity is opened with the intent the
 * previous screen started. The tests also check that a phone the stub already knows and an empty
 * name are refused. Last, the terms text has to be the same whether it is opened from sign-up or
 * from settings.
 */
package com.miverex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.TextView;

import com.miverex.AppTestBase;
import com.miverex.R;
import com.miverex.utils.Constants;
import com.miverex.utils.SPUtils;
import com.miverex.wode.Wode_BanBenXinXi_Activity;
import com.miverex.wode.Wode_SheZhi_Activity;
import com.miverex.wode.Wode_Text_Activity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends AppTestBase {

	@Test
	public void signUpWithSmsCodeAndInfoThenLogin() {
		Login_Activity login = open(Login_Activity.class, new Intent());
		click(login, R.id.tv_zhuce);
		// nextStarted returns the intent the login screen started, and opening it is how each
		// step's extras reach the next screen.
		PhoneCode_Activity phoneCode = open(PhoneCode_Activity.class, nextStarted("the phone screen"));
		type(phoneCode, R.id.edt_phone, "13900000001");
		click(phoneCode, R.id.tv_getcode);
		// The code is requested over the network, so the test waits until the stub has issued one
		// for this phone and then types that exact code.
		waitFor("the SMS code", () -> server.lastSmsCode("13900000001") != null);
		type(phoneCode, R.id.edt_phonecode, server.lastSmsCode("13900000001"));
		click(phoneCode, R.id.tv_next);
		Password_Activity password = open(Password_Activity.class, nextStarted("the password screen"));
		type(password, R.id.edt_password_one, "secret1");
		type(password, R.id.edt_password_two, "secret1");
		type(password, R.id.edt_yaoqingma, "M10001");
		click(password, R.id.tv_next);
		WanShanXinXi_Activity info = open(WanShanXinXi_Activity.class, nextStarted("the info screen"));
		click(info, R.id.tv_dian_four);
		type(info, R.id.edt_name, "赵六");
		click(info, R.id.tv_next);
		Intent overIntent = nextStarted("sign-up done");
		// The name typed on the info screen reaches the summary screen as the "name" extra.
		assertEquals("赵六", overIntent.getStringExtra("name"));
		WanShanXinXiOver_Activity over = open(WanShanXinXiOver_Activity.class, overIntent);
		assertEquals("13900000001", ((TextView) over.findViewById(R.id.tv_phone)).getText().toString());
		// the password is shown masked and kept in no preference
		assertTrue(((TextView) over.findViewById(R.id.tv_passwd)).getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals("", SPUtils.get(RuntimeEnvironment.getApplication(), Constants.Password, ""));
		click(over, R.id.tv_next);
		// The summary's next button leads back to the login screen.
		assertEquals(Login_Activity.class.getName(), nextStarted("login").getComponent().getClassName());

		signIn("13900000001", "secret1");
		// Checked again after signing in with the new account, so sign-in does not store the
		// password either.
		assertEquals("", SPUtils.get(RuntimeEnvironment.getApplication(), Constants.Password, ""));
	}

	@Test
	public void registeredPhoneAndEmptyNameAreRefused() {
		member("13900000002", "secret2", "3", "钱七");
		// The phone screen is opened directly with the "regist" tag, skipping login, and no code
		// is requested; the refusal for a known phone is a server answer, so it is awaited.
		PhoneCode_Activity phoneCode = open(PhoneCode_Activity.class, new Intent().putExtra("tag", "regist"));
		type(phoneCode, R.id.edt_phone, "13900000002");
		type(phoneCode, R.id.edt_phonecode, "123456");
		click(phoneCode, R.id.tv_next);
		waitFor("the refusal", () -> "该手机号已注册，请更换手机号".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal, no password screen may have been started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// The info screen is opened with the extras the password screen would pass, so the name
		// check can run on its own.
		WanShanXinXi_Activity info = open(WanShanXinXi_Activity.class, new Intent().putExtra("phone", "13900000003")
				.putExtra("code", "123456").putExtra("password", "secret3").putExtra("inviteCode", ""));
		click(info, R.id.tv_dian_four);
		click(info, R.id.tv_next);
		// An empty name is refused on the device, checked without waiting.
		assertEquals("请填写真实姓名", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void termsFromSignUpAndFromSettings() {
		Password_Activity password = open(Password_Activity.class, new Intent().putExtra("tag", "regist"));
		click(password, R.id.ll_xieyi);
		assertTerms(open(Wode_Text_Activity.class, nextStarted("the terms from sign-up")));

		Wode_SheZhi_Activity settings = open(Wode_SheZhi_Activity.class, new Intent());
		click(settings, R.id.rl_banbenxinxi);
		Wode_BanBenXinXi_Activity version = open(Wode_BanBenXinXi_Activity.class, nextStarted("the version screen"));
		click(version, R.id.tv_app_tiaokuan);
		assertTerms(open(Wode_Text_Activity.class, nextStarted("the terms from settings")));
	}

	private static void assertTerms(Wode_Text_Activity terms) {
		// Both entry points must show the constant terms text exactly as stored.
		assertEquals(Constants.FuWuTiaoKuan, ((TextView) terms.findViewById(R.id.tv_content)).getText().toString());
	}
}
