/*
 * Shows the file of one course element with its size, name and type icon, and downloads the file
 * unless a local copy already exists. The constructor binds a download service. When the service
 * connects, openFile either opens the local copy or calls startDownload. In the server version,
 * startDownload asks the service to check the server file, and download4Server then acts on a
 * state map: it starts the push download or shows a network error. The element is held in a static
 * field shared by every instance, and the service is unbound when the dialog is dismissed.
 */
package com.belterix.cloudclassroom.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.CourseElement;
import com.belterix.cloudclassroom.system.FileOpeningHelper;
import com.belterix.cloudclassroom.utils.FileTypeFilter;
import com.belterix.cloudclassroom.utils.FileUtils;
import com.belterix.cloudclassroom.utils.StringUtil;
import com.belterix.cloudclassroom.utils.bitmap.BitmapUtils;
import com.belterix.cloudclassroom.utils.download.DownloadServiceHelper;
import com.belterix.cloudclassroom.utils.download.DownloadStateInfo;
import com.belterix.cloudclassroom.utils.download.DownloadUtil;

import java.util.Map;

public class DownloadSubjectDialog extends BaseDialog {

	private ProgressBar					progressBar;
	private TextView					file_size;
	private TextView					file_type_tv;
	private ImageView					iv;
	private Button						btnExit;
	/**
	 * Static, so constructing another dialog replaces the element that every existing instance
	 * reads in openFile, startDownload and download4Server.
	 */
	private static CourseElement		element;
	private int							type;
	private DownloadServiceHelper		mServiceHelper;
	/**
	 * State codes compared with the "state" entry of the map in download4Server.
	 */
	private final int					TO_DOWNLOAD 	= 2;
	private final int					NET_ERROR = -1;
	private View view;
	private Context context;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public DownloadSubjectDialog(Context context, int theme) {
		super(context, theme);
	}

	protected DownloadSubjectDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * The content view must be set before initViews, whose findViewById calls need it; init binds
	 * the service first, and openFile only runs later from the connect callback.
	 */
	public DownloadSubjectDialog(Context context, CourseElement element) {
		super(context, R.style.Updatedialog);
		view = LayoutInflater.from(context).inflate(R.layout.downloadsubject_dialog, null);
        this.setContentView(view);
		this.context = context;
		DownloadSubjectDialog.element = element;
		init();
		initViews();
		setListeners();
	}

	/**
	 * Does nothing while the service is not yet bound. In the server version the view id becomes
	 * the element id as a string, and a PDF is forced when the type filter returns 0 and a PDF
	 * path exists. Otherwise the push download gets the PDF URL, or null when there is no PDF
	 * path.
	 */
	private void startDownload() {
		if (mServiceHelper.getService() != null) {
			if (AppClassClient.IS_SERVER_VERSION) {
				element.setViewId(String.valueOf(element.getId()));
				if(FileTypeFilter.typeFilter(element.getType()) == 0 && ! StringUtil.isEmpty(element.getPdfPath()))
					element.setForcePdf(true);
				mServiceHelper.getService().checkServerFile(context, element, element.getViewId());
			} else {
				if (!StringUtil.isEmpty(element.getPdfPath())) {
					String url = DownloadUtil.buildVfsDownloadUrlIfNeed(element.getPdfPath());
					mServiceHelper.getService().startPushDownload(context,element,String.valueOf(element.getId()), url);
				} else {
					mServiceHelper.getService().startPushDownload(context,element,String.valueOf(element.getId()), null);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void download4Server(Map<String, Object> map) {
		try {
			if (element != null) {
				String downloadId = (String)map.get("downloadId");
				// An id that contains "_pdf" is cut back to the part before the first underscore,
				// so "42_pdf" becomes "42".
				if(!StringUtil.isEmpty(downloadId) && downloadId.indexOf("_pdf") > -1) {
                    downloadId = downloadId.split("_")[0];
                }
				String filePath = (String)map.get("filePath");
				// A missing or non-numeric state throws, lands in the catch, and is only printed,
				// so no state info is applied.
				int state = Integer.parseInt(StringUtil.cutPoint((String)map.get("state")));
				DownloadStateInfo info = new DownloadStateInfo(downloadId,filePath,state);
				element.setDownloadStateInfo(info);
				if (TO_DOWNLOAD == state) {
					mServiceHelper.getService().startPushDownload(context, element,element.getViewId(), null);
				} else {
					if (NET_ERROR == state) {
						file_size.setText(context.getString(R.string.network_error));
					    file_size.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		// The existence check and any download wait for this callback, so nothing starts until the
		// service is connected.
		mServiceHelper = new DownloadServiceHelper(context, new DownloadServiceHelper.OnServiceConnectedListener() {
			@Override
			public void connect() {
				openFile();
			}
		});
		mServiceHelper.bindService();
	}

	private void initViews() {
		progressBar = (ProgressBar)findViewById(R.id.pb_fileprogress);
		progressBar.setMax(100);
		progressBar.setVisibility(View.VISIBLE);
		
		file_size = (TextView)findViewById(R.id.id_filesize);
		file_size.setText(StringUtil.getFileSizeFormat(element.getSize()));
	    // Hidden when the size is zero or negative.
	    file_size.setVisibility(element.getSize() > 0 ? View.VISIBLE : View.GONE);
	    
	    file_type_tv = (TextView)findViewById(R.id.id_filetype_tv);
	    file_type_tv.setText(element.getName() + element.getType());
		
	    btnExit = (Button) findViewById(R.id.bt_document_exit_btn);
		btnExit.setVisibility(View.VISIBLE);
		
		iv = (ImageView) findViewById(R.id.id_filetype_iv);
		setDownloadBackground(element);
	}


	private void setListeners() {
		btnExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		this.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				// Pairs with bindService in init, so each dialog releases its binding however it
				// is dismissed.
				mServiceHelper.unbindService();
			}
		});
	}

	private void setDownloadBackground(CourseElement ce) {
		// Trimmed and lowercased, so " PDF" and "pdf" pick the same icon.
		String fileType = ce.getType().trim().toLowerCase();
		iv.setImageResource(BitmapUtils.getFileTypeBg(fileType));
	}

	public void openFile() {
		try {
			FileUtils fu = new FileUtils();
			// Same forced-PDF rule as in startDownload, applied before the existence check so that
			// the file looked up is "<id>.pdf".
			if (AppClassClient.IS_SERVER_VERSION && FileTypeFilter.typeFilter(element.getType()) == 0
					&& !StringUtil.isEmpty(element.getPdfPath()))
				element.setForcePdf(true);
			// The local copy is named "<id>.<type>" ("<id>.pdf" when the PDF copy is forced) in
			// this directory. If it is present, no download starts.
			boolean isExist = fu.isFileExist(element.getId()+"."+(element.isForcePdf() ? "pdf" : element.getType()),
					"cloudclassroom/courseelement/stu");
			if (!isExist) {
				startDownload();
			} else {
				// The dialog closes before the file opens. The context must be a LauncherActivity,
				// or the casts throw a ClassCastException that this catch does not handle.
				this.dismiss();
				//when file exists,open it directly
				FileOpeningHelper.getInstance(((LauncherActivity) context)).openFileActionAccordingType(
						element, ((LauncherActivity)context).getCurrentFragment());
			}
		} catch (FileUtils.NoSdcardException e) {
			// Without external storage nothing opens or downloads; the exception is only printed.
			e.printStackTrace();
		}
	}

	/**
	 * The argument is ignored; the inflated root view is always returned.
	 */
	public View getView(String viewId) {
		return view;
	}

}
