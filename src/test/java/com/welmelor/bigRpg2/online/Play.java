package com.welmelor.bigRpg2.online;

import android.app.Activity;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.scene.StageScene;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.YoScene;
import com.welmelor.lib.util.widget.YoSpriteText;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;

/** A player's hands for the online jobs: finds what shows by its label or texture and touches it. */
final class Play {
	/** Game time passes at about the pace of real time, so the network threads keep up with it. */
	static boolean await(final BooleanSupplier pCondition, final double pSeconds) {
		// Game time moves in 0.05 s steps with 40 ms of real sleep. The condition is checked once
		// more after the last step, so a late change still counts.
		for (double t = 0; t < pSeconds; t += 0.05) {
			if (pCondition.getAsBoolean()) {
				return true;
			}
			GameHost.advance(0.05);
			sleep(40);
		}
		return pCondition.getAsBoolean();
	}

	/** Waits until the named scene is the one the engine shows. */
	static boolean awaitScene(final String pName, final double pSeconds) {
		return await(() -> {
			final YoScene current = YoActivity.mBaseActivity.getCurrentScene();
			// Both the game's current scene and the engine's shown scene must match, since the
			// name can change before the engine shows the scene.
			return current != null && pName.equals(current.mName) && YoActivity.ENGINE.getScene() == current.mScene;
		}, pSeconds);
	}

	/** Waits until a text that reads exactly the words shows. */
	static boolean awaitLabel(final String pWords, final double pSeconds) {
		return await(() -> label(pWords) != null, pSeconds);
	}

	/** The first showing text that reads exactly the words (HUD first, then the scene), or null. */
	static Text label(final String pWords) {
		// HUD first, since its labels sit above the scene.
		final Text hud = find(YoActivity.CAMERA.getHUD(), pWords);
		return hud != null ? hud : find(YoActivity.ENGINE.getScene(), pWords);
	}

	/** The number the scene shows in sprite digits (a room or trade ID). */
	static int number() {
		// A scene without sprite digits throws rather than returning a number.
		return Integer.parseInt(((YoSpriteText) find(YoActivity.ENGINE.getScene(), YoSpriteText.class)).getText());
	}

	/** The first showing sprite drawn with the named texture (HUD first, then the scene), or null. */
	static RectangularShape sprite(final String pTexture) {
		final Object region = YoActivity.mBaseActivity.getTexture(pTexture);
		final RectangularShape hud = find(YoActivity.CAMERA.getHUD(), region);
		return hud != null ? hud : find(YoActivity.ENGINE.getScene(), region);
	}

	@SuppressWarnings("unchecked")
	private static <T> T find(final IEntity pEntity, final Object pWhat) {
		// A hidden entity is skipped with all its children, so only what shows is found.
		if (pEntity == null || !pEntity.isVisible() || pWhat == null) {
			return null;
		}
		// A String matches a Text with exactly those words, a Class matches any instance of it,
		// and anything else matches a sprite's texture region by identity.
		if (pWhat instanceof String ? pEntity instanceof Text && ((Text) pEntity).getText().equals(pWhat)
				: pWhat instanceof Class ? ((Class<?>) pWhat).isInstance(pEntity)
				: pEntity instanceof BaseSprite && region((BaseSprite) pEntity) == pWhat) {
			return (T) pEntity;
		}
		for (int i = 0; i < pEntity.getChildCount(); i++) {
			final T found = find(pEntity.getChild(i), pWhat);
			if (found != null) {
				return found;
			}
		}
		// After the children, a scene's child scene is searched too.
		return pEntity instanceof Scene ? find(((Scene) pEntity).getChildScene(), pWhat) : null;
	}

