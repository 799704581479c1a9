/*
 * Shows the user's reward for today, their total, and a rank list. The view is inflated once and
 * reused on later onProvideView calls. Each resume first shows the totals cached in
 * AppClassClient, if the user has an award, and then fetches the award list on a new thread. The
 * handler builds the list adapter, finds the user's own row by name to get the total, and writes
 * today and total back to AppClassClient before updating the labels. refreshAward lets callers
 * push new totals into the labels and the user's row.
 */
package com.belterix.cloudclassroom.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.adapter.RewardingRankAdapter;
import com.belterix.cloudclassroom.data.AwardInfo;
import com.belterix.cloudclassroom.data.AwardRankItem;
import com.belterix.cloudclassroom.data.OperateData;

import java.io.IOException;

import org.apache.http.HttpException;

public class AwardFragment extends BaseFragment {
    private RewardingRankAdapter adapter;
    private AppClassClient appClient;

    View mainview;
    ListView lv_rank;
    /**
     * Written by the worker thread and read by the handler; the message carries no data, so this
     * field is the only channel between them.
     */
    AwardInfo awardInfo;
    private TextView tvBack;
    public AwardFragment() {
        // Sets the BaseFragment flag that getSynchronize reports.
        setSynchronize(true);
    }

    @Override
    public View onProvideView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The first call inflates the view and resolves appClient. Later calls reuse both,
        // detaching the cached view from its old parent so it can be added again.
        if (mainview == null) {
            mainview = inflater.inflate(R.layout.layout_reward_main, null,
                    false);
            lv_rank = (ListView) mainview.findViewById(R.id.id_reward_lv);
            // appClient stays null until the first onProvideView, which is why onResume checks it.
            appClient = (AppClassClient) base_act.getApplication();
        } else {
            // reuse the cached view: detach it from its old parent first
            if (mainview.getParent() instanceof ViewGroup) {
                ((ViewGroup) (mainview.getParent())).removeAllViews();
            }
        }

        return mainview;
    }

    @Override
    public boolean onSideBarBtnPressed(View view, int index) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (appClient != null) {
            if (mainview != null) {
                boolean hasReward = appClient.isUserHasAward();
                if (hasReward) {
                    // Cached values are shown right away, before the network result arrives.
                    refreshAward(appClient.getTodayAward(),
                            appClient.getTotalAward());
                }
                requestAwardList();
            }
        }

    }

    public void requestAwardList() {
        // Each call starts a new thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    awardInfo = OperateData.getAwardList(base_act
                            .getUser_2().getUserId(),base_act);
                    if (awardInfo != null) {
                        // The handler ignores the what value and reads awardInfo directly.
                        handler.sendEmptyMessage(1);
                    }
                } catch (HttpException e) {
                    // Failures are only logged and no message is sent, so the list and labels keep
                    // their previous content.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * A no-argument Handler runs handleMessage on the looper of the thread that constructs the
     * fragment.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (awardInfo != null) {
                adapter = new RewardingRankAdapter(base_act,
                        awardInfo.getRankList());
                lv_rank.setAdapter(adapter);
                // Total stays 0 if no row's name equals the user's name. The first match wins:
                // with rows A=12 and B=7, user B gets total 7.
                int total = 0;
                for (AwardRankItem item : awardInfo.getRankList()) {
                    if (item.getName().equals(
                            base_act.getUser_2().getName())) {
                        total = item.getReward();
                        break;
                    }
                }
                
                int today = awardInfo.getTodayReward();
                // Stored in AppClassClient so the next onResume can show these values before the
                // fetch finishes.
                appClient.setTodayAward(today);
                appClient.setTotalAward(total);
                
                refresh(today,total);
            }
        }
    };

    private void refresh(int today,int total) {
        TextView tv_award = (TextView) mainview
                .findViewById(R.id.id_award_tv_todaynum);
        TextView tv_award_total = (TextView) mainview
                .findViewById(R.id.id_award_tv_totalnum);
        // The views are looked up in any case, but their text is set only while the fragment is
        // added to its activity.
        if (isAdded()) {
            // Count plus the star string, e.g. 3 followed by R.string.star.
            tv_award.setText(today + base_act.getString(R.string.star));
            tv_award_total.setText(total + base_act.getString(R.string.star));
        }

    }

    public void refreshAward(int todayAward, int totalAward) {
        refresh(todayAward,totalAward);
        // The labels update at once, but the user's rank row changes only after a fetch has built
        // the adapter; the first row whose name matches gets totalAward.
        if (adapter != null && awardInfo != null) {
            for (AwardRankItem item : awardInfo.getRankList()) {
                if (item.getName().equals(
                        base_act.getUser_2().getName())) {
                    item.setReward(totalAward);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    public final static int AWARD_ADD_SUCCESS = 0x1111;
    public final static int AWARD_ADD_FAILED = 0x2222;

}
