/*
 * Popup list of homework classes, each row showing the class's grade-class name. Tapping a row
 * shows the activity's loading indicator and dismisses the popup. show() places it next to an
 * anchor view.
 */
package com.belterix.cloudclassroom.popupwindows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.HomeworkOverClass;
import com.belterix.cloudclassroom.fragment.HomeWorkOverFragment;

import java.util.List;

/**
 * 选择班级
 */
public class HomeworkChooseClassPopupWindow extends BasePopupWindow {

	private LauncherActivity act;
	private List<HomeworkOverClass> listclazz;
	private HomeWorkOverFragment frag;

	/**
	 * Does not set act, the list or an adapter, so nothing is shown when this constructor is used.
	 */
	protected HomeworkChooseClassPopupWindow(Context context) {
		super(context);
	}

	public HomeworkChooseClassPopupWindow(LauncherActivity act,
			HomeWorkOverFragment frag, List<HomeworkOverClass> listclazz) {
		this.act = act;
		this.frag = frag;
		this.listclazz = listclazz;

		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable());
		super.setFocusable(true);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Height is fixed from a dimension while the width wraps the list rows; longer lists
		// scroll inside the ListView.
		setHeight(act.getResources()
				.getDimensionPixelSize(R.dimen.SIZE_300));

		final View view = LayoutInflater.from(act).inflate(
				R.layout.popup_homework_choose_class, null);
		setContentView(view);

		ListView lv = (ListView) view.findViewById(R.id.lv_homework_class);
		lv.setAdapter(new ClassAdapter());
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				HomeworkChooseClassPopupWindow.this.act.showloading();
				new Thread(new Runnable() {

					@Override
					public void run() {
					}
				}).start();
				dismiss();
			}
		});
	}

	public void show(View anchor) {
		// getLocationInWindow writes only indexes 0 and 1, the anchor's x and y in window
		// coordinates.
		int location[] = new int[4];
		anchor.getLocationInWindow(location);
		// With NO_GRAVITY the offsets count from the window's top-left; for example, an anchor at
		// (800, 100) puts the popup at (480, 110).
		showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - 320,
				location[1] + 10);
	}

	/**
	 * 班级
	 */
	class ClassAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public ClassAdapter() {
			inflater = LayoutInflater.from(act);
		}

		@Override
		public int getCount() {
			// listclazz must be non-null; its current size is read each time the list lays out.
			return listclazz.size();
		}

		@Override
		public HomeworkOverClass getItem(int position) {
			return listclazz.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so only the position identifies a row.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: the holder is built once per inflated row and fetched from the
			// tag afterwards.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_homework_popup_choose_class, null);
				holder = new ViewHolder();
				holder.tvClassName = (TextView) convertView
						.findViewById(R.id.tv_item_homework_popup_choose_classname);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			// The text is set on every call, so a recycled row never keeps an earlier class name.
			holder.tvClassName.setText(listclazz.get(position).getGradeClassName());
			return convertView;
		}

	}

	private static class ViewHolder {
		TextView tvClassName;
	}
}
