/*
 * Builds the user-center screen: a profile header with avatar, name and school, a row of count
 * fields, a horizontal list of micro-lessons (weike), and four left-hand tabs that swap child
 * fragments into a container. Profile counts are fetched as JSON on the shared executor, parsed
 * with Gson, and handed back through mHandler, which updates the views. Changing the avatar goes
 * through a popup, then either the album and crop flow or the take-photo flow; both end in
 * changeAvatar. changeAvatar shows the new picture at once and then uploads it in the background,
 * again reporting through mHandler. onProvideView must run initView before initData and
 * setListeners, because both read the view fields.
 */
package com.belterix.cloudclassroom.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.CourseElement;
import com.belterix.cloudclassroom.data.OperateData;
import com.belterix.cloudclassroom.data.StudentInfo;
import com.belterix.cloudclassroom.data.UserCenterInfo;
import com.belterix.cloudclassroom.data.WeikeInfo;
import com.belterix.cloudclassroom.interfaces.CropPictureListener;
import com.belterix.cloudclassroom.interfaces.OnProgressChangedListener;
import com.belterix.cloudclassroom.interfaces.TakephotoHandler;
import com.belterix.cloudclassroom.popupwindows.AlbumPopupWindow;
import com.belterix.cloudclassroom.popupwindows.AlbumPopupWindow.onAlbumItemClickListener;
import com.belterix.cloudclassroom.popupwindows.ChangeAvataPopupWindow;
import com.belterix.cloudclassroom.popupwindows.NoLicensePopupWindow;
import com.belterix.cloudclassroom.ui.CircleImageView;
import com.belterix.cloudclassroom.ui.HorizontalListView;
import com.belterix.cloudclassroom.utils.AnimationUtils;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.Const;
import com.belterix.cloudclassroom.utils.DirManager;
import com.belterix.cloudclassroom.utils.FileUtils;
import com.belterix.cloudclassroom.utils.ImageLoaderUtils;
import com.belterix.cloudclassroom.utils.LicenseManager;
import com.belterix.cloudclassroom.utils.LicenseManager.BindingCallBack;
import com.belterix.cloudclassroom.utils.ScreenParams;
import com.belterix.cloudclassroom.utils.StringUtil;
import com.belterix.cloudclassroom.utils.UIhelper;
import com.belterix.cloudclassroom.utils.UploadUtil;
import com.belterix.cloudclassroom.utils.bitmap.BitmapManager;
import com.belterix.cloudclassroom.utils.bitmap.BitmapUtils;
import com.belterix.cloudclassroom.utils.download.DownloadUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.HttpException;

public class UserCenterFragment extends BaseFragment implements TakephotoHandler {
	private View view;

	private ImageView ivBack;
	private CircleImageView ivShowPhoto;
	private CircleImageView ivChangePhoto;
	private TextView tvAccount;
	private TextView tvSysSetting;
	private TextView tvAbout;
	private TextView tvHelp;
	private TextView tvName;
	private TextView tvLeftName;
	private TextView tvSchool;
	private TextView tvLicense;

	private TextView tvCourseCount;
	private TextView tvWeiKeCount;
	private TextView tvResourceCount;
	private TextView tvExamCount;
	private TextView tvHomeWorkCount;
	private Button btnLogout;

	private HorizontalListView lvWeike;
	private FrameLayout container;
	private TextView tvWeikeTitle;
	private UserCenterInfo userCenterInfo;
	private List<WeikeInfo> list;
	private Adapter mAdapter;
	private BitmapManager bitmapManager;
	/**
	 * The four message codes are the contract between the background tasks and mHandler. The
	 * upload tasks post the first two, and initData's task posts the last two.
	 */
	private final int UPLOAD_PHOTO_SUCCESS = 0;
	private final int UPLOAD_PHOTO_FAIL = 1;
	private final int LOAD_DATA_SUCCESS = 2;
	private final int LOAD_DATA_FAILED = 3;

