/*
 * Checks that a Flash attachment opens in an installed browser package. The test registers that
 * package and its launcher entry in the shadow package manager, then sends a webStart order for a
 * swf. It expects an ACTION_VIEW intent aimed at the browser whose data is a local page beside the
 * downloaded file, and it expects the flash screen to close afterwards.
 */
package com.belterix.cloudclassroom.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.classtab.ClassUserTests;
import com.belterix.cloudclassroom.fragment.FlashFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A Flash resource is handed to the browser app (UC) through a page written beside it. */
@RunWith(RobolectricTestRunner.class)
public class FlashTest extends ClassUserTests {

	@Test
	public void flashOpensInTheBrowserApp() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo uc = new PackageInfo();
		uc.packageName = "com.UCMobile";
		// The package is both installed and resolvable as a launcher activity, so the app finds
		// the browser either way.
		shadowOf(pm).installPackage(uc);
		ResolveInfo home = new ResolveInfo();
		home.nonLocalizedLabel = "UC Browser";
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.UCMobile";
		home.activityInfo.name = "com.UCMobile.main.UCMobile";
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), home);

		final LauncherActivity main = AppTestSupport.startInClass();
		// The attachment type "swf" selects the Flash path.
		AppTestSupport.send("native://webStart", "attach_id", "408", "attach_name", "Counting game", "attach_type", "swf");
		Intent view = AppTestSupport.nextStarted(main);
		assertEquals("com.UCMobile", view.getComponent().getPackageName());
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The intent points to the written page rather than to the swf itself.
		File page = new File(view.getData().getPath());
		assertEquals("a.htm", page.getName());
		assertTrue(new File(page.getParentFile(), "408.swf").exists());
		// The page refers to the file by a relative name, which works because both files share a
		// directory.
		assertTrue(new String(Files.readAllBytes(page.toPath()), "UTF-8").contains("src=\"408.swf\""));
		// Handed over, the flash screen closes itself.
		AppTestSupport.waitUntil(() -> !(main.cFrag.getChildFragmentManager().findFragmentById(R.id.fragment_container) instanceof FlashFragment));
	}
}
