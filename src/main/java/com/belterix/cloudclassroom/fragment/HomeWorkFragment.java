/*
 * Shows the signed-in user's homework as two paged, pull-to-refresh lists, only one of which is
 * visible at a time, as chosen by Page_Type. Each list fetches a page of JSON on its own
 * background thread through OperateData, parses it into Homework objects with Gson, and posts the
 * result to HomeWorkHandler, which updates the list data and adapter on the handler's thread. The
 * two lists do not share state: each keeps its own page counter, backing list, adapter and worker
 * thread. Only the over list offers sort buttons, whose combined key travels to the server in
 * orderby. onCreate must build the handler before onProvideView starts the first load, because
 * every worker thread posts to it.
 */
package com.belterix.cloudclassroom.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.adapter.HomeWorkAdapter;
import com.belterix.cloudclassroom.data.Homework;
import com.belterix.cloudclassroom.data.OperateData;
import com.belterix.cloudclassroom.ui.RefreshListView;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.StringUtil;
import com.belterix.cloudclassroom.utils.WeakHandler;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * 作业
 */

public class HomeWorkFragment extends BaseFragment implements View.OnClickListener, RefreshListView.OnTaskDoingListener {
    /**
     * Page size sent with every request; a returned page shorter than this is taken to mean no
     * further pages exist.
     */
    private final static int LIMIT = 10;
    /**
     * Accepted values of the "type" argument and of Page_Type; Page_Type decides which list the
     * handler and the RefreshListView callbacks act on.
     */
    public final static String OVER = "over";
    public final static String WITH = "with";
    private String Page_Type = OVER;// 代表 老师布置的作业、和自己的作业
    /**
     * Sort keys the server receives in orderby, alone or as two keys joined by a comma, such as
     * "tea,date".
     */
    private final static String ORDERBY_IS_ANSWER = "isAnswered";
    private final static String ORDERBY_TEA = "tea";
    private final static String ORDERBY_DATE = "date";
    /**
     * Next page to request for each list; a refresh resets it to 1 and each successful fetch
     * advances it by one.
     */
    private int overworkPageNum = 1;
    private int withworkPageNum = 1;

    private RefreshListView lvOverWork, lvWithWork;
    private HomeWorkAdapter adtOverwork, adtWithWork;
    private View view, vOverFooter, vWithFooter;
    /**
     * Backing data for the two adapters; a refresh clears the list in place, while a load-more
     * appends to it.
     */
    private List<Homework> overlist = new ArrayList<Homework>();
    private List<Homework> withlist = new ArrayList<Homework>();
    /**
     * At most one fetch per list is kept running: starting a new fetch, or switching tabs,
     * interrupts the previous thread so that a stale page is not delivered.
     */
    private Thread threadOverHome, threadWithHome;
    private TextView tvOverwork, tvWithwork, tvOrderByAnswer, tvOrderByDate, tvOrderByTea;
    private RelativeLayout relOrderby, rlTitle;
    private String orderby = ORDERBY_DATE;
    /**
     * On/off state of the three sort buttons; it is filled in onProvideView and read with Boolean
     * unboxing, so all three keys must already be present.
     */
    private Map<String, Boolean> orderStatusMap = new HashMap<String, Boolean>();
    /**
     * Index into overlist of the item last opened, used later by updateOverWork to mark that item
     * as answered.
     */
    private int selectPosition;
    private HomeWorkHandler mhandler;
    /**
     * Message codes sent to HomeWorkHandler; the results use zero or positive values and the
     * failures use negative ones.
     */
    private final static int SUCCESS_DELETE_WORK = 0;
    private final static int SUCCESS_LOAD_OVER_WORK = 1;
    private final static int SUCCESS_LOAD_WITH_WORK = 2;
    private final static int FAIL_DELETE_WORK = -4;
    protected static final int NO_DATA_COMPLECT = -5;
    private final static int INTERRUPT = -3;
    private final static int DATA_EXCEPTION = -1;
    private final static int DATA_ERROR = -2;

    /**
     * Receives every result of the worker threads on the handler's thread, so all list and adapter
     * changes happen there rather than on the fetching threads.
     */
    private static class HomeWorkHandler extends WeakHandler<HomeWorkFragment> {

