/*
 * Changes the avatar through the camera path: the popup's take-photo entry, the camera fragment,
 * the crop fragment, then the upload. Each step waits for the top fragment to change type and have
 * a view before using it. The last check confirms that the stub server stored an avatar for the
 * user and that the crop screen has closed.
 */
package com.belterix.cloudclassroom.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.PopupWindow;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.classtab.ClassUserTests;
import com.belterix.cloudclassroom.fragment.CropPictureFragment;
import com.belterix.cloudclassroom.fragment.TakePictureFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

/** Change the avatar with the camera: take a photo, crop it, upload it. */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest extends ClassUserTests {

	@Test
	public void takenPhotoIsCroppedAndUploaded() {
		final LauncherActivity main = ClassUserTests.openUserCentre();
		main.findViewById(R.id.iv_photo).performClick();
		// The avatar menu is a popup held in the app's map of popups under this key, not a view in
		// the activity.
		PopupWindow menu = AppClassClient.getInstance().getMapPopupWindow().get("ChangeAvataPopupWindow");
		menu.getContentView().findViewById(R.id.take_photo).performClick();
		// The fragment is added asynchronously, and its view exists only after creation, so both
		// conditions are needed.
		AppTestSupport.waitUntil(() -> ClassUserTests.topFragment(main) instanceof TakePictureFragment
				&& ClassUserTests.topFragment(main).getView() != null);
		View camera = ClassUserTests.topFragment(main).getView();
		// The preview surface comes up; the camera opens on it.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) camera.findViewById(R.id.surfaceview)).getFakeSurfaceHolder();
		// Robolectric never creates the surface itself, so each registered callback is told it was
		// created, which lets the camera open.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Taking the picture moves on to the crop screen.
		camera.findViewById(R.id.takepicture).performClick();
		AppTestSupport.waitUntil(() -> ClassUserTests.topFragment(main) instanceof CropPictureFragment
				&& ClassUserTests.topFragment(main).getView() != null);
		ClassUserTests.topFragment(main).getView().findViewById(R.id.submit).performClick();
		// The upload is asynchronous; the stub records avatars by user id, and 1001 is the
		// signed-in student.
		AppTestSupport.waitUntil(() -> ClassUserTests.stub("state").getAsJsonObject("avatars").has("1001"));
		// After the upload the crop screen is no longer on top.
		assertTrue(!(ClassUserTests.topFragment(main) instanceof CropPictureFragment));
	}
}
