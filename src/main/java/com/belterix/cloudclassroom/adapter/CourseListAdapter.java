/*
 * Shows one row per map entry, with the key as the title and the entry's elements in a nested grid
 * backed by its own CourseElementAdapter. A click in a grid is reported with both the outer row
 * position and the index inside that grid.
 */
package com.belterix.cloudclassroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.CourseElement;
import com.belterix.cloudclassroom.ui.MyGridView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class CourseListAdapter extends BaseAdapter{

    public CourseElementAdapter applyGridAdapter;
    /**
     * sa and list run in parallel: index i of each comes from the same map entry, in the map's
     * iteration order.
     */
    List<String> sa = new ArrayList<String>();
    List<List<CourseElement>> list = new ArrayList<List<CourseElement>>();
    Context context;
    LayoutInflater inflater;
    ListItemClickListener listener = null;

    public CourseListAdapter(Context c, Map<String, List<CourseElement>> maplist) {
        context = c;
        setList(maplist);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setList(Map<String, List<CourseElement>> maplist) {
        // A null or empty map leaves the current rows in place, and in no case does this method
        // ask for a redraw.
        if (maplist == null || maplist.isEmpty()) { return; }
        sa.clear();
        list.clear();
        Iterator<Entry<String, List<CourseElement>>> it = maplist.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, List<CourseElement>> item = it.next();
            sa.add(item.getKey());
            list.add(item.getValue());
        }
    }

    @Override
    public int getCount() { return sa.size(); }

    @Override
    public Object getItem(int position) { return position; }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.layout_course_list_item, null);
        } else {
            view = convertView;
        }
        TextView tv_course_title = (TextView) view.findViewById(R.id.tv_course_title);
        MyGridView course_list_item_grid = (MyGridView) view.findViewById(R.id.course_list_item_grid);
        tv_course_title.setText(sa.get(position));
        // A new grid adapter is built on every bind, so applyGridAdapter refers only to the one
        // for the most recently bound row.
        applyGridAdapter = new CourseElementAdapter(context, list.get(position));
        course_list_item_grid.setAdapter(applyGridAdapter);

        applyGridAdapter.setOnItemClickListener(new CourseElementAdapter.ItemClickListener() {

            @Override
            public void onItemClick(int index, View v, Object object) {listener.onItemClick(position , index , v, object);}
        });
        return view;
    }

    public void setOnListItemClickListener(ListItemClickListener listener) { this.listener = listener; }

    public static interface ListItemClickListener { public void onItemClick(int position, int index, View view, Object object); }
}
