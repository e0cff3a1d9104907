/*
 * Holds one start-up splash ad as parsed from the stored ad data, through plain getters and
 * setters. equals and hashCode define identity by start time, end time, view type, area, picture
 * URL and vid; view time, duration and name are left out. SplashAdManager matches the decimal
 * hashCode against the stored set of downloaded ads, so changing either method changes which ads
 * it finds.
 */
package com.ralredor.plugin.analytics.miaozhen.splash;

import android.text.TextUtils;

public class SplashAdInfo {
	/**
	 * The viewType value that isFullScreen treats as full screen.
	 */
	private static final int VIEW_TYPE_FULLSCREEN = 2;

	private long startTime;
	private long endTime;
	private String area;
	private String picUrl;
	private int viewTime;
	private int viewType;
	private int duration;
	private int vid;
	private String adName;

	private boolean isSameString(String str1, String str2) {
		// True for the same reference, including two nulls, or for two equal non-empty strings. A
		// null and an empty string, or two distinct empty-string objects, count as different.
		return ((str1 == str2) || (!TextUtils.isEmpty(str1) && !TextUtils.isEmpty(str2) && str1.equals(str2)));
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setViewTime(int viewTime) {
		this.viewTime = viewTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setAdName(String name) {
		this.adName = name;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

	public int getViewTime() {
		return viewTime;
	}

	public int getViewType() {
		return viewType;
	}

	public int getDuration() {
		return duration;
	}

	public boolean isFullScreen() {
		return viewType == VIEW_TYPE_FULLSCREEN;
	}

	public int getVid() {
		return vid;
	}

	public String getAdName() {
		return adName;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		// A null argument fails the instanceof test and yields false.
		if ((o == this || (o instanceof SplashAdInfo))) {
			result = true;
			SplashAdInfo otherAdInfo = (SplashAdInfo) o;
			if (this.startTime != otherAdInfo.getStartTime() || 
					this.endTime != otherAdInfo.getEndTime() ||
					this.viewType != otherAdInfo.getViewType() ||
					!isSameString(this.area, otherAdInfo.getArea()) ||
					!isSameString(this.picUrl, otherAdInfo.getPicUrl())  ||
			        this.vid != otherAdInfo.getVid()) {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Sums the string hashes of each field's text form, so a null area or picUrl hashes as
		// "null"; for example, vid 5 adds "5".hashCode(), which is 53. The sum wraps on overflow.
		int result = ("" + startTime).hashCode() + ("" + endTime).hashCode() + ("" + viewType).hashCode() +("" + area).hashCode() + ("" + picUrl).hashCode() + ("" + vid).hashCode();
		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SplashAdInfo [");
		// adName is not part of the output.
		builder.append("picUrl=").append(picUrl).append(", viewTime=");
		builder.append(viewTime).append(", viewType=").append(viewType);
		builder.append(", area=").append(area).append(", startTime=").append(startTime);
		builder.append(", endTime=").append(endTime).append(", duration=").append(duration).append(", vid=").append(vid);
		return builder.toString();
	}

}
