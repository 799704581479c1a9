/*
 * Shows a grid of app entries plus three text shortcuts. The grid's data is the list from
 * initApps. Taps are dispatched first by the entry's type and then by its appKey, and the "Clover"
 * entry opens its URL in a web page placed in the R.id.details container. Two shortcuts open fixed
 * web pages. The launcher shortcut starts another installed package and, if that fails, downloads
 * its APK through VersionManager.
 */
package com.belterix.cloudclassroom.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.adapter.AppsAdapter;
import com.belterix.cloudclassroom.data.AppBeans;
import com.belterix.cloudclassroom.system.version.VersionInfo;
import com.belterix.cloudclassroom.system.version.VersionManager;
import com.belterix.cloudclassroom.utils.Const;
import com.belterix.cloudclassroom.utils.HttpUtil;
import com.belterix.cloudclassroom.utils.ShareUtils;
import com.belterix.cloudclassroom.utils.StringUtil;
import com.belterix.cloudclassroom.utils.UIhelper;

import java.util.ArrayList;

public class AppsFragment extends BaseFragment implements View.OnClickListener {
	private ShareUtils shareUtils;
	private ArrayList<AppBeans> apps;
	private View view;
	private BaseFragment mAppsFragmentFrag;
	private GridView mGridView;
	
	/**
	 * Falls back to this fragment while mAppsFragmentFrag is null.
	 */
	public BaseFragment getAppsFragmentFrag(){
		return mAppsFragmentFrag != null ? mAppsFragmentFrag : this;
	}

	@Override
	public View onProvideView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.popup_app_layout, null);
		shareUtils = new ShareUtils(base_act.getApplicationContext());
		// initApps must run before the adapter is built, because both the adapter and the
		// item-click listener read the same apps list.
		initApps();
		mGridView = (GridView)view.findViewById(R.id.gv_apps);
		AppsAdapter adapter = new AppsAdapter(base_act, apps);
		mGridView.setAdapter(adapter);
		// The listener looks entries up by grid position in apps, so the adapter must be given
		// this same list in the same order.
		mGridView.setOnItemClickListener(new mOnItemClickListener());
		view.findViewById(R.id.tv_clover).setOnClickListener(this);
		view.findViewById(R.id.tv_sizhong).setOnClickListener(this);
		view.findViewById(R.id.tv_launcher).setOnClickListener(this);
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

	/**
	 * Only beans passed to apps.add appear in the grid and can be reached by position; here that
	 * is the single Clover entry, at position 0.
	 */
	private void initApps() {
	    apps = new ArrayList<AppBeans>();
	    AppBeans appBeans_1 = new AppBeans();
	    appBeans_1.setName("添加班级");
	    appBeans_1.setType("module");
	    appBeans_1.setAppKey("ChooseClass");
	    
	    AppBeans appBeans_2 = new AppBeans();
	    appBeans_2.setName("点名");
	    appBeans_2.setType("module");
	    appBeans_2.setAppKey("CheckNameApp");
	    appBeans_2.setDrawRes(R.drawable.app_checkname);
	    
	    AppBeans appBeans_3 = new AppBeans();
	    appBeans_3.setName("抢答");
	    appBeans_3.setType("module");
	    appBeans_3.setAppKey("QuickAnswer");
	    appBeans_3.setDrawRes(R.drawable.app_quick_answer);
	    
	    AppBeans appBeans_4 = new AppBeans();
	    appBeans_4.setName("四叶草");
	    appBeans_4.setType("module");
	    appBeans_4.setAppKey("Clover");
	    // This is the same URL the tv_clover shortcut opens, so both paths lead to the same page.
	    appBeans_4.setUrl(Const.buildFleafUrl());
	    appBeans_4.setDrawRes(R.drawable.app_clover);
	    apps.add(appBeans_4);
	}
	
	private void gotoWebView(String url){
	    // Hands the URL, this fragment and the R.id.details container id to UIhelper.toWebSite.
	    UIhelper.toWebSite(base_act, url, AppsFragment.this,R.id.details);
	}

    class mOnItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Entries with no type are ignored.
            String type = apps.get(position).getType();
            if(StringUtil.isEmpty(type)){
                return;
            }
            
            if("native".equals(type) || "http".equals(type)){
                
            }else if("module".equals(type)){
                // Only "module" entries reach the appKey dispatch, and an empty appKey is ignored.
                String appKey = apps.get(position).getAppKey();
                if(StringUtil.isEmpty(appKey)){
                    return;
                }
                if("ChooseClass".equals(appKey)){
                    
                }else if("CheckNameApp".equals(appKey)){
                    
                }else if("QuickAnswer".equals(appKey)){
                    
                }else if("Clover".equals(appKey)){
                    // Clover uses the URL stored on its bean rather than building it again.
                    gotoWebView(apps.get(position).getUrl());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_clover:
            gotoWebView(Const.buildFleafUrl());
            break;
        case R.id.tv_launcher:
            try{
                // getLaunchIntentForPackage returns null when the package has no launch intent.
                // Any exception from starting it sends control to the catch, which starts the APK
                // download.
                Intent launcherIntent = base_act.getPackageManager().getLaunchIntentForPackage("com.belterix.launcherpad");
                startActivity(launcherIntent);
            }catch(Exception e){
                // launcher app not installed: download it
                installLanucher();
                e.printStackTrace();
            }
            
            break;
        case R.id.tv_sizhong:
            gotoWebView("http://study.example/ett20/study/_main/index.jsp?mid=-1");
            break;
        }
        
    }
    
    /**
     * Builds a VersionInfo by hand instead of fetching one, giving it a fixed version, a download
     * name, the current timestamp and the APK URL, then passes it to VersionManager.downloadApks.
     */
    private void installLanucher(){
        VersionManager vm = new VersionManager(base_act, HttpUtil.getInstance());
        VersionInfo info = new VersionInfo();
        info.setInfo(base_act.getString(R.string.app_launcher_info));
        info.setDownloadname("四叶草桌面");
        info.setTime(StringUtil.getCurrentTimeStamp());
        info.setVersion("1.0");
        info.setUrl("http://downloads.example/download/launcherpad.apk");
        vm.downloadApks(info);
    }
}
