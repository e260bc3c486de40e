package com.evnomex.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evnomex.model.GmGlobal;

/**
 * The help screen that the screens' help buttons open (startActivityForResult with request code
 * 0 and no extras). It shows the page at HELP_URL in a WebView that fills the screen; links open
 * in the same WebView. Back goes back through the visited pages, then closes the screen; the
 * close button ("×", tagged "help_close") closes it at once. The result is always
 * RESULT_CANCELED.
 *
 * The view is built in code, so no layout resource is needed.
 */
public class HelpDocumentActivity extends CommonActivity {

	/**
	 * The help page. platformLogo sets it from the version server's answer (helpUrl); until
	 * then, or when it is empty, a blank page is shown.
	 */
	public static String HELP_URL = null;

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Like every game screen, it closes when the game has not been started.
		if (false == GmGlobal.isGameStart) {
			finish();
			return;
		}

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.WHITE);

		mWebView = new WebView(this);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// keep link navigation inside this WebView
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		root.addView(mWebView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		Button btnClose = new Button(this);
		btnClose.setText("\u00D7");
		btnClose.setTag("help_close");
		btnClose.setContentDescription("help_close");
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED, null);
				finish();
			}
		});
		root.addView(btnClose, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));

		setContentView(root);

		String url = HELP_URL;
		if (url == null || url.trim().length() == 0) {
			Log.i("HelpDocument", "no help url");
			url = "about:blank";
		}
		mWebView.loadUrl(url.trim());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroy();
	}
}
