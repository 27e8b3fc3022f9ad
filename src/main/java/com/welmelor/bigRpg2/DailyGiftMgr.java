/*
 * Keeps the "daily" save file and starts the daily check. checkDailyGift requests the server time,
 * and DailyGiftUpdateHandler later compares that time with the file, updates it and sets
 * mHasChecked. isToday is the calendar-day test that handler uses.
 */
package com.welmelor.bigRpg2;

import android.annotation.SuppressLint;

import com.welmelor.lib.network.YoWebAccessor;
import com.welmelor.lib.util.save.YoSaveFile;
import com.welmelor.lib.util.save.YoSaveManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 向server取得server時間，
 * 和save檔裡記錄的時間比較，
 * 若判斷為非同日，則紀錄新時間，及resetData
 *
 */
public final class DailyGiftMgr {
	public static DailyGiftMgr instance;
	
	final String TAG = "DailyGiftMgr";
	
	/**
	 * Set to true by DailyGiftUpdateHandler only after a reply starting with "@" has been handled
	 * and the file saved.
	 */
	public boolean mHasChecked = false;
	YoSaveFile mDailyGiftFile;
	
	public static DailyGiftMgr getInstance(){
		if (instance == null)
			instance = new DailyGiftMgr();
		return instance;
	}
	
	public DailyGiftMgr(){
		mDailyGiftFile = YoSaveManager.getInstance().getSaveFile("daily");
	}
	
	/**
	 * Returns at once; the handler's onDailyGift runs later from DailyGiftUpdateHandler, or never
	 * if the reply is rejected there.
	 */
	public void checkDailyGift(ICheckGiftHandler handler){
		new YoWebAccessor("http://time.gamestudio.example/serverTime.html").getHTML(new DailyGiftUpdateHandler(this, handler));
	}
	
	public interface ICheckGiftHandler {
		abstract void onDailyGift();
	}
	
	@SuppressLint("SimpleDateFormat")
	public static boolean isToday(String date, String saveDate){
		boolean bool = true;
		// An empty value on either side counts as the same day.
		if (saveDate.equals("") || date.equals(""))
			return bool;
		String date2 = saveDate;
		// Both strings get semicolons in place of colons to match the HH;mm;ss pattern; a string
		// in any other layout fails to parse and yields false.
		date2 = date2.replace(":", ";");
		date = date.replace(":", ";");
		
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH;mm;ss");
			Calendar lastDate = Calendar.getInstance();
			lastDate.setTime(df.parse(date2));
			
			Calendar nowDate = Calendar.getInstance();
			nowDate.setTime(df.parse(date));

			// Only day, month and year are compared, so 23;59;59 and 00;00;01 on the following day
			// are different days.
			bool = lastDate.get(Calendar.DAY_OF_MONTH) == nowDate.get(Calendar.DAY_OF_MONTH) &&
			lastDate.get(Calendar.MONTH) == nowDate.get(Calendar.MONTH) &&
			lastDate.get(Calendar.YEAR) == nowDate.get(Calendar.YEAR);
		} catch (ParseException e) {
			e.printStackTrace();
			bool = false;
		}
		
		return bool;
	}
}
