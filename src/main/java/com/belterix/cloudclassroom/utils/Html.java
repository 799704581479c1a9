package com.belterix.cloudclassroom.utils;

import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

import android.text.Editable;
import android.text.Spanned;

/**
 * android.text.Html whose tag handler also hears the img tags (with the image span already in the
 * output), which the platform's handler never sees.
 */
public class Html {

	private static final String IMG_MARK = "cc-img-mark";
	private static final Pattern IMG = Pattern.compile("(<img\\b[^>]*>)", Pattern.CASE_INSENSITIVE);

	public interface ImageGetter extends android.text.Html.ImageGetter {
	}

	public interface TagHandler {
		void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader, Attributes attributes);
	}

	public static Spanned fromHtml(String source, ImageGetter imageGetter, final TagHandler tagHandler) {
		if (tagHandler == null) {
			return android.text.Html.fromHtml(source, imageGetter, null);
		}
		String marked = IMG.matcher(source).replaceAll("$1<" + IMG_MARK + "></" + IMG_MARK + ">");
		return android.text.Html.fromHtml(marked, imageGetter, new android.text.Html.TagHandler() {
			@Override
			public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
				if (IMG_MARK.equalsIgnoreCase(tag)) {
					if (opening) {
						tagHandler.handleTag(true, "img", output, xmlReader, null);
					}
				} else {
					tagHandler.handleTag(opening, tag, output, xmlReader, null);
				}
			}
		});
	}
}
