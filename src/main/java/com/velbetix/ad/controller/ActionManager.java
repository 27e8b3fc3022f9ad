/*
 * Throttles ad action reports and sends them to a remote record endpoint on a background task.
 * actionASync first runs actionCheck, which drops a repeated click (type 2) on the same ad in
 * AppConnection's ad list while it is inside the accept window, and drops an init report (type 4)
 * once a marker file named after the app ID exists in the cache folder. Any other action starts a
 * ConnectActionTask. That task builds the query with actionUrlParams, sends it through
 * AppURLConnection, and treats a reply containing "1" as success. After a successful init it
 * writes the marker file with the report time.
 */
package com.velbetix.ad.controller;

import android.os.AsyncTask;

import com.velbetix.ad.AppConnection;
import com.velbetix.ad.AppLog;
import com.velbetix.ad.AppURLConnection;
import com.velbetix.ad.model.AdData;
import com.velbetix.ad.model.UserInfoData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public final class ActionManager
{
	/**
	 * Compared against truncated whole minutes with <=, so a repeat click is dropped until the gap
	 * reaches acceptMinute+1 full minutes: with 2, a gap of 179999 ms gives 2 and is dropped, and
	 * 180000 ms gives 3 and passes.
	 */
	private static int acceptMinute=2; //两次事件之间有效间隔

	/**
	 * Overwritten on every accepted action, so it refers only to the most recently started task.
	 */
	static ConnectActionTask connectTask = null;
	
	/**
	 * 记录时间到文件，成功返回0，失败返回1
	 */
	private static short initWriteFile(String fileName, String message)
	{
		short returnValue = 0;
		try
		{
			// Opening with FileOutputStream truncates any existing file, and getBytes encodes the
			// message in the platform default charset.
			FileOutputStream fout = new FileOutputStream(fileName);
			byte[] bytes = message.getBytes();
			fout.write(bytes);
			fout.close();
		}
		catch (FileNotFoundException e)
		{
			AppLog.d("TestFile", "File not found.");
			returnValue = 1;
		} 
		catch (IOException e)
		{
			AppLog.d("TestFile", "File write error.");
			returnValue = 1;
		}
		return returnValue;
	}
	
	/**
	 * Returns ERROR_CODE_INIT to let the action through or ERROR_CODE_ACTION_CHECK_FAILED to drop
	 * it; action types other than 2 and 4 always pass.
	 */
	private static short actionCheck(Object _command, UserInfoData _data) {
		short returnValue = AppConnection.ERROR_CODE_INIT;
		
		switch (_data.actionType) {
		case 2:
			AdData ad = null;
			long lastTime = 0;
			try
			{
				// _command must be a String holding the ad's index in the ad list. A non-String, a
				// non-numeric value or a negative index throws, the catch absorbs it, and ad stays
				// null with lastTime 0, so the click passes unthrottled.
				int adIndex = Integer.parseInt((String)_command);
				List<AdData> _adList =  AppConnection.getInstance(null).getAdList();
				if (_adList.size()>0 && adIndex < _adList.size())
				{
					ad = _adList.get(adIndex);
					lastTime = ad.lastActionTime;
				}
			}
			catch(Exception err)
			{}
				
			// The first click on an ad finds lastActionTime 0, so it always passes and stamps the
			// current time; throttling applies from the second click.
			if (lastTime==0)
			{
				lastTime = System.currentTimeMillis();
				if (ad!=null)
				{
					ad.lastActionTime = lastTime;
				}
				return returnValue;
			}
			//两个操作的时间间隔不到acceptMinute分钟，丢弃操作
			long msGaps = System.currentTimeMillis() - lastTime;
			// A negative gap, as when the clock moved back, is never throttled.
			if (msGaps > 0)
			{
				if ((msGaps/1000/60) <= acceptMinute)
				{
					returnValue = AppConnection.ERROR_CODE_ACTION_CHECK_FAILED;
				}
			}
			// Only accepted clicks refresh the stamp, so dropped clicks don't extend the window.
			// Clicks at 0 s, 100 s and 200 s: the second is 1 minute after the first and is
			// dropped, and the third is 3 minutes after it, passes, and stamps 200 s.
			if (returnValue != AppConnection.ERROR_CODE_ACTION_CHECK_FAILED)
			{
				// ad is non-null here because a non-zero lastTime can only have come from it.
				ad.lastActionTime = System.currentTimeMillis();
			}
			break;
		case 4:
			// An empty cacheFolder skips the marker check, so init is then sent every time.
			if (AppConnection.cacheFolder.length() > 0)
			{
		        File file = new File(AppConnection.cacheFolder + File.separator + AppConnection.getAppID());
		        if(file.exists())
		        {
		        	returnValue = AppConnection.ERROR_CODE_ACTION_CHECK_FAILED;
		        }
			}
			break;
		}
		return returnValue;
	}

	/**
	 * Types 1, 2 and 3 get the same fields, and type 3 also appends content. Type 2 yields
	 * "?ver=1.0&appid=…&adid=…&deviceid=…&time=…&adlayout=…&actiontype=2&adtype=…&dt=2&mac=…". Any
	 * other type, init included, yields just "?". Null fields concatenate as the text "null".
	 */
	public static String actionUrlParams(UserInfoData _data)
	{
		
		StringBuffer urlParams = new StringBuffer("?");

		switch( _data.actionType)
		{
		case 2://user click
			urlParams.append("ver=1.0&");
			urlParams.append("appid="	   + _data.appID   + "&");
			urlParams.append("adid="	   + _data.adID  + "&");
			urlParams.append("deviceid=" + AppConnection.getDeviceID() + "&");
			urlParams.append("time="	   + _data.time+ "&");
			urlParams.append("adlayout=" + _data.adLayout + "&");
			urlParams.append("actiontype=" + _data.actionType + "&");
			urlParams.append("adtype=" + _data.adType + "&");
			urlParams.append("dt=2&");
			urlParams.append("mac="	   + AppConnection.getDeviceMacAddress());
            break;
		case 1://user open
			urlParams.append("ver=1.0&");
			urlParams.append("appid="	   + _data.appID   + "&");
			urlParams.append("adid="	   + _data.adID  + "&");
			urlParams.append("deviceid=" + AppConnection.getDeviceID() + "&");
			urlParams.append("time="	   + _data.time + "&");
			urlParams.append("adlayout=" + _data.adLayout + "&");
			urlParams.append("actiontype=" + _data.actionType + "&");
			urlParams.append("adtype=" + _data.adType + "&");
			urlParams.append("dt=2&");
			urlParams.append("mac="	   + AppConnection.getDeviceMacAddress());
            break;
		case 3://user content click
			urlParams.append("ver=1.0&");
			urlParams.append("appid="	   + _data.appID   + "&");
			urlParams.append("adid="	   + _data.adID  + "&");
			urlParams.append("deviceid=" + AppConnection.getDeviceID() + "&");
			urlParams.append("time="	   + _data.time + "&");
			urlParams.append("adlayout=" + _data.adLayout + "&");
			urlParams.append("actiontype=" + _data.actionType + "&");
			urlParams.append("adtype=" + _data.adType + "&");
			urlParams.append("dt=2&");
			urlParams.append("mac="	   + AppConnection.getDeviceMacAddress() + "&");
			urlParams.append("content="   + _data.content);
			break;
		default:
			break;
		}

		return urlParams.toString();
	}

	

	/**
	 * Returns ERROR_CODE_ACTION_CHECK_FAILED when throttled and otherwise ERROR_CODE_INIT at once;
	 * the server's answer is never reported back to the caller. Being an AsyncTask, execute must
	 * run on the main thread.
	 */
	public static short actionASync(Object _command, UserInfoData _data)
	{
		short returnValue = AppConnection.ERROR_CODE_INIT;
		
		if (actionCheck(_command, _data)==AppConnection.ERROR_CODE_ACTION_CHECK_FAILED)
		{
			returnValue = AppConnection.ERROR_CODE_ACTION_CHECK_FAILED;
		}
		else
		{        
			connectTask = new ConnectActionTask();
			connectTask.setData(_data);
			connectTask.setCommand(_command);
			connectTask.execute();
		}
		return returnValue;
	}

	/**
	 * setData and setCommand must be called before execute; doInBackground reads only _data.
	 */
	private static final class ConnectActionTask extends AsyncTask<Object, Object, Object>
	{
		private UserInfoData _data;
		private Object _command;

		public final void setData(UserInfoData tdata)
		{
			this._data = tdata;
		}
		
		public final void setCommand(Object tcommand)
		{
			this._command = tcommand;
		}
		
		
		@Override
		protected final Object doInBackground(Object... arg0) 
		{
			short initCode = AppConnection.ERROR_CODE_INIT;
			if(_data == null)
			{
				initCode = AppConnection.ERROR_CODE_NULL_DATA_REQUEST;
			}
			
			AppURLConnection myURLConnection = new AppURLConnection();
					
			String urlParams = actionUrlParams(_data);
			System.out.println("action = " + urlParams);
			String info = myURLConnection.connectToURL("http://api.ad-service.example/record2.php", urlParams);
			
			if(info != null && info.length() != 0)
			{
				
				short returnCode = AppConnection.ERROR_CODE_WRONG_DATA_FORMAT;
				// ...Info解析...
				int statusIndex = info.indexOf("1");
				// The reply counts as success if the character "1" appears anywhere in it, so "1"
				// and "status=10" both succeed.
				if (statusIndex >= 0)
				{
					returnCode = AppConnection.ERROR_CODE_SUCCEED;
				}
				AppLog.i("ConnectTask", info);
	
				if(returnCode == AppConnection.ERROR_CODE_SUCCEED)
				{
					
					// Only init has follow-up work: the marker written here is what actionCheck
					// later finds, so a successful init is reported once per cache folder.
					switch( _data.actionType)
					{
					case 4://user init
						if (AppConnection.cacheFolder.length() > 0)
						{
					        File file = new File(AppConnection.cacheFolder + File.separator + AppConnection.getAppID());
					        if(!file.exists())
					        {
					        	//write file with time
					        	int wret = initWriteFile(AppConnection.cacheFolder + File.separator + AppConnection.getAppID(), _data.time);
					        	if (wret==0)
					        	{
				        			AppLog.d("actionManage", "write init file succeed");
					        	}
					        	else
					        	{
				        			AppLog.d("actionManage", "write init file wrong");
					        	}
					        }
						}
						break;
					}
				}
				else
				{
					// The returned Boolean goes nowhere because onPostExecute isn't overridden; an
					// empty or null reply still ends in true.
					return false;
				}
	
			}
			else
			{
				AppLog.w("ConnectTask", "connect error");
			}//if(info != null)
	
			return true;
		}
		
	}
}
