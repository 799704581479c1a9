/*
 * The crop window is kept in view coordinates. imageRect holds the drawn picture's bounds, mapped
 * through the image matrix, and every move and resize stays inside it. resetCropRect recomputes
 * both whenever the bitmap, the aspect setting or the layout changes, which replaces any window
 * the user dragged. ACTION_DOWN chooses a mode: a corner within touchRadius first, otherwise a
 * move when the touch is inside the window. ACTION_MOVE applies that mode. getCroppedImage maps
 * the window back through the inverted matrix into bitmap pixels.
 */
package com.belterix.cloudclassroom.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a picture fitted into the view with a crop window over it. The window is moved by dragging
 * inside it and resized by dragging a corner; with a fixed aspect ratio it stays square.
 * getCroppedImage returns the part of the original bitmap under the window.
 */
public class CropImageView extends ImageView {

	private static final int MODE_NONE = 0;
	private static final int MODE_MOVE = 1;
	private static final int MODE_RESIZE = 2;

	/**
	 * Empty when there is no drawable. onDraw then draws no overlay and getCroppedImage returns
	 * null.
	 */
	private final RectF cropRect = new RectF();
	private final RectF imageRect = new RectF();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint shadePaint = new Paint();
	/**
	 * Converted from dp to pixels. At density 2, touchRadius is 48 px and minSize is 80 px.
	 */
	private final float touchRadius;
	private final float minSize;

