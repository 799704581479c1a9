/*
 * View that draws a stack of movable SketchPadWidget bitmaps and passes touches to them. The list
 * order is paint order: onDraw goes from first to last, so later widgets appear on top, while
 * touches are offered from last to first. Each added widget gets the shared mListener. Through it
 * a widget triggers redraws, records which widget is currently held, moves itself to the top of
 * the stack and opens a copy-or-delete dialog on long press.
 */
package com.belterix.cloudclassroom.sketchpadview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.dialog.CommonSubmitDialog;

import java.util.ArrayList;
import java.util.List;

public class DrawView extends View {
	private Paint mPaint = new Paint();
	private List<SketchPadWidget> widgets = new ArrayList<SketchPadWidget>();
	/**
	 * Reported through isHaveWidgetClicked and moved to the end of the list by procedure.
	 */
	private SketchPadWidget mClickedWidget;
	private SketchPadWidget.onActionHandleListener mListener = new SketchPadWidget.onActionHandleListener() {

		@Override
		public void refreshView() {
			invalidate();
		}

		@Override
		public void onLongPressHandle(SketchPadWidget widget) {
			showDialog(widget);
		}

		@Override
		public void setClickedWidget(SketchPadWidget widget) {
			mClickedWidget = widget;
		}

		@Override
		public boolean isHaveWidgetClicked() {
			return mClickedWidget != null;
		}

		@Override
		public void clearClickedWidget() {
			mClickedWidget = null;
		}

		@Override
		public void procedure() {
			// Removing and then re-adding puts the held widget at the end of the list, so it is
			// drawn last, on top, and gets the next touch first.
			widgets.remove(mClickedWidget);
			widgets.add(mClickedWidget);
		}
	};

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void getWidgetFromAssets(Context context, String file_name) {
		SketchPadWidget mwWidget = new SketchPadWidget(context, file_name,
				100.0f, 100.0f);
		addInWidgets(mwWidget);
	}

	public void getWidgetFromSdcard(String filePath) {
		SketchPadWidget mwWidget = new SketchPadWidget(filePath, 100.0f, 100.0f);
		addInWidgets(mwWidget);
	}

	public void getMetricWidget(Bitmap bitmap) {
		SketchPadWidget mwWidget = new SketchPadWidget(bitmap, 100.0f, 100.0f);
		addInWidgets(mwWidget);
	}

	public void clearWidgets() {
		widgets.clear();
	}

	private void addInWidgets(SketchPadWidget widget) {
		// Must be attached before the widget can redraw this view or report a click.
		widget.setOnActionMoveListener(mListener);
		widgets.add(widget);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawWidgets(canvas);
	}

	private void drawWidgets(Canvas canvas) {
		for (SketchPadWidget widget : widgets) {
			canvas.drawBitmap(widget.getBitmap(), widget.getMatrix(), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = 0; i < widgets.size(); i++) {
			// Example: with three widgets the loop calls index 2, then 1, then 0, top-most first;
			// every widget receives the event, and the event is reported as consumed in every
			// case.
			widgets.get(widgets.size() - 1 - i).onTouchEvent(event);
		}
		return true;
	}

	private void showDialog(final SketchPadWidget widget) {
		final CommonSubmitDialog dialog = new CommonSubmitDialog(getContext());
		dialog.setTitle(R.string.oper);
		dialog.setMessage(R.string.oper);
		dialog.setPositiveButton(R.string.copy).setOnClickListener(
				new OnClickListener() { // 复制
					@Override
					public void onClick(View v) {
						cloneWidget(widget);
						dialog.dismiss();
					}
				});
		dialog.setNegativeButton(R.string.delete).setOnClickListener(
				new OnClickListener() { // 删除
					@Override
					public void onClick(View v) {
						// Delete removes the widget and redraws at once.
						widgets.remove(widget);
						invalidate();
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	private void cloneWidget(SketchPadWidget widget) {
		SketchPadWidget cloneWidget = widget.clone();
		// The clone is appended, so it is drawn above the original.
		widgets.add(cloneWidget);
		invalidate();
	}

}
