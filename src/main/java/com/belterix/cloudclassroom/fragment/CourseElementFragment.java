/*
 * Shows one subject's classroom content: course elements in category grids, a question list, a
 * homework child fragment, and a textbook PDF reader with a drawing overlay. Network work runs as
 * Runnables on the app executor and posts message codes to CourseElementHandler, which calls back
 * into the fragment to build lists, show errors, reveal the textbook tab or open a downloaded PDF.
 * File downloads go through a DownloadServiceHelper bound in onCreate. The download service
 * reports back through onStarted, onEnded, onException and onCanceled using view-id strings, which
 * getView turns back into widgets. A tap on an element stores viewId, view and item in fields, and
 * the option popups and startDownloadElement read them later. onCreate must run before
 * onProvideView, because the handler, subjectId and the download helper are all created there.
 */
package com.belterix.cloudclassroom.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.adapter.CourseElementAdapter;
import com.belterix.cloudclassroom.adapter.QuestionAdapter;
import com.belterix.cloudclassroom.album.ImageItem;
import com.belterix.cloudclassroom.data.BookMark;
import com.belterix.cloudclassroom.data.BookMarkList;
import com.belterix.cloudclassroom.data.CourseElement;
import com.belterix.cloudclassroom.data.ExaminationItem;
import com.belterix.cloudclassroom.data.OperateData;
import com.belterix.cloudclassroom.data.Option;
import com.belterix.cloudclassroom.data.QuestionBean;
import com.belterix.cloudclassroom.data.Subject;
import com.belterix.cloudclassroom.data.TeachingMaterials;
import com.belterix.cloudclassroom.dialog.CommonSubmitDialog;
import com.belterix.cloudclassroom.interfaces.TakephotoHandler;
import com.belterix.cloudclassroom.popupwindows.AlbumPicPopupWindow2;
import com.belterix.cloudclassroom.popupwindows.BookGalleryWindow;
import com.belterix.cloudclassroom.popupwindows.BookProgressWindow;
import com.belterix.cloudclassroom.popupwindows.BookmarkWindow;
import com.belterix.cloudclassroom.popupwindows.ListPopupWindow;
import com.belterix.cloudclassroom.popupwindows.UploadCoursePopupWindow;
import com.belterix.cloudclassroom.sketchpadview.EraserPopupwindow;
import com.belterix.cloudclassroom.sketchpadview.FontPopupWindow;
import com.belterix.cloudclassroom.sketchpadview.MetricPopupwindow;
import com.belterix.cloudclassroom.sketchpadview.OnColorSizeChangedListener;
import com.belterix.cloudclassroom.sketchpadview.SketchPadMetric;
import com.belterix.cloudclassroom.sketchpadview.SketchPadView;
import com.belterix.cloudclassroom.sketchpadview.TextPopupWindow;
import com.belterix.cloudclassroom.system.FileOpeningHelper;
import com.belterix.cloudclassroom.tasks.BaseTask;
import com.belterix.cloudclassroom.tasks.GetBookMarkTask;
import com.belterix.cloudclassroom.ui.MyGridView;
import com.belterix.cloudclassroom.ui.TouchViewGroup;
import com.belterix.cloudclassroom.utils.BitmapUtil;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.CastScreenManager;
import com.belterix.cloudclassroom.utils.Const;
import com.belterix.cloudclassroom.utils.FileTypeFilter;
import com.belterix.cloudclassroom.utils.FileUtils;
import com.belterix.cloudclassroom.utils.StringUtil;
import com.belterix.cloudclassroom.utils.UIhelper;
import com.belterix.cloudclassroom.utils.WeakHandler;
import com.belterix.cloudclassroom.utils.download.DownloadInfo;
import com.belterix.cloudclassroom.utils.download.DownloadServiceHelper;
import com.belterix.cloudclassroom.utils.download.DownloadStateInfo;
import com.belterix.cloudclassroom.utils.download.DownloadUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;
import org.ebookdroid.core.BaseDocumentView;
import org.ebookdroid.core.IViewActivityImpl;
import org.ebookdroid.core.PageIndex;
import org.ebookdroid.core.SinglePageDocumentView;
import org.ebookdroid.core.events.CurrentPageListener;

public class CourseElementFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener, TakephotoHandler {
    /**
     * Message code whose msg.obj carries a fetched question list; the handler copies it into
     * questList and rebuilds the question adapter.
     */
    private static final int CHANGE_TO_VIEW = 1001;
    /**
     * Used both as setTitle flags and, for FLAG_SUBJECT (0), as the back-navigation message code.
     * The course-list success message uses the bare literal 1, which has the same value as
     * FLAG_REMARK but is dispatched separately in the handler.
     */
    static final int FLAG_REMARK = 1;
    static final int FLAG_SUBJECT = 0;
    /**网络数据错误*/
    private static final int NETDATA_ERROR = -2;
    /**
     * Same value (-1) as NET_ERROR, but the two are used in different places. This one is a
     * handler message code; NET_ERROR is compared against a download state parsed in
     * downloadElement4VServer.
     */
    private static final int NETWORK_ERROR = -1;
    /**通过文件路径打开PDF*/
    private static final int OPEN_PDF_PATH = 1005;
    /**
     * SUBJECT_FLAG and TEST_FLAG are the two values Sift_FLAG takes; the refresh button uses them
     * to decide whether to reload course elements or questions.
     */
    private static final int SUBJECT_FLAG = 1002;
    private static final int TEST_FLAG = 1003;
    /**考试无数据*/
    private static final int TEST_NO_DATAS = 1004;
    public static int DOWNLOADED = 103;
    public static int UPDATE_PROGRESS = 104;
    public static int DOWNLOAD_ERROR = 105;
    /** 请求教材url */
    public static int REQUEST_JC_URL = 106;
    /**
     * Textbook model parsed by requestJCUrl on an executor thread and null until that finishes.
     * initJC returns early while it is null, but showBookGallery and popBookMarkWindow read its
     * book id without a check.
     */
    private TeachingMaterials JCModel;
    private AppClassClient app;
    TextView beikTv;
    View bookmarkBtn;
    private Button btnUpload;
    private CommonSubmitDialog clearDialog;
    LinearLayout container;
    /**
     * Replaced on the executor thread by requestCourseEleList and sorted there before message 1 is
     * posted, so regroup always iterates a type-ordered list.
     */
    private  List<CourseElement> courseEleList;
    /**
     * A LinkedHashMap so that iteration order is the order groups were put in (document, media,
     * other). initCourseLv relies on that order to map group i to layouts.get(i).
     */
    Map<String,List<CourseElement>> courseRegroup;
    private ScrollView course_layout;
    /**
     * One-based page number of the page currently shown in the textbook PDF, updated by the page
     * listener set up in loadNativePdf.
     */
    int curPdfIndex;
    private Animation downAnim;
    int eraserWindowHeight;
    int eraserWindowWidth;
    int fontWindowHeight;
    int fontWindowWidth;
    FrameLayout fragmentContainer;
    /**教材辅助学习的面画*/
    BookGalleryWindow gallery;
    /**
     * Remembered results of the last load, so that switching back to the element tab or quiz tab
     * can restore the empty prompt without refetching.
     */
    private boolean hasNotCourse;
    private boolean hasNotExam;
    /**
     * True while a textbook PDF is open in the remark tab. backHandle checks it to return to the
     * textbook row instead of leaving the fragment.
     */
    private boolean hidePDFView;
    private HomeWorkFragment homeWorkFragment;
    ImageButton ib_assignment;
    ImageButton ib_blackBoard;
    ImageButton ib_courseware;
    ImageButton ib_practice;
    ImageButton ib_stuTerminal;
    private LayoutInflater inflater;
    /**
     * Element from the most recent grid tap. The option popups read this field when an option is
     * clicked, not when the popup is built.
     */
    private CourseElement item;
    IViewActivityImpl ivViewImpl;
    private LinearLayout layout_doc;
    private LinearLayout layout_media;
    private LinearLayout layout_share;
    /**教材辅助学习的面画*/
    View listBtn;
    private CourseElementHandler mHandler;
    private TextView mPrompt;
    private DownloadServiceHelper mServiceHelper;
    private SketchPadView mViewPad;
    /** 弹出相册选择多图上传 */
    private AlbumPicPopupWindow2 m_albumPopupWindow;
    /**教材辅助学习的面画*/
    private EditText m_mark;
    View mainview;
    /**
     * Pixel offsets from dimension resources, used to place the bookmark window just below and
     * slightly to the right of its button.
     */
    int markHeightOffet;
    int markWidthOffet;
    /**教材辅助学习的面画*/
    private BookmarkWindow markWindow;
    /**
     * Total page count of the open PDF, shown as the denominator of the page title.
     */
    int maxPageSize;
    int metricWindowHeight;
    int metricWindowWidth;
    Dialog quizDialog;
    ListView quizListView;
    View refresh;
    /**教材辅助学习的面画*/
    private TouchViewGroup remarkContainer;
    private RelativeLayout rlNormalJC;
    private RelativeLayout rlSupplementaryJC;
    RelativeLayout rl_documents;
    RelativeLayout rl_multimedium;
    RelativeLayout rl_tutorbook;
    private View saveV;
    /** 保存的涂鸦所在的页 */
    int saveIndex = -1;
    public long subjectId;
    int textWindowHeight;
    int textWindowWidth;
    private TextView tipsView;
    View toBlackboardBtn;
    /**教材辅助学习的面画*/
    private View toolHandler;
    /**教材辅助学习的面画 放涂鸦工具 */
    private View toolbar;
    /** 切换的选项 */
    private TextView tv_element;
    private TextView tv_quiz;
    private TextView tv_title;
    private TextView tv_with;
    /**教材辅助学习的面画*/
    private Animation upAnim;
    private View view;
    private View viewElement;
    private View viewJC;
    private View viewQuiz;
    private View viewRemark;
    private View viewWith;
    List<View> viewList = new ArrayList<View>();
    ArrayList<QuestionBean> questList = new ArrayList<QuestionBean>();
    List<ViewHolder> btnViewList = new ArrayList<ViewHolder>();
    //试题库
    List<ExaminationItem> examItems = new ArrayList<ExaminationItem>();
    ViewPager vp;
    Subject subject = null;
    ListView course_list = null;
    List<List<CourseElement>> list = null;
    /**
     * Composite key built on a grid tap as "subjectId#layoutIndex#position". For example, with
     * subject 42, the fourth item in the second category layout becomes "42#1#3".
     * getDownloadingAndVisableView parses it back into a grid child view.
     */
    private String viewId ="";
    /**
     * viewId of a download started by openPathPdf. onEnded compares incoming ids against it to
     * open the PDF once, then resets it to "".
     */
    private String downloadingPdfId = "";
    /**
     * View lookup used by the download callbacks. getDownloadingAndVisableView clears it before
     * resolving each id, so normally only the latest id is held.
     */
    private Map<String, View> viewMap = new HashMap<String, View>();
    /**
     * Each element is stored twice, under its numeric id string and under its viewId. This lets
     * downloadElement4VServer find it by id and the OPEN_PDF_PATH message find it by viewId.
     */
    private Map<String, CourseElement> mapViewIds = new HashMap<String, CourseElement>();
    /**存放相应布局, 与filterCourseList一一对应*/
    private ArrayList<LinearLayout> layouts = new ArrayList<LinearLayout>();
    /**category classification*/
    List<String> filterTitle = new ArrayList<String>();
    /**
     * Parallel to filterTitle: index i holds the elements of the category whose title is
     * filterTitle.get(i).
     */
    List<List<CourseElement>> filterCourseList = new ArrayList<>();
    /** 普通教材下载flag */
    private final int DOWNLOAD_NORMAL_JC = -123;
    /** 补充教材下载flag */
    private final int DOWNLOAD_SUPPLEMENTARY_JC = -124;
    private Gson gson = new Gson();
    /**
     * Set in onCreate when the current user's id matches any assistant uid of the subject; it
     * controls whether the upload button is shown on the element tab.
     */
    private boolean isAssistent = false;
    int tempIndex = 0;
    /**
     * Server download state that triggers the real download in downloadElement4VServer.
     */
    private final int TO_DOWNLOAD = 2;
    /** 网络错误 */
    private final int NET_ERROR = -1;