	private boolean fixedAspectRatio = false;
	private int mode = MODE_NONE;
	/** Bit 1: right edge, bit 2: bottom edge. */
	private int corner;
	/**
	 * Finger position at the previous event. Move deltas are measured from it.
	 */
	private float lastX, lastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		float density = context.getResources().getDisplayMetrics().density;
		touchRadius = 24 * density;
		minSize = 40 * density;
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStrokeWidth(2 * density);
		shadePaint.setColor(0x99000000);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		resetCropRect();
	}

	public void setFixedAspectRatio(boolean fixed) {
		fixedAspectRatio = fixed;
		resetCropRect();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			resetCropRect();
		}
	}

	/** Puts the window in the middle of the shown picture, 80% of its size (a square when fixed). */
	private void resetCropRect() {
		Drawable d = getDrawable();
		if (d == null) {
			cropRect.setEmpty();
			return;
		}
		imageRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// The intrinsic bounds are mapped to where FIT_CENTER actually draws the picture. The view
		// area outside imageRect shows no image.
		getImageMatrix().mapRect(imageRect);
		cropRect.set(imageRect);
		if (fixedAspectRatio) {
			float side = Math.min(imageRect.width(), imageRect.height());
			// Example: for a picture drawn at 800x600, fixed mode first trims 100 from each side
			// to get 600x600. The inset below takes 60 per side, leaving 480x480. Without fixed
			// mode the result is 640x480.
			cropRect.inset((imageRect.width() - side) / 2, (imageRect.height() - side) / 2);
		}
		cropRect.inset(cropRect.width() / 10, cropRect.height() / 10);
		invalidate();
	}

	public Bitmap getCroppedImage() {
		Drawable d = getDrawable();
		if (!(d instanceof BitmapDrawable) || cropRect.isEmpty()) {
			return null;
		}
		Bitmap bm = ((BitmapDrawable) d).getBitmap();
		Matrix inverse = new Matrix();
		// A matrix that cannot be inverted gives no crop.
		if (!getImageMatrix().invert(inverse)) {
			return null;
		}
		RectF r = new RectF(cropRect);
		inverse.mapRect(r);
		// The drawable's intrinsic size can differ from the bitmap's pixel size. sx converts
		// intrinsic units to pixels: a 1000 px bitmap with intrinsic width 500 gives sx 2.
		float sx = 1f * bm.getWidth() / d.getIntrinsicWidth();
		float sy = 1f * bm.getHeight() / d.getIntrinsicHeight();
		// Left and top are clamped to 0, and width and height to what remains of the bitmap, so
		// rounding cannot ask createBitmap for pixels outside it.
		int left = Math.max(0, Math.round(r.left * sx));
		int top = Math.max(0, Math.round(r.top * sy));
		int width = Math.min(bm.getWidth() - left, Math.round(r.width() * sx));
		int height = Math.min(bm.getHeight() - top, Math.round(r.height() * sy));
		if (width <= 0 || height <= 0) {
			return null;
		}
		return Bitmap.createBitmap(bm, left, top, width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (cropRect.isEmpty()) {
			return;
		}
		// Four bands shade around the window. Top and bottom run full width, and the sides fill
		// only the height between them, so no area is darkened twice.
		canvas.drawRect(0, 0, getWidth(), cropRect.top, shadePaint);
		canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), shadePaint);
		canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);
		canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, shadePaint);
		canvas.drawRect(cropRect, borderPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mode = MODE_NONE;
			// Bit 1 of i selects the right edge and bit 2 the bottom: 0 is top-left, 1 top-right,
			// 2 bottom-left, 3 bottom-right. When a small window puts several corners within
			// reach, the lowest index wins.
			for (int i = 0; i < 4; i++) {
				float cx = (i & 1) != 0 ? cropRect.right : cropRect.left;
				float cy = (i & 2) != 0 ? cropRect.bottom : cropRect.top;
				if (Math.abs(x - cx) < touchRadius && Math.abs(y - cy) < touchRadius) {
					mode = MODE_RESIZE;
					corner = i;
					break;
				}
			}
			if (mode == MODE_NONE && cropRect.contains(x, y)) {
				mode = MODE_MOVE;
			}
			lastX = x;
			lastY = y;
			// Returning false for a touch outside the window and its corners declines the gesture.
			return mode != MODE_NONE;
		case MotionEvent.ACTION_MOVE:
			if (mode == MODE_MOVE) {
				// dx is clamped between the room to the left and the room to the right of the
				// window. With 10 px left before imageRect's right edge, a 30 px drag to the right
				// moves the window 10 px.
				float dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, x - lastX));
				float dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, y - lastY));
				cropRect.offset(dx, dy);
			} else if (mode == MODE_RESIZE) {
				resize(x, y);
			}
			// lastX and lastY take the finger's real position even when the move was clamped. The
			// next delta starts from the finger, not from where the window stopped.
			lastX = x;
			lastY = y;
			invalidate();
			return true;
		default:
			// Up, cancel and any other action end the gesture.
			mode = MODE_NONE;
			return true;
		}
	}

	/** The corner opposite the dragged one stays where it is. */
	private void resize(float x, float y) {
		// sx and sy are +1 when the dragged corner is on the right or bottom and -1 otherwise.
		// (ax, ay) is the opposite corner, which stays fixed.
		float sx = (corner & 1) != 0 ? 1 : -1;
		float sy = (corner & 2) != 0 ? 1 : -1;
		float ax = sx > 0 ? cropRect.left : cropRect.right;
		float ay = sy > 0 ? cropRect.top : cropRect.bottom;
		float roomX = sx > 0 ? imageRect.right - ax : ax - imageRect.left;
		float roomY = sy > 0 ? imageRect.bottom - ay : ay - imageRect.top;
		// Each size is the finger's distance from the anchor in the drag direction, raised to
		// minSize, then capped by the room to the picture's edge. The cap is applied last, so it
		// wins over minSize.
		float w = Math.min(roomX, Math.max(minSize, (x - ax) * sx));
		float h = Math.min(roomY, Math.max(minSize, (y - ay) * sy));
		if (fixedAspectRatio) {
			// In fixed mode both sides take the larger size, capped by the smaller room, so the
			// square fits both ways. With w 200, h 150 and rooms 300 and 180, each side becomes
			// 180.
			w = h = Math.min(Math.max(w, h), Math.min(roomX, roomY));
		}
		// min and max keep left below right and top below bottom whichever way the corner was
		// dragged.
		cropRect.set(Math.min(ax, ax + sx * w), Math.min(ay, ay + sy * h),
				Math.max(ax, ax + sx * w), Math.max(ay, ay + sy * h));
	}
}
