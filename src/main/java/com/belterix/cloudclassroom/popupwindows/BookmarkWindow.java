/*
 * Shows a popup list of bookmarks, each shown as a page number. refreshList sorts the given list
 * by ascending page and hands it to the adapter. Item clicks go to whatever listener the caller
 * sets, and setMaxHeight caps the list's height through FixHListView.
 */
package com.belterix.cloudclassroom.popupwindows;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.adapter.ArrayListAdapter;
import com.belterix.cloudclassroom.data.BookMark;
import com.belterix.cloudclassroom.ui.FixHListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BookmarkWindow extends BasePopupWindow {

  private BookmarkAdapter adapter;
  private FixHListView markList;

  public BookmarkWindow(Activity context) {
    super.setWidth(context.getResources().getDimensionPixelOffset(R.dimen.SIZE_120));
    super.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    super.setBackgroundDrawable(new ColorDrawable());
    super.setFocusable(true);
    View v = LayoutInflater.from(context).inflate(R.layout.pop_bookmark, null);
    markList = (FixHListView) v.findViewById(R.id.list);
    adapter = new BookmarkAdapter(context);
    markList.setAdapter(adapter);
    setContentView(v);
  }

  public void refreshList(List<BookMark> list) {
    // A null list is ignored and the previous contents stay shown.
    if (list == null || adapter == null)
      return;
    // Sorts the caller's list in place, so the caller also sees the new order.
    Collections.sort(list, comparator);
    adapter.setList(list);
  }

  public void setMaxHeight(int max) {
    markList.setFixHeight(max);
  }

  public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
    markList.setOnItemClickListener(l);
  }

  private class BookmarkAdapter extends ArrayListAdapter<BookMark> {

    public BookmarkAdapter(Activity context) {
      super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A recycled row is reused, and only its text is replaced.
      if (convertView == null) {
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bookmark, null);
      }
      TextView text = (TextView) convertView.findViewById(R.id.text1);
      int pageIndex = mList.get(position).getPage();
      // The stored page value is formatted into the pager_number string as given, with no offset
      // applied.
      text.setText(mContext.getString(R.string.pager_number, pageIndex));
      return convertView;
    }

  }

  private Comparator<BookMark> comparator = new Comparator<BookMark>() {

    @Override
    public int compare(BookMark lh, BookMark rh) {
      int lhi = lh.getPage();
      int rhi = rh.getPage();
      // A negative result sorts lh first: pages 3 and 7 give -4, so page 3 is listed above page 7.
      return lhi - rhi;
    }
  };
}
