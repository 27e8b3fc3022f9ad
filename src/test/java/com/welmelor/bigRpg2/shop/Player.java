package com.welmelor.bigRpg2.shop;

import android.provider.Settings;
import android.view.KeyEvent;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.scene.ShopScene;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.widget.YoSpriteText;

import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;
import org.robolectric.RuntimeEnvironment;

import standin.server.ServerStandIn;

/**
 * The player's hand for the shop tests: a new character into the village, touches on pictures and
 * on the shop's grid, and what the screen shows that is drawn, not written (sprite digits).
 */
final class Player {
	/**
	 * Fixed so that WalletPaidTest can decode the cloud save with the same key.
	 */
	static final String ANDROID_ID = "5a1e0c0ffee0d00d";

	private Player() {
	}

	/** From the start, behind the signature check: a new character in the first slot, into the village. */
	static void intoVillage() throws Exception {
		// A phone has an ANDROID_ID; the save files are encoded with it.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		GameHost.enterBehindSignatureCheck();
		GameHost.advance(1);
		// The warning shows only when the select scene has no characters, so it is tapped only if
		// present.
		if (GameHost.findText("警告 請勿繼續遊戲") != null) {
			GameHost.tapText("確認"); // the warning of a select scene without characters
		}
		tapPicture("CharEmptyCard");
		GameHost.waitForScene("CharCreateScene", 10);
		GameHost.advance(1);
		GameHost.tapText("創立角色");
		GameHost.waitForScene("CharSelectScene", 10);
		GameHost.advance(1);
		tapPicture("CharCard");
		GameHost.waitForScene("VillageScene", 20);
		GameHost.awaitDailyCheck();
		GameHost.advance(2);
		// The login bonus shows at most once a day, so a later run may not see it.
		if (GameHost.findText("領取") != null) {
			GameHost.tapText("領取"); // the day's login bonus
			GameHost.advance(1.5);
			tapPicture("GoldIcon"); // a tap anywhere closes it
			GameHost.advance(0.5);
		}
	}

	/** What the save holds (gold and diamonds earned before), set in the village. */
	static void holding(final int pGold, final int pDiamonds) {
		// Bag state is changed on the update thread, by difference, so the result is exactly the
		// target whatever was held. The advance lets it run before the next step.
		YoActivity.mBaseActivity.runOnUpdateThread(() -> {
			Bag.getInstance().modifyGold(pGold - Bag.getInstance().getGold());
			Bag.getInstance().modifyDiamond(pDiamonds - Bag.getInstance().getDiamond());
		});
		GameHost.advance(0.3);
	}

	/** From the village into the offline shop or the online exchange. */
	static void enterShop(final boolean pOnline) {
		tapPicture(pOnline ? "OnlineShopBtn" : "ShopBtn");
		GameHost.waitForScene("ShopScene", 10);
		GameHost.advance(1.5);
	}

	/** Selects, types the amount on the number pad, presses 確認購買 and confirms in the trade window. */
	static void buy(final int pItemID, final String pDigits) {
		tapShopItem(pItemID);
		pad(pDigits);
		sure();
		GameHost.tapText("確定");
		GameHost.advance(1);
	}

	static void pad(final String pDigits) {
		// One NumBtn picture per digit. An empty string taps nothing and leaves the pad's amount
		// as it was.
		for (final char digit : pDigits.toCharArray()) {
			tapPicture("NumBtn" + digit);
		}
	}

	/** 確認購買 (its label is also a word of other texts). */
	static void sure() {
		GameHost.tap(field(ShopScene.getInstance(), "mSureBtn"));
		GameHost.advance(0.5);
	}

	/** The price the shop's detail panel draws. */
	static String shopPrice() {
		return drawn(ShopScene.getInstance(), "mPriceText");
	}

	/** The number a sprite text of the program's object draws. */
	static String drawn(final Object pOwner, final String pName) {
		return ((YoSpriteText) field(pOwner, pName)).getText();
	}

	static int held(final int pItemID) {
		return Bag.getInstance().getItemAmountByID(pItemID);
	}

