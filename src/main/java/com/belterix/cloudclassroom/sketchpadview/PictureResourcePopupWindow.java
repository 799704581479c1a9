/*
 * Shows a menu of five picture-source buttons. Each button forwards to one method of the parent
 * fragment when a parent is set, then always closes the popup. Unlike MaterialAssignPopupWindow, a
 * tap with no parent still closes it. The background-colour button can be hidden for each use with
 * setBackColorOptionVisibility.
 */
package com.belterix.cloudclassroom.sketchpadview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.BlankBoardFragment;
import com.belterix.cloudclassroom.popupwindows.BasePopupWindow;

public class PictureResourcePopupWindow extends BasePopupWindow {

	/**
	 * m_material_library leads to onMaterialAssignPopup, m_from_sdcard to onAlbumForTuya,
	 * m_takephoto to onTakePhotoForTuya, m_backcolor to onBackColorPopup, and mModuleBtn to
	 * onFromAssets.
	 */
	private Button m_material_library, m_from_sdcard, m_takephoto, m_backcolor, mModuleBtn;
	
	private View m_view;
	
	private BlankBoardFragment mParent;
	
	public PictureResourcePopupWindow(Context context) {
		setWidth(context.getResources().getDimensionPixelOffset(R.dimen.SIZE_200));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		super.setBackgroundDrawable(new ColorDrawable());
		super.setOutsideTouchable(true);
		
		m_view = LayoutInflater.from(context).inflate(R.layout.picture_resource_popupwindow, null);
		setContentView(m_view);
		
		initViews();
		setListeners();
	}
	
	private void initViews() {
		m_material_library = (Button) m_view.findViewById(R.id.material_library);
		m_from_sdcard = (Button) m_view.findViewById(R.id.from_sdcard);
		m_takephoto = (Button) m_view.findViewById(R.id.take_photo);
		m_backcolor = (Button) m_view.findViewById(R.id.backcolor);
		mModuleBtn = (Button) m_view.findViewById(R.id.module_btn);
	}
	
	private void setListeners() {
		m_material_library.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(null != mParent) {
					mParent.onMaterialAssignPopup();
				}
				dismiss();
			}
		});
		
		m_from_sdcard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(null != mParent) {
					mParent.onAlbumForTuya();
				}
				
				dismiss();
			}
		});
		
		m_takephoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(null != mParent) {
					mParent.onTakePhotoForTuya();
				}
				
				dismiss();
			}
		});
		
		m_backcolor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mParent != null) {
					mParent.onBackColorPopup();
				}
				
				dismiss();
			}
		});
		
		mModuleBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(mParent != null) {
                    // Passes MODULE_TYPE to the same onFromAssets call that the category buttons
                    // of MaterialAssignPopupWindow use.
                    mParent.onFromAssets(MaterialLibraryPopupWindow.MODULE_TYPE);
                }
                
                dismiss();
            }
        });
	}
	
	/**
	 * Must be called before the buttons are used; without a parent, each tap only closes the
	 * popup.
	 */
	public void setParent(BlankBoardFragment parent) {
		mParent = parent;
	}
	
	/**
	 * GONE, rather than INVISIBLE, takes the button out of the layout, so the remaining buttons
	 * close the gap and the wrap-content popup gets shorter.
	 */
	public void setBackColorOptionVisibility(boolean isVisable) {
		if(isVisable) {
			m_backcolor.setVisibility(View.VISIBLE);
		}else {
			m_backcolor.setVisibility(View.GONE);
		}
	}
}
