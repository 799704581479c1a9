/*
 * Sketchpad tool palette that picks a drawing type, an alpha and a stroke size, and reports each
 * choice to a DrawTypeChangeListener. setStatus brings the whole panel in line with a given state:
 * it tints the chosen tool's button with the current colour and moves both seek bars. A tool
 * button applies a preset (bold uses size 10 and alpha 125, all others size 5 and alpha 255)
 * through setStatus. It then tells the listener the type, size and alpha in that order.
 */
package com.belterix.cloudclassroom.popupwindows;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.sketchpadview.DrawType;
import com.belterix.cloudclassroom.utils.bitmap.BitmapUtils;

public class DrawTypePopupWindow extends BasePopupWindow implements
		View.OnClickListener {
	/**
	 * Presets applied by onClick: bold gets a thicker, half-transparent stroke, and the other
	 * tools get a thin, opaque one.
	 */
	private final int boldSize = 10;
	private final int defaultSize = 5;
	private final int boldAlpha = 125;
	private final int defaultAlpha = 255;
	private Context context;
	private View view;
	private Button btnDrawBold;
	private Button btnDrawDefault;
	private Button btnCircle;
	private Button btnRect;
	private Button btnLine;
	private Button btnWord;
	private TextView tvAlpha;
	private SeekBar sbAlpha;
	private TextView tvSize;
	private SeekBar sbSize;
	/**
	 * Colour used to tint the selected button; it stays black until setStatus supplies another.
	 */
	private int color = Color.BLACK;

	private DrawTypeChangeListener listener;

	public DrawTypePopupWindow(Context context, DrawTypeChangeListener listener) {
		this.context = context;
		this.listener = listener;
		super.setWidth(context.getResources().getDimensionPixelOffset(
				R.dimen.SIZE_230));
		// Width comes from a fixed dimension and only the height follows the content.
		super.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		super.setBackgroundDrawable(new ColorDrawable());
		super.setOutsideTouchable(true);
		view = LayoutInflater.from(context).inflate(
				R.layout.draw_type_popup_window, null);
		setContentView(view);
		initViews();
	}

	/**
	 * Relies on initViews having run, which the constructor ensures; the stored colour is reused
	 * by later tool clicks.
	 */
	public void setStatus(DrawType type, int size, int alpha, int color) {
		this.color = color;
		setBtnPressed(type);
		// Alpha 0 to 255 is shown as a percent with integer division; for example, 125 * 100 / 255
		// = 49, giving "49%", and 255 gives "100%".
		tvAlpha.setText(alpha * 100 / 255 + "%");
		// SeekBar.setProgress fires onProgressChanged when the value changes, so the listener can
		// also hear this alpha from the bar's callback.
		sbAlpha.setProgress(alpha);
		tvSize.setText(size + "px");
		sbSize.setProgress(size);
	}

	private void initViews() {
		btnDrawBold = (Button) view.findViewById(R.id.btn_draw_bold);
		btnDrawBold.setOnClickListener(this);
		btnDrawDefault = (Button) view.findViewById(R.id.btn_draw_default);
		btnDrawDefault.setOnClickListener(this);
		btnCircle = (Button) view.findViewById(R.id.btn_circle);
		btnCircle.setOnClickListener(this);
		btnRect = (Button) view.findViewById(R.id.btn_rect);
		btnRect.setOnClickListener(this);
		btnLine = (Button) view.findViewById(R.id.btn_line);
		btnLine.setOnClickListener(this);
		btnWord = (Button) view.findViewById(R.id.btn_word);
		btnWord.setOnClickListener(this);

		tvAlpha = (TextView) view.findViewById(R.id.tv_alpha);
		sbAlpha = (SeekBar) view.findViewById(R.id.sb_alpha);
		sbAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Runs for both user drags and programmatic setProgress calls, since fromUser is
				// not checked.
				tvAlpha.setText(progress * 100 / 255 + "%");
				if (listener != null) {
					listener.onAlphaChange(progress);
				}
			}
		});

		tvSize = (TextView) view.findViewById(R.id.tv_size);
		sbSize = (SeekBar) view.findViewById(R.id.sb_size);
		sbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Same as the alpha bar: every change, including the one made by setStatus, is
				// forwarded as a size.
				tvSize.setText(progress + "px");
				if (listener != null) {
					listener.onSizeChange(progress);
				}
			}
		});
	}

	/**
	 * setBackground needs API 16, hence the lint suppression.
	 */
	@SuppressLint("NewApi")
	private void changeViewColor(DrawType drawType, View drawTypeView, int color) {
		if (drawTypeView != null) {
			Drawable drawable = context.getResources().getDrawable(
					drawType.getBackgroundRecource());
			Bitmap bmp = BitmapUtils.drawableToBitmap(drawable);
			Bitmap coloredBitmap = BitmapUtils.getColoredBitmap(bmp, color);
			drawTypeView.setBackground(new BitmapDrawable(context
					.getResources(), coloredBitmap));
		}
	}

	/**
	 * Every button is first reset to its untinted drawable, so after the switch only the chosen
	 * tool is tinted.
	 */
	private void setBtnPressed(DrawType type) {
		btnDrawDefault.setBackgroundResource(DrawType.DEFAULT
				.getBackgroundRecource());
		btnDrawBold.setBackgroundResource(DrawType.BOLD.getBackgroundRecource());
		btnCircle.setBackgroundResource(DrawType.CIRCLE
				.getBackgroundRecource());
		btnRect.setBackgroundResource(DrawType.RECTANGLE
				.getBackgroundRecource());
		btnLine.setBackgroundResource(DrawType.LINE.getBackgroundRecource());
		btnWord.setBackgroundResource(DrawType.WORD.getBackgroundRecource());
		switch (type) {
		case BOLD:
			changeViewColor(DrawType.BOLD, btnDrawBold, color);
			break;
		case CIRCLE:
			changeViewColor(DrawType.CIRCLE, btnCircle, color);
			break;
		case LINE:
			changeViewColor(DrawType.LINE, btnLine, color);
			break;
		case RECTANGLE:
			changeViewColor(DrawType.RECTANGLE, btnRect, color);
			break;
		case WORD:
			changeViewColor(DrawType.WORD, btnWord, color);
			break;
		case DEFAULT:
			changeViewColor(DrawType.DEFAULT, btnDrawDefault, color);
			break;
		// Any other DrawType value tints the default pen button.
		default:
			changeViewColor(DrawType.DEFAULT, btnDrawDefault, color);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_draw_default:
			// setStatus updates the panel before the listener calls, so the UI already shows the
			// preset when the listener reacts.
			setStatus(DrawType.DEFAULT, defaultSize, defaultAlpha, color);
			if (listener != null) {
				listener.onDrawTypeChange(DrawType.DEFAULT);
				listener.onSizeChange(defaultSize);
				listener.onAlphaChange(defaultAlpha);
			}
			break;
		case R.id.btn_draw_bold:
			setStatus(DrawType.BOLD, boldSize, boldAlpha, color);
			if (listener != null) {
				listener.onDrawTypeChange(DrawType.BOLD);
				listener.onSizeChange(boldSize);
				listener.onAlphaChange(boldAlpha);
			}
			break;
		case R.id.btn_circle:
			setStatus(DrawType.CIRCLE, defaultSize, defaultAlpha, color);
			if (listener != null) {
				listener.onDrawTypeChange(DrawType.CIRCLE);
				listener.onSizeChange(defaultSize);
				listener.onAlphaChange(defaultAlpha);
			}
			break;
		case R.id.btn_rect:
			setStatus(DrawType.RECTANGLE, defaultSize, defaultAlpha, color);
			if (listener != null) {
				listener.onDrawTypeChange(DrawType.RECTANGLE);
				listener.onSizeChange(defaultSize);
				listener.onAlphaChange(defaultAlpha);
			}
			break;
		case R.id.btn_line:
			setStatus(DrawType.LINE, defaultSize, defaultAlpha, color);
			if (listener != null) {
				listener.onDrawTypeChange(DrawType.LINE);
				listener.onSizeChange(defaultSize);
				listener.onAlphaChange(defaultAlpha);
			}
			break;
		case R.id.btn_word:
			setStatus(DrawType.WORD, defaultSize, defaultAlpha, color);
			if (listener != null) {
				listener.onDrawTypeChange(DrawType.WORD);
				listener.onSizeChange(defaultSize);
				listener.onAlphaChange(defaultAlpha);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Implemented by the caller to receive the tool, the stroke size in pixels and the alpha on a
	 * 0 to 255 scale.
	 */
	public interface DrawTypeChangeListener {
		void onDrawTypeChange(DrawType type);

		void onSizeChange(int size);

		void onAlphaChange(int alpha);
	}
	
}
