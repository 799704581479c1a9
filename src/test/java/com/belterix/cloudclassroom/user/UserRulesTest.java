/*
 * Unit-level checks on rules that the user-centre screens depend on, without opening them. The
 * first test plants files in and around the cache directories and reads the size that a freshly
 * created settings view computes. The second test builds the signed, pay, online-resource and help
 * addresses from Const and checks their shape and key. write and md5 are the helpers for creating
 * files and for recomputing the key.
 */
package com.belterix.cloudclassroom.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.SysSettingFragment;
import com.belterix.cloudclassroom.utils.Const;
import com.belterix.cloudclassroom.utils.DirManager;
import com.belterix.cloudclassroom.utils.FileUtils;
import com.belterix.cloudclassroom.utils.ShareUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules the user centre jobs rest on: the cache size sum, the signed (SSO), pay and help addresses of Const. */
@RunWith(RobolectricTestRunner.class)
public class UserRulesTest {

	/** The size sums the plain files directly in the five cache directories; subfolders and other folders don't count. */
	@Test
	public void cacheSizeSumsTheCacheDirectories() throws Exception {
		String root = FileUtils.getRoot() + "cloudclassroom/";
		// The counted files are 1024 + 256 + 128 + 64 + 64 = 1536 KB, which is 1.5 MB.
		write(root + "courseelement/stu/401.pdf", 1024 * 1024);
		write(root + "jc/9.pdf", 256 * 1024);
		write(root + "stuApk/a.apk", 128 * 1024);
		write(DirManager.buildImagePath() + "p.jpg", 64 * 1024);
		write(DirManager.buildContactPhotoPath() + "c.jpg", 64 * 1024);
		// The nested and outside files add 8 MB, so counting either one would show 5.5 or 9.5 MB
		// instead of 1.5.
		write(root + "courseelement/stu/sub/big.bin", 4096 * 1024);
		write(root + "other/big.bin", 4096 * 1024);

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The view is created directly without attaching the fragment; its size job still updates
		// the TextView.
		View view = new SysSettingFragment().onCreateView(LayoutInflater.from(activity), null, null);
		TextView size = (TextView) view.findViewById(R.id.tv_cache_size);
		// The main looper is polled for up to ten seconds, idling it between sleeps so the result
		// posted from the background reaches the view.
		long end = System.currentTimeMillis() + 10000;
		while (!size.getText().toString().endsWith(" MB") && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("1.5 MB", size.getText().toString());
	}

	/** key = MD5(user + CURRDATE + rand + salt) in capitals; pay and online pages forward through it; help names the role. */
	@Test
	public void signedAndPayAddresses() throws Exception {
		AppClassClient app = AppClassClient.getInstance();
		new ShareUtils(app).saveString("stuname", "student1");
		new ShareUtils(app).saveString("CURRDATE", "2024-05-06");
		String url = Const.SERVER_URL;
		// SERVER_URL is a static shared by all tests, so it is swapped for a fixed host and
		// restored in finally.
		Const.SERVER_URL = "http://127.0.0.1";
		try {
			// The whole address must match, capturing the key as group 1 and the random part as
			// group 2.
			Matcher sso = Pattern.compile("api/autologin\\?key=(\\w+)&username=student1&rand=(\\w+)").matcher(Const.buildSSO("student1", app));
			assertTrue(sso.matches());
			// The key is recomputed from the user, the saved CURRDATE, the captured rand and the
			// salt, and compared in upper case.
			assertEquals(md5("student12024-05-06" + sso.group(2) + "SSO_SALT_PLACEHOLDER").toUpperCase(), sso.group(1));

			String pay = Const.buildPayUrl("7,8");
			assertTrue(pay, pay.startsWith("http://127.0.0.1/api/autologin?key=") && pay.contains("&username=student1&")
					&& pay.endsWith("&forwardUrl=" + URLEncoder.encode("/rc/pay/resource?from=pad&resourceModuleId=7,8", "UTF-8")));
			String online = Const.buildOnlineResourceUrl("410");
			assertTrue(online, online.startsWith("http://127.0.0.1/api/autologin?key=") && online.endsWith("&forwardUrl=course%2F410%2Fonline%2Fview"));
			assertTrue(Const.buildHelpCenterUrl("student").startsWith("http://127.0.0.1/help/center?isPad=1&module=cloudcourse&role=student&date="));
		} finally {
			Const.SERVER_URL = url;
		}
	}

	private static void write(String path, int bytes) throws Exception {
		File file = new File(path);
		// Parent directories are created first, because the cache subfolders may not exist yet.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[bytes]);
		out.close();
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		// Zero-padding to 32 hex digits puts back the leading zeros that BigInteger drops, so
		// every digest has the full width.
		return String.format("%032x", new BigInteger(1, digest));
	}
}
