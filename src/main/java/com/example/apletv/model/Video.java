/*
 * Holds one video's display data for list rows: name, size, date and status text, a thumbnail, and
 * a file path used to match entries across lists. It also carries flags for completion, download
 * progress and removal. All fields are plain accessors except setDate, which can also fill
 * fullDate.
 */
package com.example.apletv.model;

import android.graphics.Bitmap;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Video {
	
	private String name;
	private String size;
	private String date;
	private String path;
	private boolean is_complete;
	private long id;
	private Date fullDate;
	boolean inProgress;
	// add for thumbnail
	private Bitmap thumb;
	/**
	 * Shown in the list row for videos that are not downloading, and compared there with the
	 * failed string.
	 */
	private String status;
	
	/**
	 * Set from the list checkbox, and the adapter applies it to every entry sharing this path.
	 */
	private boolean remove_flag;
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setSize(String size) {
		this.size = size;
	}
	
	/**
	 * A date string of 01/01/1970 also sets fullDate to the current time, and any other string
	 * leaves fullDate unchanged. A null date throws, because equalsIgnoreCase is called on it.
	 */
	public void setDate(String date) {
		this.date = date;
		if (date.equalsIgnoreCase("01/01/1970")) {
			Date dt = new Date();
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
			format.format(dt);
			fullDate = dt;
		}
	}
	
	public String getName() {
		return name;
	}
	
	public String getSize() {
		return this.size;
	}
	
	public String getDate() {
		return this.date;
	}

	public boolean getComplete() {
		return this.is_complete;
	}
	
	public void setComplete(boolean flag) {
		this.is_complete = flag;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public String getPath() {
		return this.path;
	}
	
	public Bitmap getThumb() {
		return this.thumb;
	}
	
	public void setThumb(Bitmap bmp) {
		this.thumb = bmp;
	}
	
	public boolean getRemoveFlag() {
		return this.remove_flag;
	}
	
	public void setRemoveFlag(boolean flag) {
		this.remove_flag = flag;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public long getId() {
		return id;
	}
	
	public void setInProgress(boolean flag) {
		this.inProgress = flag;
	}
	
	public boolean getInProgress() {
		return inProgress;
	}
	
	public void setFullDate(Date date) {
		this.fullDate = date;
	}
	
	public Date getFullDate() {
		return this.fullDate;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
}
