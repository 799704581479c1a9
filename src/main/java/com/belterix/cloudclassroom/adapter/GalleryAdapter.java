/*
 * Lists thumbnails of a document's pages in a RecyclerView and lets the user toggle a bookmark on
 * each page. Thumbnails are fetched through ImageLoader with a per-page ebookdroid URI. Bookmarks
 * live in a local list that changes only after the server confirms an add or remove task. Bookmark
 * icons stay hidden until setBookMarks has been called once.
 */
package com.belterix.cloudclassroom.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.BookMark;
import com.belterix.cloudclassroom.data.ResponseCheck;
import com.belterix.cloudclassroom.tasks.AddBookMarkTask;
import com.belterix.cloudclassroom.tasks.BaseTask;
import com.belterix.cloudclassroom.tasks.RemoveBookMarkTask;
import com.belterix.cloudclassroom.utils.CToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.ebookdroid.core.IViewActivityImpl;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder>
{
	/**
	 * Read once from the document model in the constructor; nothing else assigns it, so the item
	 * count stays fixed for this adapter.
	 */
	private int pageCount;
	private LayoutInflater mInflater;

	private String id;
	private OnItemClickLitener mOnItemClickLitener;

	private List<BookMark> bookMarks = new ArrayList<BookMark>();
	private boolean isShowMark;
	private LauncherActivity activity;
	private IViewActivityImpl iv;
	private DisplayImageOptions option;

	public GalleryAdapter(LauncherActivity activity,IViewActivityImpl iv, String id)
	{
		mInflater = LayoutInflater.from(activity);
		this.id = id;
		this.activity = activity;
		this.pageCount = iv.getDocumentModel().getPageCount();
		this.iv = iv;

		// Thumbnails are cached in memory and on disk, and the viewer is handed to the downloader
		// as extra data for each load.
		option = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
        .extraForDownloader(iv)
				.build();
	}

	public static interface OnItemClickLitener
	{
		void onItemClick(View view, int position);
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
	{
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	@Override
	public int getItemCount()
	{
		return pageCount;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
	{
		View view = mInflater.inflate(R.layout.view_gallery_item, viewGroup,
				false);
		final ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.thumbImage = (ImageView) view
				.findViewById(R.id.image_thumbnail);
		viewHolder.bookmarkImage = (ImageView) view
				.findViewById(R.id.image_bookmark);
		viewHolder.pageNoText = (TextView) view.findViewById(R.id.tv_pageNo);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int position)
	{
		final String uri = "ebookdroid://" + id + "_"+ position;
		ImageLoader.getInstance().displayImage(uri, viewHolder.thumbImage, option);
		// Positions are zero-based but pages are shown and bookmarked one-based, so position 0 is
		// labelled page 1.
		viewHolder.pageNoText.setText(String.valueOf(position + 1));
		// 如果设置了回调，则设置点击事件
		if (mOnItemClickLitener != null)
		{
			viewHolder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mOnItemClickLitener.onItemClick(viewHolder.itemView,
							position);
				}
			});
		}

		if (isShowMark) {
			viewHolder.bookmarkImage.setVisibility(View.VISIBLE);
			// The icon's selected state marks a bookmarked page.
			if (indexOf(position + 1) != -1) {
				viewHolder.bookmarkImage.setSelected(true);
			} else {
				viewHolder.bookmarkImage.setSelected(false);
			}

			viewHolder.bookmarkImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The list is checked again at tap time, so a tap adds a bookmark when the
					// page is unmarked and removes it when the page is marked.
					if (indexOf(position + 1) == -1) {
						addBookmark(position + 1);
					} else {
						removeBookmark(position + 1);
					}
				}
			});
		} else {
			viewHolder.bookmarkImage.setVisibility(View.GONE);
		}
	}

	private void addBookmark(final int pageNo) {
		AddBookMarkTask addBookMarkTask = new AddBookMarkTask();
		addBookMarkTask.setTaskListener(new BaseTask.TaskListener<ResponseCheck>() {

			@Override
			public void onSuccess(ResponseCheck result) {
				// A null result is ignored without a message; only a confirmed success adds the
				// page locally and redraws.
				if (result != null) {
					if (result.isSuccess()) {
						BookMark bookmark = new BookMark();
						bookmark.setPage(pageNo);
						bookMarks.add(bookmark);
						notifyDataSetChanged();
						CToast.showToast(activity, R.string.save_bookmark_tips);
					} else {
						// A failed reply shows the server message, and a thrown error shows the
						// exception message.
						CToast.showException(activity, result.getMsg());
					}
				}
			}

			@Override
			public void onFailed(Exception exception) {
				CToast.showToast(activity, exception.getMessage());
			}
		});
		// The arguments are the document id, the current user's id and the page number as a
		// string.
		addBookMarkTask.execute(id,
				AppClassClient.getInstance().getUserInfo().getUserId(), ""
						+ pageNo);
	}

	private void removeBookmark(final int pageNo) {
		// Only a page bookmarked at tap time is removed; its list index is looked up again when
		// the reply arrives.
		final int index = indexOf(pageNo);
		if (index != -1) {
			RemoveBookMarkTask removeBookMarkTask = new RemoveBookMarkTask();
			removeBookMarkTask.setTaskListener(new BaseTask.TaskListener<ResponseCheck>() {

						@Override
						public void onSuccess(ResponseCheck result) {
							if (result != null) {
								if (result.isSuccess()) {
									// Looks the page up again, since the list may have changed while
									// the request was running.
									int current = indexOf(pageNo);
									if (current != -1) {
										bookMarks.remove(current);
									}
									notifyDataSetChanged();
									CToast.showToast(activity,
											R.string.remove_bookmark_tips);
								} else {
									CToast.showException(activity,
											result.getMsg());
								}
							}
						}

						@Override
						public void onFailed(Exception exception) {
							CToast.showToast(activity, exception.getMessage());
						}
					});
			removeBookMarkTask.execute(id, AppClassClient.getInstance()
					.getUserInfo().getUserId(), "" + pageNo);
		}
	}

	/**
	 * Linear search that returns the index of the first bookmark with this page, or -1 when none
	 * matches or the list is empty.
	 */
	private int indexOf(int pageNum) {
		if (bookMarks.size() != 0) {
			int i = 0;
			for (; i < bookMarks.size(); i++) {
				BookMark bookmMark = bookMarks.get(i);
				if (bookmMark.getPage() == pageNum) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	public void setBookMarks(List<BookMark> bookMarks) {
		// A null argument keeps the current bookmarks but still turns the icons on and redraws.
		if (bookMarks != null) {
			this.bookMarks.clear();
			this.bookMarks.addAll(bookMarks);
		}

		this.isShowMark = true;
		notifyDataSetChanged();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder
	{

		ImageView thumbImage;

		ImageView bookmarkImage;

		TextView pageNoText;

		public ViewHolder(View itemView)
		{

			super(itemView);
		}
	}

}
