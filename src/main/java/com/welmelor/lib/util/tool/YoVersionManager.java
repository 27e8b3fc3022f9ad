/*
 * Singleton that reports the installed version code of this project's package, whose name is built
 * from the base activity's project name.
 */
package com.welmelor.lib.util.tool;

import android.content.pm.PackageManager;

import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.save.YoSaveFile;
import com.welmelor.lib.util.save.YoSaveManager;

public final class YoVersionManager {
	public static YoVersionManager instance;
	
	public static YoVersionManager getInstance(){
		if (instance == null) {
			instance = new YoVersionManager();
		}
		return instance;
	}
	
	/**
	 * Field initializers run on the first getInstance call, so the base activity and the save
	 * manager must already be ready by then.
	 */
	String mProjectName = YoActivity.getBaseActivity().getProjectName();
	YoSaveFile mVersionSave = YoSaveManager.getInstance().createSaveFile("version").load();

	
	public final int getCurrentVersion(){
		int currentVersion = -1;
		try {
			// Package name is "com.welmelor." plus the project name; returns -1 when no such
			// package is installed.
			currentVersion = YoActivity.getBaseActivity().getPackageManager().getPackageInfo("com.welmelor." + mProjectName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }
		
		return currentVersion;
	}
}
