/*
 * Shows a single picture whose path comes from the filepath argument. It plays the file as an
 * animation when the type argument is gif, and otherwise decodes it from storage into the same
 * view. A missing path or a failed decode leaves the view empty and puts a message in the tips
 * text. The back button pops the fragment from the courseElement stack.
 */
package com.belterix.cloudclassroom.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.ui.GifMovieView;
import com.belterix.cloudclassroom.utils.BitmapUtil;

public class SimplePhotoshowFragment extends BaseFragment {

	@Override
	public View onProvideView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(base_act).inflate(R.layout.simple_photo_layout, null);
		view.setFocusable(true);
		GifMovieView gIv = (GifMovieView) view.findViewById(R.id.view_content);
		TextView tv = (TextView)view.findViewById(R.id.err_tips);
		final Button btn = (Button)view.findViewById(R.id.top_back);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentNavController fh = new FragmentNavController("courseElement");
				fh.popChildFragment(SimplePhotoshowFragment.this);
			}
		});
		String photopath = null;
		if(getArguments() != null) {
			photopath = getArguments().getString("filepath");
		}
		if(photopath != null) {
			// The type check ignores case, so "GIF" also plays as a movie.
			if("gif".equalsIgnoreCase(this.getArguments().getString("type"))) {
				gIv.setMovieFile(photopath);
			}else {
				final Bitmap bm = BitmapUtil.loadBitmapFromSDCard(photopath,base_act);
				if(bm != null) {
					gIv.setImageBitmap(bm);
				}else {
					tv.setText(R.string.loadPhotoFail);
				}
			}
		}else {
			tv.setText(R.string.pathNull);
		}
		return view;
	}
	
	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		return false;
	}

	@Override
	public boolean onSideBarBtnPressed(View view, int id) {
		return false;
	}

}
