/*
 * Keeps ad state in two layers of string-keyed maps. A single process-wide AdManager map holds
 * flags such as whether an ad is showing or whether a receiver is registered. Each ad unit has its
 * own map for its id, listeners, report URLs and marks. The unit subclasses put their defaults
 * into that map in the constructor, and callers then read and write entries through get and put.
 * The unit classes are inner classes, so each one must be created through an AdManager instance,
 * such as the one returned by getInstance.
 */
package com.ixvinix.pt.adp.view.internal;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class AdManager {
	
	public static final String KEY_AD_SHOWING = "adsing";
	public static final String KEY_BROADCASTRECEIVER_REGISTER = "bcr";
	
	public abstract class BaseAdUnit {
		
		/**
		 * Created in the constructor, so get and put never see it null; unlike the singleton map,
		 * it accepts null keys and values.
		 */
		protected HashMap map = null;
		
		protected BaseAdUnit(String adunitId) {
			map = new HashMap();
			// Every unit starts with its id stored, so get(KEY_ADUNIT_ID) returns the constructor
			// argument.
			map.put(BaseAdUnit.KEY_ADUNIT_ID, adunitId);
		}
		
		public Object get(String key) {
			return map.get(key);
		}

		public void put(String key, Object value) {
			map.put(key, value);
		}
		
		public void removeLeaveApplicationMark() {
			map.remove(BaseAdUnit.KEY_LEAVE_APPLICATION_MARK);
		}
		
		public void removePresentScreenMark() {
			map.remove(BaseAdUnit.KEY_PRESENT_SCREEN_MARK);
		}
		
		public static final String KEY_CONTEXT = "_context";
		public static final String KEY_ADTYPE = "adType";
		public static final String KEY_ADUNIT_ID = "adunitId";
		public static final String KEY_ADREQUEST = "adRequest";
		public static final String KEY_REPORT_SHOWAD_URL = "showAdUrl";
		public static final String KEY_REPORT_CLICK_URL = "clickUrl";
		public static final String KEY_TARGET_URL = "targetUrl";
		public static final String KEY_MEDIA_URL = "mediaUrl";
		public static final String KEY_SUB_MEDIA_URL = "subMediaUrl";
		public static final String KEY_TXID = "txId";
		public static final String KEY_AD = "ad";
		public static final String KEY_ADLISTENER = "adListener";
		public static final String KEY_ADSIZE = "adSize";
		public static final String KEY_CLICK_VALID_TIME = "cvt";
		public static final String KEY_IS_VIDEO_MUTE = "isMute";
		
		/**
		 * These marks are cleared by removePresentScreenMark and removeLeaveApplicationMark; once
		 * cleared, get returns null for them.
		 */
		public static final String KEY_PRESENT_SCREEN_MARK = "psm";
		public static final String KEY_LEAVE_APPLICATION_MARK = "lam";
		
		public static final String KEY_USER_AGENT = "userAgent";
		public static final String KEY_PLANID = "planId";
	}
	
	public class Banner extends BaseAdUnit { 
		public Banner(String adunitId) {
			super(adunitId);
		}
	} 

	
	
	public class Interstitial extends BaseAdUnit {
		public Interstitial(String adunitId) {
			super(adunitId);
			put(BaseAdUnit.KEY_REPORT_SHOWAD_URL, Interstitial.CONSTANTS_SHOWAD_URL);
			put(Interstitial.KEY_BEEN_NOTICE_PLAY_MARK, Boolean.FALSE);
		}
		
		public static final String CONSTANTS_SHOWAD_URL = "http://agent.adplatform.example/rmadp/g/ads";
		public static final String KEY_BEEN_NOTICE_PLAY_MARK = "kbnpm";
	}
	
	public class Video extends BaseAdUnit {
		public Video(String adunitId) {
			super(adunitId);
			put(BaseAdUnit.KEY_REPORT_SHOWAD_URL, Video.CONSTANTS_VIDEO_STATUS_URL);
		}
		public static final String KEY_DURATION_VIDEO = "duration";
		public static final String KEY_REPORT_DURATION = "rduration";
		public static final String KEY_VIDEOLISTENER = "videoListener";
		public static final String KEY_FACEBOOK_URL = "fb";
		public static final String CONSTANTS_VIDEO_STATUS_URL = "http://agent.adplatform.example/rmadp/g/adv";
		public static final String STATUS_START = "0";
		public static final String STATUS_PLAYING = "1";
		public static final String STATUS_FINISH = "2";
		public static final String STATUS_CLOSE_AD = "4";
		public static final String STATUS_CLOSE_FB = "5";
		public static final String STATUS_CLOSE_TARGETURL = "6";
	}


	
 
	/**
	 * ConcurrentHashMap throws NullPointerException for a null key in get or put, and for a null
	 * value in put.
	 */
	private ConcurrentHashMap adMap = new ConcurrentHashMap();

	/**
	 * volatile so that a thread which sees a non-null reference in the first, unlocked check also
	 * sees the fully constructed object.
	 */
	private static volatile AdManager instance = null;

	public static AdManager getInstance() {
		if (instance == null) {
			synchronized (AdManager.class) {
				// The second check inside the lock stops two threads that both passed the first
				// check from each creating an instance.
				if (instance == null) {
					instance = new AdManager();
				}
			}
		}
		return instance;
	}

	private AdManager() {
		
	}

	public Object get(String key) {
		return adMap.get(key);
	}
	
	public boolean isReceiverRegistered() {
		// Every call resets the ad-showing flag to false before the receiver flag is read.
		getInstance().put(KEY_AD_SHOWING, Boolean.FALSE);
		Object obj = get(AdManager.KEY_BROADCASTRECEIVER_REGISTER);
		if (obj != null) {
			// Expects a Boolean under this key; any other type makes the cast throw
			// ClassCastException, and an absent key gives false.
			return ((Boolean) obj).booleanValue();
		} else {
			return false;
		}
	}

	public void put(String key, Object value) {
		adMap.put(key, value);
	}
}
