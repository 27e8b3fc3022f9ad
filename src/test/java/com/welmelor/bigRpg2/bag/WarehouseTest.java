/*
 * Moves four stones from the bag to the first warehouse cell and checks that the equipped weapon
 * is refused. Then it buys a second warehouse page. The first tap fails for lack of diamonds, the
 * wallet is funded, and 20 diamonds are bought. Closing the shop brings back the expansion prompt,
 * and the page costs 10 of the 20. Each confirm tap dismisses the message on screen so the next
 * tap reaches the scene.
 */
package com.welmelor.bigRpg2.bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.ids.ItemType;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.Stone;
import com.welmelor.bigRpg2.item.Warehouse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/** Moving items between bag and warehouse, and one more warehouse page for diamonds. */
@RunWith(RobolectricTestRunner.class)
public class WarehouseTest {
	@Test
	public void moveToWarehouseAndBuyAPage() throws Exception {
		Hand.intoVillage();
		final Stone stones = new Stone(40100, 4);
		Hand.give(stones);
		Hand.openCharScene();
		final Warehouse ware = Warehouse.getInstance();

		GameHost.tapText("倉庫");
		GameHost.tapText("移動");
		Hand.tapPicture(stones.getIconName());
		Hand.tapPicture("BagGrid"); // the first warehouse cell
		assertEquals(4, ware.getItemAmountByID(40100));
		assertEquals(0, Bag.getInstance().getItemAmountByID(40100));

		// An item in use cannot move, so this tap leaves the warehouse unchanged.
		Hand.tapPicture(MainPlayer.getInstance().mPlayerData.getEquipment(ItemType.EQ_WEAPON).getIconName());
		Hand.tapPicture("BagGrid");
		assertTrue(Hand.onHud("使用中的物品無法移動"));
		GameHost.tapText("確認");

		assertEquals(1, ware.getMaxPage());
		Hand.tapPicture("PluaBtn", 1); // the warehouse's (the first buys diamonds)
		assertTrue(GameHost.texts().toString(), Hand.onHud("鑽石不足"));
		GameHost.tapText("確認");
		ServerStandIn.setWalletBalance(GameHost.ACCOUNT, 7100);
		assertTrue(GameHost.waitFor(() -> Hand.picture("TokenItem1") != null, 10));
		Hand.tapPicture("TokenItem1"); // 20 diamonds
		GameHost.tapText("確認");
		// Diamonds arrive from the server, so they are waited for and not read at once.
		assertTrue(GameHost.waitFor(() -> ware.getDiamond() == 20, 10));
		Hand.tapPicture("CloseBtn");
		assertTrue(GameHost.texts().toString(), Hand.onHud("擴充倉庫"));
		GameHost.tapText("確認");
		assertEquals(2, ware.getMaxPage());
		// 20 bought, less 10 for the page, leaves 10.
		assertEquals(10, ware.getDiamond());
		assertTrue(GameHost.findText("倉庫 1/2") != null);
		Hand.tapPicture("ArrowBtn", 1); // the warehouse's down arrow
		assertTrue(GameHost.findText("倉庫 2/2") != null);
		// The second page is new and empty, so the stones do not show on it.
		assertEquals(0, Hand.count(stones.getIconName()));
	}
}
