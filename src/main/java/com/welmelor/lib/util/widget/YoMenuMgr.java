/*
 * Lazily creates one shared instance on the first getInstance call; it holds a public
 * name-to-YoMenuScene map for callers to fill and look up.
 */
package com.welmelor.lib.util.widget;

import java.util.HashMap;

public final class YoMenuMgr {

	private static YoMenuMgr instance;

	public HashMap<String, YoMenuScene> mMenuMap;

	// ==================================

	public static YoMenuMgr getInstance() {
		if (instance == null) {
			instance = new YoMenuMgr();
		}

		return instance;
	}

	// ==================================

	private YoMenuMgr() {
		mMenuMap = new HashMap<String, YoMenuScene>();
	}
}
