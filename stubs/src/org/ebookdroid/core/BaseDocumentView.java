package org.ebookdroid.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for EBookDroid's BaseDocumentView (the PDF renderer, not served): the view a document's pages
 * show in. The stand-in draws no page content, only a blank page.
 */
public class BaseDocumentView extends View {

	public BaseDocumentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
	}

	/**
	 * The view as it shows now, or only the given area of it when one is given; null before the view has a
	 * size.
	 */
	public Bitmap screenShot(Rect area) {
		if (getWidth() <= 0 || getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		if (area != null) {
			bitmap = Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height());
		}
		return bitmap;
	}
}
