/*
 * Loads start_url in a popup WebView with JavaScript on and reports back how browsing ended. Every
 * in-page navigation URL is recorded in the finishedOnURL extra. The activity finishes with
 * RESULT_OK once a URL contains end_url_contains. Back steps through the page history before it
 * closes, and closing also returns RESULT_OK with the last recorded URL.
 */
package com.brirebex.salienteyecommon.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brirebex.salienteyecommon.R;
import com.brirebex.salienteyecommon.ui.green.PopUpActivity;

public class WebViewActivity extends PopUpActivity {
    private static final String TAG = WebViewActivity.class
            .getSimpleName();
    private WebView webView;
    /**
     * The same intent is returned by closeDialog, by back, and by a matched end URL, so each
     * carries the latest finishedOnURL.
     */
    Intent resultIntent = new Intent();

	@Override
	public final void closeDialog() {
        setResult(RESULT_OK, resultIntent);
        finish();
    }
	
	String endUrlContains;

	/** Called when the activity is first created. */
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    String url = getIntent().getStringExtra("start_url");
		endUrlContains = getIntent().getStringExtra("end_url_contains");
		
		String titleStr = getIntent().getStringExtra("title");
		if (titleStr == null) {
			titleStr = "Salient Eye";
		}
        // -1 is passed through to setupPopup when the caller gives no icon.
        final int iconResId = getIntent().getIntExtra("icon_resid", -1);
		super.setupPopup(savedInstanceState, R.layout.activity_webview,
		        titleStr, iconResId);
		this.webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebClient());
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        if (url != null) {
	        webView.loadUrl(url);
        }
	}

	/**
	 * Records every URL before checking it. For example, with end marker "callback", the URL
	 * ".../callback?code=1" finishes with RESULT_OK. A null URL with a marker set finishes without
	 * setting a result here. Without a marker, navigation never ends the activity. The URL is
	 * still loaded in this view, and true keeps links out of other apps.
	 */
	final class WebClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            resultIntent.putExtra("finishedOnURL", url);
            if (endUrlContains != null) {
        		if (url != null) {
        			if (url.contains(endUrlContains)) {
        				setResult(RESULT_OK, resultIntent);
        				finish();
        			}
        		} else {
        			finish();
        		}
        	}
            view.loadUrl(url);
            return true;
        }
    }
    
    /**
     * Goes back one page while there is history. Otherwise the activity closes with RESULT_OK and
     * the last recorded URL.
     */
    @Override
    public void onBackPressed() {
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            setResult(RESULT_OK, resultIntent);
            super.onBackPressed();
        }
    }
    
    
}
