/*
 * Opens a flash file passed as the "url" argument. When the package com.UCMobile is installed, it
 * fills an asset template into a sized wrapper page a.htm beside the file, opens that page in the
 * first launcher activity whose label contains UC, and then pops itself off the child back stack.
 * Otherwise it passes a fixed VersionInfo that points at the server's uc.apk to
 * VersionManager.downloadUC. The one Handler is shared, so the deferred pop and the bridge's
 * market intent both run on the thread that created the fragment.
 */
package com.belterix.cloudclassroom.fragment;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.system.version.VersionInfo;
import com.belterix.cloudclassroom.system.version.VersionManager;
import com.belterix.cloudclassroom.utils.Const;
import com.belterix.cloudclassroom.utils.Contants;
import com.belterix.cloudclassroom.utils.FileUtils;
import com.belterix.cloudclassroom.utils.HttpUtil;
import com.belterix.cloudclassroom.utils.StringUtil;
import com.belterix.cloudclassroom.utils.bitmap.Closer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

public class FlashFragment extends BaseFragment {

	private WebView mWebView;
	
	private View view;
	private final Handler handler = new Handler();
	
	@Override
	public View onProvideView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.flash_fragment, null);
		mWebView = (WebView) view.findViewById(R.id.webview);
		Button btn = (Button) view.findViewById(R.id.top_back);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
		WebSettings setting = mWebView.getSettings();
		setting.setPluginState(WebSettings.PluginState.ON);
		setting.setJavaScriptEnabled(true);
		setting.setAllowFileAccess(true);
		
		String url = getArguments().getString("url", "");
		
		if(check("com.UCMobile")){
			// Write a wrapper page next to the flash file and open it in UC
			createFlashHtml(url.replace("file://", ""));
			Uri uri = Uri.parse(url.substring(0,url.lastIndexOf("/")+1)+"a.htm");
			gotoUC(uri);
			// The fragment pops itself right after handing off to UC, so it never stays on screen
			// in this branch. Posted: no pop is allowed while this fragment is being added.
			handler.post(new Runnable() {
				@Override
				public void run() {
					back();
				}
			});
		}else{
			// Without UC, this fixed version record describes the UC installer for VersionManager
			// to download, and the fragment stays on screen.
			VersionManager versionManager = new VersionManager(base_act, HttpUtil.getInstance());
			VersionInfo info = new VersionInfo();
			info.setInfo("1.0.0");
			info.setDownloadname("UC");
			info.setTime(StringUtil.getCurrentTimeStamp());
			info.setVersion("1.0.0");
			info.setUrl(Const.SERVER+"/download/uc.apk");
			versionManager.downloadUC(info);
		}
		return view;
	}

	@Override
	public boolean onSideBarBtnPressed(View view, int viewId) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	private boolean check(String pck){
        // Scans the whole installed-package list for an exact package-name match and stops at the
        // first hit; the result is false when nothing matches.
        List<PackageInfo> pinfo = base_act.getPackageManager().getInstalledPackages(PackageManager.GET_SERVICES);
        boolean isComplete = false;
        for (PackageInfo pInfo : pinfo) {
            if(pck.equals(pInfo.packageName)){
            	isComplete = true;
                break ;
            }
        }
        return isComplete;
	}
	
	/**
	 * install() exposes this object to page JavaScript as "android". Interface calls arrive off
	 * the main thread, so goMarket posts its market intent through the fragment's Handler.
	 */
	private class AndroidBridge {
        public void goMarket() {
            handler.post(new Runnable() {
                public void run() {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=com.adobe.flashplayer"));
                    startActivity(marketIntent);
                }
            });
        }
    }
	
	private void install(){
		mWebView.addJavascriptInterface(new AndroidBridge(), "android");
		mWebView.loadUrl("file:///android_asset/go_market.html");
	}
	
	private void back(){
		// With the "courseElement" tag, the inclusive pop removes every child entry above and
		// including the one added under that tag. If no entry has that tag, nothing is popped.
		FragmentNavController navController = new FragmentNavController("courseElement");
		navController.popChildFragment(this);
		mWebView.loadUrl("about:blank");
	}
	
	private boolean checkSystemVersion(){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			return true;
		return false;
	}
	
	private String readHtmlFromAsset(){
		String html = null;
		InputStream is = null;
		try {
			is = base_act.getAssets().open("a.htm");
			// A single read fills at most 8 KB, and the template string is built from whatever
			// that read returned.
			byte[] buffer = new byte[1024*8];
			int len = is.read(buffer);
			html = new String(buffer,0,len);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Closer.close(is);
		}
		return html;
	}
	
	private void createFlashHtml(String path){
		String tmpl = readHtmlFromAsset();
		// The template's three format specifiers receive the screen width, the screen height and
		// the file's bare name; for /sdcard/c/x.swf the name is x.swf.
		tmpl = String.format(tmpl, Contants.screenWidth,Contants.screenHeight,path.substring(path.lastIndexOf("/")+1));
		// The page is saved as a.htm in the flash file's own directory, /sdcard/c/ in the example,
		// which is where onProvideView points UC.
		FileUtils.persistFileToSdcard(tmpl.getBytes(), path.substring(0,path.lastIndexOf("/")+1), "a.htm");
	}
	
	private void gotoUC(Uri uri){
		PackageManager pm = base_act.getPackageManager();
		 // Lists every launcher activity and picks the first whose visible label contains the
		 // case-sensitive text UC. The match is on the label, not the package, and when no label
		 // matches, no activity is started.
		 Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	     mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	      List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
	      Iterator<ResolveInfo> it = apps.iterator();
	      while (it.hasNext()) {
	          ResolveInfo ri = it.next();
	          String label = ri.loadLabel(pm).toString();
	          if (label.contains("UC")) {
	           String pkname = ri.activityInfo.packageName;
	           String classn = ri.activityInfo.name;
	           ComponentName cn = new ComponentName(pkname, classn);
	           Intent intent = new Intent();
	           // An explicit component makes the view intent open the page in that app instead of
	           // letting the system choose a viewer.
	           intent.setAction(Intent.ACTION_VIEW);
	           intent.setComponent(cn);
	           intent.setData(uri);
	           startActivity(intent);
	           break;
	          }
	      }
	}
	
	private void downloadUcProgram(){
		// Asks before sending the user to the UC market page. Both buttons end by popping this
		// fragment, and setCancelable(false) leaves those buttons as the only way to close the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(base_act);
		builder.setTitle("播放flash需要第三方软件UC，确认下载吗？");
		builder.setCancelable(false).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
	            intent.setData(Uri.parse("market://details?id=com.UCMobile"));
	            startActivity(intent);
	            back();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				back();
			}
		});
		builder.show();
	}
}
