package com.belterix.cloudclassroom.classtab;

import android.support.v4.app.Fragment;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.rules.TestRule;

/** Shared steps of the class tab and user centre tests; each test closes its app's broker connection. */
public abstract class ClassUserTests {

	@Rule
	public final TestRule app = AppTestSupport.freshStubAndApp();

	/** A test control of the stub server (/stub/state, /stub/reset), as JSON. */
	public static JsonObject stub(String what) {
		return JsonParser.parseString(AppTestSupport.stub(what)).getAsJsonObject();
	}

	/** The user centre, opened from the avatar in the side bar. */
	public static LauncherActivity openUserCentre() {
		final LauncherActivity main = AppTestSupport.startLoggedIn();
		main.findViewById(R.id.id_launcher_sidebar_iv_portrait).performClick();
		AppTestSupport.waitUntil(() -> main.findViewById(R.id.tv_system_setting) != null);
		return main;
	}

	/** The fragment last put full screen over the launcher (user centre, camera, crop, ...). */
	public static Fragment topFragment(LauncherActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.id_launcher_fragment_container);
	}
}
