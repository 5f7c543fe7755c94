package com.miverex.zixun;

import static org.junit.Assert.assertTrue;

import com.miverex.AppTestBase;
import com.miverex.utils.AppUtils;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.SPUtils;

/**
 * Stop-gap while signing in through the login screen does not reach the main screen (the login
 * path is issue 8's): the login screen's own request through HttpUtils, which keeps the session
 * cookie, and the answer kept as the login screen keeps it.
 */
abstract class SignedIn extends AppTestBase {

	protected void session(String phone, String password) {
		String[] result = new String[1];
		HttpUtils.doPostAsyn(Constants.LoginUrl, "phone=" + phone + "&password=" + password,
				r -> result[0] = r);
		waitFor("the sign-in answer", () -> result[0] != null);
		assertTrue(result[0], result[0].contains("\"status\":1"));
		SPUtils.put(AppUtils.getContext(), Constants.UserInfo, result[0]);
		assertTrue(AppUtils.getContext().cookie != null);
	}
}