	private static Object region(final BaseSprite pSprite) {
		try {
			// The texture region is a private field of BaseSprite, so it is read by reflection.
			final Field f = BaseSprite.class.getDeclaredField("mTextureRegion");
			f.setAccessible(true);
			return f.get(pSprite);
		} catch (final ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Touches the button whose label reads exactly the words. */
	static void tapLabel(final String pWords) {
		final Text text = label(pWords);
		if (text == null) {
			throw new AssertionError("No label \"" + pWords + "\" shows; the screen has " + GameHost.texts());
		}
		// The touch goes to the label's parent, the button the label sits on.
		GameHost.tap((RectangularShape) text.getParent());
	}

	/**
	 * Touches the labelled button whose answer comes over the network and takes the player off the
	 * world map. The game leaves a scene from its network thread while the engine may be updating
	 * it (the map's area buttons read lists that onExitScene empties), so here the engine waits,
	 * as it would between two frames, until the network thread has switched the scene.
	 */
	static void tapLeavingTheMap(final String pWords) {
		final YoScene from = YoActivity.mBaseActivity.getCurrentScene();
		final RectangularShape s = (RectangularShape) label(pWords).getParent();
		// The button's centre in scene coordinates. Scene entities are shifted by the camera's
		// offset to screen coordinates; HUD ones are already in screen coordinates.
		final float[] p = s.convertLocalToSceneCoordinates(s.getWidth() / 2, s.getHeight() / 2);
		IEntity root = s;
		while (root.getParent() != null) {
			root = root.getParent();
		}
		final boolean onHud = root == YoActivity.CAMERA.getHUD();
		final float x = onHud ? p[0] : p[0] - YoActivity.CAMERA.getMinX();
		final float y = onHud ? p[1] : p[1] - YoActivity.CAMERA.getMinY();
		touch(x, y, TouchEvent.ACTION_DOWN);
		touch(x, y, TouchEvent.ACTION_UP);
		// Up to 5 s for the network thread to switch scenes, without advancing the engine.
		for (int i = 0; i < 500 && YoActivity.mBaseActivity.getCurrentScene() == from; i++) {
			sleep(10);
		}
		sleep(50); // the rest of the network thread's handler
	}

	private static void sleep(final long pMillis) {
		try {
			Thread.sleep(pMillis);
		} catch (final InterruptedException e) {
			// Keeps the interrupt flag set for the caller.
			Thread.currentThread().interrupt();
		}
	}

	/** Touches the first showing sprite drawn with the named texture. */
	static void tapSprite(final String pTexture) {
		final RectangularShape s = sprite(pTexture);
		if (s == null) {
			throw new AssertionError("No sprite " + pTexture + " shows; the screen has " + GameHost.texts());
		}
		GameHost.tap(s);
	}

	/** The phone goes to sleep and wakes again: the activity pauses and resumes. */
	static void pauseAndResume() throws ReflectiveOperationException {
		// performPause and performResume are not public Activity methods, so they are called by
		// reflection; resume takes (boolean, String).
		final Method pause = Activity.class.getDeclaredMethod("performPause");
		final Method resume = Activity.class.getDeclaredMethod("performResume", boolean.class, String.class);
		pause.setAccessible(true);
		resume.setAccessible(true);
		pause.invoke(YoActivity.mBaseActivity);
		GameHost.advance(1);
		resume.invoke(YoActivity.mBaseActivity, false, "test");
	}

	/** Types a number on the showing number pad (NumBtn0..9). */
	static void type(final int pNumber) {
		// Digits are tapped in order: 120 taps NumBtn1, NumBtn2, then NumBtn0.
		for (final char c : String.valueOf(pNumber).toCharArray()) {
			tapSprite("NumBtn" + c);
		}
	}

	/** Puts a finger down at one point, holds, drags to another and lifts it there. */
	static void drag(final float pX, final float pY, final float pToX, final float pToY) {
		touch(pX, pY, TouchEvent.ACTION_DOWN);
		// The finger is held 0.3 s before moving, then passes through the midpoint before reaching
		// the end.
		GameHost.advance(0.3);
		touch((pX + pToX) / 2, (pY + pToY) / 2, TouchEvent.ACTION_MOVE);
		touch(pToX, pToY, TouchEvent.ACTION_MOVE);
		touch(pToX, pToY, TouchEvent.ACTION_UP);
		GameHost.advance(0.1);
	}

	/** Touches the screen at a point (down, then up). */
	static void tapAt(final float pX, final float pY) {
		touch(pX, pY, TouchEvent.ACTION_DOWN);
		touch(pX, pY, TouchEvent.ACTION_UP);
		GameHost.advance(0.1);
	}

	private static void touch(final float pX, final float pY, final int pAction) {
		YoActivity.ENGINE.onTouchEvent(TouchEvent.obtain(pX, pY, pAction));
	}

	/**
	 * Starts the program behind the signature check, creates a character in the first slot, picks
	 * it and takes the daily bonus: the village shows.
	 */
	static void toVillage() throws Exception {
		GameHost.enterBehindSignatureCheck();
		tapLabel("確認"); // the empty-slot warning
		tapSprite("CharEmptyCard");
		GameHost.waitForScene("CharCreateScene", 10);
		tapLabel("創立角色");
		GameHost.waitForScene("CharSelectScene", 10);
		tapSprite("CharCard");
		GameHost.waitForScene("VillageScene", 10);
		GameHost.awaitDailyCheck();
		awaitLabel("領取", 10);
		tapLabel("領取");
		GameHost.advance(1.5);
		tapAt(400, 240); // closes the reward
		// Waits up to 15 s; the result is not checked.
		GameHost.waitFor(() -> sprite("_YoNewAd") == null, 15); // the small promo banner on top goes up again
	}

	/** From the village: picks the mode (0 single, 2 AI party, 1 private room) and starts; the world map shows. */
	static void toStageScene(final int pMode) {
		// Mode 0 taps neither button, mode 2 taps SinglBtn, and mode 1 taps SinglBtn and then
		// MutilBtn.
		if (pMode != 0) {
			tapSprite("SinglBtn");
		}
		if (pMode == 1) {
			tapSprite("MutilBtn");
		}
		tapSprite("StartBtn");
		awaitScene("StageScene", 10);
	}

	/** On the world map: the first area, then its first stage. */
	static void tapFirstStage() {
		tapLabel("翠綠森林");
		// In mode 1 the stage's answer comes over the network, so the tap that waits for the scene
		// switch is used.
		if (StageScene.getInstance().getMode() == 1) {
			tapLeavingTheMap("翠綠森林 1");
		} else {
			tapLabel("翠綠森林 1");
		}
	}
}
