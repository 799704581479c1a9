/*
 * Shows a row of page-number indicators in a horizontal scroller, plus first-page and last-page
 * buttons. setInitData builds one tagged TextView per page and sizes the scroller to show a set
 * number of them. Every selection runs through setPageIndicatorSelected, which restyles the old
 * and new indicators by their "page_i" tags and then scrolls according to SCROLL_MODE. Click
 * handlers update the selection before notifying the listener.
 */
package com.belterix.cloudclassroom.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;

/***
 * 分页导航组件 配置变量SCROLL_MODE,0为选中页码滚动到最左边;
 * 1为选中页码不可见时,滚动使其位于最左边;2为选中页码未完全可见时,滚动使其位于最左边;
 * 3为选中页码位于中央；支持跳转首页与末页；
 *
 */
public class PageNavigation extends RelativeLayout {

	public interface PageNavigationClickListener {
		void onToFirstPageClick();
		void onPageIndicatorClick(int position);
		void onToLastPageClick();
	}

	/**
	 * Set by setInitData to the smaller of the page count and the requested maximum.
	 */
	public int maxVisiblePageIndicatorCount = 1;

	private TextView tv_to_first_page, tv_to_last_page;// 页眉和页尾

	private HorizontalScrollView hs_page_indicator_container;// 页码滚动容器

	private LinearLayout ll_page_indicator_container;// 页码容器

	private PageNavigationClickListener listener;// 点击事件监听器

	/**
	 * Only 0 to 3 cause scrolling; any other value leaves the scroller where it is.
	 */
	private int SCROLL_MODE = 3;
	private int count;// 页码数目

	/**
	 * Always of the form "page_" plus a 0-based index, matching the tags set on the indicators.
	 */
	private String curSelectedTag;// 当前选中标签

	/**
	 * Created on the constructing thread; the scroll runnables are posted to it.
	 */
	private Handler handler;
	
	private Context context;

	public PageNavigation(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.page_navigation_layout,
				this, true);

		hs_page_indicator_container = (HorizontalScrollView)findViewById(R.id.hs_page_indicator_container);
		ll_page_indicator_container = (LinearLayout)findViewById(R.id.ll_page_indicator_container);

		tv_to_first_page = (TextView)findViewById(R.id.tv_to_first_page);
		tv_to_last_page = (TextView)findViewById(R.id.tv_to_last_page);

