/*
 * Adapts a list of Subject to rows of a single text view, and marks course headers by an id of -1.
 * The list is held by reference, not copied, so the caller's later changes appear after the
 * adapter is notified.
 */
package com.belterix.cloudclassroom.sketchpadview;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.Subject;

import java.util.List;

/**
 * Rows of SubjectPopupWindow: a course header (id -1, bold) or one of its lessons (indented).
 */
public class SubjectAdapter extends BaseAdapter {
	private List<Subject> m_subjects;
	private LayoutInflater m_inflater;

	public SubjectAdapter(Context context, List<Subject> subjects) {
		m_subjects = subjects;
		m_inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return m_subjects.size();
	}

	@Override
	public Object getItem(int position) {
		return m_subjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and its text and typeface are both reset each time so a former
		// header row does not stay bold.
		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.subject_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
		Subject subject = m_subjects.get(position);
		boolean header = subject.getId() == -1;
		// Lessons are indented with four leading spaces rather than with padding.
		tv.setText(header ? subject.getName() : "    " + subject.getName());
		tv.setTypeface(null, header ? Typeface.BOLD : Typeface.NORMAL);
		return convertView;
	}
}
