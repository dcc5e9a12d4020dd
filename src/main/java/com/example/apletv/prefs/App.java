package com.example.apletv.prefs;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;

import com.example.apletv.model.Video;

import java.util.ArrayList;

/**
 * Keeps the videos that are downloading now, whether through DownloadManager (with its id) or
 * through DownloadVideoService (id 0), so every screen can tell them from finished files.
 */
public class App extends Application {

	private final ArrayList<Video> videos = new ArrayList<Video>();

	public DownloadManager getDownloadManager() {
		return (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/**
	 * Returns a copy, so callers can walk it while a download thread adds or removes videos.
	 */
	public synchronized ArrayList<Video> getVideos() {
		return new ArrayList<Video>(videos);
	}

	public synchronized void addVideo(Video video) {
		videos.add(video);
	}

	public synchronized void removeVideo(String path) {
		Video video = getVideoForPath(path);
		if (video != null) {
			videos.remove(video);
		}
	}

	public synchronized void removeVideoForId(long id) {
		for (int i = 0; i < videos.size(); i++) {
			if (videos.get(i).getId() == id) {
				videos.remove(i);
				return;
			}
		}
	}

	/**
	 * Paths are compared ignoring case, as the screens compare them.
	 */
	public synchronized Video getVideoForPath(String path) {
		for (Video video : videos) {
			if (video.getPath().equalsIgnoreCase(path)) {
				return video;
			}
		}
		return null;
	}
}
