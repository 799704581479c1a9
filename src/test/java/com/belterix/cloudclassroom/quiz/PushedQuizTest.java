/*
 * Plays a pushed true/false quiz from start to stop. After a pick and a confirm, the stub server
 * records one graded answer, and the teacher gets the quiz order with the answer in Base64. The
 * options then lock, and a second OK tap sends nothing. The answer-show order reveals the analysis
 * and the answer. The stop order clears otherFrag and drops the quiz screen from the audio
 * listeners.
 */
package com.belterix.cloudclassroom.quiz;

import static com.belterix.cloudclassroom.AppTestSupport.send;
import static com.belterix.cloudclassroom.AppTestSupport.startInClass;
import static com.belterix.cloudclassroom.AppTestSupport.stubState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.DoQuizFragment;
import com.belterix.cloudclassroom.ui.RadioGroups;

import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A pushed quiz (quizStart) is answered and submitted once, its answer shown on student_answer_show, closed on quizStop. */
@RunWith(RobolectricTestRunner.class)
public class PushedQuizTest extends QuizHwBase {

	@Test
	@SuppressWarnings("unchecked")
	public void answerSubmitShowAndStop() throws Exception {
		final LauncherActivity main = startInClass();
		// Two options mean the true/false question's view has been built.
		send(() -> options(main) != null && options(main).getChildCount() == 2, "native://quizStart", "quizId", "5006");
		View quiz = main.otherFrag.getView();
		final DoQuizFragment quizScreen = (DoQuizFragment) main.otherFrag;
		options(main).getChildAt(0).performClick(); // "right": true/false answer 1
		quiz.findViewById(R.id.id_doquiz_btn_ok).performClick();
		confirm();
		// The stub's quizAnswers list and the message to the teacher arrive separately, so the
		// test waits for both.
		AppTestSupport.waitUntil(() -> !((List<?>) stubState().get("quizAnswers")).isEmpty()
				&& String.valueOf(stubState().get("messages")).contains("native://quizStart"));
		Map<String, Object> sent = ((List<Map<String, Object>>) stubState().get("quizAnswers")).get(0);
		assertEquals("5006", sent.get("quizId"));
		assertEquals("1", sent.get("answer"));
		// In a pushed quiz, success is stored as the string "1", unlike the numeric grades in the
		// course exam's answers.
		assertEquals("1", sent.get("success"));
		Map<String, Object> order = AppTestSupport.sentToTeacher("native://quizStart"); // the order back to the teacher
		assertEquals("5006", order.get("quizId"));
		// The teacher's copy of the answer is Base64 of UTF-8 text, decoded here with
		// java.util.Base64.
		assertEquals("1", new String(Base64.getDecoder().decode((String) order.get("answer")), "UTF-8"));
		assertFalse(options(main).getChildAt(0).isEnabled());
		quiz.findViewById(R.id.id_doquiz_btn_ok).performClick(); // submitted once: no second dialog
		// The second tap is given time to open a dialog or send something. After that the stub
		// must still hold a single answer.
		AppTestSupport.settle(300);
		assertEquals(1, ((List<?>) stubState().get("quizAnswers")).size());

		send(() -> quiz.findViewById(R.id.id_doquiz_tvAnalysis).isShown(), "native://student_answer_show", "quizId", "5006");
		assertTrue(quiz.findViewById(R.id.id_doquiz_tvAnswer).isShown());
		// A null otherFrag shows the stop was handled. The check below also makes sure no
		// DoQuizFragment is left in the main container.
		send(() -> main.otherFrag == null, "native://quizStop", "quizId", "5006");
		assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.id_launcher_fragment_container) instanceof DoQuizFragment);
		AppTestSupport.waitUntil(() -> !AppClassClient.getInstance().getAudioListenners().contains(quizScreen));
	}

	/**
	 * Returns null until otherFrag is a DoQuizFragment with a view, so the send condition can poll
	 * it before the quiz is built.
	 */
	static RadioGroups options(LauncherActivity main) {
		View v = main.otherFrag instanceof DoQuizFragment ? main.otherFrag.getView() : null;
		return v == null ? null : (RadioGroups) v.findViewById(R.id.layout_student_doquiz_rg_answeroptions);
	}
}
