/*
 * Shows one homework task to a student in one of two modes, chosen by the isPush argument. In push
 * mode, the text and picture resource ids come from the fragment arguments and a child blackboard
 * fragment is attached for drawing. A background loop then raises useTime once a second until
 * isSubmit turns true, and submitBlackboard sends a snapshot of the drawing as a Base64 command
 * and uploads it as a PNG file. In manual mode, contentRunnable fetches the content and any
 * earlier answer on the executor, and updateContent shows them. Background work reaches the views
 * only through message codes posted to WithHandler, and the isSubmit flag is shared between the
 * timer thread and every path that stops it.
 */
package com.belterix.cloudclassroom.fragment;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.adapter.HomeworkWithPicAdapter;
import com.belterix.cloudclassroom.data.Annex;
import com.belterix.cloudclassroom.data.Homework;
import com.belterix.cloudclassroom.data.HomeworkOver;
import com.belterix.cloudclassroom.data.OperateData;
import com.belterix.cloudclassroom.netty.Netty4ClientHandler;
import com.belterix.cloudclassroom.order.OrderMark;
import com.belterix.cloudclassroom.process.CommandSender;
import com.belterix.cloudclassroom.ui.MyGridView;
import com.belterix.cloudclassroom.utils.AnimationUtils;
import com.belterix.cloudclassroom.utils.Const;
import com.belterix.cloudclassroom.utils.FileUtils;
import com.belterix.cloudclassroom.utils.MapUtils;
import com.belterix.cloudclassroom.utils.ScreenParams;
import com.belterix.cloudclassroom.utils.StringUtil;
import com.belterix.cloudclassroom.utils.UploadUtil;
import com.belterix.cloudclassroom.utils.WeakHandler;
import com.belterix.cloudclassroom.utils.bitmap.BitmapUtils;
import com.belterix.cloudclassroom.utils.download.DownloadUtil;
import com.lidroid.xutils.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.BitmapDecoder;
import com.lidroid.xutils.bitmap.BitmapSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

/**
 * 做作业页面
 */
public class HomeWorkWithFragment extends BaseFragment implements View.OnClickListener {

    /**
     * relQuizUi and relAnswerUi are the two panels swapped by lookAnswer and lookQuiz; relToAnswer
     * and relToQuiz are the controls that start those swaps, and after each swap exactly one of
     * them is visible.
     */
    private RelativeLayout relQuizUi, relAnswerUi, relToAnswer, relToQuiz;
    private Button btnBack;
    private ImageView ivBlackboardImage;
    private ImageView ivBigPic;
    private TextView tvContent, tvUseTime, tvUse2Time, tvLookCacheAnswer, tvCommentTitle, tvComment;
    private HomeworkWithPicAdapter adtHomework;
    private MyGridView gvPic;
    private View vBlackboardCanvas;
    /**
     * listBitMap holds push-mode grid items built from resource id strings, while listmap holds
     * manual-mode items built from Annex objects. The grid click listener picks its source by
     * isPush, so the adapter must be fed the list that matches the mode.
     */
    private List<Bmp> listBitMap = new ArrayList<Bmp>();
    /**
     * In push mode this is replaced by the "pic" string list from the arguments.
     */
    private List<String> listString = new ArrayList<String>();
    private List<Bmp> listmap = new ArrayList<Bmp>();
    private Homework homework;
    private BlankBoardFragment blankBoardFrag;
    private Annex answerAnnex;
    private String comment;
    /**
     * When true, this stops the timer loop and makes updateUseTime do nothing. Only push mode sets
     * it to false, first while the pictures load and then when the timer starts. Submitting, going
     * back, onDestroyView, onDestroy and onDetach all set it back to true.
     */
    private boolean isSubmit = true;
    /**
     * Elapsed seconds counted by the timer thread; submitBlackboard sends it as the "time" field.
     */
    private int useTime;
    private SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
    /**
     * A single Date reused by updateUseTime, so no object is created on each tick.
     */
    private Date date = new Date();
    private boolean isSaved = false;
    private WithHandler mHandler;
    private AppClassClient app;
    /**
     * These static fields are shared by all instances; onCreate fills each one only while it is
     * still null, so only the first fragment computes them.
     */
    private static Bitmap.Config defaultConfig;
    private static BitmapSize defaultHalfBitmapMaxSize;
    private static BitmapSize defaultBitmapMaxSize;
    private int screenHeight ;
    private BASE64Decoder decoder;
    private BASE64Encoder b64;
    private Gson gson;
    private boolean isPush;
    /**
     * In push mode this is parsed from the "commandId" argument.
     */
    private long dateline;

