/*
 * Lets the user pick a path through a tree of knowledge points, shown as side-by-side list columns
 * in a horizontal scroller. Each fetch runs on the app executor, parses the JSON reply with Gson
 * and hands the result to the main thread through a weakly held Handler, which either appends a
 * new column or shows the no-data text. Selecting an item in a column drops every column to its
 * right, trims the chosen names to match, and requests the next depth with that item's id as
 * parent. The confirm button joins the chosen names and reports them, with the last chosen id, to
 * the registered listener, then pops the fragment.
 */
package com.belterix.cloudclassroom.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.adapter.KnowledgePointAdapter;
import com.belterix.cloudclassroom.data.KnowledgeInfo;
import com.belterix.cloudclassroom.data.KnowledgePoint;
import com.belterix.cloudclassroom.data.OperateData;
import com.belterix.cloudclassroom.utils.Const;
import com.belterix.cloudclassroom.utils.HttpUtil;
import com.belterix.cloudclassroom.utils.StringUtil;
import com.belterix.cloudclassroom.utils.WeakHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

public class KnowledgePointFragment extends BaseFragment {

    private static final int REQUEST_KNOWLEDGE_POINT_SUCCESS = 1;
    private static final int REQUEST_KNOWLEDGE_POINT_FAILED = 2;

    private View view;
    private LinearLayout container;
    private HorizontalScrollView horizontalScrollView;
    private TextView tvNodata;
    private Button btnCancel;
    private Button btnSure;
    /**
     * Names chosen so far, one per column from the left; position k holds the choice made in the
     * column tagged k.
     */
    private List<String> selectedKnowledgeName = new ArrayList<>();
    private Handler mHandler = new Handler(this);
    /**
     * Id of the most recent selection; cleared to empty when an item is deselected.
     */
    private String resultId = "";

    /**
     * Routes request results on the thread that created the fragment: success messages carry the
     * parsed KnowledgePoint, and failure messages may carry one or nothing.
     */
    private static class Handler extends WeakHandler<KnowledgePointFragment> {

        public Handler(KnowledgePointFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            KnowledgePointFragment frag = getOwner();
            switch (msg.what) {
                case REQUEST_KNOWLEDGE_POINT_SUCCESS:
                    frag.displayKnowledgePoint((KnowledgePoint) msg.obj);
                    break;
                case REQUEST_KNOWLEDGE_POINT_FAILED:
                    frag.onRequestFailed();
                    break;
            }
        }
    }

