package com.welmelor.bigRpg2.title;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.SaveKeyMgr;
import com.welmelor.bigRpg2.scene.TitleScene;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.hud.YoSmallAdHud;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.robolectric.RuntimeEnvironment;

import standin.server.ServerStandIn;

/**
 * What a phone has beyond GameHost.device: an ANDROID_ID (the key of the encoded saves) and a
 * device id (the IMEI the game reports). And the way behind the APK signature check for a login.
 */
final class Phone {
	static final String ANDROID_ID = "9774d56d682e549c";
	static final String IMEI = "356938035643809";

	/** The device's identity; the IMEI may be another (an emulator's). */
	static void identity(final String pImei) {
		final Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(pImei);
	}

	/** Stand-ins, a phone with the account and battery, the program launched into the title scene. */
	static void start(final String pAccount, final int pBattery) throws Exception {
		GameHost.startServers();
		identity(IMEI);
		GameHost.device(pAccount, pBattery);
		GameHost.launch();
		GameHost.waitForScene("TitleScene", 30);
	}

	/**
	 * Behind the signature check into the character select scene (its warning of no characters
	 * closed, the drop-in ad gone), then a new character in slot 0, made on the create scene.
	 */
	static void enterWithNewCharacter() throws Exception {
		identity(IMEI);
		GameHost.enterBehindSignatureCheck();
		GameHost.tapText("確認");
		GameHost.waitFor(() -> !YoSmallAdHud.getInstance().isVisible(), 15);
		tapAt(350, 200); // the empty card of slot 0
		GameHost.waitForScene("CharCreateScene", 10);
		tapButton("創立角色");
		GameHost.waitForScene("CharSelectScene", 10);
	}

	/** The title's login-key exchange with the server holding the key, run behind the signature check. */
	static void loginBehindSignatureCheck(final int pKey) {
		ServerStandIn.setKey(GameHost.ACCOUNT, pKey);
		YoActivity.mBaseActivity.runOnUpdateThread(() -> {
			TitleScene.getInstance().mIsConnection = true;
			SaveKeyMgr.getInstance().loadMasterKey();
		});
	}

	/** A finger on a point of the screen. */
	static void tapAt(final float pX, final float pY) {
		YoActivity.ENGINE.onTouchEvent(TouchEvent.obtain(pX, pY, TouchEvent.ACTION_DOWN));
		YoActivity.ENGINE.onTouchEvent(TouchEvent.obtain(pX, pY, TouchEvent.ACTION_UP));
		GameHost.advance(0.1);
	}

	/** Taps the button whose label is exactly the words (GameHost.tapText takes any text containing them). */
	static void tapButton(final String pLabel) {
		final Text label = find(YoActivity.ENGINE.getScene(), pLabel);
		if (label == null) {
			throw new AssertionError("No button \"" + pLabel + "\" shows; the screen has " + GameHost.texts());
		}
		GameHost.tap((RectangularShape) label.getParent());
	}

	private static Text find(final IEntity pEntity, final String pLabel) {
		if (pEntity instanceof Text && pEntity.isVisible() && pLabel.equals(((Text) pEntity).getText())) {
			return (Text) pEntity;
		}
		for (int i = 0; pEntity.isVisible() && i < pEntity.getChildCount(); i++) {
			final Text found = find(pEntity.getChild(i), pLabel);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static boolean ended() {
		return YoActivity.mBaseActivity.isFinishing();
	}
}
