/*
 * Builds a fill-in-the-blanks question inside a given LinearLayout and collects the typed answers.
 * onCreateView renders the question HTML with each run of underscores turned into a numbered
 * underlined gap, then adds one numbered row with an EditText per expected answer. Typed text is
 * mirrored into the question's cached-answer map by ClozeTextWatcher, and getAnswerBean grades the
 * fields against the expected answers. setBlankStudentDoChange must be called before onCreateView
 * for watchers to be attached, and onCreateView must run before getAnswerBean.
 */
package com.belterix.cloudclassroom.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.ExamCourseDTO;
import com.belterix.cloudclassroom.data.QuestionAnswerBean;
import com.belterix.cloudclassroom.utils.HtmlImageUtils;
import com.belterix.cloudclassroom.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 类说明:完型填空题
 */
@SuppressLint("UseSparseArrays")
public class Cloze {

    private Context context;
    private ExamCourseDTO examCourseDTO;
    private LinearLayout father;

    private String htmlString;
    private List<EditText> edtList;
    private int textSize;
    /**
     * When true the fields are enabled and collected into edtList for grading; when false they are
     * read-only and edtList stays empty.
     */
    private boolean noAnswer;// 不显示答案解析


    /** 需要图像过滤的threadKey */
    private final String IMG_FILTER_ORGINAL = "resource/view/img_src";
    /**
     * The replacement forms carry no underscore, so convertHtml2Arrays swaps them in while
     * splitting to keep these image paths from being read as blanks, then swaps the originals
     * back.
     */
    private final String IMG_FILTER_REPLACE = "resource/view/imgAAsrc";
    private final String IMG_FILTER_ORGINAL1 = "/fl_file/";
    private final String IMG_FILTER_REPLACE1 = "/flAAfile/";

    /**
     * LINE_BEFORE, a number and LINE_AFTER together render one gap as an underlined, space-padded
     * "(n)".
     */
    private final String LINE_BEFORE = "<font color='#ff000000'><u>&nbsp; &nbsp; &nbsp; (";
    private final String LINE_AFTER = ") &nbsp; &nbsp; &nbsp;</u></font>";
    
    
    private BlankStudentDoChange mBlankStudentDoChange;

    public Cloze(ExamCourseDTO examCourseDTO, Context context) {
        this.context = context;
        this.examCourseDTO = examCourseDTO;
    }

    /**
     * 初始化view
     *
     * @param father   主布局
     * @param textSize 字体大小
     */
    public void onCreateView(LinearLayout father, int textSize,
                             boolean noAnswer, boolean isStuAnswer) {
        this.father = father;
        this.textSize = textSize;
        this.noAnswer = noAnswer;
        
        // The question title is used when present, otherwise the plain title; getAnswer makes the
        // same choice so its gaps line up with the rendered ones.
        if (StringUtil.isEmpty(examCourseDTO.getQuestionTitle())) {
            //去掉属性
            htmlString = replaceLine2Num(replaceSrcTag(examCourseDTO.getTitle()));
        } else {
            htmlString = replaceLine2Num(replaceSrcTag(examCourseDTO.getQuestionTitle()));
        }
        htmlString = StringUtil.replacePTag(htmlString);
        //原生题目加入title TextView
        addQuestionTextView();

        //填空的答案列表加入
        addEditTextList(isStuAnswer);
    }

    private void addQuestionTextView() {
        TextView tv = new TextView(context);
        HtmlImageUtils.setHtmlText(tv, htmlString);
        tv.setTextAppearance(context, R.style.exam_title);
        father.addView(tv);
    }

    private void addEditTextList(boolean isStuAnswer) {
        // One row is created per expected answer, not per gap found in the text, so the two counts
        // must agree for the numbering to match.
        int size = ((List) examCourseDTO.getAnswer()).size();
        if (edtList == null) {
            edtList = new ArrayList<EditText>();
        }
        
        for (int i = 0; i < size; i++) {
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.addView(getTextView(i));
            ll.addView(getEditText(i, isStuAnswer));// 输入框
            ll.setTag(i);
            father.addView(ll);
        }
    }