    private KnowledgeSelectCompleted knowledgeSelectCompleted;
    @Override
    public View onProvideView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_knowledge_point,null);

        initViews();
        return view;
    }

    private void initViews(){
        horizontalScrollView = (HorizontalScrollView)view.findViewById(R.id.h_scroll_view);
        tvNodata = (TextView)view.findViewById(R.id.tv_nodata);
        container = (LinearLayout)view.findViewById(R.id.ll_container);
        btnCancel = (Button)view.findViewById(R.id.btn_cancel);
        btnSure = (Button)view.findViewById(R.id.btn_sure);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports only when a listener exists and at least one name is chosen, because the
                // substring below needs a non-empty result.
                if(knowledgeSelectCompleted != null && selectedKnowledgeName.size() > 0){
                    String result = "";
                    for(String s : selectedKnowledgeName){
                        result += s+">";
                    }
                    // Strips the trailing separator, so names [A, B] give "A>B>" and then "A>B".
                    result = result.substring(0, result.length() -1);
                    knowledgeSelectCompleted.onCompleted(new KnowledgeInfo(result, resultId));
                }
                // Closes whether or not anything was reported.
                close();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // Root request: depth 0 and no parent id.
        requestKnowledgePoint("0", "");
    }

    private void close(){
        FragmentNavController fh = new FragmentNavController("knowledgepoint");
        fh.popChildFragment(this);
    }

    /**
     * Shows the loading indicator, then fetches one level off the main thread using the course
     * element fragment's subject id and the user's school id; parentId is the id of the item
     * picked in the previous column.
     */
    private void requestKnowledgePoint(final String depth,
                                       final String parentId){
        base_act.showloading();
        AppClassClient.getInstance().getExecutor().execute(new Runnable(){
            @Override
            public void run() {
                try {
                    String data = OperateData.getKnowledgePoint(
                                    base_act,
                                    base_act.cFrag.getCourseElementFragment().subjectId + "",
                                    base_act.getUser_2().getSchoolId() + "",
                                    depth,
                                    parentId);
                    Gson gson = new Gson();
                    KnowledgePoint knowledgePoint = gson.fromJson(data,KnowledgePoint.class);
                    Message message = new Message();
                    message.obj = knowledgePoint;
                    // Only a successful response is displayed.
                    if(knowledgePoint.isSuccess()){
                        message.what = REQUEST_KNOWLEDGE_POINT_SUCCESS;
                    }else{
                        message.what = REQUEST_KNOWLEDGE_POINT_FAILED;
                    }
                    mHandler.sendMessage(message);
                }catch (Exception e){
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(REQUEST_KNOWLEDGE_POINT_FAILED);
                }
            }
        });

    }

    /**
     * The no-data text appears only when no column exists yet, so a failed deeper request leaves
     * the existing columns as they are.
     */
    private void onRequestFailed(){
        base_act.hideloading();
        if(container.getChildCount() == 0){
            tvNodata.setVisibility(View.VISIBLE);
        }
    }

    private void displayKnowledgePoint(KnowledgePoint knowledgePoint){
        base_act.hideloading();
        // An empty level means the last selection is a leaf, so confirming is enabled here; the
        // no-data text shows only if there are no columns at all.
        if(knowledgePoint == null
                || knowledgePoint.getList() == null
                || knowledgePoint.getList().size()<=0){
            btnSure.setEnabled(true);
            if(container.getChildCount() == 0){
                tvNodata.setVisibility(View.VISIBLE);
            }else{
                tvNodata.setVisibility(View.GONE);
            }
            return;
        }

        // A non-empty level adds a column, so confirming waits for a choice in it.
        btnSure.setEnabled(false);
        container.addView(
                buildListView(
                knowledgePoint.getList()));

        // The delay lets the new column be laid out before scrolling to the right end to bring it
        // into view.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                horizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 100);

        }

    /**
     * Builds the knowledge endpoint from course id, school id and depth, sends the same values as
     * POST parameters and returns the response body; parentId is sent only when non-empty, as at
     * the root level.
     */
    public static String getKnowledgePoint(Context context,
                                           String courseId,
                                           String schoolId,
                                           String depth,
                                           String parentId) throws HttpException {
        String url = Const.SERVER
                + String.format("/services/lexin/course/%1$s/%2$s/%3$s/knowledge", courseId, schoolId, depth);
        Map<String, Object> params = new HashMap<>();
        params.put("courseId ", courseId);
        params.put("schoolId", schoolId);
        params.put("depth", depth);
        if(!StringUtil.isEmpty(parentId))
            params.put("parentId", parentId);
        return HttpUtil.getInstance().httpPostForString(context, url, params);
    }

    /**
     * Creates one column 300 pixels wide. Its tag is its column position, taken as the number of
     * names chosen when it is built; that equals the selecting column's position plus one, because
     * the name is added right after the request is queued and before the reply can be handled.
     */
    private ListView buildListView(List<KnowledgeInfo> list){
        horizontalScrollView.setVisibility(View.VISIBLE);
        final ListView listView = new ListView(base_act);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = 300;
        listView.setLayoutParams(params);
        listView.setTag(selectedKnowledgeName.size());
        KnowledgePointAdapter adapter = new KnowledgePointAdapter(base_act,list);
        adapter.setKnowledgeSelectListener(new KnowledgePointAdapter.KnowledgeSelect() {
            @Override
            public void onSelect(boolean isSelect, KnowledgeInfo info) {
                int index = (int)listView.getTag();
                // Walks the columns from the right, removing every column after this one along
                // with its name. Example: columns 0 to 2, names [A, B], a pick in column 0: column
                // 2 goes first, then column 1 and name B; the check below then removes A, leaving
                // [].
                for(int i=container.getChildCount() - 1;i>0;i--){
                    if(i > index){
                        container.removeViewAt(i);
                        if(i< selectedKnowledgeName.size()){
                            selectedKnowledgeName.remove(i);
                        }
                    }
                }
                if(selectedKnowledgeName.size() > index){
                    selectedKnowledgeName.remove(index);
                }

                // A selection requests the next depth under the picked item and records its name
                // and id; a deselection requests nothing and disables confirming.
                if(isSelect){
                    requestKnowledgePoint(index + 1 + "", info.getId());
                    selectedKnowledgeName.add(info.getName());
                    resultId = info.getId();
                }else{
                    resultId = "";
                    btnSure.setEnabled(false);
                }

            }
        });
        listView.setAdapter(adapter);

        return listView;
    }

    public void setKnowledgeSelectCompleted(KnowledgeSelectCompleted knowledgeSelectCompleted) {
        this.knowledgeSelectCompleted = knowledgeSelectCompleted;
    }

    /**
     * Receives the joined names and the last chosen id when the user confirms.
     */
    public interface KnowledgeSelectCompleted{
        void onCompleted(KnowledgeInfo knowledgeInfo);
    }

    @Override
    public boolean onSideBarBtnPressed(View view, int id) {
        return false;
    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        return false;
    }

}
