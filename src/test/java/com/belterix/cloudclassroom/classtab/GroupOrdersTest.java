/*
 * Drives group orders through the app's native command channel and checks the class tab's
 * response. The first test ends a group build, so the create screen must close, and then shows a
 * fixed-group result popup. The second test sends the same orders while the class tab sits behind
 * the awards screen or behind another tab. Each step waits on a visible effect, such as a
 * fragment, a popup or a hidden flag, before it sends the next order, because the app handles
 * these orders asynchronously.
 */
package com.belterix.cloudclassroom.classtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.View;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.AwardFragment;
import com.belterix.cloudclassroom.fragment.StudentGroupFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Group orders: building ends (create screen closes), the fixed groups are shown, a group is deleted. */
@RunWith(RobolectricTestRunner.class)
public class GroupOrdersTest extends ClassUserTests {

	@Test
	public void buildEndClosesCreateScreenAndFixedGroupsShowMine() {
		final LauncherActivity main = AppTestSupport.startInClass();
		CreateGroupTest.openCreateGroup(main);
		AppTestSupport.send("native://studentBuildGroupEnd");
		// The create screen lives in the class fragment's full-screen container, so an empty
		// container means it has closed.
		AppTestSupport.waitUntil(() -> main.clsFrag.getChildFragmentManager().findFragmentById(R.id.fragment_container_full) == null);
		assertFalse(main.isStartCreateGroup);
		assertTrue(main.getCurrentFragment() instanceof StudentGroupFragment);

		// Group B is listed first, yet the popup below must show Group A, so the popup does not
		// simply take the first entry.
		String groups = "{\"name\":\"Fixed groups\",\"groups\":[{\"name\":\"Group B\",\"membersName\":\"Wang Wu, Zhao Liu\","
				+ "\"students\":[\"1003\",\"1004\"]},{\"name\":\"Group A\",\"membersName\":\"Zhang San, Li Si\","
				+ "\"students\":[\"1001\",\"1002\"]}]}";
		// The payload is sent as Base64 with NO_WRAP, so the encoded text has no line breaks
		// inside the order parameter.
		AppTestSupport.send("native://showOneGroupStudents", "groupInfo", Base64.encodeToString(groups.getBytes(), Base64.NO_WRAP));
		AppTestSupport.waitUntil(() -> CreateGroupTest.popup("FixedGroupEndPopupWindow") != null);
		View content = CreateGroupTest.popup("FixedGroupEndPopupWindow").getContentView();
		assertEquals("Fixed groups", AwardTest.text(content.findViewById(R.id.tv_name)));
		assertEquals("Group A", AwardTest.text(content.findViewById(R.id.tv_group_name)));
		assertEquals("Zhang San, Li Si", AwardTest.text(content.findViewById(R.id.tv_group_member)));
		content.findViewById(R.id.btn_ok).performClick();
		// Pressing OK dismisses the popup and takes it out of the popup lookup, which is why it
		// then reads null.
		assertNull(CreateGroupTest.popup("FixedGroupEndPopupWindow"));
		assertTrue(main.getCurrentFragment() instanceof StudentGroupFragment);
	}

	/** The group orders bring the group tab up whether the class tab is on screen or hidden behind another tab. */
	@Test
	public void groupOrdersShowTheGroupTabFromTheAwardsAndFromAnotherTab() {
		final LauncherActivity main = AppTestSupport.startInClass();
		// Opening the class tab shows the awards fragment first, and the group build starts from
		// there.
		main.findViewById(R.id.id_launcher_sidebar_rl_class).performClick();
		AppTestSupport.waitUntil(() -> main.getCurrentFragment() instanceof AwardFragment);
		CreateGroupTest.openCreateGroup(main);
		AppTestSupport.send("native://studentBuildGroupEnd");
		AppTestSupport.waitUntil(() -> main.getCurrentFragment() instanceof StudentGroupFragment);

		// Switching to the course tab hides the class fragment, so the next order arrives while
		// the group tab is off screen.
		main.findViewById(R.id.id_launcher_sidebar_rl_course).performClick();
		AppTestSupport.waitUntil(() -> main.clsFrag.isHidden());
		// A minimal group with no membersName is enough to raise the popup.
		String groups = "{\"name\":\"Fixed groups\",\"groups\":[{\"name\":\"Group A\",\"students\":[\"1001\"]}]}";
		AppTestSupport.send("native://showOneGroupStudents", "groupInfo", Base64.encodeToString(groups.getBytes(), Base64.NO_WRAP));
		AppTestSupport.waitUntil(() -> CreateGroupTest.popup("FixedGroupEndPopupWindow") != null);
		CreateGroupTest.popup("FixedGroupEndPopupWindow").getContentView().findViewById(R.id.btn_ok).performClick();
		// Confirming the popup must unhide the class tab and leave the group fragment's view
		// actually on screen, not just current.
		AppTestSupport.waitUntil(() -> !main.clsFrag.isHidden() && main.getCurrentFragment() instanceof StudentGroupFragment
				&& main.getCurrentFragment().getView() != null && main.getCurrentFragment().getView().isShown());
	}
}
