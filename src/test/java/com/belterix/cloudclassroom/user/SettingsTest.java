/*
 * Checks the settings screen's cache line: it shows the size of a file planted in the image cache,
 * clears it after the confirm dialog, and leaves the subdirectory in place.
 */
package com.belterix.cloudclassroom.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.classtab.ClassUserTests;
import com.belterix.cloudclassroom.utils.DirManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings show the cache size and clear the cache after the confirm. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ClassUserTests {

	@Test
	public void showsCacheSizeAndClearsIt() throws Exception {
		final LauncherActivity main = ClassUserTests.openUserCentre();
		File photo = new File(DirManager.buildImagePath(), "old.jpg");
		File kept = new File(DirManager.buildImagePath(), "sub");
		// The subdirectory may remain from an earlier run, so an existing directory is accepted
		// too.
		assertTrue(kept.mkdirs() || kept.isDirectory());
		FileOutputStream out = new FileOutputStream(photo);
		// 1536 bytes is 1536 / 1024 = 1.5 KB, the size the screen must show.
		out.write(new byte[1536]);
		out.close();
		main.findViewById(R.id.tv_system_setting).performClick();
		// The size is computed in the background, so this waits both for the view and for the
		// exact text.
		AppTestSupport.waitUntil(() -> main.findViewById(R.id.tv_cache_size) != null
				&& "1.5 KB".equals(UserCentreTest.text(main, R.id.tv_cache_size)));
		main.findViewById(R.id.tv_clear).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_submit_sure).performClick();
		// The size line reads zero right after the confirm, even before the file is gone.
		assertEquals("0 B", UserCentreTest.text(main, R.id.tv_cache_size));
		// Deletion runs asynchronously, so the file is awaited.
		AppTestSupport.waitUntil(() -> !photo.exists());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Clearing removes plain files but keeps directories.
		assertTrue(kept.isDirectory());
	}
}
