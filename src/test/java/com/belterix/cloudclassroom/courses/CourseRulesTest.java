/*
 * Pins down smaller rules under the course features, each test standing alone. A download update
 * whose id has a "_pdf" suffix must reach the matching element. The audio service is driven with
 * start commands and must report play actions in order, and the end of play must close the shown
 * dialogs. A table of type names is mapped to FileTypeFilter codes, and the rank of the download
 * address sources is checked one step at a time. Last, the download token is rebuilt by hand and
 * compared with the app's.
 */
package com.belterix.cloudclassroom.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import android.os.Environment;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.data.CourseElement;
import com.belterix.cloudclassroom.data.StudentInfo;
import com.belterix.cloudclassroom.dialog.BaseDialog;
import com.belterix.cloudclassroom.fragment.CourseElementFragment;
import com.belterix.cloudclassroom.interfaces.AudioPlayActionListener;
import com.belterix.cloudclassroom.service.AudioService;
import com.belterix.cloudclassroom.utils.Const;
import com.belterix.cloudclassroom.utils.FileTypeFilter;
import com.belterix.cloudclassroom.utils.download.DownloadInfo;
import com.belterix.cloudclassroom.utils.download.DownloadState;
import com.belterix.cloudclassroom.utils.download.DownloadStateInfo;
import com.belterix.cloudclassroom.utils.download.DownloadUtil;
import com.google.gson.Gson;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** Rules the course jobs rest on: download state updates for forced-PDF downloads, the audio service,
 * FileTypeFilter codes, the download address a DownloadInfo chooses and the download token. */
@RunWith(RobolectricTestRunner.class)
public class CourseRulesTest extends CoursesBase {

	/** A download update (the "download" order) for a resource downloading as PDF names it "<id>_pdf". */
	@Test
	public void downloadUpdateFindsPdfDownload() {
		LauncherActivity main = courses();
		CourseElementFragment cef = openLesson(main, "Mathematics", "Addition");
		cell(cef, 401).performClick();
		Map<String, Object> update = new HashMap<String, Object>();
		// The update names the download "401_pdf", and the loop below checks that it lands on
		// element 401.
		update.put("downloadId", "401_pdf");
		update.put("filePath", "/vfs/401.pdf");
		update.put("state", "0");
		cef.downloadElement4VServer(update);
		for (CourseElement e : cef.getCourseEleList()) {
			if (e.getId() == 401) {
				assertEquals("/vfs/401.pdf", e.getDownloadStateInfo().getFilePath());
			}
		}
	}

