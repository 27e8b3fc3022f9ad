/*
 * Process-wide registry of save files keyed by file name, created once through init. The create
 * methods return any file already registered under that name, whatever its kind, so each name maps
 * to one object. The server passes start each file's upload or download and count completions
 * against mTotalCloudSaveCount, which grows through addCloudSaveCount rather than from the map
 * size.
 */
package com.welmelor.lib.util.save;

import com.welmelor.lib.util.YoInt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SaveManager to manage all your saving and loading easily
 */

public final class YoSaveManager
{
	String TAG = "YoSaveManager";
	public static YoSaveManager instance = null;
	String mProjectName;

	HashMap<String, YoSaveFile> mSaveMap;
	ArrayList<YoSaveFile> mBatchDeleteList;
	private YoSaveManager(String pProjectName)
	{
		mSaveMap = new HashMap<String, YoSaveFile>();
		mBatchDeleteList = new ArrayList<YoSaveFile>();
		mProjectName = pProjectName;
	}

	/**
	 * Only the first call builds the instance; later calls return it and ignore their project
	 * name, and getInstance returns null until the first call.
	 */
	public static YoSaveManager init(String pProjectName)
	{
		if (instance == null)
			instance = new YoSaveManager(pProjectName);
		return instance;
	}

	public static YoSaveManager getInstance()
	{
		return instance;
	}

	public synchronized YoSaveFile createSaveFile(final String pFileName)
	{
		// Lookup and insert share the instance lock, so two threads asking for the same new name
		// get one object.
		if (mSaveMap.containsKey(pFileName) == true)
			return mSaveMap.get(pFileName);
		else
		{
			YoSaveFile save = new YoSaveFile(pFileName);
			mSaveMap.put(pFileName, save);
			return save;
		}
	}
	
	public synchronized YoSaveFile createSaveFile(final String pFileName, final String pFileExtension)
	{
		if (mSaveMap.containsKey(pFileName) == true)
			return mSaveMap.get(pFileName);
		else
		{
			YoSaveFile save = new YoSaveFile(pFileName, pFileExtension);
			mSaveMap.put(pFileName, save);
			return save;
		}
	}
	
	/**
	 * If a plain create method already registered this name, that plain file is returned, not a
	 * double-save file.
	 */
	public synchronized YoSaveFile createDoubleSaveFile(final String pFileName)
	{
		if (mSaveMap.containsKey(pFileName) == true)
			return mSaveMap.get(pFileName);
		else
		{
			YoDoubleSaveFile save = new YoDoubleSaveFile(pFileName);
			mSaveMap.put(pFileName, save);
			return save;
		}
	}

	public YoSaveFile getSaveFile(String pFileName)
	{
		return mSaveMap.get(pFileName);
	}
	
	public interface IOnlineSaveHandler
	{
		public void onSaveComplete();
	}
	
	public interface IOnlineLoadHandler
	{
		public void onLoadComplete();
	}

	public String getProjectName()
	{
		return mProjectName;
	}
	
	public synchronized void addCloudSaveCount()
	{
		mTotalCloudSaveCount.add(1);
	}
	
	YoInt mTotalCloudSaveCount = new YoInt();
	
	/**
	 * The handler runs from each completion callback at which the completed count is at least
	 * mTotalCloudSaveCount; with a total of 2, it first runs when the second file finishes.
	 */
	public void saveAllToServer(final IOnlineSaveHandler pHandler)
	{
		final YoInt mFileCount = new YoInt();
		for (Map.Entry<String, YoSaveFile> e : mSaveMap.entrySet())
		{
			e.getValue().saveServer(new YoSaveFile.IOnlineSaveHandler()
			{
				@Override
				public void onSaveComplete()
				{
					mFileCount.add(1);
						if (mFileCount._getOriginalValue() >= mTotalCloudSaveCount._getOriginalValue())
							pHandler.onSaveComplete();
				}
			});
		}
	}
	
	public void loadAllFromServer(final IOnlineLoadHandler pHandler)
	{
		// Counted from one download thread per file: an atomic count reaches the total once, so
		// pHandler is called once. Success and failure both count toward completion, so pHandler
		// is called even when some loads fail.
		final AtomicInteger mFileCount = new AtomicInteger();
		for (Map.Entry<String, YoSaveFile> e : mSaveMap.entrySet())
		{
			e.getValue().loadServer(new YoSaveFile.IOnlineLoadHandler()
			{
				@Override
				public void onLoadFail()
				{
					if (mFileCount.incrementAndGet() >= mTotalCloudSaveCount._getOriginalValue())
						pHandler.onLoadComplete();
				}

				@Override
				public void onLoadComplete(YoSaveFile pSaveFile)
				{
					if (mFileCount.incrementAndGet() >= mTotalCloudSaveCount._getOriginalValue())
						pHandler.onLoadComplete();
				}
			});
		}
	}
}
