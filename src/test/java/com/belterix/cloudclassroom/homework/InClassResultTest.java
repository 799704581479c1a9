/*
 * Records a submitted board for homework 901 through UploadUtil first, so the server already holds
 * an answer, then opens lesson 301 by order, switches to its in-class homework list and opens that
 * entry. The checks follow what the result view loads: comment, content, one answer picture, the
 * board image, and the enlarged picture after a tap. result looks into the homework container's
 * child fragments and returns a view only once a HomeWorkWithFragment is there.
 */
package com.belterix.cloudclassroom.homework;

import static com.belterix.cloudclassroom.AppTestSupport.send;
import static com.belterix.cloudclassroom.AppTestSupport.startInClass;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.CourseElementFragment;
import com.belterix.cloudclassroom.fragment.HomeWorkWithFragment;
import com.belterix.cloudclassroom.order.OrderMark;
import com.belterix.cloudclassroom.quiz.QuizHwBase;
import com.belterix.cloudclassroom.utils.Const;
import com.belterix.cloudclassroom.utils.UploadUtil;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An answered in-class homework opened from the lesson's list shows its pictures, comment and the submitted board. */
@RunWith(RobolectricTestRunner.class)
public class InClassResultTest extends QuizHwBase {

	@Test
	public void resultWithCommentAndBoard() throws Exception {
		final LauncherActivity main = startInClass();
		Map<String, Object> params = new HashMap<String, Object>();
		// diff "1" is the value the app itself sends with a board answer, as PushedHomeworkTest
		// checks.
		params.put("diff", "1");
		// One file, keyed by its name. This single entry matches the one answer picture expected
		// below.
		Map<String, File> board = new LinkedHashMap<String, File>();
		board.put("901.png", new File(AnswerHomeworkTest.picture("901.png")));
		UploadUtil.uploadFile(main, Const.SERVER + "/services/lexin/homework/1001/answer/901", params, board); // the board submitted in class

		send(() -> main.getCurrentFragment() instanceof CourseElementFragment && main.getCurrentFragment().isResumed(),
				OrderMark.COURSE_START, "subject_id", "301", "subject_name", "Addition");
		final CourseElementFragment lesson = main.cFrag.getCourseElementFragment();
		lesson.getView().findViewById(R.id.id_lable_tv_with).performClick();
		AppTestSupport.waitUntil(() -> HomeworkListTest.rows((ListView) lesson.getView().findViewById(R.id.lv_withhomework_class)) == 2);
		ListView list = (ListView) lesson.getView().findViewById(R.id.lv_withhomework_class);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0); // 901, below the header
		// Looked up once. result re-reads its child fragment manager on each poll, since the
		// result fragment arrives later.
		final Fragment homework = lesson.getChildFragmentManager().findFragmentById(R.id.home_work_fragment_container);
		// Waiting for the comment to be shown means the answer data is bound, so the text checks
		// below read loaded values.
		AppTestSupport.waitUntil(() -> result(homework) != null && result(homework).findViewById(R.id.tv_homework_with_comment).isShown());
		final View work = result(homework);
		assertEquals("Neat drawing", ((TextView) work.findViewById(R.id.tv_homework_with_comment)).getText().toString());
		assertEquals("In-class: draw 3 + 4 on the board.", ((TextView) work.findViewById(R.id.tv_homework_with_content)).getText().toString());
		GridView pictures = (GridView) work.findViewById(R.id.gv_homework_with_answer_pictures);
		assertEquals(1, pictures.getAdapter().getCount());
		// The board image loads after the text, so it gets its own wait.
		AppTestSupport.waitUntil(() -> ((ImageView) work.findViewById(R.id.iv_homework_with_look_blackboard_image)).getDrawable() != null);
		pictures.performItemClick(pictures.getAdapter().getView(0, null, pictures), 0, 0);
		AppTestSupport.waitUntil(() -> work.findViewById(R.id.iv_homework_with_look_big_image).isShown());
	}

	/**
	 * Returns null both while the container is empty and while it holds another fragment type,
	 * which keeps the waits above polling.
	 */
	static View result(Fragment homework) {
		Fragment f = homework.getChildFragmentManager().findFragmentById(R.id.fragment_container);
		return f instanceof HomeWorkWithFragment ? f.getView() : null;
	}
}