    /**
     * Runs from the handler after requestJCUrl succeeds. The textbook tab label is made visible
     * and clickable only when at least one of the two textbook URLs is non-empty; otherwise it
     * keeps whatever visibility the layout gave it.
     */
    private void openJcResourse() {
        base_act.hideloading();
        if(JCModel != null && (!StringUtil.isEmpty(JCModel.getUrl()) || !StringUtil.isEmpty(JCModel.getTeacherbook_url()))){
            /** 显示教材化按钮 */
            beikTv.setVisibility(View.VISIBLE);
            beikTv.setOnClickListener(this);
        }
    }

    /**
     * Unbinds the download service bound in initHelper and releases the PDF decoder if a textbook
     * was ever opened.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mServiceHelper.unbindService();
        if(ivViewImpl != null){
            ivViewImpl.onDestroy();
        }
    }

    /**
     * Subject arguments take priority and are also pushed to the activity; without them the
     * activity's subject is used. If no subject is found, subjectId stays 0 and the requests run
     * with that value.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = AppClassClient.getInstance();
        if (getArguments() != null && getArguments().getSerializable("subject") != null) {
            subject = (Subject) getArguments().getSerializable("subject");
            base_act.setSubject(subject);
        } else {
            subject = base_act.getSubject();
        }
        // The loop does not stop at the first match; any matching assistant uid sets the flag, and
        // it is never reset to false here.
        if(subject != null && subject.getAssistant() != null && subject.getAssistant().size() >0){
            for(int i = 0;i< subject.getAssistant().size();i++){
                if(AppClassClient.getInstance().getUserInfo().getUserId().equals(subject.getAssistant().get(i).getUid())){
                    isAssistent = true;
                }
            }
        }
        if (subject != null) {
            subjectId = subject.getId();
        }
        // The handler must exist before onProvideView starts any request, because every worker
        // Runnable posts to it.
        mHandler = new CourseElementHandler(this);
        initHelper();
    }

    public void onResumeDo() {
    }

    /**
     * Binds the download service as soon as the fragment is created. The connect callback does
     * nothing; getService() is called later, at tap time, and is expected to return a connected
     * service by then.
     */
    private void initHelper(){
        mServiceHelper = new DownloadServiceHelper(base_act, new DownloadServiceHelper.OnServiceConnectedListener() {
            @Override
            public void connect() {
            }
        });
        mServiceHelper.bindService();
    }

