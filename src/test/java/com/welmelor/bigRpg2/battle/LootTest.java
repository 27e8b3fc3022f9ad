package com.welmelor.bigRpg2.battle;

import static com.welmelor.bigRpg2.GameHost.advance;
import static org.junit.Assert.*;

import com.welmelor.bigRpg2.CopyDir;
import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.hud.ResultHud;
import com.welmelor.bigRpg2.ids.ItemType;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.BaseItem;
import com.welmelor.bigRpg2.item.Equipment;
import com.welmelor.lib.util.YoInt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/** Double exp for a diamond, refining and keeping loot, the one-click sale, collecting. */
@RunWith(RobolectricTestRunner.class)
public class LootTest {
	@Test
	public void theLootIsRefinedKeptSoldAndCollectedAndTheExpDoubledForADiamond() throws Exception {
		Play.toVillage(Play.WARRIOR);
		final MainPlayer main = MainPlayer.getInstance();
		// Many levels and high drop rates, so the stage drops equipment and stones enough for
		// every step below.
		Play.train(8000000, 140, 20);
		// The saved progress unlocks stage index 4 for toBattle.
		main.mSaveFile.setInt("stage", 4);
		Play.toBattle("翠綠森林", 4);
		Play.fightAndPickUp();
		assertTrue(GameHost.waitFor(() -> ResultHud.getInstance().isVisible(), 10));
		advance(2.5);
		Play.tapAt(400, 240);
		assertTrue(GameHost.waitFor(() -> Play.shows("一鍵出售"), 5));
		final IEntity window = ResultHud.getInstance().getChild(0).getChild(0);
		@SuppressWarnings("unchecked")
		final List<BaseItem> loot = (List<BaseItem>) Play.field(ResultHud.getInstance(), "mLootDataList");
		// More than six loot entries make pages, with arrows to turn them.
		assertEquals(loot.size() > 6, ((IEntity) Play.field(ResultHud.getInstance(), "mRightArrow")).isVisible());

		// No diamond: the shop opens; 5 diamonds bought with 1800 Y-coins; one doubles the exp.
		final int exp = main.mPlayerData.getExp();
		// The first sprite number in the window is the battle's exp.
		final int battleExp = Integer.parseInt(Play.spriteTexts(window).get(0));
		GameHost.tapText("經驗加倍");
		GameHost.tapText("確認");
		assertTrue(Play.shows("鑽石不足!"));
		GameHost.tapText("確認");
		ServerStandIn.setWalletBalance(GameHost.ACCOUNT, 1800);
		advance(0.5);
		Play.tapAt(175, 195);
		GameHost.tapText("確認");
		assertTrue(GameHost.waitFor(() -> Bag.getInstance().getDiamond() == 5, 5));
		// The 1800 Y-coins are spent in full.
		assertEquals(0, ServerStandIn.getWalletBalance(GameHost.ACCOUNT));
		Play.tapAt(774, 29);
		GameHost.tapText("經驗加倍");
		GameHost.tapText("確認");
		assertEquals(4, Bag.getInstance().getDiamond());
		// The doubling adds the battle's exp once here: exp 1000 and battle exp 300 give 1300.
		assertEquals(exp + battleExp, main.mPlayerData.getExp());
		// The button hides, so the exp is doubled at most once.
		assertFalse(Play.shows("經驗加倍"));

		// The first equipment is refined for a diamond, then kept.
		int index = 0;
		// isType 1 picks equipment, as the cast below shows; the loot must hold at least one
		// piece, or get throws.
		while (!ItemType.isType(loot.get(index), 1)) {
			index++;
		}
		final Equipment kept = (Equipment) loot.get(index);
		final int value = kept.mValue._getOriginalValue();
		tapLoot(index);
		GameHost.tapText("戰利品強化");
		GameHost.tapText("確認");
		assertEquals(3, Bag.getInstance().getDiamond());
		// Refining raises the value by 5 to 10.
		assertTrue(kept.mValue._getOriginalValue() >= value + 5 && kept.mValue._getOriginalValue() <= value + 10);
		Play.tapAt(564, 29);
		tapLoot(index);
		GameHost.tapText("保留");
		// A kept item is no longer offered for sale.
		assertFalse(ResultHud.getInstance().getIsSellable(kept));

		// All the other equipment, then all the stones, go for gold.
		final YoInt gold = (YoInt) Play.field(ResultHud.getInstance(), "mGold");
		int expected = gold._getOriginalValue();
		final List<BaseItem> stones = new ArrayList<BaseItem>();
		for (final BaseItem item : loot) {
			if (item != kept && ItemType.isType(item, 1)) {
				// Here equipment sells at its full price and stones at 1000 each, IDs 40000 to
				// 49999.
				expected += item.getPrice();
			} else if (item.mItemID._getOriginalValue() >= 40000 && item.mItemID._getOriginalValue() < 50000) {
				expected += 1000 * item.mAmount._getOriginalValue();
				stones.add(item);
			}
		}
		GameHost.tapText("一鍵出售");
		advance(1);
		GameHost.tapText("裝備全賣");
		// The stone sale is tapped only when there are stones to sell.
		if (!stones.isEmpty()) {
			GameHost.tapText("一鍵出售");
			advance(1);
			GameHost.tapText("石頭全賣");
		}
		assertEquals(expected, gold._getOriginalValue().intValue());
		// The sales empty the list except for the kept piece.
		assertEquals(1, loot.size());
		assertTrue(loot.get(0) == kept);
		for (final BaseItem stone : stones) {
			final int id = stone.mItemID._getOriginalValue();
			// Each sold stone lifts its server stock above the default once the sale arrives.
			assertTrue(GameHost.waitFor(() -> ServerStandIn.getStock(id + "-0") > ServerStandIn.DEFAULT_STOCK, 3));
		}

		// OK backs the save up, adds the gold and the loot to the bag and goes back to the village.
		final int bagGold = Bag.getInstance().getGold();
		Play.tapAt(400, 403);
		assertTrue(GameHost.waitForScene("VillageScene", 5));
		assertEquals(bagGold + expected, Bag.getInstance().getGold());
		assertTrue(Bag.getInstance().mEquipments.indexOfValue(kept) >= 0);
		// OK also leaves a "back" directory beside the save.
		assertTrue(new File(CopyDir.getPath() + "back").isDirectory());
	}

	/** Taps the loot icon of the entry, turning from the page shown to its page first. */
	private static void tapLoot(final int pIndex) {
		// Six entries a page, so entry 8 is on page 1; the right arrow is tapped until that page
		// shows.
		while ((Integer) Play.field(ResultHud.getInstance(), "mPage") != pIndex / 6) {
			Play.tapAt(660 + 30, 320 + 30);
		}
		// Entry 8 is column 2 of its page, tapped at x 360.
		Play.tapAt(200 + (pIndex % 6) * 80, 340);
	}
}
