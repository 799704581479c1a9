/*
 * Draws the image as a circle on each onDraw. The drawable is turned into a bitmap, scaled to
 * cover the view as a centre crop would, and painted through a BitmapShader into a circle whose
 * radius is half the smaller side. When the border width is above zero, the border is stroked on
 * top, inside the same outer circle.
 */
package com.belterix.cloudclassroom.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.utils.bitmap.BitmapUtils;

/**
 * An ImageView that shows its image cropped to a circle, with an optional border
 * (attributes border_width, border_color).
 */
public class CircleImageView extends ImageView {

	private int borderWidth;
	private int borderColor = Color.WHITE;
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Both attributes are optional: the width defaults to 0, meaning no border, and the colour
		// to white.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth(), h = getHeight();
		if (drawable == null || w == 0 || h == 0) {
			return;
		}
		// The conversion runs on every draw, and the bitmap's size drives the scale below.
		Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable);
		float radius = Math.min(w, h) / 2f;
		// The larger of the two ratios makes the image cover both sides and crops the overflow: a
		// 100x200 bitmap in a 50x50 view gets scale 0.5, becomes 50x100, and is shifted up by 25.
		float scale = Math.max(w * 1f / bitmap.getWidth(), h * 1f / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		bitmapPaint.setShader(shader);
		// The image circle shrinks by the border width so the border ring does not cover it.
		canvas.drawCircle(w / 2f, h / 2f, radius - borderWidth, bitmapPaint);
		if (borderWidth > 0) {
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			// A stroke is centred on its path, so the radius minus half the width puts the ring's
			// outer edge on the circle's edge; radius 50 with border 4 gives a ring from 46 to 50.
			canvas.drawCircle(w / 2f, h / 2f, radius - borderWidth / 2f, borderPaint);
		}
	}
}
