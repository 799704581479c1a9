/*
 * Opens the class tab's group view for the logged-in student and checks the grid's contents and
 * order, the default group's marker, and that the create slot is hidden without a create order.
 */
package com.belterix.cloudclassroom.classtab;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.StudentGroupInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My groups, the default group first, then the create slot, then the others. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest extends ClassUserTests {

	@Test
	public void groupTabListsMyGroupsDefaultFirst() {
		final LauncherActivity main = AppTestSupport.startLoggedIn();
		main.findViewById(R.id.id_launcher_sidebar_rl_class).performClick();
		AppTestSupport.waitUntil(() -> main.findViewById(R.id.ll_group) != null);
		main.findViewById(R.id.ll_group).performClick();
		// The grid is filled asynchronously, so the test waits for exactly three items: the
		// default group, the create slot and one other group.
		AppTestSupport.waitUntil(() -> {
			GridView grid = (GridView) main.findViewById(R.id.gridview_group);
			return grid != null && grid.getAdapter().getCount() == 3;
		});
		GridView grid = (GridView) main.findViewById(R.id.gridview_group);
		assertEquals("Group A", ((StudentGroupInfo) grid.getAdapter().getItem(0)).getName());
		// The create slot is a placeholder entry recognised by the id "-1" rather than by a name.
		assertEquals("-1", ((StudentGroupInfo) grid.getAdapter().getItem(1)).getId());
		assertEquals("Readers", ((StudentGroupInfo) grid.getAdapter().getItem(2)).getName());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("Group A", AwardTest.text(first.findViewById(R.id.tv_student_group_name)));
		// Only the default group's cell shows the iv_default marker; the test checks it on the
		// first cell.
		assertEquals(View.VISIBLE, first.findViewById(R.id.iv_default).getVisibility());
		// Without a create-group order the create slot stays hidden.
		View plus = grid.getAdapter().getView(1, null, grid);
		assertEquals(View.GONE, plus.findViewById(R.id.ll_create_group).getVisibility());
	}
}
