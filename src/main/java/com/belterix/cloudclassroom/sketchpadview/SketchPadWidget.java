/*
 * Lets the user drag, pinch-zoom and rotate one image on a sketch pad. A Matrix places the bitmap
 * on screen, and a separate axis-aligned Rect follows each translate and scale so its centre can
 * serve as the pivot. Touches go through onTouchEvent: the first finger inside the mapped image
 * selects the widget through the listener and starts a drag, a second finger switches to zoom plus
 * rotate, and a long press is reported through the GestureDetector. A listener must be set before
 * touches reach the widget, because onTouchEvent calls it without a null check in the selection
 * paths.
 */
package com.belterix.cloudclassroom.sketchpadview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.belterix.cloudclassroom.utils.BitmapUtil;
import com.belterix.cloudclassroom.utils.bitmap.BitmapUtils;
import com.belterix.cloudclassroom.utils.bitmap.Closer;

import java.io.IOException;
import java.io.InputStream;

/**
 * 画版widget类
 *
 */
public class SketchPadWidget implements GestureDetector.OnGestureListener {
	
	/**
	 * widget所在区域
	 */
	
	private Rect rect;
	
	/**
	 * Built in init with this widget as its callback; only long presses lead to any action.
	 */
	private GestureDetector mDetector;
	
	/**
	 * Set only by the asset constructors, which need it to open the asset before init runs.
	 */
	private Context mContext;

	/**
	 * 矩阵
	 */
	private Matrix matrix;
	
	/**
	 * 画笔
	 */
	private Paint mPaint;
	
	/**
	 * 是否点击到此widget
	 */
	private boolean isClicked;
	
	/**
	 * 是否可以移动
	 */
	private boolean isCanMove = true;
	
	/**
	 * The image, with its width capped at 1175; its unscaled size gives the corner box that the
	 * matrix maps for hit testing.
	 */
	private Bitmap bitmap;
	
	private static final int MODE_DRAG = 0;
	private static final int MODE_ZOOM = 1;
	/**
	 * 手势状态（0代表拖动，1代表缩放旋转）
	 */
	private int mode;
	
	/**
	 * 是否用于可以拉伸变形
	 */
	private boolean isStretch = true;
	
	/**
	 * Distance between the two pointers at the last applied zoom step, or -1 when fewer than two
	 * pointers were down.
	 */
	private float oldDistance;
	
	/**
	 * 上一次两触摸点连线的弧度
	 */
	private float oldDegree;
	/**
	 * 是否处于自由放大状态
	 */
	public boolean is_advance = false;
	
	/**
	 * 上一次旋转的时间
	 */
	private long oldRotateTime;
	
	/**
	 * Last pointer position used for move deltas; it is replaced on each touch down and on each
	 * applied step.
	 */
	private float startX;
	/**
	 * 开始点的纵坐标
	 */
	private float startY;
	
	/**
	 * 上一次拖动或缩放的时间
	 */
	private long oldTime;
	
	/**
	 * Minimum milliseconds between applied steps. Moves that arrive sooner are dropped, and since
	 * the start point is not advanced, their motion is folded into the next applied step.
	 */
	private long duration = 25;
	
	/**
	 * 将Bitmap类型作为参数传进来
	 * @param bitmap bitmap对象
	 * @param startX 起始横坐标
	 * @param startY 起始纵坐标
	 */
	public SketchPadWidget(Bitmap bitmap, float startX, float startY) {
		this.bitmap = bitmap;
		// getScaleBitmap calls getWidth, so a null bitmap throws NullPointerException here.
		this.bitmap = getScaleBitmap(bitmap);
		init(startX, startY);
	}
	
	/**
	 * 将Bitmap 类型作为参数传进来，并决定该widget可不可以拉伸
	 * @param bitmap bitmap对象
	 * @param startX 起始横坐标
	 * @param startY 起始纵坐标
	 * @param isStretch 是否可以拉伸的flag
	 */
	public SketchPadWidget(Bitmap bitmap, float startX, float startY, boolean isStretch) {
		// init does not read isStretch, so setting it after delegation still affects every later
		// gesture.
		this(bitmap, startX, startY);
		this.isStretch = isStretch;
	}
	
