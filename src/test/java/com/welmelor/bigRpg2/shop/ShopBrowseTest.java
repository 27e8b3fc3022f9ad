package com.welmelor.bigRpg2.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.scene.ShopScene;
import com.welmelor.lib.util.widget.YoText;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The offline shop: the number pad and its cap, reset, a check's price, pages that wrap, close. */
@RunWith(RobolectricTestRunner.class)
public class ShopBrowseTest {
	@Test
	public void theShopPricesWhatIsTypedAndPagesAround() throws Exception {
		Player.intoVillage();
		Player.enterShop(false);
		assertTrue(GameHost.texts().contains("小紅藥水")); // page 1 opens on its first potion, 10 gold
		assertEquals("10", Player.shopPrice());

		Player.pad("12");
		// 12 * 10 gold = 120.
		assertEquals("120", Player.shopPrice());
		Player.pad("3");
		assertEquals("990", Player.shopPrice()); // 123 is capped at 99
		GameHost.tapText("重新輸入");
		// Reset returns the amount to one.
		assertEquals("10", Player.shopPrice());

		Player.tapShopItem(9997); // a check on page 2: its face value is typed, its price is 1.2 times that
		Player.pad("25000");
		// 25000 * 1.2 = 30000.
		assertEquals("30000", Player.shopPrice());
		assertEquals("2", page());
		// The second ArrowBtn pages down; the shop has three pages.
		GameHost.tap((RectangularShape) Player.pictures("ArrowBtn").get(1));
		assertEquals("3", page());
		GameHost.tap((RectangularShape) Player.pictures("ArrowBtn").get(1));
		assertEquals("1", page()); // down from the last page wraps to the first
		GameHost.tap((RectangularShape) Player.pictures("ArrowBtn").get(0));
		assertEquals("3", page()); // and up from the first to the last

		Player.tapPicture("CloseBtn");
		assertTrue(GameHost.waitForScene("VillageScene", 10));
	}

	private static String page() {
		return ((YoText) Player.field(ShopScene.getInstance(), "mPageText")).getText();
	}
}
