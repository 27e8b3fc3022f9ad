package com.velbetix.ad.model;

/**
 * One action report; ActionManager reads appID, adID, time, adLayout, actionType, adType and
 * content.
 */
public final class UserInfoData {
	public String appID = null;
	public String adID = null;
	public String userID = null; // DeviceID
	public String cy = null;
	public String time = null;
	public String lon = null;
	public String lat = null;
	public String content = null;
	public String adLayout = "0"; //Ad Layout No
	
	private String status = null;
	
	public short actionType = 0; // 0: others , 1: user open , 2: user click , 3 : user content click , 4 : init
	public short adType = 0;
}
