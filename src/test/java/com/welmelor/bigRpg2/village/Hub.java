package com.welmelor.bigRpg2.village;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.EditText;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.hud.DailyBonusWindow;
import com.welmelor.bigRpg2.hud.OkWindow;
import com.welmelor.bigRpg2.scene.VillageScene;
import com.welmelor.lib.R;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.hud.YoHud;
import com.welmelor.lib.input.YoInputWindow;

import java.lang.reflect.Field;
import java.util.Map;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers of this area: the way to the hub, the shapes that show by texture, typing into YoInputWindow. */
final class Hub {
	/**
	 * Gives the device its ANDROID_ID (the save key, which every phone has), goes behind the
	 * signature check to CharSelectScene and lets the title's small ad banner retract (10 s).
	 */
	static void start() throws Exception {
		androidId();
		GameHost.enterBehindSignatureCheck();
		GameHost.advance(11);
	}

	/** The device's ANDROID_ID, which keys the encoded saves; the program reads it at launch. */
	static void androidId() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"9774d56d682e549c");
	}

	/** From the fresh character select screen: closes the empty-slots warning and creates a warrior in slot 0. */
	static void createCharacter() {
		tapText(OkWindow.getInstance(), "確認");
		tap("CharEmptyCard");
		reach("CharCreateScene");
		GameHost.tapText("創立角色");
		reach("CharSelectScene");
	}

	/** Plays the character of the first card and takes the daily gift when the village offers it. */
	static void playCharacter() {
		tap("CharCard");
		reach("VillageScene");
		GameHost.awaitDailyCheck();
		if (GameHost.waitFor(() -> DailyBonusWindow.getInstance().isVisible() && GameHost.findText("領取") != null, 3)) {
			GameHost.tapText("領取");
			GameHost.advance(1.5);
			tapAt(400, 240);
		}
	}

	private static void reach(final String pScene) {
		if (!GameHost.waitForScene(pScene, 10)) {
			throw new AssertionError(pScene + " not reached; the screen has " + GameHost.texts());
		}
	}

	/** A start, a warrior in slot 0, and the village. */
	static void enterVillage() throws Exception {
		start();
		createCharacter();
		playCharacter();
	}

	/** The first showing shape drawn with the named texture (the HUD first, then the scene), or null. */
	static RectangularShape shape(final String pTexture) {
		final Object region = ((Map<?, ?>) field(YoActivity.mBaseActivity, "mTextureMap")).get(pTexture);
		final RectangularShape onHud = find(YoActivity.CAMERA.getHUD(), region);
		return onHud != null ? onHud : find(YoActivity.ENGINE.getScene(), region);
	}

	private static RectangularShape find(final IEntity pEntity, final Object pRegion) {
		if (pEntity == null || !pEntity.isVisible()) {
			return null;
		}
		if (pEntity instanceof BaseSprite && field(pEntity, "mTextureRegion") == pRegion && onScreen((RectangularShape) pEntity)) {
			return (RectangularShape) pEntity;
		}
		for (int i = 0; i < pEntity.getChildCount(); i++) {
			final RectangularShape found = find(pEntity.getChild(i), pRegion);
			if (found != null) {
				return found;
			}
		}
		return pEntity instanceof Scene ? find(((Scene) pEntity).getChildScene(), pRegion) : null;
	}

	/** Whether the shape's middle lies on the screen (the hub's camera shows 0..800, 0..480), where a finger reaches. */
	private static boolean onScreen(final RectangularShape pShape) {
		final float[] p = pShape.convertLocalToSceneCoordinates(pShape.getWidth() / 2, pShape.getHeight() / 2);
		return p[0] >= 0 && p[0] <= 800 && p[1] >= 0 && p[1] <= 480;
	}

	/** What the village's bar (mGoldBar, mDiamondBar, mPowerBar) shows in its sprite digits. */
	static String bar(final String pBar) {
		return (String) field(field(field(VillageScene.getInstance(), pBar), "mText"), "mTextString");
	}

	/** A field the screen or the device shows but the code keeps to itself (a sprite's texture, a socket's state). */
	static Object field(final Object pOwner, final String pName) {
		for (Class<?> c = pOwner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				final Field f = c.getDeclaredField(pName);
				f.setAccessible(true);
				return f.get(pOwner);
			} catch (final NoSuchFieldException e) {
				continue;
			} catch (final IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + pName + " in " + pOwner.getClass());
	}

	/** Taps the shape drawn with the named texture. */
	static void tap(final String pTexture) {
		final RectangularShape shape = shape(pTexture);
		if (shape == null) {
			throw new AssertionError("No " + pTexture + " shows; the screen has " + GameHost.texts());
		}
		GameHost.tap(shape);
	}

	/** Taps the button labelled with the words inside the given window. */
	static void tapText(final YoHud pWindow, final String pWords) {
		final Text text = text(pWindow, pWords);
		if (text == null) {
			throw new AssertionError("No text \"" + pWords + "\" shows in " + pWindow.getName() + "; the screen has " + GameHost.texts());
		}
		GameHost.tap((RectangularShape) text.getParent());
	}

	private static Text text(final IEntity pEntity, final String pWords) {
		if (pEntity == null || !pEntity.isVisible()) {
			return null;
		}
		if (pEntity instanceof Text && ((Text) pEntity).getText().contains(pWords)) {
			return (Text) pEntity;
		}
		for (int i = 0; i < pEntity.getChildCount(); i++) {
			final Text found = text(pEntity.getChild(i), pWords);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Touches the screen at a point (down, then up). */
	static void tapAt(final float pX, final float pY) {
		YoActivity.ENGINE.onTouchEvent(TouchEvent.obtain(pX, pY, TouchEvent.ACTION_DOWN));
		YoActivity.ENGINE.onTouchEvent(TouchEvent.obtain(pX, pY, TouchEvent.ACTION_UP));
		GameHost.advance(0.1);
	}

	/** Presses the device's back key. */
	static void back() {
		YoActivity.mBaseActivity.runOnUiThread(() -> YoActivity.mBaseActivity.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		GameHost.advance(0.2);
	}

	/** Types into the YoInputWindow the last tap started and presses its OK, as the player does. */
	static void type(final String pText) {
		final Intent intent = shadowOf(YoActivity.mBaseActivity).getNextStartedActivity();
		if (intent == null || !YoInputWindow.class.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("No text input window was started: " + intent);
		}
		final YoInputWindow input = Robolectric.buildActivity(YoInputWindow.class, intent).setup().get();
		((EditText) input.findViewById(R.id.editText1)).setText(pText);
		input.findViewById(R.id.button1).performClick();
		GameHost.advance(0.2);
	}
}
