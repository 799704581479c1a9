/*
 * Shows homework items as numbered rows with HTML content, a publish date and a status, reusing
 * rows through a holder kept in each row's tag. The constructor flag picks whether the status
 * speaks of submission or of answering.
 */
package com.belterix.cloudclassroom.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.Homework;

import java.util.ArrayList;
import java.util.List;

public class HomeWorkAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private List<Homework> list;
	private boolean isOverWork;

	public HomeWorkAdapter(Context c, List<Homework> list, boolean isOverWork) {
		this.context = c;
		// A null list becomes an empty one here and in update, so getCount never sees null.
		if(list == null){
			this.list = new ArrayList<Homework>();
		}else{
			this.list = list;
		}
		this.isOverWork = isOverWork;
		inflater = LayoutInflater.from(context);
	}

	public void update(List<Homework> list){
		if(list == null){
			this.list = new ArrayList<Homework>();
		}else{
			this.list = list;
		}
		notifyDataSetChanged();
	}

	public List<Homework> getList(){
		// Returns the held list itself rather than a copy.
		return this.list;
	}

	@Override
	public int getCount() { return list.size(); }

	@Override
	public Homework getItem(int pos) { return list.get(pos); }

	@Override
	public long getItemId(int pos) { return list.get(pos).getId(); }

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHodler holder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.item_homework_frag, null);
			holder = new ViewHodler();
			holder.tvPos = (TextView) convertView.findViewById(R.id.tv_item_homework_position);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_item_homework_content);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_item_homework_date);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_item_homework_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHodler) convertView.getTag();
		}
		Homework hw = list.get(pos);
		// Numbering is one-based: the first row shows 1.
		holder.tvPos.setText(String.valueOf(pos+1));
		// The content is parsed as HTML, so markup in it is rendered rather than shown as text.
		holder.tvContent.setText(Html.fromHtml(hw.getContent()));
		holder.tvDate.setText(context.getResources().getString(R.string.publishTime)+hw.getOverWorkDate());
		// With isOverWork the hassubmit/notsubmit strings are used; otherwise
		// has_answer/not_answer is used, and both choices depend on isAnswered.
		if(isOverWork) {
		holder.tvNum.setText(hw.isAnswered() ? R.string.hassubmit : R.string.notsubmit);
		} else {
		holder.tvNum.setText(hw.isAnswered() ? R.string.has_answer : R.string.not_answer);
		}
		return convertView;
	}

	private static class ViewHodler {
		TextView tvPos;
		TextView tvContent;
		TextView tvDate;
		TextView tvNum;
	}
}