	/**
	 * Runs on the looper of the thread that builds the fragment. Every message first hides the
	 * loading indicator, including LOAD_DATA_FAILED, which has no case of its own, so a failed
	 * load only clears the spinner.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			base_act.hideloading();
			switch (msg.what) {
			case UPLOAD_PHOTO_SUCCESS:
				// Once the upload succeeds, the local file is copied to the avatar cache path
				// named by the user id. The loader's cached avatar for that id is then cleared, so
				// later loads pick up the new picture.
				String tofilePath = bitmapManager.getContactAvatarPath() + base_act.getUser_2().getUserId();
				FileUtils.copyFile((String) msg.obj, tofilePath);
				ImageLoaderUtils.clearUserAvatarCache(base_act.getUser_2()
						.getUserId());
				CToast.showToast(base_act, R.string.upload_photo_success);
				break;
			case UPLOAD_PHOTO_FAIL:
				CToast.showToast(base_act, R.string.upload_photo_failed);
				break;
			case LOAD_DATA_SUCCESS:
				UserCenterInfo info = (UserCenterInfo)msg.obj;
				// A parsed reply can still carry a server-side failure. In that case the server's
				// message is shown and the previously stored userCenterInfo is left untouched.
				if(info.isSuccess()){
					userCenterInfo = info;
					showUserCenterData(info);
				}else{
					CToast.showException(base_act, info.getMsg());
				}
				break;
			}
		}
	};

	/**
	 * 初始化用户中心界面
	 */
	@Override
	public View onProvideView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The default portrait bitmap is the placeholder for this fragment's BitmapManager, which
		// supplies the avatar cache directory used in mHandler.
		view = inflater.inflate(R.layout.layout_user_center, null, false);
		bitmapManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.portrait_anyone));
		initView();
		initData();
		setListeners();
		return view;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		container = (FrameLayout)view.findViewById(R.id.container);
		ivBack = (ImageView) view.findViewById(R.id.iv_back);
		// Slides the back arrow in from 150 px to the left over 250 ms.
		AnimationUtils.TranslateAnimtion(ivBack, 250, -150, 0, 0, 0);
		ivShowPhoto = (CircleImageView) view.findViewById(R.id.iv_photo);
		ivChangePhoto = (CircleImageView) view.findViewById(R.id.iv_photo_change);
		tvAccount = (TextView) view.findViewById(R.id.tv_myaccount);
		tvSysSetting = (TextView) view.findViewById(R.id.tv_system_setting);
		tvAbout = (TextView) view.findViewById(R.id.tv_about);
		tvHelp = (TextView) view.findViewById(R.id.tv_help);
		tvName = (TextView) view.findViewById(R.id.tv_name);
		tvLeftName = (TextView) view.findViewById(R.id.tv_left_name);
		tvSchool = (TextView) view.findViewById(R.id.tv_school);
		tvLicense = (TextView)view.findViewById(R.id.tv_license);
		tvCourseCount = (TextView) view.findViewById(R.id.tv_course_count);
		tvWeiKeCount = (TextView) view.findViewById(R.id.tv_weike_count);
		tvResourceCount = (TextView) view.findViewById(R.id.tv_resource_count);
		tvExamCount = (TextView) view.findViewById(R.id.tv_exam_count);
		tvHomeWorkCount = (TextView) view.findViewById(R.id.tv_homework_count);
		btnLogout = (Button) view.findViewById(R.id.btn_logout);
		tvWeikeTitle = (TextView)view.findViewById(R.id.tv_weike_title);
		// Opens with the account tab marked as selected, which matches the container being hidden
		// so the account panel shows.
		setPressed(tvAccount);
		lvWeike = (HorizontalListView) view.findViewById(R.id.lv_weike);
		// Both avatar views are filled from the same user id, so the large and small circles
		// always show the same picture.
		ImageLoaderUtils.loadAvatar(String.valueOf(base_act.getUser_2()
				.getUserId()), ivShowPhoto, false);
		ImageLoaderUtils.loadAvatar(String.valueOf(base_act.getUser_2()
				.getUserId()), ivChangePhoto, false);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// The loading indicator shown here is hidden by mHandler on whichever outcome the task
		// posts.
		base_act.showloading();
		AppClassClient.getInstance().getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				try {
					String uid = AppClassClient.getInstance().getUserInfo().getUserId();
					Gson gson = new Gson();
					String jsonData = OperateData.loadUserCenterInfo(base_act, uid);
					// Gson returns null for null or empty input, which becomes LOAD_DATA_FAILED
					// rather than a crash. Malformed JSON takes the JsonSyntaxException branch
					// instead.
					UserCenterInfo info = gson.fromJson(jsonData, UserCenterInfo.class);
					Message msg = new Message();
					msg.what = info != null ? LOAD_DATA_SUCCESS : LOAD_DATA_FAILED;
					msg.obj = info;
					mHandler.sendMessage(msg);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(LOAD_DATA_FAILED);
				} catch (HttpException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(LOAD_DATA_FAILED);
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(LOAD_DATA_FAILED);
				}
			}
		});
		// The name and school come from the cached user info synchronously, so they appear before
		// the network reply. A null user leaves these labels as inflated.
		StudentInfo info = AppClassClient.getInstance().getUserInfo();
		if(info != null){
			tvName.setText(info.getName());
			tvLeftName.setText(info.getName());
			tvSchool.setText(info.getSchoolName());
		}
		// The license label is hidden, but its click handler stays attached and would work if the
		// label were made visible.
		tvLicense.setVisibility(View.GONE);
		tvLicense.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final LicenseManager licenseManager = LicenseManager.getInstance(base_act);
				final String code = licenseManager.getLicenseCode();
				// Acts as a toggle. With a license bound, it unbinds it, clears the stored code
				// and refreshes the label. Without one, it opens the license popup and refreshes
				// only after that popup reports success.
				if (licenseManager.hasLicense()) {
					base_act.showloading();
					licenseManager.unBindingLicense(code, new BindingCallBack() {
						
						@Override
						public void onSuccess() {
							licenseManager.setLicenseCode(null);
							refreshLicenseText();
							base_act.hideloading();
						}
						
						@Override
						public void onFailed(String msg) {
							// An empty failure message closes the spinner without showing a toast.
							if (!TextUtils.isEmpty(msg)) {
								CToast.showException(base_act, msg);
							}
							base_act.hideloading();
						}
					});
				} else {
					base_act.showNoLicensePopupWindow("", new NoLicensePopupWindow.CallBack() {
						
						@Override
						public void onSuccess(String code) {
							refreshLicenseText();
						}
					});
				}
			}
		});
	}
	
	private void refreshLicenseText() {
		LicenseManager licenseManager = LicenseManager.getInstance(base_act);
		if (licenseManager.hasLicense()) {
			// Formats the bound code into the has_license string. Otherwise it falls back to the
			// fixed no_license text.
			tvLicense.setText(base_act.getString(R.string.has_license, licenseManager.getLicenseCode()));
		} else {
			tvLicense.setText(R.string.no_license);
		}
	}

	/**
	 * 设置左边按钮选中状态
	 * 
	 * @param view
	 */
	private void setPressed(View view) {
		// Keeps the four tabs mutually exclusive: all are cleared, then only the tapped view is
		// selected.
		tvAccount.setSelected(false);
		tvSysSetting.setSelected(false);
		tvAbout.setSelected(false);
		tvHelp.setSelected(false);
		view.setSelected(true);
	}

	/**
	 * 设置监听事件
	 */
	private void setListeners() {
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				base_act.onFragBackwards("usercenterfragment");
			}
		});
		//点击圆形头像弹出更换头像菜单
		ivShowPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showChangePhotoPop(v);
			}
		});
		//设置点击圆形头像
		ivChangePhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		//设置微课点击事件
		lvWeike.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list is null until the first successful load, so taps before then are
				// ignored. The position indexes the same list the adapter was built from.
				if(list != null){
					CourseElement element = list.get(position).toCourseElement();
					// Paid lessons open the payment window instead of opening the lesson. Free
					// ones pass the CourseElement as a serializable extra under the key
					// "CourseElement".
					if(element.isNeedPay()){
						base_act.showNeedPayWindow(element);
					}else{
						Intent intent = new Intent();
						Bundle b = new Bundle();
						b.putSerializable("CourseElement", element);
						intent.putExtras(b);
						intent.setClass(base_act, ContainFragment.class);
						startActivity(intent);
					}
				}
			}
		});
		tvAccount.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setPressed(v);
				// The account tab has no child fragment. It just hides the container so the
				// account panel underneath shows again.
				container.setVisibility(View.GONE);
			}
		});
		tvSysSetting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setPressed(v);
				container.setVisibility(View.VISIBLE);
				// Each of the other tabs makes the container visible, then adds a new child
				// fragment into R.id.container, tagged with its name.
				FragmentNavController controller = new FragmentNavController("syssettingfragment");
				SysSettingFragment fragment = new SysSettingFragment();
				controller.addChildFragment(UserCenterFragment.this, fragment, R.id.container);
			}
		});
		tvAbout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setPressed(v);
				container.setVisibility(View.VISIBLE);
				FragmentNavController controller = new FragmentNavController("aboutfragment");
				AboutFragment fragment = new AboutFragment();
				controller.addChildFragment(UserCenterFragment.this, fragment, R.id.container);
			}
		});
		tvHelp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setPressed(v);
				container.setVisibility(View.VISIBLE);
				FragmentNavController controller = new FragmentNavController("helpcenterfragment");
				HelpCenterFragment fragment = new HelpCenterFragment();
				controller.addChildFragment(UserCenterFragment.this, fragment, R.id.container);
			}
		});
		btnLogout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIhelper.logout(base_act, 0);
			}
		});
	}

	private void showUserCenterData(UserCenterInfo info) {
		if(info != null){
			// The five count fields are filled straight from the info getters, with no formatting
			// applied.
			tvCourseCount.setText(info.getCourseCount());
			tvWeiKeCount.setText(info.getMicroCount());
			tvResourceCount.setText(info.getResourceCount());
			tvExamCount.setText(info.getExamCount());
			tvHomeWorkCount.setText(info.getHomeworkCount());
			// Replaces the fragment's list reference, which the item-click listener reads. A null
			// or empty list hides the micro-lesson title.
			list = info.getMicroList();
			if(list != null && list.size() > 0){
				tvWeikeTitle.setVisibility(View.VISIBLE);
				// The adapter is built only on the first non-empty load. Later loads only call
				// notifyDataSetChanged on the adapter that already exists.
				if(mAdapter == null){
					mAdapter = new Adapter(base_act, list);
					lvWeike.setAdapter(mAdapter);
				}else{
					mAdapter.notifyDataSetChanged();
				}
			}else{
				tvWeikeTitle.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 改变头像Popup
	 * 
	 * @param view
	 */
	private void showChangePhotoPop(final View view) {
		final ChangeAvataPopupWindow popupWindow = new ChangeAvataPopupWindow(base_act);
		popupWindow.setBtnLocalPicClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// The first popup is dismissed before the album opens, so only one of the two
				// popups is on screen at a time.
				onAlbumPopup(view);
			}
		});
		popupWindow.setBtnTakePhotoClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The photo result comes back through takephotoResultHandle, which sends it into
				// changeAvatar just like the album path.
				UIhelper.toTakePhotoFragment(base_act, UserCenterFragment.this, 110, 110, true);
				popupWindow.dismiss();
			}
		});
		// Drops the menu below the tapped avatar, shifted 50 px to the left.
		popupWindow.showAsDropDown(view, -50, 0);
	}

	/**
	 * 显示图册Popup
	 * 
	 * @param view
	 */
	private void onAlbumPopup(View view) {
		AlbumPopupWindow albumPopupWindow = new AlbumPopupWindow(base_act, false);
		albumPopupWindow
				.setOnAlbumItemListener(new onAlbumItemClickListener() {
					@Override
					public void onClick(String path) {
						// A path that fails to decode is silently ignored. A decoded bitmap goes
						// to the crop screen, and only a successful crop reaches changeAvatar,
						// with the cropped file's path.
						Bitmap bm = BitmapUtils.loadBitmapFromSdCard(path, base_act);
						if (bm != null) {
							UIhelper.toCropPictureFragment(base_act, bm, true, new CropPictureListener() {
								
								@Override
								public void onSuccess(String path) {
									changeAvatar(path);
								}
								
								@Override
								public void onFailed(String msg) {
									CToast.showException(base_act, msg);
								}
							});
						}
					}
				});
		// Sizes the album to three fifths of the screen height. For example, a 1920 px tall screen
		// gives 1920 * 3 / 5 = 1152 px.
		albumPopupWindow.setHeight(ScreenParams.getScreenHeight(base_act) * 3 / 5);
		albumPopupWindow.showAsDropDown(view, 0, 0);
	}

	/**
	 * Updates both avatar views and the activity's portrait before the upload starts. A failed
	 * upload therefore shows a toast but leaves the new picture on screen.
	 */
	public void changeAvatar(final String path) {
		Bitmap bm = BitmapUtils.loadBitmapFromSdCard(path, base_act);
		if (bm != null) {
			ivShowPhoto.setImageBitmap(bm);
			ivChangePhoto.setImageBitmap(bm);
			base_act.setPortrait(bm);
			AppClassClient.getInstance().getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					List<String> paths = new ArrayList<String>();
					paths.add(path);
					// The user id is filled into the upload URL's %s slot, under Const.SERVER.
					String url = String.format(Const.SERVER + "/services/lexin/user/%s/avatar/upload",
							base_act.getUser_2().getUserId());
					LinkedHashMap<String, File> attachments = new LinkedHashMap<String, File>();
					for (String str : paths) {
						// Each attachment is keyed by its own path. With a single path there is
						// exactly one file part.
						attachments.put(str, new File(str));
					}
					UploadUtil.uploadFile(base_act, url, null, attachments, new OnProgressChangedListener() {
								@Override
								public void onProgressChanged(int progress) {
								}

								@Override
								public void onError() {
									// Upload failure only posts a toast message, and nothing is
									// copied to the avatar cache.
									mHandler.sendEmptyMessage(UPLOAD_PHOTO_FAIL);
								}

								@Override
								public void onEnded() {
									Message msg = new Message();
									// The original path travels in msg.obj so the handler can copy
									// this same file into the avatar cache.
									msg.obj = path;
									msg.what = UPLOAD_PHOTO_SUCCESS;
									mHandler.sendMessage(msg);
								}
							});
				}
			});
		} else {
			CToast.showToast(base_act, R.string.pic_useless);
		}
	}

	/**
	 * Serves the micro-lesson rows of the horizontal list. It has its own BitmapManager, whose
	 * placeholder is the lesson-item background.
	 */
	class Adapter extends BaseAdapter{
		
		private LauncherActivity activity;
		private List<WeikeInfo> list;
		private BitmapManager bitmapManager;

		public Adapter(LauncherActivity activity, List<WeikeInfo> list){
			this.activity = activity;
			this.list = list;
			bitmapManager = new BitmapManager(BitmapFactory.decodeResource(activity.getResources(), R.drawable.bg_user_center_weike_item));
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the list view draws no rows instead of failing.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, because the items carry no id the list needs.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled. The child views are looked up once per inflated row and cached in
			// a ViewHolder on the row's tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(activity, R.layout.item_user_center_weike, null);
				holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
				holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
				holder.ivIsVip = (ImageView)convertView.findViewById(R.id.isvip);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			WeikeInfo item = list.get(position);
			if(item != null){
				holder.tvName.setText(item.getResourceName());
				String picUrl = item.getPicPath();
				String vfsUrl = AppClassClient.getInstance().getUserInfo().getVfsUrl();
				// The cover picture is loaded only when both the item's picture path and the
				// user's VFS base URL are present. Otherwise the image is cleared, so a recycled
				// row does not keep the previous lesson's picture.
				if(!StringUtil.isEmpty(picUrl) && !StringUtil.isEmpty(vfsUrl)){
					picUrl = DownloadUtil.buildVfsDownloadUrlIfNeed(vfsUrl, picUrl);
					// The resource id is passed along with the image directory to the bitmap
					// manager for this picture.
					bitmapManager.loadBitmap(picUrl, DirManager.buildImagePath(), item.getResourceId(), holder.ivImage);
				}else{
					holder.ivImage.setImageBitmap(null);
				}
				// Only an isVip value of exactly 1 shows the VIP badge. Any other value hides it,
				// which also resets recycled rows.
				if(1 == item.getIsVip()){
					holder.ivIsVip.setVisibility(View.VISIBLE);
				}else{
					holder.ivIsVip.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		/**
		 * Holds one row's three child views, so getView skips repeated findViewById calls on
		 * recycled rows.
		 */
		class ViewHolder{
			TextView tvName;
			ImageView ivImage;
			ImageView ivIsVip;
		}
		
	}

	@Override
	public boolean onSideBarBtnPressed(View view, int index) {
		// Returns false for every sidebar button.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key, so this fragment never claims a key press.
		return false;
	}

	@Override
	public void takephotoResultHandle(String path) {
		// Camera results enter the same decode, display and upload path as album picks.
		changeAvatar(path);
	}
}
