/*
 * Shows a full-screen dialog with a WebView on a given URL. Before loading, it gives the page a
 * stored session code as its JSESSIONID cookie. onCreate sets the host Activity's orientation,
 * builds the content through setUpWebView and reports build failures to the PaymentListener. A
 * back press reports completion to the listener and then closes as a normal Dialog. The context
 * must be an Activity, because onCreate casts it outside the try block.
 */
package com.vellalin.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.vellalin.error.VellalinError;
import com.vellalin.listener.PaymentListener;
import com.vellalin.utils.Util;

public class MGDialog extends Dialog{

	/**
	 * May be null. Every use checks for null first.
	 */
	private PaymentListener paymentListener;
	private String url;
	private FrameLayout mContent;
	private WebView webView;
	private WebViewClient webViewClient;
	private Context aContext;
	/**
	 * False unless the second constructor sets it, so a dialog from the first constructor runs in
	 * portrait.
	 */
	private boolean isLandscape;
	private static final FrameLayout.LayoutParams FILL =
        new FrameLayout.LayoutParams(
        		FrameLayout.LayoutParams.FILL_PARENT, 
        		FrameLayout.LayoutParams.FILL_PARENT);
	
	
	/**
	 * Sets the WebViewClient but not the orientation.
	 */
	public MGDialog(Context context,String url,WebViewClient webViewClient,PaymentListener paymentListener) {
		super(context);
		this.url = url;
		this.aContext = context;
		this.webViewClient = webViewClient;
		this.paymentListener = paymentListener;
	}

	/**
	 * Leaves webViewClient null unless setWebViewClient is called before onCreate, because
	 * setUpWebView reads the field then.
	 */
	public MGDialog(Context context, boolean isLandscape, String url, PaymentListener paymentListener) {
		super(context);
		this.url = url;
		this.aContext = context;
		this.isLandscape = isLandscape;
		this.paymentListener = paymentListener;
	}

	

	/**
	 * Only affects a WebView that has not yet been built in onCreate.
	 */
	public void setWebViewClient(WebViewClient webViewClient) {
		this.webViewClient = webViewClient;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Android requires window features to be requested before any content is added, so this
        // must come before addContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        if(isLandscape){
        	((Activity)aContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
        	((Activity)aContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Any exception while building the view goes to paymentListener as a VellalinError. With no
        // listener, the exception is dropped.
        try{
           getWindow().setFormat(PixelFormat.TRANSLUCENT);
           mContent = new FrameLayout(getContext());
           // mContent must exist first, because setUpWebView adds its container to it.
           setUpWebView();
           mContent.setLayoutParams(FILL);
           this.getContext().setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
           addContentView(mContent, 
                  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        }catch(Exception e){
        	if(paymentListener != null){
        		paymentListener.onVellalinError(new VellalinError(e.getMessage()));
        	}
        }
	}
	
	public void onBackPressed() {
		if(paymentListener != null){
    		Bundle bundle = new Bundle();
    		// Reports the fixed state string "308" to the listener before Dialog's own back
    		// handling runs.
    		bundle.putString("state", "308");
    		paymentListener.onComplete(bundle);
    	}
		super.onBackPressed();
	}
	
	/**
	 * Builds the WebView, attaches the client set at this point, stores the session cookie for the
	 * URL and then loads it. The cookie is written before loadUrl so that the first request can
	 * carry it.
	 */
	private void setUpWebView() {
        FrameLayout webViewContainer = new FrameLayout(getContext());
        webView = new WebView(this.getContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setLayoutParams(FILL);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setSavePassword(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(webViewClient);
        webView.requestFocus();
        // createInstance must come before getInstance, which throws IllegalStateException when no
        // instance has been created.
        CookieSyncManager.createInstance(getContext());
		CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
		cookieSyncManager.sync();
		CookieManager cookieManager = CookieManager.getInstance();
		// the stored session code is passed to the page as its session cookie
		String cookie = "JSESSIONID="+Util.getValueFromSharedPreferencesSave("mg_prefix_scode",getContext());
		cookieManager.setCookie(url,cookie);
		CookieSyncManager.getInstance().sync();
		
		webView.loadUrl(url);
        WebSettings ws = webView.getSettings();
        ws.setAllowFileAccess(true);
        ws.setJavaScriptEnabled(true);
        ws.setBuiltInZoomControls(false);
        // The WebView sits in its own container, and that container goes into mContent, which
        // onCreate adds as the dialog content.
        webViewContainer.addView(webView);
        webViewContainer.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));        
        mContent.addView(webViewContainer);
    }
}
