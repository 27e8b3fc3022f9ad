package com.welmelor.bigRpg2.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.BaseItem;
import com.welmelor.bigRpg2.scene.GachaScene;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The free chest: the day's free chest takes the bag's last slot (it checks no space), the
 * reveal, the item panel; a paid chest is then refused for want of space.
 */
@RunWith(RobolectricTestRunner.class)
public class GachaFreeChestTest {
	@Test
	public void theFreeChestRevealsAnItemAndAFullBagRefusesTheNext() throws Exception {
		Player.intoVillage();
		// The 1 diamond must still be there at the end, because the paid chest is refused.
		Player.holding(21000, 1);
		Player.enterShop(false);
		Player.buy(20001, "99"); // 10 of the 13 free slots
		Player.buy(20002, "20"); // 2 more
		Player.tapPicture("CloseBtn");
		GameHost.waitForScene("VillageScene", 10);
		GameHost.advance(1);
		// The day's free chest is still unused.
		assertTrue(MainPlayer.getInstance().getIsFreeChest());
		Player.tapPicture("GachaBtn");
		assertTrue(GameHost.waitForScene("GachaScene", 10));
		GameHost.advance(1);

		Player.tapPicture("GachaFree"); // the left chest
		assertFalse(MainPlayer.getInstance().getIsFreeChest());
		// With 12 of the 13 slots filled, the free chest's item takes the last slot.
		assertEquals(0, (int) Bag.getInstance().mFreeSlot._getOriginalValue());
		Player.tapPicture("GachaBox0");
		GameHost.advance(1);
		Player.tapPicture("Congratulation"); // a tap anywhere ends the reveal
		GameHost.advance(0.5);
		// mPreItem is the revealed item. The panel shows its name, and the bag must hold it.
		final BaseItem item = Player.field(GachaScene.instance, "mPreItem");
		assertNotNull(GameHost.findText(item.getName())); // the item panel
		assertTrue(Bag.getInstance().mItemBagPositionList.contains(item));
		Player.tapPicture("CloseBtn");

		GameHost.tap((RectangularShape) Player.field(GachaScene.instance, "mFree")); // the left chest, paid now
		assertNotNull(GameHost.findText("背包空間不足"));
		GameHost.tapText("取消");
		// The refused chest spends no diamond.
		assertEquals(1, Bag.getInstance().getDiamond());
	}
}
