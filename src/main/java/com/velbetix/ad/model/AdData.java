/*
 * Mutable holder for one ad's IDs, URLs, view and click-throttle timestamp, read and updated
 * directly by views and ActionManager.
 */
package com.velbetix.ad.model;

import android.view.View;

public final class AdData {
	public String adID = null;
	public String clickURL = null;
	public String imageURL = null;
	public boolean needUpdated = false;
	public short fileType = 0;
	public View adView = null;
	public long lastActionTime = 0; //最后一次点击事件的时间，0的时候可以点击，不为0则在一定时间内不再记录点击，避免一次产生多次的现象发生
	public String layoutNo= "0";
	private String status = "0";
}
