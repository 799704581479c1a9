/*
 * Shows course attachments in a grid, building one view per position and caching it, so later
 * calls return that same view instead of reusing convertView. A row's name, type icon and size
 * label are set only when the view is first built, while the download and VIP markers are
 * refreshed on every call. Clicks go to an ItemClickListener, and chooseByOpen shows a popup that
 * either calls that listener or opens the file through FileOpeningHelper.
 */
package com.belterix.cloudclassroom.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.CourseElement;
import com.belterix.cloudclassroom.system.FileOpeningHelper;
import com.belterix.cloudclassroom.ui.JustifyTextView;
import com.belterix.cloudclassroom.ui.MarqueeTextView;
import com.belterix.cloudclassroom.utils.FileTypeFilter;
import com.belterix.cloudclassroom.utils.StringUtil;
import com.belterix.cloudclassroom.utils.bitmap.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseElementAdapter extends BaseAdapter{
	private List<CourseElement> eleList = new ArrayList<CourseElement>();
	/**
	 * Views cached by position; setList empties it so that rows are rebuilt for new data.
	 */
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private Context context;
	private ItemClickListener mListener;

	public CourseElementAdapter(Context ctx, List<CourseElement> list) {
		this.context = ctx;
		this.setList(list);
	}


	public void setList(List<CourseElement> list) {
		this.eleList = list;
		this.viewMap.clear();
		notifyDataSetChanged();
	}

	private PopupWindow popupWindow;

	@Override
	public int getCount() { return eleList.size(); }

	@Override
	public Object getItem(int position) { return eleList.get(position); }

	@Override
	public long getItemId(int position) { return position; }


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		// A cached view is returned as it is, so the text and icon set below stay as first built
		// for that position until setList runs again.
		if(viewMap.containsKey(position)){
			view = viewMap.get(position);
		}else{
			view = LayoutInflater.from(context).inflate(R.layout.layout_item_element, null, false);
			JustifyTextView tv = (JustifyTextView) view.findViewById(R.id.id_filetype_tv);
			ImageView iv = (ImageView) view.findViewById(R.id.id_filetype_iv);
			final MarqueeTextView id_filetype_sourse = (MarqueeTextView) view.findViewById(R.id.id_filetype_source);
			id_filetype_sourse.setText(eleList.get(position).getAttach_source());
			TextView filesize = (TextView) view.findViewById(R.id.id_filesize);
			// The size label names links, YOYA links and online HTML documents instead of giving a
			// byte count; only other files show a formatted size.
			if(isLink(eleList.get(position))) {
				if (FileTypeFilter.FileType.YOYA.check(eleList.get(position).getType())) {
					filesize.setText(context.getString(R.string.yoya_title));
				}else{
					filesize.setText(context.getString(R.string.link_title));
				}
			} else if(FileTypeFilter.FileType.HTML.check(eleList.get(position).getType())) {
				filesize.setText(context.getString(R.string.online_doc_title));
			} else {
				filesize.setText(StringUtil.getFileSizeFormat(eleList.get(position).getSize()));
			}
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// A long press gives focus to the source text view and consumes the event.
					id_filetype_sourse.requestFocus();
					return true;
				}
			});
			if (!setImageviewByType(eleList.get(position).getType().trim().toLowerCase(), iv)) {

			}
			tv.setLines(2);
			// The label joins name and type, with the type trimmed and lower-cased: name "Lesson1"
			// with type " PDF " gives "Lesson1.pdf".
			tv.setText(eleList.get(position).getName()+"."+eleList.get(position).getType().trim().toLowerCase());

			final int pos = position;
			// The click listener is attached only while the view is first built, so a listener has
			// to be set before the rows are first drawn to reach them.
			if(mListener != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mListener.onItemClick(pos, v, eleList.get(pos));
					}
				});

			}

			viewMap.put(position, view);
		}

		ImageView isDownloaded= (ImageView) view.findViewById(R.id.isdownloaded);
		// The download marker is hidden whenever isfileDownloadedFilter holds and shown otherwise.
		if(isfileDownloadedFilter(eleList.get(position))){
			isDownloaded.setVisibility(View.GONE);
		}else{
			isDownloaded.setVisibility(View.VISIBLE);
		}
		ImageView isVip= (ImageView) view.findViewById(R.id.isvip);
		// Only an isVip value of exactly 1 shows the VIP badge.
		if(1==eleList.get(position).getIsVip()){
			isVip.setVisibility(View.VISIBLE);
		}else{
			isVip.setVisibility(View.GONE);
		}
		return view;
	}

	private boolean isLink(CourseElement course) {
		return course != null && (FileTypeFilter.FileType.LINK.check(course.getType()) || FileTypeFilter.FileType.YOYA.check(course.getType()));

	}
	private boolean isfileDownloadedFilter(CourseElement course){
		// True when nothing needs downloading: the file is already stored, it is a link, it is a
		// video not flagged for download, or it is an HTML document.
		return FileOpeningHelper.isCourseExist(course) || isLink(course) || (FileOpeningHelper.isVideo(course.getType()) && !course.isDownLoad()) || FileTypeFilter.FileType.HTML.check(course.getType());
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		mListener = listener;
	}

	public static interface ItemClickListener {
		public void onItemClick(int position, View v, Object object);
	}

	/**
	 * 根据文件类型,设置预览的图片
	 * @param filetype
	 * @param imageView
	 */
	public boolean setImageviewByType(String filetype, ImageView imageView ){
		boolean returning = true;
		// A resource id of 0 means no icon is known for the type; the ImageView is then left
		// unchanged and false is returned.
		int drawableID = BitmapUtils.getFileTypeBg(filetype);
		if (drawableID != 0) {
			imageView.setImageResource(drawableID);
		} else {
			returning = false;
		}

		return returning;
	}


	public void chooseByOpen(final int position, final View view) {
		// The popup is rebuilt on every call, so its buttons act on this position and view.
		dismissPopupWindow(position, view);
		// A transparent background is set along with focus and touch so the popup takes input; it
		// is then shown centred in the window that holds the given view.
		ColorDrawable cd = new ColorDrawable(0x00000000 );
		popupWindow.setBackgroundDrawable(cd);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.update();
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	private void dismissPopupWindow(final int position, final View view) {
		if (popupWindow != null) {
			popupWindow.dismiss();
			initPopupWindow(position, view);
		} else {
			initPopupWindow(position, view);
		}

	}

	private void initPopupWindow(final int position, final View view){

		View contentView = LayoutInflater.from(context).inflate(R.layout.popup_openfile, null);
		popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		Button popup_btn_local = (Button) contentView.findViewById(R.id.popup_btn_local);
		Button popup_btn_other = (Button) contentView.findViewById(R.id.popup_btn_other);

		popup_btn_local.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mListener != null) {
					// The local button goes through the same listener as a normal row click and
					// then closes the popup.
					mListener.onItemClick(position, view, eleList.get(position));
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});


		popup_btn_other.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openFileActionAccordingType_other(eleList.get(position));
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

	}

	private void openFileActionAccordingType_other(CourseElement file) {

		String filetype = file.getType().toLowerCase();
		// The context must be a LauncherActivity, or this cast throws ClassCastException.
		FileOpeningHelper.getInstance((LauncherActivity) context).openFileActionAccordingTypeCode(-1, filetype, file, null);
	}
}
