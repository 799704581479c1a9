/*
 * Covers a student building a group after the teacher's studentBuildGroupStart order.
 * openCreateGroup sends that order, confirms its popup, taps the create slot of the group grid and
 * returns the create form's view, while popup finds a showing popup by class name in the app's
 * popup map. The first test adds a classmate through the search popup, names the group and
 * submits, then checks what the server recorded and that the teacher was told. The second checks
 * the name rules and how members the server finds already grouped are marked after submit.
 */
package com.belterix.cloudclassroom.classtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.adapter.StudentGroupAdapter;
import com.belterix.cloudclassroom.data.UserInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Create a group: the teacher opens group building, the student picks and searches classmates, names and submits. */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupTest extends ClassUserTests {

	@Test
	public void studentBuildsAndSubmitsAGroup() {
		final LauncherActivity main = AppTestSupport.startInClass();
		final View create = openCreateGroup(main);
		// Ungrouped classmates by initial: L(i Si), W(ang Wu), Z(hang San, hao Liu); the student is in the group.
		AppTestSupport.waitUntil(() -> ((ListView) create.findViewById(R.id.listview)).getAdapter().getCount() == 3);
		final GridView group = (GridView) create.findViewById(R.id.gridview);
		// The group starts with the student alone in it.
		assertEquals(1, group.getAdapter().getCount());
		((EditText) create.findViewById(R.id.et_search)).setText("Si");
		// Typing in the search field opens the search popup over the form.
		PopupWindow search = popup("SearchUnGroupStudentPopWindow");
		GridView found = (GridView) search.getContentView().findViewById(R.id.gridview);
		assertEquals(1, found.getAdapter().getCount());
		// Tapping the single hit adds that classmate to the group grid.
		found.performItemClick(null, 0, 0);
		assertEquals(2, group.getAdapter().getCount());
		String[] members = { "Zhang San", "Li Si" };
		for (int i = 0; i < members.length; i++) { // each cell, whichever the grid asks for
			assertEquals(members[i], ((TextView) group.getAdapter().getView(i, null, group).findViewById(R.id.tv_name)).getText().toString());
		}
		((EditText) create.findViewById(R.id.et_student_group_name)).setText("Team");
		// Submit posts the group; the wait is on the server's createdGroups list since the post
		// completes asynchronously.
		create.findViewById(R.id.btn_ok).performClick();
		AppTestSupport.waitUntil(() -> ClassUserTests.stub("state").getAsJsonArray("createdGroups").size() == 1);
		JsonObject created = ClassUserTests.stub("state").getAsJsonArray("createdGroups").get(0).getAsJsonObject();
		assertEquals("Team", created.get("name").getAsString());
		// The activity is the groupId 501 carried by the start order.
		assertEquals("501", created.get("activity").getAsString());
		JsonArray uids = created.getAsJsonArray("uids");
		// Member ids follow grid order: the student first, then the added classmate.
		assertEquals("[\"1001\",\"1002\"]", uids.toString());
		// The teacher is then sent a message under the same order name.
		AppTestSupport.waitUntil(() -> AppTestSupport.sentToTeacher("studentBuildGroupStart") != null);
	}

	/** Submit rules: a name of at most 8 characters; members the server finds already grouped are marked. */
	@Test
	public void submitChecksTheNameAndMarksAlreadyGroupedMembers() throws Exception {
		final LauncherActivity main = AppTestSupport.startInClass();
		final View create = openCreateGroup(main);
		final ListView ungrouped = (ListView) create.findViewById(R.id.listview);
		AppTestSupport.waitUntil(() -> ungrouped.getAdapter().getCount() == 3);
		// Another student has grouped Li Si in this activity meanwhile.
		HttpURLConnection c = (HttpURLConnection) new URL(AppTestSupport.HOST + ":" + AppTestSupport.PORT
				+ "/services/lexin/group/1002/create/501/student/group").openConnection();
		// A direct POST to the server's create endpoint groups user 1002 in activity 501 first, so
		// the app's later submit meets a clash.
		c.setDoOutput(true);
		c.getOutputStream().write("name=Others&uids=1002".getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		// Li Si, tapped in the L section of the ungrouped classmates.
		GridView section = (GridView) ungrouped.getAdapter().getView(0, null, ungrouped).findViewById(R.id.gv_students);
		// Position 0 of the first section, the L section, is the classmate just grouped by the
		// POST.
		section.performItemClick(null, 0, 0);
		GridView group = (GridView) create.findViewById(R.id.gridview);
		assertEquals(2, group.getAdapter().getCount());
		create.findViewById(R.id.btn_ok).performClick();
		// An empty name is refused with a toast before anything is sent.
		assertEquals(main.getString(R.string.no_group_name), AppTestSupport.toastText());
		((EditText) create.findViewById(R.id.et_student_group_name)).setText("Ninechars");
		create.findViewById(R.id.btn_ok).performClick();
		// Nine characters exceed the eight-character limit and are refused the same way.
		assertEquals(main.getString(R.string.group_name_too_long), AppTestSupport.toastText());
		((EditText) create.findViewById(R.id.et_student_group_name)).setText("Team");
		create.findViewById(R.id.btn_ok).performClick();
		// A valid name reaches the server, which refuses the already-grouped member, and the app
		// shows the dual-member toast.
		AppTestSupport.waitUntil(() -> main.getString(R.string.dual_member).equals(AppTestSupport.toastText()));
		assertEquals(false, ((UserInfo) group.getAdapter().getItem(0)).isDual());
		// Only the second member, the one grouped elsewhere, is flagged dual, and the grid adapter
		// turns on its close marks.
		assertEquals(true, ((UserInfo) group.getAdapter().getItem(1)).isDual());
		assertEquals(true, ((StudentGroupAdapter) group.getAdapter()).isShowClose());
		// The server still holds only the group made by the direct POST.
		assertEquals(1, ClassUserTests.stub("state").getAsJsonArray("createdGroups").size());
	}

	/** The studentBuildGroupStart order, its popup's OK, then the create slot of the group tab. */
	static View openCreateGroup(final LauncherActivity main) {
		// The groupId 501 sent here is the activity every submitted group must carry.
		AppTestSupport.send("native://studentBuildGroupStart", "name", "Project groups", "groupId", "501",
				"classId", "101", "teacherId", "2001");
		AppTestSupport.waitUntil(() -> popup("StartCreateGroupPopupWindow") != null);
		popup("StartCreateGroupPopupWindow").getContentView().findViewById(R.id.btn_ok).performClick();
		// Once the order is handled the group grid holds three cells, and cell 1 must show the
		// create layout.
		AppTestSupport.waitUntil(() -> {
			GridView grid = (GridView) main.findViewById(R.id.gridview_group);
			return grid != null && grid.getAdapter().getCount() == 3;
		});
		GridView grid = (GridView) main.findViewById(R.id.gridview_group);
		assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.ll_create_group).getVisibility());
		// Tapping the create slot opens the form in the class fragment's full-screen container;
		// the wait covers both the fragment and its view.
		grid.performItemClick(null, 1, 1);
		AppTestSupport.waitUntil(() -> main.clsFrag.getChildFragmentManager().findFragmentById(R.id.fragment_container_full) != null
				&& main.clsFrag.getChildFragmentManager().findFragmentById(R.id.fragment_container_full).getView() != null);
		View create = main.clsFrag.getChildFragmentManager().findFragmentById(R.id.fragment_container_full).getView();
		assertNotNull(create.findViewById(R.id.et_student_group_name));
		return create;
	}

	/** A popup of the app that is showing, by its class name, or null. */
	static PopupWindow popup(String name) {
		// Returns null for a known popup that is hidden as well as for an unknown name, so it can
		// drive waitUntil directly.
		PopupWindow p = AppClassClient.getInstance().getMapPopupWindow().get(name);
		return p != null && p.isShowing() ? p : null;
	}
}
