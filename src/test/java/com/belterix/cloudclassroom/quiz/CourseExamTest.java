/*
 * Works through a lesson's exam from its quiz tab. Starting the course opens the lesson, and the
 * one exam in its list opens six question cards. A submit with nothing answered is refused. After
 * one right and one wrong answer, the stub server holds both with their grades. The cards then
 * come back locked, the right one without the answer label and the wrong one with it. Going back
 * removes the question fragment from the audio listeners. cards, find and text reach into the card
 * layout for these checks.
 */
package com.belterix.cloudclassroom.quiz;

import static com.belterix.cloudclassroom.AppTestSupport.send;
import static com.belterix.cloudclassroom.AppTestSupport.startInClass;
import static com.belterix.cloudclassroom.AppTestSupport.stubState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.CourseElementFragment;
import com.belterix.cloudclassroom.fragment.QuestionContentFragment;
import com.belterix.cloudclassroom.order.OrderMark;
import com.belterix.cloudclassroom.ui.RadioGroups;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lesson's exam from its quiz tab: answer, submit, answered questions locked with their analysis. */
@RunWith(RobolectricTestRunner.class)
public class CourseExamTest extends QuizHwBase {

	@Test
	@SuppressWarnings("unchecked")
	public void answerSubmitAndLocked() {
		final LauncherActivity main = startInClass();
		send(() -> main.getCurrentFragment() instanceof CourseElementFragment && main.getCurrentFragment().isResumed(),
				OrderMark.COURSE_START, "subject_id", "301", "subject_name", "Addition");
		final CourseElementFragment lesson = main.cFrag.getCourseElementFragment();
		lesson.getView().findViewById(R.id.id_lable_tv_quiz).performClick();
		final ListView exams = (ListView) lesson.getView().findViewById(R.id.course_list);
		// The exam list fills asynchronously. Waiting for a count of exactly one also proves the
		// lesson has a single exam.
		AppTestSupport.waitUntil(() -> exams.getAdapter() != null && exams.getAdapter().getCount() == 1);
		// performItemClick needs a row view, so one is built from the adapter for position 0.
		exams.performItemClick(exams.getAdapter().getView(0, null, exams), 0, 0);
		AppTestSupport.waitUntil(() -> cards(lesson) != null && cards(lesson).getChildCount() == 6);
		View exam = lesson.getChildFragmentManager().findFragmentById(R.id.fragment_container).getView();
		assertEquals("Addition exercise", ((TextView) exam.findViewById(R.id.tvExamName)).getText().toString());

		exam.findViewById(R.id.btnSubmit).performClick(); // nothing answered yet
		// The first dialog asks for confirmation, and its message is ignored. Confirming with
		// nothing answered brings up a second dialog, whose message must be the not-finished text.
		confirm();
		assertEquals(main.getString(R.string.quest_not_finish_msg), confirm());
		// All six cards must still be in place after the refusal before any option is tapped.
		AppTestSupport.waitUntil(() -> cards(lesson).getChildCount() == 6);

		((ViewGroup) find(cards(lesson).getChildAt(0), RadioGroups.class).getChildAt(1)).getChildAt(0).performClick(); // B: right
		find(cards(lesson).getChildAt(5), RadioGroup.class).getChildAt(1).performClick(); // "wrong": not the answer
		exam.findViewById(R.id.btnSubmit).performClick();
		confirm();
		// Answers reach the stub server asynchronously. The wait is on 5006, the last answered
		// question, so both answers are present.
		AppTestSupport.waitUntil(() -> String.valueOf(stubState().get("examAnswers")).contains("5006"));
		// examAnswers is keyed first by user id, then by question id.
		Map<String, Map<String, Object>> sent = (Map<String, Map<String, Object>>) ((Map<String, Object>) stubState()
				.get("examAnswers")).get("1001");
		// Only the two answered questions are sent, not all six.
		assertEquals(2, sent.size());
		assertEquals("1", sent.get("5001").get("answer"));
		// assertEquals with 1.0 only passes if the stored grade is a Double. 1.0 marks the right
		// answer and 0.0 the wrong one.
		assertEquals(1.0, sent.get("5001").get("success"));
		assertEquals("0", sent.get("5006").get("answer"));
		assertEquals(0.0, sent.get("5006").get("success"));
		// After the server accepts the answers, a third dialog carries the success message.
		assertEquals(main.getString(R.string.success_msg), confirm());

		// The exam is shown again after success. A disabled first radio button marks the reloaded,
		// locked cards.
		AppTestSupport.waitUntil(() -> cards(lesson).getChildCount() == 6
				&& !find(cards(lesson).getChildAt(0), RadioButton.class).isEnabled());
		View right = cards(lesson).getChildAt(0), wrong = cards(lesson).getChildAt(5);
		assertTrue(((RadioButton) ((ViewGroup) find(right, RadioGroups.class).getChildAt(1)).getChildAt(0)).isChecked());
		assertTrue(text(right).contains("Count on from 2"));
		// The right card shows its analysis but not the answer label. The wrong card shows the
		// label followed by the success string.
		assertFalse(text(right).contains(main.getString(R.string.que_answer)));
		assertTrue(text(wrong).contains(main.getString(R.string.que_answer) + main.getString(R.string.success)));
		assertTrue(exam.findViewById(R.id.btnSubmit).isShown()); // the other questions stay open

		// The question fragment is captured before going back. The final wait can then look for
		// that instance among the audio listeners after it is removed.
		final Object questions = lesson.getChildFragmentManager().findFragmentById(R.id.fragment_container);
		exam.findViewById(R.id.tv_course).performClick(); // back: the closed exam no longer hears audio
		AppTestSupport.waitUntil(() -> cards(lesson) == null && !AppClassClient.getInstance().getAudioListenners().contains(questions));
	}

	/**
	 * Returns null when the container holds no QuestionContentFragment or the fragment has no
	 * view. The last wait relies on this to see that the exam was left.
	 */
	static LinearLayout cards(CourseElementFragment lesson) {
		Object f = lesson.getChildFragmentManager().findFragmentById(R.id.fragment_container);
		return f instanceof QuestionContentFragment && ((QuestionContentFragment) f).getView() != null
				? (LinearLayout) ((QuestionContentFragment) f).getView().findViewById(R.id.layoutContent) : null;
	}

	/** The first view of this class under root, depth first. */
	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Class<T> type) {
		// A matching root is returned before its children are searched, so matches nested inside a
		// matching view are never reached.
		if (type.isInstance(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T t = find(((ViewGroup) root).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** All the visible text under root. */
	static String text(View root) {
		StringBuilder sb = new StringBuilder();
		// Only visible TextViews add text, each followed by a newline, and a TextView's own
		// children are not visited. A hidden ViewGroup is still descended into, so its visible
		// children count.
		if (root instanceof TextView && root.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) root).getText()).append('\n');
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				sb.append(text(((ViewGroup) root).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
