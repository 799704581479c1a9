/*
 * Builds a WebView from the url and isWebForPay arguments, enables JavaScript and DOM storage, and
 * exposes a WebJavascriptImpl bound to this fragment to pages as "android". doWebBack is the way
 * out, used by the back key and by pages through that object. It steps back in history, or else
 * leaves, either as a child fragment or through the activity.
 */
package com.belterix.cloudclassroom.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belterix.cloudclassroom.interfaces.impls.WebJavascriptImpl;

/**
 * Shows the web page of the "url" argument (the pay page when "isWebForPay"). Pages reach the app
 * through the JavaScript object "android" (WebJavascriptInterface).
 */
public class WebFragment extends BaseFragment {

	private WebView webView;
	private boolean isWebForPay;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	public View onProvideView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		// With no arguments or no url, nothing is loaded and a blank WebView is shown.
		String url = args != null ? args.getString("url") : null;
		isWebForPay = args != null && args.getBoolean("isWebForPay", false);
		webView = new WebView(base_act);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Setting a plain WebViewClient keeps link navigation inside this WebView instead of
		// handing it to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.addJavascriptInterface(new WebJavascriptImpl(this), "android");
		if (url != null) {
			webView.loadUrl(url);
		}
		return webView;
	}

	/** Goes one page back, or, with exit or on the first page, leaves this screen. */
	public void doWebBack(boolean exit) {
		if (!exit && webView != null && webView.canGoBack()) {
			webView.goBack();
		} else if (getParentFragment() != null) {
			new FragmentNavController("webcall").popChildFragment(this);
		} else if (base_act != null) {
			base_act.onFragBackwards(isWebForPay ? "webpayfragment" : null);
		}
	}

	@Override
	public boolean onSideBarBtnPressed(View view, int index) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doWebBack(false);
			return true;
		}
		return false;
	}

	@Override
	public void onDestroyView() {
		if (webView != null) {
			// Nulling the field after destroy makes a later doWebBack skip history and go straight
			// to leaving.
			webView.destroy();
			webView = null;
		}
		super.onDestroyView();
	}
}
