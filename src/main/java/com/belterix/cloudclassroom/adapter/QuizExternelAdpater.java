/*
 * Lists quiz questions as numbered rows for moving between them, each showing its number, its type
 * name, a done tag and a highlight when selected. getView reuses recycled rows through a
 * ViewHolder on the row tag and sets every field on each call, so a recycled row keeps nothing
 * from the question it showed before. The type label is found by parsing the question type string
 * as an integer and using it as an index into the quiz_types string array.
 */
package com.belterix.cloudclassroom.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.ExamCourseDTO;

import java.util.List;

public class QuizExternelAdpater extends BaseAdapter {

    private Context context;
    private List<ExamCourseDTO> list;
    private LayoutInflater inflater;
    private Resources mResources;

    public QuizExternelAdpater(List<ExamCourseDTO> mList, Context mContext){
        list = mList;
        context = mContext;
        inflater = LayoutInflater.from(mContext);
        mResources = mContext.getResources();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Parsed before the row is built: a non-numeric type throws NumberFormatException, and the
        // value must lie within quiz_types, so type "2" picks its third entry.
        int type = Integer.valueOf(list.get(position).getQuestionType());
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_quiz_exertnel_list_title, null);
            holder = new ViewHolder();
            holder.tvPosition = (TextView) convertView.findViewById(R.id.tv_item_quiz_exertnel_list_title);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_item_quiz_exertnel_list_type);
            holder.tvTag = (TextView) convertView.findViewById(R.id.tv_item_quiz_exertnel_list_tag);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows are numbered from 1, so position 0 shows "1".
        holder.tvPosition.setText(String.valueOf(position+1));
        holder.tvType.setText(context.getResources().getStringArray(R.array.quiz_types)[type]);
        // Both branches set visibility so a recycled row that showed the tag for a done question
        // hides it for an unfinished one.
        if (list.get(position).isDone()) {
            holder.tvTag.setVisibility(View.VISIBLE);
        }else{
            holder.tvTag.setVisibility(View.GONE);
        }
        // The selected row gets an orange background with white text; every other row returns to a
        // grey background with dark text, again set on both branches for recycled rows.
        if (list.get(position).isSelected()) {
            holder.tvPosition.setBackgroundColor(mResources.getColor(R.color.orange_quiz));
            holder.tvPosition.setTextColor(Color.WHITE);
        }else{
            holder.tvPosition.setBackgroundColor(mResources.getColor(R.color.grey_white));
            holder.tvPosition.setTextColor(mResources.getColor(R.color.black_grey));
        }
        return convertView;
    }

    public static class ViewHolder {
        public TextView tvPosition, tvType, tvTag;
    }

}
