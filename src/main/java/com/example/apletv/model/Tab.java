package com.example.apletv.model;

import android.webkit.WebView;

/**
 * One open page of the browser: its address, its title and the WebView that shows it.
 */
public class Tab {

	private String URL;
	private String title;
	private WebView webView;

	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public WebView getWebView() {
		return webView;
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}
}
