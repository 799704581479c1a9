/*
 * Tag handler used during HTML-to-text conversion that makes inline images clickable. After an img
 * tag it covers the latest ImageSpan with a clickable span, and a click opens a popup for that
 * image's source. The hasImage flag records whether any image was seen, for callers to check after
 * parsing.
 */
package com.belterix.cloudclassroom.utils;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.belterix.cloudclassroom.popupwindows.PicPopupWindow;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

public class MSpan implements Html.TagHandler {
	@Deprecated
	private Context mContext;
	@Deprecated
	private View anchorView;
	private boolean hasImage;
	
	@Deprecated
	public MSpan(Context c, View anchorView) {
		this.mContext = c;
		this.anchorView = anchorView;
	}
	
	public boolean isHasImage() {
		return hasImage;
	}

	public void setHasImage(boolean hasImage) {
		this.hasImage = hasImage;
	}

	public MSpan(){}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader, Attributes attributes) {
		if (output.length() > 0&&"img".equals(tag)) {
			this.hasImage = true;
			ImageSpan[] spans = output.getSpans(0, output.length(), ImageSpan.class);
			int spansIndex = spans.length - 1;
			int mIndex = output.getSpanStart(spans[spansIndex]);
			String sourse = spans[spansIndex].getSource();
			output.setSpan(new SpanClickable(sourse),mIndex,mIndex + 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	class SpanClickable extends ClickableSpan {
		private String mSource;
		public SpanClickable(String source) {
			this. mSource = source;
		}

		@Override
		public void onClick(View widget) {
			// The popup is anchored to the clicked view and receives the stored image source.
			PicPopupWindow pop = PicPopupWindow.getInstance(widget.getContext(), widget, mSource);
			if (!pop.isShowing()){
				pop.show();
			}
		}
	}
}