        public HomeWorkHandler(HomeWorkFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeWorkFragment frag = getOwner();

            // Runs for every message, including INTERRUPT and DATA_ERROR, which have no case
            // below: it hides the loading overlay and ends the refresh and load-more indicators of
            // whichever list Page_Type selects.
            frag.base_act.hideloading();
            if (WITH.equals(frag.Page_Type)) {
                frag.lvWithWork.refreshingDataComplete();
                frag.lvWithWork.loadMoreDataComplete();
            } else {
                frag.lvOverWork.refreshingDataComplete();
                frag.lvOverWork.loadMoreDataComplete();
            }
            switch (msg.what) {
            case SUCCESS_DELETE_WORK:
                if (WITH.equals(frag.Page_Type)) {
                    frag.adtWithWork.update(frag.withlist);
                } else {
                    frag.adtOverwork.update(frag.overlist);
                }
                CToast.showToast(frag.base_act, (String) msg.obj);
                break;
            case SUCCESS_LOAD_OVER_WORK:
                // The fetching thread stores its isReflash flag in the message Bundle, so the
                // handler knows whether to replace the list or append to it.
                frag.updateOverworkData((List<Homework>) msg.obj, msg.getData().getBoolean("isReflash"));
                break;
            case SUCCESS_LOAD_WITH_WORK:
                frag.updateWithworkData((List<Homework>) msg.obj, msg.getData().getBoolean("isReflash"));
                break;
            case FAIL_DELETE_WORK:
                CToast.showToast(frag.base_act, (String) msg.obj);
                break;
            case DATA_EXCEPTION:
                CToast.showToast(frag.base_act, R.string.network_error);
                break;
            // Sent after a short page or an empty result; it tells the list that is current at
            // handling time to stop offering load-more.
            case NO_DATA_COMPLECT:
                if (WITH.equals(frag.Page_Type)) {
                    frag.lvWithWork.noMoreDataToBeLoaded();
                } else {
                    frag.lvOverWork.noMoreDataToBeLoaded();
                }
                break;
            }

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before any fetch thread posts to it.
        mhandler = new HomeWorkHandler(this);
    }

