package com.welmelor.bigRpg2.daily;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.save.YoSaveFile;
import com.welmelor.lib.util.save.YoSaveManager;
import com.welmelor.lib.util.widget.YoSpriteText;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Predicate;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.text.Text;

import standin.server.HttpStandIn;

/**
 * What the tests of area 8 share: the way to a character and into the village, a finger for what
 * shows on the screen (a picture or a text inside the 800x480 view), the player's save file and the
 * server's day.
 */
final class Daily {
	/**
	 * 86,400,000 ms.
	 */
	static final long DAY = 24L * 3600 * 1000;

	private Daily() {
	}

	/** Behind the signature check: creates a character in the first slot and stops at its card. */
	static void createCharacter() throws Exception {
		GameHost.enterBehindSignatureCheck();
		GameHost.tapText("確認"); // the warning of an account without characters
		tapPicture("CharEmptyCard");
		GameHost.waitForScene("CharCreateScene", 10);
		GameHost.tapText("創立角色");
		GameHost.waitForScene("CharSelectScene", 10);
		// The studio's small house ad covers the top right corner for its first ten seconds.
		GameHost.waitFor(() -> !showsPicture("_YoNewAd"), 15);
	}

	/** From the character select scene: the card of the first character, into the village. */
	static void selectCharacter() {
		tapPicture("CharCard");
		GameHost.waitForScene("VillageScene", 10);
		GameHost.awaitDailyCheck();
		GameHost.advance(2);
	}

	/** A new character in the village (its daily login bonus window open). */
	static void enterVillage() throws Exception {
		createCharacter();
		selectCharacter();
	}

	/** The village's exit, then the same character again, as a player changing characters does. */
	static void reenterVillage() {
		tapPicture("ExitBtn");
		GameHost.waitForScene("CharSelectScene", 10);
		GameHost.advance(1);
		selectCharacter();
	}

	/** Redeems the daily login bonus and closes its window by a touch anywhere. */
	static void redeemDailyBonus() {
		GameHost.waitFor(() -> findText("領取") != null, 5); // it opens on the server's answer
		GameHost.tapText("領取");
		GameHost.advance(1.5);
		// Touching the gained amount's text, e.g. "x1000", closes the window.
		tap(shows(t -> t.getText().startsWith("x")));
	}

	/** The first character's save file, written and read through the program's own save code. */
	static YoSaveFile playerSave() {
		return YoSaveManager.getInstance().getSaveFile("player0");
	}

	/** A server time as the program saves it, the given ms from now. */
	static String serverTime(final long pFromNow) {
		// Hours, minutes and seconds are separated by ";"; the first 10 characters are the date.
		return new SimpleDateFormat("yyyy-MM-dd HH;mm;ss").format(new Date(System.currentTimeMillis() + pFromNow));
	}

	/** The servers' clock runs the given days ahead. */
	static void serverDaysAhead(final int pDays) {
		// DAY is a long, so the product is computed in long and cannot overflow an int.
		HttpStandIn.setClockShift(pDays * DAY);
	}

	/** Whether a sprite of the named texture shows inside the view. */
	static boolean showsPicture(final String pTexture) {
		return findPicture(pTexture) != null;
	}

	/** The first sprite of the named texture inside the view (the HUD's first, then the scene's), or null. */
	static RectangularShape findPicture(final String pTexture) {
		final Object region = YoActivity.mBaseActivity.getTexture(pTexture);
		// With region null, an unknown texture name finds nothing instead of any sprite whose
		// region is null.
		return find(e -> e instanceof BaseSprite && region != null && region(e) == region);
	}

	static void tapPicture(final String pTexture) {
		tap(findPicture(pTexture));
	}

