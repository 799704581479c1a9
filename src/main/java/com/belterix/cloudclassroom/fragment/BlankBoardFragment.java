/*
 * Runs a whiteboard screen built around a SketchPadView, with a toolbar for pen, eraser, move,
 * colours, images, backgrounds, undo/redo, clearing and saving. It keeps up to ten tabs, each
 * bound to its own pad content through a tab id. It can record the screen with a
 * start/pause/resume/stop state machine, a one-second timer and save dialogs, and it can submit
 * the board. The toolbar handlers share the current pen settings (currType, currSize, currAlpha,
 * currColor), the selected button in currBtn, and the recording flags isRecording, isTimeUp and
 * COUNT_TIME. onProvideView inflates the layout once and then calls setNewPadToolBar, which
 * creates the first tab, so setBitmapIsfromTeacher must be called before the view is built for its
 * flags to take effect.
 */
package com.belterix.cloudclassroom.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.Tab;
import com.belterix.cloudclassroom.dialog.CommonSubmitDialog;
import com.belterix.cloudclassroom.dialog.RecordVideoConfirmDialog;
import com.belterix.cloudclassroom.interfaces.TakephotoHandler;
import com.belterix.cloudclassroom.popupwindows.AlbumPopupWindow;
import com.belterix.cloudclassroom.popupwindows.DrawTypePopupWindow;
import com.belterix.cloudclassroom.sketchpadview.BackColorPopupWindow;
import com.belterix.cloudclassroom.sketchpadview.DrawType;
import com.belterix.cloudclassroom.sketchpadview.EraserPopupwindow;
import com.belterix.cloudclassroom.sketchpadview.MaterialAssignPopupWindow;
import com.belterix.cloudclassroom.sketchpadview.MaterialLibraryPopupWindow;
import com.belterix.cloudclassroom.sketchpadview.OnColorSizeChangedListener;
import com.belterix.cloudclassroom.sketchpadview.PictureResourcePopupWindow;
import com.belterix.cloudclassroom.sketchpadview.SketchPadMetric;
import com.belterix.cloudclassroom.sketchpadview.SketchPadView;
import com.belterix.cloudclassroom.ui.AutoChangeLineViewGroup;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.Const;
import com.belterix.cloudclassroom.utils.DateUtils;
import com.belterix.cloudclassroom.utils.DirManager;
import com.belterix.cloudclassroom.utils.Encry;
import com.belterix.cloudclassroom.utils.FileUtils;
import com.belterix.cloudclassroom.utils.ScreenParams;
import com.belterix.cloudclassroom.utils.UIhelper;
import com.belterix.cloudclassroom.utils.VideoCapture;
import com.belterix.cloudclassroom.utils.bitmap.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("NewApi")
public class BlankBoardFragment extends BaseFragment implements TakephotoHandler {
	public static final int ALBUM_FOR_BG = 1;
	public static final int RECORD = 3;
	public static final int SEND_TO_BOARD = 4;
	public static final int TAKEPHOTO_FOR_BG = 2;
    public final static int TAKEPHOTO_FOR_TUYA = 3;
	public static int RESULT_LOAD_IMAGE = 5;
	/**
	 * Static, so the choice made by onTakephotoForBg or onTakePhotoForTuya before opening the
	 * photo screen is what takephotoResultHandle reads back later. Only TAKEPHOTO_FOR_BG is
	 * tested; any other value adds the photo as a movable widget.
	 */
	public static int TAKEPHOTO_FUNCTION = TAKEPHOTO_FOR_BG;
	/**
	 * Inflated only once in onProvideView and returned on every later call, so every view field
	 * below belongs to this single inflation.
	 */
	View mainview;
	private Button board_btn_submit;
	private Button board_btn_close;
	private Button btnAddPic;
	private Button btnChangeBG;
	private Button btnMove;
	private Button btnDraw;
	private Button btnUndo;
	private Button btnRedo;
	private Button btnEraser;
	private Button btnTrash;
    private Button btnColorBlack;
    private Button btnColorBlue;
    private Button btnColorGreen;
    private Button btnColorYellow;
    private Button btnColorRed;
	private Button btnSave;
	private Button btAfterSubmit;
	/**
	 * Operation button last passed to setOperationBtnPressed. The draw button shows its
	 * colour-tinted icon only while it is the current one.
	 */
	private Button currBtn;
	private EditText m_mark;

	private Button btnRecordVideo;
	private ImageView btnStopRecord;
	private Button btnWeikeList;

	SketchPadView mViewPad;
    private RelativeLayout mViewpadLayout;
	private ImageView ivNext;
	private ImageView ivPrevious;
	private String bitmapId;

	//多画板支持相关变量
	private boolean isfromTeacher = false;// 是否需要提交到给老师
	private RelativeLayout m_tab_layout;
	private AutoChangeLineViewGroup m_tabs_layout;
	private TextView m_tip_tv;
	private Button m_add_tab;//增加tab键

	private RelativeLayout m_tabs_add_layout;
	private Button btnAddTab;//增加tab键
	private Tab mClickedTab;
	/**
	 * Kept in step with mClickedTab by tabChangeHandle. The previous/next arrows and the
	 * "index/total" tip text read it.
	 */
	private int mClickedTabIndex; //当前选中tab的index,index从1开始
	/**
	 * Set by startRecord and cleared by stopRecordHandle. It stays true while paused, and
	 * VideoCapture.isPaused() tells a paused recording from a running one.
	 */
	private boolean isRecording;
	/**
	 * Message code the record timer posts each second so the handler updates tvRecordTime on the
	 * main thread.
	 */
	public final int  REFRESH_DISPLAY = 10086;

	BackColorPopupWindow popupWindow;
	Animation top_wipein_animation;
	Animation top_wipeout_animation;
	/**
	 * Taken when the view is first built. A normal submission reports the whole seconds elapsed
	 * since this moment.
	 */
	private Date pushTime;
	private CommonSubmitDialog submitDialog;//提交

	// 是否时间到
	private boolean isTimeUp = false;

	/**
	 * Kept in display order. getTabIndex, the close handler and the arrows all depend on list
	 * positions matching what the user sees.
	 */
	private List<Tab> m_tabs = new ArrayList<Tab>();
	/**
	 * Only ever increases, so tab ids such as "tab0", "tab1" are never reused after a tab is
	 * closed, and each id keeps its own pad content.
	 */
	private int m_tab_index = 0;//tab序号,从0开始
	private int m_delete_tab_index = 0;
	private CommonSubmitDialog submitBlackDialog;//关闭窗口

    //屏幕录制功能
    private MediaProjectionManager projectionManager;
    String file_str = Environment.getExternalStorageDirectory().getPath();
    File mars_file = new File(file_str + "/my_camera");
    File file_go = new File(file_str+"/my_camera/file.jpg");
    /**
     * Two request codes separate a first start from a resume after pause, and onActivityResult
     * handles each one differently.
     */
    private int RECORD_REQUEST_CODE = 10010;
    private int RECORD_REQUEST_CODE_01 = 10011;

