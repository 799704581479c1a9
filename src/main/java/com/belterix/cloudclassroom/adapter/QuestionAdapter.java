/*
 * Binds each QuestionBean's exam name into a row, leaning on ArrayListAdapter for the count and
 * item lookup over mList.
 */
package com.belterix.cloudclassroom.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.QuestionBean;

import java.util.List;

/**
 * Rows of a lesson's course exams, each showing the exam name.
 */
public class QuestionAdapter extends ArrayListAdapter<QuestionBean> {

	public QuestionAdapter(Activity context, List<QuestionBean> list) {
		super(context);
		// The given list replaces the base class's empty list and is held, not copied. Later
		// changes to it show after notifyDataSetChanged.
		mList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_question_list, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tv_question_name);
		name.setText(mList.get(position).getExamName());
		return convertView;
	}
}