	/** Touches the shop's grid button of the item, paging down to it; online, waits for its stock. */
	static void tapShopItem(final int pItemID) {
		for (final Object item : (List<?>) field(ShopScene.getInstance(), "mBuyItemList")) {
			// Items are matched by the original value of their YoInt id.
			if (((YoInt) field(item, "mItemID"))._getOriginalValue() == pItemID) {
				// Pages down at most five times; the item is tapped even if still hidden.
				for (int page = 0; page < 5 && !((IEntity) item).isVisible(); page++) {
					// The second ArrowBtn pages down and the first pages up.
					GameHost.tap((RectangularShape) pictures("ArrowBtn").get(1)); // page down
				}
				GameHost.tap((RectangularShape) item);
				GameHost.advance(1);
				return;
			}
		}
		// An id the shop does not list fails the test rather than tapping nothing.
		throw new AssertionError("The shop has no item " + pItemID);
	}

	/** The phone's back key. */
	static void back() {
		YoActivity.mBaseActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		GameHost.advance(0.5);
	}

	/** Whether the server stand-in's audit log (4110) records a line with the words, within a few seconds. */
	static boolean audited(final String pWords) {
		return GameHost.waitFor(() -> ServerStandIn.getLog("audit").stream().anyMatch(l -> l.contains(pWords)), 5);
	}

	/** Another player's client on the exchange (4222), e.g. "d!40001-0!-5" buys five. */
	static void otherPlayerSends(final String pMessage) throws Exception {
		// The host is taken from yo.server ("host:port"), whose port is ignored; the exchange is
		// always on 4222.
		try (Socket socket = new Socket(System.getProperty("yo.server").split(":")[0], 4222)) {
			final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeUTF(pMessage);
			out.flush();
			// The connection is held open for 300 ms after the flush before it closes.
			Thread.sleep(300);
		}
	}

	static void tapPicture(final String pTexture) {
		final List<BaseSprite> sprites = pictures(pTexture);
		if (sprites.isEmpty()) {
			throw new AssertionError("No picture " + pTexture + " shows; the screen has " + GameHost.texts());
		}
		// The first match wins, and HUD pictures come first, so a HUD button shadows a scene
		// sprite of the same texture.
		GameHost.tap((RectangularShape) sprites.get(0));
	}

	/** The showing sprites drawn with the named texture, the HUD's first, in tree order. */
	static List<BaseSprite> pictures(final String pTexture) {
		// mTextureMap is declared on YoActivity, so the lookup names that class.
		final BaseTextureRegion region = Player.<Map<String, BaseTextureRegion>> field(YoActivity.mBaseActivity, "mTextureMap", YoActivity.class).get(pTexture);
		final List<BaseSprite> found = new ArrayList<BaseSprite>();
		find(YoActivity.CAMERA.getHUD(), region, found);
		find(YoActivity.ENGINE.getScene(), region, found);
		return found;
	}

	private static void find(final IEntity pEntity, final BaseTextureRegion pRegion, final List<BaseSprite> pFound) {
		// A hidden entity prunes its whole subtree; nothing under it is found.
		if (pEntity == null || !pEntity.isVisible()) {
			return;
		}
		// Regions are compared by identity, as the texture map holds them.
		if (pEntity instanceof BaseSprite && field(pEntity, "mTextureRegion", BaseSprite.class) == pRegion) {
			pFound.add((BaseSprite) pEntity);
		}
		for (int i = 0; i < pEntity.getChildCount(); i++) {
			find(pEntity.getChild(i), pRegion, pFound);
		}
		// A scene's child scene is not among its children, so it is walked separately.
		if (pEntity instanceof Scene) {
			find(((Scene) pEntity).getChildScene(), pRegion, pFound);
		}
	}

	/** A member of the program's object, read as it stands (a button to touch, a drawn number). */
	static <T> T field(final Object pOwner, final String pName) {
		// Reads only fields declared on the runtime class itself; an inherited one needs the
		// three-argument form.
		return field(pOwner, pName, pOwner.getClass());
	}

	@SuppressWarnings("unchecked")
	static <T> T field(final Object pOwner, final String pName, final Class<?> pClass) {
		try {
			final Field field = pClass.getDeclaredField(pName);
			field.setAccessible(true);
			return (T) field.get(pOwner);
		} catch (final ReflectiveOperationException e) {
			// A renamed or missing field fails the test instead of returning null.
			throw new AssertionError(e);
		}
	}
}