	private String[] metrics = new String[]{"直线", "三角形", "圆形",
			"正方形", "梯形", "四边形", "椭圆"};
    /**
     * Current pen settings. The draw popup is seeded from them and updates them, so the toolbar
     * remembers them between popups.
     */
    private DrawType currType = DrawType.DEFAULT;
    private int currSize = 5;
    private int currAlpha = 255;
    private int currColor = Color.BLACK;
	private List<Button> operationBtns = new ArrayList<>();
    private List<Button> colorBtns = new ArrayList<>();
	/**
	 * VideoCapture calls this when a recording passes its time limit. It stops the recording the
	 * same way the stop button's save path does, then tells the user.
	 */
	private VideoCapture.Exceed15MinuteWarning m15MinuteWarning = new VideoCapture.Exceed15MinuteWarning() {
		@Override
		public void exceed15Minute() {
			stopRecordHandle();
			Toast.makeText(base_act, "超过15分钟了", Toast.LENGTH_SHORT).show();
		}
	};

	public BlankBoardFragment() {
		setSynchronize(true);
	}

	/**
	 * 显示标签栏并允许绘制
	 */
	public void setTabVisible() {
		mViewPad.setDrawStrokeEnable(true);
		m_tab_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * 将生成的MaterialBox添加到白板中
	 *
	 * @param bitmap 传进来的bitmap
	 */
	public void addMetricWidget(Bitmap bitmap) {
		mViewPad.getWidgetFromBitmap(bitmap);
	}

	/**
	 * The bitmap is not added at once. It goes into a what=4 message delivered after 500 ms, and
	 * the handler adds it on the main thread and switches to move mode.
	 */
	public void addBitmapWidget(Bitmap bitmap) {
		Message msg = new Message();
		msg.what =4;
		msg.obj = bitmap;
		mHandler.sendMessageDelayed(msg, 500);
	}

	/**
	 * 将生成的bitmap设置为背景图
	 *
	 * @param bitmap bitmap 设置为背景图
	 */
	public void addBackWidget(Bitmap bitmap) {
		// Invalidate so the new background is drawn right away instead of on the next touch.
		mViewPad.getBackWidgetFromBitmap(bitmap);
		mViewPad.invalidate();
	}

	private CommonSubmitDialog clearDialog;// 确认清空图片

	/**
	 * 初始化原画板控件
	 */
	public void setNewPadToolBar() {
		// Looks up every toolbar view in mainview, so it must run after onProvideView has inflated
		// the layout. It also registers all click handlers and ends by creating the first tab.
		board_btn_submit = (Button) mainview
				.findViewById(R.id.board_btn_submit);
		board_btn_close = (Button) mainview.findViewById(R.id.board_btn_close);
		// 录屏功能
		btnRecordVideo = (Button) mainview.findViewById(R.id.btn_record_video);
		btnStopRecord = (ImageView) mainview.findViewById(R.id.btn_stop_record);
		btnWeikeList = (Button) mainview.findViewById(R.id.btn_weike_list);

		btnAddTab = (Button) mainview.findViewById(R.id.btn_add_tab);
		btnSave = (Button) mainview.findViewById(R.id.btn_save);
		btnDraw = (Button) mainview.findViewById(R.id.btn_draw);
		btnEraser = (Button) mainview.findViewById(R.id.btn_eraser);
		btnAddPic = (Button) mainview.findViewById(R.id.btn_add_pic);
		btnUndo = (Button) mainview.findViewById(R.id.btn_undo);
		btnRedo = (Button) mainview.findViewById(R.id.btn_redo);
		btnMove = (Button) mainview.findViewById(R.id.btn_move);
		btnTrash = (Button) mainview.findViewById(R.id.btn_trash);
		btnChangeBG = (Button) mainview.findViewById(R.id.btn_change_bg);

		btnColorBlack = (Button) mainview.findViewById(R.id.btn_color_black);
		btnColorBlue = (Button) mainview.findViewById(R.id.btn_color_blue);
		btnColorGreen = (Button) mainview.findViewById(R.id.btn_color_green);
		btnColorYellow = (Button) mainview.findViewById(R.id.btn_color_yellow);
		btnColorRed = (Button) mainview.findViewById(R.id.btn_color_red);
		tvRecordTime = (TextView)mainview.findViewById(R.id.tv_record_video_time);

		btAfterSubmit = (Button) mainview.findViewById(R.id.bt_after_submit);

		// 多画板支持
		m_tab_layout = (RelativeLayout) mainview.findViewById(R.id.tab_layout);
		m_tabs_layout = (AutoChangeLineViewGroup) mainview.findViewById(R.id.tabs);
		m_tip_tv = (TextView) mainview.findViewById(R.id.tip);
		m_add_tab = (Button) mainview.findViewById(R.id.add_tab);
		m_tabs_add_layout = (RelativeLayout) mainview.findViewById(R.id.tabs_add_layout);

		// The draw, eraser and move buttons act as one radio group through setOperationBtnPressed.
		operationBtns.add(btnDraw);
		operationBtns.add(btnEraser);
		operationBtns.add(btnMove);

        // The colour buttons form a second radio group. Black starts selected to match the
        // setPadViewColor(Color.BLACK) call in onProvideView.
        colorBtns.add(btnColorBlack);
        colorBtns.add(btnColorBlue);
        colorBtns.add(btnColorGreen);
        colorBtns.add(btnColorYellow);
        colorBtns.add(btnColorRed);
        btnColorBlack.setSelected(true);

        // Registered statically on VideoCapture and cleared in onDestroy, so the warning only
        // reaches a live fragment.
        VideoCapture.setExceed15MinuteWarningListener(m15MinuteWarning);

        // Each colour button selects itself in the group, pushes the colour to the pad and text
        // mark, and re-tints the draw icon if drawing is the active tool.
        btnColorBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColorBtnPressed(btnColorBlack);
                setPadViewColor(Color.BLACK);
				setBtnDrawBackground(currType);
            }
        });
        btnColorBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColorBtnPressed(btnColorBlue);
                setPadViewColor(Color.BLUE);
				setBtnDrawBackground(currType);
            }
        });
        btnColorGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColorBtnPressed(btnColorGreen);
                setPadViewColor(Color.GREEN);
				setBtnDrawBackground(currType);
            }
        });
        btnColorYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColorBtnPressed(btnColorYellow);
                setPadViewColor(Color.YELLOW);
				setBtnDrawBackground(currType);
            }
        });
        btnColorRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColorBtnPressed(btnColorRed);
                setPadViewColor(Color.RED);
				setBtnDrawBackground(currType);
            }
        });

		// Showing the stop button first means it is visible in every branch. The branch taken
		// depends on isRecording and VideoCapture.isPaused(); when not recording but paused, no
		// branch runs.
		btnRecordVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnStopRecord.setVisibility(View.VISIBLE);
				// 根据录制状态：开始、暂停或继续录制
				if (!isRecording && !VideoCapture.isPaused()) {
					btnRecordVideo.setSelected(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        projectionManager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                        Intent captureIntent = projectionManager.createScreenCaptureIntent();
                        startActivityForResult(captureIntent, RECORD_REQUEST_CODE);
                    } else {
                        // Below 5.0, no projection exists, and VideoCapture records from the pad
                        // view itself.
                        startRecord(null);
                    }
				} else if (isRecording && !VideoCapture.isPaused()) {
					// Running to paused. pauseCounter stops the timer but keeps COUNT_TIME, so the
					// clock continues from the same value on resume.
					btnRecordVideo.setSelected(false);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						VideoCapture.pause5(getActivity());
					} else {
						VideoCapture.pause();
					}
					pauseCounter();
				} else if (isRecording && VideoCapture.isPaused()) {
					// Paused to running. On 5.0 and later, permission is requested again with the
					// second code; restart5 runs right away, and start5 with the new projection
					// follows in onActivityResult.
					btnRecordVideo.setSelected(true);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						projectionManager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
						Intent captureIntent = projectionManager.createScreenCaptureIntent();
						startActivityForResult(captureIntent, RECORD_REQUEST_CODE_01);
						VideoCapture.restart5();
					} else {
						VideoCapture.restart();
					}
					restartCounter();
				}
			}
		});

		btnStopRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no recording in progress, the user only gets a notice; there is no other
				// state to reset.
				if (isRecording) {
					stopRecord();
				}else {
					Toast.makeText(getActivity(),"当前没有视频在录制",Toast.LENGTH_SHORT).show();
				}
			}
		});


		btnWeikeList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tab bar is hidden before the list fragment is placed into
				// fragment_container_bb inside this fragment.
				m_tab_layout.setVisibility(View.GONE);
				FragmentNavController fh = new FragmentNavController(
						"weikelistfragment");
				WeikeListFragment fragment = new WeikeListFragment();
				fh.addChildFragment(BlankBoardFragment.this, fragment,
						R.id.fragment_container_bb);
			}
		});

		btnAddTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the tab list. Before showing it, the current pad is snapshotted into the
				// current tab, so its thumbnail matches what was just drawn.
				if (m_tabs_add_layout.getVisibility() == View.VISIBLE) {
					m_tabs_add_layout.setVisibility(View.GONE);
				} else {
					setCurrTabViewBitmap();
					m_tabs_add_layout.setVisibility(View.VISIBLE);
				}
			}
		});

		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
					saveSketchpadShot();
					CToast.showToast(base_act, base_act.getString(R.string.has_save_blackboard));
			}
		});

		board_btn_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled before the dialog opens so a second tap cannot start a second
				// submission. The dialog's cancel button enables it again.
				v.setEnabled(false);
				showSubmitDialog(v);
			}
		});

		board_btn_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closeConfirm();
			}
		});

		btnDraw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Makes drawing the active tool with the remembered draw type, then opens the
				// popup that changes type, size and alpha.
				setOperationBtnPressed(btnDraw);
				onPenClick(v);
				DrawTypePopupWindow popupWindow = new DrawTypePopupWindow(base_act, new DrawTypePopupWindow.DrawTypeChangeListener() {
					@Override
					public void onSizeChange(int size) {
						mViewPad.setStrokeSize(size, 1);
						currSize = size;
					}

					@Override
					public void onDrawTypeChange(DrawType type) {
						mViewPad.setStrokeType(type.getDrawType());
						// The metric type is stored in a static field on SketchPadMetric, so the
						// chosen shape applies to every pad, not just this one.
						SketchPadMetric.metricType = type.getMetricType();
						setBtnDrawBackground(type);
						currType = type;
					}

					@Override
					public void onAlphaChange(int alpha) {
						mViewPad.setStrokeAlpha(alpha);
						currAlpha = alpha;
					}
				});
				// The popup starts from the stored settings so it shows what the pen currently
				// does.
				popupWindow.setStatus(currType, currSize, currAlpha, currColor);
				int[] location = new int[2];
				btnDraw.getLocationInWindow(location);
				// Placed up and to the left of the draw button by fixed dimension offsets,
				// measured from its position in the window.
				popupWindow.showAtLocation(v, Gravity.NO_GRAVITY
						, location[0] - getResources().getDimensionPixelOffset(R.dimen.SIZE_235)
						, location[1] - getResources().getDimensionPixelOffset(R.dimen.SIZE_125));
			}
		});

		btnEraser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOperationBtnPressed(btnEraser);
				onEraseClick();
			}
		});

		// Long press opens the eraser size popup. Each size change also sets stroke type 2, the
		// same type onEraseClick uses.
		btnEraser.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				setOperationBtnPressed(btnEraser);
				EraserPopupwindow eraserPopupwindow = new EraserPopupwindow(
						base_act, new OnColorSizeChangedListener() {

							@Override
							public void sizeChanged(int size) {
								mViewPad.setM_eraserSize(size);
								mViewPad.setStrokeType(2);
							}

							@Override
							public void colorChanged(int color) {
							}
						});
				int[] location = new int[2];
				btnEraser.getLocationInWindow(location);
				eraserPopupwindow.showAtLocation(arg0, Gravity.NO_GRAVITY,
						location[0] - getResources().getDimensionPixelOffset(R.dimen.SIZE_280), location[1] - 20);
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		btnAddPic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PictureResourcePopupWindow m_picture_resource_popupwindow = new PictureResourcePopupWindow(
						base_act);
				m_picture_resource_popupwindow.setParent(BlankBoardFragment.this);
				int[] location = new int[2];
				btnAddPic.getLocationInWindow(location);
				// When the submit button is visible, the popup sits SIZE_50 lower than it does
				// otherwise.
				if (board_btn_submit.isShown()) {
					m_picture_resource_popupwindow.showAtLocation(arg0,
							Gravity.NO_GRAVITY, location[0]
									-getResources().getDimensionPixelOffset(R.dimen.SIZE_215),
							location[1] - getResources().getDimensionPixelOffset(R.dimen.SIZE_90)
									+ getResources().getDimensionPixelOffset(R.dimen.SIZE_50)
					);
				} else {
					m_picture_resource_popupwindow.showAtLocation(arg0,
							Gravity.NO_GRAVITY, location[0]
									- getResources().getDimensionPixelOffset(R.dimen.SIZE_215),
							location[1] - getResources().getDimensionPixelOffset(R.dimen.SIZE_90));
				}
				// The text mark is hidden whenever another tool or popup takes over, so a
				// half-typed mark does not stay on screen.
				m_mark.setVisibility(View.GONE);
			}
		});

		btnChangeBG.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackColorPopup();
			}
		});

		// 显示清空功能
		btnTrash.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showClearDialog(v);
			}
		});

		btnUndo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onUndoClick(v);
			}
		});

		btnRedo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onRedoClick(v);
			}
		});

		btnMove.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onMoveClick();
			}
		});



		// 显示/隐藏多画板列表
		m_tip_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same toggle as btnAddTab, including the thumbnail snapshot before the list is
				// shown.
				if (m_tabs_add_layout.getVisibility() == View.VISIBLE) {
					m_tabs_add_layout.setVisibility(View.GONE);
				} else {
					setCurrTabViewBitmap();
					m_tabs_add_layout.setVisibility(View.VISIBLE);
				}
			}
		});

		// 增加某标签 动态产生标签
		m_add_tab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				addTab();
			}
		});

		// 初始化第一个标签
		addTab();
	}

	/**
	 * 录屏处理
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK answers are acted on; for any other result, no recording call is made
		// here.
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode==RECORD_REQUEST_CODE&&resultCode == Activity.RESULT_OK) {
			// First start: the granted projection goes through startRecord, which also starts the
			// timer and the 3-second minimum check.
			startRecord(projectionManager.getMediaProjection(resultCode, data));
		}
		if (requestCode==RECORD_REQUEST_CODE_01&&resultCode == Activity.RESULT_OK) {
			// Resume: capture starts on the new projection directly. The timer was already
			// restarted by the click handler.
			VideoCapture.start5(getActivity(),projectionManager.getMediaProjection(resultCode, data));
		}

	}
	/**
	 * 开始录制，5.0手机走5.0逻辑，5.0以下走其他逻辑
	 */
	private void startRecord(MediaProjection mediaProjection) {
        // Begins capture, marks recording, starts the timer, and arms the minimum-length check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            VideoCapture.start5(getActivity(),mediaProjection);
        } else {
            VideoCapture.start(mViewPad);
        }

		isRecording=true;
		startCounter();

		isTimeUp = false;
		// Removing a pending message 3 from an earlier recording stops it from setting isTimeUp
		// early; the new one fires 3000 ms after this start.
		mHandler.removeMessages(3);
		mHandler.sendEmptyMessageDelayed(3, 3000);
	}

	/**
	 * 结束录制，安卓5.0手机走5.0逻辑，5.0以下走其他逻辑
	 */
	private void stopRecord() {
		// cancleCounter resets COUNT_TIME to zero before the choice, so the on-screen time starts
		// from 0 on the next recording.
		cancleCounter();
		// isTimeUp is true only if message 3 arrived, meaning at least 3 seconds passed since the
		// last startRecord.
		if (isTimeUp) {
			// 如果视频长度大于3s
			stopAndConfirmSave();
		} else {
			timeNotUpConfirm();
		}
	}

	/**
	 * Stops the recording and offers to save it: on 5.0 and later the segments are merged into the
	 * chosen file, below 5.0 the single file is renamed.
	 */
	private void stopAndConfirmSave() {
		// On 5.0 and later, capture is stopped before the save dialog opens; below 5.0, the dialog
		// is shown first and capture stopped after.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			stopRecordHandle();
			showRecordVideoConfirmDialog5();
		} else {
			showRecordVideoConfirmDialog();
			stopRecordHandle();
		}
	}

	// 退出
	private void closeConfirm() {
		// A new dialog is built on every call and stored in the field so onDestroy can dismiss it.
		submitBlackDialog = new CommonSubmitDialog(base_act);
		submitBlackDialog.setTitle(R.string.notice_msg);
		submitBlackDialog
				.setMessage(R.string.close_tips)
				.setPositiveButton(R.string.sure)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Confirm leaves this screen through the activity's "sync" back
						// navigation, then hides the mark and closes the dialog.
						base_act.onFragBackwards("sync");
						m_mark.setVisibility(View.GONE);
						submitBlackDialog.dismiss();
					}
				});
		submitBlackDialog.setNegativeButton(R.string.cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						submitBlackDialog.dismiss();
					}
				});
		submitBlackDialog.show();
	}

	/**
	 * 时间太短录制提示
	 */
	private void timeNotUpConfirm() {
		final CommonSubmitDialog dialog = new CommonSubmitDialog(base_act);
		dialog.setTitle(R.string.notice_msg);
		dialog.setMessage(R.string.record_time_short);
		// Not cancelable, so the user must choose one button. Both buttons stop the recording;
		// confirm keeps the short clip and offers to save it, while cancel deletes the recorded
		// file.
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.sure).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						stopAndConfirmSave();
						dialog.dismiss();
					}
				});
		dialog.setNegativeButton(R.string.cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						stopRecordHandle();
						try {
							// Both the recorder's file name and its "temp" to "mp4" variant are
							// deleted; any exception is only logged and the dialog still closes.
							new File(DirManager.buildVideoRecordPath() + VideoCapture.filename).delete();
							new File((DirManager.buildVideoRecordPath() + VideoCapture.filename).replace("temp", "mp4")).delete();
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	private void setPadViewColor(int color) {
		// A colour of 0 (Color.TRANSPARENT) is ignored, so currColor and the pad keep their
		// previous colour.
		if (color != 0) {
			currColor = color;
			mViewPad.setM_metricColor(color);
			mViewPad.setStrokeColor(color);
			mViewPad.setM_fontColor(color);
			m_mark.setTextColor(color);
		}
	}

	private void setBtnDrawBackground(DrawType drawType) {
		// Only the draw button while active gets the tinted icon: the draw type's drawable is
		// converted to a bitmap, tinted with currColor, and set as background.
		if (currBtn == btnDraw) {
			Drawable originDrawable = getResources().getDrawable(drawType.getBackgroundRecource());
			Bitmap originBitmap = BitmapUtils.drawableToBitmap(originDrawable);
			Bitmap colordBitmap = BitmapUtils.getColoredBitmap(originBitmap, currColor);
			btnDraw.setBackground(new BitmapDrawable(getResources(), colordBitmap));
		}
	}

	private void setOperationBtnPressed(Button button) {
		// currBtn is recorded before the null checks, so a null button clears the current-tool
		// marker without changing any selection.
		this.currBtn = button;
		if (operationBtns == null || button == null) {
			return;
		}
		for (Button b : operationBtns) {
			if (b != null && button == b) {
				// Selecting draw tints its icon; selecting any other tool puts back the untinted
				// icon for the current draw type.
				if (button == btnDraw) {
					setBtnDrawBackground(currType);
				} else {
					btnDraw.setBackgroundResource(currType.getBackgroundRecource());
				}
				b.setSelected(true);
			} else {
				b.setSelected(false);
			}
		}
	}

	private void setColorBtnPressed(Button button) {
		if (colorBtns == null || button == null) {
			return;
		}
		for (Button b : colorBtns) {
			if (b != null && button == b) {
				b.setSelected(true);
			} else {
				b.setSelected(false);
			}
		}
	}




	@Override
	public void onResume() {
		super.onResume();
	}

	private void setCurrTabViewBitmap() {
		if (mClickedTab != null && mViewPad != null) {
			// The drawing cache is turned off before the snapshot is taken into the tab that is
			// still current.
			mViewPad.setDrawingCacheEnabled(false);
			mClickedTab.setBlankBoardImg(mViewPad.getCanvasSnapshot());
		}
	}

	/**
	 * Saves the pad as a JPEG named by the current timestamp under cloudclassroom/canvassnap/,
	 * creating the folder if needed. The media scan makes it appear in the gallery.
	 */
	private void saveSketchpadShot() {
		Bitmap bitmap = mViewPad.getCanvasSnapshot();
		File dir = new File(FileUtils._getSDCardRoot() + "cloudclassroom/canvassnap/");
		if (!dir.exists()) dir.mkdirs();
		String path = dir.getAbsolutePath() + File.separator + Encry.getCurrentTimeStamp("yyyy_MM_dd_HH_mm_ss")+".jpg";
		BitmapUtils.saveBitmapToSdcard(bitmap, path);
		UIhelper.scanPhoto(base_act, path);
		mViewPad.setDrawingCacheEnabled(false);
	}

	/**
	 * 增加标签 点击该事件后，将当前画板保存为Bitmap并用于tab缩略图，然后增加一个新的Tab，并设置合适的样式 如果超过限制数，提示不能再增加
	 */
	private void addTab() {
		// At most ten tabs can be open at once; an eleventh only shows a notice.
		if (m_tabs.size() < 10) {
			// 增加 Tab
			String tabId = "tab" + m_tab_index;
			Tab tab = new Tab(base_act, tabId, new Tab.onTabClickedListener() {

				@Override
				public void onBtnTabClicked(Tab tab) {
					m_tabs_add_layout.setVisibility(View.GONE);
					tabChangeHandle(tab);
				}

				@Override
				public void onBtnCloseClicked(Tab tab) {
					// The last remaining tab cannot be closed. m_delete_tab_index is the 1-based
					// position taken before removal, and it picks which tab to show next.
					if (m_tabs.size() > 1) {
						m_delete_tab_index = getTabIndex(tab);
						m_tabs_layout.removeView(tab.getView());
						m_tabs.remove(tab);
						// With three tabs, closing the third gives index 3, which is greater than
						// the new size 2, so get(1), now the last tab, is shown. Closing the
						// second gives index 2, not greater than 2, so get(1), the former third
						// tab, is shown.
						if (m_delete_tab_index > m_tabs.size()) {
							tabChangeHandle(m_tabs.get(m_delete_tab_index - 2));
						} else {
							tabChangeHandle(m_tabs.get(m_delete_tab_index - 1));
						}
					} else {
						CToast.showToast(base_act, R.string.cannot_delete);
					}
				}

				@Override
				public int getTabsCount() {
					// Reports how many tabs were ever created, not how many are open now.
					return m_tab_index;
				}
			});

			m_tabs.add(tab);
			// Inserted before the container's last child, so new tabs line up ahead of whatever
			// view ends the row.
			m_tabs_layout.addView(tab.getView(), m_tabs_layout.getChildCount() - 1);
			m_tabs_add_layout.setVisibility(View.GONE);
			// The new tab becomes current before the counter moves on, so the next tab gets the
			// next id.
			tabChangeHandle(tab);
			m_tab_index++;
		} else {
			CToast.showToast(base_act, R.string.cannot_add);
		}
	}

	/**
	 * 根据tab的总数，动态调整tab LayoutParams
	 */
	private void changeTabViewParams() {
		for (Tab tab : m_tabs) {
			// The fixed SIZE_1015 width is shared evenly: with four tabs, each gets a quarter.
			// With no tabs the loop does not run, so there is no division by zero.
			tab.getView().getLayoutParams().width = getResources().getDimensionPixelOffset(R.dimen.SIZE_1015) / m_tabs.size();
		}
	}

	/**
	 * 事件处理 保存当前画板中的图片，并重新加载新的tab中的图片
	 */
	private void tabChangeHandle(Tab clickedTab) {
		// The order matters. The snapshot must go into the old mClickedTab before the pad reloads
		// the new tab's content, and only then is mClickedTab replaced. Doing it the other way
		// would save the new tab's content into its own thumbnail.
		setTabClicked(clickedTab);
		setCurrTabViewBitmap();
		reloadTabResource(clickedTab.getM_tabId());
		mClickedTabIndex = getTabIndex(clickedTab);
		mClickedTab = clickedTab;
		// Shows position over total, for example "2/3".
		m_tip_tv.setText(mClickedTabIndex + "/" + m_tabs.size());

		mViewPad.setDrawingCacheEnabled(false);
	}

	/**
	 * 由传进来的tab，返回其对应的index，从1开始
	 *
	 * @param tab 对应传进来的tab
	 * @return tab 对应的index
	 */
	private int getTabIndex(Tab tab) {
		// Matches by tab id and returns a 1-based position. A tab not in the list gives size + 1.
		int index = 0;
		for (Tab tempTab : m_tabs) {
			if (tempTab.getM_tabId().equals(tab.getM_tabId())) {
				break;
			}
			index++;
		}
		return index + 1;
	}

	/**
	 * 设置当前标签为点击态
	 *
	 * @param tab 当前选中的tab
	 */
	private void setTabClicked(Tab tab) {
		// Only one tab is marked as clicked at a time.
		for (Tab tab1 : m_tabs) {
			tab1.setClicked(false);
		}
		tab.setClicked(true);
	}

	/**
	 * 重新加载新的tab资源 每个新的tab对应一个不同的画板 重新加载的内容包括 画出来的图形 背景图片等
	 *
	 * @param tabId 重新设置后的tabID
	 */
	private void reloadTabResource(String tabId) {
		// The pad switches its strokes, widgets and background to the set stored under this id.
		mViewPad.reloadPadView(tabId);
	}

	// /////////////////////////////////////////////////////////////
	//
	// 以下是选择功能按钮时的相应操作
	//
	// /////////////////////////////////////////////////////////////

	/**
	 * 画笔操作
	 *
	 * @param v 画笔功能按钮
	 */
	protected void onPenClick(View v) {
		// The mark loses focus and is hidden, then the pad returns to the current draw type's
		// stroke mode.
		m_mark.clearFocus();
		mViewPad.setStrokeType(currType.getDrawType());
		m_mark.setVisibility(View.GONE);
	}

	/**
	 * 擦除操作
	 */
	protected void onEraseClick() {
		m_mark.clearFocus();
		// Stroke type 2 is the eraser mode, also set by the long-press eraser popup.
		mViewPad.setStrokeType(2);
		m_mark.setVisibility(View.GONE);
	}

	protected void onMarkClick() {
		mViewPad.setStrokeType(4);
	}

	protected void onClearClick(View v) {
		// Locks on the pad while widgets, strokes and the mark text are all cleared, so no other
		// code holding the same lock sees a partly cleared board.
		synchronized (mViewPad) {
			mViewPad.clearWidgets();
			mViewPad.clearAllStrokes();
			m_mark.getText().clear();
			m_mark.setVisibility(View.GONE);
			mViewPad.invalidate();
		}
	}

	protected void onUndoClick(View v) {
		mViewPad.undo();
		m_mark.setVisibility(View.GONE);
	}

	private void onRedoClick(View v) {
		mViewPad.redo();
		m_mark.setVisibility(View.GONE);
	}

	protected void onMoveClick() {
		setOperationBtnPressed(btnMove);
		m_mark.clearFocus();
		mViewPad.setStrokeType(3);
		m_mark.setVisibility(View.GONE);
	}

    public void onBackColorPopup() {
        // Built once and reused, so its listener stays bound to this fragment.
        if (popupWindow == null) {
			popupWindow = new BackColorPopupWindow(base_act,
					new BackColorPopupWindow.onBackgroundChangeListener() {
						@Override
						public void backColorChange(Drawable drawable) {
							// A bitmap choice becomes the background image. Any other drawable is
							// treated as a plain colour: the background bitmap is removed first so
							// the colour can show.
							if (drawable instanceof BitmapDrawable) {
								BitmapDrawable bd = (BitmapDrawable) drawable;
								Bitmap bm = bd.getBitmap();
								mViewPad.setBkBitmap(bm);
							} else {
								ColorDrawable cd = (ColorDrawable) drawable;
								int color = cd.getColor();
								mViewPad.setBkBitmap(null);
								mViewPad.setBkColor(color);
							}
						}

						@Override
						public void onTakephoto() {
							onTakephotoForBg();
						}

						@Override
						public void onAlbum() {
							onAlbumForBg();
						}
					});
        }
		int[] location = new int[2];
		// Placed relative to the add-picture button, with the same fixed offsets style as the
		// other popups.
		btnAddPic.getLocationInWindow(location);
		popupWindow.showAtLocation(btnAddPic, Gravity.NO_GRAVITY, location[0]
						- getResources().getDimensionPixelOffset(R.dimen.SIZE_235)
				, location[1] - getResources().getDimensionPixelOffset(R.dimen.SIZE_335));
	}

	private void onTakephotoForBg() {
		// Records that the photo is for the background before leaving for the photo screen;
		// takephotoResultHandle reads it on return.
		TAKEPHOTO_FUNCTION = TAKEPHOTO_FOR_BG;
		UIhelper.toTakePhotoFragment(base_act, this);
	}

	public void onMaterialAssignPopup() {
		MaterialAssignPopupWindow popupWindow = new MaterialAssignPopupWindow(
				base_act);
		popupWindow.setParent(this);
		int[] location = new int[2];
		btnAddPic.getLocationInWindow(location);
		popupWindow.showAtLocation(btnAddPic, Gravity.NO_GRAVITY, location[0]
						- getResources().getDimensionPixelOffset(R.dimen.SIZE_335),
				location[1] - getResources().getDimensionPixelOffset(R.dimen.SIZE_165));
	}

	public void onFromAssets(int type) {
		mViewPad.setStrokeType(3);
		MaterialLibraryPopupWindow popupWindow = new MaterialLibraryPopupWindow(
				base_act, type);
		popupWindow.setParent(this);
		popupWindow.show(btnAddPic);
	}

	private void onAlbumForBg() {
		mViewPad.setStrokeType(3);
		AlbumPopupWindow albumPopupWindow = new AlbumPopupWindow(base_act, false);
		albumPopupWindow.setOnAlbumItemListener(new AlbumPopupWindow.onAlbumItemClickListener() {
			@Override
			public void onClick(String path) {
				Bitmap bm = loadPicture(path);
				if (bm != null) {
					// The chosen image is fitted to the pad's current width and height before it
					// becomes the background. An undecodable file gives a notice instead.
					bm = BitmapUtils.getCanvasBitmap(bm, mViewPad.getWidth(), mViewPad.getHeight());
					mViewPad.setBkBitmap(bm);
				} else {
					CToast.showToast(base_act, R.string.pic_useless);
				}
			}
		});
		albumPopupWindow.showAtLocation(mViewPad, Gravity.RIGHT, 50, 0);
	}

    /**
     * 从相册选择图片添加到画板
     */
    public void onAlbumForTuya() {
        mViewPad.setStrokeType(3);
        AlbumPopupWindow albumPopupWindow = new AlbumPopupWindow(
                base_act, false);

        albumPopupWindow
                .setOnAlbumItemListener(new AlbumPopupWindow.onAlbumItemClickListener() {

                    @Override
                    public void onClick(String path) {
                        // Switching to move mode means the inserted picture can be dragged right
                        // away.
                        setOperationBtnPressed(btnMove);
                        Bitmap bm = BitmapUtils.loadBitmapFromSdCard(path, base_act);
                        if (bm != null) {
                            mViewPad.getWidgetFromBitmap(bm, false);
                            mViewPad.invalidate();
                        } else {
                            CToast.showToast(base_act, R.string.pic_useless);
                        }
                    }

                });
        albumPopupWindow.showAtLocation(mViewPad, Gravity.RIGHT,
                getResources().getDimensionPixelSize(R.dimen.SIZE_100), 0);

    }

	protected void onLineShapeClick() {
		m_mark.clearFocus();
		mViewPad.setStrokeType(5);
		m_mark.setVisibility(View.GONE);
	}

	public void changeMetricText(int metricType) {
		mViewPad.setStrokeType(5);
	}

	public void onTakePhotoForTuya() {
		mViewPad.setStrokeType(3);
		// Switches to move mode and marks the photo as a widget, not a background, before the
		// photo screen opens.
		TAKEPHOTO_FUNCTION = TAKEPHOTO_FOR_TUYA;
		UIhelper.toTakePhotoFragment(base_act, this);
	}

	public String getStrokeFileName() {
		// Calendar.MONTH is zero-based, so one is added, and HOUR_OF_DAY uses a 24-hour clock;
		// the year prints with all four digits.
		Calendar rightNow = Calendar.getInstance();
		int year = rightNow.get(Calendar.YEAR);
		int month = rightNow.get(Calendar.MONTH) + 1;
		int date = rightNow.get(Calendar.DATE);
		int hour = rightNow.get(Calendar.HOUR_OF_DAY);
		int minute = rightNow.get(Calendar.MINUTE);
		int second = rightNow.get(Calendar.SECOND);
		return String.format("%02d%02d%02d%02d%02d%02d.jpg", year, month, date,
				hour, minute, second);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the record timer and unregisters the static 15-minute listener so VideoCapture
		// holds no callback into this fragment.
		cancleCounter();
		VideoCapture.setExceed15MinuteWarningListener(null);
		if (submitDialog != null) {
			submitDialog.dismiss();
		}
		if (submitBlackDialog != null) {
			submitBlackDialog.dismiss();
		}
	}

	@Override
	public View onProvideView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is built only the first time; later calls return the same view with its pad
		// content intact.
		if (mainview == null) {
			mainview = inflater.inflate(R.layout.sketchpad_layout, null, false);
			m_mark = (EditText) mainview.findViewById(R.id.mark);

			mViewPad = (SketchPadView) mainview.findViewById(R.id.board_sketchpad);
            mViewpadLayout = (RelativeLayout) mainview.findViewById(R.id.viewpad_layout);

			// The pad gets this fragment and the shared EditText so it can call back and place
			// text marks.
			mViewPad.setParentFragment(this);

			mViewPad.setM_mark(m_mark);

			ivPrevious = (ImageView) mainview.findViewById(R.id.iv_previous_blankboard);
			ivPrevious.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// mClickedTabIndex is 1-based, so the previous tab is at list position index -
					// 2; on tab 3 that is get(1). Nothing happens on the first tab.
					if (m_tabs != null && m_tabs.size() > 0) {
						if (mClickedTabIndex > 1) {
							tabChangeHandle(m_tabs.get(mClickedTabIndex - 2));
						}
					}
				}
			});

			ivNext = (ImageView) mainview.findViewById(R.id.iv_next_blankboard);
			ivNext.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The next tab is at list position index: on tab 2 of 3, get(2) is the third.
					// Nothing happens on the last tab.
					if (m_tabs != null && m_tabs.size() > 0) {
						if (mClickedTabIndex < m_tabs.size()) {
							tabChangeHandle(m_tabs.get(mClickedTabIndex));
						}
					}
				}
			});
			// Starts with the blackboard background colour and a black pen, matching the
			// preselected black colour button.
			mViewPad.setBkColor(base_act.getResources().getColor(R.color.blackboard_color));
			setPadViewColor(Color.BLACK);

			setNewPadToolBar();



			pushTime = new Date();


			// On a plain board, submit is hidden. In teacher mode with a non-blank bitmapId, the
			// teacher's image is downloaded. In homework mode, submit is shown. Both special modes
			// hide recording, the lesson list, tabs and the timer, and show close.
			if (!isfromTeacher && !LauncherActivity.ishomework2AddBlackBoard) {
				board_btn_submit.setVisibility(View.GONE);
			} else {
				if (!LauncherActivity.ishomework2AddBlackBoard) {
				// 学生提交白板到老师
				if (StringUtils.isNotBlank(bitmapId)) {
					onPreload(bitmapId);
				}}else {
					// 作业申请提交
					board_btn_submit.setVisibility(View.VISIBLE);
				}
				btnRecordVideo.setVisibility(View.INVISIBLE);
				btnWeikeList.setVisibility(View.INVISIBLE);
				btnAddTab.setVisibility(View.INVISIBLE);
				m_tab_layout.setVisibility(View.GONE);
				tvRecordTime.setVisibility(View.GONE);
				board_btn_close.setVisibility(View.VISIBLE);
			}
			// Starts in draw mode with the draw button selected and tinted.
			setOperationBtnPressed(btnDraw);
			onPenClick(null);

		}
		return mainview;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onSideBarBtnPressed(View view, int index) {
		return false;
	}

	/**
	 * Must be called before onProvideView first runs; the flags are only read while the view is
	 * being built.
	 */
	public void setBitmapIsfromTeacher(String bitmapId, boolean isfromTeacher) {
		this.bitmapId = bitmapId;
		this.isfromTeacher = isfromTeacher;
	}

	public void addWidgetFromMaterialLibrary(String file_name, boolean isStretch) {
		setOperationBtnPressed(btnMove);
		mViewPad.getWidgetFromAssets(base_act, file_name, isStretch);
		mViewPad.invalidate();
	}

	@Override
	public void takephotoResultHandle(String path) {
		// decodeFile returns null for a missing or undecodable file, which leads to the notice.
		Bitmap bitmap = loadPicture(path);
		if (bitmap == null) {
			CToast.showToast(base_act, R.string.pic_useless);
		} else if (TAKEPHOTO_FUNCTION == TAKEPHOTO_FOR_BG) {
			mViewPad.setBkBitmap(bitmap);
		} else {
			setOperationBtnPressed(btnMove);
			mViewPad.getWidgetFromBitmap(bitmap, false);
			mViewPad.invalidate();
		}
	}

	private Bitmap loadPicture(String path) {
		// Decodes at full size with no scaling; callers scale afterwards if needed.
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Asks any installed app to open the file as MP4 video. If starting the activity throws, the
	 * user gets a warning instead.
	 */
	public void onPlayVideo(String path) {
		try {
			String type = "video/mp4";
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.fromFile(new File(path));
			intent.setDataAndType(uri, type);
			startActivity(intent);
		} catch (Exception e) {
			CToast.showWarning(base_act, R.string.open_file_exception);
			e.printStackTrace();
		}
	}

	/**
	 * 消息处理 3: 录制满3秒 4: 添加图片控件 REFRESH_DISPLAY: 刷新录制时间 其他: 隐藏加载动画
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 录屏
			case REFRESH_DISPLAY:
				tvRecordTime.setText(DateUtils.formatCounterTimeStr(COUNT_TIME));
				break;
			// Three seconds after startRecord the recording counts as long enough, and stopRecord
			// goes straight to the save dialog.
			case 3:
				isTimeUp = true;
				break;
			// Delayed add from addBitmapWidget. The null check covers a message delivered before
			// the pad exists.
			case 4:
				if (mViewPad != null) {
					mViewPad.getWidgetFromBitmap((Bitmap)msg.obj, false);
					mViewPad.invalidate();
					onMoveClick();
				}
				break;
				// Any other code, such as the 0 sent by hideLoading, hides the activity's loading
				// indicator.
				default:
				base_act.hideloading();
			}
		}
	};

	private void hideLoading() {
		// Waits one second on a background thread, then lets the handler hide the loading
		// indicator on the main thread.
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * 显示录屏时间
	 */
	private Timer timer;
	private TimerTask timerTask;
	int color;
	{
		color = Color.parseColor("#5b9223");
	}
	/**
	 * volatile because the Timer thread increments it while the main thread reads it to format the
	 * display and resets it in cancleCounter.
	 */
	private volatile int COUNT_TIME = 0;
	private TextView tvRecordTime;

	/**
	 * The task and the timer are each created only if missing, so a second call while running does
	 * not start a second tick.
	 */
	private void startCounter() {
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					synchronized (BlankBoardFragment.this) {
						// A tick that was already running when cancelled finds timerTask replaced
						// or null and exits, so it cannot update an old recording's time.
						if (timerTask != this) {
							return;
						}
						// The display message is sent before the increment, so the first tick
						// after 16 ms shows 00 and each later tick one second more.
						mHandler.sendEmptyMessage(REFRESH_DISPLAY);
						COUNT_TIME += 1000;
					}
				}
			};
		}
		if (timer == null) {
			timer = new Timer();
			timer.schedule(timerTask, 16, 1000);
		}
	}

	/**
	 * synchronized on the same monitor as the tick body, so a cancel and a tick never interleave.
	 * Zeroing COUNT_TIME here is the only difference from pauseCounter.
	 */
	private synchronized void cancleCounter() {
		COUNT_TIME = 0;
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	/**
	 * Stops ticking but leaves COUNT_TIME as is, so restartCounter continues from the paused
	 * value.
	 */
	private synchronized void pauseCounter() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
    /**
     * Builds the same kind of task and timer as startCounter, with the same 16 ms first delay and
     * 1 s period.
     */
    private void restartCounter() {
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    synchronized (BlankBoardFragment.this) {
                        if (timerTask != this) {
                            return;
                        }
                        mHandler.sendEmptyMessage(REFRESH_DISPLAY);
                        COUNT_TIME += 1000;
                    }
                }
            };
        }
        if (timer == null) {
            timer = new Timer();
            timer.schedule(timerTask, 16, 1000);
        }
    }

	private RecordVideoConfirmDialog dialog;
	/**
	 * 弹出dialog，提示录屏已经结束
	 */
	private void showRecordVideoConfirmDialog() {
		// The dialog is built once and reused; its button listeners are set again on every show.
		if (dialog == null) {
			dialog = new RecordVideoConfirmDialog(base_act);
		}
		dialog.setMessage(R.string.save).setPositiveButton(R.string.sure).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty name only shows a hint; the dialog stays open so the user can type one.
				if ("".equals(dialog.getInput())) {
					CToast.showWarning(base_act, base_act.getString(R.string.save_video_name_hint));
				} else {
					boolean saved = false;
					try {
						String newFilePath = DirManager.buildVideoRecordPath() + dialog.getInput() + ".mp4";
						if (new File(newFilePath).exists()) {
							// If the name exists, minutes and seconds are appended, so "lesson"
							// becomes "lesson-0742.mp4" at 7 minutes 42 seconds past the hour.
							newFilePath = DirManager.buildVideoRecordPath() + dialog.getInput() + "-" + Encry.getCurrentTimeStamp("mmss") + ".mp4";
						}
						// The recorded file, its "temp" name changed to "mp4", is renamed to the
						// chosen path. A false result or an exception both lead to the failure
						// toast.
						saved = FileUtils.renameFile((DirManager.buildVideoRecordPath() + VideoCapture.filename).replace("temp", "mp4"), newFilePath);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!saved) {
						Toast.makeText(base_act, "视频保存失败", Toast.LENGTH_SHORT).show();
					}
					hideSoftInput(dialog);
					dialog.dismiss();
				}
			}
		});
		dialog.setNegativeButton(R.string.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				hideSoftInput(dialog);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private RecordVideoConfirmDialog dialog5;
	/**
	 * 弹出dialog，提示录屏已经结束
	 */
	private void showRecordVideoConfirmDialog5() {
		// Same reuse and empty-name rule as the dialog for older systems.
		if (dialog5 == null) {
			dialog5 = new RecordVideoConfirmDialog(base_act);
		}
		dialog5.setMessage(R.string.save).setPositiveButton(R.string.sure).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if ("".equals(dialog5.getInput())) {
					CToast.showWarning(base_act, base_act.getString(R.string.save_video_name_hint));
				} else {
					try {
						// 生成视频
						String newFilePath = DirManager.buildVideoRecordPath() + dialog5.getInput() + ".mp4";
						if (new File(newFilePath).exists()) {
							newFilePath = DirManager.buildVideoRecordPath() + dialog5.getInput() + "-" + Encry.getCurrentTimeStamp("mmss") + ".mp4";
						}
						// On 5.0 and later, the recorded segments are merged into the chosen path.
						// Any exception shows the generation-failed toast, and the dialog still
						// closes.
						VideoCapture.mergeVideo(base_act,newFilePath);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(base_act, "视频生成失败", Toast.LENGTH_SHORT).show();
					}
					hideSoftInput(dialog5);
					dialog5.dismiss();
				}
			}
		});
		dialog5.setNegativeButton(R.string.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancel does not merge. It only asks the media scanner to index the mp4 form of
				// the recorder's file name.
				UIhelper.scanPhoto(base_act, (DirManager.buildVideoRecordPath() + VideoCapture.filename).replace("temp","mp4"));
				hideSoftInput(dialog5);
				dialog5.dismiss();
			}
		});
		dialog5.show();
	}

	/**
	 * 停止屏幕录制
	 */
	public void stopRecordHandle() {
        // Stops capture for the running system version, then resets the timer, hides the stop
        // button and puts back the idle label and button state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            VideoCapture.stop5(getActivity());
        } else {
            VideoCapture.stop();
        }
		cancleCounter();
		btnStopRecord.setVisibility(View.INVISIBLE);
		isRecording = false;
		tvRecordTime.setText(R.string.record_weike);
		btnRecordVideo.setSelected(false);
	}

	public void loadImageFromTeacher(Bitmap bm) {
		if (isRecording){
			stopRecordHandle();
		}
		// Stops any recording first, so the teacher's image is not captured into a running video.
		mViewPad.setM_isPushBitmap(true);
		int frameHeight = ScreenParams.getScreenDisplayFrame(base_act);
		// Scaled to at most 90% of the screen width and the display frame height; the pad layout
		// is sized to match the result.
		Bitmap bitmap = BitmapUtils.zoom(bm, ScreenParams.getScreenWidth(base_act) * 9 / 10,frameHeight );
		RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
		// For a 1920-pixel screen the limit is 1536. A narrower image is centred; a wider one sits
		// left of right_layout and is centred vertically.
		if (bitmap.getWidth() < ScreenParams.getScreenWidth(base_act) * 8 / 10) {
			parentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		} else {
			parentParams.addRule(RelativeLayout.LEFT_OF, R.id.right_layout);
			parentParams.addRule(RelativeLayout.CENTER_VERTICAL);
		}
		mViewpadLayout.setLayoutParams(parentParams);

		mViewPad.setBkBitmap(bitmap);

		board_btn_submit.setVisibility(View.VISIBLE);
		m_tip_tv.setVisibility(View.GONE);

	}

	/**
	 * 提交黑板
	 *
	 * @param v 提交按钮
	 */
	private void showSubmitDialog(final View v) {
		// Built on every call; kept in the field so onDestroy can dismiss it.
		submitDialog = new CommonSubmitDialog(base_act);
		submitDialog.setTitle(R.string.notice_msg);
		submitDialog.setMessage(R.string.submit_tips).setPositiveButton(R.string.sure)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// 作业申请加入白板走的逻辑
						if (LauncherActivity.ishomework2AddBlackBoard&&   base_act.otherFrag instanceof HomeWorkWithFragment ){
							((TextView)v).setText(R.string.hassubmit);
							v.setBackgroundColor(base_act.getResources().getColor(R.color.grey_white));
							   ((HomeWorkWithFragment)base_act.otherFrag).submitBlackboard(mViewPad);
						}else {
						// Seconds since pushTime; 95 500 ms elapsed gives "95". After submitting,
						// the button shows the submitted state and the drawing tools are disabled.
						long cutTime = (new Date().getTime() - pushTime.getTime()) / 1000;
						base_act.mOrderExecuteProcess.SubmitBordView(
								mViewPad, cutTime + "");
						board_btn_submit.setText(R.string.hassubmit);
						board_btn_submit.setBackgroundColor(Color.GRAY);
						btAfterSubmit.setVisibility(View.VISIBLE);
						setAllFunctionLayoutEnabled(false);}
						submitDialog.dismiss();
					}
				});
		submitDialog.setNegativeButton(R.string.cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Cancel enables the submit button again after the click handler disabled
						// it.
						v.setEnabled(true);
						submitDialog.dismiss();
					}
				});
		submitDialog.show();
	}

	private InputMethodManager imm;

	/**
	 * 显示清空dialog
	 *
	 * @param v 清空画板按钮
	 */
	private void showClearDialog(final View v) {
		// Built once and reused. Confirm clears the whole pad through onClearClick.
		if (clearDialog == null) {
			clearDialog = new CommonSubmitDialog(base_act);
		}
		clearDialog.setTitle(R.string.notice_msg);
		clearDialog.setMessage(R.string.empty_tips).setPositiveButton(R.string.sure)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						onClearClick(v);
						clearDialog.dismiss();
					}
				});
		clearDialog.setNegativeButton(R.string.cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						v.setEnabled(true);
						clearDialog.dismiss();
					}
				});
		clearDialog.show();
	}

	/**
	 * Covers trash, undo, move, draw, eraser, add-picture and the five colour buttons. Redo, save,
	 * background and the tab controls are not included.
	 */
	private void setAllFunctionLayoutEnabled(boolean bool){
		btnTrash.setEnabled(bool);
		btnUndo.setEnabled(bool);
		btnMove.setEnabled(bool);
		btnDraw.setEnabled(bool);
		btnEraser.setEnabled(bool);
		btnAddPic.setEnabled(bool);
        btnColorBlack.setEnabled(bool);
        btnColorBlue.setEnabled(bool);
        btnColorGreen.setEnabled(bool);
        btnColorRed.setEnabled(bool);
        btnColorYellow.setEnabled(bool);
	}

	private void hideSoftInput(Dialog dialog) {
		// The input method service is looked up once and cached. The keyboard is hidden through
		// the window token of the view that has focus in the dialog.
		if (imm == null) {
			imm = (InputMethodManager) base_act
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// 下载黑板
	private void onPreload(String bitmapId) {
		// Downloads the blackboard image for this id without blocking. A successful load goes to
		// loadImageFromTeacher; a failure leaves the board empty.
		ImageLoader.getInstance().loadImage(Const.buildBlackboardUrl(bitmapId), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				loadImageFromTeacher(loadedImage);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
			}
		});
	}
}
