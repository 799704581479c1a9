/*
 * Crops a bitmap passed in the arguments: the image is scaled to fit the screen and shown in a
 * crop view, with an optional fixed aspect ratio. Submit writes the crop to a fixed JPEG path,
 * reports that path to the listener and goes back. Failures go to the listener's onFailed and the
 * fragment stays open. Cancel goes back without calling the listener.
 */
package com.belterix.cloudclassroom.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.cropper.CropImageView;
import com.belterix.cloudclassroom.interfaces.CropPictureListener;
import com.belterix.cloudclassroom.utils.Contants;
import com.belterix.cloudclassroom.utils.DirManager;
import com.belterix.cloudclassroom.utils.bitmap.BitmapUtils;

public class CropPictureFragment extends BaseFragment {
	private View view;
	private CropImageView cropImageView;
	private Bitmap bitmap;
	private Button btnSubmit, btnCancel;
	
	private boolean isFixedAspectRatio = false;
	/**
	 * Rotation in degrees, applied after scaling only when positive.
	 */
	private int degree = 0;
	
	/**
	 * Every crop is written to this same file, so each one replaces the last.
	 */
	private String defaultCropPicturePath = DirManager.buildContactPhotoPath() + "crop_picture.jpg";
	
	private CropPictureListener cropPictureListener;

	public CropPictureListener getCropPictureListener() {
		return cropPictureListener;
	}

	public void setCropPictureListener(CropPictureListener cropPictureListener) {
		this.cropPictureListener = cropPictureListener;
	}



	@Override
	public View onProvideView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_crop, null);
		Bundle bundle = getArguments();
		if (bundle != null) {
			bitmap = getArguments().getParcelable("bitmap");
			isFixedAspectRatio = getArguments().getBoolean("isFixedAspectRatio");
		}
		initViews();
		return view;
	}
	
	/**
	 * Scales by the smaller of the two screen-to-image ratios so the whole image fits and keeps
	 * its aspect. On a 1280x800 screen, a 2560x1200 image gives 0.5 and 0.667, so 0.5 yields
	 * 1280x600; images smaller than the screen are enlarged.
	 */
	private Bitmap getScaleBitmap(Bitmap originBitmap) {
		float scaleW = 1.0f * Contants.screenWidth / originBitmap.getWidth();
		float scaleH = 1.0f * Contants.screenHeight / originBitmap.getHeight();
		float ratio = scaleW > scaleH ? scaleH : scaleW;
		
		Matrix matrix = new Matrix();
		matrix.postScale(ratio, ratio);
		if (degree > 0) {
			matrix.postRotate(degree);
		}
		return Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matrix, true);
	}

	private void initViews() {
		cropImageView = (CropImageView)view.findViewById(R.id.iv_crop);
		if (bitmap != null) {
			bitmap = getScaleBitmap(bitmap);
			cropImageView.setImageBitmap(bitmap);
		}
		cropImageView.setFixedAspectRatio(isFixedAspectRatio);
		
		btnSubmit = (Button)view.findViewById(R.id.submit);
		btnCancel = (Button)view.findViewById(R.id.cancel);
		
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// bitmap is null when there are no arguments or no "bitmap" entry in them.
				if (bitmap != null) {
					Bitmap croppedImage = cropImageView.getCroppedImage();
					if (croppedImage != null) {
						BitmapUtils.saveBitmapToSdcard(croppedImage, defaultCropPicturePath);
						if (cropPictureListener != null) {
							cropPictureListener.onSuccess(defaultCropPicturePath);
						}
						// Goes back only after a successful save; on a failed crop the fragment
						// stays so the user can try again.
						base_act.onFragBackwards("croppicture");
					} else {
						if (cropPictureListener != null) {
							cropPictureListener.onFailed("Crop image failed");
						}
					}
				} else {
					if (cropPictureListener != null) {
						cropPictureListener.onFailed("Invalid original image");
					}
				}
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				base_act.onFragBackwards("croppicture");
			}
		});
		
	}
	
	@Override
	public boolean onSideBarBtnPressed(View v, int views_id) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
}
