/*
 * A drawing view that paints, from back to front, a background colour, an optional background
 * bitmap, movable image widgets, a stroke bitmap and a live preview of the stroke in progress.
 * Touches either drive the current stroke tool, which is rebuilt at each touch-down from the
 * stored size and colour settings, or, in STROKE_TUYA mode, go to the widgets. Finished strokes
 * are drawn into the stroke bitmap through m_canvas and pushed onto the inner undo stack. Undo and
 * redo rebuild that bitmap from the base copy or a blank one and replay the remaining strokes.
 * Per-tab widgets, strokes and background are kept in a map and swapped by reloadPadView.
 */
package com.belterix.cloudclassroom.sketchpadview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.PadViewRecord;
import com.belterix.cloudclassroom.dialog.CommonSubmitDialog;
import com.belterix.cloudclassroom.utils.BitmapUtil;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.Contants;
import com.belterix.cloudclassroom.utils.Encry;
import com.belterix.cloudclassroom.utils.FileUtils;
import com.belterix.cloudclassroom.utils.UIhelper;
import com.belterix.cloudclassroom.utils.bitmap.BitmapUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SketchPadView extends View implements IUndoCommand{

	private boolean m_isEnableDraw = true;
	private boolean m_isDirty = false;

	/**
	 * True between ACTION_UP and the next down or move; while set, onDraw stops drawing the
	 * preview of the current tool, because its stroke is already in the stroke bitmap.
	 */
	private boolean m_isTouchUp = false;
	
	/**
	 * Set by setForeBitmap so that the next onSizeChanged keeps the supplied bitmap instead of
	 * allocating a blank one; onSizeChanged resets it.
	 */
	private boolean m_isSetForeBmp = false;
	private Paint mPaint;

	public static final int STROKE_NONE = 0;
	public static final int STROKE_PEN = 1;
	public static final int STROKE_ERASER = 2;
	public static final int STROKE_TUYA = 3;  //涂鸦
	public static final int STROKE_MARK = 4; // 批注
	public static final int STROKE_METRIC = 5; // 刻度尺


	private int m_bkColor = Color.WHITE;  //背景颜色
	private int m_strokeAlpha = 255; // 线条透明度 
	private int m_strokeType = STROKE_PEN;
	private int m_strokeColor = Color.WHITE; 
	private int m_penSize = 7;
	private int m_eraserSize = 10;
	private int m_textSize = 20;
	private int m_fontColor = Color.WHITE; 
	private int m_metricColor = Color.WHITE;
	
	private int m_canvasWidth = 100;
	private int m_canvasHeight = 100;
	/**
	 * Guards clearAllStrokes so that a second clear does nothing until something is drawn again or
	 * a new foreground bitmap is set.
	 */
	private boolean m_canClear = true;
	private boolean m_isPushBitmap = false;
	
	
	private Paint m_bitmapPaint = null;
	private Bitmap m_foreBitmap = null; 	
	private SketchPadUndoStack m_undoStack = null;
	/**
	 * Base copy of the bitmap given to setForeBitmap; undo, redo and reload copy it back into
	 * m_foreBitmap before replaying strokes, so the supplied image survives undo.
	 */
	private Bitmap m_tempForeBitmap = null;
	private Bitmap m_bkBitmap = null;
	/**
	 * Its target is always m_foreBitmap once one exists, so tools that draw into it change the
	 * stroke layer directly.
	 */
	private Canvas m_canvas = null;  // 画布
	private ISketchPadTool m_curTool = null; // 当前涂鸦样式 
	private EditText m_mark; //输入框
	
	private ISketchPadCallback m_callback = null;

	public interface OnTouchViewListener{
		void onTouch();
	}
	private OnTouchViewListener mTouchListener;
	
	
	@Override
	public boolean isDirty() {
		return m_isDirty;
	}

	public void setDrawStrokeEnable(boolean isEnable) {
		m_isEnableDraw = isEnable;
	}

	public void setBkColor(int color) {
		if (m_bkColor != color) {
			m_bkColor = color;
			invalidate();
		}
	}

	/**
	 * Recycles the old stroke bitmap and keeps two copies of the new one: one as the base for
	 * later rebuilds and one as the drawable layer. Passing null or the current bitmap does
	 * nothing.
	 */
	@SuppressWarnings("deprecation")
	public void setForeBitmap(Bitmap foreBitmap) {
		
		if (foreBitmap != m_foreBitmap && null != foreBitmap) {
			if (m_foreBitmap != null) {
				synchronized (m_foreBitmap) {
					m_foreBitmap.recycle();
				}
			}
			m_isSetForeBmp = true;
			m_tempForeBitmap = BitmapUtil.duplicateBitmap(foreBitmap);
			m_foreBitmap = BitmapUtil.duplicateBitmap(foreBitmap);
			if (m_foreBitmap != null && m_canvas != null) {
				m_canvas.setBitmap(m_foreBitmap);
			}
			m_canClear = true;
			invalidate();
		}
	}

	public Bitmap getForeBitmap() {
		return m_foreBitmap;
	}

	public void setBkBitmap(Bitmap bmp) {
		if (m_bkBitmap != bmp) {
			m_bkBitmap = bmp;
			invalidate();
		}
	}

	public Bitmap getBkBitmap() {
		return m_bkBitmap;
	}
	
	private SketchPadWidget mAdvanceWidget;
	private SketchPadWidget mClickedWidget;
	/**
	 * Builds a fresh tool from the current settings, so size or colour changes take effect at the
	 * next touch-down. STROKE_TUYA has no case and leaves the current tool unchanged. Any pending
	 * widget from getWidgetFromBitmap is dropped.
	 */
	public void setStrokeType(int type) {
		mAdvanceWidget = null;
		switch (type) {
		
		case STROKE_PEN:
			m_curTool = new SketchPadPen(m_penSize, m_strokeColor,getStrokeAlpha());
			break;
			
		case STROKE_MARK:
			// The annotation tool gets a callback that pushes whatever m_curTool holds when it
			// fires onto the undo stack, because text is committed later than the touch-up.
			m_curTool = new SketchPadMark(m_textSize,m_fontColor,getWidth(),m_mark,new SketchPadMark.OnPushCurToolListener() {
				@Override
				public void pushCurTool() {
					m_undoStack.push(m_curTool);
				}
			},context);
			break;
		case STROKE_ERASER:
			m_curTool = new SketchPadEraser(m_eraserSize);
			break;
		case STROKE_METRIC:
			m_curTool = new SketchPadMetric(m_penSize, m_metricColor,getStrokeAlpha());
			break;
		}
		m_strokeType = type;
		
	}

	/**
	 * Only pen and eraser sizes are stored; any other type is ignored.
	 */
	public void setStrokeSize(int size, int type) {
		switch (type) {
		case STROKE_PEN:
			m_penSize = size;
			break;
		case STROKE_ERASER:
			m_eraserSize = size;
			break;
		}
	}

	public void setStrokeColor(int color)
	{
		m_strokeColor = color;
	}
	
	public int getStrokeSize() {
		return m_penSize;
	}

	public int getStrokeColor()
	{
		return m_strokeColor;
		
	}
	
	/**
	 * The undo, redo and removed lists are emptied and the base copy is released, so after a clear
	 * the strokes are rebuilt on a blank bitmap rather than on the image from setForeBitmap.
	 */
	public void clearAllStrokes() {
		if (m_canClear) {
			m_undoStack.clearAll();
			if (m_tempForeBitmap != null) {
				synchronized (m_tempForeBitmap) {
					m_tempForeBitmap.recycle();
					m_tempForeBitmap = null;
				}
			}
			createStrokeBitmap(m_canvasWidth, m_canvasHeight);
			invalidate();
			m_isDirty = true;
			m_canClear = false;
		}
	}

	/**
	 * Renders the whole view (background, widgets, strokes and preview) into a new ARGB_8888
	 * bitmap the size of the view.
	 */
	synchronized public Bitmap getCanvasSnapshot() {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		draw(canvas);
		return bitmap;
	}

	public void setCallback(ISketchPadCallback callback) {
		m_callback = callback;
	}

	public ISketchPadCallback getCallback() {
		return m_callback;
	}

	@Override
	public void onDeleteFromRedoStack() {

	}

	@Override
	public void onDeleteFromUndoStack() {
	}

	@Override
	public void redo() {
		if (m_undoStack != null) {
			m_undoStack.redo();
		}
	}

	@Override
	public void undo() {

		if (m_undoStack != null) {
			m_undoStack.undo();
		}
	}

	@Override
	public boolean canUndo() {
		return (m_undoStack != null) ? m_undoStack.canUndo() : false;
	}

	@Override
	public boolean canRedo() {
		return (m_undoStack != null) ? m_undoStack.canRedo() : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if (isEnabled()) {
			result = true;
			if(mTouchListener != null){
				mTouchListener.onTouch();
			}
			
			if (m_callback != null) {
				int action = event.getAction();
				// Callbacks run before any drawing, and they run even when drawing is disabled.
				if (MotionEvent.ACTION_DOWN == action) {
					m_callback.onTouchDown(this, event);
				} else if (MotionEvent.ACTION_UP == event.getAction()) {
					m_callback.onTouchUp(this, event);
				}
			}

			if (m_isEnableDraw) { // 画笔是否可用
				if (STROKE_TUYA == m_strokeType) {
					widgetsOnTouchEvent(event);
					return true;
				}
				// Each branch below expects m_curTool to be non-null; it is set in initialize.
				m_isTouchUp = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Rebuilding the tool at every touch-down makes each stroke a separate object,
					// so each one becomes its own undo entry.
					setStrokeType(m_strokeType); // 设置当前画笔
					m_curTool.touchDown(event.getX(), event.getY());
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					m_isTouchUp = true;
					if (m_curTool.hasDraw()) {
						// The tool is pushed before touchUp, and only if it drew something, so a
						// tap without drawing adds no undo step.
						m_undoStack.push(m_curTool);
					}
					m_curTool.touchUp(event.getX(), event.getY());
					// Annotation text is not drawn here; it is drawn into the stroke bitmap when
					// the text field loses focus.
					if(m_strokeType != STROKE_MARK){
						m_curTool.draw(m_canvas);
					}
					invalidate();
					m_isDirty  = true;
					m_canClear = true;
					break;
				case MotionEvent.ACTION_MOVE:
					m_curTool.touchMove(event.getX(), event.getY());
					// Eraser marks are written into the stroke bitmap on every move, because only
					// that bitmap can be erased. Other tools are shown through the onDraw preview
					// until touch-up.
					if (STROKE_ERASER == m_strokeType) {
						m_curTool.draw(m_canvas);
					}
					invalidate();
					m_isDirty  = true;
					m_canClear = true;
					break;
				}
			}
		}
		return result;
	}
	
	
	public void getWidgetFromAssets(Context context,String file_name,boolean isStretch){
		SketchPadWidget widget = new SketchPadWidget(context,file_name,0,100,isStretch);
		addInWidgets(widget);
	}
	
	public void getWidgetFromSdcard(String path){
	    SketchPadWidget widget = new SketchPadWidget(path,0,100);
		addInWidgets(widget);
	}
	
	/**
	 * The widget is only held as pending; the next STROKE_TUYA touch appends it to the list, and a
	 * setStrokeType call before then discards it.
	 */
	public void getWidgetFromBitmap(Bitmap bitmap){
		SketchPadWidget widget = new SketchPadWidget(bitmap,0,100);
		widget.setOnActionMoveListener(mListener);
		widget.is_advance = true;
		mAdvanceWidget = widget;
	}
	/**
	 * The is_advance flag is not read; the widget is added straight away.
	 */
	public void getWidgetFromBitmap(Bitmap bitmap,boolean is_advance){
		SketchPadWidget widget = new SketchPadWidget(bitmap,0,100);
		widget.setOnActionMoveListener(mListener);
		addInWidgets(widget);
	}
	public void getBackWidgetFromBitmap(Bitmap bitmap){
		// Placed at the origin and made immovable, so it acts as a fixed backdrop above the
		// background bitmap.
		SketchPadWidget widget = new SketchPadWidget(bitmap,0,0);
		widget.setCanMove(false);
		widget.setOnActionMoveListener(mListener);
		addInWidgets(widget);
	}
    public void clearWidgets(){
    	widgets.clear();
    }
	private CopyOnWriteArrayList<SketchPadWidget> widgets = new CopyOnWriteArrayList<SketchPadWidget>();
	private void addInWidgets(SketchPadWidget widget){
		widget.setOnActionMoveListener(mListener);
		widgets.add(widget);
	}
	
	/**
	 * Every widget gets the event, starting from the last in the list, which is the one drawn on
	 * top.
	 */
	private void widgetsOnTouchEvent(MotionEvent event){
		if(mAdvanceWidget != null){
			widgets.add(mAdvanceWidget);
			mAdvanceWidget = null;
		}
		for (int i = 0; i < widgets.size(); i++) {
			SketchPadWidget widget = widgets.get(widgets.size() -1 - i);
			widget.onTouchEvent(event);
		}
	}
	/**
	 * List order is paint order, so later widgets cover earlier ones.
	 */
	private void drawWidgets(Canvas canvas){
		if(widgets != null){
			for (int i = 0; i < widgets.size(); i++) {
				canvas.drawBitmap(widgets.get(i).getBitmap(), widgets.get(i).getMatrix(), mPaint);
			}
		}
	}
	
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

		// Moves the clicked widget to the end of the list so it is drawn on top and receives
		// touches first.
		@Override
		public void procedure() {
			widgets.remove(mClickedWidget);
			widgets.add(mClickedWidget);
		}
	};
	
	private void showDialog(final SketchPadWidget widget){
		final CommonSubmitDialog dialog = new CommonSubmitDialog(getContext());
		dialog.setCanceledOnTouchOutside(true);
		dialog.setMessage(R.string.oper);
		dialog.setPositiveButton(R.string.copy).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cloneWidget(widget);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(R.string.delete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				widgets.remove(widget);
				invalidate();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void cloneWidget(SketchPadWidget widget){
		SketchPadWidget cloneWidget = widget.clone();
		widgets.add(cloneWidget);
		invalidate();
	}
	

	/**
	 * Holds the strokes as tool objects rather than pixels; undo and redo rebuild the stroke
	 * bitmap by redrawing every remaining tool in order.
	 */
	public class SketchPadUndoStack {

		private SketchPadView m_sketchPad = null;
		private CopyOnWriteArrayList<ISketchPadTool> m_undoStack = new CopyOnWriteArrayList<ISketchPadTool>();
		private CopyOnWriteArrayList<ISketchPadTool> m_redoStack = new CopyOnWriteArrayList<ISketchPadTool>();
		private CopyOnWriteArrayList<ISketchPadTool> m_removedStack = new CopyOnWriteArrayList<ISketchPadTool>();

		public SketchPadUndoStack(SketchPadView sketchPad, int stackSize) {
			m_sketchPad = sketchPad;
		}

		/**
		 * The list has no size limit: the stackSize argument is not stored.
		 */
		public void push(ISketchPadTool sketchPadTool) {
			if (sketchPadTool != null) {
				m_undoStack.add(sketchPadTool);
			}
		}

		public void clearAll() {
			m_redoStack.clear();
			m_undoStack.clear();
			m_removedStack.clear();
		}

		/**
		 * For example, with strokes A, B and C, undo moves C to the redo list, resets the bitmap,
		 * then redraws A and B.
		 */
		public void undo() {
			if (canUndo() && m_sketchPad != null) {
				synchronized (m_sketchPad) {
					ISketchPadTool removedTool = m_undoStack
							.get(m_undoStack.size() - 1);
					m_redoStack.add(removedTool);
					m_undoStack.remove(m_undoStack.size() - 1);
					// This reads the outer view's base copy: if one was set, the supplied image is
					// restored; otherwise a blank bitmap of the canvas size is made.
					if (m_tempForeBitmap != null) {
						m_sketchPad.setTempForeBitmap(m_sketchPad.m_tempForeBitmap);
					} else {
						m_sketchPad.createStrokeBitmap(m_sketchPad.m_canvasWidth,
								m_sketchPad.m_canvasHeight);
					}

					Canvas canvas = m_sketchPad.m_canvas;
					Iterator<ISketchPadTool> iter = m_removedStack.iterator();
					while (iter.hasNext()) {
						iter.next().draw(canvas);
					}
					iter = m_undoStack.iterator();
					while (iter.hasNext()) {
						iter.next().draw(canvas);
					}
					
					m_sketchPad.invalidate();
				}
			}
		}

		/**
		 * The inverse of undo: the last redo entry goes back on top of the undo list and the whole
		 * bitmap is rebuilt the same way. Unlike undo, it does not synchronize on the view.
		 */
		public void redo() {
			if (canRedo() && m_sketchPad != null) {
				ISketchPadTool removedTool = m_redoStack.get(m_redoStack.size() - 1);
				m_undoStack.add(removedTool);
				m_redoStack.remove(m_redoStack.size() - 1);
				if (m_tempForeBitmap != null) {
					m_sketchPad.setTempForeBitmap(m_sketchPad.m_tempForeBitmap);
				} else {
					m_sketchPad.createStrokeBitmap(m_sketchPad.m_canvasWidth,
							m_sketchPad.m_canvasHeight);
				}

				Canvas canvas = m_sketchPad.m_canvas;
				Iterator<ISketchPadTool> iter = m_removedStack.iterator();
				while (iter.hasNext()) {
					iter.next().draw(canvas);
				}
				iter = m_undoStack.iterator();
				while (iter.hasNext()) {
					iter.next().draw(canvas);
				}
				m_sketchPad.invalidate();
			}
		}

		public boolean canUndo() {
			return (m_undoStack.size() > 0) ? true : false;
		}

		public boolean canRedo() {
			return (m_redoStack.size() > 0) ? true : false;
		}
	}

	public SketchPadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initialize();
	}

	public SketchPadView(Context context) {
		this(context, null);
	}

	public SketchPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialize();
	}

	public static final int UNDO_SIZE = 20;

	private Context context;

	
	
	/**
	 * Layers are painted back to front, so strokes appear over widgets and the background.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(m_bkColor);
		if (m_bkBitmap != null) {
			//背景宽度调整
			if (m_bkBitmap.getWidth() < 1052) {
				// The ratios scale the bitmap to the view's right and bottom edges; for example,
				// an 800x600 bitmap in a view ending at 1600x1200 gets factors 2 and 2 and becomes
				// 1600x1200. The field is replaced, so later draws skip this step once the width
				// reaches 1052.
				float wf = getRight() * 1.0f / m_bkBitmap.getWidth();
				float hf = getBottom() * 1.0f / m_bkBitmap.getHeight();
				m_bkBitmap = BitmapUtils.zoom(m_bkBitmap, wf, hf);
			}
			canvas.drawBitmap(m_bkBitmap, 0, 0, m_bitmapPaint);
		}
		
		drawWidgets(canvas);
		
		if (m_foreBitmap != null) {
			canvas.drawBitmap(m_foreBitmap, 0, 0, m_bitmapPaint);
		}
		
		// The in-progress stroke is painted over the stroke bitmap until touch-up. Eraser and
		// annotation tools are left out because they write into the bitmap or text field
		// themselves.
		if (m_curTool != null && STROKE_ERASER != m_strokeType && STROKE_MARK != m_strokeType && !m_isTouchUp) { //橡皮擦/添加文本
			m_curTool.draw(canvas); 
		}

	}

	/**
	 * A blank stroke bitmap is made only when no foreground bitmap was just set, so a
	 * setForeBitmap before layout is not overwritten.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!m_isSetForeBmp) {
			setCanvasSize(w, h);
		} 
		m_canvasWidth = w;
		m_canvasHeight = h;
		m_isSetForeBmp = false;
	}

	protected void setCanvasSize(int width, int height) {
		// Nothing is allocated for a zero-sized view or when the size is unchanged; for example, a
		// first layout of 1280x720 differs from the initial 100x100, so a bitmap is made.
		if (width > 0 && height > 0 && (m_canvasWidth != width || m_canvasHeight != height)) {
			m_canvasWidth = width;
			m_canvasHeight = height;
			createStrokeBitmap(m_canvasWidth, m_canvasHeight);
		}
	}

	@SuppressWarnings("unused")
	protected void setTempForeBitmap(Bitmap tempForeBitmap) {
		if (tempForeBitmap != null) {
			if (m_foreBitmap != null) {
				synchronized (m_foreBitmap) {
					m_foreBitmap.recycle();
				}
			}
			m_foreBitmap = BitmapUtil.duplicateBitmap(tempForeBitmap);
			if (m_foreBitmap != null && m_canvas != null) {
				m_canvas.setBitmap(m_foreBitmap);
				invalidate();
			}
		}
	}

	protected void initialize() {
		m_canvas = new Canvas();
		m_bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint = new Paint();
		m_undoStack = new SketchPadUndoStack(this, UNDO_SIZE);
		setStrokeType(STROKE_PEN);
	}

	/**
	 * Replaces the stroke bitmap without recycling the old one and retargets m_canvas at the new
	 * one.
	 */
	protected void createStrokeBitmap(int w, int h) {
		m_canvasWidth = w;
		m_canvasHeight = h;
		Bitmap bitmap = Bitmap.createBitmap(m_canvasWidth, m_canvasHeight, Bitmap.Config.ARGB_8888);
		if (null != bitmap) {
			m_foreBitmap = bitmap;
			m_canvas.setBitmap(m_foreBitmap);
		}
	}

	public void setM_mark(EditText m_mark) {
		this.m_mark = m_mark;

		// When the field loses focus, the annotation tool draws its text into the stroke bitmap,
		// which commits the annotation.
		this.m_mark.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// 失去焦点
				if (hasFocus == false) {
					if (m_curTool instanceof SketchPadMark) {
						SketchPadMark mark = (SketchPadMark) m_curTool;
						mark.drawText(m_canvas);
					}
				} 
			}
		});
		
		/**
		 * 拖动批注框
		 */
		this.m_mark.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_MOVE) {

					hideSoftKeyboard(); // 隐藏键盘

					// The field may move inside the view's width and above a bound taken from the
					// screen height, leaving 40 pixels at the right edge.
					int width = getWidth();
					int height = 0;
					if (android.os.Build.VERSION.SDK_INT > 15) {
						 height = Contants.screenHeight - 62;
					}else{
						 height = Contants.screenHeight - 42;
					}

					// The touch point in the parent's coordinates is the field's position plus the
					// touch offset within it.
					float x = v.getX() + event.getX();
					float y = v.getY() + event.getY();

					if (y > height || x < 0 || x > width - 40) {
						return false;
					}

					int LINE_WIDTH = SketchPadMark.DEFAULT_WIDTH;

					// Narrows the field near the right edge; for example, with width 1000 and x
					// 900, the width becomes at most 100. The same width is passed to the
					// annotation tool for line wrapping.
					LINE_WIDTH = Math.min((int) (width - x), LINE_WIDTH);

					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();

					params.width = LINE_WIDTH;
					params.leftMargin = (int) x;
					params.topMargin = (int) y;
					v.setLayoutParams(params);

					SketchPadMark.setLINE_WIDTH(LINE_WIDTH);
				}

				return false; // 使用默认的OnTouchEvent
			}
		});

		/**
		 * 限制批注行数
		 */
		this.m_mark.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				int Line_No = m_mark.getLineCount();
				// The line count is checked after the edit is applied. Setting the text again
				// calls this watcher once more, which trims further while the limit is still
				// reached.
				if (Line_No >= 10) { // 批注框达到10行时删除刚输入的字符
					
					String str = s.toString();
					int cursorStart = m_mark.getSelectionStart();
					int cursorEnd = m_mark.getSelectionEnd();
					// With no selection and a cursor strictly inside the text, the character
					// before the cursor is removed (for example, "abc" with the cursor at 2
					// becomes "ac"); otherwise the last character is dropped.
					if (cursorStart == cursorEnd && cursorStart < str.length() && cursorStart >= 1) {
						str = str.substring(0, cursorStart - 1) + str.substring(cursorStart);
					} else {
						str = str.substring(0, s.length() - 1);
					}
					m_mark.setText(str);
					m_mark.setSelection(m_mark.getText().length());
					CToast.showToast(getContext(), R.string.exceed_line);
				}
			}
		});
	}

	/**
	 * The record keeps the live widget and undo lists themselves, and fresh ones are then
	 * assigned, so the saved tab is not changed by later drawing. The redo list is not saved, and
	 * pixels are not kept: strokes are replayed on reload.
	 */
	public synchronized void savePadView() {
		PadViewRecord viewRecord = new PadViewRecord();
		viewRecord.setWidgets(widgets);
		viewRecord.setM_undoStack(m_undoStack.m_undoStack);
		viewRecord.setBkBitmap(m_bkBitmap);
		viewRecord.setBkColor(m_bkColor);
		padviews.put(current_tabId, viewRecord);
		widgets = new CopyOnWriteArrayList<SketchPadWidget>();
		m_undoStack = new SketchPadUndoStack(this, UNDO_SIZE);
		if (m_tempForeBitmap != null) {
			synchronized (m_tempForeBitmap) {
				m_tempForeBitmap.recycle();
				m_tempForeBitmap = null;
			}
		}
		createStrokeBitmap(m_canvasWidth, m_canvasHeight);
		invalidate();
	}

	/**
	 * The current tab is saved first, so switching always preserves the tab being left. An unknown
	 * tab id starts with the blackboard colour, no background bitmap, no widgets and no strokes.
	 */
	public synchronized void reloadPadView(String tabId) {
		savePadView();
		if (padviews.containsKey(tabId)) {
			PadViewRecord viewRecord = padviews.get(tabId);
			widgets = viewRecord.getWidgets();
			m_undoStack.m_undoStack = viewRecord.getM_undoStack();
			m_bkBitmap = viewRecord.getBkBitmap();
			m_bkColor = viewRecord.getBkColor();
		} else {
			m_bkBitmap = null;
			m_bkColor = getResources().getColor(R.color.blackboard_color);
			widgets.clear();
			m_undoStack.clearAll();
		}
		current_tabId = tabId;
		// savePadView has just released the base copy, so a blank stroke bitmap is created here
		// and the restored strokes are replayed onto it.
		if (null != m_tempForeBitmap) {
			setTempForeBitmap(m_tempForeBitmap);
		} else {
			createStrokeBitmap(m_canvasWidth, m_canvasHeight);
		}
		Iterator<ISketchPadTool> iter2 = m_undoStack.m_undoStack.iterator();
		while (iter2.hasNext()) {
			iter2.next().draw(m_canvas);
		}
		m_canClear = true;
		invalidate();
	}

	private String current_tabId = "tab1";

	/**
	 * Keyed by tab id; an entry is written each time that tab is left through savePadView or
	 * reloadPadView.
	 */
	private Map<String, PadViewRecord> padviews = new HashMap<String, PadViewRecord>();

	public void setM_eraserSize(int m_eraserSize) {
		this.m_eraserSize = m_eraserSize;
	}

	public void setM_isPushBitmap(boolean m_isPushBitmap) {
		this.m_isPushBitmap = m_isPushBitmap;
	}
	
	 private Fragment fragment;
	 public  void setParentFragment(Fragment fragment){
		 this.fragment = fragment;
	 }
	 
	 /**
	  * setParentFragment must be called before the annotation field is dragged, because the
	  * fragment's activity supplies the window token and the input service.
	  */
	 private void hideSoftKeyboard() {
			
			View view = fragment.getActivity().getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputManager = (InputMethodManager) fragment.getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	 
	 public void setTouchViewListener(OnTouchViewListener listener){
		 mTouchListener = listener;
	 }

	public void setM_textSize(int m_textSize) {
		this.m_textSize = m_textSize;
	}

	public void setM_fontColor(int m_fontColor) {
		this.m_fontColor = m_fontColor;
	}

	public void setM_metricColor(int m_metricColor) {
		this.m_metricColor = m_metricColor;
	}
	
	/**
	 * The file name comes from the current time to the second, in the app's canvassnap folder on
	 * external storage. The media scan makes the image visible to gallery apps.
	 */
	public void saveSketchpadShot(){
		Bitmap bitmap = getCanvasSnapshot();
		File dir = new File(FileUtils._getSDCardRoot()+"cloudclassroom/canvassnap/");
		if(!dir.exists()) dir.mkdirs();
		String path = dir.getAbsolutePath()+File.separator+ Encry.getCurrentTimeStamp("yyyy_MM_dd_HH_mm_ss")+".jpg";
		BitmapUtils.saveBitmapToSdcard(bitmap, path);
	    UIhelper.scanPhoto(context, path);
    	setDrawingCacheEnabled(false);
	}
	
	
	/**
	 * Stores a caller-supplied bitmap the same way as saveSketchpadShot, without taking a snapshot
	 * of the view.
	 */
	public  void saveSketchView(Bitmap bm){
		
		File dir = new File(FileUtils._getSDCardRoot()+"cloudclassroom/canvassnap/");
		if(!dir.exists()) dir.mkdirs();
		String path = dir.getAbsolutePath()+File.separator+ Encry.getCurrentTimeStamp("yyyy_MM_dd_HH_mm_ss")+".jpg";
	    BitmapUtils.saveBitmapToSdcard(bm, path);
	    UIhelper.scanPhoto(context, path);
	}

	public int getStrokeAlpha() {
		return m_strokeAlpha;
	}

	/**
	 * Read by the pen and metric tools when they are rebuilt at the next touch-down.
	 */
	public void setStrokeAlpha(int m_strokeAlpha) {
		this.m_strokeAlpha = m_strokeAlpha;
	}

}
