package com.welmelor.bigRpg2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.welmelor.bigRpg2.scene.TitleScene;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.YoScene;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.server.ServerStandIn;

/**
 * The host's part: Robolectric as the device (a Google account, a battery level, a network), the
 * server stand-ins on this machine, time that advances, and a finger that touches what the screen
 * shows. The program's own code does the rest.
 */
public final class GameHost {
	/**
	 * StartTest expects this name to show on the title scene.
	 */
	public static final String ACCOUNT = "player01@example.com";

	/**
	 * Static, so one start serves every test in the JVM.
	 */
	private static boolean sServersStarted;

	/** Starts the server stand-ins once, with an empty state folder. */
	public static synchronized void startServers() throws Exception {
		if (!sServersStarted) {
			// Named by process id, so test JVMs running side by side keep separate state.
			final File state = new File("target/server-state-" + ProcessHandle.current().pid());
			// yo.server holds "host:port" and only the port is used here. A missing property
			// throws NullPointerException; a value with no colon throws
			// ArrayIndexOutOfBoundsException.
			ServerStandIn.start(state, Integer.parseInt(System.getProperty("yo.server").split(":")[1]));
			sServersStarted = true;
		}
	}

	/** Gives the device an account (or none), a battery level and the phone permission. */
	public static void device(final String pAccount, final int pBatteryLevel) {
		final Application app = RuntimeEnvironment.getApplication();
		// A null account leaves the device with no Google account.
		if (pAccount != null) {
			shadowOf(AccountManager.get(app)).addAccount(new Account(pAccount, "com.google"));
		}
		final Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, pBatteryLevel);
		// With a scale of 100 the level reads as a percentage: 80 means 80%.
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		// Sticky, so a receiver registered later still receives the level.
		app.sendStickyBroadcast(battery);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every phone has an ANDROID_ID (the key of the encoded saves), unless the test gave one.
		if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0f1e2d3c4b5a6978");
		}
		// A signing certificate of the host's own: it is not the studio's, so the APK check fails.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0123456789abcdef") };
	}

	/** Launches the main activity, as the launcher does. */
	public static BigRpg2Activity launch() {
		// setup() takes the activity through create, start and resume, as a launch does.
		return Robolectric.buildActivity(BigRpg2Activity.class).setup().get();
	}

	/**
	 * Starts the program and goes behind the APK signature check, which fails under this host: the
	 * title scene's notice is closed, the title scene is given its enter button as a successful
	 * login gives it, and the player enters the character select scene.
	 */
	public static void enterBehindSignatureCheck() throws Exception {
		startServers();
		device(ACCOUNT, 80);
		launch();
		waitForScene("TitleScene", 30);
		advance(1);
		// Closes the title scene's notice window.
		tapText("OK");
		// Runs on the engine's update thread, not the test thread, as the engine's own scene code
		// does.
		YoActivity.mBaseActivity.runOnUpdateThread(() -> TitleScene.getInstance().createEnterBtn());
		// Gives the new button time to attach before it is tapped.
		advance(0.5);
		tapText("進入遊戲");
		waitForScene("CharSelectScene", 10);
	}

	/** Lets the given game seconds pass, the background threads working in real time beside them. */
	public static void advance(final double pSeconds) {
		// Steps of 50 ms, so one second is about 20 looper steps. The 2 ms sleeps give background
		// threads real time.
		for (double t = 0; t < pSeconds; t += 0.05) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(2);
			} catch (final InterruptedException e) {
				// Keeps the interrupt flag set; the loop still runs to the end.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Advances until the condition holds; false if it does not within the given game seconds, nor
	 * within as many real seconds more, in which the game runs at about real pace, so that a
	 * background thread slowed by a busy machine can still deliver.
	 */
	public static boolean waitFor(final BooleanSupplier pCondition, final double pMaxSeconds) {
		// First phase: game time only, checked every quarter second.
		for (double t = 0; t < pMaxSeconds; t += 0.25) {
			if (pCondition.getAsBoolean()) {
				return true;
			}
			advance(0.25);
		}
		// Second phase, bounded by the wall clock. Each pass adds 50 ms of game time and about 47
		// ms of sleep.
		final long end = System.currentTimeMillis() + (long) (pMaxSeconds * 1000);
		while (!pCondition.getAsBoolean() && System.currentTimeMillis() < end) {
			advance(0.05);
			try {
				Thread.sleep(45);
			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// Checked once more, so a condition that comes true at the deadline still counts.
		return pCondition.getAsBoolean();
	}

	/**
	 * Advances until the server has answered the village's daily check, whose bonus window (modal)
	 * opens from that answer's thread.
	 */
	public static void awaitDailyCheck() {
		// The result is not checked. Without an answer the caller simply goes on after up to 120
		// game and 120 real seconds.
		waitFor(() -> DailyGiftMgr.getInstance().mHasChecked, 120);
	}

	/** Advances until the named scene is the one the engine shows. */
	public static boolean waitForScene(final String pName, final double pMaxSeconds) {
		return waitFor(() -> {
			final YoScene current = YoActivity.mBaseActivity.getCurrentScene();
			// Both must agree, so a switch the activity recorded but the engine does not yet show
			// does not count.
			return current != null && pName.equals(current.mName) && YoActivity.ENGINE.getScene() == current.mScene;
		}, pMaxSeconds);
	}

	/** The texts that show: the scene's, then the HUD's, in tree order. */
	public static List<String> texts() {
		final List<String> texts = new ArrayList<String>();
		collect(YoActivity.ENGINE.getScene(), texts);
		collect(YoActivity.CAMERA.getHUD(), texts);
		return texts;
	}

	private static void collect(final IEntity pEntity, final List<String> pTexts) {
		// A hidden entity hides its whole subtree, so its children are skipped too.
		if (pEntity == null || !pEntity.isVisible()) {
			return;
		}
		// Blank texts are left out.
		if (pEntity instanceof Text && ((Text) pEntity).getText().trim().length() > 0) {
			pTexts.add(((Text) pEntity).getText());
		}
		for (int i = 0; i < pEntity.getChildCount(); i++) {
			collect(pEntity.getChild(i), pTexts);
		}
		// A child scene, such as a window, comes after the scene's own children.
		if (pEntity instanceof Scene) {
			collect(((Scene) pEntity).getChildScene(), pTexts);
		}
	}

	/** The first showing text entity that contains the words, or null. */
	public static Text findText(final String pWords) {
		// The HUD is searched first, so a HUD text wins over a scene text with the same words.
		return find(YoActivity.CAMERA.getHUD(), pWords) != null ? find(YoActivity.CAMERA.getHUD(), pWords)
				: find(YoActivity.ENGINE.getScene(), pWords);
	}

	private static Text find(final IEntity pEntity, final String pWords) {
		if (pEntity == null || !pEntity.isVisible()) {
			return null;
		}
		// Matches by containment: "OK" also finds any longer text that holds it.
		if (pEntity instanceof Text && ((Text) pEntity).getText().contains(pWords)) {
			return (Text) pEntity;
		}
		for (int i = 0; i < pEntity.getChildCount(); i++) {
			final Text found = find(pEntity.getChild(i), pWords);
			if (found != null) {
				return found;
			}
		}
		return pEntity instanceof Scene ? find(((Scene) pEntity).getChildScene(), pWords) : null;
	}

	/** Touches the middle of a shape (down, then up), as a finger on the screen would. */
	public static void tap(final RectangularShape pShape) {
		// Finds the shape's centre in scene coordinates.
		final float[] p = pShape.convertLocalToSceneCoordinates(pShape.getWidth() / 2, pShape.getHeight() / 2);
		IEntity root = pShape;
		while (root.getParent() != null) {
			root = root.getParent();
		}
		// Finds the tree's root to tell HUD shapes from scene shapes.
		final boolean onHud = root == YoActivity.CAMERA.getHUD();
		// Scene points are moved by the camera's offset into screen coordinates; HUD points
		// already are in them.
		final float x = onHud ? p[0] : p[0] - YoActivity.CAMERA.getMinX();
		final float y = onHud ? p[1] : p[1] - YoActivity.CAMERA.getMinY();
		YoActivity.ENGINE.onTouchEvent(TouchEvent.obtain(x, y, TouchEvent.ACTION_DOWN));
		YoActivity.ENGINE.onTouchEvent(TouchEvent.obtain(x, y, TouchEvent.ACTION_UP));
		// Gives the engine time to handle the touch.
		advance(0.1);
	}

	/** Touches the shape a text sits on (a button's label), or the text itself. */
	public static void tapText(final String pWords) {
		final Text text = findText(pWords);
		if (text == null) {
			// The message lists every showing text, to help when a label has changed.
			throw new AssertionError("No text \"" + pWords + "\" shows; the screen has " + texts());
		}
		// A label's parent takes the touch, since the button, not its text, handles it.
		tap(text.getParent() instanceof RectangularShape ? (RectangularShape) text.getParent() : text);
	}
}
