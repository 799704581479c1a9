/*
 * Drives a section test end to end through native orders sent to a running class screen, then
 * checks the on-screen pager and the recorded stub state. The first test opens six pages,
 * refreshes them, answers only the last page, submits, shows the analysis and ends the test. The
 * second test opens an exam with no questions. The pager and page helpers look up the quiz
 * fragment's pager and individual pages, and they are shared with the test bodies as wait
 * conditions.
 */
package com.belterix.cloudclassroom.quiz;

import static com.belterix.cloudclassroom.AppTestSupport.send;
import static com.belterix.cloudclassroom.AppTestSupport.startInClass;
import static com.belterix.cloudclassroom.AppTestSupport.stubState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.DoQuizFragment;
import com.belterix.cloudclassroom.ui.RadioGroups;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A section test (sectionTestStart) in pages: refresh, answer, submit with the unanswered count, analysis, sectionTestEnd. */
@RunWith(RobolectricTestRunner.class)
public class SectionTestTest extends QuizHwBase {

	@Test
	@SuppressWarnings("unchecked")
	public void pagesRefreshSubmitAnalysisEnd() {
		final LauncherActivity main = startInClass();
		// The wait needs all six pages to exist as child views of the pager, because page()
		// searches the children and could not otherwise find page six.
		send(() -> pager(main) != null && pager(main).getChildCount() == 6, "native://sectionTestStart",
				"examId", "701", "examName", "Addition exercise");
		// The quiz fragment sits in otherFrag, so its view holds the title, the pagination bar and
		// the action buttons.
		final View test = main.otherFrag.getView();
		assertEquals("Addition exercise", ((TextView) test.findViewById(R.id.tv_quiz_externel_title)).getText().toString());
		assertTrue(test.findViewById(R.id.ll_pagination).isShown());
		final ViewPager first = pager(main);
		test.findViewById(R.id.btn_quiz_externel_refresh).performClick();
		// Refreshing builds a new pager, so the wait compares identity with the old one; a child
		// count alone could pass before the refresh lands.
		AppTestSupport.waitUntil(() -> pager(main) != first && pager(main).getChildCount() == 6);

		test.findViewById(R.id.tv_to_last_page).performClick();
		// Six pages are indexed 0 to 5, so jumping to the last page puts the pager on item 5.
		assertEquals(5, pager(main).getCurrentItem());
		// Pages are found by the "6." prefix of their type line, not by position, because the
		// child order need not match the item order.
		View page = page(pager(main), "6.");
		((RadioGroups) page.findViewById(R.id.layout_student_doquiz_rg_answeroptions)).getChildAt(0).performClick();
		test.findViewById(R.id.btn_quiz_externel_start).performClick();
		// One of six questions is answered, so the confirm counts 6 - 1 = 5 unanswered.
		assertEquals("There are 6 questions, 5 not answered. Submit?", confirm());
		// The submit reaches the stub asynchronously, so this waits until question 5006 has an
		// answer and a message carrying the start order has been recorded.
		AppTestSupport.waitUntil(() -> String.valueOf(stubState().get("examAnswers")).contains("5006")
				&& String.valueOf(stubState().get("messages")).contains("native://sectionTestStart"));
		// examAnswers is keyed first by user id "1001" and then by question id.
		Map<String, Object> answer = (Map<String, Object>) ((Map<String, Object>) ((Map<String, Object>) stubState()
				.get("examAnswers")).get("1001")).get("5006");
		assertEquals("1", answer.get("answer"));
		// The stored flag is a double, so the expected value must be 1.0 and not the integer 1.
		assertEquals(1.0, answer.get("success"));
		// Only the answered question is sent, so the user's entry holds exactly one answer.
		assertEquals(1, ((Map<?, ?>) ((Map<?, ?>) stubState().get("examAnswers")).get("1001")).size());
		// After submission the options are disabled, so the answers can no longer change.
		assertFalse(((RadioGroups) page.findViewById(R.id.layout_student_doquiz_rg_answeroptions)).getChildAt(0).isEnabled());

		send(() -> { // the analysis is shown one second after the order
			// Each poll moves the main looper clock ahead 200 ms, so the one-second delay passes
			// after about five polls.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return page.findViewById(R.id.id_doquiz_tvAnalysis).isShown();
		}, "native://student_answer_show");
		assertTrue(((TextView) page.findViewById(R.id.id_doquiz_tvAnalysis)).getText().toString().contains("5 + 5 is 10."));
		// The end order removes the quiz fragment, which leaves otherFrag null.
		send(() -> main.otherFrag == null, "native://sectionTestEnd");
	}

	/** A section test of an exam without questions shows an empty pager. */
	@Test
	public void examWithoutQuestions() {
		final LauncherActivity main = startInClass();
		// With no questions there are no child pages, so the wait only needs the pager to exist.
		send(() -> pager(main) != null, "native://sectionTestStart", "examId", "799", "examName", "None");
		assertEquals(0, pager(main).getAdapter().getCount());
	}

	static ViewPager pager(LauncherActivity main) {
		// The result is null until otherFrag is a quiz fragment with a view, which lets the method
		// serve as a wait condition before the test opens.
		View v = main.otherFrag instanceof DoQuizFragment ? main.otherFrag.getView() : null;
		return v == null ? null : (ViewPager) v.findViewById(R.id.vp_quiz_externel);
	}

	/** The page whose type line starts with this number. */
	static View page(ViewPager pager, String number) {
		// Only pages that the pager has created as children are searched.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View p = pager.getChildAt(i);
			if (((TextView) p.findViewById(R.id.tv_item_student_doquiz_tv_type)).getText().toString().startsWith(number)) {
				return p;
			}
		}
		// Failing the test here gives a clear message, where a null page would cause a later
		// crash.
		throw new AssertionError("no page " + number);
	}
}
