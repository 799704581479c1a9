/*
 * Shows a dropdown of earlier login names that narrows as the user types. The constructor reads
 * the cached users from LoginHistoryManager once. filterKeyWord copies the matches into the list
 * field, which the adapter holds by reference, so a refresh only needs notifyDataSetChanged.
 * Picking a row passes its StudentInfo to the ItemOperationListener and dismisses the popup. A
 * row's delete icon removes the user from the stored history, from the local cache and from the
 * shown list. The window is not focusable and uses INPUT_METHOD_NEEDED, so the input field keeps
 * focus and the keyboard while the dropdown is open.
 */
package com.belterix.cloudclassroom.popupwindows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.StudentInfo;
import com.belterix.cloudclassroom.ui.PopupWindowListView;
import com.belterix.cloudclassroom.utils.LoginHistoryManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 登录历史提示框
 *
 */
public class LoginHistoryPopupWindow extends BasePopupWindow{

	private Context context;
	private View view;
	private PopupWindowListView lvUsers;
	private Adapter adapter;
	/**
	 * The constructor replaces this with whatever the manager returns; filterKeyWord checks it for
	 * null before use. After loading, only deletions through this popup change it.
	 */
	private List<StudentInfo> cachedLoginUsers = new ArrayList<StudentInfo>();
	/**
	 * The adapter shares this instance, so it must be changed in place (clear/addAll/remove) and
	 * never reassigned.
	 */
	private List<StudentInfo> list = new ArrayList<StudentInfo>();
	public LoginHistoryPopupWindow(Context context) {
		this.context = context;
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		super.setFocusable(false);
		super.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		super.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.setBackgroundDrawable(new ColorDrawable());
		super.setOutsideTouchable(true);
		view = View.inflate(context, R.layout.popup_login_history, null);
		setContentView(view);
		cachedLoginUsers = LoginHistoryManager.getInstance(context).getUserListFromHistoryCache();
		initViews();
	}
	
	
	private void initViews() {
		lvUsers = (PopupWindowListView) view.findViewById(R.id.lv_users);
		lvUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (itemOperationListener != null) {
					// Positions past the end of the shown list are ignored. The popup is dismissed
					// whether or not a listener is set.
					if (position < list.size()) {
						itemOperationListener.onSelected(list.get(position));
					}
				}
				dismiss();
			}
		});
	}
	
	/**
	 * A null argument changes nothing. The adapter is created on the first non-null call; after
	 * that, only the shared list is refreshed. When the full cache is passed in, this.list becomes
	 * a separate copy of it, which is why a deletion has to update both.
	 */
	private void refreshList(List<StudentInfo> list) {
		if (list != null) {
			this.list.clear();
			this.list.addAll(list);
			if (adapter == null) {
				adapter = new Adapter(context, this.list);
				adapter.setDeletedListener(new DeletedListener() {
					
					@Override
					public void onDeleted(StudentInfo info) {
						// Removes the user from all three places: the stored history, the cache
						// that later filters read, and the rows on screen.
						LoginHistoryManager.getInstance(context).removeAUserFromHistoryCache(info);
						cachedLoginUsers.remove(info);
						LoginHistoryPopupWindow.this.list.remove(info);
						adapter.notifyDataSetChanged();
					}
				});
				lvUsers.setAdapter(adapter);
			}else {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Returns true when some rows are now shown. Example: with cached names "alice", "alina" and
	 * "bob", the key "ali" shows the first two and returns true. The key "zz" matches nothing,
	 * leaves the previous rows in place and returns false. Matching is a case-sensitive substring
	 * test, and an empty key matches every non-null name.
	 */
	public boolean filterKeyWord(String keyWord) {
		boolean hasSearchResult = false;
		if (cachedLoginUsers != null) {
			// Only the exact string " * ", with its spaces, shows the whole cache.
			if (" * ".equals(keyWord)) {
				refreshList(cachedLoginUsers);
				hasSearchResult = true;
			}else {
				List<StudentInfo> filterList = new ArrayList<StudentInfo>();
				for (StudentInfo info : cachedLoginUsers) {
					if (info != null) {
						if (info.getLoginName() != null) {
							if (info.getLoginName().contains(keyWord)) {
								filterList.add(info);
							}
						}
					}
				}
				if (filterList.size() > 0) {
					refreshList(filterList);
					hasSearchResult = true;
				}
			}
		}
		return hasSearchResult;
	}


	/**
	 * Reads the list that refreshList hands over, so outside changes appear after
	 * notifyDataSetChanged.
	 */
	class Adapter extends BaseAdapter {
		
		private List<StudentInfo> list;
		private Context context;
		
		public Adapter(Context context,List<StudentInfo> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null? 0:list.size();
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
			ViewHolder holder = null;
			// Rows are recycled; the holder saves repeated findViewById calls on reused views.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_login_history, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.ivDelete= (ImageView) convertView.findViewById(R.id.iv_delete);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvName.setText(this.list.get(position).getLoginName());
			// The click listener is set again on each bind, so a recycled row deletes the item now
			// at its position rather than the one it first showed.
			holder.ivDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (deletedListener != null) {
						deletedListener.onDeleted(list.get(position));
					}
				}
			});
			return convertView;
		}

		private DeletedListener deletedListener;

		public DeletedListener getDeletedListener() {
			return deletedListener;
		}

		public void setDeletedListener(DeletedListener deletedListener) {
			this.deletedListener = deletedListener;
		}


		class ViewHolder{
			TextView tvName;
			ImageView ivDelete;
		}
	}
	
	/**
	 * Public, so that screens outside this package can react to a chosen login.
	 */
	public interface ItemOperationListener{
		/**
		 * 
		 * 选中条目时
		 * 
		 */
		void onSelected(StudentInfo info);
	}

	/**
	 * Package-private; only the adapter and this window use it.
	 */
	interface DeletedListener{
		/**
		 * 
		 * 指定对象删除时
		 * 
		 */
		void onDeleted(StudentInfo info);
	}

	private ItemOperationListener itemOperationListener;

	public ItemOperationListener getItemOperationListener() {
		return itemOperationListener;
	}

	public void setItemOperationListener(
			ItemOperationListener itemOperationListener) {
		this.itemOperationListener = itemOperationListener;
	}
	
}
