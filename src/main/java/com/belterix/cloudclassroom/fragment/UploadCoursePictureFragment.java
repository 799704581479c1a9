/*
 * Shows up to nine picture paths in a grid, lets the user attach up to three knowledge points, and
 * uploads the pictures on a background executor. A trailing empty string in the path list stands
 * for the add tile, which opens the camera or the album picker. The grid adapter, the picker
 * callback, addFile and the upload button all share that one list. Upload progress, end and error
 * events reach the UI through mHandler, which calls updateProgress, onUploadEnd or onUploadError.
 */
package com.belterix.cloudclassroom.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.adapter.UploadAdapter;
import com.belterix.cloudclassroom.album.ImageItem;
import com.belterix.cloudclassroom.data.KnowledgeInfo;
import com.belterix.cloudclassroom.data.OperateData;
import com.belterix.cloudclassroom.dialog.CommonSubmitDialog;
import com.belterix.cloudclassroom.dialog.LoadingProgressDialog;
import com.belterix.cloudclassroom.interfaces.OnProgressChangedListener;
import com.belterix.cloudclassroom.interfaces.TakephotoHandler;
import com.belterix.cloudclassroom.popupwindows.AlbumPicPopupWindow2;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.UIhelper;
import com.belterix.cloudclassroom.utils.WeakHandler;

import java.util.ArrayList;
import java.util.List;

public class UploadCoursePictureFragment extends BaseFragment implements TakephotoHandler{
	private View view;

