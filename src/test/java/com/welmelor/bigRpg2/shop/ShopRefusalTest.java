/*
 * Walks a new character with 21000 gold and no diamonds through three refusals in the offline
 * shop, each leaving gold and items unchanged: too little gold, too few diamonds (where the wallet
 * panel is shown), and a full bag (where 確認 leads to the character scene).
 */
package com.welmelor.bigRpg2.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.scene.ShopScene;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The refusals: not enough gold, not enough diamonds (the wallet is offered), a full bag (the bag is offered). */
@RunWith(RobolectricTestRunner.class)
public class ShopRefusalTest {
	@Test
	public void tooLittleGoldOrDiamondsOrBagSpaceEachRefuse() throws Exception {
		Player.intoVillage();
		Player.holding(21000, 0);
		Player.enterShop(false);

		Player.tapShopItem(20006);
		Player.pad("5"); // 25000 gold
		Player.sure();
		assertNotNull(GameHost.findText("金幣不足"));
		GameHost.tapText("確認");

		Player.tapShopItem(20007); // 1 diamond
		Player.sure();
		assertNotNull(GameHost.findText("鑽石不足!"));
		GameHost.tapText("確認");
		GameHost.advance(1);
		assertEquals(0f, ((Entity) Player.field(ShopScene.getInstance(), "mYoShopEntity")).getX(), 0); // the wallet panel
		assertEquals("0", Player.drawn(ShopScene.getInstance(), "mGoldText")); // its Y-coins
		// The list of pictures puts the HUD's sprites first, so index 1 is the second showing
		// CloseBtn, the one the test takes as the wallet panel's.
		GameHost.tap((RectangularShape) Player.pictures("CloseBtn").get(1));
		assertEquals(21000, Bag.getInstance().getGold());
		assertEquals(0, Player.held(20006) + Player.held(20007));

		// At 50 gold each, 99 potions cost 4950, which 21000 covers.
		Player.buy(20001, "99"); // ten of the 13 free slots
		Player.buy(20002, "30"); // the last three
		assertEquals(0, (int) Bag.getInstance().mFreeSlot._getOriginalValue());
		Player.tapShopItem(20003);
		Player.sure();
		assertNotNull(GameHost.findText("背包已滿"));
		GameHost.tapText("確認");
		assertTrue(GameHost.waitForScene("CharScene", 10));
		assertEquals(0, Player.held(20003));
	}
}
