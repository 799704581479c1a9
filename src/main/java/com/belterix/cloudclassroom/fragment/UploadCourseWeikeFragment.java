/*
 * Lets a user attach a description, up to three knowledge points and an originality flag to a
 * local video, then upload it for the current course. The video path arrives in the fragment
 * arguments. initViews reads the video's thumbnail, name, duration and size and wires up every
 * control. Pressing Complete joins the selected point ids, disables itself and calls uploadFile,
 * which runs the upload on the app executor. Progress, end and failure come back through
 * m_listener as messages to mHandler, which drives the progress dialog and then either returns to
 * the previous screen and refreshes the course list, or re-enables Complete.
 */
package com.belterix.cloudclassroom.fragment;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.KnowledgeInfo;
import com.belterix.cloudclassroom.data.OperateData;
import com.belterix.cloudclassroom.dialog.CommonSubmitDialog;
import com.belterix.cloudclassroom.dialog.LoadingProgressDialog;
import com.belterix.cloudclassroom.interfaces.OnProgressChangedListener;
import com.belterix.cloudclassroom.system.FileOpeningHelper;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.DateUtils;
import com.belterix.cloudclassroom.utils.StringUtil;
import com.belterix.cloudclassroom.utils.WeakHandler;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传微课
 */
public class UploadCourseWeikeFragment extends BaseFragment {
    private EditText etWeike;
    private TextView tvCancel;
    private TextView tvComplete;
    private ImageView ivVideo;
    private TextView tvVideoName;
    private TextView tvVideoSize;
    private TextView tvVideoTime;
    private TextView tvKnowledge;
    private LinearLayout llKnowledgeContainer;
    private LinearLayout llCopyRight;
    private TextView tvOriginal;
    private CheckBox cbOriginal;
    private View view;
    private String videoPath;
    /**
     * Chosen knowledge points in the order they were added. The list is kept in step with
     * llKnowledgeContainer, one label view per entry, so the container's child count also counts
     * this list.
     */
    private List<KnowledgeInfo> knowledgeInfos = new ArrayList<>();
    /**
     * The value is sent unchanged with the upload. It starts at "1" to match the checkbox, which
     * initViews checks.
     */
    private String original = "1"; //1是 0否
    /**
     * The handler is created during field initialization, so it belongs to the thread that
     * constructs the fragment. It receives the UPDATE_PROGRESS, UPLOAD_END and UPLOAD_ERROR codes
     * declared below.
     */
    private Handler mHandler = new Handler(this);
    /**
     * Created on the first progress update and reused for every later update.
     */
    private LoadingProgressDialog progressDialog;

    private final static int UPDATE_PROGRESS = 1;
    private final static int UPLOAD_END = 2;
    private final static int UPLOAD_ERROR = 3;

