/*
 * Calls Netty4ClientHandler.praseChannel directly with a listener that stores each Message in got.
 * This lets the tests see exactly what the handler passes on, with no broker or screen involved.
 * handler prepares the shared singleton state the handler reads, order builds one framed order,
 * and command reads the command name from a collected message's map.
 */
package com.belterix.cloudclassroom.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Message;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.data.StudentInfo;
import com.belterix.cloudclassroom.interfaces.OnReceiveMessageListener;
import com.belterix.cloudclassroom.netty.Netty4ClientHandler;
import com.belterix.cloudclassroom.order.OrderDecoder;
import com.belterix.cloudclassroom.order.OrderMark;
import com.belterix.cloudclassroom.utils.Const;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the classroom orders rest on: ":endTag" framing, uuid de-duplication per topic, OrderDecoder. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

	private static final String USER = "/topic/event/user/1001";
	private static final String CLASS = "/topic/event/class/101";
	private final List<Message> got = new ArrayList<Message>();

	/** Several orders in one payload are handed on in turn, a broken one is skipped, an unfinished tail waits. */
	@Test
	public void endTagFraming() {
		Netty4ClientHandler handler = handler();
		String third = order(OrderMark.REWARD, "u3");
		// One payload holds REMIND, a fragment with no JSON, LOCKSTUDENTSCREEN, and the first 20
		// characters of REWARD with no end tag.
		handler.praseChannel(USER, order(OrderMark.REMIND, "u1") + "oops:endTag"
				+ order(OrderMark.LOCKSTUDENTSCREEN, "u2") + third.substring(0, 20));
		assertEquals(2, got.size());
		assertEquals(OrderMark.REMIND, command(0));
		assertEquals(OrderMark.LOCKSTUDENTSCREEN, command(1));
		// The rest of REWARD completes the tail kept from the earlier call, so the handler buffers
		// across calls.
		handler.praseChannel(USER, third.substring(20));
		assertEquals(3, got.size());
		assertEquals(OrderMark.REWARD, command(2));
	}

	/** A repeated uuid on the same topic is dropped; a class quiz is marked done only once answered. */
	@Test
	public void repeatedUuidDropped() {
		Netty4ClientHandler handler = handler();
		// Trace: u1 on USER passes (1), u1 again on USER is dropped, u1 on CLASS passes as another
		// topic (2), and u2 passes (3).
		handler.praseChannel(USER, order(OrderMark.REMIND, "u1"));
		handler.praseChannel(USER, order(OrderMark.REWARD, "u1"));
		handler.praseChannel(CLASS, order(OrderMark.REWARD, "u1"));
		handler.praseChannel(USER, order(OrderMark.ROLLCALL, "u2"));
		assertEquals(3, got.size());
		assertEquals(OrderMark.REWARD, command(1));
		assertEquals(OrderMark.ROLLCALL, command(2));

		// q1 passes once (4) and its repeat is dropped. After saveCommandIdToSP the same q1 is
		// handed on again (5), with the what code asserted below.
		handler.praseChannel(CLASS, order(OrderMark.QUIZ_START, "q1"));
		handler.praseChannel(CLASS, order(OrderMark.QUIZ_START, "q1"));
		Netty4ClientHandler.saveCommandIdToSP();
		handler.praseChannel(CLASS, order(OrderMark.QUIZ_START, "q1"));
		assertEquals(5, got.size());
		assertEquals(33, got.get(4).what);
	}

	/** The end tag is stripped, string values stay strings, numbers come back as Double, broken input gives null. */
	@Test
	public void decoder() {
		Map<String, Object> map = OrderDecoder.decode("{\"command\":\"native://pdfStart\",\"page\":\"2\",\"quizId\":5001}:endTag");
		assertEquals(OrderMark.PDF_START, map.get("command"));
		assertEquals("2", map.get("page"));
		// Gson reads a bare JSON number into an Object map as Double, while the quoted page stays
		// a String.
		assertEquals(5001.0, map.get("quizId"));
		assertNull(OrderDecoder.decode("{\"command\":"));
		assertNull(OrderDecoder.decode("oops:endTag"));
		assertNull(OrderDecoder.decode(null));
	}

	private Netty4ClientHandler handler() {
		// The user id 1001 is the one in USER, and the resumed flag is set before each handler is
		// built.
		AppClassClient.getInstance().setUserInfo(new Gson().fromJson("{\"userId\":\"1001\"}", StudentInfo.class));
		Const.isLauncherActivityOnReSume = true;
		return new Netty4ClientHandler(new OnReceiveMessageListener() {
			@Override
			public void receiveMessage(Message msg, long delay) {
				got.add(msg);
			}
		}, AppClassClient.getInstance());
	}

	private static String order(String command, String uuid) {
		return "{\"command\":\"" + command + "\",\"uuid\":\"" + uuid + "\"}:endTag";
	}

	private String command(int i) {
		return (String) ((Map<?, ?>) got.get(i).obj).get("command");
	}
}
