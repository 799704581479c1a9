package cn.com.belterix.auth;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the sign-in provider's AuthUtils (the provider app is not served). It hands back the account
 * the provider holds: the SharedPreferences file "belterix_auth" with the strings "key_username" and
 * "key_password"; null when no user name is stored there. The caller's key is not checked.
 */
public class AuthUtils {
	public static final String PREFS_NAME = "belterix_auth";

	private AuthUtils() {
	}

	public static Map<String, String> checkAuthAccount(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String username = prefs.getString("key_username", null);
		if (username == null || username.length() == 0) {
			return null;
		}
		Map<String, String> account = new HashMap<String, String>();
		account.put("key_username", username);
		account.put("key_password", prefs.getString("key_password", ""));
		return account;
	}
}
