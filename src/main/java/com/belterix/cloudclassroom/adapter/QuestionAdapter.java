package com.belterix.cloudclassroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.QuestionBean;

import java.util.List;

/**
 * Rows of a lesson's course exams, each showing the exam name.
 */
public class QuestionAdapter extends BaseAdapter {

	private Context mContext;
	private List<QuestionBean> mList;

	public QuestionAdapter(Context context, List<QuestionBean> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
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
