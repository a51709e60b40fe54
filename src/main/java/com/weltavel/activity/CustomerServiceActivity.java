/*
 * Shows a customer-service web chat page in a WebView under a custom action bar carrying a title
 * and a back button. onCreate reads the "url" and "title" extras, builds the bar, sets up the
 * WebView and starts loading. A WebViewClient hides the progress bar once a page finishes. The
 * back key steps through the WebView's history before it closes the activity.
 */
package com.weltavel.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltavel.R;

public class CustomerServiceActivity extends Activity {
	String customerserviceurl = "";
	String customertitle = "";
	private WebView webview;
	private ProgressBar progressbar;
	/**
	 * Loaded when the launching intent has no "url" extra (customerService sends none).
	 */
	private static final String defaulturl= "http://chat8.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&configID=YOUR_CONFIG_ID&lan=zh&jid=YOUR_JID&enterurl=http%3A%2F%2Fcy.shop.example%2F&timestamp=1432003226987&pagereferrer=&firstEnterUrl=http%3A%2F%2Fcy%2Eshop%2Eexample%2F&pagetitle=%E9%95%BF%E9%98%B3%E5%BA%97+%7C+Example%E7%BD%91%E4%B8%8A%E8%B6%85%E5%B8%82%5F%E5%9C%A8%E7%BA%BF%E9%80%89%E8%B4%AD%E6%B0%B4%E6%9E%9C%2C%E8%94%AC%E8%8F%9C%2C%E9%9B%B6%E9%A3%9F%2C%E8%BF%9B%E5%8F%A3%E9%A3%9F%E5%93%81%2F%E5%9C%A8%E7%BA%BF%E9%A2%84%E8%AE%A2%2F%E5%85%8D%E8%B4%B9%E9%80%81%E8%B4%A7%E4%B8%8A%E9%97%A8%EF%BC%81";
	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    //显示actionbar
	    this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
	    // Only the custom view is shown, so the default title and home icon are hidden; requesting
	    // the action bar feature above must come before setContentView, or the window throws.
	    this.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		this.getActionBar().setCustomView(R.layout.activity_actionbar);
		
		// getExtras() returns null when the intent carries no extras, so an empty Bundle stands in
		// and the getString calls below can't throw.
		Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		// Without extras (customerService) or without a "url" extra, defaulturl is loaded.
		customerserviceurl = extras.getString("url", defaulturl);
		// With no "title" extra this is null and is passed to the title view as is.
		customertitle = extras.getString("title");

		// The custom bar layout must contain views with ids actionbartitle and actionbarbackbtn;
		// findViewById returns null otherwise and the next line throws.
		TextView actionbartextview = (TextView)this.getActionBar().getCustomView().findViewById(R.id.actionbartitle);
		actionbartextview.setText(customertitle);
		
		View backBtn = this.getActionBar().getCustomView().findViewById(R.id.actionbarbackbtn);
		backBtn.setOnClickListener(new View.OnClickListener(){
  		  @Override
  		  public void onClick(View v) {
  			  CustomerServiceActivity.this.finish();
  		  }	
		});
	    // The content view is set only after the bar is built, and the WebView and progress bar
	    // lookups below depend on it.
	    setContentView(R.layout.activity_customer_service);
	    
	    progressbar = (ProgressBar) findViewById(R.id.customerserviceprogressBar);
	    
		webview = (WebView)findViewById(R.id.customerservicewebview);

		 webview.getSettings().setJavaScriptEnabled(true); 

		 webview.getSettings().setAllowFileAccess(true); 
		 webview.getSettings().setSupportMultipleWindows(true);

		 //开启cache
		 webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		 webview.getSettings().setAppCacheEnabled(true);

		 webview.getSettings().setLoadsImagesAutomatically(true);		 

		 webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		 webview.requestFocus();
		
		// With a client set, links the page follows load inside this WebView rather than being
		// handed to another app. Nothing here shows the progress bar again once it is hidden.
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressbar.setVisibility(View.GONE);	
			}
		});
		
		webview.loadUrl(customerserviceurl);
	}
	
	/**
	 * Back first walks the WebView's history; only when no page remains does default handling
	 * finish the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
 		//Webview goBack
 		if(keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()){
 			webview.goBack();
  			return true;   			
 		}
 		return super.onKeyDown(keyCode, event);
 	}
}
