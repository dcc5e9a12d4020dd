/*
 * List adapter that renders each Video as a downloading row, reusing row views through a
 * ViewHolder stored in the view's tag. The holder finds its child views on first access and caches
 * them, so later rebinds of a reused row skip findViewById.
 */
package com.example.apletv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.apletv.model.Video;
import com.brabevio.apletv.R;

import java.util.ArrayList;

public class DownloadAdapter extends ArrayAdapter<Video>
{
    /**
     * The list instance given to the constructor, until setVideos replaces this reference.
     */
    ArrayList<Video> videos;
    Context context;
    LayoutInflater inflater;
    int remove_flag;

    /* Constructors */

    public DownloadAdapter(Context context, ArrayList<Video> objects)
    {
        super(context, 0, objects);
        this.context = context;
        this.videos = objects;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;

        if (convertView == null)
        {
            // Only fresh rows get a holder; a recycled convertView already carries one in its tag.
            convertView = inflater.inflate(R.layout.downloading_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();

        // These calls only look up and cache the progress bar and remove icon; their results are
        // not used here.
        holder.getProgress();
        holder.getRemove();

        TextView title = holder.getTitle();
        // A layout without the title view gives null here, and the row keeps its old text.
        if (title != null)
            title.setText(getItem(position).getName());

        return convertView;
    }

    public ArrayList<Video> getVideos()
    {
        return videos;
    }

    public void setVideos(ArrayList<Video> videos)
    {
        this.videos = videos;
    }

    /**
     * Each getter runs findViewById once and keeps the result; a null lookup is retried on the
     * next call.
     */
    public class ViewHolder
    {
        View _mainView;

        ProgressBar progress;
        TextView title;
        ImageView remove;

        public ViewHolder(View v)
        {
            this._mainView = v;
        }

        public ProgressBar getProgress()
        {
            if (progress == null)
                progress = (ProgressBar) _mainView.findViewById(R.id.progressBar);

            return progress;
        }

        public TextView getTitle()
        {
            if (title == null)
                title = (TextView) _mainView.findViewById(R.id.title);

            return title;
        }

        public ImageView getRemove()
        {
            if (remove == null)
                remove = (ImageView) _mainView.findViewById(R.id.remove_item);

            return remove;
        }
    }

}
