/*
 * Tracks one drag per gesture in handleDrag, which is called from both the intercept and the touch
 * handling. The down picks the row under the finger; a vertical move past the touch slop starts
 * the drag and moves that row's view by translation; the up resets the view and reports the drop
 * position. Once dragging starts, the list's own touch handling gets a cancel and sees no further
 * events of the gesture.
 */
package com.belterix.cloudclassroom.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.belterix.cloudclassroom.R;

/**
 * A list whose rows can be dragged by their handle (attribute drag_handle_id; the whole row when
 * unset) and dropped on another row; the drop listener is told the two positions.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener mDropListener;
	private int dragHandleId;
	private int touchSlop;
	private int downY;
	/**
	 * Adapter position of the row under the down, not an index among the children.
	 */
	private int fromPosition = INVALID_POSITION;
	/**
	 * Visible child view of that row; null when the down missed a row or missed its handle.
	 */
	private View dragView;
	private boolean dragging;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragSortListView);
		dragHandleId = a.getResourceId(R.styleable.DragSortListView_drag_handle_id, 0);
		a.recycle();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true here takes the gesture away from the row's children once a drag starts.
		return handleDrag(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return handleDrag(ev) || super.onTouchEvent(ev);
	}

	/** @return true while a row is being dragged, so the event is not passed on */
	private boolean handleDrag(MotionEvent ev) {
		if (!isEnabled()) {
			return false;
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragging = false;
			fromPosition = pointToPosition(x, y);
			// The child index is the adapter position minus the first visible position.
			dragView = fromPosition == INVALID_POSITION ? null : getChildAt(fromPosition - getFirstVisiblePosition());
			// With a handle id set, a drag starts only on that handle, and a row that lacks the
			// handle cannot be dragged.
			if (dragView != null && dragHandleId != 0) {
				View handle = dragView.findViewById(dragHandleId);
				if (handle == null || !hitsHandle(handle, x, y)) {
					dragView = null;
				}
			}
			downY = y;
			// The down is never consumed, so list clicks and scrolling keep working until a drag
			// begins.
			return false;
		case MotionEvent.ACTION_MOVE:
			if (dragView == null) {
				return false;
			}
			// Only vertical distance counts; with a slop of 16, a drag needs more than 16 px of
			// vertical movement.
			if (!dragging && Math.abs(y - downY) > touchSlop) {
				dragging = true;
				// A synthetic cancel ends the list's own scroll or press so it does not also act
				// on this gesture.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (dragging) {
				// The row follows the finger as an offset from the down point, while its layout
				// position stays unchanged.
				dragView.setTranslationY(y - downY);
			}
			return dragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!dragging) {
				dragView = null;
				return false;
			}
			// The translation is cleared before reporting, so rows are back at their normal
			// places.
			dragView.setTranslationY(0);
			dragView = null;
			dragging = false;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && mDropListener != null) {
				int to = pointToPosition(x, y);
				if (to == INVALID_POSITION) {
					// A drop outside any row maps above the top (y < 0) to the first visible row
					// and anywhere else, such as below the last item, to the last visible row.
					to = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
				}
				if (to != INVALID_POSITION) {
					// The view itself reorders nothing; any move of the data is left to the
					// listener.
					mDropListener.drop(fromPosition, to);
				}
			}
			// A cancel ends the drag without a drop.
			return true;
		default:
			return dragging;
		}
	}

	private boolean hitsHandle(View handle, int x, int y) {
		int[] list = new int[2];
		int[] h = new int[2];
		getLocationOnScreen(list);
		handle.getLocationOnScreen(h);
		// Both locations are in screen coordinates, so their difference gives the handle's offset
		// in the list's own coordinates, which is the space of the touch x and y.
		int left = h[0] - list[0];
		int top = h[1] - list[1];
		return x >= left && x < left + handle.getWidth() && y >= top && y < top + handle.getHeight();
	}
}
