/*
 * Sends an optional-group start order, checks the choice screen built from its name and group
 * count, and joins a chosen group. The choice sent back to the teacher is then checked, and a
 * second round shows that an end order closes the screen without a join. The choice screen is held
 * in the activity's otherFrag, which must be cleared each time it closes.
 */
package com.belterix.cloudclassroom.classtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.ChooseStudentGroupFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Join an optional group (optionalGroupStart), and optionalGroupEnd closes the choice. */
@RunWith(RobolectricTestRunner.class)
public class OptionalGroupTest extends ClassUserTests {

	@Test
	public void studentJoinsTheChosenGroup() {
		final LauncherActivity main = AppTestSupport.startInClass();
		// The "number" parameter sets how many groups are offered; here 4 gives four grid cells.
		AppTestSupport.send("native://optionalGroupStart", "name", "Reading", "number", "4");
		AppTestSupport.waitUntil(() -> main.otherFrag instanceof ChooseStudentGroupFragment && main.otherFrag.getView() != null);
		final ChooseStudentGroupFragment choose = (ChooseStudentGroupFragment) main.otherFrag;
		assertTrue(AwardTest.text(choose.getView().findViewById(R.id.tv_msg)).contains("Reading"));
		GridView grid = (GridView) choose.getView().findViewById(R.id.gridview);
		assertEquals(4, grid.getAdapter().getCount());
		// Join before choosing is refused.
		choose.getView().findViewById(R.id.btn_join).performClick();
		assertEquals(main.getString(R.string.not_choose_student_group_error), AppTestSupport.toastText());
		// Position 2 is zero-based, so the reply below carries group "3".
		grid.performItemClick(null, 2, 2);
		choose.getView().findViewById(R.id.btn_join).performClick();
		AppTestSupport.waitUntil(() -> AppTestSupport.sentToTeacher("optionalGroupStart") != null);
		assertEquals("3", AppTestSupport.sentToTeacher("optionalGroupStart").get("group"));
		// A successful join removes the fragment and clears otherFrag, so a later order can open a
		// new one.
		assertTrue(!choose.isAdded() && main.otherFrag == null);

		AppTestSupport.send("native://optionalGroupStart", "name", "Reading", "number", "4");
		AppTestSupport.waitUntil(() -> main.otherFrag instanceof ChooseStudentGroupFragment && main.otherFrag.isAdded());
		final ChooseStudentGroupFragment second = (ChooseStudentGroupFragment) main.otherFrag;
		// optionalGroupEnd closes an open choice even though no group was joined.
		AppTestSupport.send("native://optionalGroupEnd");
		AppTestSupport.waitUntil(() -> !second.isAdded() && main.otherFrag == null);
	}
}