	/**
	 * 将assets文件夹下的文件路径作为参数传进来
	 * @param context
	 * @param file_name assets下文件名称
	 * @param startX
	 * @param startY
	 */
	public SketchPadWidget(Context context, String file_name, float startX, float startY) {
		mContext = context;
		// Null on IOException, in which case getScaleBitmap's getWidth call throws.
		bitmap = getBitmapFromAssets(file_name);
		bitmap = getScaleBitmap(bitmap);
		init(startX, startY);
	}
	
	/**
	 * 将assets文件夹下的文件路径作为参数传进来，并决定该widget可不可以拉伸
	 * @param context 上下文
	 * @param file_name assets下文件名称
	 * @param startX 起始横坐标
	 * @param startY 起始纵坐标
	 * @param isStretch 是否可以拉伸的flag
	 */
	public SketchPadWidget(Context context, String file_name, float startX, float startY, boolean isStretch) {
		this(context, file_name, startX, startY);
		this.isStretch = isStretch;
	}
	
	/**
	 * 将sd卡上的文件路径作为参数传进来
	 * @param pathName sd卡上文件的路径
	 * @param startX 起始横坐标
	 * @param startY 起始纵坐标
	 */
	public SketchPadWidget(String pathName, float startX, float startY) {
		bitmap = getBitmapFromSdcard(pathName);
		bitmap = getScaleBitmap(bitmap);
		init(startX, startY);
	}
	
	/**
	 * 根据图片宽度来缩放图片大小
	 * @param bitmap
	 * @return Bitmap
	 */
	private Bitmap getScaleBitmap(Bitmap bitmap) {
		float scaleSize = 1.0f;
		if(bitmap.getWidth() > 1175) {// 限定插入图片的最大宽度
			// Example: a 2350 px wide image gets 1175 / 2350 = 0.5 and is halved, while one
			// exactly 1175 wide is left as it is.
			scaleSize = (1175 / (bitmap.getWidth() * 1.0f));
			bitmap = BitmapUtil.zoom(bitmap, scaleSize);
		}
		return bitmap;
	}
	
	private void init(float startX, float startY) {
		this.startX = startX;
		this.startY = startY;
		
		rect = new Rect();
		matrix = new Matrix();
		mPaint = new Paint();
		
		
		// Matrix and rect both start with the bitmap's top-left corner at the start point, and
		// each later step updates them together.
		matrix.postTranslate(startX, startY);
		setRect(startX, startY);
		
		mDetector = new GestureDetector(this);
		mDetector.setIsLongpressEnabled(true);
	}
	
