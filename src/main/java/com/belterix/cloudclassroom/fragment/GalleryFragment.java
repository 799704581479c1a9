/*
 * Shows a swipeable gallery of the image URLs passed as "urls" and opens at "currIndex", where -1
 * is treated as 0. One page view is inflated per URL up front, and the pager adapter hands out
 * those same views. An image is loaded into its page only when showPic runs, which happens at
 * start and on each page selection. Tapping an image pops the gallery under the "galleryview" tag,
 * and onDestroy drops both lists.
 */
package com.belterix.cloudclassroom.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ui.photoview.HackyViewPager;
import com.ui.photoview.PhotoView;
import com.ui.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends BaseFragment {
	
	private HackyViewPager		 pagerPictures;
	private PicturePagerAdapter  adtPictures;
	private TextView			 indexTips;
	private List<View> 			 picViews;
	private List<String> 		 pictures;
	private int 				 currIndex;
	
	public GalleryFragment() {
		picViews = new ArrayList<View>();
		pictures = new ArrayList<String>();
		currIndex = 0;
	}

	@Override
	public View onProvideView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_gallery_view, null, false);
		Bundle args = getArguments();
		if (null != args) {
			pictures = args.getStringArrayList("urls");
			int index = args.getInt("currIndex", 0);
			if (index == -1) {
				index = 0;
			}
			currIndex = index;
		}
		
		indexTips = (TextView)view.findViewById(R.id.view_picture_index_tip);
		// picViews stays index-aligned with pictures, so one page position selects both its view
		// and its URL.
		for (int i = 0; i < pictures.size(); i++) {
			View item = inflater.inflate(R.layout.item_gallery_view, null);
			picViews.add(item);
		}
		pagerPictures = (HackyViewPager)view.findViewById(R.id.view_picture_viewer_pager);
		adtPictures = new PicturePagerAdapter();
		pagerPictures.setAdapter(adtPictures);
		pagerPictures.setOnPageChangeListener(new GalleryPaperListenner());
		// currIndex must be a valid position here, because both lists are indexed by it.
		showPic(currIndex);
		
		// The counter is one-based: currIndex 2 with 5 pictures reads 3/5.
		String ts = String.format("%d/%d", (currIndex + 1), picViews.size());
		pagerPictures.setCurrentItem(currIndex);
		indexTips.setText(ts);
		return view;
	}

	@Override
	public boolean onSideBarBtnPressed(View view, int index) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	private void showPic(int position) {
		// Runs on every selection, so returning to a page sets its tap listener again and asks
		// ImageLoader to display the URL again.
		View view = picViews.get(position);
		PhotoView pvPicture = (PhotoView) view.findViewById(R.id.picture_view);
		pvPicture.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			
			@Override
			public void onViewTap(View view, float x, float y) {
				FragmentNavController navController = new FragmentNavController("galleryview");
				navController.popChildFragment(GalleryFragment.this);
			}
		});
		ImageLoader.getInstance().displayImage(pictures.get(position), pvPicture);
	}
	
	private class PicturePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return picViews.size();
		}
		
		@Override
		public boolean isViewFromObject(View target, Object o) {
			// Each page object is the view itself, as instantiateItem returns it.
			return target == o;
		}		
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object target) {
			// Removing the view detaches it, so the same prebuilt view can be added again when the
			// pager comes back to that position.
			container.removeView((View)target);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View target = picViews.get(position);
			((ViewPager)container).addView(target);
			return target;
		}
		
	
	}
	
	private class GalleryPaperListenner implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Neighbouring pages that the pager has built stay blank until they are selected,
			// because instantiateItem only attaches the view.
			showPic(position);
			String ts = String.format("%d/%d", (position + 1), picViews.size());
			indexTips.setText(ts);
		}
	
	}
	
	@Override
	public void onDestroy() {
		pictures = null;
		picViews = null;
		super.onDestroy();
	}
}