    private EditText getEditText(int index, boolean isStuAnswer) {
        EditText et = (EditText)LayoutInflater.from(context).inflate(R.layout.layout_edittext, null);
        et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        et.setTag(index);
        et.setEnabled(noAnswer);
        // The watcher is attached before any saved text is set below, so filling in a saved answer
        // also runs it, copying that text into the cache and, when non-empty, notifying the
        // listener.
        if (mBlankStudentDoChange != null) {
            //学生做题编辑框内容变化监听器
            et.addTextChangedListener(new ClozeTextWatcher(index));
        }
        // A submitted student answer is shown only when one exists and isStuAnswer is false;
        // otherwise the locally cached entry for this index is used. An index past the end of the
        // submitted list gives an empty field.
        if (!(examCourseDTO.getStdAnswer() == null || isStuAnswer)) {
          //加入学生答案
            List<Map<String, String>> stdAnswer = (List<Map<String, String>>) examCourseDTO
                    .getStdAnswer();
            if (stdAnswer == null || stdAnswer.size() <= index) {
                et.setText("");
            } else {
                String answer = stdAnswer.get(index).get("text");
                if (answer != null) {
                    et.setText(answer);
                }
            }
        }else {
            //获取本地缓存答案
            Map<Integer, Map<String, String>> cacheAnswer = 
                    (Map<Integer, Map<String, String>>) examCourseDTO.getCachAnswer();
            // A cache with no entry for this index is skipped.
            if (cacheAnswer == null || cacheAnswer.get(index) == null) {
            } else {
                String CacheAnswer = cacheAnswer.get(index).get("text");
                if (CacheAnswer != null) {
                    et.setText(CacheAnswer);
                }
            }
        }
        if (noAnswer) {
            edtList.add(et);
        }
        return et;
    }

    private TextView getTextView(int index) {
        TextView tv = new TextView(context);
        tv.setText((index + 1) + ".  ");
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextColor(context.getResources().getColor(R.color.black));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        return tv;
    }

    /**
     * 把每段下划线替换成带编号的空，第i个空显示数字i+1
     */
    private String replaceLine2Num(String htmlString) {
        // Empty or null input, including the null that replaceSrcTag returns for an empty title,
        // yields "".
        if (StringUtil.isEmpty(htmlString)) {
            return "";
        }
        String[] strArrays = convertHtml2Arrays(htmlString);
        StringBuilder sb = new StringBuilder();

        // Example: "A__B___C" splits into A, B and C and becomes A, gap (1), B, gap (2), C.
        for (int i = 0; i < strArrays.length; i++) {
            sb.append(strArrays[i]);
            if (i < strArrays.length - 1) {
                sb.append(LINE_BEFORE + (i + 1) + LINE_AFTER);
            }

        }
        // String.split drops trailing empty pieces, so "A__B__" gives only A and B; this check
        // adds the missing final gap, producing A (1) B (2).
        if (htmlString.lastIndexOf("_") + 1 == htmlString.length()) {
            sb.append(LINE_BEFORE + strArrays.length + LINE_AFTER);
        }
        return sb.toString();
    }

