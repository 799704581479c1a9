package com.belterix.cloudclassroom.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.DoQuizFragment;
import com.belterix.cloudclassroom.order.OrderMark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J10: connect, the teacher on the class, begin_class / stop_class, student_off, searchTeacher. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest extends OrdersBase {

	/** The class began before the app started: on connect the app asks the bridge, shows the teacher and tells it ONLINE. */
	@Test
	public void connectLearnsTeacherAndStopClassClears() {
		LauncherActivity main = inClass();
		TextView name = (TextView) main.findViewById(R.id.tv_contect_teacher_name);
		assertEquals("Teacher Chen", name.getText().toString());
		assertEquals(View.VISIBLE, name.getVisibility());
		AppTestSupport.waitUntil(() -> sentToTeacher(OrderMark.ONLINE) != null);
		assertEquals("1001", sentToTeacher(OrderMark.ONLINE).get("id"));

		publish(CLASS_TOPIC, order(OrderMark.STOP_CLASS, "teacherId", TEACHER, "name", "Teacher Chen"));
		AppTestSupport.waitUntil(() -> AppClassClient.getInstance().getUserInfo().getTeacherId() == null);
		assertEquals(View.INVISIBLE, name.getVisibility());
	}

	/** begin_class as an order; another teacher's stop_class is ignored; student_off tells the teacher and waits. */
	@Test
	public void beginClassOrderThenOfflineOrders() {
		final LauncherActivity main = start(AppTestSupport.STUDENT);
		publish(CLASS_TOPIC, order(OrderMark.BEGIN_CLASS, "teacherId", TEACHER, "name", "Teacher Chen"));
		AppTestSupport.waitUntil(() -> sentToTeacher(OrderMark.ONLINE) != null);
		assertEquals("Teacher Chen", ((TextView) main.findViewById(R.id.tv_contect_teacher_name)).getText().toString());

		publish(CLASS_TOPIC, order(OrderMark.STOP_CLASS, "teacherId", "2002", "name", "Teacher Liu"));
		final View loading = main.findViewById(R.id.rel_loading);
		send(() -> loading.getVisibility() == View.VISIBLE, OrderMark.OFFLINE);
		assertEquals(TEACHER, AppClassClient.getInstance().getUserInfo().getTeacherId());
		AppTestSupport.waitUntil(() -> sentToTeacher(OrderMark.OFFLINE) != null);
		assertEquals("1001", sentToTeacher(OrderMark.OFFLINE).get("id"));

		send(() -> loading.getVisibility() == View.GONE, OrderMark.SEARCH_TA);
	}

	/** stop_class closes a pushed quiz (the re-posted quizStop must reach its branch). */
	@Test
	public void stopClassClosesPushedQuiz() {
		final LauncherActivity main = inClass();
		send(() -> main.otherFrag instanceof DoQuizFragment && main.otherFrag.isResumed(), OrderMark.QUIZ_START,
				"quizId", "5001");
		publish(CLASS_TOPIC, order(OrderMark.STOP_CLASS, "teacherId", TEACHER, "name", "Teacher Chen"));
		AppTestSupport.waitUntil(() -> AppClassClient.getInstance().getUserInfo().getTeacherId() == null);
		AppTestSupport.waitUntil(() -> !(main.otherFrag instanceof DoQuizFragment));
		assertNull(main.otherFrag);
		assertTrue(main.getCurrentFragment() != null);
	}
}
