package com.welmelor.bigRpg2.hud;

import com.welmelor.bigRpg2.R;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.lib.YoActivity;

/**
 * Helper class to check if there is still space in the bag before adding items to it.
 */
public final class AddItemToBagCheck {

	static AddItemToBagCheck instance;

	public static AddItemToBagCheck getInstance() {
		if (instance == null)
			instance = new AddItemToBagCheck();

		return instance;
	}

	private AddItemToBagCheck() {

	}

	/**
	 * The handler runs only when the bag has at least one free slot. Otherwise a dialog asks about
	 * going to CharScene, and the handler is never called.
	 */
	public final void show(ICheckBagHandler handler) {
		// check if bag is full or not
		if (Bag.getInstance().mFreeSlot._getOriginalValue().intValue() > 0) {
			/////////////////////////
			// Bag not full
			/////////////////////////
			// handle add to bag event
			handler.onAddToBagEvent();
		} else {
			/////////////////////////
			// Bag is full, throw YesNoWindow asking if go to CharScene
			/////////////////////////
			YesNoWindow.getInstance().setText("背包空間不足", YoActivity.mBaseActivity.getRString(R.string.toBag));
			YesNoWindow.getInstance().show(new YesNoWindow.IYesNoWindowEvent() {

				@Override
				public final void onYesClicked(Window window) {
					window.hide();
					// The item is not added on this path, so the caller has to run the check again
					// after the player frees space.
					YoActivity.mBaseActivity.getCurrentScene().toScene("CharScene");
				}

				@Override
				public final void onNoClicked(Window window) {
					window.hide();
				}
			});
		}
	}

	/**
	 * Set a interface to handle what to do when checked that still have space to add item to bag
	 */
	public static interface ICheckBagHandler {
		/**
		 * Only execute function when can add item to bag
		 */
		public void onAddToBagEvent();

	}

}