		tv_to_first_page.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no pages there is nothing to select, but the listener is still notified.
				if (count > 0) {
					setPageIndicatorSelected("page_0");
				}
				if (listener != null) {
					listener.onToFirstPageClick();
				}
			}
		});
		tv_to_last_page.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (count > 0) {
					setPageIndicatorSelected("page_" + (count - 1));
				}
				if (listener != null) {
					listener.onToLastPageClick();
				}
			}
		});

		curSelectedTag = "page_0";
		handler = new Handler();
	}

	public void setPageNavigationClickListener(PageNavigationClickListener listener) {
		this.listener = listener;
	}

	@SuppressLint("NewApi")
	public void setInitData(int count, int maxVisible) {
		// 计算页码显示的数量
		this.maxVisiblePageIndicatorCount  = maxVisible > count ? count : maxVisible;
		//计算页码容器的尺寸
		int size_30 = (int) getResources().getDimension(R.dimen.SIZE_30);
		// Each indicator is SIZE_30 wide with SIZE_4 margins on both sides. With a maxVisible of
		// 5, the scroller is therefore exactly five indicator slots wide.
		int size_4 = (int) getResources().getDimension(R.dimen.SIZE_4);
		hs_page_indicator_container.setLayoutParams(new LinearLayout.LayoutParams((size_30+size_4*2)* maxVisiblePageIndicatorCount, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		this.count = count;
		// The selection goes back to the first page, which the loop below styles as selected.
		curSelectedTag = "page_0";
		if (ll_page_indicator_container != null) {
			ll_page_indicator_container.removeAllViews();
		}
		TextView childTv;
		for (int i = 0; i < count; i++) {
			childTv = new TextView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size_30,size_30);
			lp.bottomMargin = size_4;
			lp.topMargin = size_4;
			lp.leftMargin = size_4;
			lp.rightMargin = size_4;
			childTv.setLayoutParams(lp);
			childTv.setGravity(Gravity.CENTER);
			
			childTv.setText(String.valueOf(i + 1));
			childTv.setTag("page_" + i);
			if (i == 0) {
				childTv.setTextColor(getResources().getColor(R.color.white));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					childTv.setBackground(getResources().getDrawable(R.drawable.bg_oval_green));
				}
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					childTv.setBackground(getResources().getDrawable(R.drawable.bg_oval_white));
					
				}
				childTv.setTextColor(getResources().getColor(R.color.green));
			}
			childTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String tag = (String) v.getTag();
					// Recovers the 0-based index from the tag, so "page_7" gives 7.
					int position = Integer.parseInt(tag.split("_")[1]);
					setPageIndicatorSelected(tag);
					if (listener != null) {
						listener.onPageIndicatorClick(position);
					}
				}
			});
			ll_page_indicator_container.addView(childTv);
		}

		ll_page_indicator_container.invalidate();
	}

	public void setPageIndicatorSelected(int position) {
		// Out-of-range positions are ignored instead of reaching findViewWithTag with a tag no
		// indicator has.
		if (position > -1 && position < count) {
			setPageIndicatorSelected("page_" + position);
		}
	}

	private void setPageIndicatorSelected(String tag) {
		// Reselecting the current page does nothing, including no scroll.
		if (!curSelectedTag.equals(tag)) {
			View newSelected = ll_page_indicator_container
					.findViewWithTag(tag);
			View oldSelected = ll_page_indicator_container
					.findViewWithTag(curSelectedTag);
			changePageIndicatorSelectedStatus(newSelected, true);
			changePageIndicatorSelectedStatus(oldSelected, false);
			curSelectedTag = tag;
			// Restyling comes first, and the scroll uses the new view's position.
			scrollByMode(newSelected);
		}
	}

	public void setScrollMode(int mode) {
		SCROLL_MODE = mode;
	}

	/**
	 * 按SCROLL_MODE滚动到选中页码。首页与末页直接滚动到两端；
	 * 0为滚动使选中页码位于最左边；1为选中页码不可见时滚动使其位于最左边；
	 * 2为选中页码未完全可见时滚动使其位于最左边；3为选中页码保持居中。
	 */
	public void scrollByMode(final View newSelected) {
		String tag = (String) newSelected.getTag();
		if ("page_0".equals(tag)) {
			// Scrolling is posted rather than done inline, so getRight and the widths are read
			// when the runnable runs, not at call time.
			handler.post(new Runnable() {
				@Override
				public void run() {
					hs_page_indicator_container.fullScroll(View.FOCUS_LEFT);
				}
			});
		} else if (("page_" + (count - 1)).equals(tag)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					hs_page_indicator_container.fullScroll(View.FOCUS_RIGHT);
				}
			});
		} else {
			switch (SCROLL_MODE) {
			case 0:
				handler.post(new Runnable() {
					@Override
					public void run() {
						int right = newSelected.getRight();
						int width = newSelected.getMeasuredWidth();
						// right minus width puts the indicator's left edge at the scroller's left
						// edge.
						hs_page_indicator_container.scrollTo(right - width, 0);
					}
				});
				break;
			case 1:
				if (!checkPageIndicatorVisible(newSelected)) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							int right = newSelected.getRight();
							int width = newSelected.getMeasuredWidth();
							hs_page_indicator_container.scrollTo(right - width, 0);
						}
					});
				}
				break;
			case 2:
				if (!checkPageIndicatorTotallyVisible(newSelected)) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							int right = newSelected.getRight();
							int width = newSelected.getMeasuredWidth();
							hs_page_indicator_container.scrollTo(right - width, 0);
						}
					});
				}
				break;
			case 3:
				handler.post(new Runnable() {
					@Override
					public void run() {
						int container_width = hs_page_indicator_container.getMeasuredWidth();
						int right = newSelected.getRight();
						int width = newSelected.getMeasuredWidth();
						// Centers the indicator. With a container width of 300, right at 500 and
						// width 38, it scrolls to 500 - 150 - 19 = 331.
						hs_page_indicator_container.scrollTo(right - container_width / 2 - width / 2, 0);
					}
				});
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 切换选中与未选中的样式
	 *
	 * @param child
	 * @param selected
	 */
	@SuppressLint("NewApi")
	private void changePageIndicatorSelectedStatus(View child, boolean selected) {
		// Before Jelly Bean the background is not set, so only the text color shows the selection.
		TextView childTv = (TextView) child;
		if (selected) {
			childTv.setTextColor(getResources().getColor(R.color.white));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				childTv.setBackground(getResources().getDrawable(R.drawable.bg_oval_green));
				
			}
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				childTv.setBackground(getResources().getDrawable(R.drawable.bg_oval_white));
			}
			childTv.setTextColor(getResources().getColor(R.color.green));
		}

	}

	/**
	 * 检查元素是否可见
	 *
	 * @param child
	 * @return
	 */
	private boolean checkPageIndicatorVisible(View child) {
		Rect scrollBounds = new Rect();
		hs_page_indicator_container.getHitRect(scrollBounds);
		// getLocalVisibleRect fills the rect and returns true if any part of the indicator is on
		// screen, so a partly visible indicator counts as visible.
		return child.getLocalVisibleRect(scrollBounds);
	}

	/**
	 * 检查元素是否完全可见
	 *
	 * @param child
	 * @return
	 */
	private boolean checkPageIndicatorTotallyVisible(View child) {
		Rect scrollBounds = new Rect();
		hs_page_indicator_container.getDrawingRect(scrollBounds);
		Rect childBounds = new Rect();
		child.getHitRect(childBounds);
		int child_width = child.getMeasuredWidth();
		// The scroller's drawing rect includes its scroll offset, so this is true only when the
		// whole indicator lies inside the visible range. For example, with the view spanning 100
		// to 400, an indicator at 380 to 418 fails.
		return childBounds.right - child_width >= scrollBounds.left
				&& childBounds.left + child_width <= scrollBounds.right;
	}
}