    /**
     * Holds the fragment through WeakHandler so that queued messages do not keep it alive.
     * Background runnables never touch views; they post one of the codes below, and the matching
     * branch does the UI work on the thread that built this handler in onCreate.
     */
    private static class WithHandler extends WeakHandler<HomeWorkWithFragment> {

        public WithHandler(HomeWorkWithFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeWorkWithFragment frag = getOwner();
            switch (msg.what) {
                // Sent by contentRunnable when the fetch throws; the only visible effect is that
                // the loading indicator goes away.
                case PUSH_FAIL:
                    frag.base_act.hideloading();
                    break;
                case RECEIVE_SUCCESS:
                    frag.base_act.hideloading();
                    // The pictures go into the grid first, and then receivePushSuccess shows the
                    // time labels and starts the timer.
                    frag.updateImagesGirdView();
                    frag.receivePushSuccess();
                    break;
                case UPDATE_USE_TIME:
                    frag.updateUseTime();
                    break;
                case LOAD_CONTENT_SUCCESS:
                    frag.updateContent();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Only the distinct values matter, since each one just selects a branch in handleMessage.
     */
    private static final int PUSH_FAIL = -1;
    private static final int RECEIVE_SUCCESS = 0;
    private static final int UPDATE_USE_TIME = -2;
    private static final int LOAD_CONTENT_SUCCESS = -3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new WithHandler(this);
        // A time span is formatted as if it were a moment since the epoch, so UTC keeps the local
        // zone offset out of the minutes.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        app = (AppClassClient) base_act.getApplication();

        screenHeight = ScreenParams.getScreenHeight(base_act);

        decoder = new BASE64Decoder();
        b64 = new BASE64Encoder();
        gson = new Gson();

        if (defaultConfig == null) {
            defaultConfig = new BitmapDisplayConfig().cloneNew().getBitmapConfig();
        }
        if (defaultHalfBitmapMaxSize == null) {
            defaultHalfBitmapMaxSize = BitmapUtils.getHalfScreenSize(base_act);
        }
        if (defaultBitmapMaxSize == null) {
            defaultBitmapMaxSize = BitmapUtils.getHalfScreenSize(base_act);
        }
    }

    @Override
    public View onProvideView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        // 是否是推送消息的做作业页面,true是推送，false是手动点击做作业
        isPush = getArguments().getBoolean("isPush");
        // 是布置下来的作业的homework
        homework = (Homework) getArguments().getSerializable("homework");

        // The arguments must carry isPush; manual mode also needs a serialized Homework whose
        // content and id are read below.
        View view = inflater.inflate(R.layout.fragment_homework_with, null, false);
        relQuizUi = (RelativeLayout) view.findViewById(R.id.ll_homework_with_quiz);
        relAnswerUi = (RelativeLayout) view.findViewById(R.id.ll_homework_with_answer);
        relToAnswer = (RelativeLayout) view.findViewById(R.id.rel_homework_with_look_answer);
        relToQuiz = (RelativeLayout) view.findViewById(R.id.rel_homework_with_look_quiz);
        btnBack = (Button) view.findViewById(R.id.btn_homework_with_back);
        gvPic = (MyGridView) view.findViewById(R.id.gv_homework_with_answer_pictures);
        tvContent = (TextView) view.findViewById(R.id.tv_homework_with_content);
        ivBigPic = (ImageView) view.findViewById(R.id.iv_homework_with_look_big_image);
        tvUseTime = (TextView) view.findViewById(R.id.tv_homework_with_look_use_time);
        tvUse2Time = (TextView) view.findViewById(R.id.tv_homework_with_answer_use_time);
        ivBlackboardImage = (ImageView) view.findViewById(R.id.iv_homework_with_look_blackboard_image);
        vBlackboardCanvas = view.findViewById(R.id.v_homework_with_look_blackboard_canvas);
        tvLookCacheAnswer = (TextView) view.findViewById(R.id.tv_homework_with_answer_look);
        tvCommentTitle = (TextView) view.findViewById(R.id.tv_homework_with_comment_title);
        tvComment = (TextView) view.findViewById(R.id.tv_homework_with_comment);

        // 内容可滑动
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        relToAnswer.setOnClickListener(this);
        relToQuiz.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        ivBigPic.setOnClickListener(this);
        gvPic.setOnItemClickListener(listener);

        // 防止穿透
        view.getRootView().setClickable(true);

        // Push mode needs the string arguments "content", "pic", "commandId" and "homeworkId". The
        // two ids go through Long.parseLong, which throws NumberFormatException if either is null
        // or not a number. A new Homework replaces any one passed in, and only its id is set here.
        if (isPush) {
            // 推送过来时的处理
            isSubmit = false;
            homework = new Homework();
            tvContent.setText(getArguments().getString("content"));
            listString = getArguments().getStringArrayList("pic");
            dateline = Long.parseLong(getArguments().getString("commandId"));
            homework.setId(Long.parseLong(getArguments().getString("homeworkId")));

            // This starts the conversion asynchronously; its RECEIVE_SUCCESS message later fills
            // the grid and starts the timer.
            analysisPicString2Bitmaps(listString);
            ivBlackboardImage.setVisibility(View.GONE);
            vBlackboardCanvas.setVisibility(View.VISIBLE);

            // The drawing surface is a child fragment placed in the canvas container, which is why
            // that container is shown and the static image is hidden.
            blankBoardFrag = new BlankBoardFragment();
            FragmentNavController fh = new FragmentNavController("homework");
            fh.addChildFragment(this, blankBoardFrag, R.id.v_homework_with_look_blackboard_canvas);
            tvLookCacheAnswer.setText(R.string.lookanswer);
        } else {
            // 正常进入的时候
            AppClassClient.getInstance().getExecutor().execute(contentRunnable);
            tvLookCacheAnswer.setText(R.string.lookCacheanswer);
            tvContent.setText(homework.getContent());

            vBlackboardCanvas.setVisibility(View.GONE);
            ivBlackboardImage.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public boolean onSideBarBtnPressed(View v, int idx) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting isSubmit here ends the timer loop within about one second of the sleep once the
        // fragment goes away.
        isSubmit = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isSubmit = true;
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_homework_with_back:
                back();
                break;

            case R.id.rel_homework_with_look_answer:
                lookAnswer();
                break;

            case R.id.iv_homework_with_look_big_image:
                ivBigPic.setVisibility(View.GONE);
                break;

            case R.id.rel_homework_with_look_quiz:
                lookQuiz();
                break;

            default:
                break;
        }
    }