    /**
     * The main view is inflated and wired only on the first call and then cached, so later calls
     * skip the setup and the initial course request. The textbook request below runs on every call
     * unless the app reports a textbook load already in progress.
     */
    @Override
    public View onProvideView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        this.inflater = inflater;
        if (mainview == null) {
            mainview = inflater.inflate(R.layout.layout_course_element, null);
            relOther = (RelativeLayout) mainview.findViewById(R.id.rel_other);
            tv_element = (TextView) mainview.findViewById(R.id.id_lable_tv_element);
            tv_quiz = (TextView) mainview.findViewById(R.id.id_lable_tv_quiz);
            tv_title = (TextView) mainview.findViewById(R.id.tv_course_title);
            tv_with = (TextView) mainview.findViewById(R.id.id_lable_tv_with);
            viewElement = mainview.findViewById(R.id.view_element);
            viewQuiz = mainview.findViewById(R.id.view_quiz);
            viewWith = mainview.findViewById(R.id.view_with);
            viewRemark = mainview.findViewById(R.id.view_remark);
            View back = mainview.findViewById(R.id.tv_course);
            refresh = mainview.findViewById(R.id.refresh);
            btnUpload = (Button) mainview.findViewById(R.id.bt_upload);
            if(isAssistent){
                btnUpload.setVisibility(View.VISIBLE);
            }
            mPrompt = (TextView) mainview.findViewById(R.id.prompt);
            course_list = (ListView) mainview.findViewById(R.id.course_list);
            course_layout = (ScrollView) mainview.findViewById(R.id.course_layout);
            course_layout.setVisibility(View.VISIBLE);
            layout_share = (LinearLayout) mainview.findViewById(R.id.layout_share);
            layout_media = (LinearLayout) mainview.findViewById(R.id.layout_media);
            layout_doc = (LinearLayout) mainview.findViewById(R.id.layout_doc);
            // The order here fixes which layout shows which category. initCourseLv fills layouts
            // by position, so the first regrouped category (document, when present) goes into
            // layout_share, the second into layout_media, and so on.
            layouts.add(layout_share);
            layouts.add(layout_media);
            layouts.add(layout_doc);
            fragmentContainer = (FrameLayout) mainview.findViewById(R.id.home_work_fragment_container);
            viewJC = mainview.findViewById(R.id.view_teachingmaterials);
            tv_element.setOnClickListener(this);
            tv_quiz.setOnClickListener(this);
            tv_with.setOnClickListener(this);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHandler.sendEmptyMessage(FLAG_SUBJECT);
                }
            });
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    base_act.showloading();
                    // Refresh reloads only the list belonging to the active tab; on the homework
                    // and textbook tabs the button is hidden.
                    if (SUBJECT_FLAG == Sift_FLAG) {
                        requestCourseEleList(subjectId);
                    } else if (TEST_FLAG == Sift_FLAG) {
                        requestQuestionList();
                    }
                }
            });
            btnUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UploadCoursePopupWindow popupWindow = new UploadCoursePopupWindow(base_act);
                    popupWindow.setParent(CourseElementFragment.this);
                    // Shifts the upload popup left by half the button width so it opens roughly
                    // centred under the button.
                    popupWindow.showAsDropDown(v, -v.getWidth()/2,0);
                }
            });
            // The loading indicator shown here is hidden by initCourseLv on success or by
            // networkErrorHandle on failure.
            base_act.showloading();
            requestCourseEleList(subjectId);

            // Must run inside the first-inflation block and before the textbook check below,
            // because beikTv and the drawing views it looks up are used there and by
            // openJcResourse.
            initRemarkView();
        }

        // When the app reports that a textbook load for this subject is still running, the
        // textbook tab is shown at once instead of being requested again.
        if(!app.isLoadingJc(subjectId)){
            requestJCUrl();
        }else {
            beikTv.setVisibility(View.VISIBLE);
            beikTv.setOnClickListener(this);
        }
        // Free users do not get the homework tab.
        if(AppClassClient.getInstance().isFreeUser){
            mainview.findViewById(R.id.layout_with).setVisibility(View.GONE);
        }
        return mainview;
    }

    /**
     * 根据科目ID获取教材
     */
    public void requestJCUrl(){
        // Fetches the subject's textbook description on the executor and parses it with Gson into
        // JCModel. An HttpException posts NETWORK_ERROR; any other exception, including a JSON
        // parse failure, posts NETDATA_ERROR. Both end in networkErrorHandle, while success posts
        // REQUEST_JC_URL.
        base_act.showloading();
        app.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = OperateData.getJCResources(subjectId, base_act);
                    Type objectType = new TypeToken<TeachingMaterials>(){}.getType();
                    JCModel = gson.fromJson(result,objectType);
                    mHandler.sendEmptyMessage(REQUEST_JC_URL);
                } catch (HttpException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(NETWORK_ERROR);
                } catch (Exception e){
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(NETDATA_ERROR);
                }
            }
        });
    }

    /**
     * 初始化涂鸦view
     */
    private void initRemarkView(){
        // Looks up the textbook reader, drawing toolbar and overlay views and attaches their
        // listeners; called once from onProvideView.
        toolbar = mainview.findViewById(R.id.linear_toolbar);
        toolHandler = mainview.findViewById(R.id.tool_handler);
        toolHandler.setOnClickListener(this);
        tipsView = (TextView) mainview.findViewById(R.id.id_filesize);
        reload = mainview.findViewById(R.id.reload);
        reload.setOnClickListener(this);
        progressbar = (ProgressBar) mainview.findViewById(R.id.pb_fileprogress);
        progressLayout = mainview.findViewById(R.id.progress_layout);
        remarkContainer = (TouchViewGroup) mainview.findViewById(R.id.remark_container);
        remarkContainer.setSingleTabListener(new TouchViewGroup.SingleTabListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A single tap toggles the page gallery only while the drawing pad is hidden, so
                // taps made while annotating do not open it.
                if(mViewPad.getVisibility() != View.VISIBLE){
                    switchGallery(remarkContainer);
                }
                return true;
            }
        });
        m_mark = (EditText) mainview.findViewById(R.id.mark);
        beikTv = (TextView) mainview.findViewById(R.id.id_lable_tv_remark);
        toBlackboardBtn = mainview.findViewById(R.id.btn_to_blackboard);
        bookmarkBtn = mainview.findViewById(R.id.btn_bookmark);
        listBtn = mainview.findViewById(R.id.btn_list);
        toBlackboardBtn.setOnClickListener(this);
        bookmarkBtn.setOnClickListener(this);
        listBtn.setOnClickListener(this);

        pdfView = (BaseDocumentView) mainview.findViewById(R.id.pdfView);
        mViewPad = (SketchPadView) mainview.findViewById(R.id.board_sketchpad);
        mViewPad.setParentFragment(this);
        // The pad draws over the PDF, so its background is transparent and pen, text and measuring
        // colours start as black until the popups change them.
        mViewPad.setBkColor(Color.TRANSPARENT);
        mViewPad.setM_fontColor(Color.BLACK);
        mViewPad.setM_metricColor(Color.BLACK);
        mViewPad.setStrokeColor(Color.BLACK);
        mViewPad.setM_mark(m_mark);
        mainview.findViewById(R.id.btn_draw).setOnClickListener(this);
        mainview.findViewById(R.id.btn_eraser).setOnClickListener(this);
        mainview.findViewById(R.id.btn_word).setOnClickListener(this);
        mainview.findViewById(R.id.btn_undo).setOnClickListener(this);
        mainview.findViewById(R.id.btn_redo).setOnClickListener(this);
        mainview.findViewById(R.id.btn_move).setOnClickListener(this);
        mainview.findViewById(R.id.btn_trash).setOnClickListener(this);
        mainview.findViewById(R.id.btn_save).setOnClickListener(this);

        // Long presses on these three buttons open their size and colour popups through
        // onLongClick.
        mainview.findViewById(R.id.btn_draw).setOnLongClickListener(this);
        mainview.findViewById(R.id.btn_word).setOnLongClickListener(this);
        mainview.findViewById(R.id.btn_eraser).setOnLongClickListener(this);

        // Horizontal offset shared by the drawing-tool popups and the page-progress window.
        widthOffet = getResources().getDimensionPixelSize(R.dimen.SIZE_40);
    }

    /**
     * The homework child fragment is created and attached only once, tagged "homeworkfragment" and
     * given type "with". Later calls only reveal its container and hide the views of the other
     * tabs. Sift_FLAG is left unchanged.
     */
    private void showHomeWork(){
        if (homeWorkFragment == null) {
            homeWorkFragment = new HomeWorkFragment();
            Bundle b = new Bundle();
            b.putString("type", "with");
            homeWorkFragment.setArguments(b);
            FragmentNavController fh = new FragmentNavController("homeworkfragment");
            fh.addChildFragment(this, homeWorkFragment, R.id.home_work_fragment_container);
        }

        fragmentContainer.setVisibility(View.VISIBLE);
        refresh.setVisibility(View.GONE);
        btnUpload.setVisibility(View.GONE);

        viewJC.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
        toolHandler.setVisibility(View.GONE);
        toolHandler.clearAnimation();
        m_mark.setVisibility(View.GONE);
        remarkContainer.setVisibility(View.GONE);
        listBtn.setVisibility(View.GONE);
        bookmarkBtn.setVisibility(View.GONE);
        toBlackboardBtn.setVisibility(View.GONE);
        course_list.setVisibility(View.GONE);
        course_layout.setVisibility(View.GONE);
        mPrompt.setVisibility(View.GONE);
        tv_title.setText("");
        hidePDFView = false;
        viewElement.setVisibility(View.INVISIBLE);
        viewQuiz.setVisibility(View.INVISIBLE);
        viewWith.setVisibility(View.VISIBLE);
        viewRemark.setVisibility(View.INVISIBLE);
    }

    /**
     * Only hides the container; the homework fragment stays attached and keeps its state for the
     * next visit.
     */
    private void hideHomeWork(){
        fragmentContainer.setVisibility(View.GONE);
    }

    /**
     *可隐藏整个课程元素(或显示)
     */
    private RelativeLayout relOther;

    /** 预览 图的reload */
    private View reload;
    private ProgressBar progressbar;
    private View progressLayout;
    /** 教材辅助学习的面画  这个是滑动的view 有可能隐藏 有可能显示*/
    private BaseDocumentView pdfView;
    /** 教材辅助学习的面画 测量工具 偏移高和宽*/
    int heightOffet = 5, widthOffet;

    /**
     * Shared end point for both network and data errors: clears the loading indicator and shows
     * the network error toast.
     */
    private void networkErrorHandle() {
        base_act.hideloading();
        networkError(R.string.network_error);
    }

    /**
     * 请求课程元素
     *
     * @param planId
     */
    public void requestCourseEleList(final long planId) {
        // Success posts 1, bad JSON posts NETDATA_ERROR, and transport errors post NETWORK_ERROR.
        // Both error codes end in networkErrorHandle.
        viewMap.clear();
        // Sorting happens on the worker thread before message 1 is posted, so initCourseLv always
        // sees a type-ordered list. Exceptions not listed below are not caught here.
        app.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    courseEleList = OperateData.getTutorialList(planId, base_act.getUser_2().getUserId(), base_act);
                    reorder();
                    mHandler.sendEmptyMessage(1);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(NETDATA_ERROR);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(NETWORK_ERROR);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(NETWORK_ERROR);
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(NETWORK_ERROR);
                } catch (HttpException e) {
                    mHandler.sendEmptyMessage(NETWORK_ERROR);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 请求试题列表
     */
    public void requestQuestionList() {
        // A null result from the server shows the empty prompt. Only HttpException and IOException
        // are turned into NETWORK_ERROR.
        app.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<QuestionBean> tempQuestList = OperateData.getQuestionList(base_act.getUser_2().getUserId(), subjectId, base_act);
                    // A null list shows the empty prompt. Otherwise the list is posted with
                    // CHANGE_TO_VIEW, whose handler replaces questList's contents and rebuilds the
                    // adapter.
                    if (tempQuestList == null) {
                        mHandler.sendEmptyMessage(TEST_NO_DATAS);
                    } else {
                        Message msg = new Message();
                        msg.what = CHANGE_TO_VIEW;
                        msg.obj = tempQuestList;
                        mHandler.sendMessage(msg);
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(NETWORK_ERROR);
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(NETWORK_ERROR);
                }
            }
        });
    }

    /**
     * 根据请求出错提示信息
     *
     * @param risd
     */
    private void networkError(int risd) {
        CToast.showToast(base_act, risd);
    }

    /**
     * 对数据源重新排序
     */
    private void reorder() {
        Collections.sort(courseEleList, new CourseEleComparator());
    }

    /**
     * Groups the sorted elements into at most three categories keyed by localized titles. For
     * example, elements whose filter codes are 3, 0, 12 and -1 give document = [code 3, code 0]
     * and other = [code -1, code 12]. Codes not listed in the switch are dropped, and codes 2, 10
     * and 11 all go to video.
     */
    private void regroup() {
        if (courseRegroup == null) {
            courseRegroup = new LinkedHashMap<String, List<CourseElement>>();
        }
        courseRegroup.clear();

        List<CourseElement> sharedDocumentList = new ArrayList<CourseElement>();
        List<CourseElement> sharedMediaList = new ArrayList<CourseElement>();
        List<CourseElement> sharedOtherList = new ArrayList<CourseElement>();
        List<CourseElement> sharedWordList = new ArrayList<CourseElement>();
        List<CourseElement> sharedPdfList = new ArrayList<CourseElement>();
        List<CourseElement> sharedPptList = new ArrayList<CourseElement>();
        List<CourseElement> sharedTxtList = new ArrayList<CourseElement>();
        List<CourseElement> sharedHtmlList = new ArrayList<CourseElement>();
        List<CourseElement> sharedExcelList = new ArrayList<CourseElement>();
        List<CourseElement> sharedImageList = new ArrayList<CourseElement>();
        List<CourseElement> sharedVideoList = new ArrayList<CourseElement>();
        List<CourseElement> sharedAudioList = new ArrayList<CourseElement>();
        List<CourseElement> sharedFlashList = new ArrayList<CourseElement>();
        List<CourseElement> sharedZipList = new ArrayList<CourseElement>();

        for (CourseElement ce : courseEleList) {
            // The type is trimmed and lower-cased before filtering, so "PDF " and "pdf" are
            // classified the same way.
            String type = ce.getType().trim().toLowerCase();
            switch (FileTypeFilter.typeFilter(type)) {
                case -1:
                    sharedOtherList.add(ce);
                    break;
                case 0:
                    sharedPdfList.add(ce);
                    break;
                case 1:
                    sharedImageList.add(ce);
                    break;
                case 2:
                    sharedVideoList.add(ce);
                    break;
                case 3:
                    sharedWordList.add(ce);
                    break;
                case 4:
                    sharedPptList.add(ce);
                    break;
                case 5:
                    sharedAudioList.add(ce);
                    break;
                case 6:
                    sharedTxtList.add(ce);
                    break;
                case 7:
                    sharedHtmlList.add(ce);
                    break;
                case 8:
                    sharedExcelList.add(ce);
                    break;
                case 9:
                    sharedFlashList.add(ce);
                    break;
                case 10:
                case 11:
                    sharedVideoList.add(ce);
                    break;
                case 12:
                    sharedZipList.add(ce);
                    break;
                default:
                    break;
            }
        }

        // Inside the document group the order is word, pdf, ppt, excel, txt, html, whatever the
        // earlier sort order was. The sort only orders elements inside each type list.
        sharedDocumentList.addAll(sharedWordList);
        sharedDocumentList.addAll(sharedPdfList);
        sharedDocumentList.addAll(sharedPptList);
        sharedDocumentList.addAll(sharedExcelList);
        sharedDocumentList.addAll(sharedTxtList);
        sharedDocumentList.addAll(sharedHtmlList);

        sharedMediaList.addAll(sharedImageList);
        sharedMediaList.addAll(sharedVideoList);
        sharedMediaList.addAll(sharedAudioList);
        sharedMediaList.addAll(sharedFlashList);

        sharedOtherList.addAll(sharedZipList);

        // The map was cleared above, so only the size check decides here; empty categories get no
        // key, and courseRegroup.size() can be 0 to 3.
        if (!courseRegroup.containsKey(base_act.getString(R.string.course_doc)) && sharedDocumentList.size() != 0) {
            courseRegroup.put(base_act.getString(R.string.course_doc), sharedDocumentList);
        }

        if (!courseRegroup.containsKey(base_act.getString(R.string.course_media)) && sharedMediaList.size() != 0) {
            courseRegroup.put(base_act.getString(R.string.course_media), sharedMediaList);
        }

        if (!courseRegroup.containsKey(base_act.getString(R.string.course_other)) && sharedOtherList.size() != 0) {
            courseRegroup.put(base_act.getString(R.string.course_other), sharedOtherList);
        }
    }

    /**
     * Returns false so key events are not consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onSideBarBtnPressed(View view, int index) {
        return false;
    }


    /**
     * Video picker limited to one choice. Only the first chosen path is forwarded to the
     * micro-lecture upload fragment, and camera results are ignored.
     */
    public void onChooseVideoPopup() {
        AlbumPicPopupWindow2 popupWindow = new AlbumPicPopupWindow2(base_act, new AlbumPicPopupWindow2.ChoosePicCallback() {
            @Override
            public void updateChoosePic(List<ImageItem> list) {
                if(list != null && list.size() >0){
                    toUploadWeikeFragment(list.get(0).imagePath);
                }
            }

            @Override
            public int getHasChoosePicsSize() {
                return 0;
            }

            @Override
            public void setCameraPic(String photoPath) {

            }
        },true,false);
        popupWindow.setFullScreen();
        popupWindow.setChooseLimit(1);
        View view = mainview.findViewById(R.id.title_layout);
        popupWindow.showAsDropDown(view, 0, -view.getMeasuredHeight());
    }
    /**
     * 上传图片
     * @param imagePaths
     */
    public void onChoosePicPopup(final List<String> imagePaths) {
        m_albumPopupWindow = new AlbumPicPopupWindow2(base_act, new AlbumPicPopupWindow2.ChoosePicCallback() {
            @Override
            public void updateChoosePic(List<ImageItem> list) {
                toUploadPicFragment(list,false);
            }

            @Override
            public int getHasChoosePicsSize() {
                // Counts the slots already filled in the caller's list, which may hold a trailing
                // placeholder. Nine entries with a final "" give 8, nine real entries give 9, five
                // entries give 4, null gives 0, and an empty list gives -1.
                int chooseSize = 0;
                if (imagePaths == null) {
                    chooseSize = 0;
                } else {
                    chooseSize = imagePaths.size();
                    if (chooseSize == 9) {
                        chooseSize = "".equals(imagePaths.get(chooseSize - 1)) ? (chooseSize - 1)
                                : chooseSize;
                    } else {
                        chooseSize = imagePaths.size() - 1;
                    }
                }
                return chooseSize;
            }

            @Override
            public void setCameraPic(String photoPath) {
            }
        },false,true);
        m_albumPopupWindow.setFullScreen();
        View view = mainview.findViewById(R.id.title_layout);
        m_albumPopupWindow.showAsDropDown(view, 0, -view.getMeasuredHeight());
    }

    /**
     * A camera result is wrapped as a one-item list and sent to the picture upload screen with
     * isTakePhoto set to true.
     */
    @Override
    public void takephotoResultHandle(String path) {
        ImageItem imageItem = new ImageItem();
        imageItem.imagePath = path;
        List<ImageItem> list =new ArrayList<>();
        list.add(imageItem);
        toUploadPicFragment(list,true);
    }

    private void toUploadWeikeFragment(String videoPath){
        UploadCourseWeikeFragment fragment = new UploadCourseWeikeFragment();
        Bundle b = new Bundle();
        b.putString("video",videoPath);
        fragment.setArguments(b);
        base_act.onFragJump(this, fragment, "uploadweike");
    }
    /**
     * Only the image paths are passed to the upload fragment, as a string ArrayList under "files".
     */
    private void toUploadPicFragment(List<ImageItem> list,boolean isTakePhoto){
        UploadCoursePictureFragment fragment = new UploadCoursePictureFragment();
        ArrayList<String> files =new ArrayList<>();

        for(ImageItem item :list){
            files.add(item.imagePath);
        }
        Bundle b = new Bundle();
        b.putStringArrayList("files",files);
        b.putBoolean("isTakePhoto",isTakePhoto);
        fragment.setArguments(b);
        base_act.onFragJump(this,fragment,"uploadpic");
    }


    /**
     * Pairs a course element with the view that displays it.
     */
    public class ViewHolder {
        public CourseElement element;
        public View view;
    }

    /**
     * 课程元素实体Comparator
     *
     */
    class CourseEleComparator implements Comparator<CourseElement> {
        @Override
        public int compare(CourseElement lhs, CourseElement rhs) {

            return lhs != null ? lhs.getType().trim().compareTo(rhs.getType().trim()) : 0;
        }
    }
    /**
     * 根据点击。获得下载的View(fileWrap) 和可视的那个View(fileWrap)
     * @param viewId
     */
    private void getDownloadingAndVisableView(String viewId){

        viewMap.clear();
        String downloadingSubjectId = "";
        if(viewId.contains("#")){
            downloadingSubjectId = viewId.split("#")[0];
        }
        // Ids belonging to another subject fail this test and also do not match the other
        // branches, so they resolve to no view.
        if(downloadingSubjectId.equals(String.valueOf(subjectId))){
            String[] strs = viewId.split("#");
            int index = Integer.parseInt(strs[1]);
            if (layouts.size() != 0) {
                GridView gridView = (GridView) layouts.get(index).getChildAt(1);
                if (gridView != null) {
                    int j = Integer.parseInt(strs[2]);
                    View childView = gridView.getChildAt(j);
                    if (childView != null && !viewMap.containsKey(viewId)) {
                        viewMap.put(viewId, childView);
                    }
                }
            }
        }else if(viewId.equals(String.valueOf(subjectId))){
            viewMap.put(viewId, progressLayout);
        }else if (viewId.equals(DOWNLOAD_NORMAL_JC + "")) {
            viewMap.put(viewId, rlNormalJC);
        }else if(viewId.equals(DOWNLOAD_SUPPLEMENTARY_JC + "")){
            viewMap.put(viewId,rlSupplementaryJC);
        }
    }

    /**
     * Only the two textbook downloads show a cancel icon when they start; other ids are ignored
     * here.
     */
    public void onStarted(String viewId) {
        if (viewId.equals(DOWNLOAD_NORMAL_JC + "")) {
            getView(viewId).findViewById(R.id.iv_normal_jc_cancel).setVisibility(View.VISIBLE);
        }else if(viewId.equals(DOWNLOAD_SUPPLEMENTARY_JC + "")){
            getView(viewId).findViewById(R.id.iv_supplementary_jc_cancel).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Overload taking a download id. It resolves the id fresh on every call and returns null for
     * ids that map to nothing.
     */
    public View getView(String viewId) {
        getDownloadingAndVisableView(viewId);
        return viewMap.get(viewId);
    }

    /**
     * A finished download that openPathPdf started is handed to the handler as OPEN_PDF_PATH with
     * its viewId, so the element can be looked up in mapViewIds and opened. A finished textbook
     * download hides both its not-downloaded marker and its cancel icon.
     */
    public void onEnded(String viewId) {
        if (downloadingPdfId != null && viewId.equals(downloadingPdfId)) {
            Message msg = new Message();
            msg.what = OPEN_PDF_PATH;
            msg.obj = viewId;
            mHandler.sendMessage(msg);
            downloadingPdfId = "";
        }else if(viewId.equals(DOWNLOAD_NORMAL_JC + "")){
            getView(viewId).findViewById(R.id.is_normal_jc_downloaded).setVisibility(View.GONE);
            getView(viewId).findViewById(R.id.iv_normal_jc_cancel).setVisibility(View.GONE);
        }else if(viewId.equals(DOWNLOAD_SUPPLEMENTARY_JC + "")){
            getView(viewId).findViewById(R.id.is_supplementary_jc_downloaded).setVisibility(View.GONE);
            getView(viewId).findViewById(R.id.iv_supplementary_jc_cancel).setVisibility(View.GONE);
        }
    }

    public void onException(Exception e, String viewId) {
        // A failed download under the bare subjectId clears the app's loading status for the
        // subject and shows the reload button.
        if (viewId.equals(subjectId + "")) {
            app.setLoadingStatus(subjectId,false);
            reload.setVisibility(View.VISIBLE);
        }else if(viewId.equals(DOWNLOAD_NORMAL_JC + "")){
            getView(viewId).findViewById(R.id.iv_normal_jc_cancel).setVisibility(View.GONE);
            TextView tvNormalJcPercentage = (TextView) getView(viewId).findViewById(R.id.tv_normal_jc_filesize);
            tvNormalJcPercentage.setText("网络数据异常");
        }else if(viewId.equals(DOWNLOAD_SUPPLEMENTARY_JC + "")){
            getView(viewId).findViewById(R.id.iv_supplementary_jc_cancel).setVisibility(View.GONE);
            TextView tvSupplementaryJcPercentage = (TextView) getView(viewId).findViewById(R.id.tv_supplementary_jc_filesize);
            tvSupplementaryJcPercentage.setText("网络数据异常");
        }
    }

    public void onCanceled(String viewId) {
        if (viewId.equals(DOWNLOAD_NORMAL_JC + "")) {
            getView(viewId).findViewById(R.id.iv_normal_jc_cancel).setVisibility(View.GONE);
        }else if(viewId.equals(DOWNLOAD_SUPPLEMENTARY_JC + "")){
            getView(viewId).findViewById(R.id.iv_supplementary_jc_cancel).setVisibility(View.GONE);
        }
    }
    /**
     * 下载document media other类型文件
     * @param map
     */
    public void downloadElement4VServer(Map<String,Object> map){
        try {
            // The "_pdf" suffix is stripped first; parsing and reformatting then gives the plain
            // numeric key, e.g. "0123" becomes "123".
            String downloadId = (String)map.get("downloadId");
            if(!StringUtil.isEmpty(downloadId) && downloadId.indexOf("_pdf") > -1){
                downloadId = downloadId.split("_")[0];
            }
            // The lookup uses the element-id key that startDownloadElement stores. A null or
            // non-numeric id throws here and is swallowed by the catch below.
            CourseElement element = mapViewIds.get(String.valueOf(Long.parseLong(downloadId)));
            if(element != null){
                String filePath = (String)map.get("filePath");
                // The state arrives as text that may have a decimal part; cutPoint trims it before
                // parsing. For example, "2.0" becomes 2, which starts the download.
                int state = Integer.parseInt(StringUtil.cutPoint((String)map.get("state")));
                element.setDownloadStateInfo(new DownloadStateInfo(downloadId,filePath,state));
                // TO_DOWNLOAD starts the real download. NET_ERROR raises the download exception
                // broadcast for the element's view. Any other state is only stored on the element.
                if(TO_DOWNLOAD == state){
                    mServiceHelper.getService().startDownload(base_act,element,element.getViewId());
                }else if(NET_ERROR == state){
                    DownloadUtil.sendExceptionBroadCast(base_act,element.getViewId());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Tab labels switch tabs, and the drawing buttons change the pad mode. For pen, mode is set
     * before updateSelectState; the other tools update selection first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_lable_tv_element:
            case R.id.id_lable_tv_quiz:
            case R.id.id_lable_tv_with:
            case R.id.id_lable_tv_remark:
                switchPager(v.getId());
                break;
            case R.id.btn_to_blackboard:
                jumoToBlackboard();
                break;
            case R.id.btn_save:
                onSaveClick();
                break;
            case R.id.btn_undo:
                onUndoClick();
                break;
            case R.id.btn_redo:
                onRedoClick();
                break;
            case R.id.btn_trash:
                // Clearing is offered only while the drawing pad is visible, so there is something
                // on screen to clear.
                if (mViewPad.getVisibility() == View.VISIBLE) {
                    showClearDialog(v);
                }
                break;
            case R.id.btn_draw:
                onPenClick();
                updateSelectState(v);
                break;
            case R.id.btn_eraser:
                updateSelectState(v);
                onEraseClick();
                break;
            case R.id.btn_move:
                updateSelectState(v);
                onMoveClick();
                break;
            case R.id.btn_word:
                updateSelectState(v);
                inputBoardText();
                break;
            case R.id.btn_bookmark:
                popBookMarkWindow(v);
                break;
            case R.id.btn_list:
                popBpWindow(v);
                break;
            case R.id.tool_handler:
                switchToolBar(v);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the page overview window: hides it when shown, otherwise creates or reshows it
     * anchored on the reader container.
     */
    private void switchGallery(TouchViewGroup v){
        // 如果书页全览控件显示
        if(gallery != null && gallery.isVisibility()) {
            hideBookGallery();
        } else {
            showBookGallery(v);
        }
    }

    /**
     * Hides the gallery popup so it does not remain on screen while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideBookGallery();
    }

    /**
     * 课程元素翻页标志: SUBJECT_FLAG->课程元素; TEST_FLAG->试题
     */
    private int Sift_FLAG = SUBJECT_FLAG;

    /**
     * 切换课程元素翻页
     *
     * @param id
     */
    private void switchPager(int id) {
        switch (id) {
            case R.id.id_lable_tv_element:
                setTitle(FLAG_SUBJECT);
                viewJC.setVisibility(View.GONE);
                hidePDFView = false;
                refresh.setVisibility(View.VISIBLE);
                if(isAssistent){
                    btnUpload.setVisibility(View.VISIBLE);
                }
                listBtn.setVisibility(View.GONE);
                m_mark.setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);
                toolHandler.setVisibility(View.GONE);
                toolHandler.clearAnimation();
                bookmarkBtn.setVisibility(View.GONE);
                toBlackboardBtn.setVisibility(View.GONE);
                course_list.setVisibility(View.GONE);
                remarkContainer.setVisibility(View.GONE);
                hideHomeWork();
                course_layout.setVisibility(View.VISIBLE);
                if(hasNotCourse){
                    mPrompt.setVisibility(View.VISIBLE);
                }else {
                    mPrompt.setVisibility(View.GONE);
                }
                Sift_FLAG = SUBJECT_FLAG;

                viewElement.setVisibility(View.VISIBLE);
                viewQuiz.setVisibility(View.INVISIBLE);
                viewWith.setVisibility(View.INVISIBLE);
                viewRemark.setVisibility(View.INVISIBLE);
                break;
            case R.id.id_lable_tv_quiz:
                setTitle(FLAG_SUBJECT);
                viewJC.setVisibility(View.GONE);
                hidePDFView = false;
                refresh.setVisibility(View.VISIBLE);
                btnUpload.setVisibility(View.GONE);
                m_mark.setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);
                toolHandler.setVisibility(View.GONE);
                toolHandler.clearAnimation();
                remarkContainer.setVisibility(View.GONE);
                listBtn.setVisibility(View.GONE);
                bookmarkBtn.setVisibility(View.GONE);
                toBlackboardBtn.setVisibility(View.GONE);
                hideHomeWork();
                course_list.setVisibility(View.VISIBLE);
                course_layout.setVisibility(View.GONE);
                if(hasNotExam){
                    mPrompt.setVisibility(View.VISIBLE);
                }else {
                    mPrompt.setVisibility(View.GONE);
                }

                Sift_FLAG = TEST_FLAG;

                viewElement.setVisibility(View.INVISIBLE);
                viewQuiz.setVisibility(View.VISIBLE);
                viewWith.setVisibility(View.INVISIBLE);
                viewRemark.setVisibility(View.INVISIBLE);
                //试题第一次切换时加载数据
                if (tv_quiz.getTag() == null) {
                    tv_quiz.setTag("loaded");
                    base_act.showloading();
                    requestQuestionList();
                }
                break;
            case R.id.id_lable_tv_with:
                showHomeWork();
                break;
            // The textbook tab rebuilds its row from JCModel on each visit through initJC. If the
            // textbook request has not finished, initJC returns and the row keeps its previous
            // state.
            case R.id.id_lable_tv_remark:
                setTitle(FLAG_SUBJECT);
                refresh.setVisibility(View.GONE);
                btnUpload.setVisibility(View.GONE);
                course_list.setVisibility(View.GONE);
                course_layout.setVisibility(View.GONE);
                mPrompt.setVisibility(View.GONE);
                hideHomeWork();

                viewJC.setVisibility(View.VISIBLE);
                viewElement.setVisibility(View.INVISIBLE);
                viewQuiz.setVisibility(View.INVISIBLE);
                viewWith.setVisibility(View.INVISIBLE);
                viewRemark.setVisibility(View.VISIBLE);
                viewJC.setVisibility(View.VISIBLE);

                initJC();
                hidePDFView = false;
                break;
            default:
                break;
        }
    }

    /**
     * Fills the normal textbook row: the name is level, grade, subject and version joined
     * together, and the local copy is "<resourceId>.pdf" under the textbook folder. The file check
     * inside the tap listener runs at tap time, so after a finished download the next tap opens
     * the PDF instead of downloading again.
     */
    private void initJC(){
        if(mainview == null || JCModel == null)return;
        String strName = JCModel.getLevelName()+JCModel.getGradeName()
                +JCModel.getSubjectName()+JCModel.getVersionName();
        String filePath =  FileOpeningHelper.getJCPath();
        rlNormalJC = (RelativeLayout) mainview.findViewById(R.id.rl_normal_jc);
        final String normalUrl = JCModel.getUrl();
        if(StringUtil.isEmpty(normalUrl)){
            rlNormalJC.setVisibility(View.GONE);
        }else {
            final File localNormalJCFile = new File(filePath, JCModel.getResourceId() + ".pdf");
            if (localNormalJCFile.exists()) {
                mainview.findViewById(R.id.is_normal_jc_downloaded).setVisibility(View.GONE);
            }
            ImageView ivNormalFileType = (ImageView) mainview.findViewById(R.id.iv_normal_jc_filetype);
            TextView tvNormalFileSize = (TextView) mainview.findViewById(R.id.tv_normal_jc_filesize);
            TextView tvNormalFileName = (TextView) mainview.findViewById(R.id.tv_normal_jc_filename);
            ImageView ivNormalCancel = (ImageView) mainview.findViewById(R.id.iv_normal_jc_cancel);
            if(!StringUtil.isEmpty(JCModel.getTextbookImg())){
                ImageLoader.getInstance().displayImage(JCModel.getTextbookImg(), ivNormalFileType);
            }
            tvNormalFileName.setText(strName);
            ivNormalCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels by the same id the download was started with; the service then
                    // reports back through onCanceled with "-123".
                    mServiceHelper.getService().cancelDownload(DOWNLOAD_NORMAL_JC);
                }
            });
            rlNormalJC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(localNormalJCFile.exists()){
                        loadNativePdf(localNormalJCFile.getAbsolutePath());
                        listBtn.setVisibility(View.VISIBLE);
                        bookmarkBtn.setVisibility(View.VISIBLE);
                        toBlackboardBtn.setVisibility(View.VISIBLE);
                        remarkContainer.setVisibility(View.VISIBLE);
                        setTitle(FLAG_REMARK);
                        hidePDFView = true;
                    }else {
                        // Download id -123 and view id "-123" tie this download to rlNormalJC
                        // through getDownloadingAndVisableView, which the progress callbacks use.
                        DownloadInfo info = new DownloadInfo();
                        info.setId(DOWNLOAD_NORMAL_JC);
                        info.setUrl(normalUrl);
                        info.setFilePath(FileOpeningHelper.getJCPath());
                        info.setFileName(JCModel.getResourceId() + ".pdf");
                        mServiceHelper.getService().startDownload(base_act,info,String.valueOf(DOWNLOAD_NORMAL_JC));
                    }
                }
            });
        }
    }

    /**
     * HTML elements open as an online page. A file already on disk opens directly for codes 2 and
     * 9, is cast for code 5 while casting, and otherwise shows the options popup. A missing file
     * is downloaded. The popup and download use the view field stored by the tap handler.
     */
    private void openFileOrDownload(CourseElement element,LauncherActivity base_act,String viewId){
        if(FileTypeFilter.FileType.HTML.check(element.getType())){
            UIhelper.toWebSite(base_act,Const.buildOnlineResourceUrl(element.getId()+""),this,R.id.fragment_container);
        }else if(FileOpeningHelper.isCourseExist(element)){
            int type = FileTypeFilter.typeFilter(element.getType());
            // 2:视频 9:flash 直接打开; 5:音频 投屏时投屏播放
            if(type == 2 || type == 9){
                open(element,base_act);
            }else if(type == 5){
                if(AppClassClient.IS_CAST_SCREEN){
                    CastScreenManager.getInstance(base_act).castCourseFile(element,true);
                }else {
                    onFileOptionPopup(view);
                }
            }else {
                onFileOptionPopup(view);
            }
        } else {
            startDownloadElement(element, view);
        }
    }
    /**
     * 如果此文件已经下载过了就从直接本地打开
     * @param base_act
     */
    private void open(final CourseElement element, final Activity base_act){
        FileOpeningHelper.getInstance(base_act).openFileActionAccordingType(element, this);
        if( FileOpeningHelper.isVideo(element.getType()) ){
            final CourseElement videoElement =element;
            AppClassClient.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    String resourceModuleId = videoElement.getId()+"";
                    if( StringUtil.isNotEmpty(resourceModuleId) ){
                        try {
                            OperateData.saveVideoPlayHistory(AppClassClient.getInstance().getUserInfo().getUserId(),
                                    StringUtil.getUUID(),
                                    resourceModuleId,
                                    0,
                                    base_act);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        } catch (HttpException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public void setCourseElementVisible() {
        relOther.setVisibility(View.VISIBLE);
    }

    public void setCourseElementGone() {
        relOther.setVisibility(View.GONE);
    }

    /**
     * 点击刷新按钮,重新显示页面
     */
    public void reLoad() {
        base_act.showloading();
        requestCourseEleList(subjectId);
    }

    /**
     * 返回处理操作，若教材PDF可见，则返回教材界面，否则返回上一层目录界面
     */
    private void backHandle() {
       // First back press from an open textbook PDF returns to the textbook row and hides the
       // reader controls. Otherwise the activity's reference is cleared, this child fragment is
       // popped and the activity returns to the course screen.
       if(hidePDFView ){
            setTitle(FLAG_SUBJECT);
            mPrompt.setVisibility(View.GONE);
            listBtn.setVisibility(View.GONE);
            bookmarkBtn.setVisibility(View.GONE);
            toBlackboardBtn.setVisibility(View.GONE);
            remarkContainer.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
            toolHandler.setVisibility(View.GONE);
            viewJC.setVisibility(View.VISIBLE);
            hidePDFView = false;
        } else {
            base_act.courseelement = null;
           FragmentNavController fh = new FragmentNavController("courseElement");
           fh.popChildFragment(this);
           base_act.backToCourse();
        }
    }
    /**
     * 按分类显示桌面版本课程元素
     */
    @SuppressWarnings("unchecked")
    private void initCourseLv() {

        base_act.hideloading();
        if (subject != null && subject.getName() != null) {
            tv_title.setText("" + subject.getName());
        }
        regroup();
        course_list.setDivider(null);

        //处理无课程的情况
        if(courseRegroup.size() == 0){
            hasNotCourse = true;
            mPrompt.setVisibility(View.VISIBLE);
            for (LinearLayout layout : layouts) {
                layout.setVisibility(View.GONE);
            }
        } else {
            hasNotCourse = false;
            // The prompt is hidden only when the element tab is active, so a reload while on the
            // quiz tab does not hide the quiz tab's prompt.
            if (Sift_FLAG == SUBJECT_FLAG) {
                mPrompt.setVisibility(View.GONE);
            }
        }
        if (courseRegroup != null && !courseRegroup.isEmpty()) {
            filterTitle.clear();
            filterCourseList.clear();
            for (Map.Entry<String,List<CourseElement>> item : courseRegroup.entrySet()) {
                filterTitle.add(item.getKey());
                filterCourseList.add(item.getValue());
            }
            int courseSize = filterCourseList.size();
            // There are three layouts and at most three categories, so every category gets a
            // layout.
            if(courseSize > 0 && layouts.size() >= courseSize){
                for (int i = 0; i < courseSize; i++) {
                    tempIndex = i;
                    final LinearLayout layout = layouts.get(i);
                    // The layout index is stored as a tag because the click listener must read the
                    // index at tap time, not the loop variable.
                    layout.setTag(i);
                    layout.setVisibility(View.VISIBLE);
                    TextView categoryView = (TextView) layout.getChildAt(0);
                    MyGridView courseView = (MyGridView) layout.getChildAt(1);
                    categoryView.setText(filterTitle.get(i) + ">");
                    CourseElementAdapter adapter1 = new CourseElementAdapter(base_act,filterCourseList.get(i));
                    courseView.setAdapter(adapter1);
                    adapter1.setOnItemClickListener(new CourseElementAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(int position,View view , Object tempItem) {
                            final CourseElement target = (CourseElement) tempItem;
                            // Paid content opens the payment window, and files whose conversion
                            // failed only show a toast. Neither case updates viewId, view or item.
                            if (target.isNeedPay()) {
                                base_act.showNeedPayWindow(target);
                            } else if(FileOpeningHelper.isFileTransFail(target)){
                                CToast.showToast(base_act,R.string.cannot_open_file);
                            }else {
                                viewId = subjectId + "#" + (Integer) layout.getTag() + "#" + position;
                                CourseElementFragment.this.view = view;
                                item = target;
                                int type = FileTypeFilter.typeFilter(target.getType());
                                // Videos, whether by file type "video" or codes 10 and 11, are
                                // cast while casting. Codes 10 and 11 start the player activity
                                // directly, and other videos get the video options popup.
                                if (target.getFileType().equals("video") || 10 == type || 11 == type) {
                                    if(AppClassClient.IS_CAST_SCREEN){
                                        CastScreenManager.getInstance(base_act).castCourseFile(target,true);
                                    }else if(10 == type || 11 == type){
                                        Intent intent = new Intent();
                                        Bundle b = new Bundle();
                                        b.putSerializable("CourseElement", target);
                                        intent.putExtras(b);
                                        intent.setClass(base_act, ContainFragment.class);
                                        startActivity(intent);
                                    }else {
                                        onVideoOptionPopup(view);
                                    }
                                } else {
                                    // The clicked view is tagged with its composite id before the
                                    // open or download path, which uses viewId as its key.
                                    view.setTag(viewId);
                                    openFileOrDownload(target,base_act,viewId);
                                }
                            }
                        }
                    });
                }
                for (int i = courseSize; i < layouts.size(); i++) {
                    layouts.get(i).setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Builds the options for an already-downloaded non-video file: Open and Redownload, plus Send
     * to blackboard only for filter code 1. The send option loads "<id>.<type>" from the student
     * course folder on the SD card; if no bitmap can be decoded it shows a toast instead.
     */
    private void onFileOptionPopup(final View view){
        final CourseElement element = item;
        int type = FileTypeFilter.typeFilter(element.getType());
        boolean showOpenOption = true;
        boolean showSendOption = true;
        // 只有图片可发送到黑板
        if(type != 1){
            showSendOption = false;
        }
        boolean showRedownloadOption = true;
        boolean showCastOption = false;
        List<Option> operationsList = new ArrayList<>();
        if(showOpenOption){
            Option option = new Option() {
                @Override
                public void onOptionClick() {
                    base_act.isPdfFromTeacher = false;
                    open(item, base_act);
                }
            };
            option.setTitle(base_act.getString(R.string.open));
            operationsList.add(option);
        }
        if(showSendOption){
            Option option = new Option() {
                @Override
                public void onOptionClick() {
                    FileUtils fu = null;
                    try {
                        fu = new FileUtils();
                        String dirpath = fu.getSDCardRoot()+"cloudclassroom/courseelement/stu"+ File.separator;
                        String filepath = dirpath + item.getId() + "." + item.getType();
                        Bitmap bm = BitmapUtil.loadBitmapFromSDCard(filepath, base_act);
                        if(bm == null){
                            CToast.showToast(base_act, R.string.pic_useless);
                        } else {
                            base_act.toBlankBoard();
                            base_act.backFromBlackBoard(bm);
                        }
                    } catch (FileUtils.NoSdcardException e) {
                        e.printStackTrace();
                    }
                }
            };
            option.setTitle(base_act.getString(R.string.sendToBlankBoard));
            operationsList.add(option);
        }
        if(showRedownloadOption){
            Option option = new Option() {
                @Override
                public void onOptionClick() {
                    CourseElement element = item;
                    startDownloadElement(element, view);
                }
            };
            option.setTitle(base_act.getString(R.string.redownload));
            operationsList.add(option);
        }
        if(showCastOption){
            Option option = new Option() {
                @Override
                public void onOptionClick() {
                    CastScreenManager.getInstance(base_act).castCourseFile(element,true);
                }
            };
            option.setTitle(base_act.getString(R.string.cast_screen_lable));
            operationsList.add(option);
        }
        ListPopupWindow window = new ListPopupWindow(base_act,operationsList);
        window.showWindow(view);
    }
    /**
     * Builds the video options. The local name is "<id>.mp4" for transcoded downloads and
     * "<id>.<type>" otherwise; for example, id 7 with type "avi" becomes "7.mp4" when transcoded.
     * Open appears only when that file exists and the code is not 10 or 11. Download appears only
     * for downloadable elements and is titled Redownload when the file exists.
     */
    private void onVideoOptionPopup(final View view){
        final CourseElement target = item;
        boolean showOnlinePlayOption = true;
        boolean showOpenOption = true;
        String dir = "cloudclassroom/courseelement/stu";
        FileUtils fu =null;
        try {
            fu = new FileUtils();
        } catch (FileUtils.NoSdcardException e) {
            e.printStackTrace();
            return;
        }
        String fileName = target.getId() + "." + (FileOpeningHelper.isFileTransDownload(target)?"mp4":target.getType());
        boolean isFileExist = fu.isFileExist(fileName,dir);

        int type = FileTypeFilter.typeFilter(target.getType());
        if( isFileExist == false || (type == 10 || type == 11))
        {
            showOpenOption = false;
        }
        boolean showDownloadOption = true;
        String dowloadTitle = base_act.getResources().getString(R.string.download);
        if(type == 10 || type == 11){
            showDownloadOption = false;
        }else {
            if(target.isDownLoad()){
                if(isFileExist){
                    dowloadTitle = base_act.getResources().getString(R.string.redownload);
                }
            }else {
                showDownloadOption = false;
            }
        }
        boolean showCastOption = false;

        List<Option> operationsList = new ArrayList<>();
        if(showOnlinePlayOption){
            Option option = new Option() {
                @Override
                public void onOptionClick() {
                    // Online play is refused while casting, and a "video" element with no play URL
                    // shows a toast instead of starting the player.
                    if(AppClassClient.IS_CAST_SCREEN){
                        CToast.showException(base_act,R.string.casting_play_video_exception);
                    }else if( target.getType().equals("video") && StringUtil.isEmpty(target.getPlayUrl()) ){
                        CToast.showToast(base_act,R.string.cannot_open_file);
                    }else {
                        Intent intent = new Intent();
                        Bundle b = new Bundle();
                        b.putSerializable("CourseElement", target);
                        intent.putExtras(b);
                        intent.setClass(base_act, ContainFragment.class);
                        base_act.startActivity(intent);
                    }
                }
            };
            option.setTitle(base_act.getResources().getString(R.string.online_play));
            operationsList.add(option);
        }
        if(showOpenOption){
            Option option = new Option() {
                @Override
                public void onOptionClick() {
                    if(AppClassClient.IS_CAST_SCREEN){
                        CToast.showException(base_act,R.string.casting_play_video_exception);
                    } else {
                        open(target,base_act);
                    }
                }
            };
            option.setTitle(base_act.getResources().getString(R.string.open));
            operationsList.add(option);
        }
        if(showDownloadOption){
            Option option = new Option() {
                @Override
                public void onOptionClick() {
                    startDownloadElement(target,view);
                }
            };
            option.setTitle(dowloadTitle);
            operationsList.add(option);
        }
        if(showCastOption){
            Option option = new Option() {
                @Override
                public void onOptionClick() {
                    CastScreenManager.getInstance(base_act).castCourseFile(target,true);
                }
            };
            option.setTitle(base_act.getResources().getString(R.string.cast_screen_lable));
            operationsList.add(option);
        }
        ListPopupWindow window = new ListPopupWindow(base_act,operationsList);
        window.showWindow(view);
    }
    /**
     * Shows the progress bar, then stores the view and element under viewId and under the element
     * id so callbacks can find them. A new task starts only if the service has none for this id.
     * The server version first asks the server through checkServerFile and stores viewId on the
     * element, which downloadElement4VServer later reads.
     */
    public void startDownloadElement(CourseElement element,View view){
        showFileProgressbar(view, element);
        viewMap.put(viewId, view);
        mapViewIds.put(element.getId() + "", element);
        mapViewIds.put(viewId, element);
        if(!mServiceHelper.getService().isExistTask(element.getId())){
            if (AppClassClient.IS_SERVER_VERSION) {
                element.setViewId(viewId);
                mServiceHelper.getService().checkServerFile(base_act,element,viewId);
            } else {
                mServiceHelper.getService().startDownload(base_act, element, viewId);
            }
        }
    }

    /**
     * 显示进度条
     */
    public void showFileProgressbar(View view ,CourseElement element) {
        TextView fizesize = (TextView) view.findViewById(R.id.id_filesize);
        fizesize.setText(StringUtil.getFileSizeFormat(element.getSize()));
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_fileprogress);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void showBookGallery(View v){
        // The gallery is created once per opened document, with the book id and the document
        // controller present at that time. Later calls only show it again. JCModel must already
        // be loaded.
        if(gallery == null){
            gallery = new BookGalleryWindow(base_act, JCModel.getBookId(), ivViewImpl);
        }
        gallery.show(v, true);
    }

    private void hideBookGallery(){
        if(gallery != null){
            gallery.hide();
        }
    }

    /**
     * 涂鸦工具栏的显示与隐藏
     */
    private void switchToolBar(View v){
        if(toolbar.getVisibility() == View.VISIBLE){
            v.startAnimation(getRoteUpAnim());
        }else {
            v.startAnimation(getRoteDownAnim());
        }
    }

    /**
     * Both animations are created once and reused. setFillAfter keeps the handle in its rotated
     * position after each run.
     */
    private Animation getRoteUpAnim(){
        if(upAnim == null){
            upAnim = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            upAnim.setDuration(200);
            upAnim.setFillAfter(true);
            upAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    toolbar.setVisibility(View.GONE);
                }
            });
        }
        return upAnim;
    }

    private Animation getRoteDownAnim(){
        if(downAnim == null){
            downAnim = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            downAnim.setDuration(200);
            downAnim.setFillAfter(true);
            downAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    toolbar.setVisibility(View.VISIBLE);
                }
            });
        }
        return downAnim;
    }

    /**
     * 请求书签并弹出书签列表
     */
    private void popBookMarkWindow(final View v){
        base_act.showloading();
        GetBookMarkTask getBookMark = new GetBookMarkTask();
        getBookMark.setTaskListener(new BaseTask.TaskListener<BookMarkList>() {
            @Override
            public void onSuccess(BookMarkList result) {
                base_act.hideloading();
                if(result == null || result.getMarks() == null || result.getMarks().size() == 0){
                    CToast.showToast(base_act, R.string.not_exist_bookmark);
                    return;
                }
                if(!result.isSuccess()){
                    CToast.showException(base_act, result.getMsg());
                    return;
                }
                if(markWindow == null){
                    markWindow = new BookmarkWindow(base_act);
                    markWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            BookMark mark = (BookMark) parent.getAdapter().getItem(position);
                            ((SinglePageDocumentView) ivViewImpl.getDocumentController()).goToPage(mark.getPage() - 1);
                            if(markWindow.isShowing()){
                                markWindow.dismiss();
                            }
                        }
                    });
                }
                markHeightOffet = getResources().getDimensionPixelSize(R.dimen.SIZE_40);
                markWidthOffet = getResources().getDimensionPixelSize(R.dimen.SIZE_45);
                markWindow.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.SIZE_360));
                int[] location = new int[2];
                v.getLocationInWindow(location);
                markWindow.refreshList(result.getMarks());
                // x = button left - window width / 2 + SIZE_45; for example, 600 - 200 + 45 = 445.
                // y = button top + SIZE_40, so the list opens just below the button.
                markWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                        location[0] - markWindow.getWidth() / 2 + markWidthOffet,
                        location[1] + markHeightOffet);
            }

            @Override
            public void onFailed(Exception exception) {
                base_act.hideloading();
                CToast.showException(base_act, exception.getMessage());
            }
        });
        getBookMark.execute(JCModel.getBookId(), base_act.getUser_2().getUserId());
    }

    /**
     * Keeps one tool button selected at a time. If the overlay was pinned to another page,
     * choosing a drawing tool clears it first. For example, pinned on page 3 and now on page 5,
     * pressing the pen clears the old strokes and text. Move, trash and save are exempt.
     */
    private void updateSelectState(View v){
        if(saveV != null && saveV != v){
            saveV.setSelected(false);
        }
        v.setSelected(true);
        saveV = v;
        // 换页后再次涂鸦时清除原页的涂鸦
        if(saveIndex != curPdfIndex && saveIndex != -1 && v.getId() != R.id.btn_move
                && v.getId() != R.id.btn_trash && v.getId() != R.id.btn_save){
            onClearClick();
            saveIndex = -1;
        }
        mViewPad.setEnabled(true);
    }

    /**
     * Stroke type 4 is the mode that the font popup also selects; the pad must be visible to
     * receive text input.
     */
    private void inputBoardText(){
        mViewPad.setVisibility(View.VISIBLE);
        mViewPad.setStrokeType(4);
    }

    private void onLineShapeClick(){
        m_mark.clearFocus();
        mViewPad.setStrokeType(5);
        m_mark.setVisibility(View.GONE);
        mViewPad.setVisibility(View.VISIBLE);
    }

    /**
     * Snapshots the reader container, PDF and overlay together, through its drawing cache and
     * hands the bitmap to the pad to save. The cache is turned off again right after the copy. The
     * toast is shown whether or not a bitmap was produced.
     */
    private void onSaveClick(){
        mViewPad.setVisibility(View.VISIBLE);
        remarkContainer.setDrawingCacheEnabled(true);
        Bitmap bm = Bitmap.createBitmap(remarkContainer.getDrawingCache());
        remarkContainer.setDrawingCacheEnabled(false);
        if(bm != null){
            mViewPad.saveSketchView(bm);
        }
        CToast.showToast(base_act, base_act.getString(R.string.has_save_blackboard));
    }

    private void onUndoClick(){
        mViewPad.undo();
        m_mark.setVisibility(View.GONE);
        mViewPad.setVisibility(View.VISIBLE);
    }

    private void onRedoClick(){
        mViewPad.redo();
        m_mark.setVisibility(View.GONE);
        mViewPad.setVisibility(View.VISIBLE);
    }

    private void onPenClick(){
        m_mark.clearFocus();
        mViewPad.setStrokeType(1);
        m_mark.setVisibility(View.GONE);
        mViewPad.setVisibility(View.VISIBLE);
    }

    private void onEraseClick(){
        m_mark.clearFocus();
        mViewPad.setStrokeType(2);
        m_mark.setVisibility(View.GONE);
        mViewPad.setVisibility(View.VISIBLE);
    }

    /**
     * Clears strokes, widgets and typed text and unpins the overlay from any page by resetting
     * saveIndex.
     */
    private void onClearClick(){
        saveIndex = -1;
        mViewPad.clearWidgets();
        mViewPad.clearAllStrokes();
        m_mark.getText().clear();
        m_mark.setVisibility(View.GONE);
        mViewPad.invalidate();
        mViewPad.setVisibility(View.VISIBLE);
    }

    /**
     * Pins the current drawing to this page and disables the pad so touches reach the PDF for
     * scrolling; switchTuyaStatus later shows the overlay only on the pinned page.
     */
    private void onMoveClick(){
        saveIndex = curPdfIndex;
        mViewPad.setEnabled(false);
    }

    /**
     * 截取当前涂鸦或pdf页面发送到黑板
     */
    private void jumoToBlackboard(){
        // With the overlay visible, the whole container is captured so annotations are included;
        // otherwise only the PDF view's screenshot is sent. The switch to the blackboard is posted
        // to the main looper.
        if(mViewPad.getVisibility() == View.VISIBLE){
            remarkContainer.setDrawingCacheEnabled(true);
            final Bitmap bm = Bitmap.createBitmap(remarkContainer.getDrawingCache());
            remarkContainer.setDrawingCacheEnabled(false);
            if(bm != null){
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        base_act.toBlankBoard();
                        base_act.backFromBlackBoard(bm);
                    }
                });
            }
        }else {
            final Bitmap bm = pdfView.screenShot(null);
            if(bm != null){
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        base_act.toBlankBoard();
                        base_act.backFromBlackBoard(bm);
                    }
                });
            }
        }
    }

    /**
     * Confirming clears the pad; cancelling re-enables the trash button that opened the dialog.
     */
    private void showClearDialog(final View v){
        clearDialog = new CommonSubmitDialog(base_act);
        clearDialog.setTitle(R.string.notice_msg);
        clearDialog.setMessage(R.string.empty_tips).setPositiveButton(R.string.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClearClick();
                clearDialog.dismiss();
            }
        });
        clearDialog.setNegativeButton(R.string.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                v.setEnabled(true);
                clearDialog.dismiss();
            }
        });
        clearDialog.show();
    }

    /**
     * Opens a local PDF with a fresh decoder. Any previous decoder is destroyed, and the gallery
     * is dropped so the next showBookGallery builds one for the new document. The page listener
     * keeps the one-based page number: viewIndex 0 gives curPdfIndex 1 and a title such as
     * "1/120".
     */
    private void loadNativePdf(String filePath){
        listBtn.setEnabled(true);
        toBlackboardBtn.setEnabled(true);
        toolbar.setVisibility(View.VISIBLE);
        toolHandler.setVisibility(View.VISIBLE);
        pdfView.setVisibility(View.VISIBLE);
        if(ivViewImpl != null){
            ivViewImpl.onDestroy();
        }
        hideBookGallery();
        gallery = null;
        ivViewImpl = new IViewActivityImpl(base_act, pdfView);
        ivViewImpl.setPageListener(new CurrentPageListener() {
            @Override
            public void currentPageChanged(PageIndex oldIndex, PageIndex newIndex) {
                curPdfIndex = newIndex.viewIndex + 1;
                maxPageSize = ivViewImpl.getDocumentModel().getPageCount();
                setTitle(FLAG_REMARK);
                switchTuyaStatus();
            }
        });
        ivViewImpl.startDecoding(filePath, "");
    }

    /**
     * 翻页时只在保存涂鸦的页显示涂鸦
     */
    private void switchTuyaStatus(){
        if(saveIndex == curPdfIndex){
            showTuyaMark();
        }else {
            mViewPad.setVisibility(View.GONE);
            m_mark.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the pinned overlay and reselects the pen button, moving the selection by hand so
     * saveIndex is not checked or cleared.
     */
    private void showTuyaMark(){
        if(!TextUtils.isEmpty(m_mark.getText().toString())){
            m_mark.setVisibility(View.VISIBLE);
        }
        mViewPad.setVisibility(View.VISIBLE);
        mViewPad.setEnabled(true);
        onPenClick();
        View v = mainview.findViewById(R.id.btn_draw);
        if(saveV != null && saveV != v){
            saveV.setSelected(false);
        }
        v.setSelected(true);
        saveV = v;
    }

    /**
     * The remark flag shows "page/total", for example "3/120". Any other flag shows the subject
     * name when there is one, and otherwise leaves the title unchanged.
     */
    private void setTitle(int flag){
        if(flag == FLAG_REMARK){
            tv_title.setText(curPdfIndex + "/" + maxPageSize);
        }else if(subject != null && subject.getName() != null){
            tv_title.setText("" + subject.getName());
        }
    }

    /**
     * Ignores the chosen metric type and only switches the pad to stroke type 5; the type itself
     * is stored by the popup callback in SketchPadMetric.
     */
    public void changeMetricText(int metricType){
        mViewPad.setStrokeType(5);
    }

    /**
     * Selects the pressed tool, then opens its settings popup. Returning false leaves the long
     * press unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        updateSelectState(v);
        switch (v.getId()) {
            case R.id.btn_word:
                popFontWindow(v);
                break;
            case R.id.btn_draw:
                popTextWindow(v);
                break;
            case R.id.btn_eraser:
                popEraserwindow(v);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * The popup size is measured once and cached in the metric fields. The window is centred on
     * the button shifted by widthOffet and placed above it. For example, a button at x 500 with a
     * 300 px window and a 40 px offset gives x = 390.
     */
    private void popMetricWindow(View v){
        MetricPopupwindow metricWindow = new MetricPopupwindow(base_act, new OnColorSizeChangedListener() {
            @Override
            public void sizeChanged(int size) {
            }

            @Override
            public void colorChanged(int color) {
                if(color != 0){
                    mViewPad.setM_metricColor(color);
                }
            }
        }, new MetricPopupwindow.OnMetricTypeSelectedListener() {
            @Override
            public void onSelected(int pos) {
                SketchPadMetric.metricType = pos;
                changeMetricText(pos);
            }
        });
        metricWindow.setBackgroundResource(R.drawable.popupwindow_bottom_bg);
        int[] location = new int[2];
        v.getLocationInWindow(location);
        if(metricWindowWidth == 0){
            calMetricWindowSize(metricWindow);
        }
        metricWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - metricWindowWidth / 2 + widthOffet,
                location[1] - metricWindowHeight - heightOffet);
    }

    private void calMetricWindowSize(MetricPopupwindow metricWindow){
        metricWindowWidth = metricWindow.getWidth();
        metricWindowHeight = metricWindow.getMeasureHeight();
    }

    /**
     * Font size and colour changes go to both the pad and the text box and switch the pad back to
     * text mode; a colour of 0 is ignored.
     */
    private void popFontWindow(View v){
        FontPopupWindow fontWindow = new FontPopupWindow(base_act, new OnColorSizeChangedListener() {
            @Override
            public void sizeChanged(int size) {
                mViewPad.setM_textSize(size);
                mViewPad.setStrokeType(4);
                m_mark.setTextSize(size);
            }

            @Override
            public void colorChanged(int color) {
                if(color != 0){
                    mViewPad.setM_fontColor(color);
                    mViewPad.setStrokeType(4);
                    m_mark.setTextColor(color);
                }
            }
        });
        fontWindow.setBackgroundResource(R.drawable.popupwindow_bottom_bg);
        int[] location = new int[2];
        v.getLocationInWindow(location);
        if(fontWindowWidth == 0){
            calFrontWindowSize(fontWindow);
        }
        fontWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - fontWindowWidth / 2 + widthOffet,
                location[1] - fontWindowHeight + heightOffet);
    }

    private void calFrontWindowSize(FontPopupWindow fontWindow){
        fontWindowHeight = fontWindow.getMeasureHeight();
        fontWindowWidth = fontWindow.getWidth();
    }

    /**
     * Only the size is used: it sets the eraser width and switches the pad to eraser mode.
     */
    private void popEraserwindow(View v){
        EraserPopupwindow eraserWindow = new EraserPopupwindow(base_act, new OnColorSizeChangedListener() {
            @Override
            public void sizeChanged(int size) {
                mViewPad.setM_eraserSize(size);
                mViewPad.setStrokeType(2);
            }

            @Override
            public void colorChanged(int color) {
            }
        });
        eraserWindow.setBackgroundResource(R.drawable.popupwindow_bottom_bg);
        int[] location = new int[2];
        v.getLocationInWindow(location);
        if(eraserWindowWidth == 0){
            calEraserWindowSize(eraserWindow);
        }
        eraserWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - eraserWindowWidth / 2 + widthOffet,
                location[1] - eraserWindowHeight + heightOffet);
    }

    private void calEraserWindowSize(EraserPopupwindow eraserWindow){
        eraserWindowWidth = eraserWindow.getWidth();
        eraserWindowHeight = eraserWindow.getMeasureHeight();
    }

    /**
     * 弹出pdf页码进度窗口
     */
    private void popBpWindow(View v){
        int heigtOffet = getResources().getDimensionPixelSize(R.dimen.SIZE_40);
        BookProgressWindow bpWindow = new BookProgressWindow(base_act, ivViewImpl.getDocumentModel().getPageCount(), curPdfIndex);
        bpWindow.setOnProgressListener(new BookProgressWindow.OnProgressListener() {
            @Override
            public void onProgressChanged(int newProgress) {
                ((SinglePageDocumentView) ivViewImpl.getDocumentController()).goToPage(newProgress);
            }
        });
        int[] location = new int[2];
        v.getLocationInWindow(location);
        bpWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + widthOffet - bpWindow.getWidth() / 2, location[1] + heigtOffet);
    }

    /**
     * Opened from the pen button. Its size and colour set the pen stroke (stroke size for type 1),
     * and a colour of 0 is ignored.
     */
    private void popTextWindow(View v){
        TextPopupWindow textWindow = new TextPopupWindow(base_act, new OnColorSizeChangedListener() {
            @Override
            public void sizeChanged(int size) {
                mViewPad.setStrokeSize(size, 1);
            }

            @Override
            public void colorChanged(int color) {
                if(color != 0){
                    mViewPad.setStrokeColor(color);
                }
            }
        });
        textWindow.setBackgroundResource(R.drawable.popupwindow_bottom_bg);
        int[] location = new int[2];
        v.getLocationInWindow(location);
        if(textWindowWidth == 0){
            calTextWindowSize(textWindow);
        }
        textWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - textWindowWidth / 2 + widthOffet,
                location[1] - textWindowHeight + heightOffet);
    }

    private void calTextWindowSize(TextPopupWindow textWindow){
        textWindowWidth = textWindow.getWidth();
        textWindowHeight = textWindow.getMeasureHeight();
    }

    /**
     * 以pdf方式打开课程元素, 本地不存在时先下载
     */
    private void openPathPdf(CourseElement element){
        if(element != null){
            String fileName = element.getId() + ".pdf";
            FileUtils fu = null;
            try {
                fu = new FileUtils();
            } catch (FileUtils.NoSdcardException e) {
                e.printStackTrace();
                return;
            }
            String dir = null;
            try {
                dir = fu.getSDCardRoot() + "cloudclassroom/courseelement/stu";
            } catch (FileUtils.NoSdcardException e) {
                e.printStackTrace();
            }
            File file = new File(dir, fileName);
            if(file.exists()){
                FileOpeningHelper.getInstance(base_act).openFileActionAccordingType("pdf", element, this);
            }else {
                downloadingPdfId = viewId;
                element.setForcePdf(true);
                startDownloadElement(element, view);
            }
        }
    }

    public List<CourseElement> getCourseEleList() {
        return courseEleList;
    }

    //--------------------课程元素handler----------------------------
    private static class CourseElementHandler extends WeakHandler<CourseElementFragment> {

        public CourseElementHandler(CourseElementFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CourseElementFragment frag = getOwner();
            if(frag != null){
                if (1 == msg.what) {
                    frag.initCourseLv();
                }else if (msg.what == FLAG_SUBJECT) {
                    frag.backHandle();
                } else if (CHANGE_TO_VIEW == msg.what) {
                    // Copies into the existing list rather than replacing it, so questList keeps
                    // its identity for the adapter and click listener built next.
                    frag.questList.clear();
                    frag.questList.addAll((ArrayList<QuestionBean>) msg.obj);
                    frag.testsNodataViewsHandle();
                } else if (TEST_NO_DATAS == msg.what) {
                    frag.testsNodataHandle();
                // 网络错误，提示数据,UI界面展示错误
                } else if (NETWORK_ERROR == msg.what) {
                    frag.networkErrorHandle();
                // 网络数据错误，提示数据,UI界面展示错误
                } else if (NETDATA_ERROR == msg.what) {
                    frag.networkErrorHandle();
                } else if (msg.what == REQUEST_JC_URL) {
                    frag.openJcResourse();
                } else if (msg.what == OPEN_PDF_PATH) {
                    frag.openPathPdf(frag.mapViewIds.get(msg.obj));
                }
            }
        }
    }

    /**
     * Runs when questions were loaded. The list is made visible only if the quiz tab is active,
     * and the adapter is rebuilt each time. A tap stores the question id, name and current title
     * on the activity, then adds QuestionContentFragment into fragment_container.
     */
    private void testsNodataViewsHandle() {
        base_act.hideloading();
        hasNotExam = false;
        if (Sift_FLAG == TEST_FLAG) {
            course_list.setVisibility(View.VISIBLE);
            mPrompt.setVisibility(View.GONE);
        }
        QuestionAdapter quesAdapter = new QuestionAdapter(base_act, questList);
        course_list.setDividerHeight(10);
        course_list.setAdapter(quesAdapter);
        quesAdapter.notifyDataSetChanged();
        course_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                if (questList != null && questList.size() > 0) {
                    QuestionContentFragment questionContentFragment = new QuestionContentFragment();
                    isSynchronized = false;
                    base_act.setQuestId(questList.get(position).getId());
                    base_act.setQuestName(questList.get(position).getExamName());
                    base_act.setBarTitle(tv_title.getText().toString());
                    FragmentNavController controller = new FragmentNavController(
                            "questionElement");
                    controller.addChildFragment(CourseElementFragment.this,
                            questionContentFragment, R.id.fragment_container);
                }
            }
        });
    }

    /**
     * Runs when the server returns no question list: hides the list, shows the prompt and
     * remembers the empty state for later tab switches.
     */
    private void testsNodataHandle() {
        base_act.hideloading();
        course_list.setVisibility(View.GONE);
        mPrompt.setVisibility(View.VISIBLE);
        hasNotExam = true;
    }
}
