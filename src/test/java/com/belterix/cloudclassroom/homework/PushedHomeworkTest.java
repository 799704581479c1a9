/*
 * Publishes a homeworkStart order for homework 901 on the user topic and follows the
 * HomeWorkWithFragment it puts in main.otherFrag. The checks cover the content and one picture,
 * the timer reaching 00:02, the board opened and submitted, and the answer recorded in stubState.
 * They then confirm the timer is frozen after submit and that homeworkEnd removes the fragment.
 * The default time zone is swapped for the whole run and restored in finally, since it is
 * JVM-wide.
 */
package com.belterix.cloudclassroom.homework;

import static com.belterix.cloudclassroom.AppTestSupport.USER_TOPIC;
import static com.belterix.cloudclassroom.AppTestSupport.publish;
import static com.belterix.cloudclassroom.AppTestSupport.send;
import static com.belterix.cloudclassroom.AppTestSupport.startInClass;
import static com.belterix.cloudclassroom.AppTestSupport.stubState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.HomeWorkWithFragment;
import com.belterix.cloudclassroom.quiz.QuizHwBase;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Homework pushed in class (homeworkStart): its timer, the board, the submitted board; closed on homeworkEnd. */
@RunWith(RobolectricTestRunner.class)
public class PushedHomeworkTest extends QuizHwBase {

	@Test
	@SuppressWarnings("unchecked")
	public void timerBoardSubmitAndEnd() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // UTC+5:30
		try {
			final LauncherActivity main = startInClass();
			// A fresh uuid keeps the order from being dropped as a repeat. The :endTag suffix is
			// the framing each order ends with.
			publish(USER_TOPIC, "{\"command\":\"native://homeworkStart\",\"uuid\":\"" + UUID.randomUUID() + "\",\"content\":\"Draw 3 + 4\","
					+ "\"pic\":[\"402\"],\"commandId\":\"1700000000000\",\"homeworkId\":\"901\"}:endTag");
			AppTestSupport.waitUntil(() -> main.otherFrag instanceof HomeWorkWithFragment && main.otherFrag.getView() != null
					&& main.otherFrag.getView().findViewById(R.id.tv_homework_with_look_use_time).isShown());
			final View work = main.otherFrag.getView();
			assertEquals("Draw 3 + 4", ((TextView) work.findViewById(R.id.tv_homework_with_content)).getText().toString());
			assertEquals(1, ((GridView) work.findViewById(R.id.gv_homework_with_answer_pictures)).getAdapter().getCount());
			// The text ending in 00:02 shows the timer has advanced while the homework is open.
			AppTestSupport.waitUntil(() -> ((TextView) work.findViewById(R.id.tv_homework_with_look_use_time)).getText().toString().endsWith("00:02"));

			work.findViewById(R.id.rel_homework_with_look_answer).performClick();
			AppTestSupport.settle(300);
			// The board lives in otherFrag's child fragment manager under the canvas container id.
			// The settle before it lets the board attach after the tap.
			View board = main.otherFrag.getChildFragmentManager().findFragmentById(R.id.v_homework_with_look_blackboard_canvas).getView();
			board.findViewById(R.id.board_btn_submit).performClick();
			confirm();
			AppTestSupport.waitUntil(() -> String.valueOf(stubState().get("homeworkAnswers")).contains("901")
					&& String.valueOf(stubState().get("messages")).contains("native://homeworkStart"));
			// Answers are stored under the two ids of the upload path, 1001 then 901.
			Map<String, Object> sent = (Map<String, Object>) ((Map<String, Object>) ((Map<String, Object>) stubState()
					.get("homeworkAnswers")).get("1001")).get("901");
			assertEquals("1", sent.get("diff"));
			assertEquals(1, ((List<?>) sent.get("answer")).size());
			assertEquals(main.getString(R.string.lookCacheanswer), ((TextView) work.findViewById(R.id.tv_homework_with_answer_look)).getText().toString());
			String time = ((TextView) work.findViewById(R.id.tv_homework_with_look_use_time)).getText().toString();
			// After 1.5 s a running timer would have changed the text.
			AppTestSupport.settle(1500);
			assertEquals(time, ((TextView) work.findViewById(R.id.tv_homework_with_look_use_time)).getText().toString()); // timer stopped

			send(() -> !main.otherFrag.isAdded(), "native://homeworkEnd");
			// The launcher's fragment container is visible again once the pushed homework is gone.
			assertTrue(main.findViewById(R.id.id_launcher_ll_frgcntnr).isShown());
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