    /**
     * A new adapter is built over listBitMap on every call; the null check means a null list shows
     * an empty grid instead of throwing.
     */
    public void updateImagesGirdView() {
        if (listBitMap == null) {
            listBitMap = new ArrayList<Bmp>();
        }
        adtHomework = new HomeworkWithPicAdapter(base_act, listBitMap);
        gvPic.setAdapter(adtHomework);
    }

    private void updateUseTime() {
        try {
            // Updates that are still queued after submitting or leaving are dropped here, so the
            // labels freeze at the last shown value.
            if (!isSubmit) {
                // useTime is in seconds and the formatter (in UTC) takes milliseconds. For example,
                // 75 becomes 75000 ms and shows as "01:15". The "mm:ss" pattern has no hour field,
                // so 3600 seconds shows as "00:00" again.
                date.setTime(useTime * 1000);
                String Time = formatter.format(date);
                tvUseTime.setText(base_act.getString(R.string.usetime) + Time);
                tvUse2Time.setText(base_act.getString(R.string.usetime) + Time);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while formatting stops the timer loop as well.
            isSubmit = true;
        }
    }

    /**
     * Called only from the RECEIVE_SUCCESS branch, after the push-mode pictures are in the grid.
     */
    private void receivePushSuccess() {
        base_act.hideloading();
        tvUseTime.setVisibility(View.VISIBLE);
        tvUse2Time.setVisibility(View.VISIBLE);
        isSubmit = false;
        AppClassClient.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The count starts at -1 and is raised before each message, so the first tick
                // shows 0 seconds, "00:00". An interrupt is only logged, and the loop goes on
                // until isSubmit is true.
                useTime = -1;
                while (!isSubmit) {
                    try {
                        useTime++;
                        mHandler.sendEmptyMessage(UPDATE_USE_TIME);
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The timer is stopped first. Push mode then hands navigation to the activity with the "sync"
     * tag, and manual mode removes this fragment from the "homework" navigation stack.
     */
    public void back() {
        isSubmit = true;

        if (isPush && !isSaved) {
        }

        if (base_act != null) {
            if (isPush) {
                base_act.onFragBackwards("sync");
            } else {
                FragmentNavController fh = new FragmentNavController("homework");
                fh.popChildFragment(this);

            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isSubmit = true;
    }

    /**
     * The string is decoded as Base64 at full screen size; if the string is judged an error or
     * decoding fails, the bitmap is null and the view still becomes visible.
     */
    public void showBigPicture(String StringB) {
        ivBigPic.setImageBitmap(getBitmapFromString(StringB, BitmapUtils.getScreenSize(base_act)));
        ivBigPic.setVisibility(View.VISIBLE);
    }

    /**
     * Both branches turn an id into a download URL and load it asynchronously into the full-size
     * view, which a click on that view hides again.
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String picUrl;
            if (isPush) {
                picUrl = DownloadUtil.buildDownloadUrl(adtHomework.getItem(position).getResourceId());
            } else {
                picUrl = DownloadUtil.buildDownloadUrl(listmap.get(position).getAnnex().getId());
            }
            ImageLoader.getInstance().displayImage(picUrl, ivBigPic,
                    options);
            ivBigPic.setVisibility(View.VISIBLE);
        }
    };
    DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pic_image_loading_normal).build();

    /**
     * Old items are cleared on the calling thread before the background pass adds new ones. Each
     * string is wrapped as a Bmp that holds only a resource id, with no bitmap decoding. When the
     * list is null, no message is sent, so the grid is never refreshed and the timer never starts.
     */
    private void analysisPicString2Bitmaps(final List<String> listStrmap) {
        if (!listBitMap.isEmpty()) {
            listBitMap.clear();
        }
        AppClassClient.getInstance().getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                if (listStrmap != null) {
                    for (String imageB : listStrmap) {
                        listBitMap.add(new Bmp(imageB));
                    }
                    // The string list is also stored on the Homework before the UI is told to
                    // refresh.
                    homework.setListbitmap(listStrmap);
                    mHandler.sendEmptyMessage(RECEIVE_SUCCESS);
                }

            }
        });
    }

    // 提交板书，同时停掉计时线程
    public void submitBlackboard(View mViewPad) {
        // The timer is stopped before anything else, so the useTime sent below is the final count
        // and no further ticks change the labels.
        isSubmit = true;
        Bitmap bitmap = base_act.getSnapShotByView(mViewPad);
        String imageStr = getStringFromBitmapFrom(bitmap);
        homework.setBlackboardbm(imageStr);

        // The command carries the user, the elapsed seconds, the homework id and the snapshot as a
        // single-line Base64 JPEG string.
        Map<String, Object> map = MapUtils.toMapWithUUID("command", OrderMark.HOMEWORK_START,
                "userId", base_act.getUser_2().getUserId(),
                "name", base_act.getUser_2().getName(),
                "time", useTime + "",
                "homeworkId", homework.getId() + "",
                "image", imageStr,
                "role", "student");
        String teacherId = app.getUserInfo().getTeacherId();
        // teacherId is added only when it is non-blank, so the key is absent rather than empty.
        if (StringUtils.isNotBlank(teacherId)) {
            map.put("teacherId", teacherId);
        }
        CommandSender.getIC().sendMessage(map);
        Netty4ClientHandler.saveCommandIdToSP();

        // After sending, the live canvas is replaced by a static image of the same snapshot, so
        // the drawing can no longer change on screen.
        tvLookCacheAnswer.setText(R.string.lookCacheanswer);
        vBlackboardCanvas.setVisibility(View.GONE);
        Drawable dd = new BitmapDrawable(getResources(), bitmap);
        ivBlackboardImage.setBackgroundDrawable(dd);
        ivBlackboardImage.setVisibility(View.VISIBLE);
        // Saving to storage and uploading the same bitmap happen on the executor, away from the
        // main thread.
        AppClassClient.getInstance().getExecutor().execute(new SubmitRunnable(bitmap));
    }

    /**
     * Writes the snapshot as <homeworkId>.png under the student folder of the storage root, then
     * uploads that file to the answer endpoint for this user and homework with the field diff=1.
     * The attachment key is the file's full path.
     */
    class SubmitRunnable implements Runnable {
        private Bitmap bitmap;

        public SubmitRunnable(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            String filePath = FileUtils.getRoot() + "cloudclassroom/courseelement/stu/";
            String fileName = homework.getId() + ".png";
            BitmapUtils.persistImageToSdCard(filePath, fileName, bitmap);
            String RequestURL = Const.SERVER + "/services/lexin/homework/" + base_act.getUser_2().getUserId() + "/answer/" + homework.getId();
            Map<String, Object> mapParams = new HashMap<String, Object>();
            mapParams.put("diff", "1");
            LinkedHashMap<String, File> attachments = new LinkedHashMap<String, File>();
            attachments.put(filePath + fileName, new File(filePath + fileName));
            UploadUtil.uploadFile(base_act, RequestURL, mapParams, attachments);
        }
    }

    /**
     * Returns null when StringUtil.isError rejects the input or when Base64 decoding throws.
     * Otherwise the bytes are decoded with sampling toward the given size, using the shared
     * defaultConfig.
     */
    private Bitmap getBitmapFromString(String imageB, BitmapSize size) {
        Bitmap bm = null;
        if (!StringUtil.isError(imageB)) {
            try {
                byte[] bytes = decoder.decodeBuffer(new ByteArrayInputStream(imageB.getBytes()));
                bm = BitmapDecoder.decodeSampledBitmapFromByteArray(bytes, size, defaultConfig);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bm;
    }

    /**
     * A grid item that is used in one of three forms: a decoded bitmap with its source string, a
     * bare resource id in push mode, or an Annex in manual mode. Its getters return null for the
     * fields that form does not set.
     */
    public class Bmp {

        private Bitmap bm;
        private String imageB;
        private Annex annex;
        private String resourceId;

        public Bmp() {
        }

        public Bmp(Bitmap bm, String imageB) {
            this.bm = bm;
            this.imageB = imageB;
        }

        public Bmp(String resourceId) {
            this.resourceId = resourceId;
        }

        public Bmp(Annex annex) {
            this.annex = annex;
        }

        public Bitmap getBm() {
            return bm;
        }

        public void setBm(Bitmap bm) {
            this.bm = bm;
        }

        public String getImageB() {
            return imageB;
        }

        public void setImageB(String imageB) {
            this.imageB = imageB;
        }

        public Annex getAnnex() {
            return annex;
        }

        public void setAnnex(Annex annex) {
            this.annex = annex;
        }

        public String getResourceId() {
            return resourceId;
        }

        public void setResourceId(String resourceId) {
            this.resourceId = resourceId;
        }

    }

    /**
     * The content and the earlier answer are fetched for the current user and homework id. The
     * answer is parsed only when the content is valid, and only its first Annex is kept. The items
     * are appended to listmap without clearing it first. LOAD_CONTENT_SUCCESS is sent even when
     * the content is an error string, and then updateContent shows an empty grid.
     */
    Runnable contentRunnable = new Runnable() {

        @Override
        public void run() {
            String dataContent, dataAnswer;
            try {
                dataContent = OperateData.getWithHomeWorkContent(base_act, base_act.getUser_2().getUserId(), homework.getId());
                dataAnswer = OperateData.getWithHomeWorkAnswer(base_act, base_act.getUser_2().getUserId(), homework.getId());

                if (!StringUtil.isError(dataContent)) {
                    HomeworkOver ho = gson.fromJson(dataContent, HomeworkOver.class);
                    if (ho.getResList() != null && ho.getResList().size() > 0) {
                        for (Annex annex : ho.getResList()) {
                            listmap.add(new Bmp(annex));
                        }
                    }
                    comment = ho.getComment();

                    if (!StringUtil.isError(dataAnswer)) {
                        Answer an = gson.fromJson(dataAnswer, Answer.class);
                        if (an.getAnswer() != null && an.getAnswer().size() > 0) {
                            answerAnnex = an.getAnswer().get(0);
                        }
                    }

                }
                mHandler.sendEmptyMessage(LOAD_CONTENT_SUCCESS);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(PUSH_FAIL);
            } catch (HttpException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(PUSH_FAIL);
            }
        }
    };

    /**
     * Gson target for the answer JSON; its one field maps to an "answer" array of Annex objects.
     */
    public class Answer {
        private List<Annex> answer;

        public List<Annex> getAnswer() {
            return answer;
        }

        public void setAnswer(List<Annex> answer) {
            this.answer = answer;
        }
    }

    /**
     * The image is compressed as JPEG at quality 100 and Base64-encoded. Any newlines the encoder
     * puts in are removed, so the result is a single line that fits into the command map.
     */
    private String getStringFromBitmapFrom(Bitmap bitmapt) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmapt.compress(Bitmap.CompressFormat.JPEG, 100, bos);

        byte[] b = bos.toByteArray();
        String imageString = new String(b64.encodeBuffer(b));
        if (imageString.indexOf("\n") > -1) {
            imageString = imageString.replaceAll("\n", "");
        }
        return imageString;
    }

    /**
     * The quiz panel slides up by one screen height while the answer panel slides in from below;
     * lookQuiz runs the same two moves in reverse.
     */
    private void lookAnswer() {
        AnimationUtils.TranslateAnimtion(relQuizUi, 0, 0, 0, -screenHeight);
        AnimationUtils.TranslateAnimtion(relAnswerUi, 0, 0, screenHeight, 0);
        relAnswerUi.setVisibility(View.VISIBLE);
        relToAnswer.setVisibility(View.GONE);
        relToQuiz.setVisibility(View.VISIBLE);
        relQuizUi.setVisibility(View.GONE);
    }

    private void lookQuiz() {
        AnimationUtils.TranslateAnimtion(relQuizUi, 0, 0, -screenHeight, 0);
        AnimationUtils.TranslateAnimtion(relAnswerUi, 0, 0, 0, screenHeight);
        relQuizUi.setVisibility(View.VISIBLE);
        relAnswerUi.setVisibility(View.GONE);
        relToAnswer.setVisibility(View.VISIBLE);
        relToQuiz.setVisibility(View.GONE);
    }

    public void addBlackboardPic(int requestCode, Intent data) {
        if (blankBoardFrag != null) {
            // blankBoardFrag exists only in push mode, so results are forwarded only there. This
            // request code is passed on as 9, and every other code as RESULT_LOAD_IMAGE, always with
            // RESULT_OK.
            if (requestCode == 0x10009) {
                blankBoardFrag.onActivityResult(9, Activity.RESULT_OK, data);
            } else {
                blankBoardFrag.onActivityResult(BlankBoardFragment.RESULT_LOAD_IMAGE, Activity.RESULT_OK, data);
            }
        }

    }

    //加载正常作业过程中的需要的内容
    private void updateContent() {
        adtHomework = new HomeworkWithPicAdapter(base_act, listmap);
        gvPic.setAdapter(adtHomework);
        if (StringUtils.isNotBlank(comment)) {
            tvCommentTitle.setVisibility(View.VISIBLE);
            tvComment.setVisibility(View.VISIBLE);
            tvComment.setText(comment);
        }
        if (answerAnnex != null) {
            ImageLoader.getInstance().displayImage(DownloadUtil.buildDownloadUrl(answerAnnex.getId()), ivBlackboardImage, displayImageOptions);
        }
    }

    /**
     * Unlike options, these load the answer image in ARGB_8888; both use the same placeholder
     * while loading.
     */
    DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pic_image_loading_normal)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();
}
