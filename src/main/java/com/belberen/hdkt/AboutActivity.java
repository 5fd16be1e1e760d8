/*
 * Shows a web page in a WebView under a custom title bar. onCreate takes the title and address
 * from the intent extras "title" and "url". If either is empty it falls back to a fixed title, or
 * to the address that App.getValueOfStr returns for "APPAboutUs". LoadUrl configures the WebView
 * and installs a client that hides the view while a page loads or fails, shows it when loading
 * finishes, and keeps followed links inside the same view. The left title button goes back.
 */
package com.belberen.hdkt;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import helper.StringUtils;

import pub.App;

public class AboutActivity extends Activity implements View.OnClickListener {
	private WebView webView;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws once content
		// has been added.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.about_layout);
		webView=(WebView)findViewById(R.id.webview);
		findViewById(R.id.titleleft).setOnClickListener(this);
		title=(TextView)findViewById(R.id.titletextcenter);
		String titleText=getIntent().getStringExtra("title");
		if(!StringUtils.isEmpty(titleText)){
			title.setText(titleText);
		}
		else{
			title.setText("关于我们");
		}
		String url=getIntent().getStringExtra("url");
		if(StringUtils.isEmpty(url)){
			url=App.getValueOfStr("APPAboutUs");
		}
		// Any exception from setting up or starting the load is only printed, so the activity
		// stays open with a hidden or empty WebView.
		try{
			LoadUrl(url);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取本地版本名
	 * @return
	 */

	public String getVersonInfo() {
		// Returns the empty string if the package lookup fails.
		String version = "";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case (R.id.titleleft):
			// The default back handling finishes this activity.
			super.onBackPressed();
			break;
		}
	}

	protected void LoadUrl(String Url) {
		Log.e("Url=","------------UTL-------"+Url);
		webView.getSettings().setUseWideViewPort(true); 
		webView.getSettings().setSupportZoom(true); 
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true); 
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
		// A cached copy is used even when it is stale, and the network is used only when no cached
		// copy exists.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				webView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				// Hiding the view during loading keeps partly rendered pages out of sight;
				// onPageFinished makes it visible again.
				webView.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				webView.setVisibility(View.GONE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			};

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Loading the link here and returning true keeps navigation inside this WebView
				// instead of passing the link to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(Url);
	}
}
