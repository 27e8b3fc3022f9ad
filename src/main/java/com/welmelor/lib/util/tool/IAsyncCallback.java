/*
 * Callback pair for AsyncTaskLoader: workToDo runs on its background thread, and onComplete runs
 * afterwards on the UI thread.
 */
package com.welmelor.lib.util.tool;

public interface IAsyncCallback {

	// ===========================================================
	// Methods
	// ===========================================================

	public void workToDo();

	/**
	 * 執行結束後，UI Thread 需執行的。
	 */
	public void onComplete();
}