    @Override
    public View onProvideView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across calls, so inflating the layout, looking up views and
        // setting the default sort flags happen only on the first call.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_homework, null);
            lvOverWork = (RefreshListView) view.findViewById(R.id.lv_overhomework_class);
            lvWithWork = (RefreshListView) view.findViewById(R.id.lv_withhomework_class);
            tvOverwork = (TextView) view.findViewById(R.id.tv_homework_overclassHomework);
            tvWithwork = (TextView) view.findViewById(R.id.tv_homework_withclassHomwwork);
            tvOrderByDate = (TextView) view.findViewById(R.id.tv_homework_orderby_date);
            tvOrderByAnswer = (TextView) view.findViewById(R.id.tv_homework_orderby_isanswer);
            tvOrderByTea = (TextView) view.findViewById(R.id.tv_homework_orderby_tea);
            relOrderby = (RelativeLayout) view.findViewById(R.id.rel_homework_orderby);
            tvOverwork.setOnClickListener(this);
            tvOrderByDate.setOnClickListener(this);
            tvOrderByAnswer.setOnClickListener(this);
            tvOrderByTea.setOnClickListener(this);
            tvWithwork.setOnClickListener(this);
            rlTitle = (RelativeLayout) view.findViewById(R.id.rl_title);
            // Initial sort state: date only, which matches the starting orderby value.
            orderStatusMap.put(ORDERBY_DATE, true);
            orderStatusMap.put(ORDERBY_IS_ANSWER, false);
            orderStatusMap.put(ORDERBY_TEA, false);
        }
        // The item listeners, the refresh setup and the first load are repeated on every call,
        // even when the cached view is reused.
        lvWithWork.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adtWithWork != null) {
                    // The adapter position is the list position minus the header rows that
                    // initReflash shows; with one header, tapping list position 3 opens adapter
                    // item 2.
                    int mPosition = position - lvWithWork.getHeaderViewsCount();
                    toWithHomeWork(false, adtWithWork.getItem(mPosition),null);
                }
            }
        });
        lvOverWork.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int mPosition = position - lvOverWork.getHeaderViewsCount();
                // Saved before the adapter check so that updateOverWork can mark this item as
                // answered after the detail screen returns.
                selectPosition = mPosition;
                if (adtOverwork != null) {
                    toOverHomeWork(adtOverwork.getItem(mPosition));
                }
            }
        });
        // Both lists are set up for refresh even though only one will be shown, since the tab
        // clicks in onClick can switch to the other.
        initReflash(lvWithWork);
        initReflash(lvOverWork);
        base_act.showloading();
        Bundle bundle = getArguments();
        // The "type" argument overrides the default of OVER; a value other than OVER or WITH
        // matches neither branch below, so no list is configured and no load starts.
        if (bundle != null) {
            Page_Type = bundle.getString("type", Page_Type);
        }
        // The over list shows the sort bar and hides the other tab, while the with list hides both
        // the sort bar and the over tab; each branch then refreshes only its own list.
        if (OVER.equals(Page_Type)) {
            rlTitle.setBackgroundResource(R.drawable.subject_top_bg);
            relOrderby.setVisibility(View.VISIBLE);
            tvWithwork.setVisibility(View.GONE);
            tvOverwork.setBackgroundColor(0);
            tvOverwork.setTextColor(getResources().getColor(R.color.black_grey));
            lvOverWork.setVisibility(View.VISIBLE);
            lvWithWork.setVisibility(View.GONE);
            refreshingData(lvOverWork);
        } else if (WITH.equals(Page_Type)) {
            rlTitle.setBackgroundResource(R.color.transparent);
            relOrderby.setVisibility(View.GONE);
            tvOverwork.setVisibility(View.GONE);
            tvWithwork.setBackgroundColor(0);
            tvWithwork.setTextColor(getResources().getColor(R.color.black_grey));
            lvOverWork.setVisibility(View.GONE);
            lvWithWork.setVisibility(View.VISIBLE);
            refreshingData(lvWithWork);
        }
        return view;
    }

    /**
     * Shows the header and its animation right away and routes the list's refresh and load-more
     * gestures to loadMoreData and refreshingData below.
     */
    private void initReflash(RefreshListView mListView) {
        mListView.showHeaderView();
        mListView.startLoadingAnimation();
        mListView.setOnTaskDoingListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onSideBarBtnPressed(View view, int index) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_homework_overclassHomework:
            Page_Type = OVER;
            // Leaving the with tab cancels its fetch so that it cannot deliver into the list being
            // hidden; the overlay is hidden because no result will arrive to hide it.
            if (threadWithHome != null && threadWithHome.isAlive()) {
                threadWithHome.interrupt();
                base_act.hideloading();
            }
            lvWithWork.setVisibility(View.GONE);
            lvOverWork.setVisibility(View.VISIBLE);
            relOrderby.setVisibility(View.VISIBLE);
            // Shows the over data already held without fetching again; the adapter is created here
            // if none exists yet.
            updateOverWorkListView(overlist);
            break;
        case R.id.tv_homework_withclassHomwwork:
            Page_Type = WITH;
            if (threadOverHome != null && threadOverHome.isAlive()) {
                threadOverHome.interrupt();
                base_act.hideloading();
            }
            relOrderby.setVisibility(View.GONE);
            lvOverWork.setVisibility(View.GONE);
            lvWithWork.setVisibility(View.VISIBLE);
            // The with list is fetched only the first time it is opened; after that, the cached
            // rows are shown again.
            if (withlist != null && withlist.size() > 0) {
                updateWithWorkListView(withlist);
            } else {
                base_act.showloading();
                refreshingData(lvWithWork);
            }
            break;
        case R.id.tv_homework_orderby_date:
        case R.id.tv_homework_orderby_isanswer:
        case R.id.tv_homework_orderby_tea:
            // A sort change rebuilds orderby, drops the adapter and restarts the over list from
            // page 1, so the rows come back from the server in the new order.
            changeHomeworkListStatus(v);
            adtOverwork = null;
            overworkPageNum = 1;
            getOverHomeWorkList(true);
            break;
        }

    }

    /**
     * Applies one fetched page to the over list: a refresh re-enables load-more, empties overlist
     * and drops the adapter so a new one is bound; a load-more just appends the rows.
     */
    private synchronized void updateOverworkData(List<Homework> list, boolean isReflesh) {
        if (overlist == null) {
            overlist = new ArrayList<Homework>();
        }
        if (isReflesh) {
            lvOverWork.setExistMoreData(true);
            overlist.clear();
        }
        overlist.addAll(list);
        // For example, a page of 7 rows is fewer than 10, so NO_DATA_COMPLECT is posted and the
        // list stops offering load-more; a full page of 10 leaves it on.
        if (list.size() < LIMIT) {
            mhandler.sendEmptyMessage(NO_DATA_COMPLECT);
        }
        // Dropping the adapter makes updateOverWorkListView create a new one and call setAdapter,
        // which rebinds the list after a refresh.
        if (isReflesh) {
            adtOverwork = null;
        }
        updateOverWorkListView(overlist);
    }

    /**
     * Works the same way as updateOverworkData, but for withlist, adtWithWork and lvWithWork.
     */
    public void updateWithworkData(List<Homework> list, boolean isReflesh) {
        if (withlist == null) {
            withlist = new ArrayList<Homework>();
        }
        if (isReflesh) {
            lvWithWork.setExistMoreData(true);
            withlist.clear();
        }
        withlist.addAll(list);
        if (list.size() < LIMIT) {
            mhandler.sendEmptyMessage(NO_DATA_COMPLECT);
        }
        if (isReflesh) {
            adtWithWork = null;
        }
        updateWithWorkListView(withlist);
    }

    /**
     * Creates and binds the adapter on first use, with false as its third argument; after that, it
     * only passes the list to update.
     */
    private void updateWithWorkListView(List<Homework> withlist2) {
        if (adtWithWork == null) {
            adtWithWork = new HomeWorkAdapter(base_act, withlist2, false);
            lvWithWork.setAdapter(adtWithWork);
        } else {
            adtWithWork.update(withlist2);
        }
    }

    /**
     * Same as updateWithWorkListView, but builds the adapter with true as its third argument,
     * which is the only difference between the two adapters.
     */
    private void updateOverWorkListView(List<Homework> overlist) {
        if (adtOverwork == null) {
            adtOverwork = new HomeWorkAdapter(base_act, overlist, true);
            lvOverWork.setAdapter(adtOverwork);
        } else {
            adtOverwork.update(overlist);
        }

    }

    /**
     * Inflates the footer once and reuses it; a tap on the footer raises the page counter and
     * requests an appended over page.
     */
    private View getOverfooterView() {
        if (vOverFooter == null) {
            vOverFooter = LayoutInflater.from(base_act).inflate(R.layout.layout_homework_overwork_footer, null);
            vOverFooter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    overworkPageNum++;
                    getOverHomeWorkList(false);
                }
            });
        }
        return vOverFooter;
    }

    private View getWithfooterView() {
        if (vWithFooter == null) {
            vWithFooter = LayoutInflater.from(base_act).inflate(R.layout.layout_homework_overwork_footer, null);
            vWithFooter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    withworkPageNum++;
                    getWithHomeWorkList(false);
                }
            });
        }
        return vWithFooter;
    }

    /**
     * Fetches the over page given by overworkPageNum with the current orderby, then posts
     * SUCCESS_LOAD_OVER_WORK with the parsed rows, NO_DATA_COMPLECT, DATA_ERROR, DATA_EXCEPTION or
     * INTERRUPT.
     */
    private void getOverHomeWorkList(final boolean isReflash) {
        // Interrupting a thread that is still running marks it, so it ends in the
        // InterruptedException branch instead of posting its page.
        if (threadOverHome != null && threadOverHome.isAlive()) {
            threadOverHome.interrupt();
        }
        threadOverHome = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String data = OperateData.getHomeWorkListDatas(base_act, base_act.getUser_2().getUserId(),
                            overworkPageNum, LIMIT, orderby);
                    // Thread.sleep throws InterruptedException at once if the thread was
                    // interrupted during the network call, which turns a superseded request into
                    // an INTERRUPT message rather than a stale page.
                    Thread.sleep(100);
                    if (!StringUtil.isError(data)) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isReflash", isReflash);
                        Gson gson = new Gson();
                        // The TypeToken subclass keeps the generic element type, so Gson builds
                        // Homework objects instead of plain maps.
                        Type objectType = new TypeToken<List<Homework>>() {
                        }.getType();
                        List<Homework> list = gson.fromJson(data, objectType);
                        // Gson returns null for an empty body; an empty list then counts as a
                        // short page and ends load-more.
                        if (list == null) {
                            list = new ArrayList<Homework>();
                        }
                        msg.what = SUCCESS_LOAD_OVER_WORK;
                        msg.obj = list;
                        msg.setData(bundle);
                        // The page counter advances only on success, so a failed request is
                        // retried for the same page on the next load-more.
                        overworkPageNum++;
                        mhandler.sendMessage(msg);
                    } else if (StringUtil.isArraysEmpty(data)) {
                        mhandler.sendEmptyMessage(NO_DATA_COMPLECT);
                    } else {
                        mhandler.sendEmptyMessage(DATA_ERROR);
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                    mhandler.sendEmptyMessage(DATA_EXCEPTION);
                } catch (IOException e) {
                    e.printStackTrace();
                    mhandler.sendEmptyMessage(DATA_EXCEPTION);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    mhandler.sendEmptyMessage(DATA_ERROR);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    mhandler.sendEmptyMessage(INTERRUPT);
                }

            }
        });
        threadOverHome.start();
    }

    /**
     * Opens HomeWorkWithFragment as a child under the "homework" controller and fills its
     * arguments from the flag, the optional homework and the optional map; nothing happens when
     * base_act is null.
     */
    public void toWithHomeWork(boolean isPush, Homework homework, Map<String, Object> map) {
        HomeWorkWithFragment hwwf = new HomeWorkWithFragment();
        if(base_act != null){
            // Sets the static flag on LauncherActivity before the child fragment is shown.
            LauncherActivity.ishomework2AddBlackBoard = true;
            base_act.setCurrentFragment(hwwf);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isPush", isPush);
            if (homework != null) {
                bundle.putSerializable("homework", homework);
            }
            // The map values are cast directly, so "content", "commandId" and "homeworkId" must
            // hold Strings and "pic" must hold an ArrayList of Strings, or be absent.
            if(map != null){
                bundle.putString("content", (String) map.get("content"));
                bundle.putStringArrayList("pic", (ArrayList<String>) map.get("pic"));
                bundle.putString("commandId", (String) map.get("commandId"));
                bundle.putString("homeworkId", (String) map.get("homeworkId"));
            }
            hwwf.setArguments(bundle);
            FragmentNavController fh = new FragmentNavController("homework");
            fh.addChildFragment(this, hwwf, R.id.fragment_container);
        }
        
    }

    /**
     * Opens HomeWorkOverFragment for the tapped item under the same "homework" controller, passing
     * the item as the "homework" argument.
     */
    private void toOverHomeWork(Homework item) {
        HomeWorkOverFragment hwof = new HomeWorkOverFragment();
        base_act.setCurrentFragment(hwof);
        Bundle bundle = new Bundle();
        bundle.putSerializable("homework", item);
        hwof.setArguments(bundle);
        FragmentNavController fh = new FragmentNavController("homework");
        fh.addChildFragment(this, hwof, R.id.fragment_container);
    }

    /**
     * Same flow as getOverHomeWorkList for the with list: it sends no orderby, posts
     * SUCCESS_LOAD_WITH_WORK and advances withworkPageNum.
     */
    private void getWithHomeWorkList(final boolean isReflash) {
        if (threadWithHome != null && threadWithHome.isAlive()) {
            threadWithHome.interrupt();
        }
        threadWithHome = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String datas = OperateData.getWithHomeWorkDatas(base_act, base_act.getUser_2().getUserId(),
                            withworkPageNum, LIMIT);
                    Thread.sleep(100);
                    if (!StringUtil.isError(datas)) {
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isReflash", isReflash);
                        Gson gson = new Gson();
                        Type objectType = new TypeToken<List<Homework>>() {
                        }.getType();
                        List<Homework> list = gson.fromJson(datas, objectType);
                        if (list == null) {
                            list = new ArrayList<Homework>();
                        }
                        message.obj = list;
                        message.what = SUCCESS_LOAD_WITH_WORK;
                        message.setData(bundle);
                        withworkPageNum++;
                        mhandler.sendMessage(message);
                    } else if (StringUtil.isArraysEmpty(datas)) {
                        mhandler.sendEmptyMessage(NO_DATA_COMPLECT);
                    } else {
                        mhandler.sendEmptyMessage(DATA_ERROR);
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                    mhandler.sendEmptyMessage(DATA_EXCEPTION);
                } catch (IOException e) {
                    e.printStackTrace();
                    mhandler.sendEmptyMessage(DATA_EXCEPTION);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    mhandler.sendEmptyMessage(DATA_ERROR);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    mhandler.sendEmptyMessage(INTERRUPT);
                }

            }
        });
        threadWithHome.start();
    }

    /**
     * 根据时间排序
     * 
     * @param list
     */
    private void SortByTime(List<Homework> list) {
        // Sorts by getDateline in descending order, so the larger dateline comes first; equal
        // values compare as 0.
        Collections.sort(list, new Comparator<Homework>() {
            @Override
            public int compare(Homework lhs, Homework rhs) {
                if (lhs.getDateline() < rhs.getDateline()) {
                    return 1;
                } else if (rhs.getDateline() < lhs.getDateline()) {
                    return -1;
                } else if (lhs.getDateline() == rhs.getDateline()) {
                    return 0;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Marks the item last opened from the over list as answered (value 1) and refreshes the
     * adapter without fetching again; it does nothing before the first adapter exists.
     */
    public void updateOverWork() {
        if (adtOverwork != null && overlist != null) {
            // The bounds check covers the case where a refresh has shrunk overlist below the saved
            // index.
            if (overlist.size() > selectPosition) {
                overlist.get(selectPosition).setIsAnswered(1);
            }
            updateOverWorkListView(overlist);
        }
    }

    /**
     * Updates the three sort flags and orderby for the button tapped, then recolours the buttons.
     * From the start state (date on), tapping tea gives date and tea with "tea,date"; tapping date
     * next turns date off and leaves "tea". Date and isAnswered are never both on, and at least
     * one of the three flags stays on.
     */
    private void changeHomeworkListStatus(View v) {
        switch (v.getId()) {
        case R.id.tv_homework_orderby_date:
            // Date can be turned off only while tea is on. When date is off, tapping it turns date
            // on, turns isAnswered off and puts date first.
            if (orderStatusMap.get(ORDERBY_DATE)) {
                if (orderStatusMap.get(ORDERBY_TEA)) {
                    orderStatusMap.put(ORDERBY_DATE, false);
                    orderby = ORDERBY_TEA;
                }
            } else if (orderStatusMap.get(ORDERBY_TEA) && !orderStatusMap.get(ORDERBY_IS_ANSWER)) {
                orderStatusMap.put(ORDERBY_DATE, true);
                orderby = ORDERBY_DATE + "," + ORDERBY_TEA;
            } else if (orderStatusMap.get(ORDERBY_IS_ANSWER) && !orderStatusMap.get(ORDERBY_TEA)) {
                orderby = ORDERBY_DATE;
                orderStatusMap.put(ORDERBY_DATE, true);
                orderStatusMap.put(ORDERBY_IS_ANSWER, false);
            } else if (orderStatusMap.get(ORDERBY_TEA) && orderStatusMap.get(ORDERBY_IS_ANSWER)) {
                orderStatusMap.put(ORDERBY_IS_ANSWER, false);
                orderStatusMap.put(ORDERBY_DATE, true);
                orderby = ORDERBY_DATE + "," + ORDERBY_TEA;
            }
            break;
        case R.id.tv_homework_orderby_isanswer:
            // Mirrors the date case: isAnswered can be turned off only while tea is on, and
            // turning it on turns date off.
            if (orderStatusMap.get(ORDERBY_IS_ANSWER)) {
                if (orderStatusMap.get(ORDERBY_TEA)) {
                    orderStatusMap.put(ORDERBY_IS_ANSWER, false);
                    orderby = ORDERBY_TEA;
                }
            } else if (orderStatusMap.get(ORDERBY_TEA) && !orderStatusMap.get(ORDERBY_DATE)) {
                orderStatusMap.put(ORDERBY_IS_ANSWER, true);
                orderby = ORDERBY_IS_ANSWER + "," + ORDERBY_TEA;
            } else if (orderStatusMap.get(ORDERBY_DATE) && !orderStatusMap.get(ORDERBY_TEA)) {
                orderby = ORDERBY_IS_ANSWER;
                orderStatusMap.put(ORDERBY_DATE, false);
                orderStatusMap.put(ORDERBY_IS_ANSWER, true);
            } else if (orderStatusMap.get(ORDERBY_TEA) && orderStatusMap.get(ORDERBY_DATE)) {
                orderStatusMap.put(ORDERBY_DATE, false);
                orderStatusMap.put(ORDERBY_IS_ANSWER, true);
                orderby = ORDERBY_IS_ANSWER + "," + ORDERBY_TEA;
            }
            break;
        case R.id.tv_homework_orderby_tea:
            // Tea turns off only when date or isAnswered remains on. When turned on, it is placed
            // first and paired with whichever of the other two flags is on.
            if (orderStatusMap.get(ORDERBY_TEA)) {
                if (orderStatusMap.get(ORDERBY_IS_ANSWER)) {
                    orderby = ORDERBY_IS_ANSWER;
                    orderStatusMap.put(ORDERBY_TEA, false);
                } else if (orderStatusMap.get(ORDERBY_DATE)) {
                    orderby = ORDERBY_DATE;
                    orderStatusMap.put(ORDERBY_TEA, false);
                }
            } else {
                if (orderStatusMap.get(ORDERBY_IS_ANSWER)) {
                    orderStatusMap.put(ORDERBY_TEA, true);
                    orderby = ORDERBY_TEA + "," + ORDERBY_IS_ANSWER;
                }
                if (orderStatusMap.get(ORDERBY_DATE)) {
                    orderStatusMap.put(ORDERBY_TEA, true);
                    orderby = ORDERBY_TEA + "," + ORDERBY_DATE;
                }
            }

            break;
        }
        // Each button shows green with white text when its flag is on, and grey-white with dark
        // text when it is off.
        if (orderStatusMap.get(ORDERBY_DATE)) {
            tvOrderByDate.setBackgroundColor(getResources().getColor(R.color.green_lite));
            tvOrderByDate.setTextColor(getResources().getColor(R.color.white));
        } else {
            tvOrderByDate.setBackgroundColor(getResources().getColor(R.color.grey_white));
            tvOrderByDate.setTextColor(getResources().getColor(R.color.black_grey));
        }
        if (orderStatusMap.get(ORDERBY_IS_ANSWER)) {
            tvOrderByAnswer.setBackgroundColor(getResources().getColor(R.color.green_lite));
            tvOrderByAnswer.setTextColor(getResources().getColor(R.color.white));
        } else {
            tvOrderByAnswer.setBackgroundColor(getResources().getColor(R.color.grey_white));
            tvOrderByAnswer.setTextColor(getResources().getColor(R.color.black_grey));
        }
        if (orderStatusMap.get(ORDERBY_TEA)) {
            tvOrderByTea.setBackgroundColor(getResources().getColor(R.color.green_lite));
            tvOrderByTea.setTextColor(getResources().getColor(R.color.white));
        } else {
            tvOrderByTea.setBackgroundColor(getResources().getColor(R.color.grey_white));
            tvOrderByTea.setTextColor(getResources().getColor(R.color.black_grey));
        }

    }

    @Override
    public void loadMoreData(RefreshListView view) {
        if (WITH.equals(Page_Type)) {
            getWithHomeWorkList(false);
        } else {
            getOverHomeWorkList(false);
        }
    }

    @Override
    public void refreshingData(RefreshListView view) {
        if (WITH.equals(Page_Type)) {
            withworkPageNum = 1;
            getWithHomeWorkList(true);
        } else {
            overworkPageNum = 1;
            getOverHomeWorkList(true);
        }
    }

}