	/** The number a bar's picture shows (its sprite text), e.g. the gold on "GoldBar". */
	static String barNumber(final String pBar) {
		final IEntity bar = findPicture(pBar);
		// Returns the first YoSpriteText child, or null if the bar has none.
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChild(i) instanceof YoSpriteText) {
				return ((YoSpriteText) bar.getChild(i)).getText();
			}
		}
		return null;
	}

	/** How many sprites of the named texture show inside the view. */
	static int countPictures(final String pTexture) {
		final Object region = YoActivity.mBaseActivity.getTexture(pTexture);
		final int[] count = new int[1];
		find(e -> {
			if (e instanceof BaseSprite && region(e) == region) {
				count[0]++;
			}
			// Always false, so find walks the whole tree and counts every match on the way.
			return false;
		});
		return count[0];
	}

	/** Touches the sprite of the named texture that sits in the same widget as the anchor's sprite. */
	static void tapPicture(final String pTexture, final String pAnchor) {
		final Object region = YoActivity.mBaseActivity.getTexture(pTexture);
		final IEntity widget = findPicture(pAnchor).getParent();
		// Searches only the anchor's parent widget, offset by the camera like the scene.
		tap(find(widget, e -> e instanceof BaseSprite && region(e) == region, YoActivity.CAMERA.getMinX(), YoActivity.CAMERA.getMinY()));
	}

	/** The first text inside the view that contains the words, or null. */
	static Text findText(final String pWords) {
		return shows(t -> t.getText().contains(pWords));
	}

	static void tapText(final String pWords) {
		final Text text = findText(pWords);
		// A text inside a shape, such as a button's label, taps its parent shape instead.
		tap(text != null && text.getParent() instanceof RectangularShape ? (RectangularShape) text.getParent() : text);
	}

	static Text shows(final Predicate<Text> pText) {
		return (Text) find(e -> e instanceof Text && pText.test((Text) e));
	}

	private static void tap(final RectangularShape pShape) {
		if (pShape == null) {
			throw new AssertionError("Not on the screen; it shows " + GameHost.texts());
		}
		GameHost.tap(pShape);
	}

	private static RectangularShape find(final Predicate<IEntity> pWhat) {
		// The HUD moves with the camera, so it is searched with no offset; the scene is offset by
		// the camera's top left. A match on the HUD wins.
		final RectangularShape onHud = find(YoActivity.CAMERA.getHUD(), pWhat, 0, 0);
		return onHud != null ? onHud
				: find(YoActivity.ENGINE.getScene(), pWhat, YoActivity.CAMERA.getMinX(), YoActivity.CAMERA.getMinY());
	}

	private static RectangularShape find(final IEntity pEntity, final Predicate<IEntity> pWhat, final float pLeft, final float pTop) {
		// An invisible entity hides its whole subtree.
		if (pEntity == null || !pEntity.isVisible()) {
			return null;
		}
		if (pEntity instanceof RectangularShape) {
			final RectangularShape shape = (RectangularShape) pEntity;
			final float[] p = shape.convertLocalToSceneCoordinates(shape.getWidth() / 2, shape.getHeight() / 2);
			// The centre must fall within the 800x480 view. With a camera left edge of 400, a
			// centre at scene x 1300 gives 900 and is skipped.
			if (p[0] - pLeft >= 0 && p[0] - pLeft <= 800 && p[1] - pTop >= 0 && p[1] - pTop <= 480 && pWhat.test(shape)) {
				return shape;
			}
		}
		// Depth first, testing a parent before its children.
		for (int i = 0; i < pEntity.getChildCount(); i++) {
			final RectangularShape found = find(pEntity.getChild(i), pWhat, pLeft, pTop);
			if (found != null) {
				return found;
			}
		}
		// A scene's child scene is searched last.
		return pEntity instanceof Scene ? find(((Scene) pEntity).getChildScene(), pWhat, pLeft, pTop) : null;
	}

	private static Object region(final IEntity pSprite) {
		try {
			// The region is read from BaseSprite's private field and compared by identity with the
			// one getTexture returns.
			final Field field = BaseSprite.class.getDeclaredField("mTextureRegion");
			field.setAccessible(true);
			return field.get(pSprite);
		} catch (final ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