    public String getAnswer() {
        String[] strArrays;
        String source;
        if (StringUtil.isEmpty(examCourseDTO.getQuestionTitle())) {
            source = replaceSrcTag(examCourseDTO.getTitle());
        } else {
            source = replaceSrcTag(examCourseDTO.getQuestionTitle());
        }
        strArrays = source == null ? null : convertHtml2Arrays(source);
        if (strArrays == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strArrays.length; i++) {
            sb.append(strArrays[i]);
            if (i < strArrays.length - 1) {
                // A gap without a matching expected answer, for example when the answer list is
                // shorter, is logged and left out rather than failing the whole string.
                try {
                    sb.append("[" + ((Map) ((List) examCourseDTO.getAnswer()).get(i)).get("text") + "]");
                } catch (Exception e) {
                    Log.e("zs", "【getAnswer().. 】" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        // Example: "A__B__" with answers x and y gives "A[x]B[y]", the last bracket coming from
        // this trailing-underscore case.
        if (!StringUtil.isEmpty(source) && source.lastIndexOf("_") + 1 == source.length()) {
            sb.append("[" + ((Map) ((List) examCourseDTO.getAnswer()).get(strArrays.length - 1)).get("text") + "]");
        }
        return sb.toString();
    }

    private String[] convertHtml2Arrays(String htmlString) {
        // Steps run in order: protect the image paths, turn every run of one or more underscores
        // into "@@", restore the paths, then split on "@@".
        return htmlString.replaceAll(IMG_FILTER_ORGINAL, IMG_FILTER_REPLACE).replaceAll(IMG_FILTER_ORGINAL1, IMG_FILTER_REPLACE1).replaceAll("_+", "@@")
                .replaceAll(IMG_FILTER_REPLACE, IMG_FILTER_ORGINAL).replaceAll(IMG_FILTER_REPLACE1, IMG_FILTER_ORGINAL1).split("@@");
    }

    public QuestionAnswerBean getAnswerBean() {
        QuestionAnswerBean bean;

        List<Map<String, String>> listmap = new ArrayList<Map<String, String>>();
        List<Map<String, String>> answermap = (List<Map<String, String>>) examCourseDTO.getAnswer();
        //0表示错误，1表示正确
        String success = "1";
        // Each field becomes a map with value set to its index as a string and text set to its
        // trimmed content. Success starts at "1" and drops to "0" at the first field whose trimmed
        // text differs, case-sensitively, from the trimmed expected text; for example expected "
        // Cat " and typed "cat" gives 0. The answer list needs at least as many entries as
        // edtList.
        for (int i = 0; i < edtList.size(); i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("value", String.valueOf(i));
            map.put("text", edtList.get(i).getText().toString().trim());
            if (!answermap.get(i).get("text").trim()
                    .equals(edtList.get(i).getText().toString().trim()) && success.equals("1")) {
                success = "0";
            }
            listmap.add(map);
        }
        bean = new QuestionAnswerBean();
        bean.setId(examCourseDTO.getId());
        bean.setAnswer(listmap);
        bean.setSuccess(Integer.valueOf(success));

        return bean;
    }


    /**
     *设置学生答空状态监听
     * @param mBlankStudentDoChange
     *
     */
    public void setBlankStudentDoChange(BlankStudentDoChange mBlankStudentDoChange) {
        this.mBlankStudentDoChange = mBlankStudentDoChange;
    }

    /**
     * 替换掉新的&lt;img 标签中属性_src 防止强制替换 会影响图片显示设置此步
     */
    private String replaceSrcTag(String htmlStr) {
        String result = null;
        if (!StringUtil.isEmpty(htmlStr)) {
            // The lookbehind and lookahead clear only the value inside _src="...", and the second
            // pass removes the now empty attribute, so <img _src="a.png" src="a.png"> keeps just
            // src="a.png" and its underscore is no longer split as a blank.
            result = htmlStr.replaceAll("(?<=_src=\")(.+?)(?=\")", "").replaceAll(
                    "_src=\"\"", "");
        }
        return result;
    }
    
    /**
     * Keeps the question's cached-answer map in step with one field, keyed by that field's index.
     */
    class ClozeTextWatcher implements TextWatcher{

        private int index;
        
        public ClozeTextWatcher(int index) {
            this.index = index;
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            Map<Integer,Map<String,String>> mapCacheAnswer;
            Map<String,String> cacheAnswer;
            // A missing cache is created here and stored back on the question below, so later
            // fields and getEditText find it.
            if (examCourseDTO.getCachAnswer() == null) {
                mapCacheAnswer = new HashMap<Integer, Map<String,String>>();
            } else {
                mapCacheAnswer = (HashMap<Integer, Map<String,String>>) examCourseDTO.getCachAnswer();
            }
            
            if (mapCacheAnswer.size() > 0 && mapCacheAnswer.get(index) != null) {
                cacheAnswer = mapCacheAnswer.get(index);
            } else {
                cacheAnswer = new HashMap<String, String>();
            }
            
            cacheAnswer.put("text", s.toString());
            
            mapCacheAnswer.put(index, cacheAnswer);
            
            examCourseDTO.setCachAnswer(mapCacheAnswer);
            
            //如果缓存答案都为空  则设置编辑为false
            if (s.length() <= 0) {
                int curFilledNum = 0;
                for (Map<String, String> answerMap : mapCacheAnswer.values()) {
                    if (answerMap == null){
                        continue;
                    }
                    String stuAnswer = answerMap.get("text");
                    if (stuAnswer == null || "".equals(stuAnswer)) {
                        continue;
                    }
                    curFilledNum++;
                    break;
                }
                if (curFilledNum == 0) {
                    examCourseDTO.setDone(false);
                }
                return;
            }
            mBlankStudentDoChange.updateBlankSideAdapter();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
        
    }

    /**
     * 填空题编辑框改变监听
     */
    public interface BlankStudentDoChange{
        void updateBlankSideAdapter();
    }
}
