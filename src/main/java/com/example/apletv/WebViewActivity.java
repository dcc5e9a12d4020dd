/*
 * Runs an in-app browser that keeps several WebViews as tabs and looks for video links in each
 * loaded page so the user can watch or download them. Each WebView carries an Object[] tag holding
 * one Integer id, and tabs, the layout's child views and the visible view are matched to each
 * other by comparing element 0 of those tags. When a page finishes loading, a URL that contains a
 * video extension is taken as the link directly; otherwise injected JavaScript sends the page HTML
 * to LoadListener, whose regex passes fill movie_urls and enable the download button. The download
 * button, the watch dialog and onClickDownload all read movie_urls, and DownloadVideo hands its
 * first entry to the system DownloadManager. Broadcast receivers registered in onResume and
 * removed in onPause report download results.
 */
package com.example.apletv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.apletv.model.Tab;
import com.example.apletv.model.Video;
import com.example.apletv.prefs.App;
import com.example.apletv.prefs.DataCache;
import com.example.dialogs.DiscardChangesCallbackClass;
import com.example.dialogs.DiscardChangesDialog;
import com.example.dialogs.DisclaimerDialog;
import com.example.dialogs.DownloadErrorDialog;
import com.example.dialogs.DownloadingStartedDialog;
import com.example.dialogs.TabsCallback;
import com.example.dialogs.TabsDialog;
import com.example.dialogs.WatchDialog;
import com.example.utils.Constants;
import com.brabevio.apletv.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WebViewActivity extends Activity{
	
	/**
	 * Main WebView from the layout; getVisibleWebView falls back to it when no tab view is marked
	 * VISIBLE.
	 */
	private WebView webView;
	/**
	 * tab_txt shows nmb_of_tabs, and available_layout serves as the download button, enabled only
	 * by setDownloadButtonActive.
	 */
	TextView tab_txt,available_layout;
	private EditText  navigationEditText;
	RelativeLayout webViewLayout;
	/**
	 * One Tab per WebView, matched to views by tag id rather than by object identity; order
	 * matters because several paths show tabs.get(0) after a removal.
	 */
	ArrayList<Tab> tabs;
	RelativeLayout tabLayout;
	ProgressDialog mProgressDialog,barProgressDialog;
	ImageView back_btn;
	private ImageView close_icon;
	private RelativeLayout admob_layout;  
	DownloadComplete mDownload;
	DownloadReceiver mDownloadReceiver;
	private com.example.dialogs.ProgressDialog progressDialog;
	private String html_text;
	/**
	 * Candidate video links for the current page; each extraction pass clears and refills it, and
	 * entry 0 is what onClickDownload downloads.
	 */
	ArrayList<String> movie_urls=new ArrayList<String>();
	/**
	 * Tab counter shown in tab_txt: starts at 1 for the main view, rises in each onCreateWindow,
	 * and every decrement is guarded so it does not drop below 1.
	 */
	int nmb_of_tabs=1;
	private String header;
	/**
	 * URL of the last page any client finished; LoadListener.processHTML reads matched_url later,
	 * so onPageFinished sets it before injecting the script.
	 */
	String matched_url,child_matched_url;

	/**
	 * Ids already handed out by generateWebViewId, checked so a new view gets an id no other view
	 * has.
	 */
	ArrayList<Integer> generatedIds=new ArrayList<Integer>();
	

	/**
	 * Page-load counter kept modulo 5; each time it wraps to 0 the ad layout is shown again, and
	 * onCloseIconClick resets it to 0.
	 */
	int nmbOfLoadedPages=0;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.web_view_layout);
		webViewLayout=(RelativeLayout)findViewById(R.id.webViewLayout);
		// Resets the id stored through DataCache to 0 each time the screen is created.
		DataCache.saveId(WebViewActivity.this, 0);
		webView = (WebView) findViewById(R.id.webview);
		close_icon = (ImageView) findViewById(R.id.close_icon);
		admob_layout = (RelativeLayout)findViewById(R.id.adMobLayout);
        
		available_layout = (TextView)findViewById(R.id.available_layout);
		available_layout.setEnabled(false);
		
		back_btn = (ImageView)findViewById(R.id.back_btn);
		tab_txt = (TextView)findViewById(R.id.tab_txt);
		tab_txt.setText(String.valueOf(nmb_of_tabs));

		
		tabLayout = (RelativeLayout)findViewById(R.id.tab_icon);
		setTabIconClickable();
		tabs = new ArrayList<Tab>(); 

			
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON); 
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportMultipleWindows(true);
		// The tag is a one-element Object[] holding an Integer; every id comparison in this class
		// casts the tag and reads element 0.
		webView.setTag(generateWebViewId());
		
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new AppWebViewClients());		
			
        // Every WebView here gets this same fixed mobile user-agent string and exposes
        // LoadListener to page scripts as window.HTMLOUT, the name the injected script calls.
        String userAgent = "Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en) AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A543a Safari/419.3";
        webView.getSettings().setUserAgentString(userAgent);
        webView.addJavascriptInterface(new LoadListener(), "HTMLOUT");
		webView.setWebChromeClient(new WebChromeClient(){
			
			// Keeps tab titles in step with pages: finds the tab whose view id equals this view's,
			// then skips the update if another tab with a different id already shows the same
			// title, compared ignoring case. For example, if one tab shows "News", another tab
			// receiving "news" keeps its old title. A null title is stored as "No Title".
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				int index=-1;
				for(int i=0;i<tabs.size();i++){
					Object[] firstIds=(Object[])tabs.get(i).getWebView().getTag();
					
					Object[] secondIds=(Object[])view.getTag();
					
					if(firstIds!=null && secondIds!=null ){
						if(((Integer)firstIds[0]).intValue() == ((Integer)secondIds[0]).intValue()){
							index=i;
							break;
						}
					}
					
				}
				
				if(index!=-1){
					Tab matchedTab=tabs.get(index);
					boolean exist=false;
					for(int i=0;i<tabs.size();i++){
						
						Object[] firstIds=(Object[])tabs.get(i).getWebView().getTag();
						Object[] secondIds=(Object[])view.getTag();
						
						if(firstIds!=null && secondIds!=null){
							
							if(tabs.get(i).getTitle()!=null && tabs.get(i).getTitle().equalsIgnoreCase(title)
									&& ((Integer)firstIds[0]).intValue() != ((Integer)secondIds[0]).intValue()){
								exist=true;
							}
						}
					}
					
					
					if(!exist){
						if(title!=null){
							matchedTab.setTitle(title);	
						}else{
							matchedTab.setTitle("No Title");
						}
						
						tabs.set(index, matchedTab);
					}
					
				}
				else{
					
					boolean exist=false;
					for(int i=0;i<tabs.size();i++){
						
						Object[] firstIds=(Object[])tabs.get(i).getWebView().getTag();
						Object[] secondIds=(Object[])view.getTag();
						
						if(firstIds!=null && secondIds!=null){
							
							if(tabs.get(i).getTitle()!=null && tabs.get(i).getTitle().equalsIgnoreCase(title)
									&& ((Integer)firstIds[0]).intValue() != ((Integer)secondIds[0]).intValue()){
								exist=true;
							}
						}
					}
					
					
					
					if(!exist){
						
						Tab tab=new Tab();
						tab.setURL(view.getUrl());
						if(title!=null){
							tab.setTitle(title);	
						}else{
							tab.setTitle("No Title");
						}
						// setChildSettings installs fresh WebViewClient and WebChromeClient
						// instances on this view, replacing the ones it had.
						setChildSettings(view);
						tab.setWebView(view);
						tabs.add(tab);
						
					}
					
				}
			}
			
			
			
			// Called when a page asks for a new window, which setSupportMultipleWindows allows.
			// The child view gets a fresh id, this same chrome client and a ChildWebViewClient, is
			// added to webViewLayout, and is handed to the engine through the WebViewTransport;
			// returning true reports that the window was created.
			public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {		
				
				nmb_of_tabs += 1;
				tab_txt.setText(String.valueOf(nmb_of_tabs));
				setTabIconClickable();
				WebView childView = new WebView(WebViewActivity.this);
				
				childView.setTag(generateWebViewId());
				
				childView.getSettings().setJavaScriptEnabled(true);
				childView.setWebChromeClient(this);
				childView.setWebViewClient(new ChildWebViewClient(childView));
				
				String userAgent = "Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en) AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A543a Safari/419.3";
			      childView.getSettings().setUserAgentString(userAgent);
			      childView.addJavascriptInterface(new LoadListener(), "HTMLOUT");
			      childView.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
				
				webViewLayout.addView(childView);
 
				// The engine waits for this message: the transport must carry the new view and the
				// message must be sent, or the new window gets no content.
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(childView);
				resultMsg.sendToTarget();
				
				return true;
			}      
        });
        
        // The start page comes from the "url" extra when the launching intent has one, otherwise
        // from a string resource.
        String url=getIntent().hasExtra("url") ? getIntent().getStringExtra("url") : getString(R.string.google_url);
        try{
        showProgressDialog();
        webView.loadUrl(url);
        }catch(Exception e){
        	e.getMessage();
        	
        }
        
		navigationEditText=(EditText)findViewById(R.id.navigationEdit);
		// Places the cursor after any text already in the address bar.
		navigationEditText.setSelection(navigationEditText.getText().toString().length());
		
		navigationEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The soft keyboard is hidden first, so it closes on every submit whether the text
				// loads as a URL or becomes a search.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(navigationEditText.getWindowToken(), 0);
				
				try {
						// throws MalformedURLException when the input is not a URL, which falls back to a search
						new URL(navigationEditText.getText().toString());
						showProgressDialog();
						if(getVisibleWebView()!=null)
						getVisibleWebView().loadUrl(navigationEditText.getText().toString());
					
				} catch (MalformedURLException e) {
					e.printStackTrace();
					// Encodes the typed text for a query string, e.g. "funny cats" becomes
					// "funny+cats"; dismissing and then showing the progress dialog creates a new
					// dialog, because dismissProgressDialog clears the field.
					try{
						dismissProgressDialog();
						showProgressDialog();
						if(getVisibleWebView()!=null)
						getVisibleWebView().loadUrl("https://www.google.rs/search?q="+URLEncoder.encode(navigationEditText.getText().toString(), "UTF-8"));
					}catch(Exception e1){
						e1.printStackTrace();
					}
				}
			
			// Returning true marks the editor action as handled.
			return true;
		}
		});
		
		

	}
	
	
	
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// Resumes only the visible view; other tab views are not resumed here.
		getVisibleWebView().onResume();
	
		// Receivers registered here are unregistered in onPause, so each onResume and onPause must
		// stay paired: unregisterReceiver throws for a receiver that is not registered.
		mDownload = new DownloadComplete();
		registerReceiver(mDownload, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		RegisterBroadcastReceivers();
	}

	@Override
	protected void onPause() {
		
		super.onPause(); 
		try {
			// Calls WebView.onPause through reflection on the visible view; each failure of the
			// call is only logged.
			WebView.class.getMethod("onPause").invoke(getVisibleWebView());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		unregisterReceiver(mDownload);
		unregisterReceiver(mDownloadReceiver);
	}	
	
	
	
	

	/**
	 * One DownloadReceiver instance is registered under two filters, one per action it handles;
	 * only the success filter is given a priority (1100).
	 */
	private void RegisterBroadcastReceivers() {

		mDownloadReceiver = new DownloadReceiver();
		IntentFilter filterDown = new IntentFilter(
				DownloadReceiver.ACTION_RESP);
		filterDown.addCategory(Intent.CATEGORY_DEFAULT);
		filterDown.setPriority(1100);
		registerReceiver(mDownloadReceiver, filterDown);

		IntentFilter failedFilterDown = new IntentFilter(
				DownloadReceiver.ACTION_FAILED);
		failedFilterDown.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(mDownloadReceiver, failedFilterDown);
 
	}
	
	/**
	 * On Click method of downloading video list
	 * @param v
	 */
	public void onClickDownload(View v){
		
		// The button is disabled before the task starts; only a later setDownloadButtonActive call
		// enables it again.
		available_layout.setEnabled(false);
        
        // mProgressDialog is configured here but not shown in this method; onProgressUpdate is
        // what turns it into a determinate 0 to 100 bar.
        mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("A message");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(true);

		// Only the first candidate link is downloaded; with an empty list nothing happens.
		if(movie_urls.size()>0){
			DownloadVideo downloadTask = new DownloadVideo(this);
			downloadTask.execute(movie_urls.get(0));
		}
        
	}

	
	/**
	 * On Press Left Bottom Button, on Click listener
	 * @param v
	 */
	public void onLeftClick(View v){
		
		// Shows the progress dialog, then loads a fixed page from a string resource in the visible
		// tab.
		showProgressDialog();
		String url=getString(R.string.apps_we_love_string);
		if(getVisibleWebView()!=null)
		getVisibleWebView().loadUrl(url);
	}
	

	
	/**
	 * On press Right bottom Button on click listener
	 * @param v
	 */
	public void onRightClick(View v){
		
		showProgressDialog();
		String url=getString(R.string.our_favorites_string);
		
		if(getVisibleWebView()!=null)
		getVisibleWebView().loadUrl(url);
		
	}
	
	
	/**
	 * Reloads whatever text is in the address bar, not the view's current URL, so text that was
	 * edited but never submitted is what loads.
	 */
	public void refreshClick(View v){
		
		showProgressDialog();
		String url=navigationEditText.getText().toString();
		
		try{
			
		if(getVisibleWebView()!=null)
		getVisibleWebView().loadUrl(url);
		
		}catch(Exception e){
			e.getMessage();
		}
		
	}
	
	/**
	 * On click of close icon.
	 * 
	 */
	public void onCloseIconClick(View v) {
		// Resets the counter so the ad layout stays hidden through the next four counted loads and
		// reappears on the fifth.
		nmbOfLoadedPages = 0;
		admob_layout.setVisibility(View.GONE);
		
	}
	
	

	
	
	/**
	 * Async task for downloading video file. 
	 */
	private class DownloadVideo extends AsyncTask<String, Integer, Integer> {

		private PowerManager.WakeLock mWakeLock;
		private Context context;

	
		public DownloadVideo(Context context) {

			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// if we get here, length is known, now set indeterminate to false
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgress(progress[0]);

		}

		@Override
		protected void onPostExecute(Integer result) {
			
			if(result==2){
				showDownloadErrorDialog();
			}
			
			if (result == 0) {
				
		          showDownloadingDialog();
		          
		          // The Handler is created on the UI thread, so the delayed Runnable also runs
		          // there and can change dialogs.
		          final Handler handler = new Handler();
		          handler.postDelayed(new Runnable() {
		              @Override
		              public void run() {
		            	  hideDownloadingDialog();
		            	  startDownloadingDialog();
		              }
		            }, 3000);
		          
		          
			}
			if(result==1){
				
				Toast.makeText(WebViewActivity.this, "Video already exist", Toast.LENGTH_LONG).show();
			}
			
			if(result==3){
				
				notEnoughFreeSpaceDialog();
			}
		}

		@Override
		protected Integer doInBackground(String... sUrl) {

			int error = 0;

			try {

				URL url = new URL(sUrl[0]);
				// Connects only to read the content length, which is -1 when the server does not
				// send it; the connection is closed before any body is read.
				HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.connect();
				int fileLength = httpConnection.getContentLength();
				httpConnection.disconnect();

				File folder = null;

				boolean success = false;
				boolean isSavedOnSDCard = true;

				// When external storage is mounted the folder goes there and no space check is
				// made; otherwise internal data storage is used and checked first.
				if (isExternalStorageWritable()) {
					
					folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/ApletV");
					success = true;

				} else {

					StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
					// Free bytes are available blocks times block size, with both cast to long
					// before multiplying so large volumes do not overflow int; e.g. 250000 blocks
					// of 4096 bytes gives 1,024,000,000 bytes.
					long bytesAvailable = (long) stat.getAvailableBlocks() *(long) stat.getBlockSize();

					// An unknown length of -1 is never larger than the free bytes, so that case
					// passes the check.
					if (bytesAvailable < fileLength) {
						isSavedOnSDCard = false;
					}

					if (!isSavedOnSDCard) {
						error = 3; 
						return error;
					}

					folder = new File(Environment.getDataDirectory().toString() + "/ApletV");

					success = true;
				}

				if (!folder.exists()) {
					// mkdir runs only when the folder is missing, and then its result decides
					// whether the block below runs.
					success = folder.mkdir();
				}

				if (success) {

					// The file name comes from getFileName; a file already saved under that name
					// yields code 1 instead of a second download.
					File file = new File(folder, getFileName(sUrl[0]));

					if (!file.exists()) {

							error = 0;
							// DownloadManager writes straight to the chosen file; the returned id
							// is stored with the path in the App's video list so completion
							// broadcasts can find the entry by id.
							DownloadManager.Request mRqRequest = new DownloadManager.Request(Uri.parse(movie_urls.get(0)));
							mRqRequest.setDescription(getString(R.string.app_name));
							mRqRequest.setDestinationUri(Uri.fromFile(file));
							DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
							long idDownLoad = manager.enqueue(mRqRequest);

							Video video = new Video();
							video.setPath(file.getAbsolutePath());
							video.setId(idDownLoad);
							((App) getApplication()).addVideo(video);
							

					} else {
						error = 1;
					}

					}
				
				

			} catch (Exception e) {
				error =2;
				return error;
			}

			return error;
		}
	}

	/* Checks if external storage is available for read and write */
	public boolean isExternalStorageWritable() {
		// Only the MEDIA_MOUNTED state counts; a read-only mount reports a different state and
		// returns false.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}


	// Loads the page HTML and looks for video links in it.
	private class DownloadTask extends AsyncTask<String, Void, String> {

		/**
		 * View that receives the search fallback when the page fetch fails.
		 */
		WebView web;
		
		
		public DownloadTask(WebView w){
			web=w;
			
		}
		
		@Override
		protected String doInBackground(String... params) {
			boolean isLoggedIn = false;
			
			DefaultHttpClient mHttpClient = null;
			String html="";
			try {
				if(!isLoggedIn){
					mHttpClient = new DefaultHttpClient();
				}
				HttpGet httpGet = new HttpGet(params[0]);
				HttpResponse response = mHttpClient.execute(httpGet);
				HttpEntity entity = response.getEntity();
			    html = EntityUtils.toString(entity, "UTF-8");
			}catch(Exception e){
				try{
					web.loadUrl("https://www.google.rs/search?q="+params[0]);
				}catch(Exception e1){
					e1.printStackTrace();
				}
			}

			return html;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs up to three passes over the fetched HTML and stops at the first that yields
			// links: the general regex, the same regex after &amp; is turned into &, and finally
			// the flashvars attribute.
			ArrayList<String> temp_urls = new ArrayList<String>();
			html_text = result;
			Log.d("redirect", html_text);
			temp_urls = extractUrlsGeneral(html_text);
			movie_urls.clear();
			for (String url : temp_urls) {
				if (!movie_urls.contains(url)) {
					if(url!=null){
						// Each general match loses its final character before it is stored, e.g. a
						// 40-character match is stored as 39 characters.
						url = url.substring(0, url.length() - 1);
					}
					movie_urls.add(url);
					Log.i("URL", url);
				}
			}

			movie_urls.trimToSize();

			if (movie_urls.size()>0) {
				setDownloadButtonActive();
			} else {
				// Second pass: pages that escape & as &amp; inside links are scanned again with
				// those escapes undone.
				temp_urls = extractUrlsGeneral(html_text.replaceAll("&amp;", "&"));
				movie_urls.clear();
				for (String url : temp_urls) {
					if (!movie_urls.contains(url)) {
						if(url!=null){
							url = url.substring(0, url.length() - 1);
						}
						movie_urls.add(url);
						Log.i("URL", url);
					}
				}

				movie_urls.trimToSize();

				if (movie_urls.size()>0) {
					setDownloadButtonActive();
				} else {
					try {
						if(html_text.contains("flashvars=\"")){
							// Takes the text between the first flashvars=" and the next double
							// quote, e.g. flashvars="a=1&b=2" yields a=1&b=2.
							String after_flashvars=html_text.substring(html_text.indexOf("flashvars=\"")+"flashvars=\"".length(), html_text.length());
							String flashvars=after_flashvars.substring(0, after_flashvars.indexOf("\""));
							temp_urls = extractUrlsFlashVars(flashvars);
							
							movie_urls.clear();
							for (String url : temp_urls) {
								if (!movie_urls.contains(url)) {
									if(url!=null){
										// Flashvars matches lose their last five characters and
										// are then URL-decoded.
										url = url.substring(0, url.length() - 5);
									}
									// URLDecoder also turns each + into a space while decoding
									// percent escapes.
									url=URLDecoder.decode(url, "UTF-8");
									movie_urls.add(url);
									Log.i("URL", url);
								}
							}

							movie_urls.trimToSize();

							if (movie_urls.size()>0) {
								setDownloadButtonActive();
							}
							}
						} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}
	}
	
	/**
	 * Checks a URL for a redirect off the UI thread, then on the UI thread updates or creates the
	 * tab for web and either offers the link as a video or passes it to DownloadTask.
	 */
	private class  ChildRedirectThread extends AsyncTask<String, Integer, String>{
		private Context context;
		private WebView web;
		
		
		public ChildRedirectThread(Context context,WebView w){
			this.context = context;
			web = w;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A null result means the URL redirected or the request failed, and then nothing
			// changes.
			if(result!=null){
				
				
				
				// Counts toward the ad layout the same way page starts do: every fifth count shows
				// it.
				nmbOfLoadedPages = (nmbOfLoadedPages + 1) % 5;
			
				if(nmbOfLoadedPages==0){
					admob_layout.setVisibility(View.VISIBLE);
				}
				
					int index=-1;
					for(int i=0;i<tabs.size();i++){
						Object[] firstIds=(Object[])tabs.get(i).getWebView().getTag();
						Object[] secondIds=(Object[])web.getTag();
						if(firstIds!=null && secondIds!=null ){
							if(((Integer)firstIds[0]).intValue() == ((Integer)secondIds[0]).intValue()){
								index=i;
								break;
							}
						}
						
					}
					if(index!=-1){
						// An .apk result closes this tab's view when more than one tab is open and
						// shows the first remaining tab.
						if(result.endsWith(".apk")){
							
							int index_delete=-1;
							for(int i=0;i<webViewLayout.getChildCount();i++){
								WebView v=(WebView) webViewLayout.getChildAt(i);
								Object[] firstIds=(Object[])v.getTag();
								Object[] secondIds=(Object[])web.getTag();
								if(firstIds!=null  && secondIds!=null ){
									if(((Integer)firstIds[0]).intValue() == ((Integer)secondIds[0]).intValue()){
										index_delete=i;
										break;
									}
								}
								
							}
							
							if(index_delete!=-1 && nmb_of_tabs>1){
								webViewLayout.removeViewAt(index_delete);
								tabs.remove(index);	
				   			   	if(tabs.size()>0){
									setWebViewVisible(tabs.get(0).getURL(), tabs.get(0).getWebView().getTag());
									navigationEditText.setText(tabs.get(0).getURL());
								}
				   			  
								if(nmb_of_tabs>1)
									nmb_of_tabs -= 1;	
							
								tab_txt.setText(String.valueOf(nmb_of_tabs));
							}	
				   			 	
						}else{
							// Otherwise the tab keeps its place with the new URL and copies the
							// title of any tab already at that URL, compared ignoring case; when
							// several match, the last one wins.
							Tab tab=tabs.get(index);
							tab.setURL(result);
							tab.setWebView(web);
							for(int i=0;i<tabs.size();i++){
								if(tabs.get(i).getURL().equalsIgnoreCase(result)){
									tab.setTitle(tabs.get(i).getTitle());
								}
								
							}
							tabs.set(index, tab);
							setWebViewVisible(result, web.getTag());	
						}
						
					}else{
						
						// Unknown view: a placeholder tab titled "Please Wait..." is appended,
						// which onReceivedTitle can later replace.
						Tab tab=new Tab();
						tab.setURL(result);
						setChildSettings(web);
						tab.setWebView(web);
						tab.setTitle("Please Wait...");
						tabs.add(tab);
						setWebViewVisible(result, web.getTag());
					}
				 // Only a substring test: any URL containing .mp4, .3gp, .flv, .avi or .mpg
				 // anywhere, including in its query, counts as a video.
				 if(result.contains(".mp4") || result.contains(".3gp") ||
					  result.contains(".flv") ||  
					  result.contains(".avi") ||
					  result.contains(".mpg")){	
					setDownloadButtonActive();
					showWatchDialog(result);
				    
				    
				}else{
					DownloadTask task=new DownloadTask(web);
					task.execute(result);
				}
				
				
					
			}
				
			}
		

		@Override
		protected String doInBackground(String... params) {
			String res=null;
			// returns the URL only when it does not redirect
			try
			{
			  URL url = new URL(params[0]);
			  HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
			  ucon.setInstanceFollowRedirects(false);
			  String headerFieldLocation = ucon.getHeaderField("Location");
			  if(headerFieldLocation==null){
				  Log.i("URL", params[0]);
				  res=params[0];
			  }
			}
			catch (Exception e)
			{
				
			}
			
			return res;
		}
	}
	

	/**
	 * Same redirect check as ChildRedirectThread but without the tab handling; on success it also
	 * makes the URL the only entry of movie_urls.
	 */
	private class RedirectThread extends  AsyncTask<String, Integer, String>{

		private Context context;
		private WebView web;

		
		public RedirectThread(Context context,WebView w){
			this.context = context;
			web = w;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(result!=null){
				if(result.contains(".mp4") || result.contains(".3gp") ||
					  result.contains(".flv") ||  
					  result.contains(".avi") ||
					  result.contains(".mpg")){	
					setDownloadButtonActive();
					showWatchDialog(result);
				    
				    
				}else{
					DownloadTask task=new DownloadTask(web);
					task.execute(result);
				}
			}
				
			}
		

		@Override
		protected String doInBackground(String... params) {
			String returnValue = null;
			// returns the URL only when it does not redirect
			try
			{
			  URL url = new URL(params[0]);
			  HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
			  ucon.setInstanceFollowRedirects(false);
			  String headerFieldLocation = ucon.getHeaderField("Location");
			  if(headerFieldLocation==null){
				  // movie_urls is changed here on the background thread, before onPostExecute
				  // runs.
				  movie_urls.clear();
				  movie_urls.add(params[0]);
				  movie_urls.trimToSize();
				  Log.i("URL", params[0]);
				  returnValue=params[0];
			  }
			}
			catch (Exception e)
			{
			  Log.e("error", e.getMessage());
			}
			
			
			return returnValue;
	    }
	}

	
	
	
	/**
	 * Goes back in the visible tab's history only; at the start of its history nothing happens.
	 */
	public void onBackClick(View v){
		if(getVisibleWebView().canGoBack()==true){
			getVisibleWebView().goBack();
		}
	}
	
	
	 /**
	  * Returns every match of the general pattern in order of appearance, duplicates included; the
	  * pattern is compiled again on each call.
	  */
	 public static ArrayList<String> extractUrlsGeneral(String input)
	    {
		 
	        ArrayList<String> result = new ArrayList<String>();
	        Pattern pattern =
	            Pattern.compile(Constants.GENERAL_REGEX);
	       
	        Matcher matcher = pattern.matcher(input);
	        while (matcher.find())
	        {
	      	  
	      	  result.add(matcher.group());
	        }
	        return result;
	    }
	
	 /**
	  * Same scan as extractUrlsGeneral but with the watch pattern.
	  */
	 public static ArrayList<String> extractUrlsWatch(String input)
	    {
	        ArrayList<String> result = new ArrayList<String>();
	        Pattern pattern =
	            Pattern.compile(Constants.WATCH_REGEX);
	        Matcher matcher = pattern.matcher(input);
	        while (matcher.find())
	        {
	      	 
	      	  result.add(matcher.group());
	        }
	        return result;
	    }
	
	
	 /**
	  * Same scan with the flashvars pattern, applied to the attribute value cut out by the
	  * callers.
	  */
	 public static ArrayList<String> extractUrlsFlashVars(String input)
	    {
		 
	        ArrayList<String> result = new ArrayList<String>();
	        Pattern pattern =
	            Pattern.compile(
	            		  Constants.FLASHVARS_REGEX

	            );
	        Matcher matcher = pattern.matcher(input);
	        while (matcher.find())
	        {
	      	  
	      	  result.add(matcher.group());
	        }
	        return result;
	    }
	 
	
	 
	 /**
	  * Resets the button to its disabled look: the no-downloads background and text, no icon and
	  * zero padding.
	  */
	 public void setDownloadButtonInactive(){

        available_layout.setEnabled(false);
		available_layout.setBackgroundResource(R.drawable.browser_no_downloads_available_here_button);
		available_layout.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		available_layout.setText(getString(R.string.web_no_downloads));
		
		available_layout.setPadding(0, 0, 0, 0);
		available_layout.setCompoundDrawablePadding(0);
		
	}
	
	
	/**
	 * Enables the button with the download background, a left icon and paddings read from
	 * dimension resources and truncated to whole pixels.
	 */
	public void setDownloadButtonActive(){
        available_layout.setEnabled(true);
        available_layout.setBackgroundResource(R.drawable.browser_download_available);
		available_layout.setCompoundDrawablesWithIntrinsicBounds(R.drawable.browser_download_icon, 0, 0, 0);
		available_layout.setText(getString(R.string.web_yes_downloads));
		
		available_layout.setPadding((int)getResources().getDimension(R.dimen.available_btn_padding_left), 0, (int)getResources().getDimension(R.dimen.available_btn_padding_right), 0);
		available_layout.setCompoundDrawablePadding((int)getResources().getDimension(R.dimen.available_btn_margin));
	
	
	}
	
	
	 public String getFileName(String url){
	 	 String mUrl = "";
	 	 try {
			if(url.contains("?")){
				mUrl = url.substring(url.lastIndexOf("/", url.indexOf("?")) + 1, url.indexOf("?"));
			}else{
				mUrl = url.substring(url.lastIndexOf("/") + 1, url.length());
			}
			// A malformed escape leaves the name undecoded
			mUrl = URLDecoder.decode(mUrl, "UTF-8");
			// Decoding %2F or %5C can bring back a slash or backslash, so only the text after the
			// last one is kept, e.g. a%2Fb.mp4 becomes b.mp4.
			mUrl = mUrl.substring(Math.max(mUrl.lastIndexOf('/'), mUrl.lastIndexOf('\\')) + 1);
 	 
			
		}catch(Exception e1){ 
		}
	 	
	 	return mUrl;
	 }
	 
	 
	 
	 
	 
	 /**
	  * Handles the system completion broadcast: drops the App's record for the finished id, then
	  * looks up that id's status and shows a toast only for paused, pending or running; success
	  * and failure show nothing here.
	  */
	 private class DownloadComplete extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction()
						.equalsIgnoreCase(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
					
					// The default -1 is used when the extra is missing, and a query for that id
					// finds no row.
					long downloadId=intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
					((App)getApplication()).removeVideoForId(downloadId);
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(downloadId);
					Cursor c = ((App)getApplication()).getDownloadManager().query(query);
					// moveToFirst is false when no row exists for the id; the cursor is closed
					// either way.
					if (c.moveToFirst()) {
					    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
					    int status = c.getInt(columnIndex);
					    int columnReason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
					    int reason = c.getInt(columnReason); 
					    switch (status) {
					    case DownloadManager.STATUS_SUCCESSFUL:
					        break;
					    case DownloadManager.STATUS_FAILED:
					        break;
					    case DownloadManager.STATUS_PAUSED:
					    	 Toast.makeText(WebViewActivity.this, "PAUSED!\n" + "reason of "+reason,
									   Toast.LENGTH_LONG).show();
					        break;
					    case DownloadManager.STATUS_PENDING:
					    	Toast.makeText(WebViewActivity.this, "PENDING!",
									   Toast.LENGTH_LONG).show();
					        break;
					    case DownloadManager.STATUS_RUNNING:
					    	Toast.makeText(WebViewActivity.this, "RUNNING!",
									   Toast.LENGTH_LONG).show();
					        break;
					    }
					}
					c.close();
					 
					
				}
			}
		}
	 public class LoadListener {
         @JavascriptInterface
		public void processHTML(final String html){
        	 // matched_url holds the last URL any page client finished, so a video URL there wins
        	 // over the HTML passed in.
        	 if(matched_url.contains(".mp4") || matched_url.contains(".3gp") ||
        			 matched_url.contains(".flv") ||  
        			 matched_url.contains(".avi") ||
        			 matched_url.contains(".mpg")){
        		 
        		 runOnUiThread(new Runnable() {
                     public void run() {
                  
                    	 movie_urls.clear();
        				  movie_urls.add(matched_url);
        				  setDownloadButtonActive();
        				  showWatchDialog(matched_url);

                     }
                 });
        		 
        		
        		 
        	 }else{
       		
				// Same three passes as DownloadTask.onPostExecute: the general regex, then with
				// &amp; undone, then the flashvars attribute.
				ArrayList<String> temp_urls = new ArrayList<String>();
				temp_urls = extractUrlsGeneral(html);
				movie_urls.clear();
				for (String url : temp_urls) {
					if (!movie_urls.contains(url)) {
						if(url!=null){
							url = url.substring(0, url.length() - 1);
						}
						movie_urls.add(url);
						Log.i("URL", url);
					}
				}

				movie_urls.trimToSize();

				if (movie_urls.size()>0) {
					
					runOnUiThread(new Runnable() {
	                     public void run() {
	                  
	                    	 setDownloadButtonActive();
	                    

	                     }
	                 });
					
					
				} else {
					// Second pass over the HTML with &amp; escapes replaced by &.
					temp_urls = extractUrlsGeneral(html.replaceAll("&amp;", "&"));
					movie_urls.clear();
					for (String url : temp_urls) {
						if (!movie_urls.contains(url)) {
							if(url!=null){
								url = url.substring(0, url.length() - 1);
							}
							movie_urls.add(url);
							Log.i("URL", url);
						}
					}

					movie_urls.trimToSize();

					if (movie_urls.size()>0) {
						runOnUiThread(new Runnable() {
		                     public void run() {
		                  
		                    	 setDownloadButtonActive();
		                    

		                     }
		                 });
					} else {
						try {
							// Third pass: only the first flashvars attribute in the page is
							// scanned.
							if(html.contains("flashvars=\"")){
								String after_flashvars=html.substring(html.indexOf("flashvars=\"")+"flashvars=\"".length(), html.length());
								String flashvars=after_flashvars.substring(0, after_flashvars.indexOf("\""));
								temp_urls = extractUrlsFlashVars(flashvars);
								
								movie_urls.clear();
								for (String url : temp_urls) {
									if (!movie_urls.contains(url)) {
										if(url!=null){
											url = url.substring(0, url.length() - 5);
										}
										url=URLDecoder.decode(url, "UTF-8");
										movie_urls.add(url);
										Log.i("URL", url);
									}
								}

								movie_urls.trimToSize();

								if (movie_urls.size()>0) {
									
									runOnUiThread(new Runnable() {
					                     public void run() {
					                  
					                    	 setDownloadButtonActive();
					                    	 hideDownloadingDialog();
	
					                     }
					                 });
								}
								}
							} catch (Exception e) {
							e.printStackTrace();
						}
						}
						}

				// Closes the downloading spinner after the passes, whether or not links were
				// found.
				runOnUiThread(new Runnable() {
                    public void run() {
                   	hideDownloadingDialog();
                    }
                });

        	 }
        	 
				// Every call, video URL or not, ends by dismissing the page-load progress dialog
				// opened when navigation began.
				runOnUiThread(new Runnable() {
                    public void run() {
                    	dismissProgressDialog();
                    }
                });
        				
         }
     }
	 
	 
	 
	 /**
	  * Client for the main view and for any view passed to setChildSettings; it keeps the tab
	  * list, the ad counter and the link scan up to date as pages load.
	  */
	 public class AppWebViewClients extends WebViewClient {
			
		@Override
		public void onPageFinished(WebView view, String url) {
			
			// Set before the JavaScript is injected, because processHTML reads matched_url when
			// the HTML arrives.
			matched_url=url;
			Log.i("URL STARTED",url);
			
			navigationEditText.setText(url);
			
			// A video URL skips the HTML scan: it becomes the only candidate link and the watch
			// dialog opens.
			if(matched_url.contains(".mp4") || matched_url.contains(".3gp") ||
					matched_url.contains(".flv") ||
					matched_url.contains(".avi") ||
					matched_url.contains(".mpg")){
				
					movie_urls.clear();
					movie_urls.add(matched_url);
					setDownloadButtonActive();
					showWatchDialog(matched_url);
		        
			}else{
		        // Loads a javascript: URL that passes the whole document's html element, wrapped
		        // in html tags, to HTMLOUT.processHTML.
		        view.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
			}
			
		}
			
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				
				// A failed load would never reach processHTML, so the progress dialog is dismissed
				// here.
				dismissProgressDialog();
				
			}
			
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Shows the progress dialog for each in-page navigation and defers to the default
			// handling, which lets the view load the URL itself.
			showProgressDialog();
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
			
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Each navigation starts with the download button disabled until a scan finds links.
			setDownloadButtonInactive();
			
			// Starting from 0, loads one to four leave the counter at 1 to 4; the fifth load
			// brings it back to 0 and the ad layout appears.
			nmbOfLoadedPages = (nmbOfLoadedPages + 1) % 5;
			
			if(nmbOfLoadedPages==0){
				admob_layout.setVisibility(View.VISIBLE);
			}
				
			// The new entry is built from the visible view rather than from the view argument.
			Tab tab=new Tab();
				
			tab_txt.setText(String.valueOf(nmb_of_tabs));
			
			tab.setURL(url);
			if(getVisibleWebView().getTitle()!=null){
				tab.setTitle(getVisibleWebView().getTitle());	
			}
			tab.setWebView(getVisibleWebView());
				
			if(tabs.size()>0){
					
					int index=-1;
					for(int i=0;i<tabs.size();i++){
						Object[] firstIds=(Object[])tabs.get(i).getWebView().getTag();
						Object[] secondIds=(Object[])getVisibleWebView().getTag();
						if(firstIds!=null && secondIds!=null ){
							if(((Integer)firstIds[0]).intValue() == ((Integer)secondIds[0]).intValue()){
								index=i;
								break;
							}
						}
					}
					
					// No tab matches the visible view's id, so only the address bar changes and
					// the list is left as it is.
					if(index==-1){
						navigationEditText.setText(url);
						
					}else{
			
						// An .apk URL closes the visible tab's view when more than one tab is open
						// and shows the first remaining tab in its place.
						if(url.endsWith(".apk")){
							int index_delete=-1;
							for(int i=0;i<webViewLayout.getChildCount();i++){
								WebView v=(WebView) webViewLayout.getChildAt(i);
								
								Object[] firstIds=(Object[])v.getTag();
								Object[] secondIds=(Object[])getVisibleWebView().getTag();
								if(firstIds!=null  && secondIds!=null ){
									if(((Integer)firstIds[0]).intValue() == ((Integer)secondIds[0]).intValue()){
										index_delete=i;
										break;
									}
								}
								
							}
							
							// With one tab left nothing is removed, which keeps nmb_of_tabs at 1
							// or more.
							if(index_delete!=-1 && nmb_of_tabs>1){
								
								webViewLayout.removeViewAt(index_delete);
								tabs.remove(index);	
				   			   	if(tabs.size()>0){
									setWebViewVisible(tabs.get(0).getURL(), tabs.get(0).getWebView().getTag());
									navigationEditText.setText(tabs.get(0).getURL());
								}
				   			  
								if(nmb_of_tabs>1)
									nmb_of_tabs -= 1;	
								
								
								tab_txt.setText(String.valueOf(nmb_of_tabs));
							}	
							
						}else{
							
							navigationEditText.setText(url);
							// The entry is replaced; if the view had no title yet the new Tab
							// carries none until onReceivedTitle sets one.
							tabs.set(index, tab);	

						}
						
					}
				}else{
					// The list was empty, so this load creates the first entry.
					tabs.add(tab);
				}
			
			
			// Picks the back button drawable from whether the visible view has history to go back
			// to.
			if(getVisibleWebView().canGoBack()==true){
				back_btn.setBackgroundResource(R.drawable.back_button_selector);
			}else{
				back_btn.setBackgroundResource(R.drawable.back_button_active);
			}
			
		}

	          
	    }
	 
	 /**
	  * Listens for the two custom actions; both remove the App's record for the path in the
	  * return_path extra, and a failure also shows the err extra when it is present.
	  */
	 public class DownloadReceiver extends BroadcastReceiver {
			/**
			 * Action strings are compared with equals, so senders must use these exact values.
			 */
			public static final String ACTION_RESP = "DOWNLAOD SUCCESS";

			public static final String ACTION_FAILED = "DOWNLOAD FAILED";

			@Override
			public void onReceive(Context context, Intent intent) {

				if (intent.getAction().equals(ACTION_RESP)) { 
														
					
					((App)getApplication()).removeVideo(intent.getStringExtra("return_path"));
					Toast.makeText(WebViewActivity.this, "File downloaded",
							Toast.LENGTH_SHORT).show();
				} else if (intent.getAction().equals(ACTION_FAILED)) {
					
					((App)getApplication()).removeVideo(intent.getStringExtra("return_path"));  
					String error = intent.getStringExtra("err");
					if (error != null) {
						Toast.makeText(WebViewActivity.this, error,
								Toast.LENGTH_LONG).show();
					}
				}
			}

		}
	 	
		/**
		 * Handles the video list's result when it returns RESULT_OK: a url extra loads in the
		 * visible view; without one, the exit extra finishes this screen and the home extra opens
		 * the home screen and then finishes this one.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		   
		    if (requestCode == Constants.REQUEST_CODE_VIDEO_LIST) {
		          if(resultCode == RESULT_OK){      
		            String result=data.getStringExtra("url");  
		            if(result!=null){

		            	
		            	try{
		            	showProgressDialog();
						getVisibleWebView().loadUrl(result);
		            	}catch(Exception e){
		            		e.getMessage();
		            	}
		            }else{
		            	
		            	boolean isExit=data.getBooleanExtra("exit", false);
		            	if(isExit){
		            		finish();
		            	}else{
		            		
		            		boolean isHome=data.getBooleanExtra("home", false);
		        	       	if(isHome){

		        	       		Intent intent = new Intent(WebViewActivity.this, HomeActivity.class);
			   				    startActivity(intent);

			   				    finish();	
		        	       	}
		            		
		            	}
		            	
		            }
		            
		             
		        }
		    }
		}
		
		
		/**
		 * Back asks for confirmation; yes opens the home screen and closes this one, no keeps the
		 * browser open.
		 */
		public void backToHomeScreen(){

			DiscardChangesDialog dialog = new DiscardChangesDialog(this, false,
					new DiscardChangesCallbackClass.SaveChanges() {

						@Override
						public void onDialogYesPressed(TextView yes) {
							

							Intent intent = new Intent(WebViewActivity.this, HomeActivity.class);
			   				 startActivity(intent);

			   				 finish();	
			   				 						
						}

						@Override
						public void onDialogNoPressed(TextView cancel) {

						}
					}, getString(R.string.warning), getString(R.string.back_msg), true);
			dialog.show();
		}
		
		public void showDownloadErrorDialog(){

			DownloadErrorDialog dialog = new DownloadErrorDialog(this, false,
					new DiscardChangesCallbackClass.SaveChanges() {

						@Override
						public void onDialogYesPressed(TextView yes) {
							
							// onRightClick does not read its View, so null is passed; it loads the
							// favorites page.
							onRightClick(null);
						}

						@Override
						public void onDialogNoPressed(TextView cancel) {

						}
					}, getString(R.string.download_error_title), getString(R.string.download_error_text), true);
			dialog.show();
		}
		
		
		
		
		
		public void showWatchDialog(final String url){

			WatchDialog dialog = new WatchDialog(this, false,
					new DiscardChangesCallbackClass.SaveChanges() {

						@Override
						public void onDialogYesPressed(TextView yes) {
							onClickDownload(null);							
						}

						@Override
						public void onDialogNoPressed(TextView cancel) {
							
							
					          // Create the Intent
					          Intent intent = new Intent(Intent.ACTION_VIEW);          
					          // Set the Data and Type
					          Uri data = Uri.parse(url);
					          intent.setDataAndType(data, "video/*");
					          
					          startActivity(intent);
							
						}
					}, getString(R.string.watch_title), getString(R.string.watch_text), true);
			dialog.show();
		}
		
		
		/**
		 * Yes opens the video list for a result, which onActivityResult handles.
		 */
		public void startDownloadingDialog(){

			DownloadingStartedDialog dialog = new DownloadingStartedDialog(this, false,
					new DiscardChangesCallbackClass.SaveChanges() {

						@Override
						public void onDialogYesPressed(TextView yes) {


							Intent intent = new Intent(WebViewActivity.this, VideoListActivity.class);
			 				startActivityForResult(intent, Constants.REQUEST_CODE_VIDEO_LIST);
						}

						@Override
						public void onDialogNoPressed(TextView cancel) {

						}
					}, "Download started", "You can always check your downloads on My Video Library page.", true);
			dialog.show();
		}
		
		public void notEnoughFreeSpaceDialog(){

			// Reuses the download-started dialog type with error text; yes also opens the video
			// list.
			DownloadingStartedDialog dialog = new DownloadingStartedDialog(this, false,
					new DiscardChangesCallbackClass.SaveChanges() {

						@Override
						public void onDialogYesPressed(TextView yes) {


							Intent intent = new Intent(WebViewActivity.this, VideoListActivity.class);
			 				startActivityForResult(intent, Constants.REQUEST_CODE_VIDEO_LIST);
						}

						@Override
						public void onDialogNoPressed(TextView cancel) {

						}
					}, "Error", "You do not have enough available space to save this video file!", true);
			dialog.show();
		}
		
		
		/**
		 * Shows the "Start Downloading..." progress dialog.
		 */
		public void showDownloadingDialog(){
			
			// Created once and reused; later calls only show it again.
			if(barProgressDialog==null){
				barProgressDialog = new ProgressDialog(this);
	            barProgressDialog.setIndeterminate(true);
	             barProgressDialog.setMessage("Start Downloading...");
	             barProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	             barProgressDialog.setCancelable(false);
			 }
		
			barProgressDialog.show();
			
			
		}
		
		public void hideDownloadingDialog(){
			
			// Does nothing when the spinner was never created.
			if(barProgressDialog!=null){
				barProgressDialog.dismiss();
			}
			
		}
		
		
		
		
		public void onTabClick(View v){
			
			showTabsDialog();
		}
		
		/**
		 * Lists the tabs; choosing one shows its view, installs fresh clients through
		 * setChildSettings and reloads its stored URL.
		 */
		public void showTabsDialog(){

			TabsDialog dialog = new TabsDialog(this, false,
					new TabsCallback.TabsInterface() {
						

						@Override
						public void onDialogItemClick(AdapterView<?> parent, int position) {
							
							setWebViewVisible(((Tab)parent.getItemAtPosition(position)).getURL(),
											  ((Tab)parent.getItemAtPosition(position)).getWebView().getTag());
							setChildSettings(((Tab)parent.getItemAtPosition(position)).getWebView());
							
							try{
							showProgressDialog();
							((Tab)parent.getItemAtPosition(position)).getWebView().loadUrl(((Tab)parent.getItemAtPosition(position)).getURL());
							}catch(Exception e){
								e.getMessage();
							}	
						}
						@Override
						public void onDialogCancelPressed(TextView yes) {
							
						}
					}, "Opened Pages", null, true,tabs,getVisibleWebView());
			dialog.show();
		}
		
		
		
		
		@SuppressWarnings("deprecation")
		public void setTabIconClickable(){


		}
		
		
		public void decrementTabCount(){
			
    		// Never lowers the count below 1, then refreshes the label.
    		if(nmb_of_tabs>1)
    		 nmb_of_tabs -= 1;

			tab_txt.setText(String.valueOf(nmb_of_tabs));
	  	    setTabIconClickable();
		}
		
		
		/**
		 * Removes the tab's view from webViewLayout and its entry from tabs, each found by id,
		 * then shows the first remaining tab; nmb_of_tabs is not changed here.
		 */
		public void removeWebViewFromStack(Tab tab){
			
			
			int index_delete=-1;
			for(int i=0;i<webViewLayout.getChildCount();i++){
				WebView v=(WebView) webViewLayout.getChildAt(i);
				
				Object[] firstIds=(Object[])v.getTag();
				Object[] secondIds=(Object[])tab.getWebView().getTag();
				if(firstIds!=null && secondIds!=null ){
					if(((Integer)firstIds[0]).intValue() == ((Integer)secondIds[0]).intValue()){
						index_delete=i;
						break;
					}
				}
				
			}
			
			if(index_delete!=-1){
				webViewLayout.removeViewAt(index_delete);
			}
			
			
			int index_delete_tab=-1;
			for(int i=0;i<tabs.size();i++){
				
				Object[] firstIds=(Object[])tab.getWebView().getTag();
				Object[] secondIds=(Object[])tabs.get(i).getWebView().getTag();
				if(firstIds!=null && secondIds!=null ){
					if(((Integer)firstIds[0]).intValue() == ((Integer)secondIds[0]).intValue()){
						index_delete_tab=i;
						break;
					}
				}
				
				
			}
			
			
			
			if(index_delete_tab!=-1){
				tabs.remove(index_delete_tab);
			}
			
		
			
			if(tabs.size()>0){
				setWebViewVisible(tabs.get(0).getURL(), tabs.get(0).getWebView().getTag());
			}
			
			
		}
		
		
		public void setTabs(ArrayList<Tab> tabs){ 
		}
		
		
		/**
		 * Shows each tab whose URL equals url ignoring case and whose id equals the tag's, unless
		 * url ends in .apk, and hides all other tab views; views that are not in tabs keep their
		 * visibility.
		 */
		public void setWebViewVisible(String url,Object tag){
			
			
			Object[] firstIds=(Object[])tag;
			
			for(int i=0;i<tabs.size();i++){
				
				Object[] secondIds=(Object[])tabs.get(i).getWebView().getTag();
			
				if(tabs.get(i).getURL().equalsIgnoreCase(url) 
					   && ((Integer)firstIds[0]).intValue() == ((Integer)secondIds[0]).intValue() && !url.endsWith(".apk")){
					tabs.get(i).getWebView().setVisibility(View.VISIBLE);
				}else{
					tabs.get(i).getWebView().setVisibility(View.GONE);
				}
			}
		}		
		
		
		/**
		 * Shows the tab whose id equals tag, hides the others, and stores the shown id through
		 * DataCache.
		 */
		public void setWebViewVisible(int  tag){
			
			for(int i=0;i<tabs.size();i++){
				
				Object[] secondIds=(Object[])tabs.get(i).getWebView().getTag();
			
				if(tag == ((Integer)secondIds[0]).intValue()){
					tabs.get(i).getWebView().setVisibility(View.VISIBLE);
					DataCache.saveId(WebViewActivity.this,  ((Integer)secondIds[0]));
				}else{
					tabs.get(i).getWebView().setVisibility(View.GONE);
				}
			}
		}
		
		
		/**
		 * Returns the first tab view marked VISIBLE, or the main webView when none is or tabs is
		 * empty; views set to GONE never qualify.
		 */
		public WebView getVisibleWebView(){
			
			WebView w=webView;
			
			for(int i=0;i<tabs.size();i++){
				
			
				if(tabs.get(i).getWebView().getVisibility()==View.VISIBLE){
					w=tabs.get(i).getWebView();
					break;
				}
			}
			
			
			return w;
		}
		

		

		/**
		 * Draws a random id below 10000 and, while that id is taken, draws again below 100000; the
		 * chosen id is recorded and returned wrapped in a one-element Object[] for use as a view
		 * tag.
		 */
		public Object  generateWebViewId() {

			Random randomGenerator = new Random();
			int randomInt = randomGenerator.nextInt(10000);
			// retry until the id is not already taken
			while(generatedIds.contains(new Integer(randomInt))){
				randomInt = randomGenerator.nextInt(100000);
			}
			
			generatedIds.add(new Integer(randomInt));
			Object[] obj={randomInt}; 
			return obj;
		}
		
		
		@SuppressLint("SetJavaScriptEnabled")
		public void setChildSettings(final WebView web){

			WebSettings settings = web.getSettings();		
			settings.setJavaScriptEnabled(true);
			web.getSettings().setPluginState(WebSettings.PluginState.ON); 
			web.getSettings().setSupportZoom(true);
			web.getSettings().setLoadWithOverviewMode(true);
			web.getSettings().setSupportMultipleWindows(true);
			web.setWebViewClient(new AppWebViewClients());		
			web.setWebChromeClient(new WebChromeClient(){
				
				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					
					int index=-1;
					for(int i=0;i<tabs.size();i++){
						Object[] firstIds=(Object[])tabs.get(i).getWebView().getTag();
						Object[] secondIds=(Object[])view.getTag();
						if(firstIds!=null && secondIds!=null){
							if(((Integer)firstIds[0]).intValue() == ((Integer)secondIds[0]).intValue()){
								index=i;
								break;
							}
						}
					}
					
					
					if(index!=-1){
						Tab matchedTab=tabs.get(index);
						
						boolean exist=false;
						for(int i=0;i<tabs.size();i++){
							
							Object[] firstIds=(Object[])tabs.get(i).getWebView().getTag();
							Object[] secondIds=(Object[])view.getTag();
							
							if(firstIds!=null && secondIds!=null){
								
								if(tabs.get(i).getTitle()!=null && tabs.get(i).getTitle().equalsIgnoreCase(title)
										&& ((Integer)firstIds[0]).intValue() != ((Integer)secondIds[0]).intValue()){
									exist=true;
								}
							}
						}
						
						
						if(!exist){
							if(title!=null){
								matchedTab.setTitle(title);	
							}else{
								matchedTab.setTitle("No Title");
							}
							
							tabs.set(index, matchedTab);
						}
						
					}
					else{
						
						boolean exist=false;
						for(int i=0;i<tabs.size();i++){
							
							Object[] firstIds=(Object[])tabs.get(i).getWebView().getTag();
							Object[] secondIds=(Object[])view.getTag();
							
							if(firstIds!=null && secondIds!=null){
								
								if(tabs.get(i).getTitle()!=null && tabs.get(i).getTitle().equalsIgnoreCase(title)
										&& ((Integer)firstIds[0]).intValue() != ((Integer)secondIds[0]).intValue()){
									exist=true;
								}
							}
						}
						
						
						
						if(!exist){
							
							Tab tab=new Tab();
							tab.setURL(view.getUrl());
							if(title!=null){
								tab.setTitle(title);	
							}else{
								tab.setTitle("No Title");
							}
							
							setChildSettings(view);
							
							tab.setWebView(view);
							tabs.add(tab);	
						}
						
					}
				}
				
				// Same new-window handling as in onCreate: new id, ChildWebViewClient, added to
				// the layout and returned through the transport.
				public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {		
					
					nmb_of_tabs += 1;
					tab_txt.setText(String.valueOf(nmb_of_tabs));
					setTabIconClickable();
					WebView childView = new WebView(WebViewActivity.this);
					childView.setTag(generateWebViewId());
					childView.getSettings().setJavaScriptEnabled(true);
					childView.setWebChromeClient(this);
					childView.setWebViewClient(new ChildWebViewClient(childView));
					  childView.addJavascriptInterface(new LoadListener(), "HTMLOUT");
  					String userAgent = "Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en) AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A543a Safari/419.3";
				      childView.getSettings().setUserAgentString(userAgent);
					childView.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
					
					webViewLayout.addView(childView);
	 
					WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
					transport.setWebView(childView);
					resultMsg.sendToTarget();
					
					return true;
				}      
	        });
			
			
			web.getSettings().setUseWideViewPort(true);
			web.getSettings().setBuiltInZoomControls(true);
		}
		
		/**
		 * Client for views created by onCreateWindow; web holds that view so its id tag can be
		 * copied back in onPageStarted.
		 */
		public class ChildWebViewClient extends WebViewClient {
			
			 public WebView web;
			
			public ChildWebViewClient(WebView w){
				web=w;
			}
			
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
			
			
			
			
				@Override
				public void onPageFinished(WebView view, String url) {
					
					// Both fields are set so that processHTML sees this view's URL.
					child_matched_url=url;
					matched_url=child_matched_url;
					Log.i("URL STARTED 1",url);
				
				nmbOfLoadedPages = (nmbOfLoadedPages + 1) % 5;
			
				if(nmbOfLoadedPages==0){
					admob_layout.setVisibility(View.VISIBLE);
				}
					
					
					int index=-1;
					for(int i=0;i<tabs.size();i++){
						Object[] firstIds=(Object[])tabs.get(i).getWebView().getTag();
						Object[] secondIds=(Object[])getVisibleWebView().getTag();
						if(firstIds!=null && secondIds!=null ){
							if(((Integer)firstIds[0]).intValue() == ((Integer)secondIds[0]).intValue()){
								index=i;
								break;
							}
						}
						
					}
					if(index!=-1){
						// For .apk a tab is added for this view and, when more than one tab is
						// open, the view is removed from the layout and that tab dropped again,
						// leaving the first tab shown.
						if(child_matched_url.endsWith(".apk")){
							Tab tab=new Tab();
							tab.setURL(child_matched_url);
							
							setChildSettings(view);
							tab.setWebView(view);
							tab.setTitle(view.getTitle());
							tabs.add(tab);
							setWebViewVisible(child_matched_url, view.getTag());
							
							int index_delete=-1;
							for(int i=0;i<webViewLayout.getChildCount();i++){
								WebView v=(WebView) webViewLayout.getChildAt(i);
								Object[] firstIds=(Object[])v.getTag();
								Object[] secondIds=(Object[])view.getTag();
								if(firstIds!=null && secondIds!=null ){
									if(((Integer)firstIds[0]).intValue() == ((Integer)secondIds[0]).intValue()){
										index_delete=i;
										break;
									}
								}
								
							}
							
							
							if(index_delete!=-1 && nmb_of_tabs>1){	
								
								webViewLayout.removeViewAt(index_delete);
								tabs.remove(tab);
				   			   	
				   			   	if(tabs.size()>0){
									setWebViewVisible(tabs.get(0).getURL(), tabs.get(0).getWebView().getTag());
									navigationEditText.setText(tabs.get(0).getURL());
								}
				   			  
								if(nmb_of_tabs>1)
									nmb_of_tabs -= 1;	
									
									
								tab_txt.setText(String.valueOf(nmb_of_tabs));	
								
							}	
							dismissProgressDialog();
							
						}else{
							
							// Otherwise the found tab gets this URL and the visible view, and
							// copies the title of any tab already at that URL.
							Tab tab=tabs.get(index);
							tab.setURL(child_matched_url);
							tab.setWebView(getVisibleWebView());
							for(int i=0;i<tabs.size();i++){
								if(tabs.get(i).getURL().equalsIgnoreCase(child_matched_url)){
									tab.setTitle(tabs.get(i).getTitle());
								}
								
							}
							tabs.set(index, tab);
							
							setWebViewVisible(child_matched_url, getVisibleWebView().getTag());
							
							
						}
						
						
					}else{
						// No tab matches the visible view, so a placeholder tab titled "Please
						// Wait..." is added for it.
						Tab tab=new Tab();
						tab.setURL(child_matched_url);
						setChildSettings(getVisibleWebView());
						tab.setWebView(getVisibleWebView());
						tab.setTitle("Please Wait...");
						tabs.add(tab);
						setWebViewVisible(child_matched_url, getVisibleWebView().getTag());
					}
				navigationEditText.setText(url);	

				 if(child_matched_url.contains(".mp4") || child_matched_url.contains(".3gp") ||
						  child_matched_url.contains(".flv") ||  
						  child_matched_url.contains(".avi") ||
						  child_matched_url.contains(".mpg")){
					 
					 // A video URL also removes this child view from the layout when more than one
					 // tab is open, before the link is offered in the watch dialog.
					 int index_delete=-1;
						for(int i=0;i<webViewLayout.getChildCount();i++){
							WebView v=(WebView) webViewLayout.getChildAt(i);
							Object[] firstIds=(Object[])v.getTag();
							Object[] secondIds=(Object[])view.getTag();
							if(firstIds!=null && secondIds!=null){
								if(((Integer)firstIds[0]).intValue() == ((Integer)secondIds[0]).intValue()){
									index_delete=i;
									break;
								}
							}
							
						}
						
						if(index_delete!=-1 && nmb_of_tabs>1){	
				   			   	webViewLayout.removeViewAt(index_delete);
				   			   	 	if(tabs.size()>0){
									setWebViewVisible(tabs.get(0).getURL(), tabs.get(0).getWebView().getTag());
									navigationEditText.setText(tabs.get(0).getURL());
								}
				   			  
								if(nmb_of_tabs>1)
					    			 nmb_of_tabs -= 1;	
					    			 
								tab_txt.setText(String.valueOf(nmb_of_tabs));
							}	
						dismissProgressDialog();
						movie_urls.clear();
						movie_urls.add(child_matched_url);
						setDownloadButtonActive();
						showWatchDialog(child_matched_url);
					    
					    
					}else{
						// Anything that is not a video URL is scanned through the same injected
						// script as on the main view.
						view.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
						
					}
		
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					
					dismissProgressDialog();
					
				}
				
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				showProgressDialog();
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				setDownloadButtonInactive();
				// Copies the stored view's tag onto view so id lookups match it, then shows the
				// tab whose URL equals this view's current URL.
				view.setTag(web.getTag());
				setWebViewVisible(view.getUrl(),view.getTag());
				if(getVisibleWebView().canGoBack()==true){
					back_btn.setBackgroundResource(R.drawable.back_button_selector);
				}else{
					back_btn.setBackgroundResource(R.drawable.back_button_active);
				}
				navigationEditText.setText(url);
			}

		          
		    }
		
		
		
		public void showProgressDialog(){
			  
			  // Creates a dialog only when none exists, so repeated calls reuse the one already
			  // showing.
			  if(progressDialog==null){
				  progressDialog = new com.example.dialogs.ProgressDialog(this, true);
			   }
			  
			   
			   progressDialog.show();
		  }
		  
		  
		  public void dismissProgressDialog(){
			
			  if(progressDialog != null) {
				  progressDialog.dismiss();
				  // Clearing the field makes the next showProgressDialog create a new dialog.
				  progressDialog=null;
			  }
		  }
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// used for instantiating menu XML files into Menu object
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.web_menu, menu);
			return true;
		}



		/**
		 * Home and exit finish this screen, the two page items reuse the bottom-button handlers,
		 * the library opens the video list for a result, and help and disclaimer open their
		 * screens; every path still returns the superclass result.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// when a menu item is clicked we have to check which one was clicked.

			if (item.getItemId() == R.id.home_menu) {
				Intent intent = new Intent(WebViewActivity.this,HomeActivity.class);
				startActivity(intent);
				finish();
			}else if(item.getItemId() == R.id.love_menu){
				onLeftClick(null);
			}else if (item.getItemId() == R.id.favorites_menu) {
				onRightClick(null);
			}else if(item.getItemId() == R.id.library_menu){
				Intent intent = new Intent(WebViewActivity.this,VideoListActivity.class);
				startActivityForResult(intent, Constants.REQUEST_CODE_VIDEO_LIST);
			}else if(item.getItemId() == R.id.help_menu){
				Intent intent = new Intent(WebViewActivity.this,TutorialActivity.class);
				startActivity(intent);
			}else if(item.getItemId() == R.id.disclaimer_menu){
				
				DisclaimerDialog dd = new DisclaimerDialog(WebViewActivity.this,false, getString(R.string.disclaimer_title), getString(R.string.disclaimer_text));
				dd.show();
			}else if(item.getItemId() == R.id.exit_menu){
				finish();
			}
			return super.onOptionsItemSelected(item);
		}



		@Override
		public void onBackPressed() {
			backToHomeScreen();
		}
		
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
				// Clears and stops the visible view before each child of webViewLayout is
				// destroyed.
				getVisibleWebView().loadUrl("");
				getVisibleWebView().stopLoading();
				// The cast expects every child of webViewLayout to be a WebView, as the other
				// layout scans in this class do.
				for (int i = 0; i < webViewLayout.getChildCount(); i++) {
					((WebView) webViewLayout.getChildAt(i)).destroy();
				}
			
		}
		
	
}
