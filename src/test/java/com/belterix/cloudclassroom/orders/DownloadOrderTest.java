/*
 * Uses the student3 account, where a subject-start leaves the download dialog open. It checks that
 * a following download order completes the download and the file opens.
 */
package com.belterix.cloudclassroom.orders;

import static com.belterix.cloudclassroom.AppTestSupport.send;
import static org.junit.Assert.assertTrue;

import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.PDFNewFragment;
import com.belterix.cloudclassroom.fragment.SimplePhotoshowFragment;
import com.belterix.cloudclassroom.order.OrderMark;
import com.belterix.cloudclassroom.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In school-server mode the download order feeds the open download dialog. */
@RunWith(RobolectricTestRunner.class)
public class DownloadOrderTest extends OrdersBase {

	@Test
	public void downloadOrderStartsWaitingDownload() throws Exception {
		final LauncherActivity main = start("student3");
		send(() -> main.mOrderExecuteProcess.isSubjectDialogDownloadVisible(), OrderMark.SUBJECT_START,
				"attach_id", "499", "attach_name", "Prepared", "attach_type", "png");
		// downloadId 499 matches attach_id 499. The result is saved as 499.png and shown in a
		// photo fragment, and the dialog closes.
		send(() -> main.cFrag.getChildFragmentManager().findFragmentById(R.id.fragment_container)
				instanceof SimplePhotoshowFragment, OrderMark.DOWN_LOAD,
				"downloadId", "499", "filePath", "res/numberline.png", "state", "2");
		assertTrue(new FileUtils().isFileExist("499.png", "cloudclassroom/courseelement/stu"));
		assertTrue(!main.mOrderExecuteProcess.isSubjectDialogDownloadVisible());
	}

	/** A forced PDF copy is saved as <id>.pdf; the ended download must open it, not download again. */
	@Test
	public void forcedPdfCopyOpensWhenDownloaded() {
		// The wait condition is the check: it passes only once PDFNewFragment is the current
		// fragment.
		final LauncherActivity main = start("student3");
		send(() -> main.getCurrentFragment() instanceof PDFNewFragment, OrderMark.SUBJECT_START,
				"attach_id", "401", "attach_name", "Lesson slides", "attach_type", "PDF", "pdfPath", "res/slides.pdf");
	}
}
