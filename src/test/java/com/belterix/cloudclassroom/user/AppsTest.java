/*
 * Exercises the Apps tab after a login: the single web app opens in the details pane with a
 * signed-on address. The launcher button first hands a downloaded package to the installer. Once
 * the package manager knows the launcher activity, the same button starts that activity instead.
 * The details helper reads the fragment that the Apps tab shows in its details slot.
 */
package com.belterix.cloudclassroom.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.widget.GridView;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.classtab.ClassUserTests;
import com.belterix.cloudclassroom.fragment.WebFragment;
import com.belterix.cloudclassroom.utils.ShareUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Apps tab: the web app opens signed on; the launcher app, when not installed, is downloaded from the
 * address the app names (the stub server, through stubs/server/hosts) and handed to the installer, else started.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsTest extends ClassUserTests {

	@Test
	public void webAppSignsOnAndLauncherAppIsInstalledThenStarted() {
		final LauncherActivity main = AppTestSupport.startLoggedIn();
		// The sign-on name, as the earlier login with the boxes ticked left it.
		new ShareUtils(main).saveString("stuname", AppTestSupport.STUDENT);
		main.findViewById(R.id.id_launcher_sidebar_rl_app).performClick();
		AppTestSupport.waitUntil(() -> main.findViewById(R.id.gv_apps) != null);
		GridView apps = (GridView) main.findViewById(R.id.gv_apps);
		// The stubbed list holds one app.
		assertEquals(1, apps.getAdapter().getCount());
		// A null view is enough here because only the position and id reach the item listener.
		apps.performItemClick(null, 0, 0);
		AppTestSupport.waitUntil(() -> details(main) instanceof WebFragment);
		String url = details(main).getArguments().getString("url");
		// The address carries the sign-on key and the saved user name, so the web app opens
		// already signed in.
		assertTrue(url, url.contains("/api/autologin?key=") && url.contains("&username=student1&"));

		main.findViewById(R.id.tv_launcher).performClick();
		// The launcher is not installed yet, so the first click downloads the package and starts
		// the installer with it.
		Intent install = AppTestSupport.nextStarted(main);
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The file must be the downloaded package, named after its version and non-empty.
		assertTrue(apk.getName().endsWith("1.0.apk") && apk.length() > 0);

		ComponentName launcher = new ComponentName("com.belterix.launcherpad", "com.belterix.launcherpad.Home");
		PackageManager pm = main.getPackageManager();
		// The activity and its MAIN/LAUNCHER filter are both registered so the package manager can
		// resolve the launcher.
		shadowOf(pm).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(launcher, filter);
		main.findViewById(R.id.tv_launcher).performClick();
		// Once the launcher resolves, the same button starts it directly rather than installing
		// it.
		assertEquals(launcher, AppTestSupport.nextStarted(main).getComponent());
	}

	private static Fragment details(LauncherActivity main) {
		// The Apps tab shows an item's details in a child fragment placed in its details slot.
		return main.appFrag.getChildFragmentManager().findFragmentById(R.id.details);
	}
}
