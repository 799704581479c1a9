/*
 * Plays the teacher's side over the MQTT broker: orders published on the class topic or through
 * send change the class state, and sentToTeacher reads back what the app reported. courses counts
 * the course list and serves as the sign that it reloaded. It reads 1 row while a teacher holds
 * the class and 2 after stop_class or student_off, and -1 before any adapter exists.
 */
package com.belterix.cloudclassroom.orders;

import static com.belterix.cloudclassroom.AppTestSupport.CLASS_TOPIC;
import static com.belterix.cloudclassroom.AppTestSupport.TEACHER_ID;
import static com.belterix.cloudclassroom.AppTestSupport.order;
import static com.belterix.cloudclassroom.AppTestSupport.publish;
import static com.belterix.cloudclassroom.AppTestSupport.send;
import static com.belterix.cloudclassroom.AppTestSupport.sentToTeacher;
import static com.belterix.cloudclassroom.AppTestSupport.startInClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.DoQuizFragment;
import com.belterix.cloudclassroom.mqtt.Connection;
import com.belterix.cloudclassroom.order.OrderMark;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Connect, the teacher on the class, begin_class / stop_class, student_off, searchTeacher. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest extends OrdersBase {

	/** The class began before the app started: on connect the app asks the bridge, shows the teacher, tells it ONLINE. */
	@Test
	public void connectLearnsTeacherAndStopClassClears() {
		LauncherActivity main = startInClass();
		TextView name = (TextView) main.findViewById(R.id.tv_contect_teacher_name);
		assertEquals("Teacher Chen", name.getText().toString());
		assertEquals(View.VISIBLE, name.getVisibility());
		// ONLINE carries id 1001, the same id used as the student's userId elsewhere in these
		// tests.
		AppTestSupport.waitUntil(() -> sentToTeacher(OrderMark.ONLINE) != null && courses(main) == 1);
		assertEquals("1001", sentToTeacher(OrderMark.ONLINE).get("id"));

		// This teacherId matches the one on the class, so the order is obeyed: teacherId goes null
		// and the list reloads.
		publish(CLASS_TOPIC, order(OrderMark.STOP_CLASS, "teacherId", TEACHER_ID, "name", "Teacher Chen"));
		AppTestSupport.waitUntil(() -> AppClassClient.getInstance().getUserInfo().getTeacherId() == null
				&& courses(main) == 2);
		// INVISIBLE rather than GONE keeps the name's space in the layout.
		assertEquals(View.INVISIBLE, name.getVisibility());
	}

	/** begin_class as an order; another teacher's stop_class is ignored; student_off tells the teacher and reloads;
	 * searchTeacher ends the loading. */
	@Test
	public void beginClassOrderThenOfflineOrders() {
		final LauncherActivity main = start(AppTestSupport.STUDENT);
		publish(CLASS_TOPIC, order(OrderMark.BEGIN_CLASS, "teacherId", TEACHER_ID, "name", "Teacher Chen"));
		AppTestSupport.waitUntil(() -> sentToTeacher(OrderMark.ONLINE) != null && courses(main) == 1);
		assertEquals("Teacher Chen", ((TextView) main.findViewById(R.id.tv_contect_teacher_name)).getText().toString());

		// This order names a different teacherId (2002), so the class keeps TEACHER_ID, as checked
		// below.
		publish(CLASS_TOPIC, order(OrderMark.STOP_CLASS, "teacherId", "2002", "name", "Teacher Liu"));
		// The OFFLINE order is answered with an OFFLINE report to the teacher, and the list
		// reloads to 2 rows.
		send(() -> sentToTeacher(OrderMark.OFFLINE) != null && courses(main) == 2, OrderMark.OFFLINE);
		assertEquals("1001", sentToTeacher(OrderMark.OFFLINE).get("id"));
		assertEquals(TEACHER_ID, AppClassClient.getInstance().getUserInfo().getTeacherId());

		// The loading view is shown by hand so that SEARCH_TA has something to hide.
		main.showloading();
		send(() -> main.findViewById(R.id.rel_loading).getVisibility() == View.GONE, OrderMark.SEARCH_TA);
	}

	/** A lost connection (here taken over by another client with the same id) is connected again and gets orders. */
	@Test
	public void reconnectsAfterConnectionLost() throws Exception {
		final LauncherActivity main = start(AppTestSupport.STUDENT);
		final Connection connection = AppClassClient.mqttHelper.getConnection();
		// An MQTT broker disconnects an existing client when another connects with the same client
		// id, which is how the lost connection is forced.
		MqttClient intruder = new MqttClient("tcp://127.0.0.1:1883", connection.getId(), new MemoryPersistence());
		intruder.connect();
		AppTestSupport.waitUntil(() -> !connection.isConnected());
		// The connection-state label shows while disconnected and is checked hidden again at the
		// end.
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_connect_state).getVisibility());
		intruder.disconnect();
		intruder.close();
		AppTestSupport.waitUntil(() -> connection.isConnected());
		AppTestSupport.settle(500);
		// REMIND arriving and showing its icon proves the subscription works again, not just the
		// socket.
		send(() -> main.findViewById(R.id.id_launcher_tv_cauntion_icon).isShown(), OrderMark.REMIND);
		assertEquals(View.GONE, main.findViewById(R.id.tv_connect_state).getVisibility());
	}

	/** stop_class closes a pushed quiz (the re-posted quizStop must reach its branch). */
	@Test
	public void stopClassClosesPushedQuiz() {
		final LauncherActivity main = startInClass();
		// Quiz 5001 opens a DoQuizFragment in otherFrag before the class is stopped.
		send(() -> main.otherFrag instanceof DoQuizFragment && main.otherFrag.isResumed(), OrderMark.QUIZ_START,
				"quizId", "5001");
		publish(CLASS_TOPIC, order(OrderMark.STOP_CLASS, "teacherId", TEACHER_ID, "name", "Teacher Chen"));
		AppTestSupport.waitUntil(() -> AppClassClient.getInstance().getUserInfo().getTeacherId() == null);
		AppTestSupport.waitUntil(() -> !(main.otherFrag instanceof DoQuizFragment));
		// otherFrag is cleared to null while a current fragment remains.
		assertNull(main.otherFrag);
		assertTrue(main.getCurrentFragment() != null);
	}

	private static int courses(LauncherActivity main) {
		ListView list = (ListView) main.findViewById(R.id.lv_frag_course);
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}
}