	private Bitmap getBitmapFromAssets(String file_name) {
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			is = mContext.getAssets().open(file_name);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs even when the open or the decode fails, so the stream is released on every
			// path.
			Closer.close(is);
		}
		return bitmap;
	}
	
	private Bitmap getBitmapFromSdcard(String pathName) {
		return BitmapUtils.loadBitmapFromSdCard(pathName, mContext);
	}
	
	@Override
	public SketchPadWidget clone() {
		// The bitmap is already at most 1175 wide, so the constructor does not scale it again, and
		// the 0,0 placement is replaced just below.
		SketchPadWidget cloneWidget = new SketchPadWidget(this.getBitmap(), 0, 0, isStretch);
		Matrix matrix = new Matrix();
		// Copies the matrix values, so later gestures on either widget do not move the other; the
		// copy lands 50 px to the right with its rect shifted to match.
		matrix.set(this.getMatrix());
		matrix.postTranslate(50, 0);
		cloneWidget.setMatrix(matrix);
		cloneWidget.invalidateRect(rect.left + 50, rect.top + 0, rect.right + 50, rect.bottom + 0);
		cloneWidget.setOnActionMoveListener(listener);
		
		return cloneWidget;
	}
	
	public void setCanMove(boolean isCanMove) {
		this.isCanMove = isCanMove;
	}
	
	/**
	 * Returns false when moving is disabled, or in normal mode when the event does not concern a
	 * selected widget; otherwise it returns true.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;
		if(!isCanMove) {
			return consumed;
		}
		if(!is_advance) {//非自由放大
			switch(event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				boolean eventIsInArea = rect.isClicked(event);
				// Selection needs a hit on the mapped image and no other selected widget, so only
				// one widget is selected at a time.
				if(eventIsInArea && !listener.isHaveWidgetClicked()) {
					this.isClicked = true;
					listener.setClickedWidget(this);
					listener.procedure();
					listener.refreshView();
				}
				
				if(this.isClicked) {//在此部件内按下才有效
					setStartAxis(event.getX(), event.getY());
					mode = MODE_DRAG;
					break;
				}
				return consumed;
			// A second finger switches to zoom and records the baseline distance and angle that
			// startZoom and startRotate compare against.
			case MotionEvent.ACTION_POINTER_DOWN:
				if(isClicked) {
					mode = MODE_ZOOM;
					setOldDistance(event);
					setOldDegree(event);
					break;
				}
				return consumed;
			// Releases the selection. ACTION_POINTER_UP falls to default, so mode stays ZOOM until
			// the next ACTION_DOWN.
			case MotionEvent.ACTION_UP:
				if(isClicked) {
					this.isClicked = false;
					listener.clearClickedWidget();
					break;
				}
				return consumed;
			case MotionEvent.ACTION_MOVE:
				if(isClicked) {
					if (mode == MODE_DRAG) {
						startDrag(event);
					} else if (mode == MODE_ZOOM) {
						startZoom(event);
						startRotate(event);
					}
					if(listener != null) {
						listener.refreshView();
					}
					break;
				}
				return consumed;
			default:
				break;
			}
			
			//交给GestureDetector处理长按等手势
			mDetector.onTouchEvent(event);
		}else {
			// Unmasked action, so pointer down and up events match none of these cases in advance
			// mode.
			switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(is_advance) {
						listener.setClickedWidget(this);
						// Shifts matrix and rect by the touch coordinates; a widget still at 0,0
						// touched at 200,300 lands with its top-left corner there.
						matrix.postTranslate(event.getX(), event.getY());
						invalidateRect(event.getX(), event.getY());
						setStartAxis(event.getX(), event.getY());
					}
					break;
				case MotionEvent.ACTION_UP:
					// Lifting the finger ends advance mode, so the next touch is handled as a
					// normal gesture.
					is_advance = false;
					listener.clearClickedWidget();
					break;
				case MotionEvent.ACTION_MOVE:
					startAdavance(event);
					break;
			} 
			
			if(listener != null) {
				listener.refreshView();
			}
		}
		
		consumed = true;
		return consumed;
	}
	
	/**
	 * 设置区域
	 */
	public void setRect(float left, float top) {
		// Uses the bitmap's unscaled size, so it fits only an unscaled, unrotated matrix, such as
		// the one made in init.
		rect.left = left;
		rect.top = top;
		rect.right = bitmap.getWidth() + left;
		rect.bottom = bitmap.getHeight() + top;
	}
	
	/**
	 * 重新设置区域
	 */
	public void invalidateRect(float left, float top, float right, float bottom) {
		rect.left = left;
		rect.top = top;
		rect.right = right;
		rect.bottom = bottom;
	}
	
	/**
	 * 重新设置区域，整体左上右下一起加上
	 * @param x
	 * @param y
	 */
	public void invalidateRect(float x, float y) {
		rect.left = rect.left + x;
		rect.top = rect.top + y;
		rect.right = rect.right + x;
		rect.bottom = rect.bottom + y;
	}
	
	/**
	 * 对区域进行放大
	 * @param scale 放大的比例
	 */
	private void invalidateRect(float scale) {
		// Grows the box about its centre: a width of 100 at scale 1.2 adds 20, so 10 on each side.
		float scaleX = (rect.right - rect.left) * (scale - 1);
		float scaleY = (rect.bottom - rect.top) * (scale - 1);
		rect.left -= scaleX / 2;
		rect.right += scaleX / 2;
		rect.top -= scaleY / 2;
		rect.bottom += scaleY / 2;
	}
	
	/**
	 * 对区域进行放大
	 * @param scaleX 横向放大的比例
	 * @param scaleY 纵向放大的比例
	 */
	private void invalidateRectByScale(float scaleX, float scaleY) {
		float newScaleX = (rect.right - rect.left) * (scaleX - 1);
		float newScaleY = (rect.bottom - rect.top) * (scaleY - 1);
		rect.left -= newScaleX / 2;
		rect.right += newScaleX / 2;
		rect.top -= newScaleY / 2;
		rect.bottom += newScaleY / 2;
	}
	
	/**
	 * Vertical motion alone sets a uniform scale about the rect centre: 20 px down gives 1.2, 20
	 * px up gives 0.8, and 100 px up or more in one step gives zero or a negative scale.
	 */
	private void startAdavance(MotionEvent event){
		long time = System.currentTimeMillis();
		if(time - oldTime > duration) {
			float moveX = event.getX() - startX;
			float moveY = event.getY() - startY;
			float px = (rect.left + rect.right) / 2;
			float py = (rect.top + rect.bottom) / 2;
			matrix.postScale(1 + moveY/100,1 + moveY/100, px, py);
			invalidateRectByScale(1 + moveY/100, 1 + moveY/100);
			startX = event.getX();
			startY = event.getY();
			oldTime = time;
		}
	}
	
	/**
	 * 拖动
	 */
	private void startDrag(MotionEvent event) {
		long time = System.currentTimeMillis();
		if (time - oldTime > duration) {//限制拖动的刷新频率
			float moveX = event.getX() - startX;
			float moveY = event.getY() - startY;
			matrix.postTranslate(moveX, moveY);
			invalidateRect(moveX, moveY);
			startX = event.getX();
			startY = event.getY();
			oldTime = time;
		}
	}
	
	/**
	 * 缩放
	 */
	private void startZoom(MotionEvent event) {
		// Zoom runs only for stretchable widgets; rotation still runs for the others.
		if (isStretch){
			long time = System.currentTimeMillis();
			if (time - oldTime > duration) {
				float newDistance = reckonDistance(event);//计算新的两触摸点的距离
				if(newDistance != -1.0f && oldDistance != - 1.0f) {//确保两个点都有效，否则拒绝缩放操作
					// Example: the pointers move from 200 to 240 px apart, giving 1.2 about the
					// centre, and 240 becomes the new baseline.
					float newScale = newDistance / oldDistance;
					float px = (rect.left + rect.right) / 2;
					float py = (rect.top + rect.bottom) / 2;
					matrix.postScale(newScale, newScale, px, py);
					oldDistance = newDistance;
					invalidateRect(newScale);
					oldTime = time;
				}
			}
		}
	}
	
	/**
	 * Euclidean distance between the first two pointers, or -1 with a single pointer.
	 */
	private float reckonDistance(MotionEvent event) {
		float distance = -1.0f;
		if (event.getPointerCount() > 1) {
			distance = (float)Math.sqrt((event.getX(0) - event.getX(1))
					* (event.getX(0) - event.getX(1))
					+ (event.getY(0) - event.getY(1))
					* (event.getY(0) - event.getY(1)));
		}
		return distance;
	}
	
	/**
	 * 旋转，按时间间隔限制旋转频率
	 */
	public void startRotate(MotionEvent event) {
		long time = System.currentTimeMillis();
		if(time - oldRotateTime > duration) {
			float newDegree = reckonDegree(event);
			if(newDegree != -1.0f && oldDegree != -1.0f) {
				float px = (rect.left + rect.right) / 2;
				float py = (rect.top + rect.bottom) / 2;
				if(!isStretch)
					py = rect.top;
				float rotateDegree = newDegree - oldDegree;
				// Handles atan jumping as the pointer line passes vertical: old -1.5 and new 1.5
				// differ by 3, so the baseline becomes 1.5 and the change becomes 0.
				if(rotateDegree > 1) {
					oldDegree = - oldDegree;
					rotateDegree = newDegree - oldDegree;
				}
				if(isStretch && Math.abs(rotateDegree * 100) >= 30f) {
					
					//限制每次旋转的角度为30度
					rotateDegree = rotateDegree / Math.abs(rotateDegree) * 30;
					matrix.postRotate(rotateDegree, px, py);
					// The baseline moves only when a step is applied, so small changes add up
					// until they reach the threshold.
					oldDegree = newDegree;
					oldRotateTime = time;
				}else if (!isStretch) {
					matrix.postRotate(rotateDegree * 100, px, py);
					oldDegree = newDegree;
					oldRotateTime = time;
				}
			}
		}
	}
	
	/**
	 * Angle of the line from pointer 0 to pointer 1; a vertical line divides by zero and atan of
	 * infinity gives ±π/2.
	 */
	private float reckonDegree(MotionEvent event) {
		float degree = -1.0f;
		if (event.getPointerCount() > 1) {
			float h = event.getY(1) - event.getY(0);
			float x = event.getX(1) - event.getX(0);
			degree = (float) Math.atan(h / x);
		}
		return degree;
	}
	
	public void setStartAxis(float x, float y) {
		startX = x;
		startY = y;
	}
	
	/**
	 * 计算和设置旧的两触摸点距离
	 */
	private void setOldDistance(MotionEvent event) {
		oldDistance = reckonDistance(event);
	}
	
	/**
	 * 计算和设置旧的两触摸点旋转弧度
	 */
	private void setOldDegree(MotionEvent event) {
		oldDegree = reckonDegree(event);
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	/**
	 * 获取区域
	 */
	public Rect getRect() {
		return rect;
	}
	
	public float getStartX() {
		return startX;
	}
	
	public float getStartY() {
		return startY;
	}
	
	/**
	 * Returns the live matrix, so callers that change it move the widget without updating the
	 * rect.
	 */
	public Matrix getMatrix() {
		return matrix;
	}
	
	/**
	 * Replaces the matrix without touching the rect, so callers must adjust the rect, as clone
	 * does.
	 */
	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
	}
	
	/**
	 * class 描述：自定义长方形边框
	 */
	private class Rect {
		float left, top, right, bottom;
		
		public boolean isClicked(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			Bitmap bitmap = getBitmap();
			if(bitmap == null) 
				return false;
			return isPointInsideGeometry(x, y, bitmap.getWidth(), bitmap.getHeight());
		}
	}
	
	/**
	 * 判断点是否在某个旋转过的矩形中（点的坐标系相对于旋转矩阵内）
	 * @param x	点的x坐标
	 * @param y  点的y坐标
 	 * @param width  矩形的宽度
	 * @param height  矩形的高度
	 * @return 是否在矩形内
	 */
	public boolean isPointInsideGeometry(float x, float y, int width, int height) {
		float xOld = 0;
		float yOld = 0;
		float[] dst = {xOld, yOld, xOld, yOld + height, xOld + width, yOld + height, xOld + width, yOld};
		Matrix matrix = getMatrix();//获取该widget的矩阵
		if(matrix != null) {
			matrix.mapPoints(dst);
		} else 
			return false;
		for(int i = 0; i < 4; i++) {
			float k = -(dst[(i*2 + 3) % 8] - dst[i * 2 + 1]);
			float v = dst[((i + 1) * 2) % 8] - dst[i*2];
			float h1 = -(dst[i * 2] * k + dst[i*2 + 1] * v);
			if(k * x + v * y + h1 > 0) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * 相关触摸事件监听接口
	 * 
	 */
	public interface onActionHandleListener {
		
		public void procedure();
		
		public boolean isHaveWidgetClicked();
		
		public void setClickedWidget(SketchPadWidget clickedWidget);
		
		public void clearClickedWidget();
		
		public void refreshView();
		
		public void onLongPressHandle(SketchPadWidget sketchPadWidget);
	}
	
	/**
	 * Shared with clones, so all copies report to the same selection holder.
	 */
	private onActionHandleListener listener;
	
	/**
	 * 设置触摸事件监听器
	 * @param l
	 */
	public void setOnActionMoveListener(onActionHandleListener l) {
		listener = l;
	}

	/**
	 * The detector's result is ignored in onTouchEvent, so this return value has no effect there.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	/**
	 * Fling, scroll and tap gestures do nothing here; dragging is done by startDrag from raw move
	 * events.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if(mode == MODE_DRAG)
			listener.onLongPressHandle(this);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
