/*
 * Shows the help center page, built from the logged-in user's role, in a WebView, with an animated
 * loading indicator from each page start until that page finishes. otherurl starts as that address
 * and then follows each link the WebView reports through shouldOverrideUrlLoading. A JavaScript
 * alert becomes a toast and reloads otherurl. The back key steps back through web history while
 * there is any.
 */
package com.belterix.cloudclassroom.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.StudentInfo;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.Const;

public class HelpCenterFragment extends BaseFragment {
	
	private View view;
	private WebView webView;
	private LinearLayout llLoading;
	private ImageView ivLoading;
	private AnimationDrawable anim;
	private String otherurl;

	@Override
	public View onProvideView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_help_center, null);
		webView = (WebView) view.findViewById(R.id.webview);
		llLoading = (LinearLayout) view.findViewById(R.id.ll_loading);
		ivLoading = (ImageView) view.findViewById(R.id.iv_loading);
		setSettings();
		StudentInfo userInfo = AppClassClient.getInstance().getUserInfo();
		String role = userInfo.getRole();
		otherurl = Const.buildHelpCenterUrl(role);
		webView.loadUrl(otherurl);
		return view;
	}
	
	private void setSettings(){
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setSupportZoom(false);
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setWebViewClient(new MyWebViewClient());
	}
	
	private void showLoading(){
		if(llLoading != null)llLoading.setVisibility(View.VISIBLE);
		if(ivLoading != null){
			anim = (AnimationDrawable) ivLoading.getBackground();
			// AnimationDrawable.start does nothing while the animation is already running, so
			// stopping it first restarts it from the first frame on each new page.
			anim.stop();
			anim.start();
		}
	}
	
	private void hideLoading(){
		if(llLoading != null)llLoading.setVisibility(View.GONE);
		// anim stays null until showLoading has run once.
		if(anim != null)anim.stop();
	}
	
	
	private class MyWebViewClient extends WebViewClient{
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			otherurl = url;
			// The base method returns false, so the WebView still loads the link itself; only the
			// address is recorded.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showLoading();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideLoading();
		}
		
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			CToast.showToast(base_act, message);
			// Cancelling dismisses the alert, and returning true keeps the WebView from showing
			// its own dialog; the last recorded page is then loaded again.
			result.cancel();
			webView.loadUrl(otherurl);
			return true;
		}
	}

	@Override
	public boolean onSideBarBtnPressed(View view, int viewId) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(webView.canGoBack()){
				webView.goBack();
			}
		}
		// Returns false even after going back in web history.
		return false;
	}
	
}
