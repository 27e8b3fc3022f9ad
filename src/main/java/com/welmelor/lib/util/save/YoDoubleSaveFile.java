/*
 * Saves to internal storage and the SD card, and to a server when enabled, writing a first save at
 * once and folding later rapid saves into one deferred write.
 */
package com.welmelor.lib.util.save;

import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.tool.YoTimer;

public final class YoDoubleSaveFile extends YoSaveFile
{
	YoTimer mSaveTimer = new YoTimer(0.1f, false)
	{
		@Override
		public void onTimePassed()
		{
			_saveInternal();
			_saveSD();
			
			if (mIsSaveServer)
				_saveServer(mIsAutoUpload, null);
			
			mFirstSave = true;
			pause();
		}

	};

	public YoDoubleSaveFile(String pFileName)
	{
		super(pFileName);
	}

	@Override
	public final void save()
	{
		setBool("init", true);
		
		if (mFirstSave)
		{
			_saveInternal();
			_saveSD();
			
			if (mIsSaveServer)
				_saveServer(mIsAutoUpload, null);
			
			mFirstSave = false;
			mNoMoreSaveTimer.restart();
		}
		else
		{
			// Each later call restarts the 0.1 s timer, so saves 50 ms apart produce one write 0.1
			// s after the last, and that write re-arms the immediate path.
			mNoMoreSaveTimer.pause();
			mSaveTimer.restart();
		}
	}

	@Override
	public final YoSaveFile load()
	{
		_loadInternal();
		// The SD copy is read only when the internal data lacks the init flag that save always
		// sets.
		if (!getBool("init", false))
			_loadSD();
		
		return this;
	}

	@Override
	public final void delete()
	{
		YoActivity.getBaseActivity().deleteFile(mFileName);
		super.delete();
	}
}
