package com.belterix.cloudclassroom.board;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.IInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.BlankBoardFragment;
import com.belterix.cloudclassroom.popupwindows.BasePopupWindow;
import com.belterix.cloudclassroom.sketchpadview.SketchPadView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mp4parser.muxer.FileDataSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.tracks.AACTrackImpl;
import org.robolectric.shadows.ShadowActivity;

/** Shared steps of the blackboard tests. */
final class BoardTests {

	private BoardTests() {
	}

	/** Logs in from the app's start and opens the Blackboard tab from the side bar. */
	static BlankBoardFragment openBoard() {
		final LauncherActivity act = AppTestSupport.startLoggedIn();
		act.findViewById(R.id.id_launcher_sidebar_rl_blankboard).performClick();
		AppTestSupport.waitUntil(() -> act.bbFrag.getView() != null && pad(act.bbFrag).getWidth() > 0);
		return act.bbFrag;
	}

	static SketchPadView pad(BlankBoardFragment board) {
		return (SketchPadView) board.getView().findViewById(R.id.board_sketchpad);
	}

	static void click(BlankBoardFragment board, int id) {
		board.getView().findViewById(id).performClick();
		settle();
	}

	static void settle() {
		AppTestSupport.settle(0);
	}

	/** A small MP4 with one AAC audio track of the given number of frames (ADTS headers, silent payload). */
	static void writeMp4(String path, int frames) throws IOException {
		File adts = File.createTempFile("seg", ".aac");
		FileOutputStream out = new FileOutputStream(adts);
		int len = 11;
		for (int i = 0; i < frames; i++) {
			out.write(new byte[] { (byte) 0xFF, (byte) 0xF1, 0x50, (byte) (0x40 | (len >> 11)), (byte) (len >> 3),
					(byte) (((len & 7) << 5) | 0x1F), (byte) 0xFC, 0, 0, 0, 0 });
		}
		out.close();
		Movie movie = new Movie();
		movie.addTrack(new AACTrackImpl(new FileDataSourceImpl(adts)));
		FileOutputStream mp4 = new FileOutputStream(path);
		new DefaultMp4Builder().build(movie).writeContainer(mp4.getChannel());
		mp4.close();
	}

	/** A finger drawn from (x0, y0) to (x1, y1). */
	static void stroke(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** The stub server's record of the last file uploaded to it. */
	static JSONObject lastUpload() throws Exception {
		JSONArray uploads = new JSONObject(AppTestSupport.stub("state")).getJSONArray("uploads");
		return uploads.getJSONObject(uploads.length() - 1);
	}

	/** The shown popup of the given class (the app keeps them by simple name). */
	static BasePopupWindow popup(Class<?> type) {
		return AppClassClient.getInstance().getMapPopupWindow().get(type.getSimpleName());
	}

	/** The system's consent screen answers OK with a projection token. */
	static void grantCapture(Activity act) {
		ShadowActivity.IntentForResult request = shadowOf(act).getNextStartedActivityForResult();
		final Binder token = new Binder() {
			final IInterface projection = (IInterface) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
					new Class<?>[] { IMediaProjection.class }, (p, m, a) -> m.getName().equals("asBinder") ? this
							: m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == int.class ? 0 : null);

			@Override
			public IInterface queryLocalInterface(String descriptor) {
				return projection;
			}
		};
		Intent data = new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
		shadowOf(act).receiveResult(request.intent, Activity.RESULT_OK, data);
		settle();
	}
}
