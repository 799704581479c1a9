/*
 * Offers five material categories as buttons. A tap hands the matching MaterialLibraryPopupWindow
 * category constant to the parent fragment's onFromAssets and closes this popup. The parent must
 * be set with setParent after construction; until then the buttons do nothing. Sizing and
 * outside-touch dismissal are set in the constructor, and the buttons are looked up before their
 * click listeners are attached.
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

public class MaterialAssignPopupWindow extends BasePopupWindow {

	/**
	 * Each button maps to one constant: animal to ANIMAL_TYPE, plant to PLANT_TYPE, graph to
	 * GRAPH_TYPE, people to PEOPLE_TYPE and others to OTHERS_TYPE.
	 */
	private Button m_animal, m_plant, m_graph, m_people, m_others;
	
	private View m_view;
	
	private BlankBoardFragment mParent;
	
	public MaterialAssignPopupWindow(Context context) {
		m_view = LayoutInflater.from(context).inflate(R.layout.material_assign_popupwindow, null);
		
		setContentView(m_view);
		setWidth(context.getResources().getDimensionPixelOffset(R.dimen.SIZE_320));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		super.setBackgroundDrawable(new ColorDrawable());
		super.setOutsideTouchable(true);
		
		initViews();
		setListeners();
	}
	
	private void initViews() {
		m_animal = (Button) m_view.findViewById(R.id.animal);
		m_plant = (Button) m_view.findViewById(R.id.plant);
		m_people = (Button) m_view.findViewById(R.id.people);
		m_graph = (Button) m_view.findViewById(R.id.graph);
		m_others = (Button) m_view.findViewById(R.id.others);
	}
	
	private void setListeners() {
		m_animal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// dismiss sits inside the parent check, so with no parent the popup stays open
				// after a tap; the other four buttons follow the same pattern.
				if(mParent != null) {
					mParent.onFromAssets(MaterialLibraryPopupWindow.ANIMAL_TYPE);
					dismiss();
				}
			}
		});
		
		m_plant.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mParent != null) {
					mParent.onFromAssets(MaterialLibraryPopupWindow.PLANT_TYPE);
					dismiss();
				}
			}
		});
		
		m_graph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mParent != null) {
					mParent.onFromAssets(MaterialLibraryPopupWindow.GRAPH_TYPE);
					dismiss();
				}
			}
		});
		
		m_people.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mParent != null) {
					mParent.onFromAssets(MaterialLibraryPopupWindow.PEOPLE_TYPE);
					dismiss();
				}
			}
		});
		
		m_others.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mParent != null) {
					mParent.onFromAssets(MaterialLibraryPopupWindow.OTHERS_TYPE);
					dismiss();
				}
			}
		});
	}

	/**
	 * Holds the fragment that receives the selected category.
	 */
	public void setParent(BlankBoardFragment parent) {
		mParent = parent;
	}
}