    @Override
    public View onProvideView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_upload_course_weike, null);
        // Path of the video to upload. When it is empty, the metadata block is skipped and
        // Complete never starts an upload.
        videoPath = getArguments().getString("video");
        initViews();
        return view;
    }

    @Override
    public boolean onSideBarBtnPressed(View view, int index) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    private void initViews() {
        etWeike = (EditText) view.findViewById(R.id.et_weike);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvComplete = (TextView) view.findViewById(R.id.tv_complete);
        ivVideo = (ImageView) view.findViewById(R.id.iv_video);
        tvVideoName = (TextView) view.findViewById(R.id.tv_video_name);
        tvVideoSize = (TextView) view.findViewById(R.id.tv_video_size);
        tvVideoTime = (TextView) view.findViewById(R.id.tv_video_time);
        tvKnowledge = (TextView) view.findViewById(R.id.tv_knowledge);
        llKnowledgeContainer = (LinearLayout) view.findViewById(R.id.ll_knowledge_container);
        llCopyRight = (LinearLayout) view.findViewById(R.id.ll_copyright);
        tvOriginal = (TextView) view.findViewById(R.id.tv_original);
        cbOriginal = (CheckBox) view.findViewById(R.id.cb_original);
        cbOriginal.setChecked(true);
        if (!StringUtil.isEmpty(videoPath)) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            // Any failure here lands in the catch, including a missing duration that makes
            // Integer.parseInt throw. Views set before the failing step keep their values, so the
            // thumbnail and name can be shown while time and size stay unset.
            try {
                mmr.setDataSource(videoPath);
                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // getFrameAtTime takes microseconds, so this is the frame about one millisecond
                // into the video.
                ivVideo.setImageBitmap(mmr.getFrameAtTime(1000));
                // Keeps the part after the last slash, so "/sdcard/a.mp4" gives "a.mp4". With no
                // slash, lastIndexOf returns -1 and the whole path is used.
                tvVideoName.setText(videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length()));
                String strTime = base_act.getString(R.string.weike_time_format, DateUtils.formatCounterTimeStr(Integer.parseInt(duration)));
                tvVideoTime.setText(strTime);
                String strSize = base_act.getString(R.string.weike_size_format, formatFileSize(new File(videoPath).length()));
                tvVideoSize.setText(strSize);
            } catch (Exception e) {
                CToast.showException(base_act, "读取视频信息异常");
            } finally {
                // Release runs whether or not reading succeeded, and its own exceptions are
                // swallowed so they cannot escape initViews.
                try {
                    mmr.release();
                } catch (Exception e) {
                }
            }
        }

        ivVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtil.isEmpty(videoPath)) {
                    // The extension after the last dot is passed as the file type, e.g. "mp4" for
                    // "/sdcard/a.mp4". A path with no dot is passed whole.
                    String s = videoPath.indexOf(".") > -1 ?
                            videoPath.substring(videoPath.lastIndexOf(".") + 1) : videoPath;
                    FileOpeningHelper.OpenLocalFile(videoPath, s, base_act);
                }
            }
        });

        tvKnowledge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each selected point adds one child view, so once there are three, the picker is
                // not opened and a message is shown instead.
                if (llKnowledgeContainer.getChildCount() >= 3) {
                    CToast.showException(base_act, R.string.knowledge_selected_msg);
                } else {
                    FragmentNavController mNavController;
                    KnowledgePointFragment fragment;
                    mNavController = new FragmentNavController("knowledgepoint");
                    fragment = new KnowledgePointFragment();
                    fragment.setKnowledgeSelectCompleted(new KnowledgePointFragment.KnowledgeSelectCompleted() {
                        @Override
                        public void onCompleted(KnowledgeInfo info) {
                            // Duplicates are detected with KnowledgeInfo.equals. A repeated pick
                            // adds neither a view nor a list entry, which keeps the two in step.
                            if (!knowledgeInfos.contains(info)) {
                                llKnowledgeContainer.addView(buildKnowledgeView(info));
                                knowledgeInfos.add(info);
                            }
                        }
                    });
                    // Opens the picker in frag_container as a child of this fragment, after the
                    // completion callback above has been registered.
                    mNavController.addChildFragment(UploadCourseWeikeFragment.this, fragment, R.id.frag_container);
                }
            }
        });

        cbOriginal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    original = "1";
                } else {
                    original = "0";
                }
            }
        });

        llCopyRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag, then the checkbox. The checkbox change fires the listener above,
                // which sets original from the new checked state, so both paths leave original
                // matching the box.
                if ("1".equals(original)) {
                    original = "0";
                } else {
                    original = "1";
                }
                cbOriginal.setChecked(!cbOriginal.isChecked());
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CommonSubmitDialog dialog = new CommonSubmitDialog(base_act);
                dialog.setTitle(R.string.notice_msg);
                dialog.setMessage(R.string.exit_msg);
                dialog.setPositiveButton(R.string.sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming goes back through the activity's backward navigation without
                        // uploading, then closes the dialog.
                        base_act.onFragBackwards();
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton(R.string.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A description of only whitespace trims to empty and is rejected with a message.
                String description = etWeike.getText().toString().trim();
                if (StringUtil.isEmpty(description)) {
                    CToast.showException(base_act, R.string.no_weike_description);
                } else {
                    if (!StringUtil.isEmpty(videoPath)) {
                        String knowledgePointIds = "";
                        // Builds a comma-separated id list: ids 5 and 9 give "5,9," and cutting
                        // the trailing comma leaves "5,9". With no points selected, the string
                        // stays empty.
                        if (knowledgeInfos.size() > 0) {
                            for (KnowledgeInfo info: knowledgeInfos) {
                                knowledgePointIds += info.getId() + ",";
                            }
                            knowledgePointIds = knowledgePointIds.substring(0, knowledgePointIds.length() - 1);
                        }
                        // Complete is disabled before the upload starts so repeated taps cannot
                        // launch a second upload. Only the UPLOAD_ERROR branch of the handler
                        // enables it again.
                        tvComplete.setEnabled(false);
                        uploadFile(videoPath, knowledgePointIds, description);
                    }
                }
            }
        });
    }

    private String formatFileSize(long fileSize) {//转换文件大小
        String fileSizeString;
        if (fileSize == 0) {
            fileSizeString = "0 B";
        } else {
            // The thresholds are 1024, 1024 squared and 1024 cubed. For example, 512 gives "512
            // B", 1536 gives "1.5 KB" and 5242880 gives "5.0 MB".
            if (fileSize < 1024) {
                fileSizeString = fileSize + " B";
            } else if (fileSize < 1048576) {
                // DecimalFormat rounds half-even to one decimal, so 1048575 bytes shows as "1024.0
                // KB" rather than moving up to MB.
                DecimalFormat df = new DecimalFormat("#.0");
                fileSizeString = df.format((double) fileSize / 1024) + " KB";
            } else if (fileSize < 1073741824) {
                DecimalFormat df = new DecimalFormat("#.0");
                fileSizeString = df.format((double) fileSize / 1048576) + " MB";
            } else {
                // Gigabytes get two decimals, so 3221225472 bytes gives "3.00 GB".
                DecimalFormat df = new DecimalFormat("#.00");
                fileSizeString = df.format((double) fileSize / 1073741824) + " GB";
            }
        }
        return fileSizeString;
    }

    /**
     * Builds the label for one selected point. The view and its info are captured together so the
     * delete action removes exactly this pair.
     */
    private TextView buildKnowledgeView(final KnowledgeInfo info) {
        final TextView textView = new TextView(base_act);
        textView.setTextSize(18);
        textView.setPadding(10, 10, 10, 10);
        textView.setTextColor(base_act.getResources().getColor(R.color.black));
        textView.setText(info.getName());
        // A long press asks for confirmation, then removes both the label and its list entry,
        // which frees a slot under the three-point limit.
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final CommonSubmitDialog dialog = new CommonSubmitDialog(base_act);
                dialog.setTitle(R.string.notice_msg);
                dialog.setMessage(R.string.delete_knowledge_point_msg);
                dialog.setPositiveButton(R.string.sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        llKnowledgeContainer.removeView(textView);
                        knowledgeInfos.remove(info);
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton(R.string.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // Returning true consumes the long press so that no click follows it.
                return true;
            }
        });
        return textView;
    }

    private void uploadFile(final String path, final String knowledgeIds, final String description) {
        // The upload runs on the app's shared executor, off the calling thread. The value of
        // original is read when the task runs, not when Complete was pressed.
        AppClassClient.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<String> paths = new ArrayList<>();
                paths.add(path);
                // The subject id comes from the course element fragment reached through the
                // activity and is turned into a string by concatenation. m_listener receives the
                // progress and the outcome.
                OperateData.uploadCourseFile(base_act, base_act.getUser_2().getUserId(),
                        "" + base_act.cFrag.getCourseElementFragment().subjectId, paths, knowledgeIds, description, original, m_listener);
            }
        });
    }

    /**
     * Every callback only posts a message to mHandler, so dialog and view changes happen in
     * handleMessage rather than on whatever thread reports them.
     */
    private OnProgressChangedListener m_listener = new OnProgressChangedListener(){
        @Override
        public void onProgressChanged(int progress) {
            Message msg = new Message();
            msg.what = UPDATE_PROGRESS;
            // The int is boxed to an Integer here and unboxed by the cast in handleMessage.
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

    private void updateProgress(int progress) {
        if (progressDialog == null) {
            // Created on the first progress message with a maximum of 100, so reported progress is
            // shown on a scale of 100.
            progressDialog = new LoadingProgressDialog(base_act, false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMaxProgress(100);

        }
        progressDialog.setProgress(progress);
        // show is called only when the dialog is not already visible, so later updates just move
        // the bar.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void onUploadEnd() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Returns to the previous screen, then asks the course element fragment to reload its list
        // for the same subject.
        base_act.onFragBackwards();
        base_act.cFrag.getCourseElementFragment().requestCourseEleList(base_act.cFrag.getCourseElementFragment().subjectId);

    }

    /**
     * Runs upload callbacks on the thread that created mHandler, reaching the fragment through
     * WeakHandler's owner, so views are only touched from there. UPLOAD_ERROR dismisses the
     * progress dialog, re-enables Complete and shows a message.
     */
    private static class Handler extends WeakHandler<UploadCourseWeikeFragment> {
        public Handler(UploadCourseWeikeFragment owner) {
                super(owner);
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The fragment is fetched through the WeakHandler owner on each message.
                UploadCourseWeikeFragment frag = getOwner();
                switch (msg.what) {
                    case UPDATE_PROGRESS:
                        // UPDATE_PROGRESS carries the Integer boxed in onProgressChanged.
                        frag.updateProgress((int) msg.obj);
                        break;
                    case UPLOAD_END:
                        frag.onUploadEnd();
                        break;
                    case UPLOAD_ERROR:
                        // The dialog does not exist yet if the upload fails before any progress
                        // message arrived.
                        if (frag.progressDialog != null) {
                            frag.progressDialog.dismiss();
                        }
                        frag.tvComplete.setEnabled(true);
                        CToast.showException(frag.base_act, R.string.upload_failed);
                        break;
                    default:
                        break;
                }
            }
        }
    }
