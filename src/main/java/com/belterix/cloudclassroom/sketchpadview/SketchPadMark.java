/*
 * Text-mark tool for the sketch pad: a tap places an EditText where the user types, and the typed
 * text is later painted onto a canvas as wrapped lines. touchDown either positions and shows the
 * box, when the previous entry was empty, or only hides the keyboard. drawText then notifies the
 * listener, splits the text into markList, paints it at the tap point, hides and clears the box,
 * and saves that point so draw can repaint the lines later. LINE_WIDTH, DEFAULT_WIDTH and
 * lastIsEmpty are static, so every instance shares them.
 */
package com.belterix.cloudclassroom.sketchpadview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.text.TextPaint;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.utils.Contants;
import com.belterix.cloudclassroom.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SketchPadMark implements ISketchPadTool {
	/**
	 * Width limit used for wrapping; touchDown and setLINE_WIDTH set it.
	 */
	private static int LINE_WIDTH = 200;
	/**
	 * Each constructor overwrites this with the SIZE_200 dimension resource.
	 */
	public static int DEFAULT_WIDTH=200;
	/** 按宽度分行后的文本 */
	private List<String> markList;
	/** 上次输入的内容是否为空 */
	public static boolean lastIsEmpty = true;
	public EditText markEdt;
	private float m_top = 0;
	private float m_left = 0;
	private boolean m_hasDrawn = false;
	private Path m_penPath = new Path();
	private TextPaint m_penPaint = new TextPaint();
	private OnPushCurToolListener m_listener;
	private float m_pos_x;
	private float m_pos_y;
	
	/**
	 * Vertical step, in pixels, between painted lines.
	 */
	private int LINE_MARGIN;

	View par;

	private String m_content = "";
	
	public SketchPadMark(int textSize, int Color,int parentWidth,
			EditText mMarkEdt, OnPushCurToolListener onPushCurToolListener, Context context) {
		super();
		mContext = context;
		
		markList = new ArrayList<String>();
		this.m_listener = onPushCurToolListener;
		m_penPaint.setAntiAlias(true);// 抗锯齿
		// 防抖
		m_penPaint.setDither(true);
		m_penPaint.setColor(Color);
		
		viewWidth=parentWidth;
		
		DEFAULT_WIDTH = context.getResources().getDimensionPixelOffset(R.dimen.SIZE_200);
		// 行间距处理
		if (Contants.screenWidth>=1920) {
			textSize *= 2;
			LINE_MARGIN = textSize+50;
		}else {
			LINE_MARGIN = textSize+10;
		}
		m_penPaint.setTextSize(textSize);
		
		markEdt=mMarkEdt;
		// The box's own position is used until the first tap moves it.
		m_top = markEdt.getY();
		m_left = markEdt.getX();
		markEdt.setVisibility(View.VISIBLE);
		markEdt.setTextColor(Color);
		markEdt.setHint(R.string.blankboard_type_hint);
	}
	
	private int viewWidth;
	private Context mContext;
	
	public void setXYoffset(int xOffset, int yOffset) {
		
	}

	public void setTextColor(int color) {
		m_penPaint.setColor(color);
	}

	@Override
	public boolean hasDraw() {
		return m_hasDrawn;
	}

	@Override
	public void cleanAll() {
		m_penPath.reset();
	}

	@Override
	public void touchDown(float x, float y) {
		markEdt.clearFocus();
		// After a non-empty entry, the tap only dismisses the keyboard and resets the flag, so the
		// next tap places the box.
		if (lastIsEmpty) {
			m_top = y;
			m_left = x;
			// 文本框默认宽度为空位置默认最长宽度
			LINE_WIDTH = DEFAULT_WIDTH;
			// 如果画板剩余宽度小于默认宽度则设置为剩余宽度
			LINE_WIDTH = Math.min((int) (viewWidth - x), LINE_WIDTH);
			markEdt.getText().clear();
			// The box is at least 50 px wide; e.g. viewWidth 1000 and x 980 give LINE_WIDTH 20, a
			// 50 px box, and left = 955 because 20 < 45.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					Math.max(LINE_WIDTH, 50), RelativeLayout.LayoutParams.WRAP_CONTENT);
			//如果点击位置大于屏幕高度
			int top;
			// The box's top is clamped to screen height minus 62, or minus 42 on API 15 and below,
			// so it stays on screen.
			if (Build.VERSION.SDK_INT>15) {
				top = Contants.screenHeight - 62;
			}else {
				top = Contants.screenHeight - 42;
			}
			// 若宽度小于45则左边距为viewWidth-45
			int left = LINE_WIDTH < 45 ? viewWidth - 45 : (int) m_left;
			top = m_top > top ? top : (int) m_top;
			// 设置文本显示位置
			layoutParams.setMargins(left, top, 0, 0);
			markEdt.setLayoutParams(layoutParams);
			markEdt.setVisibility(View.VISIBLE);
			markEdt.requestFocus();
			showKeyBoard();
		} else {
			hideSoftKeyboard();
			lastIsEmpty = true;
		}
	}

	@Override
	public void touchMove(float x, float y) {

	}

	@Override
	public void touchUp(float x, float y) {

	}

	@SuppressWarnings("deprecation")
	public void drawText(Canvas canvas) {
		// A null canvas or an empty box does nothing and keeps the saved position.
		if (canvas != null && !markEdt.getText().toString().equals("")) {
			m_listener.pushCurTool();
			m_content = markEdt.getText().toString();
			if (StringUtil.isEmpty(m_content)) {
				lastIsEmpty = true;
			} else {
				lastIsEmpty = false;
			}
			splitCharacter();
			int mY = 0;
			Paint.FontMetricsInt fontMetrics = m_penPaint.getFontMetricsInt();
            int fontTop = fontMetrics.top;
			for (String str : markList) {
				// fontTop is negative, so subtracting it moves the baseline down and puts the top
				// of the glyphs at m_top.
				canvas.drawText(str, m_left, m_top + mY - fontTop, m_penPaint);
				mY += LINE_MARGIN;
			}
			markEdt.setVisibility(View.GONE);
			markEdt.getText().clear();
			m_pos_x = m_left;
			m_pos_y = m_top;
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void draw(Canvas canvas) {
		int mY = 0;
		Paint.FontMetricsInt fontMetrics = m_penPaint.getFontMetricsInt();
		int fontTop = fontMetrics.top;
		// Repaints every line in markList at the last saved position; an empty list paints
		// nothing.
		for (String str : markList) {
			canvas.drawText(str, m_pos_x, m_pos_y + mY - fontTop, m_penPaint);
			mY += LINE_MARGIN;
		}
	}
	
	/**
	 * 字符分割算法，按宽度和换行符分行
	 */
	private void splitCharacter() {
		// The prefix grows one character at a time until its width reaches LINE_WIDTH minus
		// SIZE_45 or it contains a newline. The prefix is then emitted and the scan restarts on
		// the remainder (i reset to 0, then incremented to 1). Lines are appended to markList
		// without clearing it.
		for (int i = 1; i < m_content.length(); i++) {
			String str = m_content.substring(0, i);
			if (getCharacterWidth(str, markEdt.getTextSize()) >= LINE_WIDTH
					- mContext.getResources().getDimensionPixelOffset(R.dimen.SIZE_45) || str.contains("\n")) {
				if (!isTextExist(str))
					markList.add(str);
				m_content = m_content.substring(i);
				// 递增后从1重新开始
				i = 0;
			}
		}
		// The remaining tail shorter than the limit becomes the last line.
		if (!m_content.equals("")) {
			if (!isTextExist(m_content)) {
				markList.add(m_content);
			}
		}
	}

	/***
	 * 判断markList中是否存在该str，存在返回true，否则false
	 * **/
	private boolean isTextExist(String str) {
		boolean isExist = false;
		
		// The duplicate check runs only on API 15 and below; elsewhere this returns false, so
		// repeated lines are added.
		if (Build.VERSION.SDK_INT <= 15) {
			for (String text : markList) {
				if (text.equals(str)) {
					isExist = true;
					break;
				}
			}
		}
		
		return isExist;
	}

	private float getCharacterWidth(String text, float size) {
		if (null == text || "".equals(text))
			return 0;
		float width = 0;
		// The width is measured with a new Paint that carries only the text size, not m_penPaint's
		// other settings.
		Paint paint = new Paint();
		paint.setTextSize(size);
		width = paint.measureText(text); // 得到总体长度
		return width;
	}

	/**
	 * 显示虚拟键盘
	 */
	private void showKeyBoard() {
		InputMethodManager imm = (InputMethodManager) markEdt.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(markEdt, 0);
	}

	/**
	 * 隐藏虚拟键盘
	 */
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) markEdt.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(markEdt.getWindowToken(), 0);
	}

	public static void setLINE_WIDTH(int lINE_WIDTH) {
		LINE_WIDTH = lINE_WIDTH;
	}

	/**
	 * drawText calls this before painting the text.
	 */
	public interface OnPushCurToolListener {
		void pushCurTool();
	}

}
