/*
 * Fills a list of video rows from Video objects and lets the user mark rows for removal. getView
 * binds each row through a ViewHolder that looks up and caches the row's child views. It then
 * compares the row's path with the application's list of downloading videos to choose between a
 * progress-and-stop look and a ready look. Checking a box sets the remove flag on every video with
 * the same path and tells the hosting VideoListActivity whether any video is flagged. The static
 * decodeBitmap and getPreview shrink images while decoding to limit memory.
 */
package com.example.apletv.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.apletv.VideoListActivity;
import com.example.apletv.model.Video;
import com.example.apletv.prefs.App;
import com.brabevio.apletv.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class VideoAdapter extends ArrayAdapter<Video> {
	
	Context context;
	ArrayList<Video> videos;
	LayoutInflater inflater;
	/**
	 * Checkbox mode: 0 hides the remove checkboxes and 1 shows them, while any other value leaves
	 * the visibility a recycled row already had.
	 */
	int remove_flag;
	
	/**
	 * The context must be a VideoListActivity, because it is cast here and in the row listeners.
	 * The remove background is cleared at construction. Resource 0 is passed because getView
	 * inflates rows itself.
	 */
	public VideoAdapter(Context context, ArrayList<Video> videos, int flag) {
		super(context, 0, videos);
		this.context = context;
		((VideoListActivity) context).setRemoveBackground(false);
		this.remove_flag = flag;
		this.videos = videos;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered, and its holder is stored as the
		// tag so later calls reuse it.
		if (convertView == null) {
			convertView = inflater.inflate(
			R.layout.video_list_item,
			null);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		// Re-use the holder: its views are not recreated, just reassigned
		ViewHolder holder = (ViewHolder) convertView.getTag();
		TextView video_title = holder.getTitle();
		if (video_title != null) {
			video_title.setText(getItem(position).getName());
		}
		TextView video_ready = holder.getReady();
		TextView video_complete = holder.getComplete();
		if (video_complete != null) {
			if (getItem(position).getComplete()) {
				video_complete.setText(context.getString(R.string.video_complete));
			} else {
				video_complete.setText(context.getString(R.string.video_incomplete));
			}
		}

		TextView video_size = holder.getSize();
		if (video_size != null) {
			video_size.setText(getItem(position).getSize());
		}
		
		TextView video_date = holder.getDate();
		if (video_date != null) {
			video_date.setText(getItem(position).getDate());
		}
		ImageView thumb = holder.getThumb();
		if (thumb != null) {
			if  (getItem(position).getThumb() != null) {
				thumb.setImageBitmap(getItem(position).getThumb());
			} else {
				thumb.setImageResource(R.drawable.video_thumb_icon);
			}
		} else {
			thumb.setImageResource(R.drawable.video_thumb_icon);
		}
		
		final CheckBox remove_check = holder.getRemoveCheck();
		if (remove_check != null) {
			if (remove_flag == 0) {
				remove_check.setVisibility(View.GONE);
			} else if (remove_flag == 1) {
				remove_check.setVisibility(View.VISIBLE);
			}
			holder.remove_check.setTag(getItem(position));
			// This runs while the previous listener is still attached, and the tag already points
			// at this item, so the box shows this item's remove flag and the listener only
			// recomputes the background.
			holder.remove_check.setChecked(getItem(position).getRemoveFlag());
			remove_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The tag was set just above to this row's Video, so it tells which item this
					// possibly recycled checkbox now belongs to.
					Video item = (Video) buttonView.getTag();
					if (isChecked) {
						boolean valid = false;
						// Matching is by path ignoring case, so every entry for the same file is
						// flagged together.
						for (int i = 0; i < videos.size(); i++) {
							if (videos.get(i).getPath().equalsIgnoreCase(item.getPath())) {
								videos.get(i).setRemoveFlag(true);
							}
						}
						for (int i = 0; i < videos.size(); i++) {
							if (videos.get(i).getRemoveFlag()) {
								valid = true;
								break;
							}
						}
						if (valid) {
							((VideoListActivity) context).setRemoveBackground(true);
						} else {
							((VideoListActivity) context).setRemoveBackground(false);
						}
					} else {
						for (int i = 0; i < videos.size(); i++) {
							if (videos.get(i).getPath().equalsIgnoreCase(item.getPath())) {
								videos.get(i).setRemoveFlag(false);
							}
						}
						
					}
					// This runs after either branch. For example, unchecking the only flagged
					// video leaves none flagged and clears the remove background.
					boolean valid = false;
					for (int i = 0; i < videos.size(); i++) {
						if (videos.get(i).getRemoveFlag()) {
							valid = true;
							break;
						}
					}
					if (valid) {
						((VideoListActivity) context).setRemoveBackground(true);
					} else {
						((VideoListActivity) context).setRemoveBackground(false);
					}
				}
			});
		}
		ProgressBar progress = holder.getProgress();
		ImageView remove = holder.getRemove();
		ArrayList<Video> downVideos = ((App) ((VideoListActivity) context).getApplication()).getVideos();
		// Every indicator is reset to the ready look first, because a recycled row may still show
		// the downloading state of the item it held before.
		progress.setVisibility(View.GONE);
		video_ready.setVisibility(View.VISIBLE);
		video_ready.setText(context.getString(R.string.video_ready));
		remove.setVisibility(View.GONE);
		video_complete.setText("Complete");
		if (remove_flag == 1) {
			remove_check.setVisibility(View.VISIBLE);
		}
		// downVideos is the application's list of downloading videos. A case-insensitive path
		// match switches this row to the progress bar and stop icon and hides its checkbox.
		for (int i = 0; i < downVideos.size(); i++) {
			if (downVideos.get(i).getPath().equalsIgnoreCase(getItem(position).getPath())) {
				progress.setVisibility(View.VISIBLE);
				video_ready.setVisibility(View.GONE);
				remove.setVisibility(View.VISIBLE);
				remove_check.setVisibility(View.GONE);
				video_complete.setText(context.getString(R.string.video_downlaoding));
				break;
			}
		}
		
		// The label text marks whether the branch above ran. Only rows that are not downloading
		// show the video's stored status, and a status equal to the failed string turns the ready
		// text into not-ready.
		if (!video_complete.getText().toString().equalsIgnoreCase(context.getString(R.string.video_downlaoding))) {
			video_complete.setText(getItem(position).getStatus());
			if (video_complete.getText().toString().equalsIgnoreCase(context.getString(R.string.video_failed))) {
				video_ready.setText(context.getString(R.string.video_notready));
			}
		}
			
		if (remove != null) {
			// The tag carries this row's Video to the click handler, which asks the activity to
			// confirm stopping that download.
			holder.remove.setTag(getItem(position));
			remove.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Video item = (Video) v.getTag();
					((VideoListActivity) context).stopDownloadingDialog(item);
				}
			});
		}
		return convertView;
	}

	/**
	 * Each getter looks up its view by id on the first call and returns the cached view
	 * afterwards. It returns null when the layout has no such id.
	 */
	public class ViewHolder {
		
		TextView video_title;
		View _mainView;
		TextView video_ready;
		ProgressBar progress;
		ImageView remove;
		TextView video_complete;
		TextView video_size;
		TextView video_date;
		ImageView thumb;
		CheckBox remove_check;
		
		public ViewHolder(View v) {
			_mainView = v;
		}

		/**
		 * Get the view of the title. 
		 * If it was created before, use the previous one 
		 */
		public TextView getTitle(){
			if(video_title == null){
				video_title = (TextView) _mainView.findViewById(R.id.title);
			} 
			return video_title;
		}
		
		public TextView getReady(){
			if(video_ready == null){
				video_ready = (TextView) _mainView.findViewById(R.id.ready);
			} 
			return video_ready;
		}
		
		public ProgressBar getProgress(){
			if(progress == null){
				progress = (ProgressBar) _mainView.findViewById(R.id.progressBar);
			} 
			return progress;
		}
		
		public ImageView getRemove(){
			if(remove == null){
				remove = (ImageView) _mainView.findViewById(R.id.remove_item);
			} 
			return remove;
		}

		
		public TextView getComplete() {
			if (video_complete == null) {
				video_complete = (TextView) _mainView.findViewById(R.id.complete);
			}
			return video_complete;
		}
		
		public TextView getSize() {
			if (video_size == null) {
				video_size = (TextView) _mainView.findViewById(R.id.size);
			}
			return video_size;
		}
		
		public TextView getDate() {
			if (video_date == null) {
				video_date = (TextView) _mainView.findViewById(R.id.date);
			}
			return video_date;
		}
		
		public ImageView getThumb() {
			if (thumb == null) {
				thumb = (ImageView) _mainView.findViewById(R.id.icon);
			}
			return thumb;
		}
		
		public CheckBox getRemoveCheck() {
			if (remove_check == null) {
				remove_check = (CheckBox) _mainView.findViewById(R.id.remove_check);
			}
			return remove_check;
		}
	}
	
	/**
	 * Reads the image twice from the resolver: first only its bounds, then the pixels with a
	 * power-of-two sample size. For example, a 1200x900 image with a 200x200 target gives min(6,
	 * 4) = 4, so the result is about 300x225. An image smaller than the target gives ratio 0, so
	 * scale becomes 1.
	 */
	public static Bitmap decodeBitmap(Uri bitmapUri, ContentResolver cr,
			int width, int height) throws IOException {

		// 1. Open input stream
		InputStream inputStream = cr.openInputStream(bitmapUri);

		// 2. Decode image size without loading the whole image to memory
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(inputStream, null, options);
		inputStream.close();

		// 3. Calculate inSampleSize
		int ratio = Math.min(
				options.outWidth / width,
				options.outHeight / height);
		// highestOneBit rounds down to a power of two, for example 6 becomes 4.
		int scale = Integer.highestOneBit((int) Math.floor(ratio));
		if (scale == 0)
			scale = 1;

		// 4. Decode and return the image with correct inSampleSize
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inSampleSize = scale;
		inputStream = cr.openInputStream(bitmapUri);
		Bitmap bm = BitmapFactory.decodeStream(inputStream, null, decodeOptions);
		inputStream.close();

		return bm;
	}
	
	/**
	 * Decodes a local file for a small preview. It reads the bounds first and returns null when
	 * they come back as -1, meaning the file could not be decoded. It then decodes the pixels with
	 * the longer side divided by 45 as the sample size, so 900x600 gives 20. BitmapFactory treats
	 * values below 1, such as for images under 45 pixels, as 1.
	 */
	public Bitmap getPreview(String path) {
		File image = new File(path);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		Bitmap bm = null;
		BitmapFactory.decodeFile(image.getPath(), bounds);
		if ((bounds.outWidth == -1) || (bounds.outHeight == -1))
			return null;

		// Longer side of the image
		int originalHeight = 0;
		if (bounds.outHeight > bounds.outWidth) {
			originalHeight = bounds.outHeight;
		} else {
			originalHeight = bounds.outWidth;
		}

		int ratio = (originalHeight / 45);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = ratio;

		bm = BitmapFactory.decodeFile(image.getPath(), opts);
		return bm;
	}
	
	/**
	 * Changes take effect only when getView redraws rows.
	 */
	public int getRemoveFlag() {
		return this.remove_flag;
	}
	
	public void setRemoveFlag(int flag) {
		this.remove_flag = flag;
	}
	
	public ArrayList<Video> getVideos() {
		return this.videos;
	}
	
	/**
	 * Replaces only the list the checkbox listener scans, while getItem keeps reading the list
	 * given to the constructor.
	 */
	public void setVideos(ArrayList<Video> list) {
		this.videos = list;
	}
}
