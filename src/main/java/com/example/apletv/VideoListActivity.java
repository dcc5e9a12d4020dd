/*
 * Lists the video files in an ApletV folder, lets the user play them, delete one by long-press, or
 * select several and delete them together, and reloads the list when downloads finish or fail.
 * Background tasks call setVideos to rebuild the shared videos list off the main thread. Each
 * task's onPostExecute then builds or refreshes the VideoAdapter on the UI thread. Selection mode
 * is tracked twice: pickBtn's tag (library_tick or library_cancel) and the adapter's remove flag
 * (0 or 1), and every path that leaves selection mode resets both. Broadcast receivers are
 * registered in onResume and unregistered in onPause. Menu and back actions either return a result
 * to the caller or, when the activity was opened with fromHome, start another activity themselves.
 */
package com.example.apletv;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.apletv.adapters.VideoAdapter;
import com.example.apletv.model.Video;
import com.example.apletv.prefs.App;
import com.example.dialogs.DeleteVideoDialog;
import com.example.dialogs.DiscardChangesCallbackClass;
import com.example.dialogs.DiscardChangesDialog;
import com.example.dialogs.ProgressDialog;
import com.brabevio.apletv.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class VideoListActivity extends Activity{
	
	/**
	 * Holds the listing that the adapter shows; background tasks replace it with a new list before
	 * refilling it, so an adapter keeps the old list until it is rebuilt or refilled.
	 */
	ArrayList<Video> videos;
	/**
	 * Stays null until the first SetVideosThread finishes, so anything that calls adapter methods
	 * depends on that first load having completed.
	 */
	VideoAdapter adapter;
	ListView listView;
	public ImageView removeBtn;
	public ImageView pickBtn;
	private ProgressDialog  progressDialog;
	DownloadComplete mDownload;
	DownloadReceiver mDownloadReceiver;
	final String DATE_FORMAT = "dd/MM/yyyy";
	/**
	 * Set from the "fromHome" intent extra; it decides whether back and menu actions launch
	 * activities directly or return a result to the caller.
	 */
	boolean fromHome = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_list_layout);
		listView = (ListView)findViewById(R.id.listView);
		removeBtn = (ImageView)findViewById(R.id.remove_icon);
		pickBtn = (ImageView)findViewById(R.id.pick_icon);
		// Starts with the library_tick tag, which the click listener below reads as "not in
		// selection mode".
		pickBtn.setTag(R.drawable.library_tick);
		videos = new ArrayList<Video>();
		// Starts the first load; the adapter and the item click listener are only attached in this
		// task's onPostExecute.
		SetVideosThread task = new SetVideosThread(this);
		task.execute("");
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			fromHome = extras.getBoolean("fromHome", false);
		}
		
		// Returning true consumes the long press, so it is not also handled as a normal click.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

	            @Override
	            public boolean onItemLongClick(AdapterView<?> parent, final View view,
	                    int position, long id) {
	    			Video selectedVideo = (Video)parent.getItemAtPosition(position);
	    			if (selectedVideo != null){
	    				showDeleteContextMenuDialog(selectedVideo);
	    			}
	                return true;
	            }
	            
			});	
		
		pickBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With the tick tag, the click enters selection mode. It does so only when the
				// list has items: it switches the icon and tag to cancel and sets the adapter's
				// remove flag to 1.
				if (((Integer)pickBtn.getTag())==R.drawable.library_tick){
					// The adapter is only assigned once the first SetVideosThread load finishes.
					if (adapter.getCount()>0){
					 pickBtn.setImageResource(0);
					 pickBtn.setImageResource(R.drawable.library_cancel);
					 pickBtn.setTag(R.drawable.library_cancel);
					 // The button is disabled first and is enabled again only when the remove flag
					 // actually changes from 0 to 1.
					 pickBtn.setEnabled(false);
					 if (adapter.getRemoveFlag()==0){
						adapter.setRemoveFlag(1);
						adapter.notifyDataSetChanged();
					    pickBtn.setEnabled(true);
					 }
					}
				}else if (((Integer)pickBtn.getTag())==R.drawable.library_cancel){
					NoDeleteThread t = new NoDeleteThread(VideoListActivity.this);
					t.execute("");
					pickBtn.setTag(R.drawable.library_tick);
					pickBtn.setImageResource(0);
					pickBtn.setImageResource(R.drawable.remove);
					pickBtn.setEnabled(false);
				}
			}
		});
	}
	
	
	@Override
    protected void onResume() {
        super.onResume();
        // A new receiver is created on every resume, and onPause unregisters the same instance.
        // The two methods must stay paired, or unregisterReceiver receives an instance that was
        // never registered.
        mDownload = new DownloadComplete();
		registerReceiver(mDownload, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));    
		RegisterBroadcastReceivers();
    }
	
	@Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mDownload);
        unregisterReceiver(mDownloadReceiver);
    }
	
	/**
	 * Registers one DownloadReceiver instance under two filters, for the success and failure
	 * actions; the single unregisterReceiver call in onPause removes both registrations.
	 */
	private void RegisterBroadcastReceivers() {
		mDownloadReceiver = new DownloadReceiver();
    	IntentFilter filterDown = new IntentFilter(DownloadReceiver.ACTION_RESP);
        filterDown.addCategory(Intent.CATEGORY_DEFAULT);
        filterDown.setPriority(1100);
        registerReceiver(mDownloadReceiver, filterDown);
        IntentFilter failedFilterDown = new IntentFilter(DownloadReceiver.ACTION_FAILED);
        failedFilterDown.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(mDownloadReceiver, failedFilterDown);  
	}
	
	public void backClick(View v) {
		// When opened from home, back starts WebViewActivity instead of returning RESULT_CANCELED
		// to a caller.
		if (fromHome) {
			Intent intent = new Intent(this, WebViewActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent returnIntent = new Intent();
			setResult(RESULT_CANCELED,returnIntent);
			finish();
		}
	}

	
	/**
	 * Appends to videos without clearing it, so callers give it a new list first, leaving the one
	 * an adapter shows alone. This reads files and builds thumbnails, and it is called from
	 * background tasks.
	 */
	public void setVideos(){
		// The folder is ApletV under external storage when it is mounted, otherwise under the data
		// directory. If the folder is missing, listFiles returns null, nothing is added, and
		// sorting is skipped.
		File directory = null;
		   if (isExternalStorageWritable()) {
			   directory=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/ApletV");
		}else{
			directory = new File(Environment.getDataDirectory().toString()+"/ApletV");
		}
		File[] fList = directory.listFiles();
		if (fList!=null){
		for (File file : fList){
			if (file!=null){
				Video video = new Video();
				video.setName(file.getName());
				video.setComplete(true); 
				video.setRemoveFlag(false);
				video.setPath(file.getAbsolutePath());
				video.setSize(formatFileSize(file.length()));
				// A zero-length file gets the failed status text, and any other length gets the
				// complete status text.
				if (file.length()==0){
					video.setStatus(getString(R.string.video_failed));
				} else {
					video.setStatus(getString(R.string.video_complete));
				}
				Date lastModDate = new Date(file.lastModified());
				video.setFullDate(lastModDate);
				String date = formatDate(lastModDate, DATE_FORMAT);
				if (date!=null){
					video.setDate(date);
				}else{
					video.setDate("");
				}
				
				// The thumbnail is taken from the video itself and scaled to the thumb_width and
				// thumb_height dimensions; if extraction or scaling yields null, the video keeps a
				// null thumb.
				Bitmap bitmap =  ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(),MediaStore.Video.Thumbnails.MINI_KIND);
				if (bitmap!=null){
					Bitmap resizedbitmap=Bitmap.createScaledBitmap(bitmap,(int)getResources().getDimension(R.dimen.thumb_width), (int)getResources().getDimension(R.dimen.thumb_height), true);
					if (resizedbitmap!=null){
						video.setThumb(resizedbitmap);
					} else {
						video.setThumb(null);
					}
					} else {
					video.setThumb(null);
				}
				videos.add(video);
			}
			
		}

		sortVideos();
		}
	}
	
	/**
	 * Queries the given uri for its first row's _ID, then looks up that image's mini thumbnail and
	 * returns its file path. It returns null when no thumbnail row exists. The first query assumes
	 * the uri returns at least one row.
	 */
	public String getThumbnailPath(Uri uri) {

		final String[] imageColumns = {MediaStore.Images.Media._ID};
		final String imageOrderBy = null;
		@SuppressWarnings("deprecation")
		Cursor cursor = managedQuery(uri, imageColumns, null, null, imageOrderBy);
		int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
		cursor.moveToFirst();
		long id = cursor.getLong(columnIndex);
		cursor.close();
		cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
	    String result = null;
	    if (cursor != null && cursor.getCount() > 0) {
	    	cursor.moveToFirst();
	        int dataColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA);
	        result = cursor.getString(dataColumnIndex);
	        cursor.close();
	    }
	    return result;
	}
	
    /**
     * Picks the largest unit whose value is strictly above 1 and prints it with two decimals in
     * the default locale. For example, 1536 bytes gives k = 1.5, so "1.50 KB". Exactly 1024 bytes
     * gives k = 1.0, which is not above 1, so the result is "1024.00 Bytes".
     */
    public static String formatFileSize(long size) {
        String hrSize = null;

        double b = size;
        double k = size/1024.0;
        double m = ((size/1024.0)/1024.0);
        double g = (((size/1024.0)/1024.0)/1024.0);
        double t = ((((size/1024.0)/1024.0)/1024.0)/1024.0);

        DecimalFormat dec = new DecimalFormat("0.00");

        if ( t>1 ) {
            hrSize = dec.format(t).concat(" TB");
        } else if ( g>1 ) {
            hrSize = dec.format(g).concat(" GB");
        } else if ( m>1 ) {
            hrSize = dec.format(m).concat(" MB");
        } else if ( k>1 ) {
            hrSize = dec.format(k).concat(" KB");
        } else {
            hrSize = dec.format(b).concat(" Bytes");
        }
        return hrSize;
    }
	
    /**
     * Only the MEDIA_MOUNTED state counts as writable; read-only or absent storage returns false.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
    
	/**
	 * Builds a new SimpleDateFormat per call with the default locale; formatTime below behaves
	 * identically.
	 */
	public static String formatDate(Date date, String format) {
	    SimpleDateFormat form = new SimpleDateFormat(format);
	    return form.format(date);
	}
	
	public static String formatTime(Date time, String format) {
	    SimpleDateFormat form = new SimpleDateFormat(format);
	    return form.format(time);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.video_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each branch ends in finish(), except when no item matches. In every case, control still
		// falls through to the superclass call at the end.
		if (item.getItemId() == R.id.home_menu) {
			if (fromHome) {
				Intent intent = new Intent(this, HomeActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent returnIntent = new Intent();
				// The "home" extra tells the caller to go to its home screen, since this activity
				// was not opened from home.
				returnIntent.putExtra("home", true);
				setResult(RESULT_OK,returnIntent);
				finish();
			}
		} else if (item.getItemId() == R.id.love_menu) {
			Intent returnIntent = new Intent();
			// The url string goes into the result. When opened from home, setClass turns the same
			// intent into a launch of WebViewActivity, so the result intent also carries that
			// component.
			returnIntent.putExtra("url", getString(R.string.apps_we_love_string));
			if (fromHome) {
				startActivity(returnIntent.setClass(this, WebViewActivity.class));
			}
			setResult(RESULT_OK,returnIntent);
			finish();
		} else if (item.getItemId() == R.id.favorites_menu) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("url", getString(R.string.our_favorites_string));
			if (fromHome) {
				startActivity(returnIntent.setClass(this, WebViewActivity.class));
			}
			setResult(RESULT_OK,returnIntent);
			finish();
		} else if (item.getItemId() == R.id.exit_menu) {
			// Running downloads are removed before leaving, on both the fromHome path and the
			// result path.
			stopDownloadAllVideos();
			if (fromHome) {
				finish();
			} else {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("exit", true);
				setResult(RESULT_OK,returnIntent);
				finish();
			}
		} 
    	
    	
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		if (fromHome) {
			backToHomeScreen();
		} else {
			Intent returnIntent = new Intent();
			setResult(RESULT_CANCELED,returnIntent);
			finish();
		}
	}
	
	/**
	 * Only the yes answer acts, by opening HomeActivity and finishing; the no answer does nothing
	 * in this callback.
	 */
	public void backToHomeScreen() {
		DiscardChangesDialog dialog = new DiscardChangesDialog(this, false, new DiscardChangesCallbackClass.SaveChanges() {

			@Override
			public void onDialogYesPressed(TextView textView) {
				Intent intent = new Intent(VideoListActivity.this, HomeActivity.class);
				startActivity(intent);
				finish();
			}

			@Override
			public void onDialogNoPressed(TextView textView) {
			}
		}, getString(R.string.warning), getString(R.string.back_msg),
				true);
		dialog.show();
	}
	
	/**
	 * Acts only in selection mode (adapter remove flag 1). It opens the delete confirmation when
	 * at least one item is flagged, and otherwise shows a toast that says why nothing happens.
	 */
	public void onClickRemove(View v){
		if (adapter.getRemoveFlag()==1){
			if (adapter.getVideos().size()!=0){
				boolean hasForRemove=false;
				for (int i=0;i<adapter.getCount();i++){
					if (adapter.getItem(i).getRemoveFlag()){
						hasForRemove=true;
						break;
					}
				}
				if (hasForRemove){
					 deleteDialog();
				}else{
					Toast.makeText(this, "You have not any selected video.", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(this, "You have not downloaded videos.", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * The dialog is created lazily and set to null on dismiss, so each show after a dismiss builds
	 * a fresh dialog. Dismissing when none exists does nothing.
	 */
	public void showProgressDialog() {
		if ( progressDialog == null ) {
			progressDialog = new com.example.dialogs.ProgressDialog(this, true);
		}
		progressDialog.show();
	}	
	
	public void dismissProgressDialog(){
		if ( progressDialog != null ) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}	
	
	public void removeFile(String path){
		File file = new File(path);
		if (file!=null){
			file.delete();
		}
	}
	
	/**
	 * Yes deletes every flagged video in the adapter's list; no runs NoDeleteThread, which clears
	 * all flags and leaves selection mode.
	 */
	public void deleteDialog(){
		DiscardChangesDialog dialog = new DiscardChangesDialog(this, false, new DiscardChangesCallbackClass.SaveChanges() {

			@Override
			public void onDialogYesPressed(TextView textView) {
				DeleteVideoThread t = new DeleteVideoThread(VideoListActivity.this);
				t.execute(adapter.getVideos());
			}

			@Override
			public void onDialogNoPressed(TextView textView) {
				NoDeleteThread t = new NoDeleteThread(VideoListActivity.this);
				t.execute("");
			}
		},  getString(R.string.warning), getString(R.string.delete_video_error),
				true);
		dialog.show();
	}
	
	public void deleteOneItemDialog(final Video video){
		DiscardChangesDialog dialog = new DiscardChangesDialog(this, false, new DiscardChangesCallbackClass.SaveChanges() {

			@Override
			public void onDialogYesPressed(TextView textView) {
				DeleteOneVideoThread t = new DeleteOneVideoThread(VideoListActivity.this);
				t.execute(video);
			}

			@Override
			public void onDialogNoPressed(TextView textView) {
				NoDeleteThread t = new NoDeleteThread(VideoListActivity.this);
				t.execute("");
			}
		}, getString(R.string.warning),  getString(R.string.delete_one_video_error),
				true);
		dialog.show();
	}
	
	/**
	 * In this dialog the no callback is the one that leads on to the single-delete confirmation,
	 * and the yes callback does nothing.
	 */
	public void showDeleteContextMenuDialog(final Video video) {
		DeleteVideoDialog dialog = new DeleteVideoDialog(this, false, new DiscardChangesCallbackClass.SaveChanges() {

			@Override
			public void onDialogYesPressed(TextView textView) {
			}

			@Override
			public void onDialogNoPressed(TextView textView) {
				deleteOneItemDialog(video);
			}
		}, getString(R.string.warning), getString(R.string.delete_one_video_error),
				true);
		dialog.show();
	}
			
	/**
	 * Rebuilds the list in the background and then installs a brand-new adapter, which starts with
	 * the remove flag at 0. doInBackground reads urls[0], so callers must pass one argument; every
	 * call here passes "".
	 */
	private class SetVideosThread extends  AsyncTask<String ,Integer,String>
	{
		private Context context;
		 
		public SetVideosThread(Context context){
	      this.context=context;
	    }
	    protected  void onPreExecute(){
	    	showProgressDialog();
	    }

	    protected void onPostExecute(String result){
	    	dismissProgressDialog();
	    	adapter= new VideoAdapter(VideoListActivity.this,videos,0);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(itemClickListener);
	    }
	    protected  String doInBackground(String ...urls){
	    	// A new list is assigned before setVideos appends, so repeated loads do not duplicate
	    	// entries.
	    	videos = new ArrayList<Video>();
	    	setVideos();
			return urls[0];
	    }
	}
	
	/**
	 * For each flagged video it deletes the file and removes every successful DownloadManager
	 * entry whose local filename matches the video path, ignoring case. It then reloads the list.
	 */
	private class DeleteVideoThread extends  AsyncTask<ArrayList<Video> ,Integer,String>
	{
		private Context context;
		 
		public DeleteVideoThread(Context context){
	      this.context=context;
	    }
	    protected  void onPreExecute(){
	    	showProgressDialog();
	    }

	    protected void onPostExecute(String result){
	    	dismissProgressDialog();
	    	// A second SetVideosThread replaces the adapter, which drops the selection state. The
	    	// pick button is reset to the tick tag to match.
	    	SetVideosThread t = new SetVideosThread(VideoListActivity.this);
	    	t.execute("");
			setRemoveBackground(false);
			pickBtn.setImageResource(0);
			pickBtn.setImageResource(R.drawable.remove);
			pickBtn.setTag(R.drawable.library_tick);
	    }
	    protected  String doInBackground(ArrayList<Video> ...videoLists){
	    	ArrayList<Video> list = videoLists[0];
	    	for (int i=0;i<list.size();i++){
	    		if (list.get(i).getRemoveFlag()){
					removeFile(list.get(i).getPath());
					  DownloadManager.Query myDownloadQuery = new DownloadManager.Query();  
					    myDownloadQuery.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);  
					    Cursor cursor = ((App) getApplication()).getDownloadManager().query(myDownloadQuery);  
					    while (cursor.moveToNext()) 
					    {
						    int columnId = cursor.getColumnIndex(DownloadManager.COLUMN_ID);   
						    long id = cursor.getLong(columnId);  
						    
						    int columnPath = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);   
						    String path = cursor.getString(columnPath);
						    if (path.equalsIgnoreCase(list.get(i).getPath())){ 
						    ((App) getApplication()).getDownloadManager().remove(id);
					    }
					    }
					    cursor.close();
				}
			}
	    	videos = new ArrayList<Video>();
	    	setVideos();
			return "";
	    }
	}
	
	/**
	 * The remove button is shown only while selecting; false hides it with GONE, so it takes no
	 * layout space.
	 */
	public void setRemoveBackground(boolean isRemove){
		if (isRemove){
			removeBtn.setVisibility(View.VISIBLE);
		} else {
			removeBtn.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Deletes a single video's file and its matching successful download entries, then reloads
	 * videos. Unlike DeleteVideoThread, it refills the existing adapter instead of creating a new
	 * one.
	 */
	private class DeleteOneVideoThread extends  AsyncTask<Video ,Integer,String>
	{
		private Context context;
		 
		public DeleteOneVideoThread(Context context){
	      this.context=context;
	    }
	    protected  void onPreExecute(){
	    	showProgressDialog();
	    }

	    protected void onPostExecute(String result){
	    	dismissProgressDialog();
	    	// The adapter is cleared and refilled from the freshly loaded list, and its remove
	    	// flag is reset so the list leaves selection mode.
	    	adapter.clear();
	    	adapter.addAll(videos);
	    	adapter.setVideos(videos);
	    	adapter.setRemoveFlag(0);
	    	setRemoveBackground(false);
	    	adapter.notifyDataSetChanged();
	    }
	    protected  String doInBackground(Video ...video){
	    	removeFile(video[0].getPath());
			  DownloadManager.Query myDownloadQuery = new DownloadManager.Query();  
			    myDownloadQuery.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);  
			    Cursor cursor = ((App) getApplication()).getDownloadManager().query(myDownloadQuery);  
			    while (cursor.moveToNext()) 
			    {
				    int columnId = cursor.getColumnIndex(DownloadManager.COLUMN_ID);   
				    long id = cursor.getLong(columnId);  
				    
				    int columnPath = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);   
				    String path = cursor.getString(columnPath);
				    if (path.equalsIgnoreCase(video[0].getPath())){ 
					    ((App) getApplication()).getDownloadManager().remove(id);
				    }
			    }
			    cursor.close();
	    	videos = new ArrayList<Video>();
	    	setVideos();
			return "";
	    }
	}
	
	/**
	 * Leaves selection mode without deleting anything. The background step unflags each video and
	 * resets the adapter's remove flag, and onPostExecute refreshes the view and restores the pick
	 * button to its tick state.
	 */
	private class NoDeleteThread extends  AsyncTask<String ,Integer,String>
	{
		private Context context;
		 
		public NoDeleteThread(Context context){
	      this.context=context;
	    }
	    protected  void onPreExecute(){

	    }

	    protected void onPostExecute(String result){
	    	adapter.notifyDataSetChanged();
			pickBtn.setEnabled(true);
			setRemoveBackground(false);
			pickBtn.setImageResource(0);
			pickBtn.setImageResource(R.drawable.remove);
			pickBtn.setTag(R.drawable.library_tick);
	    }
	    protected  String doInBackground(String ...urls){
				for (int i=0;i<videos.size();i++){
					videos.get(i).setRemoveFlag(false);
				}
	    		adapter.setVideos(videos);
		    	adapter.setRemoveFlag(0); 
			return urls[0];
	    }
	}
	
	public void setDownloadAdapter(){
	}
	
	/**
	 * On yes, the video is looked up in App by path. Only an entry with a positive id is cancelled
	 * in DownloadManager, dropped from App, and then passed to DeleteOneVideoThread to delete its
	 * file and reload.
	 */
	public void stopDownloadingDialog(final Video video ){
		DiscardChangesDialog dialog = new DiscardChangesDialog(this, false, new DiscardChangesCallbackClass.SaveChanges() {

			@Override
			public void onDialogYesPressed(TextView textView) {
				Video vid = ((App) getApplication()).getVideoForPath(video.getPath());
				if (vid!=null){
					if (vid.getId()>0){
						((App) getApplication()).getDownloadManager().remove(vid.getId());
						((App) getApplication()).removeVideoForId(vid.getId());
						DeleteOneVideoThread t = new DeleteOneVideoThread(VideoListActivity.this);
						t.execute(vid);
					}
				}
			}

			@Override
			public void onDialogNoPressed(TextView textView) {
			}
		}, getString(R.string.warning), getString(R.string.stop_downloading),
				true);
		dialog.show();
	}
	
	/**
	 * Removes every App video with a positive id from DownloadManager; the App list itself is left
	 * unchanged here.
	 */
	public void stopDownloadAllVideos(){
		ArrayList<Video> videosForDelete = ((App) getApplication()).getVideos();
		for (int i=0;i<videosForDelete.size();i++){
			if (videosForDelete.get(i).getId()>0){
				((App) getApplication()).getDownloadManager().remove(videosForDelete.get(i).getId());
			}
		}
	}
	
	public class DownloadReceiver extends BroadcastReceiver {

        /**
         * Broadcast senders must use these exact action strings for the filters registered in
         * RegisterBroadcastReceivers to match.
         */
        public static final String ACTION_RESP =
                "DOWNLAOD SUCCESS";
        
        public static final String ACTION_FAILED =
                "DOWNLOAD FAILED";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both outcomes drop the App entry named by "return_path". A failure shows a toast
			// only when an "err" extra is present, and either way the list is reloaded below.
			if (intent.getAction().equals(ACTION_RESP)) {
				((App) getApplication()).removeVideo(intent.getStringExtra("return_path"));
				Toast.makeText(VideoListActivity.this, "File downloaded",
						Toast.LENGTH_SHORT).show();
			} else if (intent.getAction().equals(ACTION_FAILED)){
				((App) getApplication()).removeVideo(intent.getStringExtra("return_path"));
				String error = intent.getStringExtra("err");
				if (error!=null)
				Toast.makeText(VideoListActivity.this, error,
						Toast.LENGTH_LONG).show();
			}
			SetVideosThread t = new SetVideosThread(VideoListActivity.this);
			t.execute("");
		}

	}
	
	 android.widget.AdapterView.OnItemClickListener itemClickListener = 
		      new android.widget.AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (parent.getItemAtPosition(position) instanceof Video){
				String path = ((Video)parent.getItemAtPosition(position)).getPath();
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				Uri data = Uri.parse(path);
				intent.setDataAndType(data, "video/*");
				startActivity(intent);
				}
		}
	};
	
	public void sortVideos(){
		// Orders the list so that the most recently modified videos come first
		       String subDate = null;
		       int pos = 0;
		       // For each i, every later j is compared with it, and the two are swapped when j's
		       // date is later. Slot i therefore ends the pass holding the latest date from i
		       // onward. With modification times t1<t2<t3 stored as [t1, t3, t2]: at i=0, j=1
		       // swaps to [t3, t1, t2], and j=2 keeps t3. At i=1, j=2 swaps, giving [t3, t2, t1].
		       // Pairs with a null date are skipped. pos and subDate are declared outside the
		       // loops and keep their values between iterations.
		       for (int i=0; i< videos.size()-1;i++){
		    	   for (int j=i+1;j<videos.size();j++){
						Date d1 = null;
					    Date d2 = null;
					try {
						d1 =videos.get(i).getFullDate();
						d2 =videos.get(j).getFullDate();
				        if ((d1==null)||(d2==null)||d1.toString().equalsIgnoreCase("")||d2.toString().equalsIgnoreCase("")){
				        	continue;
				        }
					    subDate = compareTwoDates(d1,d2); 
					} catch (Exception e) {
						e.printStackTrace();
					}
				        
						if (subDate!=null){
						// The match is by toString text, which has one-second resolution, so dates
						// within the same second compare as equal and the one at i is kept.
						if (d1.toString().equalsIgnoreCase(subDate)){
							pos = i;
						}else if (d2.toString().equalsIgnoreCase(subDate)){
							pos = j;
						}
						}
						if (pos!=i){
							Video temp = videos.get(i);
							videos.set(i, videos.get(pos));
							videos.set(pos, temp);
						}
		    	   }
		       }
		       
}
	
	/**
	 * Returns the toString of the later date, or of date1 when the two are equal, so exactly one
	 * branch applies for non-null inputs. It returns null only if an exception is thrown.
	 */
	public String compareTwoDates(Date date1, Date date2){
		// Returns the later of the two dates as a string
		        String date = "";
			try {
		        if(date1.after(date2))
		            date = date1.toString();
		        if(date1.before(date2))
		            date =  date2.toString();
		        if(date1.equals(date2))
		            date = date1.toString();
			} catch (Exception ex) {
				ex.printStackTrace();
				date = null;
			}
			return date;
	}
	
	public void showRemoveBtn(){
		removeBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Reacts to the system's download-complete broadcast. It first drops the App entry for that
	 * download id (-1 when the extra is missing), then queries DownloadManager for the id's
	 * status.
	 */
	private class DownloadComplete extends BroadcastReceiver {
		
		@Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
 
            if (action.equalsIgnoreCase(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
            {
            	long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            	((App) getApplication()).removeVideoForId(referenceId);
        		DownloadManager.Query query = new DownloadManager.Query();
        		query.setFilterById(referenceId);
        		Cursor cursor = ((App) getApplication()).getDownloadManager().query(query);
        		// An empty cursor skips the status handling but still reaches close.
        		if (cursor.moveToFirst()) {
         		int columnIndex = cursor
         				.getColumnIndex(DownloadManager.COLUMN_STATUS);
         		int status = cursor.getInt(columnIndex);
         		int columnReason = cursor
         				.getColumnIndex(DownloadManager.COLUMN_REASON);
         		int reason = cursor.getInt(columnReason);

         		switch (status) {
         		// Success reloads the list. Paused, pending and running only show a toast, and a
         		// failed status does nothing here.
         		case DownloadManager.STATUS_SUCCESSFUL:
         			SetVideosThread t = new SetVideosThread(VideoListActivity.this);
         			t.execute("");
         			break;
         		case DownloadManager.STATUS_PAUSED:
     					Toast.makeText(VideoListActivity.this,
     							"PAUSED!" + "\n" + "reason of " + reason, Toast.LENGTH_LONG).show();
         			break;
         		case DownloadManager.STATUS_PENDING:
         			Toast.makeText(VideoListActivity.this,
         					"PENDING!", Toast.LENGTH_LONG).show();
         			break;
         		case DownloadManager.STATUS_RUNNING:
         			Toast.makeText(VideoListActivity.this,
         					"RUNNING!", Toast.LENGTH_LONG).show();
         			break;
         		case DownloadManager.STATUS_FAILED:
          			break;
         		}
        		}
        		cursor.close();
            }
        }
	};
}
