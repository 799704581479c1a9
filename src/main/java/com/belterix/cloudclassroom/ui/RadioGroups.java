/*
 * Keeps one RadioButton checked among all buttons found at any depth under the group. Each added
 * child is walked for buttons, and every button found gets the one shared listener. A button
 * turning checked goes through setChecked, which unchecks the button checked before, stores the
 * new id and tells the group's listener.
 */
package com.belterix.cloudclassroom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose buttons may sit inside nested layouts (e.g. a RelativeLayout row holding the
 * button, its text and an attachment icon). Checking one button unchecks the one checked before.
 */
public class RadioGroups extends LinearLayout {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(RadioGroups group, int checkedId);
	}

	private OnCheckedChangeListener mOnCheckedChangeListener;
	private RadioButton checkedButton;
	/**
	 * -1 means no button is checked, which getCheckedRadioButtonId then returns.
	 */
	private int checkedId = -1;
	/**
	 * Set while setChecked unchecks the old button, so the listener call that this uncheck
	 * triggers is ignored.
	 */
	private boolean protectFromCheckedChange = false;

	private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking events are skipped, so only a button turning checked changes the group's
			// state.
			if (protectFromCheckedChange || !isChecked) {
				return;
			}
			setChecked((RadioButton) buttonView);
		}
	};

	public RadioGroups(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public RadioGroups(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	/** @return the id of the checked button, or -1 when none is checked */
	public int getCheckedRadioButtonId() {
		return checkedId;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// Only the views inside the child at the moment it is added are scanned for buttons.
		attachButtons(child);
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		checkedButton = null;
		checkedId = -1;
	}

	private void attachButtons(View view) {
		if (view instanceof RadioButton) {
			RadioButton button = (RadioButton) view;
			button.setOnCheckedChangeListener(childListener);
			// A button already checked in the layout becomes the group's choice, and a later
			// checked button found in the walk replaces it.
			if (button.isChecked()) {
				setChecked(button);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				attachButtons(group.getChildAt(i));
			}
		}
	}

	private void setChecked(RadioButton button) {
		// Checking the same button again skips the uncheck but still reports its id to the
		// listener.
		if (checkedButton != null && checkedButton != button) {
			protectFromCheckedChange = true;
			checkedButton.setChecked(false);
			protectFromCheckedChange = false;
		}
		checkedButton = button;
		checkedId = button.getId();
		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(this, checkedId);
		}
	}
}
