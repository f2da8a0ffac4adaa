/*
 * Takes over every link load inside an ad's WebView. Each load is counted as a click under the
 * ad's tid and showtype through MainModule, then handed to whatever activity views the url. The
 * intent starts in a new task, which Android requires when the WebView's context is not an
 * Activity.
 */
package com.nd.diandong.ads;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.diandong.mainmodule.MainModule;

/**
 * The client of an ad's WebView: a click on a link in the ad is recorded and the link opened,
 * with the ad's title and content on the intent.
 */
public class MyWebViewClient extends WebViewClient {
	/**
	 * A click before setTid and setShowtype are called records a null tid and showtype 0.
	 */
	private String tid;
	private String resTitle;
	private String resContent;
	private int showtype;

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		MainModule.getInstance().saveClickOP(tid, showtype);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(Intent.EXTRA_SUBJECT, resTitle);
		intent.putExtra(Intent.EXTRA_TEXT, resContent);
		view.getContext().startActivity(intent);
		// Returning true stops the WebView from loading the url itself, so the ad stays on show.
		return true;
	}

	public void setResContent(String resContent) {
		this.resContent = resContent;
	}

	public void setResTitle(String resTitle) {
		this.resTitle = resTitle;
	}

	public void setShowtype(int showtype) {
		this.showtype = showtype;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}
}
