package com.welmelor.lib.util;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;

/**
 * Keeps the objects that were recycled and hands them out again before it creates new ones.
 */
public abstract class YoPool<T> {
	/** The objects waiting to be handed out. */
	public ArrayList<T> mObjectList = new ArrayList<T>();
	/** Resets an entity when it is handed out. */
	public boolean mAutoReset = true;

	/**
	 * Called only when no recycled object is waiting.
	 */
	public abstract T onCreateNewObject();

	public synchronized T getObject() {
		// Takes from the end, so the most recently recycled object comes out first and the removal
		// costs no shifting.
		final T object = mObjectList.isEmpty() ? onCreateNewObject() : mObjectList.remove(mObjectList.size() - 1);
		// Freshly created entities are reset too; objects that are not entities never are.
		if (mAutoReset && object instanceof IEntity) {
			((IEntity) object).reset();
		}
		return object;
	}

	public synchronized void recycle(final T pObject) {
		// Skips an object already waiting, so one object can never be handed out twice.
		if (!mObjectList.contains(pObject)) {
			mObjectList.add(pObject);
		}
	}

	public synchronized void clear() {
		mObjectList.clear();
	}
}
