/*
 * Runs each callback's workToDo off the UI thread, keeps the array in mParams, then calls every
 * onComplete in the same order on the UI thread.
 */
package com.welmelor.lib.util.tool;

import android.os.AsyncTask;

public final class AsyncTaskLoader extends AsyncTask<IAsyncCallback, Void, Boolean> {
	IAsyncCallback[] mParams;

	@Override
	protected final Boolean doInBackground(final IAsyncCallback... pParams) {
		this.mParams = pParams;

		for (final IAsyncCallback params : pParams) {
			params.workToDo();
		}

		return true;
	}

	@Override
	protected final void onPostExecute(final Boolean pResult) {
		for (int i = 0, size = this.mParams.length; i < size; i++) {
			this.mParams[i].onComplete();
		}
	}
}
