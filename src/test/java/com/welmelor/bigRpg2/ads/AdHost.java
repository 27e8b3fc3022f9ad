package com.welmelor.bigRpg2.ads;

import android.view.KeyEvent;

import com.google.analytics.tracking.android.Tracker;
import com.welmelor.bigRpg2.GameHost;
import com.welmelor.lib.YoActivity;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.shape.RectangularShape;

/** More of the host's part for these tests: the back key, a shape found by place, the GA hits. */
final class AdHost {
	private AdHost() {
	}

	/** Presses the back key, as a finger on the phone does; true when the game took it. */
	static boolean back() {
		// The result is taken before advancing; the 0.2 seconds let the scene react.
		final boolean taken = YoActivity.mBaseActivity.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		GameHost.advance(0.2);
		return taken;
	}

	/** The first shape under the root (depth first) at that place in its parent. */
	static RectangularShape at(final IEntity pRoot, final float pX, final float pY) {
		// Exact float comparison with the position inside the parent; the first match depth first
		// wins.
		if (pRoot instanceof RectangularShape && pRoot.getX() == pX && pRoot.getY() == pY) {
			return (RectangularShape) pRoot;
		}
		for (int i = 0; i < pRoot.getChildCount(); i++) {
			final RectangularShape found = at(pRoot.getChild(i), pX, pY);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** From the character select scene: an empty first card, a warrior made, then the village. */
	static void createWarriorAndEnterVillage() {
		// The first card sits at 275, 75; tapping it while empty opens character creation.
		GameHost.tap(at(YoActivity.ENGINE.getScene(), 275, 75));
		GameHost.waitForScene("CharCreateScene", 10);
		GameHost.tapText("創立角色");
		GameHost.waitForScene("CharSelectScene", 10);
		// The same place now holds the new character, and tapping it enters the village.
		GameHost.tap(at(YoActivity.ENGINE.getScene(), 275, 75));
		GameHost.waitForScene("VillageScene", 10);
	}

	/** "affiliation tracker item category" of each Google Analytics transaction sent so far. */
	static List<String> gaHits() {
		final List<String> hits = new ArrayList<String>();
		// Locked while read, since the list is filled from other threads.
		synchronized (Tracker.transactions) {
			for (final Tracker.TrackedTransaction t : Tracker.transactions) {
				// Only the first item of each transaction is read; a transaction without items
				// would throw.
				hits.add(t.transaction.affiliation + " " + t.trackingId + " " + t.transaction.items.get(0).sku + " "
						+ t.transaction.items.get(0).productCategory);
			}
		}
		return hits;
	}
}