	/** A paused audio gives way to a new one or plays again from the start; the end of play closes the shown dialogs. */
	@Test
	public void audioServicePlaysNewAudioAfterPause() {
		AppClassClient app = (AppClassClient) RuntimeEnvironment.getApplication();
		// Each path needs registered media info, 1000 ms long here, or the shadow player cannot
		// prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/a.mp3"), new MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/b.mp3"), new MediaInfo(1000, 0));
		final List<String> actions = new ArrayList<String>();
		// The listener records each reported action as "op path", so the assertions read the last
		// entry.
		app.addAudioListenner(new AudioPlayActionListener() {
			@Override
			public void onPlayActionListenner(int op, String itemId, String path) {
				actions.add(op + " " + path);
			}
		});
		// calls a real player refuses in its state throw, as on the device
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			}
		});
		// One service instance is created and receives every command through command().
		ServiceController<AudioService> service = Robolectric.buildService(AudioService.class).create();
		command(app, service, 1, "/sdcard/a.mp3");
		command(app, service, 3, "/sdcard/a.mp3");
		command(app, service, 1, "/sdcard/b.mp3");
		// After a is paused, starting b must report b being played, not resume a.
		assertEquals("1 /sdcard/b.mp3", actions.get(actions.size() - 1));
		command(app, service, 3, "/sdcard/b.mp3");
		command(app, service, 1, "/sdcard/b.mp3");
		// Starting the paused b again reports a play of b once more.
		assertEquals("1 /sdcard/b.mp3", actions.get(actions.size() - 1));

		// A plain activity hosts the two dialogs; the second is an anonymous subclass, so the
		// close covers subclass instances too.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BaseDialog first = new BaseDialog(activity);
		BaseDialog second = new BaseDialog(activity) {
		};
		first.show();
		second.show();
		// Idling 2 s runs past b's 1000 ms length, so playback ends, the service reports op 2 and
		// both dialogs are dismissed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("2 /sdcard/b.mp3", actions.get(actions.size() - 1));
		assertFalse(first.isShowing() || second.isShowing());
	}

	/** Type codes as the grouping, openers and icons read them; case and blanks ignored, unknown is -1. */
	@Test
	public void fileTypeCodes() {
		// Each name maps to its index minus one: "exe" to -1, "PDF " to 0 after trimming and
		// lower-casing, up to "rar" at 12.
		String[] types = {"exe", "PDF ", "jpeg", "F4V", "docx", "pptx", "amr", "txt", "htm", "xlsx", "swf", "link", "yoya", "rar"};
		for (int i = 0; i < types.length; i++) {
			assertEquals(types[i], i - 1, FileTypeFilter.typeFilter(types[i]));
		}
		// A null type also yields -1.
		assertEquals(-1, FileTypeFilter.typeFilter(null));
	}

	/** Server copy (server build, downloaded, vsfurl) first, then the forced PDF, then source, transcoded file, platform. */
	@Test
	public void downloadInfoChoosesUrl() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// vfsUrl has no scheme, while vsfurl has one and ends with a slash; the expected URLs
		// below depend on both.
		AppClassClient.getInstance().setUserInfo(new Gson().fromJson(
				"{\"vfsUrl\":\"127.0.0.1:10030/vfs\",\"configs\":{\"vsfurl\":\"http://127.0.0.1:10030/srv/\"}}", StudentInfo.class));
		CourseElement e = new CourseElement();
		e.setId(402);
		e.setType("flv");
		// With neither source nor transPath set, the server's resource download URL with the token
		// is used.
		assertEquals(Const.SERVER + "/resource/402/download?token=" + DownloadUtil.buildDownloadToken(402), new DownloadInfo(e).getUrl());
		e.setTransPath("t/402.mp4");
		assertEquals("http://127.0.0.1:10030/vfs/t/402.mp4", new DownloadInfo(e).getUrl());
		e.setSource("/r/402.flv");
		// A relative source wins over transPath and is appended directly to the vfs base,
		// "/r/402.flv" giving ".../vfs/r/402.flv".
		assertEquals("http://127.0.0.1:10030/vfs/r/402.flv", new DownloadInfo(e).getUrl());
		e.setSource("https://cdn.example/r/402.flv");
		// An absolute source is used unchanged.
		assertEquals("https://cdn.example/r/402.flv", new DownloadInfo(e).getUrl());
		e.setForcePdf(true);
		e.setPdfPath("http://127.0.0.1:10030/p/402.pdf");
		// A forced PDF with a pdfPath wins over the source.
		assertEquals("http://127.0.0.1:10030/p/402.pdf", new DownloadInfo(e).getUrl());
		e.setDownloadStateInfo(new DownloadStateInfo("402", "", DownloadState.COMPLETE.getStateCode()));
		AppClassClient.IS_SERVER_VERSION = true;
		try {
			assertEquals("http://127.0.0.1:10030/srv/402", new DownloadInfo(e).getUrl());
		} finally {
			// The flag is static, so it is reset in finally so that later tests do not inherit it.
			AppClassClient.IS_SERVER_VERSION = false;
		}
	}

	/** token = MD5(random + id + today + salt) in capitals, then today and the random as parameters. */
	@Test
	public void downloadToken() throws Exception {
		// The date is formatted as yyyy-MM-dd in the default time zone, as the token embeds it.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The digest input is "100110" (the random) + "402" (the id) + the date + the salt.
		byte[] md5 = MessageDigest.getInstance("MD5").digest(("100110402" + today + "<DOWNLOAD_TOKEN_SALT>").getBytes("UTF-8"));
		// %032X pads the digest to 32 upper-case hex digits, keeping any leading zeros.
		assertEquals(String.format("%032X", new BigInteger(1, md5)) + "&timestamp=" + today + "&random=100110",
				DownloadUtil.buildDownloadToken(402));
	}

	/**
	 * Queues a start through the app, delivers that queued intent to the service's onStartCommand,
	 * then runs the main looper so posted work and listener calls finish.
	 */
	private static void command(AppClassClient app, ServiceController<AudioService> service, int op, String path) {
		app.startAudioService(op, path, path);
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
