package com.welmelor.bigRpg2.bag;

import android.view.KeyEvent;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.BaseItem;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.widget.YoSpriteText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;

/** The player's hand for the bag tests: a new character into the village and CharScene, touches on pictures. */
final class Hand {
	private Hand() {
	}

	/** From the start, behind the signature check: creates a character in the first slot and enters the village. */
	static void intoVillage() throws Exception {
		GameHost.enterBehindSignatureCheck();
		// Lets the scene enter before the first tap.
		GameHost.advance(1);
		// With no character yet, CharSelectScene warns (an OkWindow without a listener).
		GameHost.tapText("確認");
		tapPicture("CharEmptyCard");
		// The return value of each wait is ignored here; a timeout shows up later as a missing
		// picture.
		GameHost.waitForScene("CharCreateScene", 10);
		GameHost.advance(1);
		GameHost.tapText("創立角色");
		GameHost.waitForScene("CharSelectScene", 10);
		GameHost.advance(1);
		tapPicture("CharCard");
		GameHost.waitForScene("VillageScene", 20);
		// Gives the village time to open the daily window before the check below.
		GameHost.advance(2);
		// The first day's bonus window: redeem, then a tap anywhere closes it.
		GameHost.awaitDailyCheck();
		GameHost.tapText("領取");
		GameHost.advance(2);
		tapPicture("White");
		GameHost.advance(0.5);
	}

	/** Village, then its Char button. */
	static void intoCharScene() throws Exception {
		intoVillage();
		openCharScene();
	}

	/** The village's Char button. */
	static void openCharScene() {
		tapPicture("CharBtn");
		GameHost.waitForScene("CharScene", 10);
		GameHost.advance(1);
	}

	/** Puts an item into the bag, as a drop or a purchase does. */
	static void give(final BaseItem pItem) {
		Bag.getInstance().addItem(pItem);
		// Half a second lets the bag's pictures catch up before a test counts them.
		GameHost.advance(0.5);
	}

	/** The first showing sprite drawn from the named texture (the HUD's first), or null. */
	static BaseSprite picture(final String pTexture) {
		final List<BaseSprite> found = pictures(pTexture);
		return found.isEmpty() ? null : found.get(0);
	}

	/** How many showing sprites draw from the named texture. */
	static int count(final String pTexture) {
		return pictures(pTexture).size();
	}

	/** The number a bar shows (gold, diamonds, ability points): the sprite-drawn text on its picture. */
	static String number(final String pBarTexture) {
		final BaseSprite bar = picture(pBarTexture);
		// A null bar ends the loop at once and falls through to the error.
		for (int i = 0; bar != null && i < bar.getChildCount(); i++) {
			if (bar.getChild(i) instanceof YoSpriteText) {
				return ((YoSpriteText) bar.getChild(i)).getText();
			}
		}
		throw new AssertionError("No number on " + pBarTexture);
	}

	/** Whether a showing text on the HUD (the windows and the item panel) contains the words. */
	static boolean onHud(final String pWords) {
		return hudText(YoActivity.CAMERA.getHUD(), pWords, false);
	}

	/** Whether a button labelled exactly so shows on the HUD. */
	static boolean buttonOnHud(final String pLabel) {
		return hudText(YoActivity.CAMERA.getHUD(), pLabel, true);
	}

	private static boolean hudText(final IEntity pEntity, final String pWords, final boolean pExact) {
		// A hidden entity hides its whole subtree, so the search stops there.
		if (pEntity == null || !pEntity.isVisible()) {
			return false;
		}
		// Exact matching keeps a button label from matching a longer text; messages only need to
		// contain the words.
		if (pEntity instanceof Text && (pExact ? ((Text) pEntity).getText().equals(pWords) : ((Text) pEntity).getText().contains(pWords))) {
			return true;
		}
		for (int i = 0; i < pEntity.getChildCount(); i++) {
			if (hudText(pEntity.getChild(i), pWords, pExact)) {
				return true;
			}
		}
		// A scene's child scene is not among its children, so it is searched separately.
		return pEntity instanceof Scene && hudText(((Scene) pEntity).getChildScene(), pWords, pExact);
	}

	/** The phone's back key. */
	static void back() {
		// Only the key-down is sent; the half second after it lets the game act on it.
		YoActivity.mBaseActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		GameHost.advance(0.5);
	}

	static void tapPicture(final String pTexture) {
		tapPicture(pTexture, 0);
	}

	/** Touches the n-th showing sprite drawn from the named texture. */
	static void tapPicture(final String pTexture, final int pNth) {
		final List<BaseSprite> found = pictures(pTexture);
		if (found.size() <= pNth) {
			// The error lists the screen's texts to show where the game had got to.
			throw new AssertionError("No picture " + pTexture + " #" + pNth + " shows; the screen has " + GameHost.texts());
		}
		GameHost.tap((RectangularShape) found.get(pNth));
	}

	/** The showing sprites drawn from the named texture, the HUD's first, in tree order. */
	static List<BaseSprite> pictures(final String pTexture) {
		final List<BaseSprite> found = new ArrayList<BaseSprite>();
		// An unknown texture gives no region and so an empty list.
		final BaseTextureRegion region = region(pTexture);
		if (region != null) {
			// The HUD is searched first, so index 0 is a window's picture whenever one shows over
			// the scene.
			collect(YoActivity.CAMERA.getHUD(), region, found);
			collect(YoActivity.ENGINE.getScene(), region, found);
		}
		return found;
	}

	private static void collect(final IEntity pEntity, final BaseTextureRegion pRegion, final List<BaseSprite> pFound) {
		if (pEntity == null || !pEntity.isVisible()) {
			return;
		}
		if (pEntity instanceof BaseSprite && same(region((BaseSprite) pEntity), pRegion)) {
			pFound.add((BaseSprite) pEntity);
		}
		for (int i = 0; i < pEntity.getChildCount(); i++) {
			collect(pEntity.getChild(i), pRegion, pFound);
		}
		if (pEntity instanceof Scene) {
			collect(((Scene) pEntity).getChildScene(), pRegion, pFound);
		}
	}

	/** The same picture, also when a sprite draws from a copy of the region. */
	private static boolean same(final BaseTextureRegion pA, final BaseTextureRegion pB) {
		// Both must draw the same rectangle of the same texture. pB is never null here, since
		// pictures checks it; pA may be a sprite's null field.
		return pA == pB || pA != null && pA.getTexture() == pB.getTexture() && pA.getX() == pB.getX() && pA.getY() == pB.getY()
				&& pA.getWidth() == pB.getWidth() && pA.getHeight() == pB.getHeight();
	}

	private static BaseTextureRegion region(final String pTexture) {
		try {
			// getTexture throws ClassCastException for a tiled texture's name, so the tiled lookup
			// is tried then.
			return YoActivity.mBaseActivity.getTexture(pTexture);
		} catch (final ClassCastException e) {
			return YoActivity.mBaseActivity.getTiledTexture(pTexture);
		}
	}

	private static BaseTextureRegion region(final BaseSprite pSprite) {
		try {
			// The region is read by reflection; if the field is missing, the test fails.
			final Field field = BaseSprite.class.getDeclaredField("mTextureRegion");
			field.setAccessible(true);
			return (BaseTextureRegion) field.get(pSprite);
		} catch (final ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
