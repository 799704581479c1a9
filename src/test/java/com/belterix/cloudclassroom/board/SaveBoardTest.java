/*
 * Draws one stroke on a fresh blank board, presses save, then checks the outcome: exactly one
 * non-empty .jpg in the canvassnap folder of external storage, and a media-scanner broadcast whose
 * data URI is that same file.
 */
package com.belterix.cloudclassroom.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.BlankBoardFragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The board saved as a picture the gallery picks up. */
@RunWith(RobolectricTestRunner.class)
public class SaveBoardTest {

	@Test
	public void savesBoardToGallery() {
		BlankBoardFragment board = BoardTests.openBoard();
		BoardTests.stroke(BoardTests.pad(board), 10, 10, 60, 60);
		BoardTests.click(board, R.id.btn_save);

		// listFiles returns null when the folder does not exist, which the next assert catches
		// before length is read.
		File[] shots = new File(Environment.getExternalStorageDirectory(), "cloudclassroom/canvassnap").listFiles();
		assertNotNull(shots);
		assertEquals(1, shots.length);
		assertTrue(shots[0].getName().endsWith(".jpg") && shots[0].length() > 0);
		Intent scan = null;
		// Goes through every broadcast the application sent and keeps the last scan-file one, so
		// its data is what gets compared.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())) {
				scan = i;
			}
		}
		assertEquals(Uri.fromFile(shots[0]), scan.getData());
	}
}
