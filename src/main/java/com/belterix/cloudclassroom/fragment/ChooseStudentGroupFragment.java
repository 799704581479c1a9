/*
 * Shows a grid of numbered group cells and lets the user join one of them. The cell count and the
 * group name in the tip text come from the fragment arguments. A cell tap highlights it through
 * the adapter and keeps its 1-based number in selectPosition. The join button sends that number
 * through CommandSender and then pops this fragment off the back stack. The view is cached, so the
 * data and listeners are set up only once per fragment instance.
 */
package com.belterix.cloudclassroom.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.GroupInfo;
import com.belterix.cloudclassroom.process.CommandSender;
import com.belterix.cloudclassroom.utils.CToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择小组
 */
public class ChooseStudentGroupFragment extends BaseFragment {

    private View view;
    private TextView tvMsg;
    private GridView gridView;
    private Button btnJoin;
    private MyAdapter adapter;

    private int groupCount;
    private String groupName = "";
    /**
     * -1 means nothing is chosen, otherwise it holds the 1-based group number; tapping the third
     * cell (position 2) stores 3.
     */
    private int selectPosition = -1;

    @Override
    public View onProvideView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is reused on later calls, so the grid and the current selection survive
        // being shown again.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_choose_student_group, null, false);
            tvMsg = (TextView) view.findViewById(R.id.tv_msg);
            gridView = (GridView) view.findViewById(R.id.gridview);
            btnJoin = (Button) view.findViewById(R.id.btn_join);

            initData();
            setListeners();
        }
        return view;
    }

    private void initData() {
        // Arguments must be set before the view is built; a missing or zero groupCount yields an
        // empty grid, and join then always reports that no group was chosen.
        groupCount = getArguments().getInt("groupCount", 0);
        groupName = getArguments().getString("groupName", "");
        tvMsg.setText(base_act.getString(R.string.student_choose_group_tips, groupName));

        // The GroupInfo entries carry no data here; the list only sets how many cells the grid
        // has, and their labels come from the position.
        List<GroupInfo> list = new ArrayList<GroupInfo>();
        for (int i=0; i<groupCount; i++) {
            GroupInfo info = new GroupInfo();
            list.add(info);
        }
        adapter = new MyAdapter(base_act, list);
        gridView.setAdapter(adapter);
    }

    private void setListeners() {
        btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A join without a chosen cell shows an error toast and keeps the fragment on
                // screen.
                if (selectPosition == -1) {
                    CToast.showException(base_act, base_act.getString(R.string.not_choose_student_group_error));
                } else {
                    // The number sent is 1-based, one more than the grid position.
                    CommandSender.getIC().sendJoinStudentGroup(selectPosition);
                    base_act.otherFrag = null;
                    base_act.popBackStackImmediate();
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter takes the 0-based position for highlighting, while the fragment
                // keeps the 1-based number for the join command.
                adapter.setSelectPosition(position);
                selectPosition = position + 1;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onSideBarBtnPressed(View view, int state) {
        return false;
    }

    /**
     * Adapter that draws one cell per list entry, labels it with its 1-based number and marks the
     * chosen cell.
     */
    class MyAdapter extends BaseAdapter {

        private Context context;
        private List<GroupInfo> list;
        /**
         * 0-based grid position of the highlighted cell, with -1 for none; separate from the
         * fragment's 1-based field.
         */
        private int selectPosition = -1;

        public MyAdapter(Context context, List<GroupInfo> list) {
            this.context = context;
            this.list = list;
        }

        public void setSelectPosition(int selectPosition) {
            this.selectPosition = selectPosition;
            // Redrawing all cells clears the highlight on the previously chosen cell.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new cell is inflated only when no recycled view is given; its child views are
            // cached in a ViewHolder tag so recycled views skip the lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_student_group, null);
                viewHolder = new ViewHolder();
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Both branches set alpha and color, because a recycled view may still carry the
            // highlight of another position.
            if (position == selectPosition) {
                viewHolder.llItem.setAlpha(0.6f);
                viewHolder.tvName.setTextColor(context.getResources().getColor(R.color.green));
            } else {
                viewHolder.llItem.setAlpha(1f);
                viewHolder.tvName.setTextColor(context.getResources().getColor(R.color.white));
            }

            // Addition runs left to right, so position 2 gives 3 and then "3", not "21".
            viewHolder.tvName.setText(position + 1 + "");

            return convertView;
        }

        class ViewHolder {
            LinearLayout llItem;
            TextView tvName;
        }
    }

}
