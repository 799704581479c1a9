package com.belterix.cloudclassroom.quiz;

import static com.belterix.cloudclassroom.AppTestSupport.send;
import static com.belterix.cloudclassroom.AppTestSupport.startInClass;
import static com.belterix.cloudclassroom.AppTestSupport.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.LinearLayout;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.ExamCourseDTO;
import com.belterix.cloudclassroom.fragment.DoQuizFragment;
import com.belterix.cloudclassroom.ui.Cloze;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Faults the quiz jobs rest on: a section test that cannot be fetched or submitted, and the cloze answer's last blank. */
@RunWith(RobolectricTestRunner.class)
public class QuizFaultsTest extends QuizHwBase {

	/** A section test whose questions cannot be fetched tells of the network error and builds no pages. */
	@Test
	public void sectionTestFetchFailsWithNotice() {
		final LauncherActivity main = startInClass();
		AppTestSupport.withServerDown(() -> {
			send(() -> main.getString(R.string.network_error).equals(toastText()), "native://sectionTestStart",
					"examId", "701", "examName", "Addition exercise");
			AppTestSupport.settle(500);
			assertEquals(DoQuizFragment.class, main.otherFrag.getClass());
			assertNull(main.otherFrag.getView().findViewById(R.id.vp_quiz_externel));
		});
	}

	/** Answers the server can't take are reported as a network error. */
	@Test
	public void sectionTestSubmitFailsWithNotice() {
		final LauncherActivity main = startInClass();
		send(() -> SectionTestTest.pager(main) != null && SectionTestTest.pager(main).getChildCount() == 6,
				"native://sectionTestStart", "examId", "701", "examName", "Addition exercise");
		AppTestSupport.withServerDown(() -> {
			main.otherFrag.getView().findViewById(R.id.btn_quiz_externel_start).performClick();
			confirm();
			AppTestSupport.waitUntil(() -> main.getString(R.string.network_error).equals(toastText()));
		});
	}

	/** A title ending in a blank: the answer line fills that last blank too. */
	@Test
	public void clozeAnswerFillsTrailingBlank() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		ExamCourseDTO dto = new Gson().fromJson("{\"title\":\"1 + 1 = ___ and 2 + 2 = ___\","
				+ "\"answer\":[{\"value\":\"0\",\"text\":\"2\"},{\"value\":\"1\",\"text\":\"4\"}]}", ExamCourseDTO.class);
		Cloze cloze = new Cloze(dto, act);
		cloze.onCreateView(new LinearLayout(act), 20, false, false);
		assertEquals("1 + 1 = [2] and 2 + 2 = [4]", cloze.getAnswer());
	}
}
