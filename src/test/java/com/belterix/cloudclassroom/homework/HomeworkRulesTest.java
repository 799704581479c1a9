/*
 * Points the app at a local HTTP server that records the orderby and page of each homework list
 * request, then checks the requests produced by sort taps, load-more and refresh. answer runs on
 * the server's thread and writes asked, which the test thread reads. Every action waits on the row
 * count from rows, so each load lands before the next action starts.
 */
package com.belterix.cloudclassroom.homework;

import static org.junit.Assert.assertEquals;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.quiz.QuizHwBase;
import com.belterix.cloudclassroom.ui.RefreshListView;
import com.belterix.cloudclassroom.utils.Const;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the assigned homework list rests on: the sort keys it asks for (orderby) and the page it asks for. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkRulesTest extends QuizHwBase {

	/** The "orderby page" of each list request, as a server sees them. */
	private final List<String> asked = new CopyOnWriteArrayList<String>();
	/**
	 * Page-2 requests still to fail. answer decrements it only for page 2, so the first page-2
	 * request gets a 500 and later ones succeed.
	 */
	private int failures = 1;

	/**
	 * A tapped key comes first; date and answered never together; a key is never dropped when it is the only one;
	 * each sort asks page 1 again; a failed page is asked again.
	 */
	@Test
	public void sortKeysAndPagesAsked() throws Exception {
		LauncherActivity main = AppTestSupport.startLoggedIn();
		// Port 0 lets the system choose a free port, which is read back to point the static
		// Const.SERVER at it. Const.SERVER outlives this test, so its old value is kept and put
		// back in the finally block.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/services/lexin/homework/list/", this::answer);
		server.start();
		String stub = Const.SERVER;
		Const.SERVER = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			main.findViewById(R.id.id_launcher_sidebar_rl_homework).performClick();
			AppTestSupport.waitUntil(() -> main.mHWFrag.getView() != null);
			final RefreshListView list = (RefreshListView) main.mHWFrag.getView().findViewById(R.id.lv_overhomework_class);
			AppTestSupport.waitUntil(() -> rows(list) == 10);
			// Expected trace: an absent key goes in front (tea,date), a present key is removed
			// (tea), date returns in front (date,tea), isanswer pushes date out (isAnswered,tea),
			// tea leaves, the lone isAnswered stays, tea joins, and date pushes isAnswered out
			// (date,tea) before tea leaves (date).
			int[] taps = { R.id.tv_homework_orderby_tea, R.id.tv_homework_orderby_date, R.id.tv_homework_orderby_date,
					R.id.tv_homework_orderby_isanswer, R.id.tv_homework_orderby_tea, R.id.tv_homework_orderby_isanswer,
					R.id.tv_homework_orderby_tea, R.id.tv_homework_orderby_date, R.id.tv_homework_orderby_tea };
			for (int tap : taps) {
				// A new adapter marks a fresh page-1 load. Waiting for 10 rows alone would pass at
				// once on the old adapter.
				final ListAdapter before = list.getAdapter();
				main.mHWFrag.getView().findViewById(tap).performClick();
				AppTestSupport.waitUntil(() -> list.getAdapter() != before && rows(list) == 10); // page 1 again
			}
			assertEquals(Arrays.asList("date 1", "tea,date 1", "tea 1", "date,tea 1", "isAnswered,tea 1", "isAnswered 1",
					"isAnswered 1", "tea,isAnswered 1", "date,tea 1", "date 1"), asked);

			// The last sort left date as the key, so this asks "date 2" and receives the 500 as
			// the eleventh request.
			main.mHWFrag.loadMoreData(list); // the server fails once
			AppTestSupport.waitUntil(() -> asked.size() == 11);
			AppTestSupport.settle(300);
			main.mHWFrag.loadMoreData(list);
			AppTestSupport.waitUntil(() -> rows(list) == 12);
			main.mHWFrag.refreshingData(list);
			AppTestSupport.waitUntil(() -> rows(list) == 10);
			assertEquals(Arrays.asList("date 2", "date 2", "date 1"), asked.subList(10, 13));
		} finally {
			Const.SERVER = stub;
			server.stop(0);
		}
	}

	/** Page 1 is full (10), page 2 fails once, then holds 2. */
	private void answer(HttpExchange exchange) throws IOException {
		// The trailing & gives the last parameter an end for the patterns below. Decoding makes
		// percent-encoded characters readable before matching.
		String query = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8") + "&";
		String page = query.replaceAll(".*\\bpage=([^&]*)&.*", "$1");
		asked.add(query.replaceAll(".*\\borderby=([^&]*)&.*", "$1") + " " + page);
		StringBuilder rows = new StringBuilder("[");
		// Page "1" gets ids 0 to 9 and any other page gets ids 0 and 1. A query without page stays
		// whole, so it also gets 2 rows.
		for (int i = 0; i < ("1".equals(page) ? 10 : 2); i++) {
			rows.append(i == 0 ? "" : ",").append("{\"id\":").append(i).append(",\"content\":\"Homework\",\"dateline\":1}");
		}
		byte[] body = rows.append("]").toString().getBytes("UTF-8");
		// Post-decrement: the first page-2 call sees 1 and fails, leaving 0, and the next sees 0
		// and succeeds. Other pages never touch the counter.
		boolean fail = "2".equals(page) && failures-- > 0;
		exchange.sendResponseHeaders(fail ? 500 : 200, fail ? -1 : body.length);
		if (!fail) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	/**
	 * Counts the data rows inside the HeaderViewListAdapter the list wraps around its adapter, so
	 * header rows are left out. Returns -1 before any adapter is set.
	 */
	private static int rows(RefreshListView list) {
		ListAdapter a = list.getAdapter();
		return a == null ? -1 : ((HeaderViewListAdapter) a).getWrappedAdapter().getCount();
	}
}
