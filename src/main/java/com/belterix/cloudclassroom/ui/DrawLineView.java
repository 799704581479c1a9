/*
 * Draws a straight connector from each listed view to the partner view stored in its R.id.spouse
 * tag; views without a partner are skipped. draw supplies the list and schedules a redraw.
 */
package com.belterix.cloudclassroom.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belterix.cloudclassroom.R;

import java.util.ArrayList;

public class DrawLineView extends View {
	public ArrayList<View> tvs;
	private Paint paint = null;

	public DrawLineView(Context context,AttributeSet attr){
		super(context,attr);
		paint = new Paint();
		paint.setColor(Color.DKGRAY);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2.0f);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(tvs!=null){
			for(View tv: tvs){
				View tvSpouse = (View) tv.getTag(R.id.spouse);
				if(tv!=null && tvSpouse!=null){
					// The line spans the horizontal gap between the right edge of the view's
					// parent and the left edge of the partner's parent; for example 300 and 400
					// give a line from x 0 to 100. Each end's y is that view's vertical center
					// taken from getTop, which is relative to its own parent.
					int width = Math.abs(((View)tvSpouse.getParent()).getLeft()
							-((View)tv.getParent()).getRight());
					int startX = 0;
					int startY = tv.getTop()+tv.getHeight()/2;
					int stopX = width;
					int stopY = tvSpouse.getTop()+tvSpouse.getHeight()/2;
					canvas.drawLine(startX, startY, stopX, stopY, paint);
				}
			}
		}
	}

	public void draw(ArrayList<View> tvs){
		this.tvs = tvs;
		// invalidate makes onDraw run again with the new list.
		invalidate();
	}
}
