/*
 * Pushes files to a logged-in student and checks how each is handled. A png is downloaded and
 * shown in the photo fragment of cFrag's container, and a pdf opens at the given page and closes
 * on stop. A missing file leaves the download dialog up until the stop order, and an unpaid VIP
 * video shows the need-pay popup without downloading.
 */
package com.belterix.cloudclassroom.orders;

import static com.belterix.cloudclassroom.AppTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.PDFNewFragment;
import com.belterix.cloudclassroom.fragment.SimplePhotoshowFragment;
import com.belterix.cloudclassroom.order.OrderMark;
import com.belterix.cloudclassroom.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The teacher pushes a file (webStart, pdfStart, pdfStop, webStop): VIP check, download, open by type. */
@RunWith(RobolectricTestRunner.class)
public class PushFileTest extends OrdersBase {

	@Test
	public void pushedFilesDownloadAndOpenByType() throws Exception {
		final LauncherActivity main = start(AppTestSupport.STUDENT);
		send(() -> shown(main) instanceof SimplePhotoshowFragment, OrderMark.SUBJECT_START,
				"attach_id", "402", "attach_name", "Number line", "attach_type", "png");
		// The download lands as <attach_id>.<attach_type> in the course-element folder.
		assertTrue(new FileUtils().isFileExist("402.png", "cloudclassroom/courseelement/stu"));

		send(() -> main.getCurrentFragment() instanceof PDFNewFragment, OrderMark.PDF_START,
				"attach_id", "401", "attach_name", "Lesson slides", "attach_type", "pdf", "page", "2");
		// The page string "2" becomes the int index 2.
		assertEquals(2, main.PDFIndex);
		// The stop order puts cFrag back as the current fragment.
		send(() -> main.getCurrentFragment() == main.cFrag, OrderMark.PDF_STOP);

		// A file the server does not have: the dialog stays with the failure until webStop closes it.
		send(() -> main.mOrderExecuteProcess.isSubjectDialogDownloadVisible(), OrderMark.SUBJECT_START,
				"attach_id", "499", "attach_name", "Missing", "attach_type", "png");
		send(() -> !main.mOrderExecuteProcess.isSubjectDialogDownloadVisible(), OrderMark.SUBJECT_STOP);
	}

	/** A VIP file the student has not paid for shows the need-pay popup instead of downloading. */
	@Test
	public void unpaidVipFileAsksToPay() {
		final LauncherActivity main = start(AppTestSupport.STUDENT);
		send(() -> main.getNeedPayPushedCourse() != null, OrderMark.SUBJECT_START,
				"attach_id", "407", "attach_name", "VIP lecture", "attach_type", "mp4", "isVip", "1");
		// The need-pay course keeps the attach_id as a long id, and the popup is looked up by its
		// key in the app's popup map.
		assertEquals(407L, main.getNeedPayPushedCourse().getId());
		assertTrue(AppClassClient.getInstance().getMapPopupWindow().get("NeedPayPopupWindow").isShowing());
		assertTrue(!main.mOrderExecuteProcess.isSubjectDialogDownloadVisible());
	}

	/**
	 * Returns the fragment inside cFrag's container, where a pushed picture is shown.
	 */
	private static Fragment shown(LauncherActivity main) {
		return main.cFrag.getChildFragmentManager().findFragmentById(R.id.fragment_container);
	}
}