	private GridView gridView;
	private UploadAdapter adapter;
	/**
	 * Backs the grid adapter. When there are fewer than nine pictures, the last entry is "" and is
	 * drawn as the add tile. Code that takes real paths from it removes that "" first.
	 */
	private List<String> list = new ArrayList<String>();
	private TextView tvUpload;
	private TextView tvKnowledge;
	private TextView tvBack;
	private LinearLayout llKnowledgeContainer;
	private List<KnowledgeInfo> knowledgeInfos = new ArrayList<KnowledgeInfo>();
	/**
	 * This is the nested WeakHandler subclass below, not android.os.Handler. It is built with this
	 * fragment as its owner.
	 */
	private Handler mHandler = new Handler(this);
	private final static int UPDATE_PROGRESS = 1;
	private final static int UPLOAD_END = 2;
	private final static int UPLOAD_ERROR = 3;
	private LoadingProgressDialog progressDialog;
	/** 相机参数用于识别跳转到选择照片方式或者拍照方式 **/
	private boolean isTakePhoto;
	/**
	 * The upload calls this listener from the executor thread. Each event becomes a message on
	 * mHandler, so dialogs and views are only touched when handleMessage runs. Progress travels as
	 * a boxed Integer in obj.
	 */
	private OnProgressChangedListener m_listener = new OnProgressChangedListener() {
		@Override
		public void onProgressChanged(int progress) {
			Message msg = new Message();
			msg.what = UPDATE_PROGRESS;
			msg.obj = progress;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onEnded() {
			mHandler.sendEmptyMessage(UPLOAD_END);
		}

		@Override
		public void onError() {
			mHandler.sendEmptyMessage(UPLOAD_ERROR);
		}
	};

	@Override
	public View onProvideView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_upload_course_picture,
				null);
		// Needs fragment arguments. The isTakePhoto flag decides whether the add tile opens the
		// camera fragment or the album popup.
		isTakePhoto = getArguments().getBoolean("isTakePhoto");
		initViews();
		return view;
	}

	private void initViews() {
		gridView = (GridView) view.findViewById(R.id.gv);
		tvBack = (Button) view.findViewById(R.id.back);
		tvUpload = (Button) view.findViewById(R.id.upload);
		tvKnowledge = (TextView) view.findViewById(R.id.tv_knowledge);
		llKnowledgeContainer = (LinearLayout) view
				.findViewById(R.id.ll_knowledge_container);
		list.addAll(getArguments().getStringArrayList("files"));
		// Example: three incoming files give [a, b, c, ""]; nine files get no add tile because
		// nine is the limit.
		if (list.size() < 9) {
			list.add("");
		}
		adapter = new UploadAdapter(base_act, list);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//判断是否是最后一张图片，且是否为空字符串（最后一张图片是文件选择图标）
				if((position == list.size() - 1) && "".equals(list.get(position))){
					//判断点击是否为拍照
					if(isTakePhoto){
						UIhelper.toTakePhotoFragment(base_act, UploadCoursePictureFragment.this,0,0);
					}else{
						onChoosePicPopup(list);
					}
				}else{
					// Tapping a real picture opens the gallery. Because "" can only be last,
					// removing it leaves every earlier index unchanged, so position still points
					// at the tapped picture.
					FragmentNavController controller = new FragmentNavController("galleryview");
					GalleryFragment fragment = new GalleryFragment();
					Bundle bundle = new Bundle();
					ArrayList<String> pics = new ArrayList<String>();
					pics.addAll(list);
					pics.remove("");
					bundle.putStringArrayList("urls", pics);
					bundle.putInt("currIndex", position);
					fragment.setArguments(bundle);
					controller.addChildFragment(UploadCoursePictureFragment.this, fragment, R.id.frag_container);
				}
			}
		});
		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				final CommonSubmitDialog dialog = new CommonSubmitDialog(
						base_act);
				dialog.setTitle(R.string.notice_msg);
				dialog.setMessage(R.string.exit_msg);
				dialog.setPositiveButton(R.string.sure).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								base_act.onFragBackwards();
								dialog.dismiss();
							}
						});
				dialog.setNegativeButton(R.string.cancel).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				dialog.show();
			}
		});
		tvUpload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A size above one means at least one real path besides the tile. [""] alone only
				// shows the no-selection toast.
				if (list.size() > 1) {
					List<String> files = new ArrayList<String>(list);
					files.remove("");
					// Knowledge point ids are joined with commas and the trailing comma is cut, so
					// ids 4 and 7 become "4,7,", then "4,7". With no tags the string stays empty.
					String knowledgePointIds = "";
					if (knowledgeInfos.size() > 0) {
						for (KnowledgeInfo knowledgeInfo : knowledgeInfos) {
							knowledgePointIds += knowledgeInfo.getId() + ",";
						}
						knowledgePointIds = knowledgePointIds.substring(0,
								knowledgePointIds.length() - 1);
					}
					// Disabled so a second tap cannot start another upload. Only onUploadError
					// enables it again.
					tvUpload.setEnabled(false);
					uploadFile(files, knowledgePointIds);
				} else {
					CToast.showException(base_act,
							R.string.upload_picture_no_selected_msg);
				}
			}
		});
		tvKnowledge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The container's child count matches knowledgeInfos, because the two change
				// together on add and on delete. That caps the tags at three.
				if (llKnowledgeContainer.getChildCount() >= 3) {
					CToast.showException(base_act,
							R.string.knowledge_selected_msg);
				} else {
					FragmentNavController controller = new FragmentNavController("knowledgepoint");
					KnowledgePointFragment fragment = new KnowledgePointFragment();
					fragment.setKnowledgeSelectCompleted(new KnowledgePointFragment.KnowledgeSelectCompleted() {

						@Override
						public void onCompleted(KnowledgeInfo knowledgeInfo) {
							// A point that contains() already finds is ignored, so no duplicate
							// tag view is added.
							if (!knowledgeInfos.contains(knowledgeInfo)) {
								knowledgeInfos.add(knowledgeInfo);
								llKnowledgeContainer
										.addView(buildKnowledgeView(knowledgeInfo));
							}
						}
					});
					controller.addChildFragment(UploadCoursePictureFragment.this, fragment, R.id.frag_container);
				}
			}
		});
	}

	/**
	 * 构建知识点标签视图，长按可删除
	 */
	private TextView buildKnowledgeView(final KnowledgeInfo knowledgeInfo) {
		
		final TextView textView = new TextView(base_act);
		textView.setTextSize(18);
		textView.setPadding(10, 10, 10, 10);
		textView.setTextColor(base_act.getResources().getColor(R.color.black));
		textView.setText(knowledgeInfo.getName());
		textView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				final CommonSubmitDialog dialog = new CommonSubmitDialog(
						base_act);
				dialog.setTitle(R.string.notice_msg);
				dialog.setMessage(R.string.delete_knowledge_point_msg);
				dialog.setPositiveButton(R.string.sure).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Removes the view and the info together, keeping the three-tag
								// count in step with the list.
								llKnowledgeContainer.removeView(textView);
								knowledgeInfos.remove(knowledgeInfo);
								dialog.dismiss();
							}
						});
				dialog.setNegativeButton(R.string.cancel).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				dialog.show();
				return true;
			}
		});
		return textView;
	}

	public void onChoosePicPopup(final List<String> imagePaths) {
		AlbumPicPopupWindow2.ChoosePicCallback choosePicCallback = new AlbumPicPopupWindow2.ChoosePicCallback() {
			@Override
			public void updateChoosePic(List<ImageItem> itemS) {
				addFiles(itemS);
			}

			@Override
			public int getHasChoosePicsSize() {
				// Reports how many real pictures are already chosen, for the picker's limit. [a,
				// b, ""] gives 2, and eight pictures plus the tile (size 9) give 8. Nine entries
				// without "" give 9.
				int size = 0;
				if (imagePaths == null) {
					size = 0;
				} else {
					size = imagePaths.size();
					if (size == 9) {
						if ("".equals(imagePaths.get(size - 1))) {
							size = 8;
						}
					} else {
						size -= 1;
					}
				}
				return size;
			}

			@Override
			public void setCameraPic(String path) {
			}
		};
		AlbumPicPopupWindow2 albumPicPopupWindow = new AlbumPicPopupWindow2(
				base_act, choosePicCallback, false, true);
		albumPicPopupWindow.setFullScreen();
		View titleView = view.findViewById(R.id.title_layout);
		// Offsetting by minus the title height makes the full-screen popup start over the title
		// bar instead of below it.
		albumPicPopupWindow.showAsDropDown(titleView, 0, -titleView.getMeasuredHeight());
	}

	@Override
	public boolean onSideBarBtnPressed(View biew, int btnId) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * 添加文件
	 * 
	 * @param itemS
	 */
	private void addFiles(List<ImageItem> itemS) {
		
		// Adds every chosen path first, then refreshes the grid once.
		for (ImageItem item : itemS) {
			addFile(item.imagePath);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 添加文件
	 * 
	 * @param path
	 */
	private void addFile(String path) {
	
		
		// Inserts each path just before the last entry, the add tile. Example: eight pictures plus
		// the tile is size 9; inserting makes 10, and removing the last entry drops the tile,
		// leaving nine pictures.
		if(list.size()<11){
			list.add(list.size()-1, path);
			if(list.size() ==10){
				list.remove(list.size()-1);
			}
		}else{
			CToast.showToast(base_act,R.string.no_more_than_nine);
		}
	}

	/**
	 * 上传文件
	 * 
	 * @param files
	 * @param pointIds
	 */
	private void uploadFile(final List<String> files, final String pointIds) {
		// The upload runs on the app executor, off the UI thread. The subject id comes from the
		// course element fragment, and progress is reported through m_listener.
		AppClassClient.getInstance().getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				OperateData.uploadCourseFile(base_act, base_act.getUser_2().getUserId(), base_act.cFrag.getCourseElementFragment().subjectId + "", files,
						pointIds, "", "", m_listener);
			}
		});
	}

	private void updateProgress(int progress) {
		// The dialog is built on the first progress message and reused after that. Its maximum is
		// 100, so progress values are read as percentages.
		if (progressDialog == null) {
			progressDialog = new LoadingProgressDialog(base_act, false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMaxProgress(100);
		}
		progressDialog.setProgress(progress);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void onUploadEnd() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Leaves this screen, then reloads the course element list for the same subject so the new
		// pictures appear.
		base_act.onFragBackwards();
		base_act.cFrag.getCourseElementFragment().requestCourseEleList(base_act.cFrag.getCourseElementFragment().subjectId);
	}

	private void onUploadError() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Enables the upload button again so the user can retry after the failure toast.
		tvUpload.setEnabled(true);
		CToast.showException(base_act, R.string.upload_failed);
	}

	private static class Handler extends WeakHandler<UploadCoursePictureFragment> {

		public Handler(UploadCoursePictureFragment owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Turns each message code back into the matching fragment call. UPDATE_PROGRESS
			// unboxes the Integer placed in obj by m_listener.
			UploadCoursePictureFragment frag = getOwner();
			switch (msg.what) {
			case UPDATE_PROGRESS:
				frag.updateProgress((Integer) msg.obj);
				break;
			case UPLOAD_END:
				frag.onUploadEnd();
				break;
			case UPLOAD_ERROR:
				frag.onUploadError();
				break;
			}
		}

	}

	@Override
	public void takephotoResultHandle(String photoPath) {
		addFile(photoPath);
		if(adapter!=null)
			adapter.notifyDataSetChanged();
	}
}
